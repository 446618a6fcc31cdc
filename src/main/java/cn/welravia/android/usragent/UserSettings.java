package cn.welravia.android.usragent;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 统计组件的设备信息与定位结果，保存在 "usragent_settings" 偏好文件中。
 */
public final class UserSettings {
    private static final String PREFS = "usragent_settings";
    private static boolean deviceTokenEnabled = true;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isDeviceTokenEnabled() {
        return deviceTokenEnabled;
    }

    /**
     * 首次取用时生成并保存
     */
    public static synchronized String getDeviceUuid(Context context) {
        String uuid = prefs(context).getString("device_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs(context).edit().putString("device_uuid", uuid).commit();
        }
        return uuid;
    }

    public static String getImsi(Context context) {
        try {
            String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                    .getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImei(Context context) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                    .getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getProvince(Context context) {
        return prefs(context).getString("province", "");
    }

    public static String getCity(Context context) {
        return prefs(context).getString("city", "");
    }

    public static String getDistrict(Context context) {
        return prefs(context).getString("district", "");
    }

    public static void setProvince(Context context, String province) {
        prefs(context).edit().putString("province", province).commit();
    }

    public static void setCity(Context context, String city) {
        prefs(context).edit().putString("city", city).commit();
    }

    public static void setDistrict(Context context, String district) {
        prefs(context).edit().putString("district", district).commit();
    }

    public static void setStreet(Context context, String street) {
        prefs(context).edit().putString("street", street).commit();
    }
}
