/*
 * Mirrors WifiController's connection state onto the connection bar adapter. onResume redraws from
 * the controller's current state and network, and the ConnectionCallback methods redraw on each
 * event as it arrives. restore passes the bar's cancel or dismiss to the controller and shows a
 * failure dialog when the network could not be released. Error codes and Wi-Fi-off requests are
 * not acted on here; progress only passes its stage number to the adapter.
 */
package tmsdkobf;

import com.raltara.ui.view.connectionview.WifiConnectionAdapter;
import com.raltara.ui.view.dialog.DialogFactory;

/**
 * Presenter of the connection bar: shows WifiController's connection events on it.
 */
public class ConnectionPresenter implements BasePresenter, WifiController.ConnectionCallback {
    private WifiConnectionAdapter mAdapter;

    public ConnectionPresenter(WifiConnectionAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Shows the connection as it stands now.
     */
    public void onResume() {
        WifiModel current = WifiController.getInstance().getCurrent();
        // STATE_NONE and any value not listed hide the bar.
        switch (getConnectionState()) {
        case WifiController.STATE_CONNECTED:
            mAdapter.showSuccessView(current);
            break;
        case WifiController.STATE_CONNECTING:
            mAdapter.showConnectingView(current);
            break;
        case WifiController.STATE_FAILED:
            mAdapter.showFailedView(current);
            break;
        default:
            mAdapter.setViewGone();
            break;
        }
    }

    /**
     * A WifiController.STATE_ value; 1 is connected.
     */
    public int getConnectionState() {
        return WifiController.getInstance().getConnectionState();
    }

    public void restore() {
        // When release fails, the controller keeps its state and sends no callbacks, so the bar
        // stays as it was and only the dialog appears.
        if (!WifiController.getInstance().restore()) {
            DialogFactory.startDialog(DialogFactory.TYPE_DISCONNECT_FAIL, null, "");
        }
    }

    public void onWifiDisabled() {
        mAdapter.setViewGone();
    }

    public void onConnected(WifiModel node) {
        mAdapter.showSuccessView(node);
    }

    public void onDisconnected() {
        mAdapter.setViewGone();
    }

    public void onConnectionFailed(int errorCode) {
        // The error code is ignored; the bar redraws the failed view for the controller's current
        // network.
        mAdapter.showFailedView(WifiController.getInstance().getCurrent());
    }

    public void onCancelled() {
        mAdapter.setViewGone();
    }

    public void onProgress(int state, WifiModel node) {
        mAdapter.updateDetailState(state);
    }

    public void onConnecting(WifiModel node) {
        mAdapter.showConnectingView(node);
    }

    public void onWifiOff() {
    }
}
