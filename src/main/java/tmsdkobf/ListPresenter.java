/*
 * Bridges WifiController and the pinned-header list adapter. Events about list checks push the
 * controller's current items and header positions into the adapter, and connection events ask it
 * to redraw. Taps go back to the controller or open dialogs.
 */
package tmsdkobf;

import android.content.Context;

import com.raltara.ui.view.dialog.DialogFactory;
import com.raltara.ui.view.dialog.IDialog;
import com.raltara.ui.view.listview.WifiPinnedHeaderAdapter;

import java.util.List;
import java.util.Set;

/**
 * Presenter of the Wi-Fi list: fills it after each list check, connects a tapped network (asking
 * for the password of a secured one) and offers the full app on a tapped section header.
 */
public class ListPresenter implements BasePresenter, WifiController.ConnectionCallback, WifiController.ListCallback {
    private WifiPinnedHeaderAdapter mAdapter;

    public ListPresenter(WifiPinnedHeaderAdapter adapter) {
        mAdapter = adapter;
    }

    public List<BaseModel> getItems() {
        return WifiController.getInstance().getItems();
    }

    public Set<Integer> getSeparators() {
        return WifiController.getInstance().getSeparators();
    }

    /**
     * The list holds only WifiModel rows and HeaderModel rows, so anything that is not a network
     * is cast to a header.
     */
    public void onItemClick(BaseModel model) {
        if (model instanceof WifiModel) {
            final WifiModel node = (WifiModel) model;
            // Rows of section 0 (open networks) connect without a password; every other network
            // asks for one first.
            if (node.sectionTitle.equals(ListSections.TITLES[0])) {
                WifiController.getInstance().connect(node, null);
            } else {
                DialogFactory.startDialog(DialogFactory.TYPE_PASSWORD, new IDialog() {
                    public void onPositive(Object[] params) {
                        // The password dialog returns the typed password as its first parameter.
                        WifiController.getInstance().connect(node, (String) params[0]);
                    }

                    public void onNagtive(Object[] params) {
                    }
                }, node.SSID);
            }
        } else {
            DialogFactory.startDialog(DialogFactory.TYPE_QUALITY, new IDialog() {
                public void onPositive(Object[] params) {
                    // The quality dialog passes a Context as its first parameter; 2 marks this
                    // caller in nextStep.
                    new WifiAppInstaller((Context) params[0]).nextStep(2);
                }

                public void onNagtive(Object[] params) {
                }
            }, ((HeaderModel) model).title);
        }
    }

    private void refresh() {
        // Items and separators are read from the controller each time, because each check replaces
        // those collections rather than changing them.
        mAdapter.updateData(getItems(), getSeparators());
        if (getItems().isEmpty()) {
            mAdapter.hideView();
        } else {
            mAdapter.showView();
        }
    }

    public void onWifiEnabled() {
    }

    public void onCheckStarted() {
    }

    public void onCheckFinished(int code) {
        refresh();
    }

    public void onWifiDisabled() {
        // The controller empties its list before this call, so the view is hidden.
        refresh();
    }

    // A connection's outcome changes the network's score (stars).
    public void onConnected(WifiModel node) {
        mAdapter.updateOnUiThread();
    }

    public void onConnectionFailed(int errorCode) {
        mAdapter.updateOnUiThread();
    }

    public void onDisconnected() {
    }

    public void onCancelled() {
    }

    public void onProgress(int state, WifiModel node) {
    }

    /**
     * Starting a connection counts an attempt, which also changes the network's score.
     */
    public void onConnecting(WifiModel node) {
        mAdapter.updateOnUiThread();
    }

    public void onWifiOff() {
    }
}
