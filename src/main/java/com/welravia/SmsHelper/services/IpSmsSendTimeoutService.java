/*
 * Falls back to ordinary SMS for IP messages that were never sent. Each start with a non-null
 * intent reads IP SMS rows older than 30 seconds whose msg_id is empty and deletes each one. For
 * each row actually deleted, it finds the matching message in the system SMS table by address,
 * send date and body, then resends it with SmsSingleRecipientSender; on MmsException the message
 * goes to the failed folder. The same query is then run again, and if rows remain the service sets
 * an alarm to start itself one second later, repeating while any remain.
 */
package com.welravia.SmsHelper.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.welravia.SmsHelper.data.IpSms;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.transaction.MessagingNotification;
import com.welravia.SmsHelper.transaction.SmsMessageSender;
import com.welravia.SmsHelper.transaction.SmsSingleRecipientSender;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;
import com.google.android.mms.MmsException;

import java.util.ArrayList;
import java.util.List;

/**
 * IP短信发送超时处理：超时未发出的 IP 短信改用传统方式重发
 */
public class IpSmsSendTimeoutService extends Service{

    private static final Log logger = LogFactory
            .getLog(IpSmsSendTimeoutService.class);

    /** IP短信发送超时时间 */
    public static final long TIME_OUT_SPAN = 30 * 1000;

    /**
     * The order here must match the COLUMN_* indexes below, because getTimeoutIpSms reads the
     * columns by index, not by name.
     */
    private static final String[] IP_SMS_PROJECTION = { "_id",
            "msg_id", "send_date",
            "created_date", "dest_address",
            "result", "body" };

    private static final int COLUMN_ID = 0;
    private static final int COLUMN_MSG_ID = 1;
    private static final int COLUMN_SEND_DATE = 2;
    private static final int COLUMN_CREATED_DATE = 3;
    private static final int COLUMN_DEST_ADDRESS = 4;
    private static final int COLUMN_RESULT = 5;
    private static final int COLUMN_BODY = 6;

    /**
     * The order here must likewise match SEND_COLUMN_*, which are read against the system SMS
     * table.
     */
    private static final String[] SEND_PROJECTION = { "_id",
            "thread_id", "address",
            "body", "status" };

    private static final int SEND_COLUMN_ID = 0;
    private static final int SEND_COLUMN_THREAD_ID = 1;
    private static final int SEND_COLUMN_ADDRESS = 2;
    private static final int SEND_COLUMN_BODY = 3;
    private static final int SEND_COLUMN_STATUS = 4;

    @Override
    public IBinder onBind(Intent intent){
        return null;
    }

