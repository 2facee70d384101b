/*
 * Drives the Wi-Fi screen, WifiSDKUIActivity, end to end on the device WifiDevice builds. Each
 * test opens the activity, feeds it scans, broadcasts and network callbacks, and then reads list
 * rows, the connection bar, dialogs and toasts, all found by resource name through ResManager.
 * Every UI action is followed by idle so posted work has run before an assertion. The tests cover
 * building the list, the empty-state panels and the Wi-Fi switch. They also cover connecting to
 * open and secured networks, cancelling, the full-app dialogs and the banner download, the hint
 * toast from any thread, and the button text sizing in Util. The download address lives in a
 * system property that is cleared after each test.
 */
package com.raltara.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextPaint;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.shadows.ShadowToast;

import com.raltara.ui.view.hint.WifiNoneAdapter;
import com.raltara.ui.view.utils.Util;

import tmsdkobf.WifiAppHelper;
import tmsdkobf.WifiAppInstaller;

@RunWith(RobolectricTestRunner.class)
public class WifiScreenTest extends WifiDevice {
    /**
     * Set by open; every other view helper reads it, so open must come first in each test.
     */
    private ActivityController<WifiSDKUIActivity> screen;

    @After
    public void clearDownloadAddress() {
        // System properties are JVM-wide, so a download address left set would reach later tests
        // in the same run.
        System.clearProperty(WifiAppInstaller.URL_PROPERTY);
    }

    private Activity open() {
        // setup runs create, start and resume; idle then runs what the activity posted during
        // them.
        screen = Robolectric.buildActivity(WifiSDKUIActivity.class).setup();
        idle();
        return screen.get();
    }

    private void resume() {
        // A pause and resume pair lets the screen pick up permission, Wi-Fi and download changes
        // made since it opened, as the tests below rely on.
        screen.pause().resume();
        idle();
    }

    private View view(String id) {
        return screen.get().findViewById(ResManager.id(id));
    }

    private static String text(View root, String id) {
        return ((TextView) root.findViewById(ResManager.id(id))).getText().toString();
    }

    private String text(String id) {
        return text(screen.get().getWindow().getDecorView(), id);
    }

    private static void click(View root, String id) {
        root.findViewById(ResManager.id(id)).performClick();
    }

