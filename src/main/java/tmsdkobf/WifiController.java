/*
 * Keeps the Wi-Fi list and one connection for the whole process. check asks WifiManager to scan;
 * results arrive through the receiver's scan broadcast, or at once when the scan is refused.
 * onScanResults then rebuilds mItems and mSeparators before finishCheck tells every ListCallback.
 * connect releases any earlier attempt, then completes through a NetworkCallback or the
 * network-state broadcast, ending in onConnected or fail. restore and Wi-Fi going off return to
 * STATE_NONE. Per-SSID attempt and success counts in mHistory feed each row's score and the
 * success-rate filter. The refresh and timeout runnables share one main-looper Handler.
 */
package tmsdkobf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.raltara.ui.PELMELIXWifiManager;
import com.raltara.ui.WifiStateCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import pelmelix.commonWifi.PELMELIXContext;

/**
 * The Wi-Fi controller. Scans with WifiManager and groups the results into the list (a HeaderModel
 * per section of ListSections.TITLES, then its WifiModel rows, strongest first), connects through
 * ConnectivityManager (WifiManager before Android 10), and tells the registered callbacks:
 * ListCallback about Wi-Fi on/off and list checks, ConnectionCallback about connections. Meant for
 * the main thread.
 */
public class WifiController {
    /**
     * Connection events.
     */
    public interface ConnectionCallback {
        /** Wi-Fi went off while a connection was shown. */
        void onWifiDisabled();

        void onConnected(WifiModel node);

        /** No connection any more: the user disconnected, or dismissed a failure. */
        void onDisconnected();

        /** The connection failed or was lost: a WifiStateCode value. */
        void onConnectionFailed(int errorCode);

        /** The user cancelled while connecting. */
        void onCancelled();

        /** Progress while connecting: 1 authenticating, 2 obtaining an IP address. */
        void onProgress(int state, WifiModel node);

        /** Connecting started. */
        void onConnecting(WifiModel node);

        /** A connection was asked for while Wi-Fi is off. */
        void onWifiOff();
    }

    /**
     * Wi-Fi on/off and list checks.
     */
    public interface ListCallback {
        void onWifiEnabled();

        /** A list check started. */
        void onCheckStarted();

        /**
         * A list check ended: the number of free networks within the thresholds, or a WifiStateCode
         * UPDATE_ value.
         */
        void onCheckFinished(int code);

        void onWifiDisabled();
    }

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_FAILED = 3;
    /**
     * Milliseconds a connection may take, used for both the Handler timeout and the requestNetwork
     * timeout.
     */
    private static final int CONNECT_TIMEOUT = 30000;

    private static WifiController sInstance;

    private final WifiManager mWifiManager;
    private final ConnectivityManager mConnectivityManager;
    /** Per SSID: connection attempts (key SSID/n) and successes (SSID/s). */
    private final SharedPreferences mHistory;
    /**
     * Posts mRefresh and mTimeout on the main looper, and delivers NetworkCallback events there.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists let a callback remove itself, or let stopUpdateTask remove presenters,
     * while a notification loop is iterating.
     */
    private final CopyOnWriteArrayList<ConnectionCallback> mConnectionCallbacks = new CopyOnWriteArrayList<ConnectionCallback>();
    private final CopyOnWriteArrayList<ListCallback> mListCallbacks = new CopyOnWriteArrayList<ListCallback>();

    /**
     * Replaced as a whole by each successful check and by Wi-Fi going off, never changed in place
     * here.
     */
    private List<BaseModel> mItems = new ArrayList<BaseModel>();
    /**
     * Indexes in mItems of the header rows.
     */
    private Set<Integer> mSeparators = new HashSet<Integer>();
    /**
     * Filters from setThresholds, keyed by the PELMELIXWifiManager.FILTER_ constants; an empty map
     * lets every network pass.
     */
    private HashMap<Integer, Double[]> mThresholds = new HashMap<Integer, Double[]>();
    private boolean mCacheResult;
    /**
     * Code of the last finished check; it stays null until a check finishes, so caching cannot
     * answer before then.
     */
    private Integer mLastCode;

