/*
 * Singleton front end that relays the shared WifiController's connection and list-check events to
 * registered PELMELIXWifiResultListener objects as plain int codes, and forwards refresh rates,
 * thresholds and starting or stopping the update task to that controller. The constructor adds two
 * inner callbacks to the controller, which turn events into WifiStateCode values or pass the
 * controller's own code through, and the notify methods fan each code out to the listeners. Static
 * init prepares PELMELIXContext once behind a flag, and must run before any ResManager lookup,
 * since the provider check and ResManager both read that context's application context.
 */
package com.raltara.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import pelmelix.commonWifi.PELMELIXContext;
import pelmelix.commonWifi.UserInfoProvider;

import tmsdkobf.FreeWifiCheck;
import tmsdkobf.WifiModel;
import tmsdkobf.WifiController;
import tmsdkobf.WifiAppInstaller;
import tmsdkobf.WifiLog;

public class PELMELIXWifiManager {
    /**
     * Read as milliseconds, the unit the refresh-rate setters below take, these are two minutes
     * and thirty seconds; nothing in this class applies them itself.
     */
    public static final long UPDATE_RECOMMEND_RATE_BACK = 120000;
    public static final long UPDATE_RECOMMEND_RATE_FRONT = 30000;
    private static ExternalInterface externalInterface;
    public static int FILTER_SIGNAL_STRENGTH = 0;
    public static int FILTER_SUCCESS_RATE = 1;
    public static int FILTER_LATENCY = 2;
    private static PELMELIXWifiManager instance = null;
    /**
     * Set only after every init step has returned, so an init that throws, for example from the
     * provider check, leaves it false and the next call runs the whole setup again.
     */
    private static volatile boolean initialized = false;
    /**
     * Iterators of this list work on a snapshot, so a listener that unregisters itself inside a
     * callback does not upset the notify loops. Duplicates are kept: a listener added twice is
     * called twice, and one remove drops one copy.
     */
    private List<PELMELIXWifiResultListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Only the finished check is forwarded; its error code reaches listeners unchanged through
     * onWifiListCheckFinish.
     */
    private WifiController.ListCallback listCallback = new WifiController.ListCallback() {
        public void onWifiEnabled() {
        }

        public void onCheckStarted() {
        }

        public void onCheckFinished(int errorCode) {
            PELMELIXWifiManager.this.notifyListCheckFinish(errorCode);
        }

        public void onWifiDisabled() {
        }
    };
    /**
     * Maps controller events to onConnectionFinish codes: disabled gives DISABLED (-202),
     * connected gives SUCCESS (-210), cancelled gives CANCEL (-211), and a failure passes the
     * controller's code through. Disconnect, progress, connecting and wifi-off events are dropped.
     */
    private WifiController.ConnectionCallback connectionCallback = new WifiController.ConnectionCallback() {
        public void onWifiDisabled() {
            PELMELIXWifiManager.this.notifyConnectionFinish(WifiStateCode.DISABLED);
        }

        public void onConnected(WifiModel wifiNode) {
            PELMELIXWifiManager.this.notifyConnectionFinish(WifiStateCode.SUCCESS);
        }

        public void onDisconnected() {
        }

        public void onConnectionFailed(int errorCode) {
            PELMELIXWifiManager.this.notifyConnectionFinish(errorCode);
        }

        public void onCancelled() {
            PELMELIXWifiManager.this.notifyConnectionFinish(WifiStateCode.CANCEL);
        }

        public void onProgress(int state, WifiModel currentNode) {
        }

        public void onConnecting(WifiModel node) {
        }

        public void onWifiOff() {
        }
    };
    private WifiController wifiService = WifiController.getInstance();

    public interface PELMELIXWifiResultListener {
        void onConnectionFinish(int i);

        void onWifiListCheckFinish(int i);
    }

    /**
     * Registering here means listeners hear controller events as soon as getInstance first builds
     * the manager, before any startUpdateTask call.
     */
    private PELMELIXWifiManager() {
        this.wifiService.addCallback(this.connectionCallback);
        this.wifiService.addCallback(this.listCallback);
    }

    /**
     * Created lazily; once destroy clears the field, the next call builds a new manager with fresh
     * callbacks.
     */
    public static PELMELIXWifiManager getInstance() {
        if (instance == null) {
            instance = new PELMELIXWifiManager();
        }
        return instance;
    }

    public void stopUpdateTask() {
        WifiLog.d("in stop update task");
        this.wifiService.stopUpdateTask(false);
    }

    public void setUIRefreshRate(long ms) {
        this.wifiService.setUIRefreshRate(ms);
    }