    /**
     * synchronized makes overlapping calls on this service instance run one at a time.
     */
    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId){
        logger.debug("IpSmsSendTimeoutService 触发");
        if(intent != null){

            // 获取超时的IP短信
            List<IpSms> msgs = getTimeoutIpSms();

            // 处理超时的 IP 短信，并通过传统方式重发
            processTimeoutIpSms(msgs);

            // 判断是否还有未发送成功的IP短信
            processLeftIpSms();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /***
     * 获取IP短信表中超过超时时间的 IP 短信
     */
    private List<IpSms> getTimeoutIpSms(){

        // Rows qualify if they are older than 30,000 ms and msg_id equals the empty string; for
        // example, at now = 100,000 only rows created before 70,000 qualify. A row whose msg_id is
        // NULL does not match ''.
        String selection = "created_date<"
                + (System.currentTimeMillis() - TIME_OUT_SPAN)
                + " and msg_id==''";

        Cursor c = this.getContentResolver().query(AppDatas.CONTENT_IP_SMS_URI,
                IP_SMS_PROJECTION, selection,
                null, null);

        List<IpSms> msgs = new ArrayList<IpSms>();

        // A null cursor yields an empty list, so nothing is resent.
        if(c != null){
            try{
                while(c.moveToNext()){
                    IpSms sms = new IpSms();
                    sms.setId(c.getLong(COLUMN_ID));
                    sms.setMsgId(c.getString(COLUMN_MSG_ID));
                    sms.setSendDate(c.getLong(COLUMN_SEND_DATE));
                    sms.setCreateDate(c.getLong(COLUMN_CREATED_DATE));
                    sms.setDestAddress(c.getString(COLUMN_DEST_ADDRESS));
                    sms.setResult(c.getInt(COLUMN_RESULT));
                    sms.setBody(c.getString(COLUMN_BODY));
                    msgs.add(sms);
                }
            }finally{
                c.close();
            }
        }
        return msgs;
    }

    private void processTimeoutIpSms(List<IpSms> msgs){
        for(IpSms sms : msgs){

            // 先删除 IP 短信数据
            Uri ipSmsUri = ContentUris.withAppendedId(
                    AppDatas.CONTENT_IP_SMS_URI, sms.getId());

            // The resend happens only when this call removed exactly one row, so a row already
            // removed elsewhere returns 0 and is skipped. The IP SMS row is gone even if no SMS
            // match is found afterwards or the resend fails.
            if(this.getContentResolver().delete(ipSmsUri, null, null) == 1){
                // 查找发件箱
                logger.debug("发现超时等待IP短信");
                // The system row is found by exact equality of its date with the stored send_date,
                // plus address and body, and only the first match is resent. String.valueOf turns
                // a null address or body into the text "null".
                String where = Telephony.Sms.ADDRESS + "=?"
                        + " and date=" + sms.getSendDate() + " and body=?";

                Cursor c = this.getContentResolver().query(
                        Telephony.Sms.CONTENT_URI,
                        SEND_PROJECTION, where,
                        new String[] { String.valueOf(sms.getDestAddress()),
                                String.valueOf(sms.getBody()) },
                        null);

                if(c != null){
                    try{
                        if(c.moveToFirst()){
                            String msgText = c.getString(SEND_COLUMN_BODY);
                            String address = c.getString(SEND_COLUMN_ADDRESS);
                            int threadId = c.getInt(SEND_COLUMN_THREAD_ID);
                            int status = c.getInt(SEND_COLUMN_STATUS);
                            int msgId = c.getInt(SEND_COLUMN_ID);

                            Uri msgUri = ContentUris.withAppendedId(
                                    Telephony.Sms.CONTENT_URI, msgId);

                            // The constructor gets whether the stored status equals STATUS_PENDING
                            // as its boolean argument, along with the existing message URI.
                            SmsMessageSender sender = new SmsSingleRecipientSender(
                                    this, address, msgText, threadId,
                                    status == Telephony.Sms.STATUS_PENDING,
                                    msgUri);
                            try{
                                logger.debug("向号码："
                                        + address + "，通过传统方式下发短信");
                                sender.sendMessage(-1L);
                            }catch(MmsException e){
                                // Only MmsException is caught here. It marks the message failed
                                // with the generic-failure code and shows a send-failure
                                // notification.
                                messageFailedToSend(msgUri,
                                        SmsManager.RESULT_ERROR_GENERIC_FAILURE);
                            }
                        }
                    }finally{
                        c.close();
                    }
                }
            }
        }
    }
    
    private void messageFailedToSend(Uri uri, int error){
        logger.error("messageFailedToSend msg failed uri: " + uri);
        Telephony.Sms.moveMessageToFolder(this, uri,
                Telephony.Sms.MESSAGE_TYPE_FAILED, error);
        MessagingNotification.notifySendFailed(getApplicationContext(), true);
    }

    /***
     * 查找是否有未发送成功的IP短信记录
     */
    private void processLeftIpSms(){

        // This uses the same criteria as getTimeoutIpSms, so any row still matching after the pass
        // above triggers another run.
        String selection = "created_date<"
                + (System.currentTimeMillis() - TIME_OUT_SPAN)
                + " and msg_id==''";

        Cursor c = this.getContentResolver().query(AppDatas.CONTENT_IP_SMS_URI,
                null, selection, null, null);

        if(c != null){
            try{
                if(c.getCount() > 0){
                    logger.debug("启动定时服务IpSmsTimeoutService处理剩余等待IP短信");
                    // Request code 0 and an intent without extras give an equal PendingIntent
                    // every time, so set replaces a retry alarm that is still pending instead of
                    // adding another. The intent is non-null, so it passes the check in
                    // onStartCommand.
                    Intent intent = new Intent(this, IpSmsSendTimeoutService.class);
                    PendingIntent mAlarmService = PendingIntent.getService(this,
                            0, intent, 0);

                    // new出AlaramManager对象 am
                    AlarmManager am = (AlarmManager)getApplicationContext()
                            .getSystemService(Context.ALARM_SERVICE);

                    // 开启定时启动服务
                    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                            + 1000L, mAlarmService);
                }
            }finally{
                c.close();
            }
        }
    }
}
