/*
 * Decides after each list check whether the no-Wi-Fi panel shows and with which message: Wi-Fi
 * off, no permission, or no networks. Any check start, or Wi-Fi coming on, hides the panel.
 */
package tmsdkobf;

import com.raltara.ui.WifiStateCode;
import com.raltara.ui.view.hint.WifiNoneAdapter;

/**
 * Presenter of the no-Wi-Fi panel: shown with the reason when a list check leaves the list empty.
 */
public class NoWifiPresenter implements BasePresenter, WifiController.ListCallback {
    private WifiNoneAdapter mAdapter;

    public NoWifiPresenter(WifiNoneAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * The panel's refresh button: a list check now.
     */
    public void refresh() {
        // This also switches the controller into UI mode and starts its periodic checks, not just
        // a single one.
        WifiController.getInstance().startUpdateTask(true);
    }

    public void onWifiEnabled() {
        mAdapter.setViewGone();
    }

    public void onCheckStarted() {
        mAdapter.setViewGone();
    }

    public void onCheckFinished(int code) {
        if (code == WifiStateCode.UPDATE_WIFI_OFF) {
            onWifiDisabled();
        } else if (code == WifiStateCode.UPDATE_NO_PERMISSION) {
            mAdapter.onNoPermission();
            mAdapter.setViewVisible();
        } else if (WifiController.getInstance().getItems().isEmpty()) {
            mAdapter.onNoData();
            mAdapter.setViewVisible();
        } else {
            mAdapter.setViewGone();
        }
    }

    public void onWifiDisabled() {
        mAdapter.onNoWifi();
        mAdapter.setViewVisible();
    }
}
