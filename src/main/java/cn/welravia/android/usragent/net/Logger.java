package cn.welravia.android.usragent.net;

import android.util.Log;

/**
 * 统计组件的日志，统一使用 "usragent" 标签，可带子标签。
 */
public final class Logger {
    private static final String TAG = "usragent";

    private static String tagged(String tag, String msg) {
        return "[" + tag + "] " + msg;
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(TAG, tagged(tag, msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(TAG, tagged(tag, msg));
    }

    public static void error(String tag, String msg) {
        Log.e(TAG, tagged(tag, msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(TAG, tagged(tag, msg));
    }

    public static void verbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(TAG, tagged(tag, msg));
    }
}
