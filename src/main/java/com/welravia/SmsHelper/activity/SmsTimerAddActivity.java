/*
 * Lets the user create or edit a scheduled SMS by choosing recipients, message text, a repeat
 * frequency and a send time on wheel controls, then stores it through the content provider and
 * arms an AlarmManager broadcast to TimgSmsReceiver. onCreate finds the views, initData fills them
 * from intent extras when editing or from the current time when creating, and setEvent wires the
 * buttons. On save the handler validates input, joins the numbers, moves a past repeating time
 * forward with getNextAlarmTime, inserts or updates the row, bumps the "notify_timing_sms_index"
 * preference counter that serves as the PendingIntent request code, and arms the alarm. The nested
 * DatePicker keeps the five wheels setupDate builds and turns their positions back into
 * milliseconds.
 */
package com.welravia.SmsHelper.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.MmsApp;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.component.broadcast.TimgSmsReceiver;
import com.welravia.SmsHelper.data.Contact;
import com.welravia.SmsHelper.data.ContactList;
import com.welravia.SmsHelper.data.SmsTimerData;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.util.UserAnalyzer;
import com.welravia.SmsHelper.widget.recipient.MultiRecipientsEditor;
import com.welravia.SmsHelper.widget.recipient.RowLayout;
import com.welravia.SmsHelper.widget.wheelview.NumericWheelAdapter;
import com.welravia.SmsHelper.widget.wheelview.OnWheelChangedListener;
import com.welravia.SmsHelper.widget.wheelview.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * @function 新建闹钟的Activity
 */
public class SmsTimerAddActivity extends BaseActivity {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult;
	 * REQUEST_CODE_TAKE_PICTURE is only tested there and is never sent by this class.
	 */
	public static final int REQUEST_CODE_OPEN_ADDRESSBOOK = 1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 2;
	public static final int REQUEST_CODE_ATTACH_CLASSIC_SMS = 3;

	private ImageButton btnLeftHeader;
	private Button addRecipient;
	private TextView tvFrequency;
	private TextView tvContent;
	private Button btnSave;
	private Button btnCancle;
	private MultiRecipientsEditor mMultiRecipientsEditor;
	/**
	 * Timer index read from the "TimerIndex" extra or assigned on insert; being static, its value
	 * is shared by every instance of this activity.
	 */
	private static int timerIndex;
	private EditText mRecipientEt;
	private EditText recipientsEditor;
	private RowLayout recipientRows;

	private Button btnClassSms;

	private View startDateView;

	/**
	 * Labels indexed by frequency code: 0 one-time, 1 daily, 2 monthly, 3 yearly. The same index
	 * is stored in the "frequency" column and switched on in setupDate, getNextAlarmTime and
	 * setTimging.
	 */
	private static final String[] frequencys = { "不重复", "每天", "每月", "每年" };
	/**
	 * Index into frequencys for the current choice; reset to 0 at the end of each save.
	 */
	private int frequencyFlag = 0;
	/**
	 * Row _id of the timer being edited, taken from the "ID" extra and used in the update's where
	 * clause; static like timerIndex.
	 */
	public static long id;
	/**
	 * Overwritten from the "IsOpen" extra when editing, but both save paths write 1 to is_open
	 * regardless.
	 */
	private static int isOpen = 1; // 新建的定时短信默认开启
	/**
	 * 1 when initData found a "Numbers" extra, which makes save update the row instead of
	 * inserting a new one.
	 */
	private int editFlag = 0;

