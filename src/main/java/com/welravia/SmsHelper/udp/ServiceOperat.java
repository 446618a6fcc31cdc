/*
 * Starts and stops the MsgPushService singleton, using a static isConnected flag so the service is
 * started only once until it is disconnected. connectServer needs a live mobile or Wi-Fi network
 * and a stored account number; it then sets the login details and starts the service.
 * MsgPushService.stop() clears the flag through setFlagConnected, so after a link drops,
 * connectServer can start it again.
 */
package com.welravia.SmsHelper.udp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;

/**
 * 服务操作，获取登陆信息，接收下行短信，上行短信发送短信等
 * 
 * 
 */
public class ServiceOperat {

    private static final String REGIST_IP_SP = "10659710";
    
    private static final String REGIST_IP_COMMAND = "QYDXZS";

    /**
     * True if either the mobile or the Wi-Fi network is connected; a missing NetworkInfo counts as
     * disconnected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // 返回是否连接状态
        return (mobNetInfo != null ? mobNetInfo.isConnected() : false)
                || (wifiNetInfo != null ? wifiNetInfo.isConnected() : false);
    }

    private static Log logger = LogFactory.getLog(ServiceOperat.class);
    /**
     * Means the service was started, not that login succeeded; MsgPushService.isConnected reports
     * the login.
     */
    private static boolean isConnected = false;

    public static void connectServer(Context context) {
        if (isNetworkConnected(context)) {
            if (!isConnected) {
                MsgPushService service = MsgPushService.getInstance(context);
                String number = AppPreference.getString(
						"account",
						"");
                // With no stored account nothing starts and the flag stays false, so the next call
                // tries again.
                if (!TextUtils.isEmpty(number)) {
                    logger.debug("ServiceOperat.connectServer");
                    service.setAuthInfo(number, "PASSWORD",
                            (byte) 0);
                    try {
                        service.start();
                        // Set only after start() returns without an exception.
                        isConnected = true;
                    } catch (Exception e) {
                        logger.debug("连接服务器失败: " + e);
                        isConnected = false;
                        return;
                    }
                }
            }else{
            	logger.debug("已连接");
            }
        } else {
            logger.debug("网络不可用，无法连接");
        }
    }

    /**
     * Called from the login-response handler; its body is empty, so nothing further happens on
     * login.
     */
    public static void registIPUser(Context context) {
    }

    public static void disConnectServer(Context context) {
        // Does nothing unless the flag says the service was started.
        if (isConnected) {
            MsgPushService service = MsgPushService.getInstance(context);
            service.stop();
            isConnected = false;
        }
    }

    public static void setFlagConnected(boolean c){
        isConnected = c;
    }

}
