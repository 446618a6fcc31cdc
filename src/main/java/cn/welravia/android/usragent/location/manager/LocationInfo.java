package cn.welravia.android.usragent.location.manager;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;

/**
 * 定位结果：省、市、区。
 */
public class LocationInfo {
    private final String province;
    private final String city;
    private final String district;

    public LocationInfo(String province, String city, String district) {
        this.province = province;
        this.city = city;
        this.district = district;
    }

    /**
     * 由经纬度反查地址，查不到时返回空结果
     */
    static LocationInfo fromCoordinates(Context context, double latitude, double longitude) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address a = addresses.get(0);
                return new LocationInfo(a.getAdminArea(), a.getLocality(), a.getSubLocality());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new LocationInfo(null, null, null);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public boolean isEmpty() {
        return blank(province) && blank(city) && blank(district);
    }

    /**
     * 省或市缺失即视为无效
     */
    public boolean isInvalid() {
        return blank(province) || blank(city);
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    @Override
    public String toString() {
        return province + " " + city + " " + district;
    }
}
