/*
 * A popup window, sized from the screen, shows a grid of six attachment actions. When it is hosted
 * by ComposeMessageActivity, tapping an action opens the matching screen. init builds the window
 * and the grid, getAdapter fills the grid from two parallel resource arrays, and the grid's click
 * listener maps the tapped position to an action. A touch outside the window or a menu key press
 * closes it.
 */
package com.welravia.SmsHelper.ui;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.AudioRecorderActivity;
import com.welravia.SmsHelper.activity.ClassicSmsTabActivity;
import com.welravia.SmsHelper.activity.NormalSmsActivity;
import com.welravia.SmsHelper.activity.SmsTimerAddActivity;
import com.welravia.SmsHelper.util.TelecomUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AttachmentsPopupWindow extends PopupWindow {
	private Context mContext;
	/**
	 * Icons and labels are parallel arrays indexed by grid position. Their order must match the
	 * POSITION_ constants below, and getAdapter indexes the icons by the labels' length, so both
	 * arrays need the same size.
	 */
	int[] menu_image_array = { R.drawable.ic_attach_timing_sms,
			R.drawable.ic_attach_classic_sms, R.drawable.ic_attach_voice,
			R.drawable.ic_attach_picture, R.drawable.ic_attach_camera, 
			R.drawable.ic_attach_normal_sms };
	int[] menu_name_array = { R.string.item_timing_sms,
			R.string.item_classic_msg, R.string.item_voice,
			R.string.item_picture, R.string.item_camera,
			R.string.item_normal_msg };

	/**
	 * These are the grid positions the click switch tests; position 0 is the first cell, in the
	 * order of the arrays above.
	 */
	private final int POSITION_TIMING_SMS = 0;
	private final int POSITION_CLASSIC_MSG = 1;
	private final int POSITION_VOICE = 2;
	private final int POSITION_PICTURE = 3;
	private final int POSITION_CAMERA = 4;
	private final int POSITION_NORMAL_MSG = 5;

	public AttachmentsPopupWindow(Context pContext) {
		super(pContext);
		mContext = pContext;
		init();
	}

	private void init() {
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.pop_win_attachments, null);
		// The window size is a fraction of the display: on a 1080 by 1920 screen it is 1080*19/20
		// = 1026 wide and 1920*17/40 = 816 tall.
		int w = wm.getDefaultDisplay().getWidth();
		int h = wm.getDefaultDisplay().getHeight();
		setWidth(w * 19 / 20);
		setHeight(h * 17 / 40);
		setOutsideTouchable(true);
		setFocusable(true); // 设置此参数获得焦点，否则无法点击
		setTouchable(true); // 设置PopupWindow可触摸
		setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.bg_attachment));
		// A tap outside the window closes it. Returning false in both branches leaves the event to
		// normal handling.
		setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();
					return false;
				}
				return false;
			}
		});
		GridView gridMenu = (GridView) view.findViewById(R.id.grid);
		gridMenu.setAdapter(getAdapter());
		gridMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks do nothing unless the window was built with a ComposeMessageActivity
				// context, because every action uses that activity.
				if (mContext instanceof ComposeMessageActivity) {
					ComposeMessageActivity mActivity = (ComposeMessageActivity) mContext;
					
					switch (position) {
					case POSITION_TIMING_SMS:
						Intent intent = new Intent(mActivity,SmsTimerAddActivity.class);
						mActivity.startActivity(intent);
						break;
					case POSITION_CLASSIC_MSG:
						if(mContext instanceof ComposeMessageActivity)
						{
							Intent classicIntent = new Intent(mContext,ClassicSmsTabActivity.class);
							classicIntent.putExtra("tag_page", 1);
							// The result returns to the activity's onActivityResult with request
							// code 21; the picture, camera and normal message actions use 10, 11
							// and 20.
							mActivity.startActivityForResult(classicIntent, 21);
						}
						break;
					case POSITION_VOICE:
						if (mContext instanceof ComposeMessageActivity) {
							// Voice needs a non-empty stored account, exactly one recipient, and a
							// number that TelecomUtil accepts as a cell phone number. Each failed
							// check shows a toast and starts nothing.
							String account = AppPreference.getString("account", "");
							if (!TextUtils.isEmpty(account)) {
								int recipientCount = mActivity.recipientCount();								
								if (recipientCount == 0) {
									Toast.makeText(mContext, "请预先选择收件人！",Toast.LENGTH_SHORT).show();
								} else if (recipientCount == 1) {
									Intent audioIntent = new Intent(mContext, AudioRecorderActivity.class);
									String number;
									// The single number comes from the multi-recipient editor
									// while it is visible, and otherwise from the first recipient
									// in the list.
									if (mActivity.isMultiRecipientsEditorVisible()) {
										number = (String) mActivity.getMultiRecipientsEditor().getNumbers().get(0);
									}
									else {
										number = mActivity.getRecipients().get(0).getNumber();
									}
									if (TelecomUtil.isValidCellPhoneNumer(number)) {
										audioIntent.putExtra("number", number);
										mContext.startActivity(audioIntent);
									}else {
										Toast.makeText(mContext, "收件人号码必须为手机号码，请重新选择！",Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(mContext, "很抱歉，语音暂不支持群发！",Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(mContext, "该功能需要用户注册登录才能使用！",Toast.LENGTH_SHORT).show();
							}
						}
						break;
					case POSITION_PICTURE:
						MessageUtils.selectImage(mActivity, 10);
						break;
					case POSITION_CAMERA:
						// Camera capture uses the system image-capture intent with no output
						// location set.
						Intent intent2 = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						mActivity.startActivityForResult(intent2,
								11);
						break;
					case POSITION_NORMAL_MSG:
						if(mContext instanceof ComposeMessageActivity){
							Intent normalIntent = new Intent(mContext,NormalSmsActivity.class);
							mActivity.startActivityForResult(normalIntent, 20);
						}
						break;
					}
				}
			}
		});
		// A menu key press while the window is showing closes it. Returning false still lets the
		// key reach other handlers.
		gridMenu.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.i("life", "grideMenu.onKey");
				if ((keyCode == KeyEvent.KEYCODE_MENU)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)
						&& isShowing()) {
					dismiss(); // 如果窗口存在，则关闭
				}
				return false;
			}
		});
		setContentView(view);

	}

	/**
	 * Builds one map per label, with keys itemImage and itemName, which SimpleAdapter binds to
	 * each grid cell's ivIcon and tvTitle views.
	 */
	private SimpleAdapter getAdapter() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menu_name_array.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", menu_image_array[i]);
			map.put("itemName", (mContext.getResources()
					.getString(menu_name_array[i])));
			list.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(mContext, list,
				R.layout.item_popup_menu, new String[] { "itemImage",
						"itemName" }, new int[] { R.id.ivIcon, R.id.tvTitle });
		return adapter;
	}

}
