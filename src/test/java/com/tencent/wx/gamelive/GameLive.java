/*
 * Shared fixture that makes each test behave like a freshly started game process. newGame clears
 * the SDK's static singletons and flags by reflection and shuts down the native live engine's
 * callback and log appender. It then points NetworkUtil at a newly started loopback stub backend
 * that has one registered game, and builds a Robolectric activity with the package that
 * installWeChat adds. Tests then drive the SDK through idle and waitFor on the main looper, read
 * what reached a WebView with lastJs, and record every callback in an Events instance. newGame
 * must come first in every set-up so no state from an earlier test carries into the next.
 */
package com.tencent.wx.gamelive;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.tencent.ilinklive.IlinkLiveImpl;
import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.event.ICheckSupportCallback;
import com.tencent.wx.gamelive.event.ILiveEventDelegate;
import com.tencent.wx.gamelive.util.GameEngineUtils;
import com.tencent.wx.gamelive.util.NetworkUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.LiveBackend;
import stubserver.LoopbackServer;

/** Set-up shared by the game-live tests: each test starts as a fresh process of the game. */
final class GameLive {
    static {
        // Stands for the engine, which loads the game's native library before any callback fires.
        System.loadLibrary("il2cpp");
    }

    /**
     * The appid registered with the stub backend in newGame and written into every userJson; a
     * request whose appid is replaced by one the backend never saw is how the unknown-game case is
     * produced.
     */
    static final String APPID = "wxgame01";
    /**
     * Tests whitelist this player on LiveBackend before calling checkSupport, so the server
     * accepts it.
     */
    static final String OPENID = "player-1";

    private GameLive() {
    }

    /** Forgets the SDK's process state, starts the game's activity with WeChat 8.0.40 installed and the backend up. */
    static Activity newGame() throws IOException {
        // The field names must match the SDK's private static fields exactly, or ReflectionHelpers
        // throws and every test fails in its set-up. Nulling them drops instances that were built
        // against the previous test's activity.
        ReflectionHelpers.setStaticField(WXLivePush.class, "mInstance", null);
        ReflectionHelpers.setStaticField(com.tencent.wx.gamelive.live.activity.WxLiveActivityManager.class, "instance", null);
        ReflectionHelpers.setStaticField(com.tencent.wx.gamelive.base.WXGameDataCenter.class, "sInstance", null);
        ReflectionHelpers.setStaticField(com.tencent.wx.gamelive.log.UploadLogManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(com.tencent.wx.gamelive.awesome.AwesomeRecordManager.class, "instance", null);
        ReflectionHelpers.setStaticField(com.tencent.wx.gamelive.awesome.AwesomeSpManager.class, "instance", null);
        ReflectionHelpers.setStaticField(com.tencent.wx.gamelive.base.NetWorkManager.class, "receiver", null);
        // Zero and false are the default values of long and boolean statics, so these fields read
        // as they would in a class that was just loaded.
        for (String field : new String[] {"startRecordTimeStamp", "stoppedTimeStamp"}) {
            ReflectionHelpers.setStaticField(WxGameAwesome.class, field, 0L);
        }
        for (String field : new String[] {"havePhoneState", "hasSendStopMsg", "isAwesomeAutoTest"}) {
            ReflectionHelpers.setStaticField(WxGameAwesome.class, field, false);
        }
        // The record modes are reset through the public setters rather than by reflection.
        WxGameAwesome.setTestRecordMode(0);
        WxGameAwesome.INSTANCE.setForceRecordMode(0);
        // The engine is a process-wide singleton too; uninitialising it and dropping its callback
        // keep an earlier test's WXLivePush from receiving engine events.
        IlinkLiveImpl.getInstance().uninitLive();
        IlinkLiveImpl.getInstance().setCallback(null);
        Log.appenderClose();

        // The address returned by the stub server becomes the property NetworkUtil reads. A test
        // may overwrite it later, and that change lasts until the next newGame.
        System.setProperty(NetworkUtil.SERVER_PROPERTY, LoopbackServer.start(0));
        // The game name given here is what LiveWidgetTest expects as gameAppName in the injected
        // page environment.
        LiveBackend.addGame(APPID, "KiHan", "ilink-app-1");
        // setup() takes the activity through create, start and resume before any SDK call sees it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This version passes the SDK's local checks, while LiveSupportTest's "7.0.15" gets result
        // -4.
        installWeChat(activity, "8.0.40");
        // Hands over the activity the way the engine would before the game calls the SDK.
        GameEngineUtils.set_activity(activity);
        return activity;
    }

    /**
     * Adds a package under the name the SDK looks up, carrying the given versionName;
     * LiveSupportTest uses it to install an older version.
     */
    static void installWeChat(Activity activity, String version) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.versionName = version;
        shadowOf(activity.getPackageManager()).installPackage(wechat);
    }

    /**
     * Builds the user JSON the game passes to checkSupport. The openid is concatenated unescaped,
     * so it must not contain quotes or backslashes.
     */
    static String userJson(String openid) {
        return "{\"openid\":\"" + openid + "\",\"appid\":\"" + APPID + "\",\"renderer\":\"Adreno 650\",\"game_version\":\"1.2\"}";
    }

    /**
     * Runs only the main-looper tasks due at the current clock; posts with a delay stay queued
     * unless a test uses idleFor, as stop() and the close tests do.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the SDK's network threads post their results there). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds with 10 ms of sleep give the 10 s named in the failure. Each round idles
        // before it checks, so results posted by background threads have run. Because the check
        // comes before the sleep, a condition that already holds returns at once.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in 10 s");
    }

    /**
     * Returns the string last passed to evaluateJavascript, or null if none was; LiveWidgetTest
     * relies on that null.
     */
    static String lastJs(WebView webView) {
        ShadowWebView shadow = shadowOf(webView);
        return shadow.getLastEvaluatedJavascript();
    }

    /** The game's side of the SDK's events, recorded in order. */
    static final class Events implements ILiveEventDelegate, ICheckSupportCallback {
        /**
         * Entries are added in arrival order, so tests can compare whole lists or the tail of the
         * list.
         */
        final List<String> list = new ArrayList<>();
        /**
         * Starts true and is ANDed on every onResult, so a single result delivered off the main
         * looper leaves it false for the rest of the test.
         */
        boolean resultOnMainThread = true;

        @Override
        public void onResult(int result, String reason) {
            resultOnMainThread &= Looper.myLooper() == Looper.getMainLooper();
            list.add("result " + result);
        }

        @Override
        public void onRequireAuthorize() {
            list.add("requireAuthorize");
        }

        @Override
        public void onStartChannelLive(String channelInfo) {
            list.add("startChannelLive " + channelInfo);
        }

        @Override
        public void onOpenUrl(String url, int screenType, boolean isFullScreen, boolean isExternal) {
            list.add("openUrl " + url + " " + screenType + " " + isFullScreen + " " + isExternal);
        }

        @Override
        public void onStartLive(boolean withVoice, int fps) {
            list.add("startLive " + withVoice + " " + fps);
        }

        @Override
        public void onStopLive() {
            list.add("stopLive");
        }

        @Override
        public void onLiveWidgetLoaded() {
            list.add("widgetLoaded");
        }

        @Override
        public void onLiveWidgetClosed() {
            list.add("widgetClosed");
        }

        @Override
        public void onToast(String content) {
            list.add("toast " + content);
        }

        @Override
        public void onExtraEvent(String eventJson) {
            list.add("extra " + eventJson);
        }
    }
}
