/*
 * Reports user actions in the SMS app to two analytics agents, CustomActionAgent and
 * UsrActionAgent. Each feature area is an enum. Its constants carry a display text, and its static
 * MODEL holds the report key and the area title. Each public method builds a one-entry map from
 * the area title to the item's text and sends it as a custom report under the area key. It then
 * records a click labelled title, colon, text. Apart from the static MODEL objects, the class
 * keeps no state.
 */
package com.welravia.SmsHelper.util;

import android.content.Context;

import cn.welravia.android.usragent.CustomActionAgent;
import cn.welravia.android.usragent.UsrActionAgent;

import java.util.HashMap;
import java.util.Map;

public class UserAnalyzer {

	/**
	 * Joins area title and item text in the click label.
	 */
	private static final String SEPARATOR = ":";

	/**
	 * 统计路径：防骚扰
	 * @param context
	 *            ...
	 * @param harass
	 *            具体的拦截类型
	 */
	public static void antiHarass(Context context, Harass harass) {
		// 采样
		Map<String, String> map = new HashMap<String, String>();
		// Worked case: antiHarass(context, Harass.BLACK_SHEET) puts {"防骚扰" → "黑名单"}, reports it
		// under key "Harass", and records the click "防骚扰:黑名单".
		map.put(Harass.MODEL.getTitle(), harass.text());
		// The report key comes from MODEL, not from the constant, so all items of one area share
		// one key and differ only in the map value.
		CustomActionAgent.sendCustomReport(context, Harass.MODEL.getKey(), map);
		UsrActionAgent.onClick(context, Harass.MODEL.getTitle() + SEPARATOR + harass.text());
	}

	/**
	 * 统计路径：定时短信
	 * @param context
	 *            ...
	 * @param timerSms
	 *            具体的定时类型
	 */
	public static void timerSms(Context context, TimerSms timerSms) {
		// 采样
		Map<String, String> map = new HashMap<String, String>();
		// timerSms(context, TimerSms.EVERY_DAY) reports key "TimerSms" with {"定时短信" → "每天"} and
		// the click "定时短信:每天".
		map.put(TimerSms.MODEL.getTitle(), timerSms.text());
		CustomActionAgent.sendCustomReport(context, TimerSms.MODEL.getKey(), map);
		UsrActionAgent.onClick(context, TimerSms.MODEL.getTitle() + SEPARATOR + timerSms.text());
	}

	/**
	 * 统计路径：自动回复
	 * @param context
	 *            ...
	 * @param autoReply
	 *            具体的回复设置项
	 */
	public static void autoReply(Context context, AutoReply autoReply) {
		// 采样
		Map<String, String> map = new HashMap<String, String>();
		// Every AutoReply item, including the per-setting ones such as HOLIDAY_CFG_TIME, falls
		// under the one title "自动回复"; only the item text tells them apart.
		map.put(AutoReply.MODEL.getTitle(), autoReply.text());
		CustomActionAgent.sendCustomReport(context, AutoReply.MODEL.getKey(), map);
		UsrActionAgent.onClick(context, AutoReply.MODEL.getTitle() + SEPARATOR + autoReply.text());
	}

	/**
	 * 统计路径：短信签名
	 * @param context
	 *            ...
	 * @param sign
	 *            签名项
	 */
	public static void sign(Context context, Sign sign) {
		// 采样
		Map<String, String> map = new HashMap<String, String>();
		// Sign has a single constant whose text equals the area title, so the value is always
		// "短信签名".
		map.put(Sign.MODEL.getTitle(), sign.text());
		CustomActionAgent.sendCustomReport(context, Sign.MODEL.getKey(), map);
		UsrActionAgent.onClick(context, Sign.MODEL.getTitle() + SEPARATOR + sign.text());
	}

	/**
	 * 统计路径：收藏夹模块点击
	 * @param context
	 *            ...
	 * @param collect
	 *            收藏夹项
	 */
	public static void collect(Context context, Collect collect) {
		// 采样
		Map<String, String> map = new HashMap<String, String>();
		// Collect has only one constant with the same text as its title, so the click label is
		// always "收藏夹:收藏夹".
		map.put(Collect.MODEL.getTitle(), collect.text());
		CustomActionAgent.sendCustomReport(context, Collect.MODEL.getKey(), map);
		UsrActionAgent.onClick(context, Collect.MODEL.getTitle() + SEPARATOR + collect.text());
	}

