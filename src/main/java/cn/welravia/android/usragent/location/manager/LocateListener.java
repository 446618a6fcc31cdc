package cn.welravia.android.usragent.location.manager;

/**
 * 定位回调，onResult 收到 LocationInfo
 */
public interface LocateListener {
    void onResult(Object result);

    void onFailure();
}
