/*
 * Lets the user pick a start and end date-time for auto replies, for either the holiday or the
 * normal setting, chosen by an int intent extra. onCreate reads that extra, then initViews loads
 * the stored millisecond values for that setting from AppPreference and fills two DatePicker
 * holders, five wheels each, through setupDate. Listeners on the year and month wheels rebuild the
 * day wheel's range from month length and leap years. On save, SaveListener turns both pickers
 * back into milliseconds, checks their order against each other and against the captured current
 * time, stores them under the same keys and closes the page.
 */
package com.welravia.SmsHelper.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.util.UserAnalyzer;
import com.welravia.SmsHelper.widget.wheelview.NumericWheelAdapter;
import com.welravia.SmsHelper.widget.wheelview.OnWheelChangedListener;
import com.welravia.SmsHelper.widget.wheelview.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class AutoReplyTimeConfigActivity extends BaseActivity {
    /** 页面标识.节假日,日常使用   */
    private int mPageTag;
    /** 日期选择器 */
    private DatePicker mStartDatePicker,mEndDatePicker;
    /**保存按钮  */
    private Button mSaveBtn;
    /** 当前时间,用来比较用户输入是否合法（如结束时间不能小于当前时间) */
    private Calendar mCalendar;//当前时间
    
    public static final String FLAG_PAGE = "flag_page";//页面标识,用来表示当前是设置节假日时间还是日常时间
    public static final int TAG_HOLIDAY = 1; //节假日
    public static final int TAG_NORMAL = 2; //日常使用
    
    /**
     * Both pickers exist before onCreate, but their wheel fields stay null until setupDate assigns
     * them.
     */
    public AutoReplyTimeConfigActivity() {
        mCalendar = GregorianCalendar.getInstance();
        mStartDatePicker = new DatePicker();
        mEndDatePicker = new DatePicker();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A missing extra yields 0, which is neither TAG_HOLIDAY nor TAG_NORMAL.
        mPageTag = getIntent().getIntExtra(FLAG_PAGE, 0);
        setContentView(R.layout.activity_auto_reply_time_config);
        
        initViews();
    }
    
    /**
     * 初始化界面
     */
    private void initViews() {
        View viewStartDate = findViewById(R.id.start_date);
        View viewEndDate = findViewById(R.id.end_date);
        
        // Each setting reads its own pair of keys, the same pair that SaveListener writes, and a
        // stored 0 makes setupDate fall back to the current time.
        if (mPageTag == TAG_HOLIDAY) {
            setupDate(mStartDatePicker, viewStartDate, AppPreference.getLong("auto_reply.holiday_start_date", 0L));
            setupDate(mEndDatePicker, viewEndDate, AppPreference.getLong("auto_reply.holiday_end_date", 0L));
        } else if (mPageTag == TAG_NORMAL) {
            setupDate(mStartDatePicker, viewStartDate, AppPreference.getLong("auto_reply.normal_start_date", 0L));
            setupDate(mEndDatePicker, viewEndDate, AppPreference.getLong("auto_reply.normal_end_date", 0L));
        }
        
        mSaveBtn = (Button)findViewById(R.id.save);
        mSaveBtn.setOnClickListener(new SaveListener(this));
    }
    
    /**
     * 设置日期
     */
    private void setupDate(final DatePicker datePicker,View rootView,long time) {
        // Fields come from mCalendar when nothing is stored, otherwise from a fresh calendar set
        // to the stored millis; MONTH is zero-based here.
        int year,month,day,hour,minute;
        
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
        
        logger.debug("year=" + year + ",month=" + month + ",day=" + day +",hour=" + hour + ",minute=" + minute);
        final WheelView yearView = (WheelView)rootView.findViewById(R.id.year);
        // The year wheel's item index is an offset from START_YEAR, so the current year, which is
        // START_YEAR + 20, sits at item 20.
        NumericWheelAdapter adapterYear = new NumericWheelAdapter(DatePicker.START_YEAR, DatePicker.END_YEAR);
        yearView.setAdapter(adapterYear);
        yearView.setCyclic(true);
        yearView.setCurrentItem(year - DatePicker.START_YEAR);
        yearView.TEXT_SIZE = DatePicker.TEXT_SIZE;
        yearView.setLabel("年");
        datePicker.mYear = yearView;
        
        final WheelView monthView = (WheelView) rootView.findViewById(R.id.month);
        // Months are shown as 01 to 12, so item index 0 shows 01 and matches zero-based
        // Calendar.MONTH directly.
        NumericWheelAdapter adapterMonth = new NumericWheelAdapter(1, 12, "%02d");
        monthView.setAdapter(adapterMonth);
        monthView.setCyclic(true);
        monthView.setLabel(getString(R.string.month));
        monthView.setCurrentItem(month);
        monthView.TEXT_SIZE = DatePicker.TEXT_SIZE;
        datePicker.mMonth = monthView;
        
        final WheelView dayView = (WheelView) rootView.findViewById(R.id.day);
        dayView.setCyclic(true);
        // 判断大小月及是否闰年,用来确定"日"的数据
        if (DatePicker.MONTH_BIG.contains(String.valueOf((month + 1)))) {
            dayView.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
        } else if(DatePicker.MONTH_LITTLE.contains(String.valueOf(month + 1))) {
            dayView.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
        } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0))
                dayView.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
            else
                dayView.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
        }
        // The day wheel starts at 1, so day 15 is item 14.
        dayView.setCurrentItem(day - 1);
        dayView.TEXT_SIZE = DatePicker.TEXT_SIZE;
        dayView.setLabel("日");
        datePicker.mDay = dayView;
        
        WheelView hourView = (WheelView) rootView.findViewById(R.id.hour);
        NumericWheelAdapter adapterHour = new NumericWheelAdapter(0, 23, "%02d");
        hourView.setAdapter(adapterHour);
        hourView.setCyclic(true);
        hourView.setCurrentItem(hour);
        hourView.setLabel(getString(R.string.hour));
        hourView.TEXT_SIZE = DatePicker.TEXT_SIZE;
        datePicker.mHour = hourView;
        
        WheelView minuteView = (WheelView) rootView.findViewById(R.id.mins);
        NumericWheelAdapter adapterMinute = new NumericWheelAdapter(0, 59, "%02d");
        minuteView.setAdapter(adapterMinute);
        minuteView.setCyclic(true);
        minuteView.setCurrentItem(minute);
        minuteView.TEXT_SIZE = DatePicker.TEXT_SIZE;
        minuteView.setLabel("分");
        datePicker.mMinute = minuteView;
        
        // 添加"年"监听
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year_num = newValue + DatePicker.START_YEAR;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (DatePicker.MONTH_BIG.contains(String.valueOf(monthView.getCurrentItem() + 1))) {
                    dayView.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
                } else if(DatePicker.MONTH_LITTLE.contains(String.valueOf(monthView.getCurrentItem() + 1))) {
                    dayView.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0)
                            || (year_num % 400 == 0))
                        dayView.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
                    else
                        dayView.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
                }
                // Re-applies every wheel's current item after the day adapter has been replaced.
                datePicker.adjust();
            }
        };
        // 添加"月"监听
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (DatePicker.MONTH_BIG.contains(String.valueOf(month_num))) {
                    dayView.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
                } else if(DatePicker.MONTH_LITTLE.contains(String.valueOf(month_num))) {
                    dayView.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
                } else {
                    if (((yearView.getCurrentItem() + DatePicker.START_YEAR) % 4 == 0 && (yearView.getCurrentItem() + DatePicker.START_YEAR) % 100 != 0)
                            || (yearView.getCurrentItem() + DatePicker.START_YEAR) % 400 == 0)
                        dayView.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
                    else
                        dayView.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
                }
                datePicker.adjust();
            }
        };
        
        // 添加年,月的改变的监听器
        yearView.addChangingListener(wheelListener_year);
        monthView.addChangingListener(wheelListener_month);
    }
    
    /**
     * 保存
     */
    private class SaveListener implements View.OnClickListener {
        private Context mContext;

        public SaveListener(Context context) {
            mContext = context;
        }

        @Override
        public void onClick(View v) {
            // Both values come from DatePicker.getTime, built from the current wheel positions.
            long endTime = mEndDatePicker.getTime();
            long startTime = mStartDatePicker.getTime();
            
            // Equal times are rejected as well, so the range must have a positive length.
            if (startTime >= endTime) {
                Toast.makeText(mContext, R.string.warn_start_date_need_smaller_than_end_date, Toast.LENGTH_SHORT).show();
            } else if (endTime <= mCalendar.getTimeInMillis()) {
                Toast.makeText(mContext, R.string.warn_end_date_expired, Toast.LENGTH_SHORT).show();
            } else {
                // Keys mirror the ones initViews reads, so reopening the same setting shows the
                // saved range.
                if (mPageTag == TAG_HOLIDAY) {
                    AppPreference.putLong("auto_reply.holiday_start_date", startTime);
                    AppPreference.putLong("auto_reply.holiday_end_date", endTime);
                    
                    // Records an analytics event tagged with which setting was saved.
                    UserAnalyzer.autoReply(AutoReplyTimeConfigActivity.this, UserAnalyzer.AutoReply.HOLIDAY_CFG_TIME);
                } else if (mPageTag == TAG_NORMAL) {
                    AppPreference.putLong("auto_reply.normal_start_date", startTime);
                    AppPreference.putLong("auto_reply.normal_end_date", endTime);
                    
                    UserAnalyzer.autoReply(AutoReplyTimeConfigActivity.this, UserAnalyzer.AutoReply.NORMAL_CFG_TIME);
                }
                // Only reached when both checks pass; a failed check leaves the page open with a
                // toast.
                finish();
            }
        }
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.reply_time);
    }

    @Override
    protected boolean onBackable() {
        return true;
    }
    
    /**
     * Holds the five wheels of one date-time selector plus shared constants; its wheel fields are
     * filled by setupDate and read by getTime and adjust.
     */
    static class DatePicker{
        public static final int TEXT_SIZE = 18;
        public static final int START_YEAR;
        public static final int END_YEAR;
        /**
         * Month numbers are stored as strings because the checks look them up with String.valueOf
         * of a one-based month; February is in neither list.
         */
        public static final List<String> MONTH_BIG = Arrays.asList("1", "3", "5", "7", "8", "10", "12");
        public static final List<String> MONTH_LITTLE = Arrays.asList("4", "6", "9", "11");
        
        static {
            // Fixes the year range once per class load: 20 years back to 80 years ahead of the
            // current year, 101 items in all.
            int year = Calendar.getInstance().get(Calendar.YEAR);
            START_YEAR = year - 20;
            END_YEAR = year + 80;
        }
        
        private WheelView mYear, mMonth, mDay, mHour, mMinute;
        
        /**
         * Sets each non-null wheel again to its own current item, passing true as the second
         * argument; the year and month listeners call it after swapping the day adapter.
         */
        public void adjust() {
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
         * 获得当前wheel指向的时间
         */
        public long getTime() {
            Calendar calendar = GregorianCalendar.getInstance();
            if (mYear != null)
                calendar.set(Calendar.YEAR, mYear.getCurrentItem() + START_YEAR);
            if (mMonth != null)
                calendar.set(Calendar.MONTH, mMonth.getCurrentItem());
            if (mDay != null)
                calendar.set(Calendar.DAY_OF_MONTH, mDay.getCurrentItem() + 1);
            if (mHour != null)
                calendar.set(Calendar.HOUR_OF_DAY, mHour.getCurrentItem());
            if (mMinute != null)
                calendar.set(Calendar.MINUTE, mMinute.getCurrentItem());
            
            return calendar.getTimeInMillis();
        }
    }
}
