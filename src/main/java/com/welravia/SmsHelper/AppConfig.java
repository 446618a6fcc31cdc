/*
 * Holds compile-time constants: carrier MMS APN settings and the server endpoint addresses the app
 * uses. Each endpoint string joins a base address and a path, so changing a base address moves
 * every endpoint built on it.
 */
package com.welravia.SmsHelper;

/**
 * Only static constants; nothing here is instantiated or changed at runtime.
 */
public class AppConfig {

	/** 189邮箱邮件数量查询 **/
	public static final String URI_GET_189_EMAIL = "http://api.mail.189.cn:8081/mailApi/api/getMailCount.do";

	/**
	 * 运营商APN配置
	 */
	public static class APN {
		/**
		 * Each nested carrier class gives an MMSC address, a proxy host and a proxy port, all as
		 * strings, so callers must parse the port themselves.
		 */
		public static class ChinaMobile {
			public static final String MMSC_ADDRESS = "http://mmsc.montemet.com";
			public static final String POLICY = "10.0.0.172";
			public static final String PORT = "80";
		}

		public static class ChinaTelcom {
			public static final String MMSC_ADDRESS = "http://mmsc.vnet.mobi";
			public static final String POLICY = "10.0.0.200";
			public static final String PORT = "80";
		}

		public static class ChinaUnicom {
			public static final String MMSC_ADDRESS = "http://mmsc.myuni.com.cn";
			/**
			 * Kept with leading zeros in each octet; it is stored as text and not normalised here.
			 */
			public static final String POLICY = "010.000.000.172";
			public static final String PORT = "80";
		}

	}

	/**
	 * 网络类接口
	 */
	public static class NetWork {
		/** 主接口 **/
		public static final String BASE_SERVEER_ADDRESS = "http://helper.example/shs";

		/** 欢迎界面请求地址 **/
		public static final String URI_WELCOME = BASE_SERVEER_ADDRESS
                + "/app/welcome!welcome.action";