	private Calendar mCalendar = GregorianCalendar.getInstance();
	/**
	 * Receives the wheels installed by setupDate; its getTime yields the chosen send time.
	 */
	private DatePicker sendDatePicker = new DatePicker();
	/**
	 * Scale factor from MmsApp applied to DatePicker.TEXT_SIZE for the wheel font.
	 */
	private float rate;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_timer_add);
		rate = MmsApp.getsRate();
		// Order matters: views must be found before initData fills them and before setEvent
		// attaches listeners to them.
		findView();
		initData();
		setEvent();

		// 弹出键盘的设置
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	/**
	 * The annotation silences the lint warning for looking up R.id.recipients_editor twice;
	 * recipientsEditor and mRecipientEt end up as the same view.
	 */
	@SuppressLint("CutPasteId")
	private void findView() {
		btnLeftHeader = (ImageButton) findViewById(R.id.btn_left_header);
		addRecipient = (Button) findViewById(R.id.add_recipient);
		mMultiRecipientsEditor = (MultiRecipientsEditor) findViewById(R.id.multi_recipients_editor);
		startDateView = findViewById(R.id.start_date);
		tvFrequency = (TextView) findViewById(R.id.tv_frequency);
		tvContent = (TextView) findViewById(R.id.tv_content);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnCancle = (Button) findViewById(R.id.btn_cancle);
		recipientsEditor = (EditText) findViewById(R.id.recipients_editor);
		recipientRows = (RowLayout) findViewById(R.id.recipient_rows);
		btnClassSms = (Button) findViewById(R.id.btn_class_sms);

		mRecipientEt = (EditText) findViewById(R.id.recipients_editor);
	}

	private void initData() {
		Intent intent = getIntent();
		// A "Numbers" extra is what marks edit mode; without it the screen starts as a new timer.
		if (intent != null && intent.getStringExtra("Numbers") != null) {
			id = intent.getLongExtra("ID", 0);
			String numbers = intent.getStringExtra("Numbers");
			String content = intent.getStringExtra("Content");
			int frequency = intent.getIntExtra("Frequency", 0);
			this.frequencyFlag = frequency;
			long timingDate = intent.getLongExtra("TimingDate", 0);

			isOpen = intent.getIntExtra("IsOpen", 0);
			timerIndex = intent.getIntExtra("TimerIndex", 0);

			ContactList list = new ContactList();
			// 初始化联系人
			String[] nums = numbers.split(",");
			// String.split drops trailing empty strings, so the else branch runs only when the
			// string is made of commas alone, such as ",,"; otherwise empty pieces like the middle
			// of "123,,456" are skipped and two contacts are added.
			if (nums.length > 0) {
				for (int i = 0; i < nums.length; i++) {
					if (!nums[i].equals("")) {
						Contact contact = Contact.get(nums[i], true);
						list.add(contact);
					}
				}
			} else {
				Contact contact = Contact.get(numbers.replace(",", ""), true);
				list.add(contact);
			}
			mMultiRecipientsEditor.populate(list);
			tvContent.setText(content);
			// frequency indexes frequencys directly, so an extra outside 0..3 throws
			// ArrayIndexOutOfBoundsException here.
			tvFrequency.setText("\t" + frequencys[frequency]);
			// A missing "TimingDate" extra gives 0, which makes setupDate fall back to mCalendar.
			setupDate(sendDatePicker, startDateView,timingDate, frequency);
			editFlag = 1;
		} else {
			/**
			 * 新建定时短信
			 */
			System.out.println("新建定时短信");
			// A new timer starts its wheels at the current time with every field visible (one-time
			// frequency).
			setupDate(sendDatePicker, startDateView,System.currentTimeMillis(), 0);
			tvFrequency.setText("\t" + frequencys[0]);
			editFlag = 0;
		}
	}

	/**
	 * 设定默认日期
	 * 
	 * @param datePicker
	 *            日期控件
	 * @param view
	 *            日期容器
	 * @param time
	 *            时间毫秒
	 * @param frequency
	 *            频率
	 */
	private void setupDate(DatePicker datePicker, View view, long time, int frequency){

		// time 0 takes its fields from mCalendar, which was captured when the activity object was
		// created, not from a fresh instant.
		int year;
		int month;
		int day;
		int hour;
		int minute;
		if (time == 0) {
			year = mCalendar.get(Calendar.YEAR);
			month = mCalendar.get(Calendar.MONTH);
			day = mCalendar.get(Calendar.DAY_OF_MONTH);
			hour = mCalendar.get(Calendar.HOUR_OF_DAY);
			minute = mCalendar.get(Calendar.MINUTE);
		} else {
			Calendar calendar = GregorianCalendar.getInstance();
			calendar.setTimeInMillis(time);
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
		}

		final WheelView year_num = (WheelView) view.findViewById(R.id.year);
		NumericWheelAdapter adapterYear = new NumericWheelAdapter(
				DatePicker.START_YEAR,DatePicker.END_YEAR);
		year_num.setAdapter(adapterYear);
		year_num.setCyclic(true);// 是否可循环滑动
		year_num.setLabel("年");// 添加文字
		// Year wheel item i stands for START_YEAR + i, so the item is the year minus START_YEAR;
		// with START_YEAR two below the current year, the current year is item 2.
		year_num.setCurrentItem(year - DatePicker.START_YEAR);
		datePicker.mYear = year_num;

		final WheelView month_num = (WheelView) view.findViewById(R.id.month);
		NumericWheelAdapter adapterMonth = new NumericWheelAdapter(1,
				12, "%02d");

		month_num.setAdapter(adapterMonth);
		month_num.setCyclic(true);
		month_num.setLabel(getString(R.string.month));
		// Calendar.MONTH is 0-based and the wheel lists 1..12, so the month value is the item
		// index directly: March (2) is item 2, shown as "03".
		month_num.setCurrentItem(month);
		datePicker.mMonth = month_num;

		final WheelView day_num = (WheelView) view.findViewById(R.id.day);
		day_num.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (DatePicker.MONTH_BIG.contains(String.valueOf(month + 1))) {
			// month + 1 gives the 1-based month, matched as a string against MONTH_BIG and
			// MONTH_LITTLE; February falls through to the leap-year test.
			day_num.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
		} else if (DatePicker.MONTH_LITTLE.contains(String.valueOf(month + 1))) {
			day_num.setAdapter(new NumericWheelAdapter(1, 30));
		} else {// 闰年
			// Gregorian leap rule: 2024 gives 29 days, 1900 gives 28, 2000 gives 29.
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				day_num.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
			else
				day_num.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
		}
		// The day wheel starts at 1, so the item index is day - 1.
		day_num.setCurrentItem(day - 1);
		day_num.setLabel("日");
		datePicker.mDay = day_num;

		final WheelView hour_num = (WheelView) view.findViewById(R.id.hour);
		NumericWheelAdapter adapterHour = new NumericWheelAdapter(0,
				23, "%02d");
		hour_num.setAdapter(adapterHour);
		hour_num.setCyclic(true);
		hour_num.setCurrentItem(hour);
		hour_num.setLabel(getString(R.string.hour));
		datePicker.mHour = hour_num;

		final WheelView mins = (WheelView) view.findViewById(R.id.mins);
		NumericWheelAdapter adapterMinute = new NumericWheelAdapter(0,
				59, "%02d");
		mins.setAdapter(adapterMinute);
		mins.setCyclic(true);
		mins.setCurrentItem(minute);
		mins.setLabel("分");
		datePicker.mMinute = mins;

		// Frequency hides fields the repeat makes irrelevant: daily shows hour and minute, monthly
		// adds the day, yearly adds month and day. Hidden wheels are still read by
		// DatePicker.getTime, which only checks for null.
		switch (frequency) {
		case 0:
			year_num.setVisibility(View.VISIBLE);
			month_num.setVisibility(View.VISIBLE);
			day_num.setVisibility(View.VISIBLE);
			hour_num.setVisibility(View.VISIBLE);
			mins.setVisibility(View.VISIBLE);
			break;
		case 1:
			year_num.setVisibility(View.GONE);
			month_num.setVisibility(View.GONE);
			day_num.setVisibility(View.GONE);
			hour_num.setVisibility(View.VISIBLE);
			mins.setVisibility(View.VISIBLE);
			break;

		case 2:
			// Monthly timers may pick any day 1..31, independent of the month the wheel holds.
			day_num.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
			year_num.setVisibility(View.GONE);
			month_num.setVisibility(View.GONE);
			day_num.setVisibility(View.VISIBLE);
			hour_num.setVisibility(View.VISIBLE);
			mins.setVisibility(View.VISIBLE);
			break;

		case 3:
			year_num.setVisibility(View.GONE);
			month_num.setVisibility(View.VISIBLE);
			day_num.setVisibility(View.VISIBLE);
			hour_num.setVisibility(View.VISIBLE);
			mins.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

		// 添加change事件
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			// When the year changes, the day range is rebuilt for the month currently shown, so
			// February switches between 28 and 29 days.
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is an item index; adding START_YEAR turns it back into a calendar year.
				int year_num = newValue + DatePicker.START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (DatePicker.MONTH_BIG.contains(String.valueOf(month_num
						.getCurrentItem() + 1))) {
					day_num.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
				} else if (DatePicker.MONTH_LITTLE.contains(String.valueOf(month_num
						.getCurrentItem() + 1))) {
					day_num.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0)
						day_num.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
					else
						day_num.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
				}
				// After the day adapter is replaced, every wheel is re-set to its current item so
				// the display settles on the new data.
				datePicker.adjust();
			}
		};
		// Same day-range rebuild as the year listener, but triggered by the month wheel and
		// reading the year from year_num.
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is the 0-based item, so + 1 gives the month number used in MONTH_BIG
				// and MONTH_LITTLE.
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (DatePicker.MONTH_BIG.contains(String.valueOf(month_num))) {
					day_num.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
				} else if (DatePicker.MONTH_LITTLE.contains(String.valueOf(month_num))) {
					day_num.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
				} else {
					if (((year_num.getCurrentItem() + DatePicker.START_YEAR) % 4 == 0 && (year_num
							.getCurrentItem() + DatePicker.START_YEAR) % 100 != 0)
							|| (year_num.getCurrentItem() + DatePicker.START_YEAR) % 400 == 0)
						day_num.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
					else
						day_num.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
				}
				datePicker.adjust();
			}
		};
		year_num.addChangingListener(wheelListener_year);
		month_num.addChangingListener(wheelListener_month);

		// 根据屏幕密度来指定选择器字体的大小(不同屏幕可能不同)
		year_num.TEXT_SIZE = (int) (DatePicker.TEXT_SIZE * rate);
		// With rate 1.5 each wheel gets (int)(22 × 1.5) = 33; the cast truncates, so rate 1.33
		// gives 29.
		month_num.TEXT_SIZE = (int) (DatePicker.TEXT_SIZE * rate);
		day_num.TEXT_SIZE = (int) (DatePicker.TEXT_SIZE * rate);
		hour_num.TEXT_SIZE = (int) (DatePicker.TEXT_SIZE * rate);
		mins.TEXT_SIZE = (int) (DatePicker.TEXT_SIZE * rate);
	}

	/**
	 * Attaches the click handlers; the recipient and quick-text buttons launch activities whose
	 * results come back through onActivityResult, and the save button runs the whole store-and-arm
	 * sequence.
	 */
	private void setEvent() {
		btnClassSms.setOnClickListener(new View.OnClickListener() { //快捷短信

			public void onClick(View v) {
				Intent attachClassSms = new Intent(SmsTimerAddActivity.this,
						ClassicSmsTabActivity.class);
				attachClassSms.putExtra("tag_page", 1);
				// The result is handled in onActivityResult, which appends the returned text to
				// tvContent.
				startActivityForResult(attachClassSms,
						REQUEST_CODE_ATTACH_CLASSIC_SMS);
			}
		});

		recipientRows.setOnClickListener(new View.OnClickListener() { //打开软键盘

			public void onClick(View v) {
				// Focus moves to the typed-recipient field first so the forced soft keyboard
				// targets it.
				recipientsEditor.requestFocus();
				InputMethodManager imm = (InputMethodManager) SmsTimerAddActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(recipientsEditor, InputMethodManager.SHOW_FORCED);
			}
		});
		// 退出
		btnLeftHeader.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		// 添加收件人
		addRecipient.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(SmsTimerAddActivity.this,
						com.welravia.SmsHelper.widget.addressbook.MainActivity.class);
				// The picker's "Contact" extra is turned into recipients in onActivityResult.
				startActivityForResult(i, REQUEST_CODE_OPEN_ADDRESSBOOK);
			}
		});

		// 添加闹钟动作事件(选择频率)
		tvFrequency.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				new AlertDialog.Builder(
						SmsTimerAddActivity.this).setItems(frequencys,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The dialog item index equals the frequency code stored in
								// frequencyFlag.
								tvFrequency.setText("   " + frequencys[which]);

								frequencyFlag = which;
								// Choosing a frequency rebuilds the wheels from the current time,
								// so any time set earlier is discarded.
								setupDate(sendDatePicker,startDateView,System.currentTimeMillis(), frequencyFlag);
								dialog.dismiss();
							}
						})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss(); // 取消
									}
								}).show();
			}
		});

		// 添加闹钟动作事件
		btnSave.setOnClickListener(new View.OnClickListener() {
			/**
			 * 保存定时短信
			 * */
			public void onClick(View v) {
				// 获取选择完成后的联系人
				if (mMultiRecipientsEditor.getNumbers().isEmpty() && mRecipientEt.getText().toString().equals("")) {
					// Save is refused only when both the recipient chips and the typed text are
					// empty; either one alone lets it continue.
					Toast.makeText(SmsTimerAddActivity.this, "您还未选择联系人！",
							Toast.LENGTH_SHORT).show();
				} else if (tvContent.getText().toString().equals("")) {
					Toast.makeText(SmsTimerAddActivity.this, "您还未填写发送内容！",
							Toast.LENGTH_SHORT).show();
				} else {
					// getTime starts from the current moment, so seconds and milliseconds come
					// from the clock, not from the wheels.
					long timingDate = sendDatePicker.getTime();
					long nowDate = System.currentTimeMillis();
					// Only one-time timers are refused for a past time; repeating timers are moved
					// forward further down.
					if(frequencyFlag == 0 && timingDate < nowDate){
						Toast.makeText(SmsTimerAddActivity.this, "请设定未来的时间！",
								Toast.LENGTH_SHORT).show();
					}else {
					/**
					 * 保存到数据库中
					 */
					String numbers = "";
					// Joins chip numbers with commas and no trailing comma, ["111","222"] becoming
					// "111,222"; typed text then follows after another comma, giving
					// "111,222,333".
					List<String> nums = mMultiRecipientsEditor.getNumbers();
					for (int j = 0; j < nums.size(); j++) {
						if (j == nums.size() - 1) {
							numbers += nums.get(j);
						} else {
							numbers += nums.get(j) + ",";
						}
					}
					if (!mRecipientEt.getText().toString().equals("")) {
						if (!numbers.equals("")) {
							numbers += ",";
							numbers += mRecipientEt.getText().toString();
						} else {
							numbers += mRecipientEt.getText().toString();
						}
					}
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(timingDate);
					// Seconds are cleared so the alarm fires at the start of the minute;
					// milliseconds stay as read from the clock.
					calendar.set(Calendar.SECOND, 0);
					String content = tvContent.getText().toString();


					// A repeating timer whose chosen time has already passed moves ahead to its
					// next due time. A one-time timer in the past was already rejected above.
					if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
						calendar.setTimeInMillis(getNextAlarmTime(calendar.getTimeInMillis(),frequencyFlag)); //下次提示时间
					}

					// Insert path for a new timer.
					if (editFlag == 0) {

						ContentValues values = new ContentValues();
						values.put("numbers", numbers);
						values.put("frequency",
								frequencyFlag);
						values.put("timing_date",
								calendar.getTimeInMillis());
						values.put("content", content);
						values.put("is_open", 1);

						// The counter is incremented and read back; the new value becomes the
						// row's timer_index and the alarm's request code, so counter 4 gives this
						// timer index 5.
						AppPreference.putInt("notify_timing_sms_index",
								AppPreference.getInt(
										"notify_timing_sms_index", 0) + 1);
						timerIndex = AppPreference.getInt(
								"notify_timing_sms_index", 0);
						values.put("timer_index", timerIndex);

						// insert returns the new row's URI, from which ContentUris.parseId takes
						// the id passed to the alarm.
						Uri insertedUri = getContentResolver().insert(
								AppDatas.CONTENT_TIMING_SMS_URI, values);
						Toast.makeText(SmsTimerAddActivity.this, "添加成功！",
								Toast.LENGTH_SHORT).show();
						// The alarm carries the new row's id and its is_open, not what an earlier edit left.
						SmsTimerData timerData = new SmsTimerData(ContentUris.parseId(insertedUri), numbers,
								frequencyFlag, calendar.getTimeInMillis(),
								content, 1, timerIndex);
						setTimging(timerData);
						// Reports which repeat type was saved to UserAnalyzer.
						if (frequencyFlag == 0) {
							// 一次性
							UserAnalyzer.timerSms(SmsTimerAddActivity.this,
									UserAnalyzer.TimerSms.ONE_TIME);
						}else if(frequencyFlag == 1){
							// 每天
							UserAnalyzer.timerSms(SmsTimerAddActivity.this,
									UserAnalyzer.TimerSms.EVERY_DAY);
						} else if (frequencyFlag == 2) {
							// 每月
							UserAnalyzer.timerSms(SmsTimerAddActivity.this,
									UserAnalyzer.TimerSms.EVERY_MONTH);
						} else if (frequencyFlag == 3) {
							// 每年
							UserAnalyzer.timerSms(SmsTimerAddActivity.this,
									UserAnalyzer.TimerSms.EVERY_YEAR);
						}

						finish();
					} else {
						// Update path for an existing timer.
						System.out.println("【numbers:】" + numbers);
						
						ContentValues values = new ContentValues();
						values.put("numbers", numbers);
						values.put("frequency",
								frequencyFlag);
						values.put("timing_date",
								calendar.getTimeInMillis());
						values.put("content", content);
						values.put("is_open", 1);
						// timer_index is first put with the old index and then replaced below by
						// the incremented counter, so the row ends up with the new value.
						values.put("timer_index", timerIndex);

						AppPreference.putInt("notify_timing_sms_index",
								AppPreference.getInt(
										"notify_timing_sms_index", 0) + 1);

						values.put("timer_index", AppPreference
								.getInt("notify_timing_sms_index", 0));

						getContentResolver().update(
								AppDatas.CONTENT_TIMING_SMS_URI, values,
								"_id=?", new String[] { String.valueOf(id) });
						Toast.makeText(SmsTimerAddActivity.this,
								"编辑成功！", Toast.LENGTH_SHORT).show();
						editFlag = 0;
						// finish only schedules the activity to close; the cancel and re-arm calls
						// below still run in this handler.
						finish();

						// The row is saved as open (is_open 1), so the alarm is armed open too.
						SmsTimerData timerData = new SmsTimerData(id, numbers,
								frequencyFlag, calendar.getTimeInMillis(),
								content, 1, timerIndex);
						// The old alarm is cancelled while timerData still carries the old index,
						// and only then is the index switched to the new counter before re-arming;
						// reversing these steps would cancel the wrong request code.
						cancelTiming(timerData);
						timerData.setTimerIndex(AppPreference.getInt("notify_timing_sms_index", 0)); // 记录中的新序号
						setTimging(timerData);
					}
					// Resets the choice after a save.
					frequencyFlag = 0;
				}
			}
			}
		});

		btnCancle.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

	}

	public void cancelTiming(SmsTimerData timerData) {
		// AlarmManager.cancel matches PendingIntents by request code and the intent's component,
		// action, data and categories, ignoring extras, so this intent matches the one setTimging
		// armed even though its extras differ.
		Intent mIntent = new Intent(getApplicationContext(), TimgSmsReceiver.class);
		mIntent.putExtra("time", timerData.getTimingDate());
		// The request code is the timer index the alarm was armed with (setTimging,
		// TimgSmsReceiver, RecoverTimingSmsReceiver).
		PendingIntent mPengdingIntent = PendingIntent
				.getBroadcast(getApplicationContext(),
				 timerData.getTimerIndex(), mIntent,
				 PendingIntent.FLAG_UPDATE_CURRENT); 
		 
		AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE); 
		mAlarmManager.cancel(mPengdingIntent);
	}
	
	/**
	 * 获得下一个闹钟时间
	 */
	public long getNextAlarmTime(long time,int frequency){
		// Advances time by whole periods until it is no longer in the past. Daily example: 08:00
		// yesterday with now at 09:00 today passes 08:00 today, still past, and returns 08:00
		// tomorrow.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// Daily, monthly and yearly move forward by whole periods until the time is no longer
		// past. Frequency 0 and unknown values return the time unchanged.
		if(frequency == 1){
			while(c.getTimeInMillis() < System.currentTimeMillis()){
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
		}else if(frequency == 2){
			// Calendar months run from 0, so December (11) rolls over to January of the next year.
			// A day past the new month's end is kept to its last day: Jan 31 becomes Feb 28 in a
			// non-leap year, and the timer's own day comes back in the months that have it.
			int day = c.get(Calendar.DAY_OF_MONTH);
			// The do-while always advances at least one month, even if time is already in the
			// future; save calls this only for a past time.
			do {
				// Moving December to January keeps the day valid because both months have 31 days.
				if (c.get(Calendar.MONTH) == 11) {
					// 这里月是从0开始算 11为12月
					c.set(Calendar.MONTH, 0);
					c.set(Calendar.YEAR, c.get(Calendar.YEAR)+1);
				} else {
					c.add(Calendar.MONTH, 1);
				}
				c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
			} while (c.getTimeInMillis() < System.currentTimeMillis());
		}else if(frequency == 3){
			// Setting YEAR on February 29 lands on a date the lenient calendar normalizes to March
			// 1 in a non-leap year, and later years continue from March 1.
			do {
				c.set(Calendar.YEAR, c.get(Calendar.YEAR)+1);
			} while (c.getTimeInMillis() < System.currentTimeMillis());
		}
		return c.getTimeInMillis();
	}

	/**
	 * 设置闹钟
	 * */
	public void setTimging(SmsTimerData timerData) {

		// Every timer field travels as an extra to TimgSmsReceiver; the timer index as request
		// code keeps each timer's PendingIntent distinct.
		Intent intent = new Intent(SmsTimerAddActivity.this,
				TimgSmsReceiver.class);
		intent.putExtra("id", timerData.getId());
		intent.putExtra("numbers", timerData.getNumbers());
		intent.putExtra("content", timerData.getContent());
		intent.putExtra("timing_date", timerData.getTimingDate());
		intent.putExtra("frequency", timerData.getFrequency());
		intent.putExtra("is_open", timerData.getIsOpen());
		intent.putExtra("timer_index", timerData.getTimerIndex());

		PendingIntent sender = PendingIntent.getBroadcast(
				SmsTimerAddActivity.this, timerData.getTimerIndex(), intent, 0);

		AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);


		// Only daily timers use a repeating alarm with INTERVAL_DAY; monthly and yearly timers are
		// armed once at the computed time, as no fixed interval matches a varying month or year.
		switch (timerData.getFrequency()) {
		case 0:
			mAlarmManager.set(AlarmManager.RTC_WAKEUP,timerData.getTimingDate(), sender);
			break;
		case 1:
			mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,timerData.getTimingDate(),AlarmManager.INTERVAL_DAY, sender);
			break;
		case 2:

			mAlarmManager.set(AlarmManager.RTC_WAKEUP,timerData.getTimingDate(), sender);
			break;
		case 3:

			mAlarmManager.set(AlarmManager.RTC_WAKEUP,timerData.getTimingDate(), sender);
			break;
		// An unknown frequency arms nothing.
		default:
			break;
		}

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Missing data ends handling for every request except the picture request, which instead
		// must report RESULT_OK; other requests never check resultCode.
		if (requestCode != REQUEST_CODE_TAKE_PICTURE && intent == null) {
			return;
		}
		if (requestCode == REQUEST_CODE_TAKE_PICTURE
				&& resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// 联系人操作
		case REQUEST_CODE_OPEN_ADDRESSBOOK:
			String numbers = intent.getStringExtra("Contact");
			// The "Contact" extra holds the chosen numbers, which replace the recipients shown.
			mMultiRecipientsEditor.populate(ContactList.getByNumbers(numbers, // 调用方法将多个联系人选择到界面上
					false, // don't save the address of unknown contact
					false)); // don't require all recipients have names
			break;

		case REQUEST_CODE_ATTACH_CLASSIC_SMS:
			String message = intent
					.getStringExtra("content");
			// Appends rather than replaces, so the chosen quick text follows whatever was already
			// typed.
			tvContent.append(message);

			// 把短信插入到缓存中
			MmsApp.SelectedClassicSmsCash.getCash(this).replace(message);

			break;

		default:
			break;
		}
	}

	/**
	 * Holds the five wheels set by setupDate and converts their positions back into a time; wheel
	 * ranges and the day tables live here as constants.
	 */
	static class DatePicker{
		// 显示数组, 注意, 月份是从0开始, 因此要+1
		// 将所有的年,月,日,时,分,显示出来;
		public static final int START_YEAR;
		public static final int END_YEAR;
		static {
			// The year range is fixed once when the class loads: current year Y gives Y-2 through
			// Y+60, 63 items.
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			START_YEAR = year - 2;
			END_YEAR = year + 60;
		}

		public static final int TEXT_SIZE = 22;
		/** 大月, 有31天 */
		public static final List<String> MONTH_BIG = Arrays.asList("1", "3", "5", "7", "8", "10", "12");
		/** 小月, 有30天 */
		public static final List<String> MONTH_LITTLE = Arrays.asList("4", "6", "9", "11");
		/** 年份 */
		private WheelView mYear;
		/** 月 */
		private WheelView mMonth;
		/** 日 */
		private WheelView mDay;
		/** 时 */
		private WheelView mHour;
		/** 分 */
		private WheelView mMinute;

		/**
		 * Called after a day adapter is replaced; each non-null wheel is re-set to its own current
		 * item.
		 */
		public void adjust() {
			// 将各滚轮重新定位到当前选中项
			if (mYear != null)
				mYear.setCurrentItem(mYear.getCurrentItem(), true);
			if (mMonth != null)
				mMonth.setCurrentItem(mMonth.getCurrentItem(), true);
			if (mDay != null)
				mDay.setCurrentItem(mDay.getCurrentItem(), true);
			if (mHour != null)
				mHour.setCurrentItem(mHour.getCurrentItem(), true);
			if (mMinute != null)
				mMinute.setCurrentItem(mMinute.getCurrentItem(), true);
		}

		/**
		 * 获得选择的时间
		 */
		public long getTime() {
			// Starts from the current moment and overwrites each field whose wheel is set; the
			// calendar resolves fields only at getTimeInMillis, so day item 30 (the 31st) with the
			// April item rolls over to May 1.
			Calendar timingDate = GregorianCalendar.getInstance();
			if (mYear != null)
				timingDate.set(Calendar.YEAR, mYear.getCurrentItem() + START_YEAR); // 年
			if (mMonth != null)
				timingDate.set(Calendar.MONTH,mMonth.getCurrentItem()); // 月
			if (mDay != null)
				timingDate.set(Calendar.DAY_OF_MONTH, mDay.getCurrentItem() + 1); // 日
			if (mHour != null)
				timingDate.set(Calendar.HOUR_OF_DAY, mHour.getCurrentItem()); // 时
			if (mMinute != null)
				timingDate.set(Calendar.MINUTE, mMinute.getCurrentItem()); // 分
			return timingDate.getTimeInMillis();
		}
	}


}
