/*
 * Listens only for onWifiOff, which WifiController.connect sends when a connection is asked for
 * while Wi-Fi is disabled, and has the toast adapter show it; every other connection event is
 * ignored.
 */
package tmsdkobf;

import com.raltara.ui.view.hint.WifiToastAdapter;

/**
 * Presenter of the toast: says that Wi-Fi must be on when a connection is asked for while it is
 * off.
 */
public class ToastPresenter implements BasePresenter, WifiController.ConnectionCallback {
    private WifiToastAdapter mAdapter;

    public ToastPresenter(WifiToastAdapter adapter) {
        mAdapter = adapter;
    }

    public void onWifiOff() {
        mAdapter.onWifiOff();
    }

    public void onWifiDisabled() {
    }

    public void onConnected(WifiModel node) {
    }

    public void onDisconnected() {
    }

    public void onConnectionFailed(int errorCode) {
    }

    public void onCancelled() {
    }

    public void onProgress(int state, WifiModel node) {
    }

    public void onConnecting(WifiModel node) {
    }
}
