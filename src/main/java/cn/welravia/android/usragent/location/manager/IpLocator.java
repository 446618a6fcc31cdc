package cn.welravia.android.usragent.location.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

/**
 * 网络定位：取网络（Wi-Fi/IP）给出的最近位置反查地址。没有网络位置时失败。
 */
public class IpLocator extends AsyncTask<String, Void, LocationInfo> {
    private final Context context;
    private LocateListener listener;

    public IpLocator(Context context) {
        this.context = context;
    }

    public void setListener(LocateListener listener) {
        this.listener = listener;
    }

    @Override
    protected LocationInfo doInBackground(String... params) {
        try {
            Location location = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                return LocationInfo.fromCoordinates(context, location.getLatitude(),
                        location.getLongitude());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(LocationInfo result) {
        if (listener == null) {
            return;
        }
        if (result == null) {
            listener.onFailure();
        } else {
            listener.onResult(result);
        }
    }
}
