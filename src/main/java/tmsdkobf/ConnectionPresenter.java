package tmsdkobf;

import com.raltara.ui.view.connectionview.WifiConnectionAdapter;
import com.raltara.ui.view.dialog.DialogFactory;

/**
 * Presenter of the connection bar: shows cz's connection events on it.
 */
public class ConnectionPresenter implements BasePresenter, cz.a {
    private WifiConnectionAdapter mAdapter;

    public ConnectionPresenter(WifiConnectionAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Shows the connection as it stands now.
     */
    public void onResume() {
        WifiModel current = cz.aP().getCurrent();
        switch (getConnectionState()) {
        case cz.STATE_CONNECTED:
            mAdapter.showSuccessView(current);
            break;
        case cz.STATE_CONNECTING:
            mAdapter.showConnectingView(current);
            break;
        case cz.STATE_FAILED:
            mAdapter.showFailedView(current);
            break;
        default:
            mAdapter.setViewGone();
            break;
        }
    }

    /**
     * A cz.STATE_ value; 1 is connected.
     */
    public int getConnectionState() {
        return cz.aP().getConnectionState();
    }

    public void restore() {
        if (!cz.aP().restore()) {
            DialogFactory.startDialog(DialogFactory.TYPE_DISCONNECT_FAIL, null, "");
        }
    }

    public void onWifiDisabled() {
        mAdapter.setViewGone();
    }

    public void b(WifiModel node) {
        mAdapter.showSuccessView(node);
    }

    public void az() {
        mAdapter.setViewGone();
    }

    public void k(int errorCode) {
        mAdapter.showFailedView(cz.aP().getCurrent());
    }

    public void ay() {
        mAdapter.setViewGone();
    }

    public void a(int state, WifiModel node) {
        mAdapter.updateDetailState(state);
    }

    public void a(WifiModel node) {
        mAdapter.showConnectingView(node);
    }

    public void onWifiOff() {
    }
}