	/**
	 * 统计路径：批量分组回复
	 * @param context
	 *            ...
	 * @param batchGroupReply
	 *            批量分组回复项
	 */
	public static void batchGroupReply(Context context, BatchGroupReply batchGroupReply) {
		// 采样
		Map<String, String> map = new HashMap<String, String>();
		// With the single constant, the click label is always "批量分组回复:批量分组回复".
		map.put(BatchGroupReply.MODEL.getTitle(), batchGroupReply.text());
		CustomActionAgent.sendCustomReport(context, BatchGroupReply.MODEL.getKey(), map);
		UsrActionAgent.onClick(context, BatchGroupReply.MODEL.getTitle() + SEPARATOR + batchGroupReply.text());
	}

	/**
	 * 统计路径：经典短信
	 * @param context
	 *            ...
	 * @param classicSms
	 *            经典短信项
	 */
	public static void classicSms(Context context, ClassicSms classicSms) {
		// 采样
		Map<String, String> map = new HashMap<String, String>();
		map.put(ClassicSms.MODEL.getTitle(), classicSms.text());
		CustomActionAgent.sendCustomReport(context, ClassicSms.MODEL.getKey(), map);
		UsrActionAgent.onClick(context, ClassicSms.MODEL.getTitle() + SEPARATOR + classicSms.text());
	}
	
	/**
	 * 统计路径：经典短信
	 * @param context
	 *            ...
	 * @param classicSmsStr
	 *            经典短信项
	 */
	public static void classicSms(Context context, String classicSmsStr) {
		// 采样
		Map<String, String> map = new HashMap<String, String>();
		// The caller's string is used as is, so values outside ClassicSms can be reported; a null
		// string goes into the map as a null value and shows as "null" in the click label.
		map.put(ClassicSms.MODEL.getTitle(), classicSmsStr);
		CustomActionAgent.sendCustomReport(context, ClassicSms.MODEL.getKey(), map);
		UsrActionAgent.onClick(context, ClassicSms.MODEL.getTitle() + SEPARATOR + classicSmsStr);
	}

	/**
	 * 统计路径：分享有礼
	 * @param context
	 *            ...
	 * @param share
	 *            分享项
	 */
	public static void share(Context context, Share share) {
		// 采样
		Map<String, String> map = new HashMap<String, String>();
		// Share.SHARE is the only item, so every call sends the same report.
		map.put(Share.MODEL.getTitle(), share.text());
		CustomActionAgent.sendCustomReport(context, Share.MODEL.getKey(), map);
		UsrActionAgent.onClick(context, Share.MODEL.getTitle() + SEPARATOR + share.text());
	}

	/**
	 * 统计路径：短信发送
	 * @param context
	 *            ...
	 * @param sms
	 *            短信发送项
	 */
	public static void smsSend(Context context, Sms sms) {
		// 采样
		Map<String, String> map = new HashMap<String, String>();
		// Only Sms.Send exists, giving {"短信发送" → "短信发送"} under key "Sms".
		map.put(Sms.MODEL.getTitle(), sms.text());
		CustomActionAgent.sendCustomReport(context, Sms.MODEL.getKey(), map);
		UsrActionAgent.onClick(context, Sms.MODEL.getTitle() + SEPARATOR + sms.text());
	}

	/**
	 * 统计路径：语音通知
	 * @param context
	 *            ...
	 * @param notice
	 *            语音通知项
	 */
	public static void voiceNotice(Context context, VoiceNotice notice) {
		// 采样
		Map<String, String> map = new HashMap<String, String>();
		// notice.text() is either "短信语音" or "录制语音", the two VoiceNotice items.
		map.put(VoiceNotice.MODEL.getTitle(), notice.text());
		CustomActionAgent.sendCustomReport(context, VoiceNotice.MODEL.getKey(), map);
		UsrActionAgent.onClick(context, VoiceNotice.MODEL.getTitle() + SEPARATOR + notice.text());
	}

