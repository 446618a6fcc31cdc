package cn.welravia.android.usragent.location.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

/**
 * 基站定位：取 CDMA 基站的经纬度（单位 1/4 秒）反查地址。不是 CDMA 网络或基站不报经纬度时失败。
 */
public class CdmaLocator extends AsyncTask<String, Void, LocationInfo> {
    private final Context context;
    private LocateListener listener;

    public CdmaLocator(Context context) {
        this.context = context;
    }

    public void setListener(LocateListener listener) {
        this.listener = listener;
    }

    @Override
    protected LocationInfo doInBackground(String... params) {
        try {
            Object cell = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                    .getCellLocation();
            if (cell instanceof CdmaCellLocation) {
                CdmaCellLocation cdma = (CdmaCellLocation) cell;
                int lat = cdma.getBaseStationLatitude();
                int lon = cdma.getBaseStationLongitude();
                if (lat != CdmaCellLocation.INVALID_LAT_LONG && lon != CdmaCellLocation.INVALID_LAT_LONG) {
                    return LocationInfo.fromCoordinates(context, lat / 14400.0, lon / 14400.0);
                }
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
