/*
 * Lists the scheduled text messages from the timing-SMS content provider and lets the user open,
 * toggle, delete or send each one. The list is queried once in onCreate and bound by an inner
 * CursorAdapter. That adapter rebuilds an SmsTimerData from each row and stores it as the row
 * view's tag, and the click and long-click handlers read that tag back. Deleting, sending a
 * one-off message and toggling the clock icon each call cancelTiming before changing the provider,
 * so the pending alarm and the stored row change together.
 */
package com.welravia.SmsHelper.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseListActivity;
import com.welravia.SmsHelper.component.broadcast.RecoverTimingSmsReceiver;
import com.welravia.SmsHelper.component.broadcast.TimgSmsReceiver;
import com.welravia.SmsHelper.data.Contact;
import com.welravia.SmsHelper.data.SmsTimerData;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.services.SmsSenderService;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

public class SmsTimerActivity extends BaseListActivity {
	private static Log logger = LogFactory.getLog(SmsTimerActivity.class);
	private ListView listView;
	private LinearLayout ll_smstimer_bg;

	/**
	 * Labels indexed by the stored frequency code: 0 no repeat, 1 daily, 2 monthly, 3 yearly.
	 * getTimingDate switches on the same codes.
	 */
	private final static String[] frequencys = { "不重复", "每天", "每月", "每年" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_sms_timer);		
		findView();
		setEvent();
		// Must follow setContentView, because the adapter is attached to the list view that this
		// layout supplies.
		populateVipContactList();
	}

	// 初始化控件
	private void findView() {
		listView = getListView();
	}

	// 设置事件
	private void setEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int arg2, long arg3) {
				// The tag is the SmsTimerData that bindView attached to this row, so the editor
				// receives the same values shown in the list, including the timer index that
				// cancelTiming uses as the alarm request code.
				SmsTimerData smsTimerData = (SmsTimerData) view.getTag();
				if (smsTimerData != null) {
					Intent intent = new Intent(SmsTimerActivity.this, SmsTimerAddActivity.class);
					intent.putExtra("ID", smsTimerData.getId());
					intent.putExtra("Numbers", smsTimerData.getNumbers());
					intent.putExtra("Content", smsTimerData.getContent());
					intent.putExtra("Frequency", smsTimerData.getFrequency());
					intent.putExtra("TimingDate", smsTimerData.getTimingDate());
					intent.putExtra("IsOpen", smsTimerData.getIsOpen());
					intent.putExtra("TimerIndex", smsTimerData.getTimerIndex());
					startActivity(intent);
				} else {
					Toast.makeText(SmsTimerActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
				}				
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int arg2, long arg3) {
				final SmsTimerData smsTimerData = (SmsTimerData) view.getTag();				
				if (smsTimerData != null) {
					new AlertDialog.Builder(SmsTimerActivity.this)
					.setItems( 
							new String[] { "编辑", "删除", "立即发送" }, 
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// which is the index into the three menu labels: 0 edit, 1
									// delete, 2 send now.
									switch (which) {
										case 0:
											Intent intent = new Intent(SmsTimerActivity.this, SmsTimerAddActivity.class);
											intent.putExtra("ID", smsTimerData.getId());
											intent.putExtra("Numbers", smsTimerData.getNumbers());
											intent.putExtra("Content", smsTimerData.getContent());
											intent.putExtra("Frequency", smsTimerData.getFrequency());
											intent.putExtra("TimingDate", smsTimerData.getTimingDate());
											intent.putExtra("IsOpen", smsTimerData.getIsOpen());
											startActivity(intent);
											break;
										case 1:
											// Cancelling the alarm as well as deleting the row
											// stops a removed timer from still firing.
											cancelTiming(smsTimerData);
											String where="_id="+smsTimerData.getId();
											getContentResolver().delete(AppDatas.CONTENT_TIMING_SMS_URI, where, null);
											
											break;
										case 2:
											// Stored numbers are comma-separated, and the sender
											// service receives them semicolon-separated, so "a,b"
											// becomes "a;b".
											String number = smsTimerData.getNumbers().replace(",", ";");
											String content = smsTimerData.getContent();
											Intent intent3 = new Intent(SmsTimerActivity.this, SmsSenderService.class);
											intent3.putExtra("content", content);
											intent3.putExtra("number", number);
											startService(intent3);
											// A one-off timer (frequency 0) is finished once it
											// has been sent now, so its alarm and row are removed;
											// repeating timers keep both.
											if(smsTimerData.getFrequency() == 0){
												cancelTiming(smsTimerData);
												String where2="_id="+smsTimerData.getId();
												getContentResolver().delete(AppDatas.CONTENT_TIMING_SMS_URI, where2, null);
											}
											Toast.makeText(SmsTimerActivity.this, "短信发送中，请切换至会话列表查看...", Toast.LENGTH_SHORT).show();
											break;
									}
								}
								
							}).show();
				} else {
					Toast.makeText(SmsTimerActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
				}	
				// Returning true consumes the long press, so the plain item click does not also
				// fire.
				return true;
			}
		});		
	}

	@Override
	protected String getHeaderTitle() {
		return getString(R.string.nav_timing);
	}
	
	/**
	 * Queries the timing-SMS rows once and binds them. The adapter keeps this single cursor for
	 * the activity's life.
	 */
	private void populateVipContactList() {
		Cursor c = getSmsTimerList();
		adapter = new SmsTimerListAdapter(this, c);
		setListAdapter(adapter);
	}
	
	@Override
	protected void onDestroy() {
		// changeCursor(null) closes the cursor the adapter holds. The null check covers a destroy
		// that happens before the adapter was created.
		if (adapter != null) {
			adapter.changeCursor(null);
		}
		super.onDestroy();
	}
	
	@Override
	protected void initHeader(View actionbar) {
		ImageButton rightBtn = (ImageButton) actionbar.findViewById(R.id.btn_right_header);
		rightBtn.setBackgroundResource(R.drawable.ic_new_sms);
		rightBtn.setVisibility(View.VISIBLE);
		// Opening the editor with no extras starts a new timer rather than editing an existing
		// one.
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SmsTimerActivity.this, SmsTimerAddActivity.class);
				startActivity(intent);
			}
		});
	}
	@Override
	protected boolean onBackable(){
		return true;
	}
	private SmsTimerListAdapter adapter;
	
	class SmsTimerListAdapter extends CursorAdapter {
		/**
		 * Column positions follow the projection order in getSmsTimerList; changing one requires
		 * changing the other.
		 */
		private final int ID_COLUMN = 0;
		private final int NUMBER_COLUMN = 1;	
		private final int FREQUENCY_COLUMN = 2;
		private final int TIMING_DATE_COLUMN = 3;
		private final int CONTENT_COLUMN = 4;
		private final int IS_OPEN_COLUMN = 5;
		private final int TIMER_INDEX_COLOUMN = 6;
		private LayoutInflater mInflater;
		private TextView tvSmsPhone;
		private TextView tvSmsContent;
		private TextView tvSendTime;
		private TextView tvSendDate;
		private ImageView ivHead;
		private ImageView ivClock;

		public SmsTimerListAdapter(Context context, Cursor c) {
			super(context, c);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View convertView, Context context, Cursor cursor) {			
			// A new SmsTimerData is built on every bind, so the tag and the clock listener below
			// refer to this row's values even when the view is recycled.
			SmsTimerData smsTimerData=new SmsTimerData();
			smsTimerData.setId(cursor.getLong(ID_COLUMN));
			smsTimerData.setNumbers(cursor.getString(NUMBER_COLUMN));
			smsTimerData.setFrequency(cursor.getInt(FREQUENCY_COLUMN));
			// Looks up the label by frequency code; the array only covers codes 0 to 3.
			String frequency = frequencys[smsTimerData.getFrequency()];
			smsTimerData.setTimingDate(cursor.getLong(TIMING_DATE_COLUMN));
			smsTimerData.setContent(cursor.getString(CONTENT_COLUMN));
			smsTimerData.setIsOpen(cursor.getInt(IS_OPEN_COLUMN));
			smsTimerData.setTimerIndex(cursor.getInt(TIMER_INDEX_COLOUMN));
			
			ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
			tvSmsPhone = (TextView) convertView.findViewById(R.id.tv_sms_phone);
			tvSmsContent = (TextView) convertView.findViewById(R.id.tv_sms_content);
			tvSendTime = (TextView) convertView.findViewById(R.id.tv_send_time);
			ivClock = (ImageView) convertView.findViewById(R.id.iv_clock);
			ivClock = (ImageView) convertView.findViewById(R.id.iv_clock);
			
			// More than one comma-separated number selects the group icon: "a,b" splits into 2
			// parts and shows ic_multi_contact.
			if(smsTimerData.getNumbers().split(",").length > 1){
				ivHead.setImageResource(R.drawable.ic_multi_contact);
			}else{
				ivHead.setImageResource(R.drawable.ic_contact);
			}
			// Builds a comma-separated list of contact names for the numbers. split drops trailing
			// empty strings, so the else branch runs only when the stored string holds nothing but
			// commas.
			String[] numberArr = smsTimerData.getNumbers().split(",");
			StringBuilder numberStr = new StringBuilder();
			if(numberArr.length > 0){
				for (int i = 0; i < numberArr.length; i++) {
					Contact contact = Contact.get(numberArr[i], true);
					if(contact!=null){
						// A comma is placed between names already appended.
						// Numbers with no contact are skipped.
						if(numberStr.length() > 0){
							numberStr.append(",");
						}
						numberStr.append(contact.getName());
					}
				}
			}else{
				Contact contact = Contact.get(smsTimerData.getNumbers().replace(",", ""), true);
				if(contact!=null){
					numberStr.append(contact.getName());
				}
			}
			tvSmsPhone.setText(numberStr);
			tvSmsContent.setText(smsTimerData.getContent());			
			// The list shows the time of day plus the recurring date parts for the frequency, as
			// formatted by getTimingDate.
			tvSendTime.setText(getTimingDate(smsTimerData.getTimingDate(), smsTimerData.getFrequency()));
			if(smsTimerData.getIsOpen() == 0){
				ivClock.setImageResource(R.drawable.ic_clock_p);
			}else{
				ivClock.setImageResource(R.drawable.ic_clock_n);
			}
			// The values are copied into finals for the anonymous listener. isOpen is the state at
			// bind time, and the listener writes its opposite.
			final long id = smsTimerData.getId();
			final int isOpen = smsTimerData.getIsOpen();
			ivClock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ContentValues values = new ContentValues();
					values.put("is_open", isOpen == 0? 1 : 0);
					values.put("_id", id);
					// The alarm is cancelled on every toggle, and a timer switched back on is
					// armed again from its row. The update below only writes the flipped flag.
					cancelTiming(smsTimerData);		
					// The in-memory object is marked open before it is handed to setTimging, so
					// the timer is re-armed with its new state.
					if (isOpen == 0) {
						smsTimerData.setIsOpen(1);
						new RecoverTimingSmsReceiver().setTimging(smsTimerData, SmsTimerActivity.this);
					}
					getContentResolver().update(AppDatas.CONTENT_TIMING_SMS_URI, values,  "_id=?", new String[] { String.valueOf(id) });
				}
			});
			
			// This is the tag read by both item listeners. It is set last, after every field has
			// been copied from the cursor.
			convertView.setTag(smsTimerData);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// This only inflates the row; bindView fills it, so new and recycled views end up
			// bound the same way.
			return mInflater.inflate(R.layout.item_sms_timer, parent, false);
		}
		
		/**
		 * Formats the time of day and, depending on the frequency code, the date parts that recur;
		 * an unknown code returns an empty string. Example: 08:30:00 on the 5th with code 2 gives
		 * "08:30:00", a newline, then 每月05日.
		 */
		private String getTimingDate(long date, int frequency){
			String result = "";
			Calendar c;
			Formatter ft;
			switch (frequency) {
			case 0:
				c = Calendar.getInstance();
				c.setTimeInMillis(date);
				ft = new Formatter(Locale.CHINA);
				// %1$tT is the 24-hour time with seconds. One-off timers add the full
				// year-month-day on the second line.
				result = ft.format("%1$tT\n%1$tY-%1$tm-%1$td", c).toString();
				break;
			case 1:
				c = Calendar.getInstance();
				c.setTimeInMillis(date);
				ft = new Formatter(Locale.CHINA);
				result = ft.format("%1$tT\n每天", c).toString();
				break;
			case 2:
				c = Calendar.getInstance();
				c.setTimeInMillis(date);
				ft = new Formatter(Locale.CHINA);
				result = ft.format("%1$tT\n每月%1$td日", c).toString();
				break;
			case 3:
				c = Calendar.getInstance();
				c.setTimeInMillis(date);
				ft = new Formatter(Locale.CHINA);
				result = ft.format("%1$tT\n每年%1$tm月%1$td日", c).toString();
				break;
			}
			return result;
		}
	}

	// 获得定时短信列表
	private Cursor getSmsTimerList() {
		// loadInBackground is called directly, so the query runs on the calling thread and no
		// loader manager tracks the cursor. The adapter then owns it, and onDestroy closes it
		// through changeCursor(null).
		CursorLoader loader = new CursorLoader(this,
				AppDatas.CONTENT_TIMING_SMS_URI, new String[] { "_id",
						"numbers", "frequency", "timing_date", "content",
						"is_open", "timer_index" }, null, null, null);
		Cursor cursor = loader.loadInBackground();
		return cursor;
	}
	
	//取消定时短信 
	public void cancelTiming(SmsTimerData smsTimerData) {
		// AlarmManager matches the PendingIntent by the intent's target and request code, not by
		// extras. The timer index must therefore equal the request code used when the alarm was
		// scheduled. FLAG_UPDATE_CURRENT only replaces the extras of an existing match, so the
		// PendingIntent is cancelled too: arming the timer again then builds one with its extras.
		Intent intent = new Intent(getApplicationContext(),TimgSmsReceiver.class);
		intent.putExtra("time", smsTimerData.getTimingDate());
		/*第一个参数是android.content.Context
	     * 第二个参数是requesetCode(用于PendingIntent.getBroadcast()取消闹钟用)
	     * 第三个参数是Intent*/
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), smsTimerData.getTimerIndex(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The alarm is cancelled through the system AlarmManager service, which holds alarms
		// independently of this activity.
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		pendingIntent.cancel();
	}
}
