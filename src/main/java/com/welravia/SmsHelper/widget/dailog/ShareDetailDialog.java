/*
 * Shows a detail dialog for one shareable app item loaded from a server, and runs a flow that
 * sends share invitations by SMS. On construction it sizes its window, wires click handlers and
 * posts a detail request; BackgroundQueryHandler's callback parses the JSON into a ShareDetailInfo
 * and fills the views. Recipients chosen in the address-book activity (via onActivityResult) or
 * typed into an input dialog fill the shared receipts list, then a ShareCodeDialog collects a code
 * and a share request is posted. On success each returned entry with a valid number starts
 * SmsSenderService, and the hosting Activity has to forward its onActivityResult here for the
 * address-book path to run.
 */
package com.welravia.SmsHelper.widget.dailog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.MmsApp;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.Contact;
import com.welravia.SmsHelper.data.ContactList;
import com.welravia.SmsHelper.data.ShareDetailInfo;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.services.SmsSenderService;
import com.welravia.SmsHelper.util.DateUtil;
import com.welravia.SmsHelper.util.TelecomUtil;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;
import com.welravia.SmsHelper.widget.addressbook.MainActivity;
import com.welravia.cryptsms.CryptSms;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps all flow state in fields shared by the click listeners and the inner handler: the loaded
 * info, the counters, the recipient list and the child dialogs.
 */
public class ShareDetailDialog extends Dialog {

	/**
	 * Both screen sizes are stored, but only the width feeds the window size.
	 */
	private int screenWidth;
	private int screenHeight;
	private ImageView btn_dialog_close;
	private TextView tv_rule;
	private ImageView share_icon;
	private TextView tv_name;
	private TextView tv_content;
	private TextView tv_shareCount;
	private TextView tv_installCount;
	private TextView tv_activity;
	private Button record;
	private Button share;
	private LinearLayout ll_app;

	/**
	 * Content URI for the loaded app row, built from the detail response's id when it parses as a
	 * long.
	 */
	private Uri uri;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mDisplayImageOptions;

	private BackgroundQueryHandler mBackgroundQueryHandler;
	/**
	 * The two request tokens let onPostComplete and processResult tell the detail fetch apart from
	 * the share submission.
	 */
	private static final int TOKEN_GETDETAIL = 4096;
	private static final int TOKEN_SHARE_FRIENDS = 8192;

	private ProgressBar pb;
	private ProgressDialog pd;

	/**
	 * Counters parsed from the detail response; share successes add to shareCount, which is then
	 * capped at accumateAwardCount.
	 */
	private int shareCount;
	private int accumateAwardCount;
	private int installCount;

	/**
	 * Stays null until the detail response is parsed, so code that needs it checks for null first.
	 */
	private ShareDetailInfo info;
	private String account;
	private String appId;
	/**
	 * Recipients for the next share post, each either bare digits or "digits;name"; cleared before
	 * every new selection.
	 */
	private List<String> receipts;
	private String type;
	private Activity mContext;
	private TextView btn_ok;
	private TextView say;
	/**
	 * Shows the server's message after a successful share.
	 */
	private CustomDialog shareDialog;

	/**
	 * Rebuilt on every share attempt and kept in a field so a successful share response can
	 * dismiss it.
	 */
	private ShareCodeDialog shareCodeDialog;

	/**
	 * Input dialog for typing one phone number by hand.
	 */
	private CustomDialog dialog;

	private ImageView dialogClose;

	private TextView btn_dialog_commit;

	private TextView btn_dialog_cancle;

	private EditText et_dialog_input;

	/**
	 * The map is read for the keys "account", "appId" and "type". The content view is set before
	 * init because findView inside init looks the views up in it.
	 */
	public ShareDetailDialog(Activity context, int theme, Map<String, String> parmas) {
		super(context, theme);
		mContext = context;
		mImageLoader = ImageLoader.getInstance();
		receipts = new ArrayList<String>();
		setContentView(R.layout.dialog_share_detail);
		init(parmas);
	}

