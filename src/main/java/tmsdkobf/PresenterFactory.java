/*
 * Maps an AdapterFactory type to its presenter, casting the adapter to the class that presenter
 * drives.
 */
package tmsdkobf;

import com.raltara.ui.view.AdapterFactory;
import com.raltara.ui.view.IAdapter;
import com.raltara.ui.view.connectionview.WifiConnectionAdapter;
import com.raltara.ui.view.hint.WifiNoneAdapter;
import com.raltara.ui.view.hint.WifiSwitchAdapter;
import com.raltara.ui.view.hint.WifiToastAdapter;
import com.raltara.ui.view.hint.WifiWaitingAdapter;
import com.raltara.ui.view.listview.WifiPinnedHeaderAdapter;

/**
 * Makes the presenter for an adapter of AdapterFactory's type; null for an unknown type.
 */
public class PresenterFactory {
    /**
     * The adapter must be of the class its type expects, otherwise the cast throws
     * ClassCastException; this method does not register the presenter with WifiController.
     */
    public BasePresenter createPresenter(int type, IAdapter adapter) {
        switch (type) {
        case AdapterFactory.CONNECTION:
            return new ConnectionPresenter((WifiConnectionAdapter) adapter);
        case AdapterFactory.LIST:
            return new ListPresenter((WifiPinnedHeaderAdapter) adapter);
        case AdapterFactory.NO_WIFI:
            return new NoWifiPresenter((WifiNoneAdapter) adapter);
        case AdapterFactory.WAITING:
            return new WaitingPresenter((WifiWaitingAdapter) adapter);
        case AdapterFactory.BANNER:
            // The banner presenter takes no adapter; the adapter passed in is ignored.
            return new BannerPresenter();
        case AdapterFactory.TOAST:
            return new ToastPresenter((WifiToastAdapter) adapter);
        case AdapterFactory.SWITCH:
            return new SwitchPresenter((WifiSwitchAdapter) adapter);
        }
        // Callers get null for a type not listed above and must handle it.
        return null;
    }
}
