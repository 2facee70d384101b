/*
 * Forwards only Wi-Fi on and off to the switch adapter and ignores list check start and finish, so
 * the switch changes only on the controller's Wi-Fi state broadcasts.
 */
package tmsdkobf;

import com.raltara.ui.view.hint.WifiSwitchAdapter;

/**
 * Presenter of the Wi-Fi switch: follows Wi-Fi going on and off (on the main thread).
 */
public class SwitchPresenter implements BasePresenter, WifiController.ListCallback {
    private WifiSwitchAdapter mAdapter;

    public SwitchPresenter(WifiSwitchAdapter adapter) {
        mAdapter = adapter;
    }

    public void onWifiEnabled() {
        mAdapter.onWifiEnabled();
    }

    public void onCheckStarted() {
    }

    public void onCheckFinished(int code) {
    }

    public void onWifiDisabled() {
        mAdapter.onWifiDisabled();
    }
}
