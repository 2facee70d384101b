package tmsdkobf;

import com.raltara.ui.WifiStateCode;
import com.raltara.ui.view.hint.WifiNoneAdapter;

/**
 * Presenter of the no-Wi-Fi panel: shown with the reason when a list check leaves the list empty.
 */
public class NoWifiPresenter implements BasePresenter, cz.b {
    private WifiNoneAdapter mAdapter;

    public NoWifiPresenter(WifiNoneAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * The panel's refresh button: a list check now.
     */
    public void refresh() {
        cz.aP().g(true);
    }

    public void onWifiEnabled() {
        mAdapter.setViewGone();
    }

    public void ax() {
        mAdapter.setViewGone();
    }

    public void j(int code) {
        if (code == WifiStateCode.UPDATE_WIFI_OFF) {
            onWifiDisabled();
        } else if (code == WifiStateCode.UPDATE_NO_PERMISSION) {
            mAdapter.onNoPermission();
            mAdapter.setViewVisible();
        } else if (cz.aP().getItems().isEmpty()) {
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