	/**
	 * 统计路径：栏目导航
	 * @param context
	 *            ...
	 * @param nav
	 *            具体导航栏目
	 */
	public static void navegate(Context context, Navegate nav) {
		// 采样
		Map<String, String> map = new HashMap<String, String>();
		// Navegate.MORE_VIP gives the click "栏目导航:更多->VIP联系人"; the arrow is part of the text, not
		// a separator.
		map.put(Navegate.MODEL.getTitle(), nav.text());
		CustomActionAgent.sendCustomReport(context, Navegate.MODEL.getKey(), map);
		UsrActionAgent.onClick(context, Navegate.MODEL.getTitle() + SEPARATOR + nav.text());
	}

	/**
	 * 统计路径：栏目导航
	 * @param context
	 *            ...
	 * @param navStr
	 *            具体导航栏目
	 */
	public static void navegate(Context context, String navStr) {
		// 采样
		Map<String, String> map = new HashMap<String, String>();
		// Like the String form of classicSms, any string is accepted as the column name and
		// reported unchanged.
		map.put(Navegate.MODEL.getTitle(), navStr);
		CustomActionAgent.sendCustomReport(context, Navegate.MODEL.getKey(), map);
		UsrActionAgent.onClick(context, Navegate.MODEL.getTitle() + SEPARATOR + navStr);
	}

	/**
	 * 防骚扰：黑名单、白名单、内容拦截
	 * 
	 */
	public enum Harass {
		/**
		 * The text of each constant is the value that goes into reports, so editing it changes
		 * what is reported.
		 */
		BLACK_SHEET("黑名单"), //
		WHITE_SHEET("白名单"), //
		CONTENT_SHEET("内容拦截");

		/**
		 * MODEL is public, static and not final, and Model has setters; reassigning it or calling
		 * setKey/setTitle changes the key or title of every later Harass report.
		 */
		public static Model MODEL = new Model("Harass", "防骚扰");

		private final String text;

		Harass(String text) {
			this.text = text;
		}

		public String text() {
			return text;
		}
	}

	/**
	 * 定时短信：不重复、每天、每月、每年
	 * 
	 */
	public enum TimerSms {
		/**
		 * Repeat modes of a scheduled message; each text is the reported value.
		 */
		ONE_TIME("不重复"), //
		EVERY_DAY("每天"), //
		EVERY_MONTH("每月"),
		EVERY_YEAR("每年") //

		;

		public static Model MODEL = new Model("TimerSms", "定时短信");

		private final String text;

		TimerSms(String text) {
			this.text = text;
		}

		public String text() {
			return text;
		}
	}

	/**
	 * 自动回复：节假日短信、日常短信、未接来电短信
	 */
	public enum AutoReply {
		/**
		 * Three reply kinds, each followed by its settings screens; the texts join kind and
		 * setting with a hyphen.
		 */
		HOLIDAY("节假日短信"), //
		HOLIDAY_CFG_TIME("节假日短信设置-回复时间"), //
		HOLIDAY_CFG_RANGE("节假日短信设置-回复范围"), //
		HOLIDAY_CFG_CONTENT("节假日短信设置-回复内容"), //
		HOLIDAY_CFG_KEYWORD("节假日短信设置-关键字设置"), //

		NORMAL("日常短信"), //
		NORMAL_CFG_TIME("日常短信-回复时间"), //
		NORMAL_CFG_RANGE("日常短信-回复范围"), //
		NORMAL_CFG_CONTENT("日常短信-回复内容"), //

		UN_OPEN_CALL("未接来电短信"), //
		UN_OPEN_CALL_CFG_RANGE("未接来电短信-回复范围"), //
		UN_OPEN_CALL_CFG_CONTENT("未接来电短信-回复内容");

		public static Model MODEL = new Model("AutoReply", "自动回复");

		private final String text;

		AutoReply(String text) {
			this.text = text;
		}

		public String text() {
			return text;
		}

	}

