/*
 * Decides whether an incoming message gets an automatic reply and, if so, schedules it. Each start
 * first purges reply records older than a day. getReplyContent then builds a reply text from the
 * holiday and normal auto-reply preferences, keyword rows and contact-group rows. A non-null text
 * for a number/content pair with no record yet is recorded and handed to SmsSenderService by an
 * alarm 20 seconds later. The reply records table is shared state: purging, checking and saving
 * run in that order, so a pair already answered within the last day is skipped.
 */
package com.welravia.SmsHelper.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.Contact;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 自动回复服务
 */
public class AutoReplyService extends Service{
    private static Log logger = LogFactory.getLog(AutoReplyService.class);
    
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. After a record is purged, the same number and text can
     * be answered again.
     */
    private static long EXPIRE_1_DAY_SPAN = 24 * 60 * 60 * 1000;
    /**
     * This is in seconds, not milliseconds; it is added with Calendar.SECOND in startClockReply.
     */
    private static int DELAY_REPLY_SPAN = 20;//秒
    
    public static String PARAMETER_NUMBER = "number";
    public static String PARAMETER_CONTENT = "content";
    
    /**
     * The holiday branch reads only column 1 (keywords), and only from rows selected by type=0; no
     * other branch reads keyword rows.
     */
    private static String[] KEYWORDS_PROJECTION = new String[] { "_id", "keywords" };
    private static String KEYWORDS_SELECTION = "type=0";
    
    /**
     * These are the values stored in the auto_reply.*_range preferences, and 0 is the default. Any
     * other stored value matches no branch, so that rule gives no reply.
     */
    private static int REPLY_RANGE_ALL = 0;
    private static int REPLY_RANGE_ADDRESS_BOOK = 1;
    private static int REPLY_RANGE_GROUP = 2;

    @Override
    public IBinder onBind(Intent intent){
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        logger.debug("onStartCommand...");
        
        //删除过期的
        clearExpiredRecords();
        
        //解析号码和内容
        logger.debug(intent == null);
        // A null intent, as when the system restarts a sticky service, skips the reply logic; the
        // purge above still runs. The record is saved before the alarm is set, so if the same
        // message arrives again during the 20-second delay, hasReplyed already reports it as
        // answered.
        if(intent != null){
            String number = intent.getStringExtra(PARAMETER_NUMBER);
            String content = intent.getStringExtra(PARAMETER_CONTENT);
            logger.debug("==3==" + number);
            logger.debug("==3==" + content);
            
            //根据逻辑取自动回复内容(返回为空-说明不需要自动回复)
            String replyContent = getReplyContent(number, content);
            
            //取到自动回复内容 + 并且此号码的此条消息没有回复过
            if(replyContent != null && !hasReplyed(number, content)){
                //保存回复记录
                saveReplyRecords(number, content);
                
                //执行自动回复 - 20秒后
                startClockReply(number, replyContent);
            }
        }
        
        // The base Service's restart mode is returned unchanged.
        return super.onStartCommand(intent, flags, startId);
    }
    
    /** 删除过期的回复记录 */
    private void clearExpiredRecords(){
        // created_date is compared with now minus one day in epoch milliseconds. For example, now
        // = 200,000,000 gives a cutoff of 113,600,000, and older rows are deleted.
        String where = "created_date<" + (System.currentTimeMillis() - EXPIRE_1_DAY_SPAN);
        getContentResolver().delete(AppDatas.CONTENT_AUTO_REPLY_RECORDS_URI, where, null);
    }
    
    /** 此号码的此条消息是否有回复记录 */
    private boolean hasReplyed(String number, String content){
        // The match is on the exact number and the exact message text, so the same sender with a
        // different text counts as a new message. String.valueOf turns a null into the text "null"
        // rather than binding a null.
        String selection = "number=? AND content=?";
        Cursor c = getContentResolver().
                query(AppDatas.CONTENT_AUTO_REPLY_RECORDS_URI, null, selection,
                        new String[] { String.valueOf(number), String.valueOf(content) }, null);
        boolean hasRecord = c.getCount() > 0;
        c.close();
        return hasRecord;
    }
    
    /** 保存回复记录 */
    private void saveReplyRecords(String number, String content){
        // Only number and content are put here; created_date, which the purge compares against, is
        // not put by this method.
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("content", content);
        getContentResolver().insert(AppDatas.CONTENT_AUTO_REPLY_RECORDS_URI, values);
    }
    
