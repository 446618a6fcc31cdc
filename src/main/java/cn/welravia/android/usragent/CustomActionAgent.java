package cn.welravia.android.usragent;

import android.content.Context;

import cn.welravia.android.usragent.net.Logger;
import cn.welravia.android.usragent.net.ServerClient;

import java.util.Map;

import org.json.JSONObject;

/**
 * 自定义事件：立即以动作心跳发给统计服务器。
 */
public final class CustomActionAgent {

    public static void sendCustomReport(Context context, String key, Map<String, String> values) {
        try {
            JSONObject json = UsrActionAgent.newRequest(context, "custom");
            json.put("key", key);
            JSONObject data = new JSONObject();
            for (Map.Entry<String, String> entry : values.entrySet()) {
                data.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
            }
            json.put("values", data);
            new ServerClient(context).sendMotionPulse(json.toString(), new ServerClient.ResultCallback() {
                @Override
                public void excute(String str) {
                    Logger.info("motionpulse", "reply: " + str);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
