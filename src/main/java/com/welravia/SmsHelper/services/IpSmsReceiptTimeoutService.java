/*
 * Each start with a non-null intent deletes old rows from the IP SMS table and logs how many were
 * removed.
 */
package com.welravia.SmsHelper.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;

/*****
 * 删除数据库中创建时间超过48小时、仍在等待状态报告的 IP 短信记录。
 */
public class IpSmsReceiptTimeoutService extends Service{

    private static final Log logger = LogFactory.getLog(IpSmsReceiptTimeoutService.class);

    @Override
    public IBinder onBind(Intent intent){
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        if(intent != null){
            deleteTimeoutIpSms();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void deleteTimeoutIpSms(){
        // 超时时长48小时
        long timeout = 48 * 60 * 60 * 1000L;

        String selection = "created_date<"
                + (System.currentTimeMillis() - timeout);

        int count = this.getContentResolver().delete(
                AppDatas.CONTENT_IP_SMS_URI, selection, null);

        logger.debug("删除等待IP短信状态报告个数：" + count);
    }
}