	/**
	 * The window is 13/14 of the screen width in integer math, e.g. 1080 px gives 14040 / 14 =
	 * 1002 px, with the height wrapping the content.
	 */
	private void init(Map<String, String> parmas) {
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		screenWidth = dialogWindow.getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = dialogWindow.getWindowManager().getDefaultDisplay()
				.getHeight();

		lp.width = screenWidth * 13 / 14;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		account = parmas.get("account");
		appId = parmas.get("appId");
		type = parmas.get("type");

		// The handler must exist before getDataFromNet posts through it.
		mBackgroundQueryHandler = new BackgroundQueryHandler(mContext);
		// The placeholder image is used while loading, for an empty URL and on failure, and icons
		// are drawn with rounded corners of radius 20.
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.app_default)
				.showImageForEmptyUri(R.drawable.app_default)
				.showImageOnFail(R.drawable.app_default)
				.displayer(new RoundedBitmapDisplayer(20)).build();

		// One progress dialog is reused for share submissions; back can cancel it, a touch outside
		// cannot.
		pd = new ProgressDialog(mContext);
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.dismiss();
		// Views are looked up before listeners are attached to them, and the network request comes
		// last.
		findView();
		setEvent();
		getDataFromNet();
	}

	/**
	 * Also builds the share-result and phone-input dialogs up front and looks their child views up
	 * through those dialogs, not through this one.
	 */
	private void findView() {
		tv_rule = (TextView) findViewById(R.id.tv_rule);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_shareCount = (TextView) findViewById(R.id.tv_shareCount);
		tv_installCount = (TextView) findViewById(R.id.tv_installCount);
		tv_activity = (TextView) findViewById(R.id.tv_activity);
		share_icon = (ImageView) findViewById(R.id.share_icon);
		btn_dialog_close = (ImageView) findViewById(R.id.btn_dialog_close);
		ll_app = (LinearLayout) findViewById(R.id.ll_app);
		record = (Button) findViewById(R.id.record);
		share = (Button) findViewById(R.id.share);
		pb = (ProgressBar) findViewById(R.id.pb_loading);
		shareDialog = new CustomDialog(mContext, R.layout.dialog_share,
				R.style.customDialogStyle);
		say = (TextView) shareDialog.findViewById(R.id.say);
		btn_ok = (TextView) shareDialog.findViewById(R.id.btn_ok);

		dialog = new CustomDialog(mContext,
				R.layout.dialog_input_phone, R.style.customDialogStyle);
		dialogClose = (ImageView) dialog.findViewById(R.id.btn_dialog_close);
		btn_dialog_commit = (TextView) dialog.findViewById(R.id.btn_dialog_commit);
		btn_dialog_cancle = (TextView) dialog.findViewById(R.id.btn_dialog_cancle);
		et_dialog_input = (EditText) dialog.findViewById(R.id.et_dialog_input);
	}

	/**
	 * Shows the spinner and posts account and appId under TOKEN_GETDETAIL; onPostComplete hides
	 * the spinner whether the request succeeds or fails.
	 */
	private void getDataFromNet() {
		try {
			pb.setVisibility(View.VISIBLE);
			URI uri = new URI(
					"http://z.share-service.example/shs/app/appAction!getAppDetail.action");
			Map<String, Object> posts = new HashMap<String, Object>();
			posts.put("account", account);
			posts.put("appId", appId);

			mBackgroundQueryHandler.startPost(TOKEN_GETDETAIL, null, uri, posts);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Attaches every click handler, including those of the child dialogs built in findView.
	 */
	private void setEvent() {
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareDialog.dismiss();
			}
		});

		btn_dialog_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		// Opens the item's URL with a VIEW intent. If the detail has not loaded yet (info null) or
		// no activity handles the URL, the RuntimeException is caught and a failure toast is
		// shown.
		record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(info.getUrl());
					intent.setData(content_url);
					mContext.startActivity(intent);
				} catch (RuntimeException e) {
					Toast.makeText(mContext, "操作失败！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});

		// On channel "32" the user picks between the address book (index 0) and the manual-input
		// dialog (index 1); every other channel goes straight to the address book. Results come
		// back to the Activity under REQUEST_CODE_OPEN_ADDRESSBOOK.
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String chnnel = MmsApp.getChannelId();
				if ("32".equals(chnnel)) {
					CustomSingleChoiseDialog sDialog = new CustomSingleChoiseDialog(
							mContext,
							new String[] { "从通讯录", "手动输入号码" }, 0);
					sDialog.setDialogTitle("选择添加方式");
					sDialog.setonCommit(new CustomSingleChoiseDialog.onCommitClickListener() {
						
						@Override
						public void onCommitClick(int index) {
							if (index == 0) {
								Intent intent = new Intent(mContext, MainActivity.class);
								mContext.startActivityForResult(intent, REQUEST_CODE_OPEN_ADDRESSBOOK);
							} else if (index == 1) {
								dialog.show();
							}
						}
					});
					sDialog.show();
				} else {
					Intent intent = new Intent(mContext, MainActivity.class);
					mContext.startActivityForResult(intent,
							REQUEST_CODE_OPEN_ADDRESSBOOK);
				}
			}
		});
		
		dialogClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// Accepts one typed number. An empty entry, or one TelecomUtil rejects, shows a toast and
		// returns early, so the input dialog stays open for another try.
		btn_dialog_commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String number = et_dialog_input.getText().toString();
				number = checkNewNumber(number);
				if (null == number) {
					Toast.makeText(mContext, "分享号码不合法，请重新输入！",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// Manual entry replaces any earlier selection with exactly one recipient.
					receipts.clear();
					if (TelecomUtil.isValidCellPhoneNumer(number)) {
						receipts.add(number);
					} else {
						Toast.makeText(mContext, "分享号码不合法，请重新输入！",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// The IMEI is read once and captured, so the code-image URL and the later share
				// post carry the same value.
				final String imei = TelecomUtil.getImei(mContext);
				try {
					// The detail dialog is hidden before the code dialog appears; its fields and
					// handler stay usable, so the share response can still update them.
					dismiss();
					final String androidId = TelecomUtil.getAndroidId(mContext);
					// The code-image URL carries the account, Android id, IMEI and a 14-digit
					// yyyyMMddHHmmss client timestamp.
					String code = "http://z.share-service.example/shs/app/securityCodeImage.action?account="
							+ account;
					code += "&androidId=" + androidId;
					code += "&imei=" + imei;
					CryptSms cryptSms1 = new CryptSms();
					String timeStamp1 = DateUtil.getDateStr(new Date(),
							"yyyyMMddHHmmss");
					code += "&clientTimeStamp=" + timeStamp1;
					// auth is only attached on a telecom network or when an IMEI is available
					if (TelecomUtil.getTelcomNetType(mContext) != -1
							|| !"".equals(TelecomUtil.getImei(mContext))) {
						// For the image request the auth value is computed with an empty code,
						// unlike the share post, which passes the entered code.
						String auth1 = cryptSms1.JNICryptEverything(mContext,
								account, timeStamp1, "");
						code += "&auth=" + auth1;
					}

					shareCodeDialog = new ShareCodeDialog(mContext, code);
					shareCodeDialog.setClosable(true);
					shareCodeDialog.setTitle("请输入验证码");
					shareCodeDialog.setPositiveTitle("确定");
					shareCodeDialog.setNegativeTitle("取消");

					shareCodeDialog
							.setOnPositiveClickListener(new ShareCodeDialog.OnPositiveClickListener() {
								@Override
								public void onClick(ShareCodeDialog dialog,
										String codeContent) {
									// A blank code is rejected first. The info check follows
									// because the post body needs info's content.
									if (codeContent == null
											|| codeContent.equals("")) {
										Toast.makeText(mContext, "请输入验证码！",
												Toast.LENGTH_SHORT).show();
										return;
									}
									if (info == null) {
										Toast.makeText(mContext, "分享信息加载中，请稍候！",
												Toast.LENGTH_SHORT).show();
										return;
									}
									// With an empty recipient list the confirm click does nothing
									// further.
									if (!receipts.isEmpty()) {
										try {
											URI uri = new URI(
													"http://z.share-service.example/shs/app/share!share.action");
											Map<String, Object> posts = new HashMap<String, Object>();

											posts.put("imsi", TelecomUtil
													.getImsi(mContext));
											posts.put("appId", appId);
											posts.put("account", account);
											posts.put("content",
													info.getContent());
											posts.put("say", "");
											// The recipient list object itself is put into the
											// post map, not a joined string.
											posts.put("friendNumAndNames",
													receipts);
											posts.put("imei", imei);
											posts.put("imageCode", codeContent);

											CryptSms cryptSms = new CryptSms();
											// A fresh timestamp is taken here, so it differs from
											// the one in the image URL.
											String timeStamp = DateUtil
													.getDateStr(new Date(),
															"yyyyMMddHHmmss");
											posts.put("clientTimeStamp",
													timeStamp);
											if (TelecomUtil
													.getTelcomNetType(mContext) != -1
													|| !""
															.equals(TelecomUtil
																	.getImei(mContext))) {
												String auth = cryptSms
														.JNICryptEverything(
																mContext,
																account,
																timeStamp,
																codeContent);
												posts.put("auth", auth);
											}

											posts.put("clientIp", TelecomUtil
													.getIpAddress(mContext));
											posts.put("androidId", TelecomUtil
													.getAndroidId(mContext));
											// The progress dialog is shown after the post is
											// queued; onPostComplete dismisses it.
											mBackgroundQueryHandler
													.startPost(
															TOKEN_SHARE_FRIENDS,
															null,
															uri, posts);
											pd.setMessage("正在提交分享请求...");
											pd.show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							});
					shareCodeDialog
							.setOnNegativeClickListener(new ShareCodeDialog.OnNegativeClickListener() {
								@Override
								public void onClick(ShareCodeDialog dialog) {
									dialog.dismiss();
								}
							});
					shareCodeDialog.show();
				} catch (Exception e) {
					Toast.makeText(mContext, "验证码请求失败！" + e.toString(),
							Toast.LENGTH_SHORT).show();
				}
				// Reached after a valid number whether or not the code dialog was built, so the
				// input dialog always closes on this path.
				dialog.dismiss();
			}
		});
		
		btn_dialog_cancle.setOnClickListener(new View.OnClickListener() {  
			  
            @Override  
            public void onClick(View v) {  
                // Cancel clears the typed text so the next opening starts empty.
                et_dialog_input.setText("");  
                dialog.dismiss();  
            }  
        });  
	}

	/**
	 * Returns null for null or empty input and the string unchanged otherwise; no trimming or
	 * format check happens here.
	 */
	protected String checkNewNumber(String number) {
		if (number == null || "".equals(number)) {
			return null;
		} else {
			return number;
		}
	}

	/**
	 * Type "0" shows the app block and hides the activity line, and any other type does the
	 * reverse. A urlType of "0" labels the record button as a download, anything else as reading.
	 * Progress reads as successes over the award cap, e.g. shareCount 3 and accumateAwardCount 10
	 * give "3/10".
	 */
	private void refreshUI() {
		if (info != null) {
			ll_app.setVisibility("0".equals(info.getType()) ? View.VISIBLE
					: View.GONE);
			tv_activity
					.setVisibility(!"0".equals(info.getType()) ? View.VISIBLE
							: View.GONE);
			record.setText("0".equals(info.getUrlType()) ? "下载" : "阅读");
			tv_activity.setText("分享成功\t" + shareCount + "/" + accumateAwardCount);
			tv_rule.setText(info.getShareRule());
			tv_name.setText(info.getName());
			tv_content.setText(info.getContent());
			tv_shareCount.setText("分享成功\t" + shareCount + "/" + accumateAwardCount);
			tv_installCount.setText("安装成功\t" + installCount);
			mImageLoader.displayImage(info.getIconUrl(), share_icon,
					mDisplayImageOptions, null);
		}
	}

	/**
	 * Same value as Activity.RESULT_OK.
	 */
	public static final int RESULT_OK = -1;
	private static final int REQUEST_CODE_OPEN_ADDRESSBOOK = 2;

	/**
	 * Handles the address-book result: the "Contact" extra is resolved into contacts, and each
	 * valid cell number is normalized with trimToDigitAnd86. The contact's name is appended after
	 * ";" only when it differs from the number, so a contact with no separate name yields bare
	 * digits.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_OPEN_ADDRESSBOOK:
				String mNumbers = data.getStringExtra("Contact");
				receipts.clear();

				StringBuilder sb = new StringBuilder();
				ContactList contacts = ContactList.getByNumbers(mNumbers, false,
						false);
				for (Contact c : contacts) {
					if (TelecomUtil.isValidCellPhoneNumer(c.getNumber())) {
						String str;
						if (c.getNumber().equals(c.getName())) 
						{
							str = TelecomUtil.trimToDigitAnd86(c.getNumber());
						}
						else {
							str = TelecomUtil.trimToDigitAnd86(c.getNumber())+";"+c.getName(); 
						}
						receipts.add(str);
					}
					else {
						// Invalid numbers are gathered with their names for a single toast.
						sb.append(c.getNameAndNumber() + ";");
					}
				 }
			    
				 // If any selected contact is invalid, the whole share is stopped with a toast,
				 // though the valid entries stay in receipts.
				 if (sb.length() > 0) {
					 Toast.makeText(mContext,sb.append("号码无效!").toString(), Toast.LENGTH_SHORT).show();
				 }
				 else {
					 // With every number valid, the same code-dialog flow as manual entry runs:
					 // the detail dialog closes, the code URL is built and the confirm button
					 // posts the share.
					 final String imei = TelecomUtil.getImei(mContext);
						try {
							dismiss();
							final String androidId = TelecomUtil
									.getAndroidId(mContext);
							String code = "http://z.share-service.example/shs/app/securityCodeImage.action?account="
									+ account;
							code += "&androidId=" + androidId;
							code += "&imei=" + imei;
							CryptSms cryptSms1 = new CryptSms();
							String timeStamp1 = DateUtil.getDateStr(new Date(),
									"yyyyMMddHHmmss");
							code += "&clientTimeStamp=" + timeStamp1;
							if (TelecomUtil.getTelcomNetType(mContext) != -1
									|| !"".equals(TelecomUtil.getImei(mContext))) {
								String auth1 = cryptSms1.JNICryptEverything(
										mContext, account, timeStamp1, "");
								code += "&auth=" + auth1;
							}

							shareCodeDialog = new ShareCodeDialog(mContext, code);
							shareCodeDialog.setClosable(true);
							shareCodeDialog.setTitle("请输入验证码");
							shareCodeDialog.setPositiveTitle("确定");
							shareCodeDialog.setNegativeTitle("取消");

							shareCodeDialog
									.setOnPositiveClickListener(new ShareCodeDialog.OnPositiveClickListener() {
										@Override
										public void onClick(
												ShareCodeDialog dialog,
												String codeContent) {
											if (codeContent == null
													|| codeContent.equals("")) {
												Toast.makeText(mContext,
														"请输入验证码！",
														Toast.LENGTH_SHORT)
														.show();
												return;
											}
											if (info == null) {
												Toast.makeText(mContext,
														"分享信息加载中，请稍候！",
														Toast.LENGTH_SHORT)
														.show();
												return;
											}
											if (!receipts.isEmpty()) {
												try {
													URI uri = new URI(
															"http://z.share-service.example/shs/app/share!share.action");
													Map<String, Object> posts = new HashMap<String, Object>();

													posts.put("imsi",
															TelecomUtil
																	.getImsi(mContext));
													posts.put("appId", appId);
													posts.put("account", account);
													posts.put("content",
															info.getContent());
													posts.put("say", "");
													posts.put(
															"friendNumAndNames",
															receipts);
													posts.put("imei", imei);
													posts.put("imageCode",
															codeContent);

													CryptSms cryptSms = new CryptSms();
													String timeStamp = DateUtil
															.getDateStr(
																	new Date(),
																	"yyyyMMddHHmmss");
													posts.put(
															"clientTimeStamp",
															timeStamp);
													if (TelecomUtil
															.getTelcomNetType(mContext) != -1
															|| !""
																	.equals(TelecomUtil
																			.getImei(mContext))) {
														String auth = cryptSms
																.JNICryptEverything(
																		mContext,
																		account,
																		timeStamp,
																		codeContent);
														posts.put("auth", auth);
													}

													posts.put(
															"clientIp",
															TelecomUtil
																	.getIpAddress(mContext));
													posts.put(
															"androidId",
															TelecomUtil
																	.getAndroidId(mContext));
													mBackgroundQueryHandler
															.startPost(
																	TOKEN_SHARE_FRIENDS,
																	null, uri,
																	posts);
													pd.setMessage("正在提交分享请求...");
													pd.show();
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									});
							shareCodeDialog
									.setOnNegativeClickListener(new ShareCodeDialog.OnNegativeClickListener() {
										@Override
										public void onClick(
												ShareCodeDialog dialog) {
											dialog.dismiss();
										}
									});
							shareCodeDialog.show();
						} catch (Exception e) {
							Toast.makeText(mContext,
									"验证码请求失败！" + e.toString(),
									Toast.LENGTH_SHORT).show();
						}
					// Returns once the code flow has started; the break below is reached only when
					// invalid numbers were reported.
					return;
				 }
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs posts through AsyncHttpQueryHandle and updates the outer dialog's fields and views from
	 * the results.
	 */
	private class BackgroundQueryHandler extends AsyncHttpQueryHandle {

		private Context mContext;

		public BackgroundQueryHandler(Context context) {
			super(context);
			mContext = context;
		}

		/**
		 * Both progress indicators are hidden for either token before the outcome is checked.
		 * Result code 1 gives a no-network toast; other failures give a generic failure toast and,
		 * for the detail fetch only, close the dialog. Exceptions thrown while parsing are logged
		 * here.
		 */
		@Override
		protected void onPostComplete(int token, Object cookie,
				HttpJsonResult result) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
			pb.setVisibility(View.GONE);
			try {
				if (result.success()) {
					processResult(result, token);
				} else {
					if (result.getResultCode() == 1) {
						Toast.makeText(mContext, R.string.alert_no_network,
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext, R.string.alert_fail_network,
								Toast.LENGTH_LONG).show();
						if (token == TOKEN_GETDETAIL) {
							ShareDetailDialog.this.dismiss();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Synchronized on the handler instance. A null JSON body is ignored without any message.
		 */
		private synchronized void processResult(HttpJsonResult result, int token)
				throws Exception {
			JSONObject jsonResult = result.getJsonResult();
			System.out.println("--->详情: " + jsonResult);
			if (jsonResult == null) {
				return;
			}
			if (token == TOKEN_GETDETAIL) {
				// "appInfo" is required; getJSONObject throws when it is missing, and
				// onPostComplete logs that. Every other field falls back to "" when absent.
				JSONObject appInfo = jsonResult.getJSONObject("appInfo");
				info = new ShareDetailInfo();
				info.setShareRule(jsonResult.has("shareRule") ? jsonResult
						.getString("shareRule") : "");
				info.setShareCount(jsonResult.has("shareCount") ? jsonResult
						.getString("shareCount") : "");
				info.setSetupCount(jsonResult.has("setupCount") ? jsonResult
						.getString("setupCount") : "");
				info.setAccumateAwardCount(jsonResult.has("accumateAwardCount") ? jsonResult
						.getString("accumateAwardCount") : "");
				info.setArea(appInfo.has("area") ? appInfo.getString("area")
						: "");
				info.setAwardActivityId(appInfo.has("awardActivityId") ? appInfo
						.getString("awardActivityId") : "");
				info.setContent(appInfo.has("content") ? appInfo
						.getString("content") : "");
				info.setIconUrl(appInfo.has("iconUrl") ? appInfo
						.getString("iconUrl") : "");
				info.setId(appInfo.has("id") ? appInfo.getString("id") : "");
				info.setInfo(appInfo.has("info") ? appInfo.getString("info")
						: "");
				info.setName(appInfo.has("name") ? appInfo.getString("name")
						: "");
				info.setNotifyAwardResultUrl(appInfo
						.has("notifyAwardResultUrl") ? appInfo
						.getString("notifyAwardResultUrl") : "");
				info.setNotifyUrl(appInfo.has("notifyUrl") ? appInfo
						.getString("notifyUrl") : "");
				info.setOpen(appInfo.has("open") ? appInfo.getString("open")
						: "");
				info.setQueryShareSuccUrl(appInfo.has("queryShareSuccUrl") ? appInfo
						.getString("queryShareSuccUrl") : "");
				info.setType(appInfo.has("type") ? appInfo.getString("type")
						: "");
				info.setUrl(appInfo.has("url") ? appInfo.getString("url") : "");
				info
						.setUrlType(appInfo.has("urlType") ? appInfo
								.getString("urlType") : "");
				// These three counts must be numeric strings. An absent field becomes "", parseInt
				// then throws, and refreshUI is never reached.
				shareCount = Integer.parseInt(info.getShareCount());
				installCount = Integer.parseInt(info.getSetupCount());
				accumateAwardCount = Integer.parseInt(info
						.getAccumateAwardCount());
				// A non-numeric id is caught locally, so the views still refresh.
				try {
					uri = ContentUris.withAppendedId(AppDatas.CONTENT_APP_INFO_URI,
							Long.parseLong(info.getId()));
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				refreshUI();
			} else if (token == TOKEN_SHARE_FRIENDS) {
				if (jsonResult.has("success")
						&& jsonResult.getBoolean("success")) {
					int counts = jsonResult.getInt("count");
					shareCount += counts;
					if (shareCount > accumateAwardCount) {
						shareCount = accumateAwardCount;
					}
					refreshUI();

					// Each details entry holds a number and its code; entries with invalid numbers
					// are skipped.
					String url = jsonResult.getString("url");
					final JSONArray details = jsonResult.getJSONArray("details");
					int len = details.length();
					for (int i = 0; i < len; i++) {
						JSONObject ob = details.getJSONObject(i);
						String number = ob.getString("num");
						if (!TelecomUtil.isValidCellPhoneNumer(number)) {
							continue;
						}
						String code = ob.getString("code");

						// The SMS text is the item content, the returned URL and the per-recipient
						// code joined with no separator.
						String content = info.getContent() + url + code;

						Intent sendIntent = new Intent(mContext,
								SmsSenderService.class);
						sendIntent.putExtra("content", content);
						sendIntent.putExtra("number", number);
						// One service start per valid recipient; the service does the sending.
						mContext.startService(sendIntent);
					}

					String msg = jsonResult.getString("msg");
					
					// The server message appears in the result dialog, and the code dialog is
					// closed if one was created.
					say.setText(msg);
					shareDialog.show();
					if (shareCodeDialog != null) {
						shareCodeDialog.dismiss();
					}
				} else {
					// On failure the server's "msg" is toasted when present, otherwise a generic
					// failure text.
					if (jsonResult.has("msg")) {
						String errMsg = jsonResult.getString("msg");
						Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(mContext, "分享操作失败！", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	}

}
