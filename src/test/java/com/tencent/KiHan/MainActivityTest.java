/*
 * Drives MainActivity's static entry points, the calls the engine makes, under Robolectric. Each
 * test first launches the game through Shell, then checks what reached the platform shadows or
 * what Shell recorded. Shell.launch takes key and value pairs for the launch intent.
 * Shell.lastMessage and Shell.messages read what the activity sent to the engine, Shell.logs reads
 * the lines logged under a tag, and Shell.MEDIA maps content URIs to path, name and time rows used
 * for picked media and screenshots. Shell.assertExits runs a call that should end the process,
 * after which the process kill and the activity's finish are checked.
 */
package com.tencent.KiHan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.KiHan.live.KiHanLiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The engine's calls into the game shell, one test a job, through MainActivity as the engine drives it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The application is shared by each test; its shadow takes granted permissions and records the
     * activities started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Drains the main looper so posted toasts and broadcast receivers have run before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startParametersComeFromTheLaunchIntentAndANewIntentTellsTheEngine() {
        // Extras are given as key, value pairs: action=record fills slot 0 and taskId=7 fills slot
        // 3, while slot 1, with no extra, and slot 4 both read as the empty string.
        ActivityController<MainActivity> game = Shell.launch("action", "record", "taskId", "7");
        assertEquals("record", MainActivity.GetStartParameter(0));
        assertEquals("", MainActivity.GetStartParameter(1));
        assertEquals("7", MainActivity.GetStartParameter(3));
        assertEquals("", MainActivity.GetStartParameter(4));

        // A new intent updates only the extras it carries: slot 1 takes scriptUrl while slot 0
        // keeps record, and the engine is told the new taskId 8.
        game.newIntent(new Intent().putExtra("taskId", "8").putExtra("scriptUrl", "https://s/1.lua"));
        assertEquals("__Global.onNewIntent: 8", Shell.lastMessage());
        assertEquals("https://s/1.lua", MainActivity.GetStartParameter(1));
        assertEquals("record", MainActivity.GetStartParameter(0));
    }

    @Test
    public void appIconSwitchesBetweenTheAliases() {
        Shell.launch();
        PackageManager pm = app.getPackageManager();
        assertEquals("icon_default", MainActivity.QueryCurAppIconName());

        // Enabling one alias disables the other two, so only one launcher entry is active at a
        // time.
        MainActivity.AlternateAppIcon("icon_shizhounianzuozhu");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, MainActivity.SUBSTITUTE_PACKAGE_NAME_2)));
        for (String alias : new String[] {MainActivity.SUBSTITUTE_PACKAGE_NAME_0, MainActivity.SUBSTITUTE_PACKAGE_NAME_1}) {
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(new ComponentName(app, alias)));
        }
        assertEquals("icon_shizhounianzuozhu", MainActivity.QueryCurAppIconName());

        MainActivity.AlternateAppIcon("icon_default");
        assertEquals("icon_default", MainActivity.QueryCurAppIconName());
        // An unknown name changes nothing, and the current icon stays icon_default.
        MainActivity.AlternateAppIcon("no_such_icon");
        assertEquals("icon_default", MainActivity.QueryCurAppIconName());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void screenModelNotchSizesOrientationAndDpChange() {
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setModel("M2012K11AC");
        ActivityController<MainActivity> game = Shell.launch();
        MainActivity activity = game.get();
        assertEquals("M2012K11AC", MainActivity.getSystemModel());
        assertEquals("Xiaomi M2012K11AC", MainActivity.getFullModelName());
        assertFalse(MainActivity.IsNotch());
        assertEquals("", MainActivity.GetUnSafeRects());

        // A 90px cutout on the left edge with its bounding rect from (0,300) to (90,420);
        // GetUnSafeRects writes that rect as left#top#right#bottom and GetNotchHeight gives the
        // 90px inset.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setDisplayCutout(new DisplayCutout(
                Insets.of(90, 0, 0, 0), new Rect(0, 300, 90, 420), null, null, null));
        assertTrue(MainActivity.IsNotch());
        assertEquals(90, MainActivity.GetNotchHeight());
        assertEquals("0#300#90#420", MainActivity.GetUnSafeRects());
        // The qualifiers give 640 × 360 dp at xhdpi, 2px per dp, so every width reads 1280 and
        // every height 720.
        assertEquals(1280, MainActivity.GetRealWidth());
        assertEquals(720, MainActivity.GetRealHeight());
        assertEquals(1280, MainActivity.GetDimWidth());
        assertEquals(720, MainActivity.GetDimHeight());
        assertEquals(1280, MainActivity.GetCurWidth());
        assertEquals(720, MainActivity.GetCurHeight());

        // Gaining focus applies the short-edges cutout mode and hides the navigation bar.
        game.windowFocusChanged(true);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertNotEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        MainActivity.SetOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, MainActivity.CheckIsLandscape());

        Configuration portrait = new Configuration(activity.getResources().getConfiguration());
        portrait.screenWidthDp = 360;
        portrait.screenHeightDp = 640;
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        // Portrait at 360 × 640 dp; the third figure in the message, 320, is the xhdpi density in
        // dpi.
        game.configurationChange(portrait);
        assertEquals("__Global.OnScreenDpChanged: 360#640#320", Shell.lastMessage());
        // Passing the same configuration again sends nothing new, so only one message is recorded.
        activity.onConfigurationChanged(portrait);
        assertEquals(1, Shell.messages().size());
    }

    @Test
    public void settingFileTurnsScreenshotWatchingOn() {
        MainActivity activity = Shell.launch().get();
        // The bundled SettingFile.json sets ScreenShotSwitch to true, so launch turns watching on
        // and registers one observer on external images.
        assertTrue(ModelAdaptation.ScreenShotSwitch);
        assertEquals(1, shadowOf(activity.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());

        ModelAdaptation.ScreenShotSwitch = false;
        MainActivity.readSettingFile();
        assertTrue(ModelAdaptation.ScreenShotSwitch);
        // A file that doesn't exist leaves the switch as it was.
        ModelAdaptation.readSettingFile(activity, "/NoSuchFile.json");
        assertTrue(ModelAdaptation.ScreenShotSwitch);
    }

    @Test
    public void networkTypeOfAnLteConnection() {
        Shell.launch();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // READ_PHONE_STATE is granted before the queries, which read the telephony network type
        // for the LTE mobile connection set above.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        assertEquals(2, MainActivity.getMobileNetworkState());
        assertEquals(2, MainActivity.getNetworkType());
        assertTrue(MainActivity.is4G());
        assertFalse(MainActivity.is5G());
    }

    @Test
    public void androidIdAndProperties() {
        Shell.launch();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774D56D682E549C");
        // The id comes back lower-cased, and a later change of the setting to 0000 still gives the
        // first value.
        assertEquals("9774d56d682e549c", MainActivity.GetAndroidID());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0000");
        assertEquals("9774d56d682e549c", MainActivity.GetAndroidID());

        // With the property unset the login type is null; SetProperty writes a JVM system
        // property, which finally clears so later tests start without it.
        assertNull(MainActivity.GetGamematrixLoginType());
        MainActivity.SetProperty("gamematrix.login", "qq");
        try {
            assertEquals("qq", MainActivity.GetGamematrixLoginType());
            assertEquals("qq", MainActivity.GetProperty("gamematrix.login"));
        } finally {
            System.clearProperty("gamematrix.login");
        }
    }

    @Test
    public void livePageOpensAndAnswersItsNativeCommands() {
        Shell.launch();
        MainActivity.showLiveView("https://live.example/room/1");
        // showLiveView starts KiHanLiveActivity with the address in the url extra.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(KiHanLiveActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://live.example/room/1", started.getStringExtra("url"));

        KiHanLiveActivity live = Robolectric.buildActivity(KiHanLiveActivity.class, started).setup().get();
        // The WebView is the first child of the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) live.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("https://live.example/room/1", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        ConnectivityManager cm = (ConnectivityManager) live.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        assertTrue(client.shouldOverrideUrlLoading(web, "native://Order=isWifi&VarName=room.wifi"));
        assertEquals("javascript:room.wifi=1", shadowOf(web).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "native://Order=isMusicOn&VarName=music"));
        assertEquals("javascript:music=0", shadowOf(web).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "native://Order=Close"));
        assertTrue(live.isFinishing());
    }

    @Test
    public void freeStorageAndMemory() {
        Shell.launch();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With the shadow's 4096-byte blocks, the 2560 available blocks make 10,485,760 bytes,
        // which is 10 MB; the 3000 free blocks would give 11.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 3000, 2560);
        assertEquals(10, MainActivity.getSDFreeSize());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Storage that isn't mounted reads as 0.
        assertEquals(0, MainActivity.getSDFreeSize());
        // The host has no per-process memory figures: the failure value comes back.
        assertEquals(-1.0f, MainActivity.GetMemory(), 0f);
    }

    @Test
    public void assetsAreReadWholeOrAsText() {
        Shell.launch();
        byte[] bytes = MainActivity.readAllBytes("SettingFile.json");
        assertEquals("{\"ScreenShotSwitch\": true}\n", new String(bytes, StandardCharsets.UTF_8));
        assertEquals("{\"ScreenShotSwitch\": true}\n", MainActivity.readTxtFile("SettingFile.json"));
        // isPathInAsset gives 1 when the name is listed in that asset folder and 0 when it isn't.
        assertEquals(1, MainActivity.isPathInAsset("images", "android-logo-mask.png"));
        assertEquals(0, MainActivity.isPathInAsset("images", "SettingFile.json"));
    }

    @Test
    public void permissionsAreRequestedCheckedAndAnswered() {
        MainActivity activity = Shell.launch().get();
        MainActivity.SetPermOCName("PermissionHub");
        // Names are passed without the android.permission prefix, which the activity adds; the
        // request uses code 64 and lists CAMERA first even though it was passed second.
        assertFalse(MainActivity.CheckPerm("CAMERA", "RECORD_AUDIO"));
        MainActivity.ReqPerm("RECORD_AUDIO", "CAMERA");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(64, request.requestCode);
        assertArrayEquals(new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, request.requestedPermissions);

        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        // Results go to the object named by SetPermOCName as permissionGranted or
        // permissionDenied, followed by the short names joined with colons.
        activity.onRequestPermissionsResult(64, request.requestedPermissions, new int[] {0, 0});
        assertEquals("PermissionHub.OCNativeCall: permissionGranted:CAMERA:RECORD_AUDIO", Shell.lastMessage());
        assertTrue(MainActivity.CheckPerm("CAMERA", "RECORD_AUDIO"));

        MainActivity.ReqPerm("READ_PHONE_STATE");
        activity.onRequestPermissionsResult(64, new String[] {"android.permission.READ_PHONE_STATE"}, new int[] {-1});
        assertEquals("PermissionHub.OCNativeCall: permissionDenied:READ_PHONE_STATE", Shell.lastMessage());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.READ_PHONE_STATE", true);
        // Denied-always follows the rationale flag inverted: a true flag gives false and a false
        // flag gives true.
        assertFalse(MainActivity.CheckPermDeniedAlways("READ_PHONE_STATE"));
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.READ_PHONE_STATE", false);
        assertTrue(MainActivity.CheckPermDeniedAlways("READ_PHONE_STATE"));

        // JumpPermissionPage(false) opens this app's details page in Settings.
        MainActivity.JumpPermissionPage(false);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.tencent.KiHan", settings.getDataString());
    }

    @Test
    public void toastShowsTheMessage() {
        Shell.launch();
        MainActivity.ToastMsg("网络异常");
        // Any posted toast runs before the latest toast is read.
        idle();
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void patchGoesToThePatcher() {
        Shell.launch();
        // The call returns -1 for these paths, and the first HPatch log line records the three
        // paths and the footer size 22.
        assertEquals(-1, MainActivity.patch("/data/old.apk", "/data/diff.patch", "/data/new.apk", 22));
        assertTrue(Shell.logs("HPatch").get(0).startsWith("patch /data/old.apk + /data/diff.patch -> /data/new.apk (footer 22)"));
    }

    @Test
    public void scanFileReachesTheMediaScanner() {
        Shell.launch();
        MainActivity.ScanFile(new String[] {"/sdcard/DCIM/share.png"});
        assertEquals(Collections.singleton("/sdcard/DCIM/share.png"), ShadowMediaScannerConnection.getSavedPaths());
    }

    @Test
    public void installApkStartsThePackageInstaller() throws Exception {
        Shell.launch();
        File apk = new File(app.getFilesDir(), "update.apk");
        // Writes a two-byte file so the path exists; installAPK returns 0 and opens it by file URI
        // with the package-archive MIME type.
        Files.write(apk.toPath(), new byte[] {'P', 'K'});
        assertEquals(0, MainActivity.installAPK(apk.getPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void beaconGetsTheModel() {
        ShadowBuild.setModel("SHARK PRS-A0");
        Shell.launch();
        // SetBeaconModel passes the Build model to the BeaconReport log unchanged, spaces
        // included.
        MainActivity.SetBeaconModel();
        assertEquals(Collections.singletonList("setModel SHARK PRS-A0"), Shell.logs("BeaconReport"));
    }

    @Test
    public void pickedImageAndVideoReachTheEngine() {
        MainActivity activity = Shell.launch().get();
        Uri image = Uri.parse("content://media/external/images/media/41");
        // A Shell.MEDIA row is path, display name and time; the picked image's path reaches the
        // engine after SelectImage!Path:.
        Shell.MEDIA.put(image, new Object[] {"/sdcard/DCIM/a.jpg", "a.jpg", 0});
        MainActivity.OpenImage();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("image/*", pick.intent.getType());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals("__Global.OCNativeCall: SelectImage!Path:/sdcard/DCIM/a.jpg", Shell.lastMessage());

        Uri video = Uri.parse("content://media/external/video/media/42");
        Shell.MEDIA.put(video, new Object[] {"/sdcard/DCIM/v.mp4", "v.mp4", 0});
        // A 640 × 360 frame at time 1; the engine gets the video path, then a Base64 PNG thumbnail
        // that must decode to 100 × 100.
        ShadowMediaMetadataRetriever.addFrame("/sdcard/DCIM/v.mp4", 1, Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
        MainActivity.OpenVideo();
        pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("video/*", pick.intent.getType());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(video));
        String prefix = "__Global.OCNativeCall: SelectVideo!Path:/sdcard/DCIM/v.mp4Base64Data:";
        assertTrue(Shell.lastMessage().startsWith(prefix));
        byte[] png = Base64.decode(Shell.lastMessage().substring(prefix.length()), Base64.DEFAULT);
        Bitmap thumbnail = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(100, thumbnail.getWidth());
        assertEquals(100, thumbnail.getHeight());
    }

    @Test
    public void cpuNames() {
        ShadowBuild.setHardware("qcom");
        ShadowSystemProperties.override("ro.soc.model", "SM8550");
        Shell.launch();
        // GetCpuName reads the Build hardware value, while GetCpuNameBySystemProperties reads
        // ro.soc.model.
        assertEquals("qcom", MainActivity.GetCpuName());
        assertEquals("SM8550", MainActivity.GetCpuNameBySystemProperties());
    }

    @Test
    public void clipboardTextCheckAndClear() {
        Shell.launch();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("invite", "KH-2024"));
        assertTrue(MainActivity.checkClipboardTypeString());
        clipboard.setPrimaryClip(ClipData.newHtmlText("invite", "KH-2024", "<b>KH-2024</b>"));
        // Only plain text counts: an HTML clip with the same text gives false, and so does an
        // empty clipboard.
        assertFalse(MainActivity.checkClipboardTypeString());
        MainActivity.clearPrimaryClip();
        assertFalse(clipboard.hasPrimaryClip());
        assertFalse(MainActivity.checkClipboardTypeString());
    }

    @Test
    public void shellCommandAffinityAndCpuFrequency() throws Exception {
        // Runs a real host command and returns its output lines, so this test needs a host with
        // echo, sleep and taskset.
        assertEquals(Arrays.asList("hi there"), MainActivity.executeShellCommand("echo hi there", false));

        java.lang.Process child = new ProcessBuilder("sleep", "30").start();
        try {
            List<String> query = MainActivity.executeShellCommand("taskset -p " + child.pid(), false);
            // taskset prints the mask in hex as the last word; the lowest set bit picks one CPU
            // the child may use, e.g. mask f gives cpu 0 and the new mask 1.
            String current = query.get(0).substring(query.get(0).lastIndexOf(' ') + 1);
            int cpu = new BigInteger(current, 16).getLowestSetBit();
            String result = MainActivity.setThreadAffinity((int) child.pid(), 1 << cpu);
            assertTrue(result, result.endsWith("new affinity mask: " + Integer.toHexString(1 << cpu)));
        } finally {
            // Destroyed in finally, so a failed assertion doesn't leave sleep running for 30
            // seconds.
            child.destroy();
        }

        File max = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        // The expected value is read from the host's own cpufreq file when it can be read, so it
        // matches the machine; otherwise -1 is expected.
        int expected = max.canRead() ? Integer.parseInt(new String(Files.readAllBytes(max.toPath())).trim()) : -1;
        assertEquals(expected, MainActivity.getCpuMaxFrequency(0));
    }

    @Test
    public void vibrationStartsAndStops() {
        Shell.launch();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        MainActivity.Shake(300);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Shake takes milliseconds, recorded unchanged as 300.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        MainActivity.StopShake();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void rotationSensorIsActivatedFetchedPausedAndResumed() {
        MainActivity activity = Shell.launch().get();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);

        // Sensor 0 is the rotation vector; activating it registers SensorMgrImpl.Inst as its
        // listener.
        SensorMgrImpl.Activate_Sensor(0);
        assertTrue(shadowOf(sensors).hasListener(SensorMgrImpl.Inst, rotation));
        // A quarter turn about the vertical axis.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(rotation).setValues(new float[] {0f, 0f, 0.70710677f, 0.70710677f}).build());
        // The reading comes back as three comma-separated angles in radians; the quarter turn
        // gives -π/2 for the first and 0 for the second.
        String[] angles = SensorMgrImpl.Fetch_SensorData(0).split(",");
        assertEquals(3, angles.length);
        assertEquals(-Math.PI / 2, Float.parseFloat(angles[0]), 1e-5);
        assertEquals(0f, Float.parseFloat(angles[1]), 1e-5);
        // Sensor 1 was never activated and gives the empty string.
        assertEquals("", SensorMgrImpl.Fetch_SensorData(1));

        SensorMgrImpl.Pause();
        assertFalse(shadowOf(sensors).hasListener(SensorMgrImpl.Inst, rotation));
        SensorMgrImpl.Resume();
        assertTrue(shadowOf(sensors).hasListener(SensorMgrImpl.Inst, rotation));
        // After Inactivate_Sensor, Resume doesn't register the sensor again, so Pause and Resume
        // act only on active sensors.
        SensorMgrImpl.Inactivate_Sensor(0);
        SensorMgrImpl.Resume();
        assertFalse(shadowOf(sensors).hasListener(SensorMgrImpl.Inst, rotation));
    }

    @Test
    public void screenshotIsReportedToTheEngine() {
        MainActivity activity = Shell.launch().get();
        String path = "/storage/emulated/0/Pictures/Screenshots/Screenshot_20240101.png";
        // The row's time is one second before now and its path is in a Screenshots folder; the
        // change notice on external images triggers the observer.
        Shell.MEDIA.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new Object[] {path, "s.png", System.currentTimeMillis() - 1000});
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // Runs the observer's pending work, so the message has been sent when it is read.
        Shell.idleScreenshotObserver();
        assertEquals("__Global.OCNativeCall: screenshot: " + path, Shell.lastMessage());
    }

    @Test
    public void blackSharkEventsAndLights() {
        Shell.launch();
        MainActivity.NotifyBSEvent(3);
        MainActivity.NotifyBSScene(7);
        // Both calls are logged under GameEventInterface in the order they were made.
        assertEquals(Arrays.asList("notifyEvent 3", "notifyScene 7"), Shell.logs("GameEventInterface"));
        // OpenLight and CloseLight each send one light event; only the first carries the animation
        // and loop settings.
        BlackShark.OpenLight();
        BlackShark.CloseLight();
        assertEquals(Arrays.asList(
                "notifyLightEvent {animate_id=sides_rainbow, hub_id=SidesEventHub, loop=1, name=sides_perfect_world_start}",
                "notifyLightEvent {hub_id=SidesEventHub, name=sides_perfect_world_ended}"), Shell.logs("LightManager"));
    }

    @Test
    public void unityCommandBroadcastReachesTheEngine() {
        Shell.launch();
        app.sendBroadcast(new Intent("com.unity3d.command").putExtra("cmd", "ReloadLua"));
        // An intent without the cmd extra sends nothing, so only one message is recorded.
        app.sendBroadcast(new Intent("com.unity3d.command"));
        idle();
        assertEquals(Collections.singletonList("__Global.HandleCommand: ReloadLua"), Shell.messages());
    }

    @Test
    public void exitAndRestartEndTheProcess() {
        MainActivity activity = Shell.launch().get();
        // exitGame finishes the activity and kills this process.
        Shell.assertExits(MainActivity::exitGame);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        activity = Shell.launch().get();
        // restart starts MainActivity again with NEW_TASK and CLEAR_TOP set, then finishes the
        // current one.
        Shell.assertExits(MainActivity::restart);
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                relaunch.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        assertTrue(activity.isFinishing());

        activity = Shell.launch().get();
        long now = System.currentTimeMillis();
        Shell.assertExits(MainActivity::restartGame);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // restartGame schedules an RTC alarm about one second ahead, bounded by the clock read
        // before and after the call, that starts MainActivity.
        assertTrue(alarm.getTriggerAtMs() >= now + 1000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 1000);
        assertEquals(MainActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        activity = Shell.launch().get();
        // With SetQuitGameAfterAlternateAppIcon(1), switching the icon also exits the game.
        MainActivity.SetQuitGameAfterAlternateAppIcon(1);
        Shell.assertExits(() -> MainActivity.AlternateAppIcon("icon_shizhounianmingren"));
        assertTrue(activity.isFinishing());
    }
}
