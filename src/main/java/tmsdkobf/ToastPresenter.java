package tmsdkobf;

import com.raltara.ui.view.hint.WifiToastAdapter;

/**
 * Presenter of the toast: says that Wi-Fi must be on when a connection is asked for while it is
 * off.
 */
public class ToastPresenter implements BasePresenter, cz.a {
    private WifiToastAdapter mAdapter;

    public ToastPresenter(WifiToastAdapter adapter) {
        mAdapter = adapter;
    }

    public void onWifiOff() {
        mAdapter.onWifiOff();
    }

    public void onWifiDisabled() {
    }

    public void b(WifiModel node) {
    }

    public void az() {
    }

    public void k(int errorCode) {
    }

    public void ay() {
    }

    public void a(int state, WifiModel node) {
    }

    public void a(WifiModel node) {
    }
}
