/*
 * Polls a remote notice endpoint each time the service starts, posting the highest notice index
 * stored so far. The asynchronous handler parses the JSON reply and turns notice-type rows into
 * NoticeData entries inserted into the notice provider. Rows of the share-content type overwrite
 * the app info content instead. When at least one row was parsed, the stored "notice_index"
 * advances to the largest opId seen. The noticeDatas list carries entries from the parse loop to
 * the insert loop.
 */
package com.welravia.SmsHelper.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.data.NoticeData;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeFetchService extends Service {

	private static final Log logger = LogFactory.getLog(NoticeFetchService.class);
	/**
	 * Type codes as sent by the server; translateNoticeType maps some of them onto these same
	 * values for local storage.
	 */
	private static final int NOTICE = 0;
	private static final int COMMOND_UPDATE_PUBLIC_KEY = 2;
	private static final int COMMOND_UPDATE_SHARE_FRIEND_SMS_CONTENT = 1;
	private static final int RECOMMAND_SMS = 3;
	private static final int CHINA_TELCOM_AD = 4;
	private static final int AWARD_ACTIVITY = 5;
	
	private static final int TOKEN_FETCH_NOTICE = 1;
	/**
	 * Cleared at the start of each successful reply and on any parse error, so a partly parsed
	 * batch is never inserted.
	 */
	private List<NoticeData> noticeDatas = new ArrayList<NoticeData>();
	
	private BackgroundQueryHandler mBackgroundQueryHandler = new BackgroundQueryHandler(this);
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Maps server type 4 to 2, 3 to 1 and 5 to 3, and every other type to 0. For example, a row
	 * with type 5 is stored with type 3.
	 */
	private int translateNoticeType(int msgType) {
		int result = NOTICE;
		if (msgType == CHINA_TELCOM_AD) {
			result = COMMOND_UPDATE_PUBLIC_KEY;
		} else if (msgType == RECOMMAND_SMS) {
			result = COMMOND_UPDATE_SHARE_FRIEND_SMS_CONTENT;
		} else if (msgType == AWARD_ACTIVITY) {
			result = RECOMMAND_SMS;
		} else {
			result = NOTICE;
		}
		return result;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logger.debug("获取公告服务......");
		// The highest opId saved by an earlier reply, or 0 on first run. It is sent as the request
		// index and passed as the cookie so the handler can compare against it.
		int maxNoticeIndex = AppPreference.getInt("notice_index", 0);
		int index = maxNoticeIndex;
		
		try {
			URI uri = new URI("http://notice.example/shs/app/notice!notice.action");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("index", index);
			mBackgroundQueryHandler.startPost(TOKEN_FETCH_NOTICE, maxNoticeIndex, uri, params);
		} catch(Exception e) {
			logger.debug(e.toString());
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 处理公告查询返回结果
	 * 返回内容：total 为公告总数，rows 为公告列表，每项包含 opId、type、content、time
	 */
	private class BackgroundQueryHandler extends AsyncHttpQueryHandle {
		public BackgroundQueryHandler(Context context) {
			super(context);
		}
		
		@Override
		protected void onPostComplete(int token, Object cookie, HttpJsonResult jsonresult) {
			logger.debug("jsonresult=" + jsonresult.toString());
			
			// An unsuccessful reply is ignored and leaves noticeDatas and the stored index
			// untouched.
			if (jsonresult.success()) {
				noticeDatas.clear();
				JSONObject jsonObj = jsonresult.getJsonResult();
				try {
					int total = jsonObj.getInt("total");
					// When total is 0 or less, no rows are read and the stored index stays as it
					// was.
					if (total > 0) {
						int maxNoticeIndex = (Integer)cookie;
						JSONArray items = jsonObj.getJSONArray("rows");
						for (int i = 0; i < items.length(); i++) {
							JSONObject obj = items.getJSONObject(i);
							// opId must arrive as a JSON integer and type as a string of digits.
							// Anything else throws into the catch below, which clears the list and
							// skips saving the index.
							int index = (Integer)obj.get("opId");
							int type = Integer.parseInt((String)obj.get("type"));
							String content = (String)obj.get("content");
							String time = (String)obj.get("time");
							// With a cookie of 7 and opIds 5, 9 and 8, the index ends at 9.
							maxNoticeIndex = Math.max(maxNoticeIndex, index);
							switch (type) {
								case NOTICE:
								case RECOMMAND_SMS:
								case CHINA_TELCOM_AD:
								case AWARD_ACTIVITY:
									NoticeData noticeData = new NoticeData();
									noticeData.setId(index);
									noticeData.setContent(content);
									noticeData.setType(translateNoticeType(type));
									noticeDatas.add(noticeData);
									break;
								// Share-content rows are not notices; non-empty content replaces
								// the content of the app info row with app_id 0.
								case COMMOND_UPDATE_SHARE_FRIEND_SMS_CONTENT:
									if (!TextUtils.isEmpty(content)) {
										ContentValues values = new ContentValues();
										values.put("content", content);
										int APP_ID_MMS_HELPER = 0;
										getContentResolver().update(AppDatas.CONTENT_APP_INFO_URI, values, "app_id=" + APP_ID_MMS_HELPER, null);
									}
									break;
								// Type 2 and unknown types only take part in advancing the index.
								default:
									break;
							}
						}
						
						// The index is saved only after the whole loop finishes without an
						// exception.
						if (items.length() > 0) {
							AppPreference.putInt("notice_index", maxNoticeIndex);
						}
					}
				} catch(Exception e) {
					logger.debug(e.toString());
					noticeDatas.clear();
				}
				
				// Each notice is inserted with its server opId as the row _id.
				for (NoticeData data : noticeDatas) {
					ContentValues values = new ContentValues();
					values.put("_id", data.getId());
					values.put("type", data.getType());
					values.put("content", data.getContent());
					getContentResolver().insert(AppDatas.CONTENT_NOTICE_URI, values);
				}
			}
		}
	}
}
