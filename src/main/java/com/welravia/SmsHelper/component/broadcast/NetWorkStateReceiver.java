/*
 * Follows connectivity changes by connecting to the push server when a network is connected and
 * disconnecting when none is.
 */
package com.welravia.SmsHelper.component.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welravia.SmsHelper.udp.ServiceOperat;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;

/**
 * 网络状态监听广播
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

	private static Log logger = LogFactory.getLog(NetWorkStateReceiver.class);
	
	/**
	 * The intent's action is not checked, so every broadcast delivered here triggers the check.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// 网络开启 
		if (ServiceOperat.isNetworkConnected(context)) {
			logger.debug("【Network is open...】");
			// 启动服务
			ServiceOperat.connectServer(context);
			
		} else {
			logger.debug("【Network is close...】");
			// 停止服务
			ServiceOperat.disConnectServer(context);
		}
	}

}
