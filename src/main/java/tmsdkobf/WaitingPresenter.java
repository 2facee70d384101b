/*
 * Shows the waiting panel only while a check runs and nothing is listed yet, so an existing list
 * is never covered.
 */
package tmsdkobf;

import com.raltara.ui.view.hint.WifiWaitingAdapter;

/**
 * Presenter of the waiting panel: shown while a list check runs on an empty list.
 */
public class WaitingPresenter implements BasePresenter, WifiController.ListCallback {
    private WifiWaitingAdapter mAdapter;

    public WaitingPresenter(WifiWaitingAdapter adapter) {
        mAdapter = adapter;
    }

    public void onWifiEnabled() {
    }

    /**
     * Checks that end early because Wi-Fi is off or permission is missing never call
     * onCheckStarted, so the panel stays hidden in those cases.
     */
    public void onCheckStarted() {
        if (WifiController.getInstance().getItems().isEmpty()) {
            mAdapter.setViewVisible();
        }
    }

    public void onCheckFinished(int code) {
        mAdapter.setViewGone();
    }

    public void onWifiDisabled() {
        mAdapter.setViewGone();
    }
}
