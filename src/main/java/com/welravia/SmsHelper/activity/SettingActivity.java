package com.welravia.SmsHelper.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.ui.ComposeMessageActivity;
import com.welravia.SmsHelper.util.net.VersionUpater;
import com.welravia.SmsHelper.widget.dailog.CustomSingleChoiseDialog;
import com.welravia.SmsHelper.widget.feedback.soruce.OpinionMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 设置界面
 *
 */
public class SettingActivity extends BaseActivity {
	private TextView tv_securitysmsSetting;

	private String[] fontSizes = new String[] { "12号", "14号", "16号",
			"18号(默认)", "20号", "22号", "24号", "26号" };
	/**
	 * Parallel to fontSizes: label i describes FONT_SIZES[i], so both arrays must keep the same
	 * length and order. Index 3 (18) is the default in both.
	 */
	final int[] FONT_SIZES = { 12, 14, 16, 18, 20, 22, 24, 26 };

	/** 对话框通知设置*/
	private LinearLayout ll_dialog_notify;

	/** 字体设置*/
	private LinearLayout ll_font_set;

	/** 意见反馈*/
	private LinearLayout ll_feedback;

	/** 推荐好友*/
	private LinearLayout ll_share_friend;

	/** 新手引导*/
	private LinearLayout ll_tutorial;

	/** 关于我们*/
	private LinearLayout ll_about_us;

