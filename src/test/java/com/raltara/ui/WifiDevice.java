/*
 * Builds a Robolectric Wi-Fi device that the UI tests use to play the phone's part. Before each
 * test, freshDevice resets static singletons by reflection so each test builds its SDK state anew.
 * It then turns Wi-Fi on, empties the scan list and grants fine location. The helpers feed the
 * system side: scanFinds sets what a scan returns, the broadcast methods send the Wi-Fi intents
 * and drain the main looper so receivers have run when they return, and request,
 * requestUnavailable and specifier reach the single open network callback held by the
 * ConnectivityManager shadow.
 */
package com.raltara.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import tmsdkobf.WifiController;

/**
 * The Wi-Fi device for the tests: Robolectric's WifiManager and ConnectivityManager shadows, with
 * the broadcasts and network callbacks that a phone would give. Each test starts with a fresh SDK
 * (the process-wide singletons cleared), Wi-Fi on and location permission granted.
 */
public abstract class WifiDevice {
    /**
     * Set anew in freshDevice before every test; subclasses read them only after that.
     */
    protected Application app;
    protected WifiManager wifi;
    protected ConnectivityManager connectivity;

    @Before
    public void freshDevice() throws Exception {
        // Statics outlive a single test in the run, so they are reset by field name before
        // anything else is built; a renamed field makes getDeclaredField throw
        // NoSuchFieldException and fails every test here.
        setStatic(PELMELIXWifiManager.class, "initialized", false);
        setStatic(PELMELIXWifiManager.class, "instance", null);
        setStatic(WifiController.class, "sInstance", null);
        app = RuntimeEnvironment.getApplication();
        wifi = app.getSystemService(WifiManager.class);
        connectivity = app.getSystemService(ConnectivityManager.class);
        wifi.setWifiEnabled(true);
        // An empty vararg gives an empty scan list, so each test starts with no networks in range
        // until it calls scanFinds itself.
        scanFinds();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Fills only SSID, capabilities and level in dBm, e.g. ap("Home", "[WPA2-PSK-CCMP][ESS]", -45)
     * for a secured network; every other field keeps its default.
     */
    static ScanResult ap(String ssid, String capabilities, int dbm) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = capabilities;
        result.level = dbm;
        return result;
    }

    void scanFinds(ScanResult... results) {
        // Only sets what later scans return and sends no broadcast, so an open screen sees the
        // list after a scan-results broadcast or a refresh.
        shadowOf(wifi).setScanResults(Arrays.asList(results));
    }

    static void idle() {
        // Runs everything queued on the main looper, so posted work and broadcast receivers have
        // finished before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void wifiStateBroadcast(int state) {
        // The state extra carries one of the WIFI_STATE_* values, such as WIFI_STATE_DISABLED.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
        idle();
    }

    void scanResultsBroadcast() {
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
    }

    void networkStateBroadcast(NetworkInfo.DetailedState state) {
        // The detailed state is wrapped in a Wi-Fi NetworkInfo whose coarse state is always
        // CONNECTING, whatever detailed state is passed.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING)));
        idle();
    }

    /** The one network request open now. */
    ConnectivityManager.NetworkCallback request() {
        // Takes the first registered callback; with none registered, next throws
        // NoSuchElementException.
        return shadowOf(connectivity).getNetworkCallbacks().iterator().next();
    }

    /** The device gives up the open request: Android calls onUnavailable and releases it. */
    void requestUnavailable() {
        // Follows the platform's order, onUnavailable and then unregister, so getNetworkCallbacks
        // is empty afterwards.
        ConnectivityManager.NetworkCallback callback = request();
        callback.onUnavailable();
        connectivity.unregisterNetworkCallback(callback);
        idle();
    }

    /** What the open request asks for. */
    WifiNetworkSpecifier specifier() throws Exception {
        // The shadow keeps its callback-to-registration map in a field named networkCallbacks;
        // get(null) reads it as a static field.
        Field callbacks = ShadowConnectivityManager.class.getDeclaredField("networkCallbacks");
        callbacks.setAccessible(true);
        Object registration = ((Map<?, ?>) callbacks.get(null)).get(request());
        // The registration holds the NetworkRequest the callback was registered with; the cast
        // fails with ClassCastException if that request carries another kind of specifier.
        Field request = registration.getClass().getDeclaredField("request");
        request.setAccessible(true);
        return (WifiNetworkSpecifier) ((NetworkRequest) request.get(registration)).getNetworkSpecifier();
    }

    /**
     * Sets a static field whatever its access modifier; null clears a reference and false is
     * unboxed into a boolean field by Field.set.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
