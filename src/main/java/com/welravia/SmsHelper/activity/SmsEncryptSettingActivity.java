/*
 * Drives the SMS-encryption settings screen: an on/off switch, a black-list or white-list mode
 * choice, and, in white-list mode, an editable list of numbers kept on a server. State is three
 * flags (registered, open, white) cached per account in AppPreference as a comma-separated string.
 * Each user action first updates the flags and views, then POSTs a request through
 * BackgroundQueryHandler. That handler turns each response into a Message for mHandler, which
 * either saves the flags or reverts them, refreshes from the server where needed, and always
 * finishes with updateView. On first use the cached string is not trusted: the server is asked for
 * the status, and initData runs again once the answer arrives.
 */
package com.welravia.SmsHelper.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.data.ContactList;
import com.welravia.SmsHelper.data.EncryptSmsListBean;
import com.welravia.SmsHelper.data.SmsEncryptListData;
import com.welravia.SmsHelper.data.provider.SmsEcnryptListDaoImpl;
import com.welravia.SmsHelper.util.Util;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;
import com.welravia.SmsHelper.widget.dailog.CustomDialog;
import com.welravia.SmsHelper.widget.dailog.CustomSingleChoiseDialog;
import com.welravia.SmsHelper.widget.dailog.CustomSingleChoiseDialog.onCommitClickListener;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信加密设置界面
 * 
 */
public class SmsEncryptSettingActivity extends BaseActivity {
	/**
	 * Message codes follow their request tokens: each OK code equals its token, FAIL is the token
	 * plus 1 and CANCEL the token plus 2. For example TOKEN_SWITCH 512 gives 512, 513 and 514.
	 * Only the what values need to differ from each other, so a code sharing a number with a token
	 * does not clash.
	 */
	private static final int MSG_ADD_FAIL = 1025;
	private static final int MSG_CHECK_OK = 1536;
	private static final int MSG_CHECK_CANCEL = 1538;

	private static final int MSG_CHECK_FAIL = 1537;

	private static final int MSG_FIND_FAIL = 769;

	private static final int MSG_DELETE_FAIL = 1281;

	private static final int MSG_DELETE_CANCEL = 1282;

	private static final int MSG_OPEN_FAIL = 257;
	private static final int MSG_OPEN_OK = 256;

	private static final int MSG_SWITCH_FAIL = 513;
	private static final int MSG_SWITCH_OK = 512;

	private static final int MSG_REFRASH_OK = 2305;

	private static final int MSG_LOGOUT_FAIL = 1793;

	private static final int MSG_ADD_OK = 1024;

	private static final int MSG_FIND_OK = 768;

	private static final int MSG_DELETE_OK = 1280;
	private static final int TOKEN_FIND = 768;
	private static final int TOKEN_CHECK_REGISTER = 1536;

	private static final int TOKEN_OPEN = 256;

	private static final int TOKEN_SWITCH = 512;
	private static final int TOKEN_ADD = 1024;
	private static final int TOKEN_DELETE = 1280;
	private static final int TOKEN_LOGOUT = 1792;
	private static final int MSG_LOGOUT_OK = 1792;

	private static final int MSG_REFRASH_FAIL = 2306;

	private static final int TOKEN_REFRASH = 2304;
	private static final int MSG_OPEN_CANCEL = 258;
	private static final int MSG_SWITCH_CANCEL = 514;
	private static final int MSG_FIND_CANCEL = 770;
	private static final int MSG_ADD_CANCEL = 1026;

	private static final int MSG_LOGOUT_CANCEL = 1794;

	/**
	 * Request code passed to startActivityForResult for the address-book picker, and matched in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_OPEN_ADDRESSBOOK = 1;
	private TextView tv_setting;
	private TextView btn_delete_cancel;
	private TextView btn_delete_commit;
	private TextView btn_add;
	private TextView btn_delete;
	private CheckBox cb_smsEncrypt_setting;
	private CheckBox cb_black;
	private CheckBox cb_white;
	private LinearLayout ll_open;
	private LinearLayout ll_black;
	private LinearLayout ll_white;
	private TextView tv_illustrate_black;
	private TextView tv_illustrate_white;
	private LinearLayout ll_bottom;
	private LinearLayout ll_bottom_delete;
	private FrameLayout frameLayout;
	private FrameLayout fl_bottom;
	private ListView vagueList;
	private BackgroundQueryHandler mBackgroundQueryHandler;
	private Handler mHandler;
	private ProgressDialog pd;
	/**
	 * Written with the kind of the request just posted; onPostComplete dispatches on the token
	 * handed back with the result, not on this field.
	 */
	private int currentToken;
	/**
	 * Logged-in account from the "account" preference. It is sent as the account parameter of
	 * every request and appended to the status preference key, so cached status is per account.
	 */
	private String phone;
	/**
	 * Set only by MSG_REFRASH_OK, true when the server's status is "0"; stored as the middle field
	 * of the cached status string.
	 */
	private boolean isOpen = false;
	/**
	 * True for white-list mode (server saveType "0"), false for black-list. Only in white-list
	 * mode are the number list and its add and delete controls shown.
	 */
	private boolean isWhite = false;
	/**
	 * Whether encryption is switched on. The main checkbox flips it before the server answers, and
	 * the failure and cancel messages flip it back.
	 */
	private boolean isRegistered = false;
	/**
	 * Persisted as isFirstUseSmsEncrypt; while true, initData asks the server for the status
	 * instead of reading the cached string.
	 */
	private boolean isFirstUse = true;
	private LinearLayout ll_nodata;
	private LinearLayout ll_tip_login;
	private CustomDialog notifyDialog;
	private CustomDialog dialog;
	private ImageView dialogClose;
	private TextView btn_dialog_commit;
	private TextView btn_dialog_cancle;
	private EditText et_dialog_input;
	private TextView btn_notify_dialog_commit;
	private TextView btn_notify_dialog_cancle;
	private ImageView notifyDialogClose;
	private TextView notifyContent;
	private VagueListAdapter adapter;
	/**
	 * Rows shown by VagueListAdapter. deleteList holds one tick flag per row at the same index,
	 * and getView and the item click read it by list position, so removals and additions must
	 * touch both lists together.
	 */
	private List<EncryptSmsListBean> list = new ArrayList<EncryptSmsListBean>();
	/**
	 * Entries removed from list while a delete request is in flight. MSG_DELETE_OK drops them from
	 * the local table; delete failure or cancel puts them back into list.
	 */
	private List<SmsEncryptListData> deleteDatas = new ArrayList<SmsEncryptListData>();
	private List<Boolean> deleteList = new ArrayList<Boolean>();
	private SmsEcnryptListDaoImpl dao = SmsEcnryptListDaoImpl
			.getInstance(this);
	private ExecutorService threadPools = Executors.newSingleThreadExecutor();
	private Context mContext = this;
	/**
	 * Every endpoint is POSTed with an account parameter. checkUser serves both the first-use
	 * check and the later refreshes.
	 */
	private String checkRegisterBaseUri = "http://sms-helper.example/shs/app/secureSms!checkUser.action";
	private String openBaseUri = "http://sms-helper.example/shs/app/secureSms!switchSecure.action";
	private String switchBaseUri = "http://sms-helper.example/shs/app/secureSms!switchMode.action";
	private String addBaseUri = "http://sms-helper.example/shs/app/secureSms!addBlackOrWhites.action";
	private String findBaseUri = "http://sms-helper.example/shs/app/secureSms!listUser.action";
	private String deleteBaseUri = "http://sms-helper.example/shs/app/secureSms!delUsers.action";
	private String logoutBaseUri = "http://sms-helper.example/shs/app/secureSms!cancel.action";
	private String registerBaseUri = "http://sms-helper.example/shs/app/secureSms!open.action";

