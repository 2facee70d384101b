/*
 * Tests the result codes PELMELIXWifiManager hands to its listeners under Robolectric, faking
 * scans, connection outcomes and radio state through WifiDevice's helpers. Each test registers one
 * listener that appends list-check and connection codes in arrival order and then compares the
 * whole sequence, so any extra or missing report fails the test.
 */
package com.raltara.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;

import tmsdkobf.WifiModel;
import tmsdkobf.WifiController;

@RunWith(RobolectricTestRunner.class)
public class PELMELIXWifiManagerTest extends WifiDevice {
    private final List<Integer> listResults = new ArrayList<Integer>();
    private final List<Integer> connectionResults = new ArrayList<Integer>();
    private final PELMELIXWifiManager.PELMELIXWifiResultListener listener = new PELMELIXWifiManager.PELMELIXWifiResultListener() {
        public void onConnectionFinish(int code) {
            connectionResults.add(code);
        }

        public void onWifiListCheckFinish(int code) {
            listResults.add(code);
        }
    };
    private PELMELIXWifiManager manager;

    @Before
    public void initSdk() {
        // init must come before getInstance; every test registers the same recording listener.
        PELMELIXWifiManager.init(app);
        manager = PELMELIXWifiManager.getInstance();
        manager.registerListener(listener);
    }

    /**
     * Builds a threshold map for one filter; every test passes null as the maximum.
     */
    private static HashMap<Integer, Double[]> thresholds(int filter, Double min, Double max) {
        HashMap<Integer, Double[]> thresholds = new HashMap<Integer, Double[]>();
        thresholds.put(filter, new Double[] {min, max});
        return thresholds;
    }

    private static WifiModel network(String ssid) {
        WifiModel model = new WifiModel();
        model.SSID = ssid;
        // Capabilities with no security flag, only [ESS].
        model.capabilities = "[ESS]";
        return model;
    }

    /**
     * Runs one update and idles the looper so its result is recorded before the next step.
     */
    private void check() {
        manager.startUpdateTask();
        idle();
    }

    @Test
    public void listenersGetEachListCheckResult() {
        scanFinds(ap("Cafe", "[ESS]", -50), ap("Bus", "[ESS]", -80), ap("Home", "[WPA2-PSK-CCMP][ESS]", -40));
        // Signal at least -70 keeps free Cafe at -50, giving 1; at -45 only the secured Home at
        // -40 passes, giving UPDATE_HAS_FREE_NO_IN_THRESHOLD; with no thresholds the result is 2.
        manager.setThresholds(thresholds(PELMELIXWifiManager.FILTER_SIGNAL_STRENGTH, -70.0, null), false);
        check();
        manager.setThresholds(thresholds(PELMELIXWifiManager.FILTER_SIGNAL_STRENGTH, -45.0, null), false);
        check();
        manager.setThresholds(new HashMap<Integer, Double[]>(), false);
        check();
        // A network that failed every try falls under a success-rate threshold.
        WifiController.getInstance().connect(network("Cafe"), null);
        requestUnavailable();
        // Cafe has failed its one try, yet the result stays 1, so Bus, never tried, is not
        // filtered out by the success-rate threshold.
        manager.setThresholds(thresholds(PELMELIXWifiManager.FILTER_SUCCESS_RATE, 0.5, null), false);
        check();
        // Only the secured Home remains, giving UPDATE_SUCCESS_NO_FREE.
        scanFinds(ap("Home", "[WPA2-PSK-CCMP][ESS]", -40));
        check();
        wifi.setWifiEnabled(false);
        check();
        // Wi-Fi is back on, so only the missing location permission differs in the last check.
        wifi.setWifiEnabled(true);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        check();
        assertEquals(List.of(1, WifiStateCode.UPDATE_HAS_FREE_NO_IN_THRESHOLD, 2, 1, WifiStateCode.UPDATE_SUCCESS_NO_FREE,
                WifiStateCode.UPDATE_WIFI_OFF, WifiStateCode.UPDATE_NO_PERMISSION), listResults);
    }

    @Test
    public void updateTaskRepeatsAtItsRateUntilStopped() {
        scanFinds(ap("Cafe", "[ESS]", -50));
        // At 1000 ms, one second after the first check brings a second result; after
        // stopUpdateTask five more seconds bring none.
        manager.setBackgroundRefreshRate(1000);
        check();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, listResults.size());
        manager.stopUpdateTask();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(2, listResults.size());
    }

    @Test
    public void listenersGetEachConnectionResult() {
        WifiController controller = WifiController.getInstance();
        controller.connect(network("Cafe"), null);
        // The first connect succeeds; the restore after it reports nothing, while a restore during
        // a pending connect reports CANCEL.
        request().onAvailable(ShadowNetwork.newInstance(1));
        controller.restore();
        controller.connect(network("Cafe"), null);
        controller.restore();
        controller.connect(network("Cafe"), null);
        // A request that becomes unavailable reports TIME_OUT; connecting to Home while Cafe is
        // pending reports INTERRUPT_BY_NEW_CONNECTION.
        requestUnavailable();
        controller.connect(network("Cafe"), null);
        controller.connect(network("Home"), null);
        // A disabled-state broadcast during the pending connect reports DISABLED.
        wifiStateBroadcast(WifiManager.WIFI_STATE_DISABLED);
        assertEquals(List.of(WifiStateCode.SUCCESS, WifiStateCode.CANCEL, WifiStateCode.TIME_OUT,
                WifiStateCode.INTERRUPT_BY_NEW_CONNECTION, WifiStateCode.DISABLED), connectionResults);
    }

    @Test
    public void startCheckFreeWifiReportsThroughItsListener() {
        scanFinds(ap("Cafe", "[ESS]", -50));
        List<Integer> free = new ArrayList<Integer>();
        PELMELIXWifiManager.PELMELIXWifiResultListener check = new PELMELIXWifiManager.PELMELIXWifiResultListener() {
            public void onConnectionFinish(int code) {
            }

            public void onWifiListCheckFinish(int code) {
                free.add(code);
            }
        };
        manager.startCheckFreeWifi(check);
        idle();
        // The check answers only once the scan-results broadcast comes.
        scanResultsBroadcast();
        assertEquals(List.of(1), free);

        // With cached results the last check answers, without a new scan.
        manager.setThresholds(new HashMap<Integer, Double[]>(), true);
        scanFinds();
        // No idle or broadcast follows, and the scan now finds nothing, yet a second 1 is recorded
        // at once from the cached results.
        manager.startCheckFreeWifi(check);
        assertEquals(List.of(1, 1), free);
    }

    @Test
    public void destroyDropsListenersAndTheInstance() {
        PELMELIXWifiManager.setExternalInterface(new ExternalInterface() {
        });
        scanFinds(ap("Cafe", "[ESS]", -50));
        // destroy drops the external interface and the listeners, and the next getInstance builds
        // a new manager.
        manager.destroy();
        assertNull(PELMELIXWifiManager.getExternalInterface());
        PELMELIXWifiManager fresh = PELMELIXWifiManager.getInstance();
        assertNotSame(manager, fresh);
        fresh.startUpdateTask();
        idle();
        // The update on the fresh instance completes, but no listener is left to record it.
        assertEquals(List.of(), listResults);
    }
}
