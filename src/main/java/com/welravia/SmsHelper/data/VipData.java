/*
 * Keeps an in-memory copy of the rows behind the vips content URI, keyed by number, and answers
 * lookups through the static get. init must run before get, because get reads the shared cache
 * without a null check. The single VipCache registers a content observer and starts a background
 * reload. Each reload replaces the map under the cache's lock and then broadcasts a
 * conversation-list refresh.
 */
package com.welravia.SmsHelper.data;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.welravia.SmsHelper.data.provider.AppDatas;

import java.util.HashMap;
import java.util.Map;

public class VipData {

    private Long id;
    private String number;

    /**
     * Shared by every caller of get; only init assigns it, and only while it is still null.
     */
    private static VipCache sVipCache;

    public static void init(Context context) {
        // Repeat calls are ignored, so only the first context passed is kept and only one observer
        // is ever registered.
        if (sVipCache == null) {
            sVipCache = new VipCache(context);
        }
    }

    private VipData() {

    }

    public static VipData get(String number) {
        return sVipCache.get(number);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    static class VipCache {
        final Context mContext;

        private static final String[] VIP_PROJECTION = new String[] {
            AppDatas.VipsColumn.ID,
            AppDatas.VipsColumn.NUMBER
        };

        private static final int ID_COLUMN = 0;
        private static final int NUMBER_COLUMN = 1;

        private final Map<String, VipData> mCache;

        private Handler mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                System.out.println("handleMessage......");
                super.handleMessage(msg);
            };
        };

        VipCache(Context context) {
            mCache = new HashMap<String, VipData>();
            mContext = context;
            // Passing true for descendants makes changes under child paths of the vips URI trigger
            // a reload as well; each change reruns init.
            mContext.getContentResolver().registerContentObserver(
                    AppDatas.CONTENT_VIPS_URI, true, new VipContentObserver(mHandler));
            init();
        }

        /**
         * Returns the row whose stored number equals the argument, or null when none does.
         */
        public synchronized VipData get(String number) {
            // This is a linear scan with equals rather than a hashed lookup, so a null argument
            // matches nothing and yields null.
            for (String num : mCache.keySet()) {
                if (num.equals(number)) {
                    return mCache.get(num);
                }
            }
            return null;
        }

        private void init() {
            System.out.println("init.....");
            // The query runs off the calling thread, and each call, including each observer
            // callback, starts its own new thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    fill();
                    Intent intent = new Intent("BROADCAST.UI.CONVERSATION_LIST_REFRESH");
                    mContext.sendBroadcast(intent);
                }
            }).start();
        }

        private class VipContentObserver extends ContentObserver {

            public VipContentObserver(Handler handler) {
                super(handler);
            }

            @Override
            public void onChange(boolean selfChange) {
                init();
            }
        }

        final synchronized void fill() {
            Cursor c = mContext.getContentResolver().query(AppDatas.CONTENT_VIPS_URI,
                    VIP_PROJECTION, null, null, null);
            // The map is cleared after the query but inside the lock, so a concurrent get waits
            // and then sees only the new rows.
            mCache.clear();
            while (c.moveToNext()) {
                VipData vip = new VipData();
                vip.id = c.getLong(ID_COLUMN);
                vip.number = c.getString(NUMBER_COLUMN);
                // Rows sharing a number overwrite each other, so the last such row in cursor order
                // wins.
                mCache.put(vip.number, vip);
            }
            c.close();
        }
    }
}
