/*
 * Reads and switches the Wi-Fi radio through the system WifiManager, which is looked up from the
 * application context on every call rather than kept, and shares one static instance. setEnabled
 * only asks for the change and returns; a refusal below API 29 is dropped with no log or panel.
 */
package tmsdkobf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import pelmelix.commonWifi.PELMELIXContext;

/**
 * The Wi-Fi radio: on/off. The change itself arrives later as WIFI_STATE_CHANGED, which
 * WifiController hands on.
 */
public class WifiRadio {
    private static final WifiRadio sInstance = new WifiRadio();

    public static WifiRadio getInstance() {
        return sInstance;
    }

    public boolean isEnabled() {
        return wifiManager().isWifiEnabled();
    }

    /**
     * From Android 10 an app may not switch Wi-Fi itself (setWifiEnabled returns false): the
     * system's Wi-Fi panel opens instead.
     */
    public void setEnabled(boolean enable) {
        if (!wifiManager().setWifiEnabled(enable) && Build.VERSION.SDK_INT >= 29) {
            WifiLog.d("setWifiEnabled refused, opening the Wi-Fi panel");
            // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from an application
            // context rather than an activity.
            PELMELIXContext.getApplicaionContext().startActivity(
                    new Intent(Settings.Panel.ACTION_WIFI).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private WifiManager wifiManager() {
        return (WifiManager) PELMELIXContext.getApplicaionContext().getSystemService(Context.WIFI_SERVICE);
    }
}
