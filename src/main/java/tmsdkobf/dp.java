package tmsdkobf;

import android.util.Log;

/**
 * Debug log of the Wi-Fi SDK, off until PELMELIXWifiManager.setEnableLog(true).
 */
public class dp {
    private static final String TAG = "PELMELIXWifi";
    private static boolean sEnabled = false;

    public static void i(boolean enable) {
        sEnabled = enable;
    }

    public static void R(String msg) {
        h(TAG, msg);
    }

    public static void h(String tag, String msg) {
        if (sEnabled) {
            Log.d(tag, msg);
        }
    }
}
