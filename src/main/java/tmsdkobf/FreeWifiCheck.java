/*
 * Runs a single free Wi-Fi list check for an outside listener. A cached result answers at once;
 * otherwise a one-shot ListCallback waits for the next finished check and then removes itself.
 */
package tmsdkobf;

import com.raltara.ui.PELMELIXWifiManager;

/**
 * Free Wi-Fi check: one list check, whose result goes to the listener's onWifiListCheckFinish.
 */
public class FreeWifiCheck {
    public void start(final PELMELIXWifiManager.PELMELIXWifiResultListener listener) {
        final WifiController controller = WifiController.getInstance();
        Integer cached = controller.cachedCode();
        if (cached != null) {
            listener.onWifiListCheckFinish(cached);
            return;
        }
        // Registered before check() because check can finish synchronously when Wi-Fi is off or
        // permission is missing, and that result must still reach the listener.
        controller.addCallback(new WifiController.ListCallback() {
            public void onWifiEnabled() {
            }

            public void onCheckStarted() {
            }

            public void onCheckFinished(int code) {
                controller.removeCallback(this);
                listener.onWifiListCheckFinish(code);
            }

            public void onWifiDisabled() {
            }
        });
        controller.check();
    }
}
