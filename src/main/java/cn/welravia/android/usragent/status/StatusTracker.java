package cn.welravia.android.usragent.status;

/**
 * 记录在途的在线心跳数：发出时加一，结束（成功或失败）时减一。
 */
public final class StatusTracker {
    private static int pulsesInFlight = 0;

    public static synchronized void onPulseSent() {
        pulsesInFlight++;
    }

    public static synchronized void onPulseFinished() {
        if (pulsesInFlight > 0) {
            pulsesInFlight--;
        }
    }

    /**
     * 是否还有在线心跳未结束
     */
    public static synchronized boolean isPulsing() {
        return pulsesInFlight > 0;
    }
}
