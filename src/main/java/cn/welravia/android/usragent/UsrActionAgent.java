package cn.welravia.android.usragent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.welravia.android.usragent.location.manager.LocationService;
import cn.welravia.android.usragent.net.DeviceTokenUtil;
import cn.welravia.android.usragent.net.Logger;
import cn.welravia.android.usragent.net.ServerClient;
import cn.welravia.android.usragent.status.StatusTracker;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户行为统计：启动时定位后发送在线心跳；点击与退出先记在本地，onUploadData 时一次发出。
 */
public final class UsrActionAgent {
    private static final String PREFS = "usragent_actions";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * 每次请求都带的设备信息
     */
    static JSONObject newRequest(Context context, String event) throws Exception {
        JSONObject json = new JSONObject();
        json.put("event", event);
        json.put("deviceToken", DeviceTokenUtil.getDeviceToken(context));
        json.put("uuid", UserSettings.getDeviceUuid(context));
        json.put("imsi", UserSettings.getImsi(context));
        json.put("imei", UserSettings.getImei(context));
        json.put("package", context.getPackageName());
        json.put("time", System.currentTimeMillis());
        return json;
    }

    public static void onAppStart(final Context context) {
        prefs(context).edit().putLong("start_time", System.currentTimeMillis()).commit();
        if (StatusTracker.isPulsing()) {
            return;
        }
        // 定位结束（成功或失败）后再发心跳，带上省市区
        new LocationService(context, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    JSONObject json = newRequest(context, "start");
                    json.put("province", UserSettings.getProvince(context));
                    json.put("city", UserSettings.getCity(context));
                    json.put("district", UserSettings.getDistrict(context));
                    new ServerClient(context).sendOnlinePulse(json.toString(),
                            new ServerClient.ResultCallback() {
                                @Override
                                public void excute(String str) {
                                    Logger.info("onlinepulse", "reply: " + str);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).locate();
    }

    public static void onAppEnd(Context context) {
        long start = prefs(context).getLong("start_time", System.currentTimeMillis());
        record(context, "end", String.valueOf(System.currentTimeMillis() - start));
    }

    public static void onClick(Context context, String label) {
        record(context, "click", label);
    }

    private static synchronized void record(Context context, String type, String value) {
        try {
            JSONArray actions = new JSONArray(prefs(context).getString("actions", "[]"));
            JSONObject action = new JSONObject();
            action.put("type", type);
            action.put("value", value);
            action.put("time", System.currentTimeMillis());
            actions.put(action);
            prefs(context).edit().putString("actions", actions.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在后台线程发出积累的记录，服务器应答后删去已发出的部分
     */
    public static void onUploadData(final Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONArray actions = new JSONArray(prefs(context).getString("actions", "[]"));
                    if (actions.length() == 0) {
                        return;
                    }
                    JSONObject json = newRequest(context, "behavior");
                    json.put("actions", actions);
                    if (new ServerClient(context).sendBehaviorPulse(json.toString())) {
                        synchronized (UsrActionAgent.class) {
                            JSONArray now = new JSONArray(prefs(context).getString("actions", "[]"));
                            JSONArray rest = new JSONArray();
                            for (int i = actions.length(); i < now.length(); i++) {
                                rest.put(now.get(i));
                            }
                            prefs(context).edit().putString("actions", rest.toString()).commit();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