	/** 更新版本*/
	private LinearLayout ll_update_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		findView();
		setEvent();
	}

	@Override
	protected boolean onBackable() {
		return true;
	}

	@Override
	protected String getHeaderTitle() {
		return getString(R.string.title_setting);
	}

	private void findView() {
		ll_dialog_notify = (LinearLayout) findViewById(R.id.ll_dialog_notify);
		ll_font_set = (LinearLayout) findViewById(R.id.ll_font_set);
		ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
		ll_share_friend = (LinearLayout) findViewById(R.id.ll_share_friend);
		ll_tutorial = (LinearLayout) findViewById(R.id.ll_tutorial);
		ll_about_us = (LinearLayout) findViewById(R.id.ll_about_us);

		ll_update_version = (LinearLayout) findViewById(R.id.ll_update_version);

		tv_securitysmsSetting = (TextView) findViewById(R.id.tv_securitysmsSetting);
	}

	private void setEvent() {
		// 对话框通知设置
		ll_dialog_notify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到对话框通知设置界面
				startActivity(new Intent(SettingActivity.this,
						DialogNotifySetActivity.class));
			}
		});

		// 添加字体的设置
		ll_font_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFont();
			}
		});

		tv_securitysmsSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(SettingActivity.this,
						SmsEncryptSettingActivity.class);
				startActivity(i);
			}
		});

		ll_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SettingActivity.this, OpinionMain.class);
				startActivity(i);
			}
		});

		// 推荐好友
		ll_share_friend.setOnClickListener(new View.OnClickListener() { // 选择分享的应用
			@Override
			public void onClick(View v) {
				sendShare();
			}
		});

		// 新手引导
		ll_tutorial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						NewLearnerActivity.class);
				startActivity(intent);
			}
		});

		ll_about_us.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SettingActivity.this, AboutMeActivity.class);
				startActivity(i);
			}
		});

		// 更新版本
		ll_update_version.setOnClickListener(new UpdateVersionListener(this));
	}

	private class UpdateVersionListener implements View.OnClickListener {

		private VersionUpater updater;

		public UpdateVersionListener(Context context) {
			// One updater is built per listener and reused on every click.
			updater = new VersionUpater(context);
		}

		@Override
		public void onClick(View v) {
			updater.run();
		}
	}

	/**
	 * 字体设置
	 */
	private void setFont() {
		int fontSize = AppPreference.getInt("font_size",
				FONT_SIZES[3]);

		// A stored size that is not in the table still preselects index 3. For example, a stored
		// 15 opens the dialog on "18号(默认)".
		int index = 3;
		for (int i = 0; i < FONT_SIZES.length; i++) {
			if (fontSize == FONT_SIZES[i]) {
				index = i;
				break;
			}
		}

		CustomSingleChoiseDialog singleChoiseDialog = new CustomSingleChoiseDialog(
				this, fontSizes, index);
		singleChoiseDialog.setDialogTitle("字体设置");
		singleChoiseDialog
				.setonCommit(new CustomSingleChoiseDialog.onCommitClickListener() {

					@Override
					public void onCommitClick(final int index) {
						// The dialog reports a position in fontSizes, and it is mapped back to the
						// number, so the stored preference is 12..26 and never an index.
						AppPreference.putInt("font_size",
								FONT_SIZES[index]);
					}
				});
		singleChoiseDialog.show();
	}

	/**
	 * These are static and are emptied at the start of each share, so only the labels and
	 * packages of the latest query are kept. A label keeps the package seen last.
	 */
	private static Map<String, String> appInfo = new HashMap<String, String>();
	private static Set<String> appItems = new HashSet<String>();
	private static String[] items = null;

	/**
	 * 选择分享客户端
	 */
	private void sendShare() {
		List<ResolveInfo> appList = getShareTargets();
		appInfo.clear();
		appItems.clear();
		// With a null or empty query result, the two fixed entries below are still offered.
		if (appList != null && appList.size() > 0) {
			for (ResolveInfo res : appList) {
				String packageName = res.activityInfo.packageName;
				String appName = res.activityInfo.applicationInfo.loadLabel(
						getPackageManager()).toString();
				// 为"im.yixin"修改显示名称
				if ("im.yixin".equals(packageName)) {
					appInfo.put("易信（好友）", packageName);
					appItems.add("易信（好友）");
				} else {
					appInfo.put(appName, packageName);
					appItems.add(appName);
				}
			}
		}

		// 添加"易信（好友）"和"易信（朋友圈）"
		appInfo.put("易信（好友）", "im.yixin");
		appInfo.put("易信（朋友圈）", "im.yixin_friends");
		appItems.add("易信（好友）");
		appItems.add("易信（朋友圈）");

		// 调整顺序
		String[] items = new String[appItems.size()];
		int i = 0;
		// 第一位添加"易信（好友）"
		if (appItems.contains("易信（好友）")) {
			items[i] = "易信（好友）";
			i++;
		}
		// 第二位添加"易信（朋友圈）"
		if (appItems.contains("易信（朋友圈）")) {
			items[i] = "易信（朋友圈）";
			i++;
		}
		// 第三位添加"短信"
		if (appItems.contains("短信")) {
			items[i] = "短信";
			i++;
		}
		// 其余按照原来的顺序添加
		for (String item : appItems) {
			if (!"易信（好友）".equals(item) && !"易信（朋友圈）".equals(item)
					&& !"短信".equals(item)) {
				items[i] = item;
				i++;
			}
		}

		CustomSingleChoiseDialog singleChoiseDialog = new CustomSingleChoiseDialog(
				this, items, 0);
		singleChoiseDialog.setDialogTitle("选择分享");

		singleChoiseDialog
				.setonCommit(new CustomSingleChoiseDialog.onCommitClickListener() {
					@Override
					public void onCommitClick(final int index) {
						if (appInfo.size() > 0) {
							String packAgeName = appInfo.get(
									items[index].toString()).toString();
							// The chosen label is looked up back to a package, and the package
							// picks one of three routes: the in-app composer with the share text,
							// a dedicated activity, or a generic send.
							if (packAgeName.equals("com.android.mms")) {// 如果选中短信客户端

								Intent gsms = new Intent(SettingActivity.this,
										ComposeMessageActivity.class);
								Bundle b = new Bundle();
								b.putString("content",
										getString(R.string.sharetext));
								gsms.putExtras(b);
								startActivity(gsms);
							} else if (packAgeName.equals("im.yixin")
									|| packAgeName.equals("im.yixin_friends")) {
								Intent gesin = new Intent(SettingActivity.this,
										DispatchShareEsinActivity.class);
								gesin.putExtra(DispatchShareEsinActivity.FLAG_TYPE,
										packAgeName.equals("im.yixin_friends") ? DispatchShareEsinActivity.TYPE_FRIENDS
												: DispatchShareEsinActivity.TYPE_FRIEND);
								startActivity(gesin);
							}
							else {
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								// Setting the package limits the chooser to that one app's send
								// targets.
								intent.setPackage(packAgeName);
								intent.putExtra(Intent.EXTRA_SUBJECT, "短信助手分享");
								intent.putExtra(Intent.EXTRA_TEXT,
										getString(R.string.sharetext));
								startActivity(Intent.createChooser(intent,
										"选择分享"));
							}
						} else {
							Toast.makeText(getApplicationContext(), "暂无分享应用",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		singleChoiseDialog.show();
	}

	/**
	 * 查询手机已安装的应用
	 * 
	 * @return List<ResolveInfo>
	 */
	public List<ResolveInfo> getShareTargets() {
		List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
		// This lists only activities that accept ACTION_SEND for text/plain in the default
		// category. Flags 0 applies no extra filtering.
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("text/plain");
		mApps = getPackageManager().queryIntentActivities(intent, 0);
		return mApps;
	}
}
