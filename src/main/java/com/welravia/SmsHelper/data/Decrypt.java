/*
 * Answers per-number encryption questions from two sources: a table read from the decrypt content
 * provider and the in-memory tempDecrypt map. init creates the static DecryptCache and also
 * creates tempDecrypt. The cache reloads every row on a background thread on each provider change,
 * then broadcasts both conversation-list and compose refresh actions. isEncryptSms checks whether
 * a number appears in either source; checkDbDecry and checkTempDecry check whether its state is 1.
 * All static helpers need init first.
 */
package com.welravia.SmsHelper.data;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.welravia.SmsHelper.data.provider.AppDatas;

import java.util.HashMap;
import java.util.Map;

public class Decrypt {
	private Long mId;
	private String mNumber;
	private Integer state;
	
	private static DecryptCache sDecryptCache;
	public static boolean mOpen = true;  //全局变量：是否开启加密
	
	/*
	 * 临时解密状态,key:号码，value:state(如果存在并且state为1，收到这个接收人或者作为发件箱就解密)
	 */
	public static Map<String,Integer> tempDecrypt;
	
	
	public static void init(Context context) {
		if (sDecryptCache == null) {
			sDecryptCache = new DecryptCache(context);
		}
		// Created only once, so entries persist across repeated init calls.
		if(tempDecrypt==null){
			tempDecrypt = new HashMap<String,Integer>();
		}
	}

	/**
	 * constructor
	 */
	private Decrypt() {
		super();
	}

	/**
	 * get decrypt by number
	 * 
	 * @param number
	 * @return
	 */
	public static Decrypt get(String number) {
		return sDecryptCache.get(number);
	}

	/**
	 * get id
	 * 
	 * @return the mId
	 */
	public Long getId() {
		return mId;
	}

	/**
	 * get number
	 * 
	 * @return the mNumber
	 */
	public String getNumber() {
		return mNumber;
	}

	/**
	 * get state
	 * 
	 * @return the state
	 */
	public Integer getState() {
		return state;
	}
	
	/**
	 * set state
	 */
	public void setState(Integer state) {
		this.state = state;
	}
	
	/**
	 * 判断收件人号码或发件人号码是否存在  tempDecrypt或者decrypt
	 * @param number
	 * @return
	 */
	public static boolean isEncryptSms(String number){
		
		// Presence alone counts here: a number in either source gives true whatever its state.
		if(Decrypt.get(number)!=null||tempDecrypt.containsKey(number)){
			return true;
		}
		return false;
	}
	
	/**
	 * 判断decrypt数据库里是否存在收件人或发件人,并且状态值为1
	 * @param number
	 * @return
	 */
	public static boolean checkDbDecry(String number){
		boolean isDecry = false;
		
		// A number qualifies if either source has state 1; the table check comes second and can
		// only set the flag, never clear it.
		if(tempDecrypt.containsKey(number)&&tempDecrypt.get(number) == 1){
			isDecry = true;
		}
		// Each Decrypt.get call rescans the cache, so this line scans it twice when the number is
		// found.
		if(Decrypt.get(number)!=null&&Decrypt.get(number).getState().equals(1)){
			isDecry = true;
		}
		
		return isDecry;
	}
	
	/**
	 * 判断tempDecrypt里是否存在收件人或发件人,并且状态值为1
	 * @param number
	 * @return
	 */
	public static boolean checkTempDecry(String number){
		boolean isDecry = false;
		
		if(tempDecrypt.containsKey(number)&&tempDecrypt.get(number) == 1){
			isDecry = true;
		}
		
		return isDecry;
		
	}

	/**
	 * decrypt cache
	 */
	static class DecryptCache {
		// table Decrypt's columns
		private static final String[] DECRYPT_PROJECTION = new String[] {
				"_id", "number", "state"};
		private static final int ID_COLUMN = 0;
		private static final int NUMBER_COLUMN = 1;
		private static final int STATE_COLUMN = 2;

		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				System.out.println("handleMessage......");
				super.handleMessage(msg);
			}
		};

		private final Map<String, Decrypt> mCache = new HashMap<String, Decrypt>();
		final Context mContext;

		/**
		 * constructor
		 * 
		 * @param context
		 */
		DecryptCache(Context context) {
			mContext = context;

			// notifyForDescendants is true, so changes under any child URI also trigger a reload.
			mContext.getContentResolver().registerContentObserver(
					AppDatas.CONTENT_DECRYPT_URI, true,
					new DecryptContentObserver(mHandler));
			init();
		}
	
		/**
		 * get one decrypt by number
		 * 
		 * @param number
		 * @return
		 */
		public synchronized Decrypt get(String number) {
			
			// Any exception during the scan, such as one from a null number, is swallowed and
			// yields null.
			try {
				for (String key : mCache.keySet()) {
					// Keys are tested as prefixes, but an entry is returned only when the number
					// equals its key, so the result is the entry stored under that exact number.
					if (number.startsWith(key)) {
						Decrypt decrypt = mCache.get(key);
						if (number.equals(key)) {
							return decrypt;
						}
					}
				}
			} catch (Exception e) {
			}
			return null;
		}

		private void init() {
			System.out.println("init decrypt info. ....");
			new Thread(new Runnable() {
				public void run() {
					fill();
					Intent intentConversationList = new Intent(
							"BROADCAST.UI.CONVERSATION_LIST_REFRESH");
					// Both refresh broadcasts follow fill, so the conversation list and compose
					// screens redraw from the reloaded cache.
					mContext.sendBroadcast(intentConversationList);
					Intent intentCompose = new Intent(
							"BROADCAST.UI.COMPOSE_MESSAGE_REFRESH");
					mContext.sendBroadcast(intentCompose);
				}
			}).start();
		}

		final synchronized void fill() {
			Cursor c = mContext.getContentResolver().query(
					AppDatas.CONTENT_DECRYPT_URI, DECRYPT_PROJECTION, null,
					null, null);

			mCache.clear();
			while (c.moveToNext()) {
				Decrypt dt = new Decrypt();
				dt.mId = c.getLong(ID_COLUMN);
				dt.mNumber = c.getString(NUMBER_COLUMN);
				dt.state = c.getInt(STATE_COLUMN);
				// Entries are keyed by number, so a later row with the same number replaces an
				// earlier one.
				mCache.put(dt.mNumber, dt); 
			}
			c.close();
		}

		private class DecryptContentObserver extends ContentObserver {

			public DecryptContentObserver(Handler handler) {
				super(handler);
			}

			@Override
			public void onChange(boolean selfChange) {
				init();
			}

		}
	}
}
