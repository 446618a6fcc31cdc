/*
 * Keeps the logged-in volunteer's session and profile as one JSON string in AppPreference under
 * "iv_account". saveAccountInfo builds that JSON from the login credentials and the server's
 * profile object, and stamps the current time. getAccountInfo parses it back into an instance, and
 * falls back to a blank instance when nothing is stored or parsing fails. clearAccontInfo writes
 * an empty string, so later reads also yield a blank instance. expired() checks the stored login
 * time against a 30-minute window.
 */
package com.welravia.SmsHelper.activity.volunteer;

import android.text.TextUtils;

import com.welravia.SmsHelper.AppPreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户信息
 */
public class AccountInfo {

	/**
	 * JSON keys shared by saveAccountInfo and getAccountInfo; renaming one makes earlier saved
	 * records fail to parse, because getString on a missing key throws and the whole record is
	 * discarded.
	 */
	public static final String ITEM_SESSION_ID = "sessionId";
	public static final String ITEM_ACCOUNT = "account";
	public static final String ITEM_LOGIN_TIME = "loginTime";
	public static final String ITEM_USER_NAME = "userName";
	public static final String ITEM_PASSWORD = "password";
	public static final String ITEM_THUMB_URL = "thumb_url";
	public static final String ITEM_LEVEL_TITLE = "levelTitle";
	public static final String ITEM_STAFF_TIME = "staffTime";
	public static final String ITEM_STAFF_SCORE = "staffScore";
	public static final String ITEM_PHONE = "phone";
	/**
	 * Session lifetime in milliseconds: 1800000 ms is 30 minutes after loginTime.
	 */
	private static final long EXPIRE_SPAN = 1800000L;

	private String sessionId;// 会话ID
	private String account;// 账号
	/**
	 * Defaults to 0, so a blank instance from getAccountInfo always counts as expired.
	 */
	private long loginTime = 0L;// 登录时间
	private String userName;// 中文姓名
	private String password;// 密码
	private String thumbUrl;// 缩略图URL
	private int staffTime = 0; // 志愿时长
	private int staffScore = 0; // 志愿积分
	private String levelTitle; // 禾苗到奉献者
	private String phone;// 电话号码
	
	/**
	 * 是否过期
	 * @return
	 */
	public boolean expired() {
		// Strict comparison: with loginTime 1,000,000 the session expires once the clock passes
		// 2,800,000; at exactly 2,800,000 it is still valid.
		return loginTime + EXPIRE_SPAN < System.currentTimeMillis();
	}
	
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public int getStaffTime() {
		return staffTime;
	}

	public void setStaffTime(int staffTime) {
		this.staffTime = staffTime;
	}
	
	public int getStaffScore() {
		return staffScore;
	}

	public void setStaffScore(int staffScore) {
		this.staffScore = staffScore;
	}

	public String getLevelTitle() {
		return levelTitle;
	}

	public void setLevelTitle(String levelTitle) {
		this.levelTitle = levelTitle;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	/**
	 * 获取存储的账户信息
	 * @return
	 */
	public static AccountInfo getAccountInfo() {
	    AccountInfo info = new AccountInfo();
	    // The empty default means "no account stored", which returns an instance with null strings
	    // and zero counts.
	    String accountInfo = AppPreference.getString("iv_account", "");
	    if (!TextUtils.isEmpty(accountInfo)) {
	        try {
	            // getString, getLong and getInt throw JSONException on a missing key or wrong
	            // type, so one bad field discards every field.
	            JSONObject jsonInfo = new JSONObject(accountInfo);
	            info.setSessionId(jsonInfo.getString(ITEM_SESSION_ID));
	            info.setAccount(jsonInfo.getString(ITEM_ACCOUNT));
	            info.setLoginTime(jsonInfo.getLong(ITEM_LOGIN_TIME));
	            info.setUserName(jsonInfo.getString(ITEM_USER_NAME));
	            info.setPassword(jsonInfo.getString(ITEM_PASSWORD));
	            info.setThumbUrl(jsonInfo.getString(ITEM_THUMB_URL));
	            info.setStaffTime(jsonInfo.getInt(ITEM_STAFF_TIME));
	            info.setStaffScore(jsonInfo.getInt(ITEM_STAFF_SCORE));
	            info.setLevelTitle(jsonInfo.getString(ITEM_LEVEL_TITLE));
	            info.setPhone(jsonInfo.getString(ITEM_PHONE));
            } catch (JSONException e) {
                e.printStackTrace();
                // Replaces the partly filled object so callers never get a mix of stored and
                // default values.
                info = new AccountInfo();
            }
	    }
	    return info;
	}
	
	/**
	 * 保存账户信息
	 * @param sessionId
	 * @param account
	 * @param password
	 * @param jsonObject
	 * @throws Exception 
	 */
	public static void saveAccountInfo(String sessionId, String account, String password, JSONObject jsonObject) throws Exception {
        String thumbUrl;
        String levelTitle;
        String userName;
        int staffTime;
        int staffScore;
        String phone;
        
        // The thumbnail URL is the site prefix followed by the profile's "PHONE" value; a missing
        // key throws JSONException out of this method.
        thumbUrl = jsonObject.getString("PHONE") == null ? null : "http://volunteer.example" + jsonObject.getString("PHONE");
        // Reads the remaining server profile fields; any throw here happens before the put below,
        // so the previously stored account stays intact.
        levelTitle = jsonObject.getString("LEVEL_TITLE");
        userName = jsonObject.getString("CH_SURE");
        staffTime = jsonObject.getInt("STAFF_TIMES");
        staffScore = jsonObject.getInt("STAFF_SCORE");
        phone = jsonObject.getString("MOBILE");
        
        JSONObject realJsonInfo = new JSONObject();
        realJsonInfo.put(ITEM_SESSION_ID, sessionId);
        realJsonInfo.put(ITEM_ACCOUNT, account);
        realJsonInfo.put(ITEM_PASSWORD, password);
        realJsonInfo.put(ITEM_THUMB_URL, thumbUrl);
        realJsonInfo.put(ITEM_LEVEL_TITLE, levelTitle);
        realJsonInfo.put(ITEM_USER_NAME, userName);
        // The save moment becomes the login time, which restarts the window checked by expired().
        realJsonInfo.put(ITEM_LOGIN_TIME, System.currentTimeMillis());
        realJsonInfo.put(ITEM_STAFF_TIME, staffTime);
        realJsonInfo.put(ITEM_STAFF_SCORE, staffScore);
        realJsonInfo.put(ITEM_PHONE, phone);
        
        // Replaces the whole stored record in one write.
        AppPreference.putString("iv_account", realJsonInfo.toString());
	}
	
	/**
	 * 清空账户信息
	 */
	public static void clearAccontInfo() {
	    // Stores an empty string rather than removing the key; getAccountInfo treats empty as no
	    // account.
	    AppPreference.putString("iv_account", "");
	}
}
