/*
 * Manages the list of VIP numbers stored in the VIPs content provider. Numbers arrive either from
 * an address-book screen started for a result or from a manual-entry dialog. Both paths check
 * VipData for an existing entry before inserting, then call populateVipContactList, which swaps a
 * fresh cursor into the single adapter. Each row's delete icon removes its entry by id and
 * refreshes the list the same way.
 */
package com.welravia.SmsHelper.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.CursorAdapter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseListActivity;
import com.welravia.SmsHelper.data.Contact;
import com.welravia.SmsHelper.data.ContactList;
import com.welravia.SmsHelper.data.VipData;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.widget.addressbook.MainActivity;

public class VipActivity extends BaseListActivity {
	/**
	 * These request codes are told apart in onActivityResult, where only the address-book code is
	 * acted on.
	 */
	public static final int REQUEST_CODE_OPEN_ADDRESSBOOK = 1;// 通讯录请求码
	public static final int REQUEST_CODE_TAKE_PICTURE = 11;//拍照请求码

	private Button addVip;
	private VipContactListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_more_vip);
		
		findView();
		setEvent();
		populateVipContactList();
	}

	@Override
	protected String getHeaderTitle() {
		return getString(R.string.title_vip);
	}
	
	@Override
	protected void initHeader(View actionbar) {
		ImageButton rightBtn = (ImageButton) actionbar.findViewById(R.id.btn_right_header);
		// The header's right button is reused here to open the VIP settings screen.
		rightBtn.setImageResource(R.drawable.btn_vip_set);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VipActivity.this, VipSetActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected boolean onBackable(){
		return true;
	}

	@Override
	protected void onDestroy() {
		// changeCursor(null) closes the adapter's current cursor. The adapter is created in
		// onCreate, so it is set here whenever onCreate completed.
		adapter.changeCursor(null);
		super.onDestroy();
	}
	
	// 初始化控件
	private void findView() {
		addVip = (Button) findViewById(R.id.add_vip);
	}

	// 填充列表
	private void populateVipContactList() {
		Cursor c = getVipContactList();
		// The first call creates and attaches the adapter. Later calls hand it a new cursor, and
		// changeCursor closes the old one.
		if (adapter != null) {
			adapter.changeCursor(c);
		} else {
			adapter = new VipContactListAdapter(this, c);
			setListAdapter(adapter);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For the picture request the result code must be RESULT_OK. For any other request only a
		// non-null data intent is required, whatever the result code.
		if ((requestCode == REQUEST_CODE_TAKE_PICTURE? resultCode == RESULT_OK : data != null)) {
			switch (requestCode) {
			case REQUEST_CODE_OPEN_ADDRESSBOOK:
				// The address book returns its chosen numbers in one string extra, which is
				// expanded here into Contact objects.
				String numbers = data.getStringExtra("Contact");
				String strNumber = "";
				ContactList contactList = ContactList.getByNumbers(numbers, false, false);
				for (int i = 0; i < contactList.size(); i++) {
					Contact c = contactList.get(i);
					if (VipData.get(c.getNumber()) == null) {
						ContentValues values = new ContentValues();
						values.put("number", c.getNumber());
						getContentResolver().insert(AppDatas.CONTENT_VIPS_URI, values);
					} else {
						// Numbers that already exist are collected with a trailing comma, for
						// example "123,456,", and named together in one toast.
						strNumber += c.getNumber() + ",";
					}
				}
				if (!strNumber.equals("")) {
					Toast toast = Toast.makeText(VipActivity.this, strNumber + "已存在，无须重复添加", Toast.LENGTH_SHORT);
					toast.show();
				}
				// A new cursor replaces the adapter's old one so the inserted rows show up.
				populateVipContactList();
				break;
			default:
				break;
			}
		}
	}
	// 设置事件
	private void setEvent() {
		addVip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(VipActivity.this)
				.setTitle("选择添加方式")
				.setItems(new String[]{"从联系人中添加", "手动添加"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int position) {
						// position is the index of the two dialog choices: 0 picks from contacts,
						// 1 types a number.
						if(position == 0){
							Intent intent = new Intent(VipActivity.this, MainActivity.class);
							startActivityForResult(intent, REQUEST_CODE_OPEN_ADDRESSBOOK);
						}else if(position == 1){
							final EditText et = new EditText(VipActivity.this);
							et.setInputType(InputType.TYPE_CLASS_NUMBER);
							new AlertDialog.Builder(VipActivity.this)
							.setTitle("添加短信VIP联系人").setIcon(android.R.drawable.ic_dialog_info).setView(et)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(!et.getText().toString().equals("") && et.getText().toString() != null){
										// Entries shorter than three characters are rejected with
										// a toast.
										if(et.getText().toString().length() >= 3){
											// The duplicate check uses the number returned by
											// Contact.get, while the insert below stores the raw
											// text typed.
											String name = Contact.get(et.getText().toString(), true).getNumber();
											VipData vip = VipData.get(name);
											if (vip != null) {
												Toast.makeText(VipActivity.this, "已存在，无须重复添加!", Toast.LENGTH_SHORT).show();
											}else{
												ContentValues values = new ContentValues();
												values.put("number", et.getText().toString());
												getContentResolver().insert(AppDatas.CONTENT_VIPS_URI, values);
												populateVipContactList();
											}
										}else{
											Toast.makeText(VipActivity.this, "请输入正确的号码!", Toast.LENGTH_SHORT).show();
										}
									}else{
										Toast.makeText(VipActivity.this, "号码不能为空!", Toast.LENGTH_SHORT).show();
									}
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
						}
					}
				}).show();

			}
		});

	}

	// 获得VIP联系人列表
	private Cursor getVipContactList() {
		// Runs the query on the calling thread. Once the cursor is passed to the adapter's
		// constructor or to changeCursor, the adapter owns it.
		CursorLoader loader = new CursorLoader(this,
				AppDatas.CONTENT_VIPS_URI, new String[] { "_id", "number" },
				null, null, null);
		Cursor cursor = loader.loadInBackground();
		return cursor;
	}

	class VipContactListAdapter extends CursorAdapter {
		/**
		 * Index 1 matches "number" in the projection of getVipContactList.
		 */
		private static final int NUMBER_COLUMN = 1;
		private LayoutInflater mInflater;

		public VipContactListAdapter(Context context, Cursor c) {
			super(context, c);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View convertView, final Context context,
				Cursor cursor) {
			// number is final so the delete listener uses this row's value after the cursor has
			// moved on to other rows.
			final String number = cursor.getString(NUMBER_COLUMN);
			String name = "";
			Contact contact = Contact.get(number, true);
			if (contact != null) {
				name = contact.getName();
			}

			TextView vipcontact = (TextView) convertView
					.findViewById(R.id.vipcontact);
			TextView vipcontactphone = (TextView) convertView
					.findViewById(R.id.vipcontactphone);
			ImageView delvipimg = (ImageView) convertView
					.findViewById(R.id.delvipimg);
			vipcontact.setText(number);
			// Falls back to the number when no contact name was found.
			vipcontactphone.setText("".equals(name) ? number : name);
			delvipimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					new AlertDialog.Builder(context).setTitle("删除")
							.setMessage("是否确定删除此VIP短信联系人？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The number is looked up again at click time to get the row
									// id. The list is refreshed even if no entry was found.
									VipData vip = VipData.get(number);
									if (vip != null) {
										String where="_id in ("+vip.getId()+")";
										getContentResolver().delete(AppDatas.CONTENT_VIPS_URI, where, null);
									}
									populateVipContactList();
								}

							}).setNegativeButton("取消", null).show();
				}
			});
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(R.layout.item_more_vip, parent, false);
		}
	}
}