    private long mUiRate = PELMELIXWifiManager.UPDATE_RECOMMEND_RATE_FRONT;
    private long mBackRate = PELMELIXWifiManager.UPDATE_RECOMMEND_RATE_BACK;
    /**
     * Chooses mUiRate over mBackRate for the next scheduled check.
     */
    private boolean mUiMode;
    /**
     * True between startUpdateTask and stopUpdateTask; only then does check schedule another
     * check.
     */
    private boolean mRunning;
    /**
     * True from a scan request until its finish; scan broadcasts that arrive outside that window
     * are ignored.
     */
    private boolean mChecking;

    /**
     * One of the STATE_ values, describing the single connection held in mCurrent.
     */
    private int mState = STATE_NONE;
    private WifiModel mCurrent;
    /**
     * Callback of the current request on Android 10 and later; each callback compares itself to
     * this field, so events from a released request are dropped.
     */
    private ConnectivityManager.NetworkCallback mRequest;
    /** The network added through WifiManager before Android 10, or -1. */
    private int mNetworkId = -1;

    /**
     * Each run schedules the next one through check while the update task runs.
     */
    private final Runnable mRefresh = new Runnable() {
        public void run() {
            check();
        }
    };

    /**
     * Used only on the WifiManager path; the request path times out through onUnavailable instead.
     */
    private final Runnable mTimeout = new Runnable() {
        public void run() {
            release();
            fail(WifiStateCode.TIME_OUT);
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the fully enabled and fully disabled states act; intermediate states are
            // ignored.
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (state == WifiManager.WIFI_STATE_ENABLED) {
                    onWifiEnabled();
                } else if (state == WifiManager.WIFI_STATE_DISABLED) {
                    onWifiDisabled();
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                // Scans not started by check also broadcast; their results are taken only while a
                // check is waiting for them.
                if (mChecking) {
                    onScanResults();
                }
            } else if (mState == STATE_CONNECTING) {
                // The remaining action is the network-state change, which is followed only while a
                // connection is being made.
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    onNetworkState(info.getDetailedState());
                }
            }
        }
    };

    private WifiController(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mHistory = context.getSharedPreferences("pelmelix_wifi_history", Context.MODE_PRIVATE);
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registered with the application context and kept for the controller's life; its
        // broadcasts arrive on the main thread.
        context.registerReceiver(mReceiver, filter);
    }

    /**
     * The one controller, made on first use; PELMELIXContext.init must have run.
     */
    public static synchronized WifiController getInstance() {
        // Synchronized so that concurrent first calls create only one controller and one receiver.
        if (sInstance == null) {
            sInstance = new WifiController(PELMELIXContext.getApplicaionContext());
        }
        return sInstance;
    }

    public void addCallback(ConnectionCallback callback) {
        // addIfAbsent keeps a callback from being notified twice.
        mConnectionCallbacks.addIfAbsent(callback);
    }

    public void addCallback(ListCallback callback) {
        mListCallbacks.addIfAbsent(callback);
    }

    void removeCallback(ListCallback callback) {
        mListCallbacks.remove(callback);
    }

    /**
     * Starts the update task: a list check now, then one each UI rate (ui) or background rate.
     */
    public void startUpdateTask(boolean ui) {
        // A second call only changes the mode; check clears any pending refresh before scheduling
        // the next, so only one stays queued.
        mUiMode = ui;
        mRunning = true;
        check();
    }

    /**
     * Stops the update task; screenClosed also forgets the screen's presenters.
     */
    public void stopUpdateTask(boolean screenClosed) {
        mRunning = false;
        mHandler.removeCallbacks(mRefresh);
        // Only BasePresenter callbacks are dropped, so other listeners, such as a FreeWifiCheck
        // waiting for its result, stay registered.
        if (screenClosed) {
            for (ConnectionCallback callback : mConnectionCallbacks) {
                if (callback instanceof BasePresenter) {
                    mConnectionCallbacks.remove(callback);
                }
            }
            for (ListCallback callback : mListCallbacks) {
                if (callback instanceof BasePresenter) {
                    mListCallbacks.remove(callback);
                }
            }
        }
    }

    /**
     * Takes effect from the next scheduling; a check already queued keeps its delay.
     */
    public void setUIRefreshRate(long ms) {
        mUiRate = ms;
    }

    public void setBackgroundRefreshRate(long ms) {
        mBackRate = ms;
    }

    /**
     * Keys are PELMELIXWifiManager.FILTER_*, values {minimum, maximum} (a null bound is open): signal
     * strength in dBm, success rate 0 to 1 (networks never tried pass). Latency is not measured
     * here, so FILTER_LATENCY passes every network. cacheActiveScanResult lets startCheckFreeWifi
     * answer with the last check's result instead of a new scan.
     */
    public void setThresholds(HashMap<Integer, Double[]> thresholds, boolean cacheActiveScanResult) {
        // The map is stored as given and read again on every scan result.
        mThresholds = thresholds;
        mCacheResult = cacheActiveScanResult;
    }

    /**
     * Ends the running list check with code.
     */
    public void finishCheck(int code) {
        // Cleared first so that a late scan broadcast cannot rebuild the list after the result is
        // out.
        mChecking = false;
        mLastCode = code;
        for (ListCallback callback : mListCallbacks) {
            callback.onCheckFinished(code);
        }
    }

    /**
     * The last check's result when startCheckFreeWifi may use it, else null.
     */
    Integer cachedCode() {
        // With caching off this returns null even after a check has finished.
        return mCacheResult ? mLastCode : null;
    }

    /**
     * A list check now; while the update task runs the next one is scheduled.
     */
    void check() {
        // Removing first keeps only one refresh pending. Scheduling before the early returns keeps
        // periodic checks going while Wi-Fi is off or permission is missing.
        mHandler.removeCallbacks(mRefresh);
        if (mRunning) {
            mHandler.postDelayed(mRefresh, mUiMode ? mUiRate : mBackRate);
        }
        // These early results skip onCheckStarted and leave mItems as they were.
        if (!mWifiManager.isWifiEnabled()) {
            finishCheck(WifiStateCode.UPDATE_WIFI_OFF);
            return;
        }
        if (!LocationPermission.isGranted()) {
            finishCheck(WifiStateCode.UPDATE_NO_PERMISSION);
            return;
        }
        // When startScan succeeds, the list is built later as the scan broadcast arrives; this
        // flag lets that broadcast through.
        mChecking = true;
        for (ListCallback callback : mListCallbacks) {
            callback.onCheckStarted();
        }
        // Android throttles scans: then the last results stand in, unless there are none.
        if (!mWifiManager.startScan()) {
            if (mWifiManager.getScanResults().isEmpty()) {
                finishCheck(WifiStateCode.UPDATE_SCAN_FAIL);
            } else {
                onScanResults();
            }
        }
    }

    public List<BaseModel> getItems() {
        return mItems;
    }

    public Set<Integer> getSeparators() {
        return mSeparators;
    }

    private void onScanResults() {
        // Keeps one result per SSID, the one with the strongest level; networks with an empty SSID
        // are dropped.
        Map<String, ScanResult> strongest = new HashMap<String, ScanResult>();
        for (ScanResult result : mWifiManager.getScanResults()) {
            ScanResult known = strongest.get(result.SSID);
            if (!TextUtils.isEmpty(result.SSID) && (known == null || result.level > known.level)) {
                strongest.put(result.SSID, result);
            }
        }
        List<ScanResult> results = new ArrayList<ScanResult>(strongest.values());
        Collections.sort(results, new Comparator<ScanResult>() {
            public int compare(ScanResult x, ScanResult y) {
                // Levels are negative dBm, so y minus x puts -40 before -70, strongest first.
                return y.level - x.level;
            }
        });
        List<WifiModel> free = new ArrayList<WifiModel>();
        List<WifiModel> secured = new ArrayList<WifiModel>();
        int inThreshold = 0;
        for (ScanResult result : results) {
            WifiModel model = toModel(result);
            if (model.section == 0) {
                free.add(model);
                // quality is 1 only for a free network that passes the filters, so this counts
                // such networks.
                inThreshold += model.quality;
            } else {
                secured.add(model);
            }
        }
        List<BaseModel> items = new ArrayList<BaseModel>();
        Set<Integer> separators = new HashSet<Integer>();
        addSection(items, separators, 0, free);
        addSection(items, separators, 1, secured);
        mItems = items;
        mSeparators = separators;
        // Example: two free networks with one within the thresholds give 1; free networks with
        // none within give UPDATE_HAS_FREE_NO_IN_THRESHOLD; no free network gives
        // UPDATE_SUCCESS_NO_FREE.
        finishCheck(inThreshold > 0 ? inThreshold : free.isEmpty() ? WifiStateCode.UPDATE_SUCCESS_NO_FREE : WifiStateCode.UPDATE_HAS_FREE_NO_IN_THRESHOLD);
    }

    /**
     * Adds a header followed by its rows and records the header's index; an empty section adds
     * nothing. Example: 3 free and 2 secured networks put headers at 0 and 4, so separators are
     * {0, 4}.
     */
    private static void addSection(List<BaseModel> items, Set<Integer> separators, int section, List<WifiModel> models) {
        if (!models.isEmpty()) {
            separators.add(items.size());
            items.add(new HeaderModel(section));
            items.addAll(models);
        }
    }

    private WifiModel toModel(ScanResult result) {
        String caps = result.capabilities == null ? "" : result.capabilities;
        // Any of these key-management markers in the capabilities string puts the network in
        // password section 1; every other network is open, section 0.
        boolean secured = caps.contains("WEP") || caps.contains("PSK") || caps.contains("SAE") || caps.contains("EAP");
        WifiModel model = new WifiModel();
        model.SSID = result.SSID;
        model.capabilities = caps;
        model.section = secured ? 1 : 0;
        model.sectionTitle = ListSections.TITLES[model.section];
        model.description = secured ? "需要密码" : "";
        // Signal bucket from 0 to 2.
        model.level = WifiManager.calculateSignalLevel(result.level, 3);
        score(model);
        // A negative score yields rate -1, and rate -1 lets the network pass without the
        // success-rate filter.
        float rate = model.score < 0 ? -1 : rate(model.SSID);
        // Secured networks always get quality 0; the signal filter is checked against the raw dBm
        // level, not the 0-to-2 bucket.
        model.quality = !secured && within(PELMELIXWifiManager.FILTER_SIGNAL_STRENGTH, result.level)
                && (rate < 0 || within(PELMELIXWifiManager.FILTER_SUCCESS_RATE, rate)) ? 1 : 0;
        return model;
    }

    private boolean within(int filter, double value) {
        Double[] range = mThresholds.get(filter);
        // A missing filter, a short array or a null bound leaves that side open. Example: {-70.0,
        // null} passes -65 and rejects -80.
        return range == null || ((range.length < 1 || range[0] == null || value >= range[0])
                && (range.length < 2 || range[1] == null || value <= range[1]));
    }

    private float rate(String ssid) {
        // Successes over attempts; the default of 1 avoids dividing by zero when no attempt is
        // stored. Example: 3 successes in 4 attempts give 0.75.
        return mHistory.getInt(ssid + "/s", 0) / (float) mHistory.getInt(ssid + "/n", 1);
    }

    private void score(WifiModel model) {
        if (mHistory.getInt(model.SSID + "/n", 0) > 0) {
            // Example: rate 0.75 gives round(3.75) = 4 stars out of 5; networks never tried keep
            // their score.
            model.score = Math.round(rate(model.SSID) * 5);
        }
    }

    /**
     * Increments the SSID's attempt (/n) or success (/s) counter, then recomputes the model's
     * score from the counts.
     */
    private void count(WifiModel model, String key) {
        mHistory.edit().putInt(model.SSID + key, mHistory.getInt(model.SSID + key, 0) + 1).commit();
        score(model);
    }

    public int getConnectionState() {
        return mState;
    }

    /**
     * The network of the connection shown (connecting, connected or failed).
     */
    public WifiModel getCurrent() {
        return mCurrent;
    }

    /**
     * Connects to model; password is null for an open network. A connection still being made is
     * ended with INTERRUPT_BY_NEW_CONNECTION.
     */
    public void connect(WifiModel model, String password) {
        // With Wi-Fi off, nothing changes except the onWifiOff notice; the current connection
        // state is kept.
        if (!mWifiManager.isWifiEnabled()) {
            for (ConnectionCallback callback : mConnectionCallbacks) {
                callback.onWifiOff();
            }
            return;
        }
        boolean interrupted = mState == STATE_CONNECTING;
        release();
        // An unfinished attempt is reported as failed before the new one starts, so listeners see
        // the interruption first.
        if (interrupted) {
            fail(WifiStateCode.INTERRUPT_BY_NEW_CONNECTION);
        }
        mCurrent = model;
        mState = STATE_CONNECTING;
        // The attempt is counted before its outcome is known, which lowers the success rate until
        // onConnected counts a success.
        count(model, "/n");
        for (ConnectionCallback callback : mConnectionCallbacks) {
            callback.onConnecting(model);
        }
        // Android 10 (API 29) and later use a network request; earlier versions add and enable a
        // configured network.
        if (Build.VERSION.SDK_INT >= 29) {
            requestNetwork(model, password);
        } else {
            addNetwork(model, password);
        }
    }

    private void requestNetwork(WifiModel model, String password) {
        WifiNetworkSpecifier.Builder specifier = new WifiNetworkSpecifier.Builder().setSsid(model.SSID);
        // SAE without PSK means a WPA3-only network, so the WPA3 passphrase is set; PSK or mixed
        // networks get WPA2. Without a password the specifier stays open.
        if (password != null && model.capabilities.contains("SAE") && !model.capabilities.contains("PSK")) {
            specifier.setWpa3Passphrase(password);
        } else if (password != null) {
            specifier.setWpa2Passphrase(password);
        }
        // The internet capability is removed so that a network without internet access can still
        // satisfy the request.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier.build())
                .build();
        mRequest = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                if (mRequest == this) {
                    // Binding sends this process's traffic over the requested network until
                    // release unbinds it.
                    mConnectivityManager.bindProcessToNetwork(network);
                    onConnected();
                }
            }

            @Override
            public void onUnavailable() {
                // Android has released the request already.
                if (mRequest == this) {
                    // Reported as TIME_OUT; both the requestNetwork timeout and a request that
                    // cannot be fulfilled end here.
                    mRequest = null;
                    fail(WifiStateCode.TIME_OUT);
                }
            }

            @Override
            public void onLost(Network network) {
                if (mRequest == this) {
                    // A network lost after connecting is released and reported as DISCONNECTED,
                    // which leaves STATE_FAILED.
                    release();
                    fail(WifiStateCode.DISCONNECTED);
                }
            }
        };
        // Callbacks run on mHandler, the main looper, like the rest of the controller.
        mConnectivityManager.requestNetwork(request, mRequest, mHandler, CONNECT_TIMEOUT);
    }

    private void addNetwork(WifiModel model, String password) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID and the pre-shared key in double quotes.
        config.SSID = "\"" + model.SSID + "\"";
        if (password == null) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
        }
        mNetworkId = mWifiManager.addNetwork(config);
        // A negative id means the network was not added; then nothing was enabled and the attempt
        // fails as CONFIG_ERROR.
        if (mNetworkId < 0 || !mWifiManager.enableNetwork(mNetworkId, true)) {
            release();
            fail(WifiStateCode.CONFIG_ERROR);
            return;
        }
        // Success is detected later by onNetworkState; mTimeout fails the attempt if that does not
        // happen in time.
        mHandler.postDelayed(mTimeout, CONNECT_TIMEOUT);
    }

    private void onNetworkState(NetworkInfo.DetailedState state) {
        // Reported as progress stage 1 for authenticating and stage 2 for obtaining an address.
        if (state == NetworkInfo.DetailedState.AUTHENTICATING || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
            for (ConnectionCallback callback : mConnectionCallbacks) {
                callback.onProgress(state == NetworkInfo.DetailedState.AUTHENTICATING ? 1 : 2, mCurrent);
            }
        } else if (state == NetworkInfo.DetailedState.CONNECTED && mNetworkId >= 0
                && mWifiManager.getConnectionInfo().getNetworkId() == mNetworkId) {
            // Only the WifiManager path sets mNetworkId, so on Android 10 and later a CONNECTED
            // broadcast never completes the attempt; onAvailable does instead.
            onConnected();
        }
    }

    private void onConnected() {
        mHandler.removeCallbacks(mTimeout);
        // mCurrent stays set, so the bar and getCurrent keep the connected network.
        mState = STATE_CONNECTED;
        count(mCurrent, "/s");
        for (ConnectionCallback callback : mConnectionCallbacks) {
            callback.onConnected(mCurrent);
        }
    }

    private void fail(int code) {
        // mCurrent is kept so the failed view can show which network failed.
        mState = STATE_FAILED;
        for (ConnectionCallback callback : mConnectionCallbacks) {
            callback.onConnectionFailed(code);
        }
    }

    /**
     * Drops the request, or removes the network added before Android 10; false when Android keeps
     * that network.
     */
    private boolean release() {
        // Every connection path ends here: the timeout is cancelled, the request unregistered and
        // the process unbound.
        mHandler.removeCallbacks(mTimeout);
        if (mRequest != null) {
            mConnectivityManager.unregisterNetworkCallback(mRequest);
            mConnectivityManager.bindProcessToNetwork(null);
            mRequest = null;
        }
        if (mNetworkId >= 0) {
            // On failure mNetworkId is kept, so a later release tries again.
            if (!mWifiManager.removeNetwork(mNetworkId)) {
                return false;
            }
            mNetworkId = -1;
        }
        return true;
    }

    /**
     * The user's cancel, interrupt or dismiss on the connection bar; false when the network could
     * not be disconnected.
     */
    public boolean restore() {
        if (!release()) {
            return false;
        }
        // The old state decides the event: a connection still being made is cancelled, anything
        // else is reported as disconnected.
        int state = mState;
        mState = STATE_NONE;
        for (ConnectionCallback callback : mConnectionCallbacks) {
            if (state == STATE_CONNECTING) {
                callback.onCancelled();
            } else {
                callback.onDisconnected();
            }
        }
        return true;
    }

    private void onWifiEnabled() {
        for (ListCallback callback : mListCallbacks) {
            callback.onWifiEnabled();
        }
        // Wi-Fi coming back starts a check at once while the update task runs.
        if (mRunning) {
            check();
        }
    }

    private void onWifiDisabled() {
        // The running check is abandoned and the list emptied, so ListCallbacks see an empty list.
        mChecking = false;
        mItems = new ArrayList<BaseModel>();
        mSeparators = new HashSet<Integer>();
        // A connection in any state is dropped; listeners are told only if one was shown.
        if (mState != STATE_NONE) {
            release();
            mState = STATE_NONE;
            for (ConnectionCallback callback : mConnectionCallbacks) {
                callback.onWifiDisabled();
            }
        }
        for (ListCallback callback : mListCallbacks) {
            callback.onWifiDisabled();
        }
    }
}