	/**
	 * 批量分组回复
	 * 
	 */
	public enum BatchGroupReply {
		/**
		 * The constant has the same name as the enum, so it is written
		 * BatchGroupReply.BatchGroupReply.
		 */
		BatchGroupReply("批量分组回复");

		public static Model MODEL = new Model("BatchGroupReply", "批量分组回复");

		private final String text;

		BatchGroupReply(String text) {
			this.text = text;
		}

		public String text() {
			return text;
		}
	}

	/**
	 * 经典短信
	 * 
	 */
	public enum ClassicSms {
		CLASSIC_SMS("经典短信");

		public static Model MODEL = new Model("ClassicSms", "经典短信");

		private final String text;

		ClassicSms(String text) {
			this.text = text;
		}

		public String text() {
			return text;
		}
	}

	/**
	 * 收藏夹
	 * 
	 */
	public enum Collect {
		Collect("收藏夹");

		public static Model MODEL = new Model("Collect", "收藏夹");

		private final String text;

		Collect(String text) {
			this.text = text;
		}

		public String text() {
			return text;
		}
	}

	/**
	 * VIP联系人
	 */
	public enum VIP {
		/**
		 * VIP has its MODEL, with key "VIP", and one constant, but no reporting method in this
		 * class.
		 */
		VIP("VIP联系人");

		public static Model MODEL = new Model("VIP", "VIP联系人");

		private final String text;

		VIP(String text) {
			this.text = text;
		}

		public String text() {
			return text;
		}
	}

	/**
	 * 分享有礼
	 */
	public enum Share {
		SHARE("分享有礼");

		public static Model MODEL = new Model("Share", "分享有礼");

		private final String text;

		Share(String text) {
			this.text = text;
		}

		public String text() {
			return text;
		}
	}

	/**
	 * 短信签名
	 * 
	 */
	public enum Sign {
		Sign("短信签名");

		public static Model MODEL = new Model("Sign", "短信签名");

		private final String text;

		Sign(String text) {
			this.text = text;
		}

		public String text() {
			return text;
		}
	}

	/**
	 * 短信发送
	 * 
	 */
	public enum Sms {
		Send("短信发送");

		public static Model MODEL = new Model("Sms", "短信发送");

		private final String text;

		Sms(String text) {
			this.text = text;
		}

		public String text() {
			return text;
		}
	}

	/**
	 * 语音通知：短信语音、录制语音
	 * 
	 */
	public enum VoiceNotice {
		SMS("短信语音"), //
		AudioRecorder("录制语音");

		public static Model MODEL = new Model("VoiceNotice", "语音通知");

		private final String text;

		VoiceNotice(String text) {
			this.text = text;
		}

		public String text() {
			return text;
		}
	}

	/**
	 * 栏目导航
	 * 
	 */
	public enum Navegate {
		/**
		 * The first five entries are top-level columns; the MORE_ entries are items under the More
		 * menu, with texts written as "更多->...".
		 */
		SMS("短信栏目"), //
		GROUP_SMS("群发短信栏目"), //
		TIMER_SMS("定时短信栏目"), //
		CLASS_SMS("经典短信栏目"), //
		USER_SERVICE("客户服务栏目"), //

		MORE_AUTO_REPLY("更多->自动回复"), //
		MORE_VIP("更多->VIP联系人"), //
		MORE_ANTI_HARASS("更多->防骚扰"), //
		MORE_SIGN("更多->短信签名"), //
		MORE_COLLECT("更多->短信收藏夹"), //
		MORE_COMPANY("更多->发件人识别"), //
		MORE_SHARE("更多->分享有礼"), //
		MORE_PERSONAL_CENTER("更多->个人中心");

		public static Model MODEL = new Model("Navegate", "栏目导航");

		private final String text;

		Navegate(String text) {
			this.text = text;
		}

		public String text() {
			return text;
		}
	}

	/**
	 * Holds the report key passed to CustomActionAgent and the area title used as map key and
	 * click-label prefix; each enum creates one in its static initializer.
	 */
	static class Model {

		private String key;
		private String title;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public Model(String key, String title) {
			this.key = key;
			this.title = title;
		}
	}

}
