/*
 * Builds a device token from stored identifiers by nesting two uppercase-hex MD5 digests, and
 * offers a blank-string check. getDeviceToken returns null unless a probe class can be loaded and
 * UserSettings enables the token.
 */
package cn.welravia.android.usragent.net;

import android.content.Context;

import cn.welravia.android.usragent.UserSettings;

import java.security.MessageDigest;

public class DeviceTokenUtil {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
            'B', 'C', 'D', 'E', 'F'};

    // 获取device_token
    public static String getDeviceToken(Context context) {
        String devicetoken = null;
        try {
            // Presence probe only; if the class cannot be loaded the method returns null at once.
            DeviceTokenUtil.class.getClassLoader().loadClass("com.welravia.android.mc.MCRegistration");
        } catch (Exception e) {
            return devicetoken;
        }
        if (UserSettings.isDeviceTokenEnabled()) {
            devicetoken = UserSettings.getDeviceUuid(context).replaceAll("-", "");

            String imsi = UserSettings.getImsi(context);
            String imei = UserSettings.getImei(context);
            // A missing, empty or "0" IMEI becomes "-1", so "" and " 0 " both give "-1"; a null
            // IMSI is concatenated as the text "null".
            if (imei == null || imei.equals("") || imei.trim().equals("0")) {
                imei = "-1";
            }
            String temp = md5(imsi + imei);

            // The token is md5(md5(imsi + imei) + uuid without dashes), 32 uppercase hex
            // characters.
            devicetoken = md5(temp + devicetoken);
            Logger.verbose("devicetoken = " + devicetoken);
        }
        return devicetoken;
    }

    // md5加密
    private static String md5(String str) {
        String result;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(str.getBytes("UTF-8"));
            byte[] bytes = md.digest();
            StringBuilder sb = new StringBuilder(bytes.length << 1);
            for (int i = 0; i < bytes.length; i++) {
                // Each byte gives its high nibble, then its low nibble: 0x3C gives "3C", and -1
                // (0xFF) gives "FF" because the mask and unsigned shift drop the sign bits.
                sb.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
                sb.append(HEX_DIGITS[bytes[i] & 0xf]);
            }
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Callers get an empty string, not null, if hashing fails.
            result = "";
        }
        return result;
    }

    /**
     * True for null, for whitespace-only text, or for any casing of "null" with spaces around it,
     * such as " NULL ".
     */
    public static boolean isNullOrBlank(String str) {
        return str == null || str.trim().equals("")
                || str.trim().toLowerCase().equals("null");
    }
}