    /** 启动自动回复服务 - 20秒后 */
    private void startClockReply(String number, String content){
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = GregorianCalendar.getInstance();
        // The alarm time is wall-clock now plus DELAY_REPLY_SPAN seconds, and RTC_WAKEUP below
        // wakes the device for it.
        calendar.add(Calendar.SECOND, DELAY_REPLY_SPAN);
        
        Intent intent = new Intent(this, SmsSenderService.class);
        intent.putExtra("flag_page", SmsSenderService.TAG_AUTO_REPLY);
        // auto_reply_type is 1 whenever holiday replies are switched on, otherwise 2 if normal
        // replies are on. It follows the preference switches, not which branch of getReplyContent
        // produced the text.
        if(AppPreference.getBoolean("auto_reply.holiday_open", false)){
            intent.putExtra("auto_reply_type", 1);
        }else if(AppPreference.getBoolean("auto_reply.normal_open", false)){
            intent.putExtra("auto_reply_type", 2);
        }
        // These extras carry the reply target and the reply text, not the incoming message.
        intent.putExtra("number", number);
        intent.putExtra("content", content);
        // Extras do not count when PendingIntents are matched, so each number gets its own
        // request code: replies to different numbers wait side by side, while a second reply to
        // the same number within the delay replaces the first.
        PendingIntent pendingIntent = PendingIntent.getService(this, number.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // For an equal PendingIntent, AlarmManager.set replaces the alarm already pending, so only
        // the latest reply per number stays scheduled.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }
    
    /** 取自动回复内容 */
    private String getReplyContent(String number, String content){
        //1. 节假日自动回复
        boolean openHoliday = AppPreference.getBoolean("auto_reply.holiday_open", false);
        // The holiday rule is tried first. If it is off or any of its checks fail, control falls
        // through to the normal rule; null means neither rule produced a reply.
        if(openHoliday){
            //1.1 特定日期内
            long startDate = AppPreference.getLong("auto_reply.holiday_start_date", 0L);
            long endDate = AppPreference.getLong("auto_reply.holiday_end_date", 0L);
            long currentDate = System.currentTimeMillis();
            // Both bounds are exclusive epoch milliseconds. With the default end date of 0, no
            // current time satisfies currentDate < 0, so the rule stays inactive until an end date
            // is saved.
            if(currentDate > startDate && currentDate < endDate){
                //1.2 包含关键字
                boolean containKeywords = false;
                String replyContent = null;
                Cursor c = getContentResolver().
                        query(AppDatas.CONTENT_AUTO_REPLY_KEYWORDS_URI, KEYWORDS_PROJECTION, KEYWORDS_SELECTION, null, null);
                // The loop stops at the first keyword row whose text occurs anywhere in the
                // message; for example, keyword "meeting" matches "meeting at 3". A message that
                // matches no keyword skips the rest of the holiday rule.
                while(c.moveToNext()){
                    String keywords = c.getString(1);
                    if(content.contains(keywords)){
                        containKeywords = true;
                        break;
                    }
                }
                c.close();
                if(containKeywords){
                    //1.2.1 回复范围
                    int range = AppPreference.getInt("auto_reply.holiday_range", 0);
                    //所有人回复
                    if(REPLY_RANGE_ALL == range){
                        //回复内容
                        logger.debug("节假日自动回复-对象：所有人");
                        // If no holiday text has been saved, the default_reply_content string
                        // resource is used.
                        return AppPreference.getString("auto_reply.holiday_content",
                                getString(R.string.default_reply_content));
                    }
                    //仅通讯录回复
                    else if(REPLY_RANGE_ADDRESS_BOOK == range){
                        // The sender qualifies only when existsInDatabase returns true for the
                        // Contact looked up by number.
                        Contact contact = Contact.get(number, false);
                        if(contact.existsInDatabase()){
                            logger.debug("节假日自动回复-对象：通讯录");
                            //回复内容
                            return AppPreference.getString("auto_reply.holiday_content",
                                    getString(R.string.default_reply_content));
                        }
                    }
                    //指定组回复
                    else if(REPLY_RANGE_GROUP == range){
                        Contact contact = Contact.get(number, false);
                        if(contact.existsInDatabase()){
                            // This queries the contact's group-membership rows in the system
                            // contacts data table. Only the first row's group id is used, so a
                            // contact in several groups is matched by whichever row comes back
                            // first.
                            Cursor groupCursor = getContentResolver().query(
                                    ContactsContract.Data.CONTENT_URI, 
                                    new String[] { GroupMembership.GROUP_ROW_ID }, 
                                    GroupMembership.MIMETYPE + " = '" + GroupMembership.CONTENT_ITEM_TYPE + "' AND " + GroupMembership.CONTACT_ID + "=" + contact.getPersonId(), 
                                    null, null);
                            if(groupCursor.moveToFirst()){
                                long groupId = groupCursor.getLong(0);
                                // open=1 keeps only enabled rows and type=0 the group texts this
                                // holiday branch uses (the normal branch asks for type=1). The
                                // first matching text becomes the reply.
                                String selection = "open=1 AND type=0 AND group_id=" + groupId;
                                Cursor groupContentCursor = getContentResolver()
                                        .query(AppDatas.CONTENT_AUTO_REPLY_BY_GROUP_CONTENT_URI, new String[] { "content" }, selection, null, null);
                                if(groupContentCursor.moveToFirst()){
                                    replyContent = groupContentCursor.getString(0);
                                    // Both cursors are closed before the early return; the closes
                                    // after the if blocks cover the paths with no match.
                                    groupContentCursor.close();
                                    groupCursor.close();
                                    logger.debug("节假日自动回复-对象：组");
                                    return replyContent;
                                }
                                groupContentCursor.close();
                            }
                            groupCursor.close();
                        }
                    }
                }
            }
        }
        
        //2. 正常作息自动回复
        boolean openAfterWork = AppPreference.getBoolean("auto_reply.normal_open", false);
        // The normal rule uses the same date-window and range checks as the holiday rule but has
        // no keyword filter, so any message inside the window qualifies.
        if(openAfterWork){
            //2.1 特定日期内
            long startDate = AppPreference.getLong("auto_reply.normal_start_date", 0L);
            long endDate = AppPreference.getLong("auto_reply.normal_end_date", 0L);
            long currentDate = System.currentTimeMillis();
            if(currentDate > startDate && currentDate < endDate){
                //2.2 回复范围
                int range = AppPreference.getInt("auto_reply.normal_range", 0);
                //所有人回复
                if(REPLY_RANGE_ALL == range){
                    //回复内容
                    return AppPreference.getString("auto_reply.normal_content",
                            getString(R.string.default_reply_content));
                }
                //仅通讯录回复
                else if(REPLY_RANGE_ADDRESS_BOOK == range){
                    Contact contact = Contact.get(number, false);
                    if(contact.existsInDatabase()){
                        //回复内容
                        return AppPreference.getString("auto_reply.normal_content",
                                getString(R.string.default_reply_content));
                    }
                }
                //指定组回复
                else if(REPLY_RANGE_GROUP == range){
                    Contact contact = Contact.get(number, false);
                    if(contact.existsInDatabase()){
                        Cursor groupCursor = getContentResolver().query(
                                ContactsContract.Data.CONTENT_URI, 
                                new String[] { GroupMembership.GROUP_ROW_ID }, 
                                GroupMembership.MIMETYPE + " = '" + GroupMembership.CONTENT_ITEM_TYPE + "' AND " + GroupMembership.CONTACT_ID + "=" + contact.getPersonId(), 
                                null, null);
                        if(groupCursor.moveToFirst()){
                            long groupId = groupCursor.getLong(0);
                            // type=1 picks the group texts for the normal rule, keeping them apart
                            // from the type=0 rows the holiday branch reads.
                            String selection = "open=1 AND type=1 AND group_id=" + groupId;
                            Cursor groupContentCursor = getContentResolver()
                                    .query(AppDatas.CONTENT_AUTO_REPLY_BY_GROUP_CONTENT_URI, new String[] { "content" }, selection, null, null);
                            if(groupContentCursor.moveToFirst()){
                                String replyContent = groupContentCursor.getString(0);
                                groupContentCursor.close();
                                groupCursor.close();
                                return replyContent;
                            }
                            groupContentCursor.close();
                        }
                        groupCursor.close();
                    }
                }
                
            }
        }
        
        // null tells onStartCommand neither to reply nor to record the message.
        return null;
    }
    
}