        /**
         * Heartbeat endpoint, built from the same base as the welcome request.
         */
        public static final String URI_HEART = BASE_SERVEER_ADDRESS
                + "/app/welcome!heart.action";
		/** 获取validatecode短信 **/
        public static final String URI_ACCOUNT_GET_VALIDATE_CODE = BASE_SERVEER_ADDRESS
                + "/app/account!sendValidateCode.action";
		/** 注册 **/
        public static final String URI_ACCOUNT_REGISTER = BASE_SERVEER_ADDRESS
                + "/app/account!register.action";
		/** 登录 **/
        public static final String URI_ACCOUNT_LOGIN = BASE_SERVEER_ADDRESS
                + "/app/account!login.action";
		/** 找回密码 **/
        public static final String URI_ACCOUNT_GET_PASSWORD = BASE_SERVEER_ADDRESS
                + "/app/account!forgetPwd.action";
		/** 修改密码 或者 修改邮箱 **/
        public static final String URI_ACCOUNT_ALTER_PASSWORD = BASE_SERVEER_ADDRESS
                + "/app/account!alterPwd.action";
		/** 分享；开，关通知商圈 **/
        public static final String URI_OPEN_BUSINESS = BASE_SERVEER_ADDRESS
                + "/app/account!openBusiness.action";
        /** 分享；开，关通知商圈 **/
        public static final String URI_CLOSE_BUSINESS = BASE_SERVEER_ADDRESS
                + "/app/account!closeBusiness.action";
		/** 分享获取详细信息 **/
        public static final String URI_ACTIVITY_INFO = BASE_SERVEER_ADDRESS
                + "/app/share!info.action";
		/** 分享朋友请求地址 **/
        public static final String URI_SHARE_FRIENDS = BASE_SERVEER_ADDRESS
                + "/app/share!share.action";
		/** 分享记录 **/
        public static final String URI_SHARE_RECORDS = BASE_SERVEER_ADDRESS
                + "/app/shareRecord!listRecord.action";
		/** 生成验证码图片 **/
        public static final String URI_SHARE_CODE_IMAGE = BASE_SERVEER_ADDRESS
                + "/app/securityCodeImage.action";
		/** 中奖纪录 **/
        public static final String URI_AWARD_RECORDS = BASE_SERVEER_ADDRESS
                + "/app/awardCardRecord!listRechargeCard.action";
		/** 手动添加--黑名单 . 根据标志添加黑名单还是私密 **/
        public static final String URI_ADD_BASE = BASE_SERVEER_ADDRESS
                + "/app/secureSms!addBlackOrWhites.action";
		/** 备份短信 **/
        public static final String URI_SMS_BACKUP = BASE_SERVEER_ADDRESS
                + "/app/backup!backup.action";
		/** 备份记录 **/
        public static final String URI_BACKUP_RECORD_LIST = BASE_SERVEER_ADDRESS
                + "/app/backup!listBackRecords.action";
		/** 删除备份记录 **/
        public static final String URI_BACKUP_RECORD_DELETE = BASE_SERVEER_ADDRESS
                + "/app/backup!delete.action";
		/** 恢复短信 **/
        public static final String URI_BACKUP_RECORD_RESTORE = BASE_SERVEER_ADDRESS
                + "/app/backup!restore.action";
		/** 分享的应用 **/
        public static final String URI_SHARE_APPS = BASE_SERVEER_ADDRESS
                + "/app/appAction!listAppInfos.action";
		/** 分享的应用详细信息--包含评论信息 **/
        public static final String URI_SHARE_DETAIL = BASE_SERVEER_ADDRESS
                + "/app/appAction!getAppDetail.action";
		/** 更新接口 **/
        public static final String URI_APK_VERSION = BASE_SERVEER_ADDRESS
                + "/app/d!version.action";
		/** 下载地址 **/
        public static final String URI_APK_DOWNLOAD = BASE_SERVEER_ADDRESS
                + "/app/d.action";
        /** 下载地址 **/
        public static final String URI_INTERIOR_APK_DOWNLOAD = "http://helper.example/a";
		/** 经典短信分类列表 **/
        public static final String URL_CLASSIC_CATEGORY = BASE_SERVEER_ADDRESS
                + "/app/classicSms!getCategory.action";
		/** 经典短信分类中的内容 **/
        public static final String URL_CLASSIC_CONTENT = BASE_SERVEER_ADDRESS
                + "/app/classicSms!listContent.action";
		/** 经典彩信内容 **/
        public static final String URI_CLASSIC_MMS = BASE_SERVEER_ADDRESS
                + "/app/classicMms!listContent.action";
		/** 累计兑奖 **/
        public static final String URI_MY_ACCUMATE_RECORD = BASE_SERVEER_ADDRESS
                + "/app/account!queryAccumateAward.action";
		/** 隐藏中奖纪录 **/
        public static final String URI_HIDE_AWARD_RECORD = BASE_SERVEER_ADDRESS
                + "/app/awardCardRecord!hideRechargeCard.action";
		/** 公告信息 **/
        public static final String URI_NOTICE = BASE_SERVEER_ADDRESS
                + "/app/notice!notice.action";
		/** 语音通知 **/
        public static final String URI_AUDIO_NOTICE_URL = BASE_SERVEER_ADDRESS
                + "/app/voiceNotice!notice.action";
		/** 分享内容列表 **/
        public static final String URI_LIST_SHARE_CONTENT = BASE_SERVEER_ADDRESS
                + "/app/share!listShareContent.action";

        /** 义工 **/
        public static class IV {
            /** 主接口 **/
            public static final String PRE_SERVER_ADDRESS = "http://portal.example";
            /**
             * Private, so only the endpoints below build on it; outside code sees only the prefix
             * constant above it.
             */
            private static final String BASE_SERVER_ADDRESS = PRE_SERVER_ADDRESS + "/android";
            /** 义工登录 **/
            public static final String URL_ACCOUNT_LOGIN        = BASE_SERVER_ADDRESS
                                                                        + "/volunteerinfo/login.shtml";
            /** 义工注册 **/
            public static final String URL_ACCOUNT_REGISTER     = BASE_SERVER_ADDRESS
                                                                        + "/volunteerinfo/updateVolunteerInfo.shtml?flag=ajaxreg&action=register2";
            /** 义工信息修改 **/
            public static final String URL_ACCOUNT_ALTER_INFO   = BASE_SERVER_ADDRESS
                                                                        + "/volunteerinfo/updateVolunteerInfo.shtml?flag=myself&action=upvbinfo";
            /** 公益服务列表 **/
            public static final String URL_PUBLIC_SERVICE       = BASE_SERVER_ADDRESS
                                                                        + "/activity/androidQueryActivity.shtml";
            /** 公益服务申请 **/
            public static final String URL_SERVICE_JOIN         = BASE_SERVER_ADDRESS
                                                                        + "/activity/applyForJoin.shtml";
        }
	}

}
