/*
 * Pins down, one scenario per test, the rules the game shell's jobs rest on: network generations,
 * permission requests matched to their answers, asset reads of missing input, CPU name fallbacks
 * by brand, the live page's commands, screenshot detection, failed media picks and shell commands.
 * Most tests start with Shell.launch, so an earlier test's statics cannot leak in. They then call
 * the shell's static methods or lifecycle callbacks and check what reached the engine through
 * Shell's log readers. activeNetwork and newestImage set up the phone state the shell reads.
 */
package com.tencent.KiHan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.KiHan.live.KiHanLiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/** The rules, branches and error paths that the game shell's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest {
    /**
     * The Robolectric application of the running test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void activeNetwork(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type removes the active network. Otherwise a connected network of that type
        // and subtype becomes active.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void mobileNetworkStateMapsEachGeneration() {
        Shell.launch();
        // Pairs of mobile subtype and expected state. The unknown subtype is expected to give -1,
        // as are Wi-Fi and no network at all below.
        int[][] subtypeToState = {
            {TelephonyManager.NETWORK_TYPE_UNKNOWN, -1}, {TelephonyManager.NETWORK_TYPE_EDGE, 4},
            {TelephonyManager.NETWORK_TYPE_HSPAP, 3}, {19, 2}, {TelephonyManager.NETWORK_TYPE_NR, 5}, {21, 2},
        };
        for (int[] c : subtypeToState) {
            activeNetwork(ConnectivityManager.TYPE_MOBILE, c[0]);
            assertEquals("subtype " + c[0], c[1], MainActivity.getMobileNetworkState());
        }
        activeNetwork(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(-1, MainActivity.getMobileNetworkState());
        activeNetwork(-1, 0);
        assertEquals(-1, MainActivity.getMobileNetworkState());
    }

    @Test
    public void networkTypeIsReadOnlyWithThePhoneStatePermission() {
        Shell.launch();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // Before READ_PHONE_STATE is granted, the LTE type set here still gives 5 and is4G stays
        // false.
        assertEquals(5, MainActivity.getNetworkType());
        assertFalse(MainActivity.is4G());

        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        int[][] typeToState = {
            {TelephonyManager.NETWORK_TYPE_GPRS, 4}, {TelephonyManager.NETWORK_TYPE_IWLAN, 3}, {TelephonyManager.NETWORK_TYPE_NR, 5},
        };
        for (int[] c : typeToState) {
            shadowOf(tm).setNetworkType(c[0]);
            assertEquals("type " + c[0], c[1], MainActivity.getNetworkType());
        }
        assertTrue(MainActivity.is5G());
        assertFalse(MainActivity.is4G());
    }

    @Test
    public void permissionAnswersFindTheirRequestByKey() {
        // MainActivity.ReqPerm on a permission already held is answered at once with
        // permissionGranted and the short name, with no system request.
        MainActivity activity = Shell.launch().get();
        MainActivity.SetPermOCName("PermissionHub");
        MainActivity.SetRequestCode(9);
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        MainActivity.ReqPerm("CAMERA");
        assertEquals("PermissionHub.OCNativeCall: permissionGranted:CAMERA", Shell.lastMessage());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(app).denyPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        // With both denied, a system request goes out carrying the code set by SetRequestCode,
        // here 9.
        MainActivity.ReqPerm("android.permission.RECORD_AUDIO", "android.permission.CAMERA");
        assertEquals(9, shadowOf(activity).getLastRequestedPermission().requestCode);
        // An answer listing only CAMERA does not match the two-permission request, so nothing is
        // sent and the count stays at 1.
        activity.onRequestPermissionsResult(9, new String[] {"android.permission.CAMERA"}, new int[] {0});
        assertEquals(1, Shell.messages().size());
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        activity.onRequestPermissionsResult(9, new String[] {"android.permission.RECORD_AUDIO", "android.permission.CAMERA"}, new int[] {0, 0});
        // The expected reply gives short names in alphabetical order, CAMERA before RECORD_AUDIO,
        // although they were requested the other way round.
        assertEquals("PermissionHub.OCNativeCall: permissionGranted:CAMERA:RECORD_AUDIO", Shell.lastMessage());
        // The same permissions answered again in another order send nothing, leaving 2 messages.
        activity.onRequestPermissionsResult(9, new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, new int[] {0, 0});
        assertEquals(2, Shell.messages().size());

        MainActivity.ReqPerm("ACCESS_FINE_LOCATION");
        // The app never holds location here. Although the answer reports 0 for it, the reply is
        // permissionDenied, both for code 64 and for code 9, which adds messages 3 and 4.
        activity.onRequestPermissionsResult(64, new String[] {"android.permission.ACCESS_FINE_LOCATION"}, new int[] {0});
        assertEquals("PermissionHub.OCNativeCall: permissionDenied:ACCESS_FINE_LOCATION", Shell.lastMessage());
        MainActivity.ReqPerm("ACCESS_FINE_LOCATION");
        activity.onRequestPermissionsResult(9, new String[] {"android.permission.ACCESS_FINE_LOCATION"}, new int[] {0});
        assertEquals(4, Shell.messages().size());
        assertEquals("PermissionHub.OCNativeCall: permissionDenied:ACCESS_FINE_LOCATION", Shell.lastMessage());

        assertFalse(MainActivity.CheckPerm());
        assertFalse(MainActivity.CheckPermDeniedAlways());
    }

    @Test
    public void assetReadsOfNothingOrMissingFiles() {
        Shell.launch();
        // Null, empty and missing asset names all give null rather than throwing.
        assertNull(MainActivity.readAllBytes(null));
        assertNull(MainActivity.readAllBytes(""));
        assertNull(MainActivity.readAllBytes("no_such_file.bin"));
        assertEquals("", MainActivity.readTxtFile("no_such_file.txt"));
        assertEquals(0, MainActivity.isPathInAsset(null, "android-logo-mask.png"));
    }

    @Test
    public void cpuNameFallsBackByBrand() {
        Shell.launch();
        // By the expected column: OPPO with an empty ro.board.platform falls back to
        // ro.product.board ("kona"). vivo takes ro.vivo.product.platform over ro.board.platform.
        // Redmi and Google get "" whatever the properties hold.
        String[][] cases = {
            // brand, ro.board.platform, ro.product.board, ro.vivo.product.platform, expected
            {"OPPO", "", "kona", "", "kona"},
            {"Real Me", "mt6893", "kona", "", "mt6893"},
            {"vivo", "lahaina", "", "sm8350", "sm8350"},
            {"samsung", "exynos2100", "", "", "exynos2100"},
            {"Redmi", "lahaina", "kona", "sm8350", ""},
            {"Google", "lahaina", "kona", "sm8350", ""},
        };
        // ro.soc.model is emptied first, so the brand rules alone decide the loop's results.
        ShadowSystemProperties.override("ro.soc.model", "");
        for (String[] c : cases) {
            ShadowBuild.setBrand(c[0]);
            ShadowSystemProperties.override("ro.board.platform", c[1]);
            ShadowSystemProperties.override("ro.product.board", c[2]);
            ShadowSystemProperties.override("ro.vivo.product.platform", c[3]);
            // The cached name is cleared before each case; otherwise every case would return the
            // first case's answer.
            ReflectionHelpers.setStaticField(MainActivity.class, "cpuNameBySystemProperties", null);
            assertEquals(c[0], c[4], MainActivity.GetCpuNameBySystemProperties());
        }
        ShadowSystemProperties.override("ro.soc.model", "SM8650");
        assertEquals("", MainActivity.GetCpuNameBySystemProperties());
    }

    @Test
    public void liveCommandsWriteOnlyPlainJsVariableNames() {
        // The live page needs a url extra. Without one it finishes during create, as the last
        // assertion shows.
        Intent open = new Intent(app, KiHanLiveActivity.class).putExtra("url", "https://live.example/");
        KiHanLiveActivity live = Robolectric.buildActivity(KiHanLiveActivity.class, open).setup().get();
        // The WebView is the first child of the content view's first child.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) live.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        WebViewClient client = shadowOf(web).getWebViewClient();
        activeNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);

        // The native scheme is recognised in either case. isWifi on a mobile network writes 0 to
        // the named variable through a javascript: url.
        assertTrue(client.shouldOverrideUrlLoading(web, "NATIVE://Order=isWifi&VarName=$ui._wifi1"));
        assertEquals("javascript:$ui._wifi1=0", shadowOf(web).getLastLoadedUrl());
        // Names that are not plain dotted identifiers are consumed but write nothing, e.g. a
        // semicolon, a leading digit, an empty segment or an encoded '='. An order without VarName
        // writes nothing either, and Close does not finish the page, so the last loaded url stays
        // the same.
        for (String bad : new String[] {"a;alert(1)", "1a", "a..b", "a%3Dlocation"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, "native://Order=isMusicOn&VarName=" + bad));
        }
        assertTrue(client.shouldOverrideUrlLoading(web, "native://Order=isMusicOn"));
        assertTrue(client.shouldOverrideUrlLoading(web, "native://Close"));
        assertEquals("javascript:$ui._wifi1=0", shadowOf(web).getLastLoadedUrl());
        assertFalse(live.isFinishing());

        // A non-native url is not overridden, and it ends up as the WebView's last loaded url.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://live.example/next"));
        assertEquals("https://live.example/next", shadowOf(web).getLastLoadedUrl());

        assertTrue(Robolectric.buildActivity(KiHanLiveActivity.class, new Intent(app, KiHanLiveActivity.class)).create().get().isFinishing());
    }

    @Test
    public void screenshotsMustBeNewFreshAndNamedSo() {
        ActivityController<MainActivity> game = Shell.launch();
        long now = System.currentTimeMillis();
        Uri internal = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Both internal and external tables are watched. Each new path in a screenshot folder,
        // taken under a few seconds ago, sends one message.
        newestImage(game, internal, "/data/media/截屏/IMG_1.png", now - 500);
        assertEquals("__Global.OCNativeCall: screenshot: /data/media/截屏/IMG_1.png", Shell.lastMessage());
        newestImage(game, external, "/sdcard/DCIM/ScreenCapture/A.PNG", now - 200);
        assertEquals("__Global.OCNativeCall: screenshot: /sdcard/DCIM/ScreenCapture/A.PNG", Shell.lastMessage());
        // The same path again, a Camera folder image and a shot 7000 ms old send nothing, while
        // one 4000 ms old is reported. So the age limit lies between 4 and 7 seconds.
        newestImage(game, external, "/sdcard/DCIM/ScreenCapture/A.PNG", now - 200);
        newestImage(game, external, "/sdcard/DCIM/Camera/IMG_2.jpg", now - 100);
        newestImage(game, external, "/sdcard/Pictures/Screenshots/old.png", now - 7000);
        assertEquals(2, Shell.messages().size());
        newestImage(game, external, "/sdcard/Pictures/Screenshots/new.png", now - 4000);
        assertEquals(3, Shell.messages().size());

        // Destroying the activity unregisters the watcher from the external images uri.
        game.pause().stop().destroy();
        assertTrue(shadowOf(game.get().getContentResolver()).getContentObservers(external).isEmpty());
    }

    /**
     * Replaces the table's only row, notifies observers of that uri, then idles the watcher's
     * looper, so any resulting message is sent before this returns.
     */
    private static void newestImage(ActivityController<MainActivity> game, Uri table, String path, long taken) {
        Shell.MEDIA.put(table, new Object[] {path, "image.png", taken});
        game.get().getContentResolver().notifyChange(table, null);
        Shell.idleScreenshotObserver();
    }

    @Test
    public void failedMediaPicksStillAnswerTheEngine() {
        MainActivity activity = Shell.launch().get();
        // No row in MEDIA has this id, so the provider returns an empty cursor.
        Intent unknown = new Intent().setData(Uri.parse("content://media/external/images/media/404"));
        // A cancelled pick and an unknown request code are ignored without any message.
        activity.onActivityResult(OpenMedia.IMAGERESULT, Activity.RESULT_CANCELED, unknown);
        activity.onActivityResult(99, Activity.RESULT_OK, unknown);
        assertTrue(Shell.messages().isEmpty());

        // An OK result with no data, no uri or no row each sends a CatchException message with its
        // own text, so the engine always gets an answer.
        activity.onActivityResult(OpenMedia.IMAGERESULT, Activity.RESULT_OK, null);
        assertEquals("__Global.OCNativeCall: CatchException: data为空", Shell.lastMessage());
        activity.onActivityResult(OpenMedia.IMAGERESULT, Activity.RESULT_OK, new Intent());
        assertEquals("__Global.OCNativeCall: CatchException: uri为空", Shell.lastMessage());
        activity.onActivityResult(OpenMedia.IMAGERESULT, Activity.RESULT_OK, unknown);
        assertEquals("__Global.OCNativeCall: CatchException: cursor moveToFirst失败", Shell.lastMessage());

        Uri video = Uri.parse("content://media/external/video/media/7");
        // The row is found this time, so the failure comes later, at the thumbnail step, with its
        // own text.
        Shell.MEDIA.put(video, new Object[] {"/sdcard/DCIM/broken.mp4", "broken.mp4", 0});
        activity.onActivityResult(OpenMedia.VIDEORESULT, Activity.RESULT_OK, new Intent().setData(video));
        assertEquals("__Global.OCNativeCall: CatchException: 缩略图获取失败", Shell.lastMessage());
    }

    @Test
    public void shellCommandsReadErrorsOnlyWhenAsked() {
        // ls on a missing directory reports only an error: the result is empty unless errors are
        // asked for, and non-empty when they are. An unknown program gives an empty result even
        // when errors are asked for.
        assertTrue(MainActivity.executeShellCommand("ls /no/such/dir", false).isEmpty());
        assertFalse(MainActivity.executeShellCommand("ls /no/such/dir", true).isEmpty());
        assertTrue(MainActivity.executeShellCommand("no-such-program-kihan", true).isEmpty());
        // A negative first argument gives an empty string.
        assertEquals("", MainActivity.setThreadAffinity(-5, 1));
    }
}