    private void clickRow(int position) {
        ListView list = (ListView) view("pelmelix_wifi_mylistview");
        // Builds a fresh row view for the position and passes the position as both position and
        // id, as a touch on that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private List<String> rows() {
        ListView list = (ListView) view("pelmelix_wifi_mylistview");
        List<String> rows = new ArrayList<String>();
        // Section headers are rows too, so index 0 is the first header; each row's text comes from
        // its pelmelix_wifi_tv view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list), "pelmelix_wifi_tv"));
        }
        return rows;
    }

    private static View dialog() {
        // Only the newest dialog is checked, and it must still be showing, so a dialog dismissed
        // earlier fails here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    private void installFullApp() {
        // Registers the package and a launcher activity for it, so both an installed check and a
        // launch through the package manager succeed.
        PackageInfo info = new PackageInfo();
        info.packageName = WifiAppHelper.PACKAGE_NAME;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = WifiAppHelper.PACKAGE_NAME;
        launcher.activityInfo.name = WifiAppHelper.PACKAGE_NAME + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(WifiAppHelper.PACKAGE_NAME), launcher);
    }

    @Test
    public void screenListsTheScannedNetworksUnderTheirSections() {
        app.getSharedPreferences("pelmelix_wifi_history", 0).edit().putInt("Cafe/n", 1).putInt("Cafe/s", 1).commit();
        // Input for the list rules: Cafe is scanned twice at -50 and -80 dBm, Home is the only
        // secured entry, and one entry has an empty SSID.
        scanFinds(ap("Cafe", "[ESS]", -50), ap("Home", "[WPA2-PSK-CCMP][ESS]", -45), ap("Cafe", "[ESS]", -80),
                ap("Library", "[ESS]", -70), ap("", "[ESS]", -40));
        open();

        ListView list = (ListView) view("pelmelix_wifi_mylistview");
        assertEquals(View.VISIBLE, list.getVisibility());
        // One row per SSID, hidden ones left out, free networks first, strongest first.
        assertEquals(List.of("免费WiFi", "Cafe", "Library", "加密WiFi", "Home"), rows());
        // Position 1 is Cafe, the first row under the free header at 0; position 4 is Home under
        // the secured header at 3.
        View free = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, free.findViewById(ResManager.id("pelmelix_wifi_connect")).getVisibility());
        assertEquals(View.VISIBLE, free.findViewById(ResManager.id("pelmelix_wifi_quality")).getVisibility());
        View secured = list.getAdapter().getView(4, null, list);
        assertEquals(View.GONE, secured.findViewById(ResManager.id("pelmelix_wifi_connect")).getVisibility());
        // A row with five stars, reused for a secured network, keeps no lit star.
        assertEquals(View.VISIBLE, free.findViewById(ResManager.id("pelmelix_wifi_star5")).getVisibility());
        list.getAdapter().getView(4, free, list);
        for (int i = 1; i <= 5; i++) {
            // Each star is checked by the drawable resource its background was created from, so
            // all five must be the off drawable.
            assertEquals(ResManager.drawable("pelmelix_wifi_star_off"), shadowOf(free.findViewById(ResManager.id("pelmelix_wifi_star" + i))
                    .getBackground()).getCreatedFromResId());
        }
        // 需要密码 reads "password required" and is the description of the secured row.
        assertEquals("需要密码", text(secured, "pelmelix_wifi_description"));
        assertEquals(View.GONE, view("pelmelix_wifi_waiting").getVisibility());
        assertEquals(View.GONE, view("pelmelix_wifi_no_wifi").getVisibility());
    }

    @Test
    public void emptyPanelsTellWhyThereIsNoListAndRefreshFetchesIt() {
        // Three causes are checked in turn: no location permission, then Wi-Fi off, then no
        // networks found; only the last one offers the refresh button.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        assertEquals(View.VISIBLE, view("pelmelix_wifi_no_wifi").getVisibility());
        assertEquals("无位置权限，请到系统设置中设置", text("pelmelix_wifi_no_wifi_hint"));
        assertEquals(View.GONE, view("pelmelix_wifi_refresh").getVisibility());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        wifi.setWifiEnabled(false);
        resume();
        assertEquals("WIFI已关闭，请手动打开", text("pelmelix_wifi_no_wifi_hint"));
        assertEquals(View.GONE, view("pelmelix_wifi_refresh").getVisibility());

        wifi.setWifiEnabled(true);
        resume();
        // With Wi-Fi back on and an empty scan, the waiting view stays until scan results arrive.
        assertEquals(View.VISIBLE, view("pelmelix_wifi_waiting").getVisibility());
        scanResultsBroadcast();
        assertEquals(View.GONE, view("pelmelix_wifi_waiting").getVisibility());
        assertEquals("附近无可用wifi，请到处走走", text("pelmelix_wifi_no_wifi_hint"));
        assertEquals(View.VISIBLE, view("pelmelix_wifi_refresh").getVisibility());

        // The refresh click reads the new scan list by itself; no broadcast is sent before it.
        scanFinds(ap("Cafe", "[ESS]", -50));
        view("pelmelix_wifi_refresh").performClick();
        idle();
        assertEquals(View.GONE, view("pelmelix_wifi_no_wifi").getVisibility());
        assertEquals(List.of("免费WiFi", "Cafe"), rows());
    }

    @Test
    public void switchTurnsWifiOffAndOn() {
        scanFinds(ap("Cafe", "[ESS]", -50));
        open();
        Switch wifiSwitch = (Switch) view("pelmelix_wifi_wifi_switch");
        assertTrue(wifiSwitch.isChecked());
        assertEquals(View.GONE, view("pelmelix_wifi_switch_hint").getVisibility());

        // The click changes the manager at once, but the switch, its hint and the panels follow
        // only the WIFI_STATE broadcast.
        wifiSwitch.performClick();
        assertFalse(wifi.isWifiEnabled());
        // Before the device reports Wi-Fi off, a tap on a network asks for Wi-Fi.
        clickRow(1);
        assertEquals("获取WIFI列表或进行WIFI连接需要打开WIFI开关", ShadowToast.getTextOfLatestToast());
        wifiStateBroadcast(WifiManager.WIFI_STATE_DISABLED);
        assertFalse(wifiSwitch.isChecked());
        assertEquals(View.VISIBLE, view("pelmelix_wifi_switch_hint").getVisibility());
        assertEquals(View.GONE, view("pelmelix_wifi_mylistview").getVisibility());
        assertEquals("WIFI已关闭，请手动打开", text("pelmelix_wifi_no_wifi_hint"));

        wifiSwitch.performClick();
        assertTrue(wifi.isWifiEnabled());
        wifiStateBroadcast(WifiManager.WIFI_STATE_ENABLED);
        idle();
        assertTrue(wifiSwitch.isChecked());
        assertEquals(View.GONE, view("pelmelix_wifi_no_wifi").getVisibility());
        assertEquals(List.of("免费WiFi", "Cafe"), rows());
    }

    @Test
    public void tapOnAnOpenNetworkConnectsAndTheBarShowsIt() {
        scanFinds(ap("Cafe", "[ESS]", -50));
        open();
        // Row 1 is Cafe; tapping an open network starts a network request at once, with no dialog.
        clickRow(1);
        View bar = view("pelmelix_wifi_connection_bar");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Cafe", text(bar, "pelmelix_wifi_ssid"));
        assertEquals("正在连接…", text(bar, "pelmelix_wifi_state"));
        assertEquals(View.GONE, view("pelmelix_wifi_speed").getVisibility());

        // Progress texts follow the detailed state in NETWORK_STATE_CHANGED broadcasts;
        // AUTHENTICATING gives 正在验证身份….
        networkStateBroadcast(NetworkInfo.DetailedState.AUTHENTICATING);
        assertEquals("正在验证身份…", text(bar, "pelmelix_wifi_state"));
        // onAvailable completes the request; the screen then binds the process to network 7, as
        // getBoundNetworkForProcess shows below.
        request().onAvailable(ShadowNetwork.newInstance(7));
        idle();
        assertEquals("连接成功", text(bar, "pelmelix_wifi_state"));
        // After success the cancel button reads 断开, disconnect, and the speed button becomes
        // visible.
        assertEquals("断开", text(bar, "pelmelix_wifi_cancel"));
        assertEquals(View.VISIBLE, view("pelmelix_wifi_speed").getVisibility());
        assertEquals(ShadowNetwork.newInstance(7), connectivity.getBoundNetworkForProcess());
    }

    @Test
    public void tapOnASecuredNetworkAsksForItsPassword() throws Exception {
        scanFinds(ap("Home", "[WPA2-PSK-CCMP][ESS]", -55));
        open();
        clickRow(1);
        View password = dialog();
        assertEquals("Home", text(password, "pelmelix_wifi_title"));

        // Input is checked in order, empty first and then length under 8; "short" has 5
        // characters, so the dialog stays open after both toasts.
        click(password, "pelmelix_wifi_ok");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        TextView input = (TextView) password.findViewById(ResManager.id("pelmelix_wifi_input"));
        input.setText("short");
        click(password, "pelmelix_wifi_ok");
        assertEquals("密码长度不小于8", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        input.setText("password1");
        click(password, "pelmelix_wifi_ok");
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Quotes are stripped from the SSID before comparing, while the key is expected in quotes,
        // the form WifiConfiguration uses for a WPA passphrase.
        assertEquals("Home", specifier().wifiConfiguration.SSID.replace("\"", ""));
        assertEquals("\"password1\"", specifier().wifiConfiguration.preSharedKey);
        assertEquals("正在连接…", text("pelmelix_wifi_state"));
    }

    @Test
    public void cancelAndInterruptEndTheConnection() {
        scanFinds(ap("Cafe", "[ESS]", -50));
        open();
        View bar = view("pelmelix_wifi_connection_bar");
        clickRow(1);
        // Cancelling while still connecting ends at once, with no confirmation, and unregisters
        // the request.
        click(bar, "pelmelix_wifi_cancel");
        idle();
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());

        clickRow(1);
        // A failed request leaves the bar showing 连接失败, connection failed, until it is dismissed
        // with cancel.
        requestUnavailable();
        assertEquals("连接失败", text(bar, "pelmelix_wifi_state"));
        click(bar, "pelmelix_wifi_cancel");
        idle();
        assertEquals(View.GONE, bar.getVisibility());

        clickRow(1);
        request().onAvailable(ShadowNetwork.newInstance(3));
        idle();
        // Interrupting a connection asks first; "cancel" keeps it.
        click(bar, "pelmelix_wifi_cancel");
        assertEquals("确定断开当前WiFi连接吗？", text(dialog(), "pelmelix_wifi_speed_message"));
        click(dialog(), "pelmelix_wifi_speed_cancel");
        idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertFalse(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        click(bar, "pelmelix_wifi_cancel");
        click(dialog(), "pelmelix_wifi_speed_ok");
        idle();
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        // Confirming the disconnect also unbinds the process from network 3.
        assertNull(connectivity.getBoundNetworkForProcess());
    }

    @Test
    public void speedTestAndQualityDialogsFollowTheFullAppState() {
        scanFinds(ap("Cafe", "[ESS]", -50));
        open();
        clickRow(1);
        request().onAvailable(ShadowNetwork.newInstance(3));
        idle();
        // Without the full app installed the speed dialog offers a download; after installFullApp
        // it asks the user to open the app instead.
        click(view("pelmelix_wifi_connection_bar"), "pelmelix_wifi_speed");
        assertEquals("测速需要WiFi管家完整版，是否下载？", text(dialog(), "pelmelix_wifi_message"));
        assertEquals("下载", text(dialog(), "pelmelix_wifi_button"));
        click(dialog(), "pelmelix_wifi_close");

        installFullApp();
        click(view("pelmelix_wifi_connection_bar"), "pelmelix_wifi_speed");
        assertEquals("打开WiFi管家完整版即可测速", text(dialog(), "pelmelix_wifi_message"));
        click(dialog(), "pelmelix_wifi_close");

        // Row 0 is the free-Wi-Fi header; tapping it shows the full-app dialog, whose button
        // launches the installed package.
        clickRow(0);
        assertEquals("免费WiFi", text(dialog(), "pelmelix_wifi_title"));
        assertEquals("打开WiFi管家完整版，发现更多优质WiFi", text(dialog(), "pelmelix_wifi_message"));
        click(dialog(), "pelmelix_wifi_button");
        assertEquals(WifiAppHelper.PACKAGE_NAME, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void bannerTextsAndClickFollowTheFullAppState() {
        // The download address comes from this property; clearDownloadAddress removes it after the
        // test.
        System.setProperty(WifiAppInstaller.URL_PROPERTY, "http://localhost/pelmelix_wifi_app.apk");
        open();
        assertEquals("连接全国1亿免费WiFi", text("pelmelix_wifi_main_title"));
        assertEquals("升级WiFi管家完整版", text("pelmelix_wifi_sub_title"));
        assertEquals("立即升级", text("pelmelix_wifi_button"));

        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        ShadowDownloadManager downloadShadow = shadowOf(downloads);
        view("pelmelix_wifi_button").performClick();
        assertEquals(1, downloadShadow.getRequestCount());
        // The request id is read from a download query, and the shadow request stored under that
        // id gives the enqueued URI.
        Cursor enqueued = downloads.query(new DownloadManager.Query());
        enqueued.moveToFirst();
        ShadowDownloadManager.ShadowRequest requestShadow = Shadow.extract(
                downloadShadow.getRequest(enqueued.getLong(enqueued.getColumnIndex(DownloadManager.COLUMN_ID))));
        assertEquals("http://localhost/pelmelix_wifi_app.apk", requestShadow.getUri().toString());
        // No second download while one is under way.
        requestShadow.setStatus(DownloadManager.STATUS_RUNNING);
        view("pelmelix_wifi_button").performClick();
        assertEquals(1, downloadShadow.getRequestCount());

        // Once the download has succeeded and the screen resumes, the button reads 免流量开启 and its
        // click opens the saved package through a FileProvider with the package-archive MIME type.
        requestShadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        resume();
        assertEquals("免流量开启", text("pelmelix_wifi_button"));
        view("pelmelix_wifi_button").performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.tencent.KiHan.pelmelix_wifi.fileprovider", install.getData().getAuthority());

        installFullApp();
        resume();
        // With the full app installed the button reads 马上试试, even though a finished download
        // exists.
        assertEquals("马上试试", text("pelmelix_wifi_button"));
    }

    /** Runs the work on a worker thread and tells whether it ended within five seconds. */
    private static boolean endsOnAWorker(Runnable work) throws InterruptedException {
        // A daemon thread cannot keep the JVM alive if it hangs, and an exception thrown by work
        // also ends it, which counts as ending.
        Thread worker = new Thread(work);
        worker.setDaemon(true);
        worker.start();
        // Waits at most 5000 ms; isAlive afterwards tells a timeout apart from an end.
        worker.join(5000);
        return !worker.isAlive();
    }

    @Test
    public void hintToastShowsFromTheUiThreadAndFromAWorker() throws Exception {
        final WifiNoneAdapter hint = new WifiNoneAdapter(open());
        // On the UI thread the toast shows at once, with no idle needed.
        hint.showToast("one");
        assertEquals("one", ShadowToast.getTextOfLatestToast());
        assertTrue(endsOnAWorker(new Runnable() {
            public void run() {
                hint.showToast("two");
            }
        }));
        // The worker has already ended before the main looper is drained, so showToast from a
        // worker must post the toast and not wait for it; it appears only after idle.
        idle();
        assertEquals("two", ShadowToast.getTextOfLatestToast());
    }

    /** Text as wide as its size per character, as a real font measures it. */
    @Implements(Paint.class)
    public static class SizedPaint extends ShadowPaint {
        @Implementation
        protected float measureText(String text) {
            // Width is the character count times the text size, e.g. four characters at 25px
            // measure 100px.
            return text.length() * getTextSize();
        }
    }

    /** TextPaint's own entry, so a TextPaint made under the plain shadow earlier in the run takes this one too. */
    @Implements(TextPaint.class)
    public static class SizedTextPaint extends SizedPaint {
    }

    @Test
    @Config(shadows = {SizedPaint.class, SizedTextPaint.class})
    public void buttonTextFitsFromTheGivenSizeOnEachCall() {
        TextView button = new TextView(app);
        // 120px less the 20px margin leaves 100px: four characters fit at 25px.
        Util.adjustTvTextSize(button, 120, 40f, "立即升级");
        // The second call with the same input must give 25px again, so each call starts its search
        // from the given 40px and not from the size the first call left.
        Util.adjustTvTextSize(button, 120, 40f, "立即升级");
        assertEquals(25f, button.getTextSize(), 0f);
    }

    @Test
    public void buttonTextFitEndsWhenTheParentHasNoWidthYet() throws Exception {
        final TextView button = new TextView(app);
        assertTrue(endsOnAWorker(new Runnable() {
            public void run() {
                // With a zero width no size fits; the call must still return within the five
                // seconds.
                Util.adjustTvTextSize(button, 0, 40f, "立即升级");
            }
        }));
    }
}
