/*
 * Resolves the device's province, city and district, stores them in UserSettings, then tells the
 * caller's Handler whether it worked. locate starts a cell-based lookup. An empty result or a
 * failure falls back to an IP-based lookup, and either path ends in applyLocation. applyLocation
 * writes the fields and sends message 0 for a usable result, or resets them to the unknown marker
 * and sends 1. Both lookups report through LocateListener callbacks, so the outcome arrives after
 * locate has returned.
 */
package cn.welravia.android.usragent.location.manager;

import android.content.Context;
import android.os.Handler;

import cn.welravia.android.usragent.UserSettings;
import cn.welravia.android.usragent.net.Logger;

public final class LocationService {
    /**
     * Optional; when null, results are still saved but nobody is notified.
     */
    Handler handler;
    Context context;

    public LocationService(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Each call builds a fresh locator, so repeated calls run independent lookups.
     */
    public final void locate() {
        CdmaLocator locator = new CdmaLocator(this.context);
        locator.setListener(new LocateListener() {

            @Override
            public void onResult(Object arg0) {
                LocationInfo location = (LocationInfo) arg0;
                // An empty cell result is handled like a failure: it goes to the IP lookup and is
                // not stored.
                if (location.isEmpty()) {
                    locateByIp();
                    Logger.verbose("locate", "mCdmaLocation noresult");
                } else {
                    applyLocation(location);
                    Logger.verbose("locate", "定位结果： cdma : " + location.toString());
                }
            }

            @Override
            public void onFailure() {
                locateByIp();
                Logger.verbose("locate", "mCdmaLocation fail");
            }

        });
        // The single empty-string argument only fills execute's varargs.
        locator.execute(new String[]{""});
    }

    // 基站定位无结果或失败时改用IP定位
    private void locateByIp() {
        IpLocator iplocator = new IpLocator(this.context);
        iplocator.setListener(new LocateListener() {

            @Override
            public void onResult(Object arg0) {
                LocationInfo location = (LocationInfo) arg0;
                applyLocation(location);
                Logger.verbose("locate", "定位结果： ip : " + location.toString());
            }

            @Override
            public void onFailure() {
                // Passing null sends control into applyLocation's invalid branch, so the stored
                // fields end up reset and message 1 is sent.
                applyLocation(null);
                Logger.verbose("locate", "定位结果： " + "失败" + " 。 ");
            }

        });
        iplocator.execute(new String[]{""});
    }

    // 保存定位结果；结果无效时置为"未知"，并通知handler
    private void applyLocation(LocationInfo location) {
        // The reset is skipped when province, city and district already all hold the marker;
        // street is not part of that check, and message 1 is sent either way.
        if (location == null || location.isInvalid()) {
            if (!("未知".equals(UserSettings.getProvince(this.context))
                    && "未知".equals(UserSettings.getCity(this.context)) && "未知"
                    .equals(UserSettings.getDistrict(this.context)))) {
                UserSettings.setProvince(this.context, "未知");
                UserSettings.setCity(this.context, "未知");
                UserSettings.setDistrict(this.context, "未知");
                UserSettings.setStreet(this.context, "未知");
            }
            if (this.handler != null) {
                this.handler.sendEmptyMessage(1);
            }
        } else {
            UserSettings.setProvince(this.context, location.getProvince());
            UserSettings.setCity(this.context, location.getCity());
            UserSettings.setDistrict(this.context, location.getDistrict());
            // Street is never taken from the result; only the three higher levels are stored.
            UserSettings.setStreet(this.context, "未知");
            if (this.handler != null) {
                this.handler.sendEmptyMessage(0);
            }
        }
    }
}
