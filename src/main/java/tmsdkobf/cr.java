package tmsdkobf;

import com.raltara.ui.PELMELIXWifiManager;

/**
 * Free Wi-Fi check: one list check, whose result goes to the listener's onWifiListCheckFinish.
 */
public class cr {
    public void a(final PELMELIXWifiManager.PELMELIXWifiResultListener listener) {
        final cz controller = cz.aP();
        Integer cached = controller.cachedCode();
        if (cached != null) {
            listener.onWifiListCheckFinish(cached);
            return;
        }
        controller.a(new cz.b() {
            public void onWifiEnabled() {
            }

            public void ax() {
            }

            public void j(int code) {
                controller.remove(this);
                listener.onWifiListCheckFinish(code);
            }

            public void onWifiDisabled() {
            }
        });
        controller.check();
    }
}