	/**
	 * Both dialogs are built before setEvent, which attaches listeners to their buttons. initData
	 * runs last because it reads the views and may start the first request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sms_encrypt_setting);
		notifyDialog = new CustomDialog(this, R.layout.dialog_notify,
				R.style.customDialogStyle);
		TextView notifyDialogTitle = (TextView) notifyDialog
				.findViewById(R.id.dialog_title);
		btn_notify_dialog_commit = (TextView) notifyDialog
				.findViewById(R.id.btn_dialog_commit);
		btn_notify_dialog_cancle = (TextView) notifyDialog
				.findViewById(R.id.btn_dialog_cancle);
		notifyDialogClose = (ImageView) notifyDialog
				.findViewById(R.id.btn_dialog_close);
		notifyContent = (TextView) notifyDialog
				.findViewById(R.id.notifyContent);
		notifyDialogTitle.setText("提示");
		dialog = new CustomDialog(this, R.layout.dialog_input_phone,
				R.style.customDialogStyle);
		dialogClose = (ImageView) dialog.findViewById(R.id.btn_dialog_close);
		btn_dialog_commit = (TextView) dialog
				.findViewById(R.id.btn_dialog_commit);
		btn_dialog_cancle = (TextView) dialog
				.findViewById(R.id.btn_dialog_cancle);
		et_dialog_input = (EditText) dialog.findViewById(R.id.et_dialog_input);
		findView();
		setEvent();
		initData();

	}

	private String str_OPENED = "短信加密功能已开启";
	private String str_CLOSED = "短信加密功能未开通";

	/**
	 * Shows the inactive look: rows unclickable, login tip visible and list hidden. With no stored
	 * account, it replaces setEvent's checkbox listener with one that unchecks the box and shows
	 * need_login. This only works because initData, the caller, runs after setEvent.
	 */
	private void disableAllBtn() {
		cb_smsEncrypt_setting.setClickable(false);
		String loginAccount = AppPreference.getString("account",
				"");
		if (TextUtils.isEmpty(loginAccount)) {
			cb_smsEncrypt_setting.setClickable(true);
			cb_smsEncrypt_setting.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					cb_smsEncrypt_setting.setChecked(false);
					Toast.makeText(SmsEncryptSettingActivity.this,
							R.string.need_login, Toast.LENGTH_SHORT).show();
				}
			});
		}
		ll_black.setClickable(false);
		ll_white.setClickable(false);

		ll_nodata.setVisibility(View.GONE);
		ll_tip_login.setVisibility(View.VISIBLE);
		vagueList.setVisibility(View.GONE);
		ll_bottom.setVisibility(View.GONE);
		tv_setting.setText(str_CLOSED);
	}

	/**
	 * Enables the controls and shows either the list or the empty placeholder. After MSG_CHECK_OK,
	 * the handler's closing updateView call then resets these visibilities from the flags.
	 */
	private void enableAllBtn() {
		cb_smsEncrypt_setting.setClickable(true);
		ll_black.setClickable(true);
		ll_white.setClickable(true);
		if (list.isEmpty()) {
			ll_nodata.setVisibility(View.VISIBLE);
			vagueList.setVisibility(View.GONE);
			ll_bottom.setVisibility(View.GONE);
		}
		else {
			ll_nodata.setVisibility(View.GONE);
			vagueList.setVisibility(View.VISIBLE);
			ll_bottom.setVisibility(View.GONE);
		}

		if (isRegistered) {
			ll_tip_login.setVisibility(View.VISIBLE);
		}
		else {
			ll_tip_login.setVisibility(View.GONE);
		}
	}

	/**
	 * First-use status query shown with a progress dialog. Its result comes back under
	 * TOKEN_CHECK_REGISTER and becomes MSG_CHECK_OK or MSG_CHECK_FAIL.
	 */
	private void checkIsRegister()
	{
		try {
			pd.setMessage("正在校验号码，请稍候！");
			pd.show();
			currentToken = TOKEN_CHECK_REGISTER;
			URI uri = new URI(checkRegisterBaseUri);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("account", phone);

			mBackgroundQueryHandler.startPost(currentToken, null, uri, params);

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same checkUser request, but without a progress dialog and tagged TOKEN_REFRASH, so
	 * MSG_REFRASH_OK overwrites all three flags from the server's answer.
	 */
	private void refrashState() {
		try {
			currentToken = TOKEN_REFRASH;
			URI uri = new URI(checkRegisterBaseUri);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("account", phone);

			mBackgroundQueryHandler.startPost(currentToken, null, uri, params);

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The cached status reads "register,open,mode", as written by saveStatus. Any string that does
	 * not split into exactly three fields gives false, such as the "-1" default. A first field of
	 * "1" means registered, so "1,0,1" gives true and "0,0,0" gives false.
	 */
	private boolean parseIsRegister(String str) {
		boolean result = false;
		String[] arr = str.split(",");
		if (arr != null && arr.length == 3) {
			if ("1".equals(arr[0])) {
				result = true;
			}
		}
		return result;

	}

	/**
	 * A third field of "0" means white-list: "1,0,0" gives true and "1,0,1" gives false.
	 */
	private boolean parseIsWhite(String str) {
		boolean result = false;
		String[] arr = str.split(",");
		if (arr != null && arr.length == 3) {
			if ("0".equals(arr[2])) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * A middle field of "0" means open: "1,0,1" gives true and "1,1,1" gives false.
	 */
	private boolean parseIsOpen(String str) {
		boolean result = false;
		String[] arr = str.split(",");
		if (arr != null && arr.length == 3) {
			if ("0".equals(arr[1])) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Encodes the flags in the reverse of the parse methods: registered maps to "1", while open
	 * and white each map to "0". Registered, open and black-list gives "1,0,1". The key ends with
	 * phone, so this must run after initData has set phone.
	 */
	private void saveStatus(boolean isRegister, boolean isOpen, boolean isWhite) {
		System.out.println("--->SmsEncryptSettingActivity saveStatus: "
				+ isRegister + ", " + isOpen + ", " + isWhite);
		String parmas1 = isRegister ? "1" : "0";
		String parmas2 = isOpen ? "0" : "1";
		String parmas3 = isWhite ? "0" : "1";
		String value = parmas1 + "," + parmas2 + "," + parmas3;
		AppPreference.putString("isRegisteredSmsEncrypt"
				+ phone, value);
	}

	private void findView() {
		tv_setting = (TextView) findViewById(R.id.tv_setting);
		btn_delete_cancel = (TextView) findViewById(R.id.btn_delete_cancel);
		btn_delete_commit = (TextView) findViewById(R.id.btn_delete_commit);
		btn_add = (TextView) findViewById(R.id.btn_add);
		btn_delete = (TextView) findViewById(R.id.btn_delete);
		// btn_delete's tag holds the delete-mode Boolean. It starts false so that every (Boolean)
		// getTag cast elsewhere finds a value.
		btn_delete.setTag(false);
		cb_smsEncrypt_setting = (CheckBox) findViewById(R.id.cb_smsEncrypt_setting);
		cb_black = (CheckBox) findViewById(R.id.cb_black);
		cb_white = (CheckBox) findViewById(R.id.cb_white);
		ll_open = (LinearLayout) findViewById(R.id.ll_open);
		ll_black = (LinearLayout) findViewById(R.id.ll_black);
		ll_white = (LinearLayout) findViewById(R.id.ll_white);
		tv_illustrate_black = (TextView) findViewById(R.id.tv_illustrate_black);
		tv_illustrate_white = (TextView) findViewById(R.id.tv_illustrate_white);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		ll_bottom_delete = (LinearLayout) findViewById(R.id.ll_bottom_delete);
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
		fl_bottom = (FrameLayout) findViewById(R.id.fl_bottom);
		vagueList = (ListView) findViewById(R.id.vagueList);
		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
		ll_tip_login = (LinearLayout) findViewById(R.id.ll_tip_login);
	}

	/**
	 * Each row acts only when it changes the mode. It updates the checkboxes, button colours and
	 * list area at once, then asks the server via switchMode; MSG_SWITCH_FAIL or CANCEL reverts
	 * all of it. updateView calls this on every refresh while registered, and setOnClickListener
	 * replaces the earlier listener, so listeners do not pile up.
	 */
	private void setBlackAndwhiteEvent() {

		ll_black.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isWhite) {
					isWhite = !isWhite;
					cb_black.setChecked(!isWhite);
					cb_white.setChecked(isWhite);
					btn_add.setTextColor(getResources()
							.getColor(R.color.GrayColor));
					btn_add.setClickable(isWhite);
					btn_delete.setTextColor(getResources()
							.getColor(R.color.GrayColor));
					btn_delete.setClickable(isWhite);
					// Black-list mode shows no number list, so the list area and bottom bar are
					// hidden before the server answers.
					frameLayout.setVisibility(View.INVISIBLE);
					fl_bottom.setVisibility(View.INVISIBLE);
					switchMode();
				}
			}
		});
		ll_white.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isWhite) {
					isWhite = !isWhite;
					cb_white.setChecked(isWhite);
					cb_black.setChecked(!isWhite);
					btn_add.setTextColor(getResources()
							.getColor(R.color.BlackColor));
					btn_add.setClickable(isWhite);
					btn_delete.setTextColor(getResources().getColor(R.color.BlackColor));
					btn_delete.setClickable(isWhite);
					frameLayout.setVisibility(View.VISIBLE);
					fl_bottom.setVisibility(View.VISIBLE);
					switchMode();
				}
			}
		});
	}

	/**
	 * true POSTs the open endpoint under TOKEN_REGISTER, and false POSTs the cancel endpoint under
	 * TOKEN_LOGOUT. The caller has already flipped isRegistered, which is why the failure handlers
	 * flip it back.
	 */
	private void open(boolean open) {
		try {
			if (open) {
				pd.setMessage("正在为您开启，请稍候！");
				pd.show();
				currentToken = TOKEN_REGISTER;
				URI uri = new URI(registerBaseUri);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("account", phone);
				mBackgroundQueryHandler.startPost(currentToken, null, uri,
						params);

			}
			else {
				pd.setMessage("正在为您关闭，请稍候！");
				pd.show();
				currentToken = TOKEN_LOGOUT;
				URI uri = new URI(logoutBaseUri);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("account", phone);
				mBackgroundQueryHandler.startPost(currentToken, null, uri,
						params);

			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	private void setEvent() {
		cb_smsEncrypt_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// smsEncryptTime is stamped when a register or logout succeeds; 0 means never
				// stamped. A toggle within 30 000 ms of the stamp is refused and the checkbox is
				// reset to the current state. Math.abs also blocks toggles when the stamp is ahead
				// of the clock. For example, with a stamp at t, a click at t+12 000 is refused and
				// one at t+31 000 goes through.
				long last = AppPreference.getLong("smsEncryptTime", 0);
				if (last != 0 && Math.abs(last - System.currentTimeMillis()) < 30 * 1000) {
					Toast.makeText(mContext, "操作太频繁，请等待30秒", Toast.LENGTH_LONG).show();
					cb_smsEncrypt_setting.setChecked(isRegistered);
					return;
				}
				// The flip is optimistic; the views show the new state before open sends the
				// request.
				isRegistered = !isRegistered;
				updateView();
				open(isRegistered);
			}
		});
		btn_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomSingleChoiseDialog sDialog = new CustomSingleChoiseDialog(
						mContext, new String[] { "从通讯录", "手动输入号码" }, 0);
				sDialog.setDialogTitle("选择添加方式");
				sDialog.setonCommit(new onCommitClickListener() {
					@Override
					public void onCommitClick(int index) {
						// Index 0 opens the address-book picker, whose result arrives in
						// onActivityResult; index 1 opens the manual number dialog.
						if (index == 0) {
							Intent intent = new Intent(mContext,
									com.welravia.SmsHelper.widget.addressbook.MainActivity.class);
							startActivityForResult(intent,
									REQUEST_CODE_OPEN_ADDRESSBOOK);
						}
						else if (index == 1) {
							dialog.show();
						}
					}
				});
				sDialog.show();
			}
		});
		dialogClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_dialog_commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkNewNumber rejects only null or empty text. The duplicate check below
				// compares the raw text against stored phones, while buildPhone filters each
				// number before sending it.
				String str = checkNewNumber(et_dialog_input.getText()
						.toString());
				if (str != null) {
					boolean isExit = false;
					for (int j = 0; j < list.size(); j++) {
						if (str != null) {
							if (str.equals(list.get(j).getPhone())) {
								isExit = true;
								break;
							}
						}
					}
					if (!isExit) {
						List<SmsEncryptListData> insertData = new ArrayList<SmsEncryptListData>();
						// The new number gets "-1" in place of an id and is not put into list.
						// MSG_ADD_OK then reloads through getListData, which clears list and
						// deleteList and rebuilds both from the server.
						insertData.add(new SmsEncryptListData("", et_dialog_input.getText().toString(), "-1"));
						deleteList.add(false);
						if (!insertData.isEmpty()) {
							addData(insertData, 0);
							adapter.notifyDataSetChanged();
							updateView();
						}
						et_dialog_input.setText("");
					}
					else {
						Toast.makeText(mContext, "列表中已存在改号码！", Toast.LENGTH_SHORT)
								.show();
					}
				}
				else {
					Toast.makeText(mContext, "新增号码不合法！", Toast.LENGTH_SHORT)
							.show();
				}

				// The dialog closes on every outcome, including the error toasts.
				dialog.dismiss();
			}
		});
		btn_dialog_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_dialog_input.setText("");
				dialog.dismiss();
			}
		});
		btn_notify_dialog_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyDialog.dismiss();
			}
		});
		notifyDialogClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyDialog.dismiss();
			}
		});
		btn_delete_commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collects the ticked rows and removes them from list right away; the server
				// request follows only if anything was ticked.
				deleteDatas = new ArrayList<SmsEncryptListData>();
				// i advances only when nothing is removed, because a removal shifts the next row
				// into index i. With flags [true,false,true], index 0 is removed, then the new
				// index 0 (false) is skipped, then the new index 1 is removed, leaving one row.
				for (int i = 0; i < deleteList.size();) {
					System.out.println("--->delete " + i + ": "
							+ deleteList.get(i));
					if (deleteList.get(i)) {
						EncryptSmsListBean bean = list.remove(i);
						deleteList.remove(i);
						deleteDatas.add(new SmsEncryptListData("", bean
								.getPhone(), bean.getId()));
					}
					else {
						i++;
					}
				}
				// Guarding on isEmpty keeps buildIds from receiving an empty list; it needs at
				// least one entry to strip the trailing separator.
				if (!deleteDatas.isEmpty()) {
					deleteData(deleteDatas);
				}
				// Flips the tag back, leaving delete mode, so getView hides the row checkboxes
				// again.
				boolean deleting = (Boolean) btn_delete.getTag();
				btn_delete.setTag(!deleting);
				adapter.notifyDataSetChanged();
				ll_bottom.setVisibility(View.VISIBLE);
				ll_bottom_delete.setVisibility(View.GONE);
			}
		});
		btn_delete_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel clears every tick and leaves list untouched.
				for (int i = 0; i < deleteList.size(); i++) {
					deleteList.set(i, false);
				}
				ll_bottom.setVisibility(View.VISIBLE);
				ll_bottom_delete.setVisibility(View.GONE);
				boolean deleting = (Boolean) btn_delete.getTag();
				btn_delete.setTag(!deleting);
				adapter.notifyDataSetChanged();
			}
		});
		// Enters delete mode: swaps the bottom bar for the commit and cancel bar, flips the tag,
		// and redraws rows with their checkboxes visible.
		btn_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_bottom.setVisibility(View.GONE);
				ll_bottom_delete.setVisibility(View.VISIBLE);
				boolean deleting = (Boolean) btn_delete.getTag();
				btn_delete.setTag(!deleting);
				adapter.notifyDataSetChanged();
			}
		});
		vagueList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean deleting = (Boolean) btn_delete.getTag();
				System.out
						.println("--->position: " + position + ", count: "
								+ parent.getCount());
				// Outside delete mode a tap does nothing. Inside it, the tap toggles both the
				// stored flag and the visible checkbox of the tapped row.
				if (deleting) {
					boolean b = deleteList.get(position);
					CheckBox cb = (CheckBox) view.findViewById(R.id.cb_item);
					deleteList.set(position, !b);
					cb.setChecked(!b);
				}
			}
		});
	}

	/**
	 * Returns null for null or empty input and the text unchanged otherwise. No format check is
	 * made on the digits.
	 */
	protected String checkNewNumber(String str) {
		if (str == null || "".equals(str)) {
			return null;
		}
		return str;
	}

	/**
	 * Runs from onCreate, and again after MSG_CHECK_OK. Each call builds a new ProgressDialog,
	 * query handler and Handler before choosing a path: no account, first-use server check, or
	 * cached status.
	 */
	private void initData() {
		pd = new ProgressDialog(mContext);
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.dismiss();

		mBackgroundQueryHandler = new BackgroundQueryHandler(this);
		initHandler();
		phone = AppPreference.getString("account", "");
		if ("".equals(phone)) {
			disableAllBtn();
		}
		else {
			isFirstUse = AppPreference.getBoolean("isFirstUseSmsEncrypt", true);
			String str = AppPreference.getString(
					"isRegisteredSmsEncrypt" + phone,
					"0,0,0");
			System.out.println("--- str: " + str);
			isRegistered = parseIsRegister(str);
			if (isFirstUse) {
				disableAllBtn();
				checkIsRegister();
			}
			else {
				// The "-1" default has only one field, so a missing value means black-list.
				isWhite = parseIsWhite(AppPreference.getString(
						"isRegisteredSmsEncrypt"
								+ phone, "-1"));
				// The adapter is created only on this path, before any list load fills it.
				adapter = new VagueListAdapter();
				vagueList.setAdapter(adapter);
				// Only white-list mode fetches numbers. In black-list mode the list area stays
				// invisible.
				if (isWhite) {
					getListData();
				}
				frameLayout.setVisibility(isWhite ? View.VISIBLE
						: View.INVISIBLE);
				updateView();
			}
		}
	}

	/**
	 * Clears list and deleteList together so they stay index-aligned. The MSG_FIND_OK path refills
	 * both, and the total == 0 path leaves them empty.
	 */
	private void getListData() {
		deleteList.clear();
		list.clear();
		try {
			pd.setMessage("正在加载数据，请稍候！");
			pd.show();
			currentToken = TOKEN_FIND;
			URI uri = new URI(findBaseUri);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("account", phone);
			params.put("type", 0);
			mBackgroundQueryHandler.startPost(currentToken, null, uri, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the ids of the removed rows as seqIds; the rows are already gone from list, so the
	 * response only confirms the removal or triggers a restore.
	 */
	private void deleteData(List<SmsEncryptListData> data) {
		try {
			pd.setMessage("正在删除，请稍候！");
			pd.show();
			currentToken = TOKEN_DELETE;
			URI uri = new URI(deleteBaseUri);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("account", phone);
			params.put("seqIds", buildIds(data));
			mBackgroundQueryHandler.startPost(currentToken, null, uri, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends mode 0 for white-list and 1 for black-list, using isWhite as already flipped by the
	 * row listener.
	 */
	private void switchMode() {
		try {
			pd.setMessage("正在切换加密模式，请稍候！");
			pd.show();
			currentToken = TOKEN_SWITCH;
			URI uri = new URI(switchBaseUri);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("account", phone);
			params.put("mode", isWhite == true ? 0 : 1);
			mBackgroundQueryHandler.startPost(currentToken, null, uri, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends every number in insertData as one prefix parameter, with type 0 and the given
	 * matchMode. Every call in this screen passes 0.
	 */
	private void addData(List<SmsEncryptListData> insertData, int matchMode) {
		try {
			pd.setMessage("正在添加，请稍候！");
			pd.show();
			currentToken = TOKEN_ADD;
			URI uri = new URI(addBaseUri);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("account", phone);
			params.put("type", 0);
			params.put("matchMode", matchMode);
			params.put("prefix", buildPhone(insertData));
			mBackgroundQueryHandler.startPost(currentToken, null, uri, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins each entry's getRemarks value with ";" and drops the trailing one. For remarks 5 and 9
	 * it builds "5;9;" and returns "5;9".
	 */
	private String buildIds(List<SmsEncryptListData> data) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.size(); i++) {
			sb.append(data.get(i).getRemarks()).append(";");
		}
		sb.deleteCharAt(sb.lastIndexOf(";"));
		System.out.println("--->ids: " + sb.toString());
		return sb.toString();
	}
	/**
	 * Same joining as buildIds, using Util.filterPhone on each phone. Two entries become "a;b"
	 * after the last ";" is removed.
	 */
	private String buildPhone(List<SmsEncryptListData> data) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.size(); i++) {
			String phone = data.get(i).getPhone();
			phone = Util.filterPhone(phone);
			sb.append(phone).append(";");
		}
		sb.deleteCharAt(sb.lastIndexOf(";"));
		System.out.println("--->ids: " + sb.toString());
		return sb.toString();
	}

	/**
	 * The Handler binds to the looper of the thread calling initData, the one running onCreate.
	 * Every branch falls through to the updateView call at the end of the switch.
	 */
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_OPEN_CANCEL:
					case MSG_OPEN_FAIL: {// 开关短信加密失败
						// Undoes the optimistic flip from the checkbox and saves the restored
						// state.
						isRegistered = !isRegistered;
						saveStatus(isRegistered, isOpen, isWhite);
						updateView();
					}
						break;
					case MSG_OPEN_OK: {// 开关短信加密成功
						saveStatus(isRegistered, isOpen, isWhite);
					}

						break;
					case MSG_SWITCH_CANCEL:
					case MSG_SWITCH_FAIL: {// 切换模式失败
						// Reverts the mode change made by the row listeners, restoring checkboxes,
						// button colours, clickability and the list area, then saves.
						isWhite = !isWhite;
						cb_black.setChecked(!isWhite);
						cb_white.setChecked(isWhite);
						btn_add.setTextColor(isWhite ? getResources().getColor(
								R.color.BlackColor) : getResources().getColor(
								R.color.GrayColor));
						btn_add.setClickable(isWhite);
						btn_delete.setTextColor(isWhite ? getResources().getColor(
								R.color.BlackColor) : getResources().getColor(
								R.color.GrayColor));
						btn_delete.setClickable(isWhite);
						frameLayout.setVisibility(isWhite ? View.VISIBLE
								: View.INVISIBLE);
						saveStatus(isRegistered, isOpen, isWhite);
					}
						break;
					case MSG_SWITCH_OK: {// 切换模式
						saveStatus(isRegistered, isOpen, isWhite);
						updateView();
					}
						break;
					// Saves the server's status, marks first use as done, then runs initData
					// again. That call takes the cached-status path and reads the string just
					// saved.
					case MSG_CHECK_OK: {
						try {
							JSONObject jsonObject = (JSONObject) msg.obj;
							String isRegist = jsonObject.getString("isRegist");
							String saveType = jsonObject.getString("saveType");
							String status = jsonObject.getString("status");
							saveStatus("1".equals(isRegist), "0".equals(status), "0".equals(saveType));
							isFirstUse = false;
							AppPreference.putBoolean("isFirstUseSmsEncrypt", isFirstUse);
							enableAllBtn();
							initData();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
						break;
					case MSG_CHECK_CANCEL:
					case MSG_CHECK_FAIL: {
						// A failed first-use check leaves the screen inactive; isFirstUse stays
						// true, so the next launch checks again.
						disableAllBtn();
					}
						break;
					case MSG_ADD_OK: {// 添加
						// A successful add reloads the whole list from the server, so the new row
						// carries its server id.
						getListData();
					}
						break;
					case MSG_DELETE_OK: {// 删除
						// The server confirmed the delete, so the same entries are removed from
						// the local table and the pending list is emptied.
						dao.delete(deleteDatas);
						deleteDatas.clear();
					}
						break;
					case MSG_DELETE_CANCEL:
					case MSG_DELETE_FAIL: {// 删除失败
						// Restores the pending rows by appending them at the end of list, with
						// names looked up again from contacts, and adds a matching unticked flag
						// for each.
						for (SmsEncryptListData data : deleteDatas) {
							list.add(new EncryptSmsListBean(data.getRemarks(),
									Util.getDisplayNameByNumber(mContext, data.getPhone()), data.getPhone()));
							deleteList.add(false);
						}
						deleteDatas.clear();
						adapter.notifyDataSetChanged();
					}
						break;
					case MSG_FIND_OK: {// 查询
						// Fills list and deleteList from the "rows" array, with one name lookup
						// per number.
						JSONObject obj = (JSONObject) msg.obj;
						try {
							JSONArray array = obj.getJSONArray("rows");
							List<SmsEncryptListData> dbList = new ArrayList<SmsEncryptListData>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								String phone = object.getString("account");
								String name = Util.getDisplayNameByNumber(
										mContext, phone);
								list.add(new EncryptSmsListBean(object
										.getString("id"), name, phone));
								dbList.add(new SmsEncryptListData(name, phone, object.getString("id")));
								deleteList.add(false);
							}
							// The local table is replaced with exactly the server's rows.
							dao.deleteAll();
							dao.insert(dbList);
							adapter.notifyDataSetChanged();
							updateView();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
						break;
					case MSG_LOGOUT_OK: {// log out
						// After a successful switch-off, the time is stamped to start the
						// 30-second cooldown, and refrashState fetches the status the server now
						// reports.
						saveStatus(isRegistered, isOpen, isWhite);

						AppPreference.putLong("smsEncryptTime", System.currentTimeMillis());
						refrashState();
						updateView();
					}
						break;
					case MSG_LOGOUT_CANCEL:
					case MSG_LOGOUT_FAIL: {// log out
						// Undoes the optimistic switch-off, saves, and asks the server for the
						// real status.
						isRegistered = !isRegistered;
						saveStatus(isRegistered, isOpen, isWhite);
						refrashState();
					}
						break;
					// Takes all three flags from the server: isRegist "1" means registered, status
					// "0" open, saveType "0" white-list. A white-list answer also reloads the
					// numbers.
					case MSG_REFRASH_OK: {
						try {
							JSONObject jsonObject = (JSONObject) msg.obj;
							String isRegist = jsonObject.getString("isRegist");
							String saveType = jsonObject.getString("saveType");
							String status = jsonObject.getString("status");
							isRegistered = "1".equals(isRegist);
							isOpen = "0".equals(status);
							isWhite = "0".equals(saveType);
							saveStatus(isRegistered, isOpen, isWhite);
							if (saveType.equals("0")) {
								getListData();
							}
							updateView();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
						break;
					case MSG_REFRASH_FAIL: {
						disableAllBtn();
					}
						break;
					// Undoes the optimistic switch-on, saves, and asks the server for the real
					// status.
					case MSG_REGISTER_CANCEL:
					case MSG_REGISTER_FAIL: {
						isRegistered = !isRegistered;
						saveStatus(isRegistered, isOpen, isWhite);
						refrashState();
					}
						break;
					// Stamps the cooldown time and refreshes, so the mode and list reflect the
					// server after switch-on.
					case MSG_REGISTER_OK: {
						saveStatus(isRegistered, isOpen, isWhite);
						AppPreference.putLong("smsEncryptTime", System.currentTimeMillis());
						refrashState();
					}
						break;
				}
				updateView();
			}
		};
	}

	/**
	 * Rebuilds the visible state from isRegistered, isWhite and list. In its final state each mode
	 * checkbox is ticked only when registered and matching the mode, and the list area and bottom
	 * bar show only for a registered white-list.
	 */
	private void updateView() {
		cb_black.setChecked(isWhite);
		cb_white.setChecked(isWhite);
		frameLayout.setVisibility(isWhite && isRegistered ? View.VISIBLE
				: View.INVISIBLE);
		fl_bottom.setVisibility(isWhite && isRegistered ? View.VISIBLE
				: View.INVISIBLE);
		cb_smsEncrypt_setting.setChecked(isRegistered);
		ll_black.setClickable(isRegistered);
		ll_white.setClickable(isRegistered);
		ll_bottom.setVisibility(isWhite ? View.VISIBLE : View.INVISIBLE);
		// The empty placeholder shows only when registered with no rows; otherwise the list view
		// is shown, even if empty.
		if (list.isEmpty() && isRegistered) {
			ll_nodata.setVisibility(View.VISIBLE);
			vagueList.setVisibility(View.GONE);
		}
		else {
			ll_nodata.setVisibility(View.GONE);
			vagueList.setVisibility(View.VISIBLE);
		}

		if (isRegistered) {
			tv_setting.setText(str_OPENED);
			cb_white.setChecked(isWhite);
			cb_black.setChecked(!isWhite);
			tv_illustrate_black.setTextColor(getResources().getColor(
					R.color.BlackColor));
			tv_illustrate_white.setTextColor(getResources().getColor(
					R.color.BlackColor));
			// Re-attaches the mode-row listeners on every registered refresh.
			setBlackAndwhiteEvent();
			ll_tip_login.setVisibility(View.GONE);
		}
		else {
			tv_setting.setText(str_CLOSED);
			cb_white.setChecked(false);
			cb_black.setChecked(false);
			tv_illustrate_black.setTextColor(getResources().getColor(
					R.color.GrayColor));
			tv_illustrate_white.setTextColor(getResources().getColor(
					R.color.GrayColor));
			ll_tip_login.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adds picked contacts not yet in list. A number already present only has its name refreshed
	 * from the contact. If data is null, getStringExtra throws a NullPointerException, which the
	 * RuntimeException catch absorbs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			if (requestCode == REQUEST_CODE_OPEN_ADDRESSBOOK) {
				String number = data.getStringExtra("Contact");
				ContactList contactList = ContactList.getByNumbers(number, false, false);
				List<SmsEncryptListData> insertData = new ArrayList<SmsEncryptListData>();
				for (int i = 0; i < contactList.size(); i++) {
					String phone = contactList.get(i).getNumber();
					String name = contactList.get(i).getName();
					boolean isExit = false;
					for (int j = 0; j < list.size(); j++) {
						if (phone != null && phone.equals(list.get(j).getPhone())) {
							list.get(j).setName(name);
							isExit = true;
							break;
						}
					}
					if (!isExit) {
						// New entries get the "-1" placeholder id, and a flag is added to
						// deleteList for each; the server reload after MSG_ADD_OK rebuilds both
						// lists.
						insertData.add(new SmsEncryptListData(name, phone, "-1"));
						deleteList.add(false);
					}
				}
				if (!insertData.isEmpty()) {
					addData(insertData, 0);
					adapter.notifyDataSetChanged();
					updateView();
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives every POST result with the token given to startPost and forwards it to mHandler as
	 * a Message, showing a toast when the server reports a failure.
	 */
	private class BackgroundQueryHandler extends AsyncHttpQueryHandle {
		private Context mContext;

		public BackgroundQueryHandler(Context context)
		{
			super(context);
			mContext = context;
		}

		@Override
		protected void onPostComplete(int token, Object cookie,
									  HttpJsonResult result) {
			System.out.println("--->JsonResult  " + token + " = "
					+ result.toString());

			// The progress dialog is closed before any parsing, so each response ends the wait
			// whatever its outcome.
			if (pd.isShowing()) {
				pd.dismiss();
			}
			JSONObject json = result.getJsonResult();
			// With no JSON body, only a delete is rolled back, through MSG_DELETE_CANCEL, so its
			// removed rows return; other optimistic changes stay as they are.
			if (json == null) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
				Toast.makeText(mContext, "网络连接异常", Toast.LENGTH_SHORT).show();
				if (token == TOKEN_DELETE) {
					mHandler.sendEmptyMessage(MSG_DELETE_CANCEL);
				}
				return;
			}

			try {
				if (token == TOKEN_OPEN) {
					boolean isSuccess = json.getBoolean("success");
					if (isSuccess) {
						Message msg = mHandler.obtainMessage();
						msg.obj = json;
						msg.what = MSG_OPEN_OK;
						mHandler.sendMessage(msg);
					}
					else {
						// For each request, result code 1 becomes the CANCEL message with a
						// no-network toast; any other failure becomes FAIL and shows the server's
						// msg.
						if (result.getResultCode() == 1) {
							mHandler.sendEmptyMessage(MSG_OPEN_CANCEL);
							Toast.makeText(mContext, R.string.alert_no_network,
									Toast.LENGTH_SHORT).show();
						}
						else {
							String msg = json.getString("msg");
							mHandler.sendEmptyMessage(MSG_OPEN_FAIL);
							Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
				else if (token == TOKEN_SWITCH) {
					boolean isSuccess = json.getBoolean("success");
					if (isSuccess) {
						Message msg = mHandler.obtainMessage();
						msg.obj = json;
						msg.what = MSG_SWITCH_OK;
						mHandler.sendMessage(msg);
					}
					else {
						if (result.getResultCode() == 1) {
							mHandler.sendEmptyMessage(MSG_SWITCH_CANCEL);
							Toast.makeText(mContext, R.string.alert_no_network,
									Toast.LENGTH_SHORT).show();
						}
						else {
							String msg = json.getString("msg");
							mHandler.sendEmptyMessage(MSG_SWITCH_FAIL);
							Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
				else if (token == TOKEN_FIND) {
					// Listing is judged by total instead of success. A positive total goes to
					// MSG_FIND_OK, zero refreshes the already-cleared list in place, and a
					// negative total takes the failure path.
					int total = json.getInt("total");
					if (total > 0) {
						Message msg = mHandler.obtainMessage();
						msg.obj = json;
						msg.what = MSG_FIND_OK;
						mHandler.sendMessage(msg);
					}
					else {
						if (total == 0) {
							if (pd.isShowing()) {
								pd.dismiss();
							}
							adapter.notifyDataSetChanged();
							updateView();
						}
						else {
							if (result.getResultCode() == 1) {
								mHandler.sendEmptyMessage(MSG_FIND_CANCEL);
								Toast.makeText(mContext,
										R.string.alert_no_network,
										Toast.LENGTH_SHORT).show();
							}
							else {
								String msg = json.getString("msg");
								mHandler.sendEmptyMessage(MSG_FIND_FAIL);
								Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				}
				else if (token == TOKEN_ADD) {
					boolean isSuccess = json.getBoolean("success");
					if (isSuccess) {
						Message msg = mHandler.obtainMessage();
						msg.obj = json;
						msg.what = MSG_ADD_OK;
						mHandler.sendMessage(msg);
					}
					else {
						if (result.getResultCode() == 1) {
							mHandler.sendEmptyMessage(MSG_ADD_CANCEL);
							Toast.makeText(mContext, R.string.alert_no_network,
									Toast.LENGTH_SHORT).show();
						}
						else {
							String msg = json.getString("msg");
							mHandler.sendEmptyMessage(MSG_ADD_FAIL);
							Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
				else if (token == TOKEN_DELETE) {
					boolean isSuccess = json.getBoolean("success");
					if (isSuccess) {
						Message msg = mHandler.obtainMessage();
						msg.obj = json;
						msg.what = MSG_DELETE_OK;
						mHandler.sendMessage(msg);
					}
					else {
						if (result.getResultCode() == 1) {
							mHandler.sendEmptyMessage(MSG_DELETE_CANCEL);
							Toast.makeText(mContext, R.string.alert_no_network,
									Toast.LENGTH_SHORT).show();
						}
						else {
							String msg = json.getString("msg");
							mHandler.sendEmptyMessage(MSG_DELETE_FAIL);
							Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
				else if (token == TOKEN_CHECK_REGISTER) {
					// Both failure kinds map to MSG_CHECK_FAIL, since the check has no rollback of
					// its own.
					try {
						boolean isSuccess = json.getBoolean("success");
						if (isSuccess) {
							Message msg = mHandler.obtainMessage();
							msg.obj = json;
							msg.what = MSG_CHECK_OK;
							mHandler.sendMessage(msg);
						}
						else {
							if (result.getResultCode() == 1) {
								mHandler.sendEmptyMessage(MSG_CHECK_FAIL);
								Toast.makeText(mContext,
										R.string.alert_no_network,
										Toast.LENGTH_SHORT).show();
							}
							else {
								String msg = json.getString("msg");
								mHandler.sendEmptyMessage(MSG_CHECK_FAIL);
								Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
										.show();
							}
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else if (token == TOKEN_REFRASH) {
					try {
						boolean isSuccess = json.getBoolean("success");
						if (isSuccess) {
							Message msg = mHandler.obtainMessage();
							msg.obj = json;
							msg.what = MSG_REFRASH_OK;
							mHandler.sendMessage(msg);
						}
						else {
							if (result.getResultCode() == 1) {
								mHandler.sendEmptyMessage(MSG_REFRASH_FAIL);
								Toast.makeText(mContext,
										R.string.alert_no_network,
										Toast.LENGTH_SHORT).show();
							}
							else {
								String msg = json.getString("msg");
								mHandler.sendEmptyMessage(MSG_REFRASH_FAIL);
								Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
										.show();
							}
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else if (token == TOKEN_LOGOUT) {
					try {
						boolean isSuccess = json.getBoolean("success");
						if (isSuccess) {
							Message msg = mHandler.obtainMessage();
							msg.obj = json;
							msg.what = MSG_LOGOUT_OK;
							mHandler.sendMessage(msg);
						}
						else {
							if (result.getResultCode() == 1) {
								mHandler.sendEmptyMessage(MSG_LOGOUT_CANCEL);
								Toast.makeText(mContext,
										R.string.alert_no_network,
										Toast.LENGTH_SHORT).show();
							}
							else {
								String msg = json.getString("msg");
								mHandler.sendEmptyMessage(MSG_LOGOUT_FAIL);
								Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
										.show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else if (token == TOKEN_REGISTER) {
					try {
						boolean isSuccess = json.getBoolean("success");
						if (isSuccess) {
							Message msg = mHandler.obtainMessage();
							msg.obj = json;
							msg.what = MSG_REGISTER_OK;
							mHandler.sendMessage(msg);
						}
						else {
							if (result.getResultCode() == 1) {
								mHandler.sendEmptyMessage(MSG_REGISTER_CANCEL);
								Toast.makeText(mContext,
										R.string.alert_no_network,
										Toast.LENGTH_SHORT).show();
							}
							else {
								String msg = json.getString("msg");
								mHandler.sendEmptyMessage(MSG_REGISTER_FAIL);
								Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
										.show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Register codes follow the same scheme: OK 2048, FAIL 2049, CANCEL 2050. They sit below the
	 * inner class, which Java allows because they are read only inside methods.
	 */
	private static final int TOKEN_REGISTER = 2048;

	private static final int MSG_REGISTER_OK = 2048;

	private static final int MSG_REGISTER_CANCEL = 2050;

	private static final int MSG_REGISTER_FAIL = 2049;

	/**
	 * Shows list rows, reading delete mode from btn_delete's tag and tick state from deleteList at
	 * the same position.
	 */
	class VagueListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id, so ids shift whenever rows are removed or restored.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_vague,
						null);
				holder.item_content = (TextView) convertView
						.findViewById(R.id.item_content);
				holder.cb_item = (CheckBox) convertView
						.findViewById(R.id.cb_item);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			String name = list.get(position).getName();
			String phone = list.get(position).getPhone();
			// Shows "name - phone" when a contact name is known, and the number alone otherwise.
			if (name != null && !"".equals(name)) {
				holder.item_content.setText(name + " - " + phone);
			}
			else {
				holder.item_content.setText(phone);
			}

			boolean deleting = (Boolean) btn_delete.getTag();
			if (deleting) {
				holder.cb_item.setVisibility(View.VISIBLE);
			}
			else {
				holder.cb_item.setVisibility(View.INVISIBLE);
			}
			// Needs deleteList to hold an entry at every list position.
			holder.cb_item.setChecked(deleteList.get(position));
			return convertView;
		}

		class ViewHolder {
			TextView item_content;
			CheckBox cb_item;
		}
	}

	@Override
	protected String getHeaderTitle() {
		return getString(R.string.item_sms_encrypt);
	}

	@Override
	protected boolean onBackable() {
		return true;
	}

	/**
	 * Saves the current flags, then opens SmsEncryptListActivity; the View parameter lets a layout
	 * click attribute call it.
	 */
	public void gotoList(View v) {
		saveStatus(isRegistered, isOpen, isWhite);
		startActivity(new Intent(this, SmsEncryptListActivity.class));
	}

	@Override
	protected void onDestroy() {
		// Persists the flags one last time and closes the progress dialog if a request is still
		// showing it.
		saveStatus(isRegistered, isOpen, isWhite);
		if (pd.isShowing()) {
			pd.dismiss();
		}
		System.out.println("--->SmsEncryptSettingActivity onDestroy()");
		super.onDestroy();
	}
}
