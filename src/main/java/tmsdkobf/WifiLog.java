/*
 * Gates debug logging on one static switch: d drops every message until setEnabled(true), and the
 * one-argument form logs under a fixed tag.
 */
package tmsdkobf;

import android.util.Log;

/**
 * Debug log of the Wi-Fi SDK, off until PELMELIXWifiManager.setEnableLog(true).
 */
public class WifiLog {
    private static final String TAG = "PELMELIXWifi";
    private static boolean sEnabled = false;

    public static void setEnabled(boolean enable) {
        sEnabled = enable;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sEnabled) {
            Log.d(tag, msg);
        }
    }
}