    public void setBackgroundRefreshRate(long ms) {
        this.wifiService.setBackgroundRefreshRate(ms);
    }

    /**
     * Re-reads the controller rather than using the field, which destroy sets to null, and adds
     * both callbacks again before starting with false.
     */
    public void startUpdateTask() {
        this.wifiService = WifiController.getInstance();
        this.wifiService.addCallback(this.connectionCallback);
        this.wifiService.addCallback(this.listCallback);
        this.wifiService.startUpdateTask(false);
    }

    public void registerListener(PELMELIXWifiResultListener listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    public void unRegisterListener(PELMELIXWifiResultListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    public void unRegisterAll() {
        synchronized (this.listeners) {
            this.listeners.clear();
        }
    }

    /**
     * A null map is ignored and leaves the controller's thresholds as they were.
     */
    public void setThresholds(HashMap<Integer, Double[]> optionMap, boolean cacheActiveScanResult) {
        if (optionMap == null) {
            return;
        }
        this.wifiService.setThresholds(optionMap, cacheActiveScanResult);
    }

    public static void setEnableLog(boolean enable) {
        WifiLog.setEnabled(enable);
    }

    public static void setExternalInterface(ExternalInterface tExternalInterface) {
        externalInterface = tExternalInterface;
    }

    public static ExternalInterface getExternalInterface() {
        return externalInterface;
    }

    /**
     * Goes around the registered list: the given listener is handed straight to a new
     * FreeWifiCheck on each call.
     */
    public void startCheckFreeWifi(PELMELIXWifiResultListener listener) {
        new FreeWifiCheck().start(listener);
    }

    /**
     * Drops the singleton so getInstance makes a new one; initialized stays true, so a later init
     * does nothing.
     */
    public void destroy() {
        this.listCallback = null;
        this.wifiService = null;
        this.listeners.clear();
        externalInterface = null;
        this.connectionCallback = null;
        instance = null;
    }

    /**
     * Each non-null listener gets the same code in registration order, on the thread that ran the
     * controller callback; notifyConnectionFinish works the same way.
     */
    private void notifyListCheckFinish(int errorCode) {
        synchronized (this.listeners) {
            for (PELMELIXWifiResultListener listener : this.listeners) {
                if (listener == null) {
                    continue;
                } else {
                    listener.onWifiListCheckFinish(errorCode);
                }
            }
        }
    }

    private void notifyConnectionFinish(int errorCode) {
        synchronized (this.listeners) {
            for (PELMELIXWifiResultListener listener : this.listeners) {
                if (listener == null) {
                    continue;
                } else {
                    listener.onConnectionFinish(errorCode);
                }
            }
        }
    }

    /**
     * PELMELIXContext.init has to come before checkProviderAuthority, which reads the application
     * context it stores.
     */
    public static void init(final Context context) {
        if (!initialized) {
            WifiLog.d("PELMELIXWifiManager init");
            long start = System.currentTimeMillis();
            PELMELIXContext.setAutoConnectionSwitch(true);
            PELMELIXContext.init(context, new UserInfoProvider() {
                public HashMap<String, String> addUserInfo(Map<String, String> tHashMap) {
                    // Copies the incoming map and adds the lc and softversion entries, replacing
                    // any values already under those keys.
                    HashMap<String, String> tUserInfo = new HashMap<>(tHashMap);
                    tUserInfo.put("lc", "LC_KEY_PLACEHOLDER");
                    tUserInfo.put("softversion", "4.2.0");
                    return tUserInfo;
                }
            }, new PELMELIXContext.PackageProvider() {
                public List<PackageInfo> getInstalledPackages(int flags) {
                    return context.getPackageManager().getInstalledPackages(flags);
                }
            });
            checkProviderAuthority();
            new WifiAppInstaller(context).removeDownloadIfInstalled();
            long end = System.currentTimeMillis();
            WifiLog.d("PELMELIX init spend =" + (end - start));
            initialized = true;
        }
    }

    /**
     * Provider authorities must be unique across installed apps, so the host app must override
     * string pelmelix_wifi_file_provider. Keeping the default com.raltara.ui.FileProvider throws.
     */
    private static void checkProviderAuthority() {
        Resources resources = PELMELIXContext.getApplicaionContext().getResources();
        // ResManager.string throws when the resource is missing, so an absent string fails init
        // just as the default value does.
        if (resources.getString(ResManager.string("pelmelix_wifi_file_provider")).equals("com.raltara.ui.FileProvider")) {
            throw new RuntimeException("Provider authorities must be unique! Please redefine string resourece pelmelix_wifi_file_provider!");
        }
    }
}
