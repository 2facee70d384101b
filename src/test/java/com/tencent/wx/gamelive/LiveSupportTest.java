/*
 * Checks the result codes checkSupport gives the game's ICheckSupportCallback: refusals decided on
 * the device, the stub server's whitelist answers, network and parsing failures, and calls made
 * with no callbacks registered. Results are gathered in GameLive.Events and compared as whole
 * ordered lists. The local-refusal and whitelist tests also require every result to arrive on the
 * main looper.
 */
package com.tencent.wx.gamelive;

import static com.tencent.wx.gamelive.GameLive.OPENID;
import static com.tencent.wx.gamelive.GameLive.userJson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Build;

import com.sun.net.httpserver.HttpServer;
import com.tencent.wx.gamelive.event.LiveEventDelegate;
import com.tencent.wx.gamelive.util.NetworkUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import stubserver.LiveBackend;

@RunWith(RobolectricTestRunner.class)
public class LiveSupportTest {
    private Activity mActivity;
    private final GameLive.Events mEvents = new GameLive.Events();

    @Before
    public void setUp() throws Exception {
        mActivity = GameLive.newGame();
    }

    @Test
    public void checkSupportRefusesLocallyWithTheResultPostedToTheMainThread() {
        WXLivePush live = WXLivePush.sharedInstance();
        // A context with no external files directory gives -10. The list is still empty right
        // after the call, which shows the result is posted rather than returned in place.
        live.checkSupport(userJson(OPENID), new ContextWrapper(mActivity) {
            @Override
            public File getExternalFilesDir(String type) {
                return null;
            }
        }, false, mEvents);
        assertTrue(mEvents.list.isEmpty());
        GameLive.idle();

        // API level 23 gives -1. The level is put back in finally, so a throwing call cannot leave
        // later steps and tests on the lowered value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            live.checkSupport(userJson(OPENID), mActivity, false, mEvents);
            GameLive.idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // An older installed version gives -4, and a missing package gives -3.
        GameLive.installWeChat(mActivity, "7.0.15");
        live.checkSupport(userJson(OPENID), mActivity, false, mEvents);
        GameLive.idle();
        shadowOf(mActivity.getPackageManager()).removePackage("com.tencent.mm");
        live.checkSupport(userJson(OPENID), mActivity, false, mEvents);
        GameLive.idle();

        assertEquals(List.of("result -10", "result -1", "result -4", "result -3"), mEvents.list);
        assertTrue(mEvents.resultOnMainThread);
    }

    @Test
    public void checkSupportMapsTheServersWhitelistsInAllThreeForms() throws Exception {
        // whitelist's two flags produce the codes checked below: both true gives 0, only the first
        // gives 1, only the second gives 2, an unlisted player gives -5 and an unknown appid gives
        // -9.
        LiveBackend.whitelist("both", true, true);
        LiveBackend.whitelist("live", true, false);
        LiveBackend.whitelist("activity", false, true);
        WXLivePush live = WXLivePush.sharedInstance();
        live.checkSupport(userJson("both"), mActivity, false, mEvents);
        // Each result is awaited before the next call so the list order matches the call order.
        // The calls also cover the three checkSupport forms: with a context, with the engine type
        // constant, and with neither.
        GameLive.waitFor(() -> mEvents.list.size() == 1);
        live.checkSupport(userJson("live"), WXLivePush.GMAE_ENGINE_TYPE_UNITY, false, mEvents);
        GameLive.waitFor(() -> mEvents.list.size() == 2);
        live.checkSupport(userJson("activity"), false, mEvents);
        GameLive.waitFor(() -> mEvents.list.size() == 3);
        live.checkSupport(userJson("nobody"), false, mEvents);
        GameLive.waitFor(() -> mEvents.list.size() == 4);
        live.checkSupport(userJson(OPENID).replace(GameLive.APPID, "unknown-game"), false, mEvents);
        GameLive.waitFor(() -> mEvents.list.size() == 5);

        assertEquals(List.of("result 0", "result 1", "result 2", "result -5", "result -9"), mEvents.list);
        assertTrue(mEvents.resultOnMainThread);
    }

    @Test
    public void checkSupportReportsNetworkFailuresAndBadAnswers() throws Exception {
        WXLivePush live = WXLivePush.sharedInstance();
        // Malformed user JSON gives -6.
        live.checkSupport("{not json", mActivity, false, mEvents);
        GameLive.waitFor(() -> mEvents.list.size() == 1);

        // A local server that answers every path with 200 and an HTML page stands in for a sign-in
        // portal, and yields -7.
        HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        portal.createContext("/", exchange -> {
            byte[] page = "<html>sign in first</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        portal.start();
        try {
            System.setProperty(NetworkUtil.SERVER_PROPERTY, "http://127.0.0.1:" + portal.getAddress().getPort());
            live.checkSupport(userJson(OPENID), mActivity, false, mEvents);
            GameLive.waitFor(() -> mEvents.list.size() == 2);
        } finally {
            portal.stop(0);
        }
        // The server property still names the stopped portal's port, so this call cannot connect
        // and gives -8.
        live.checkSupport(userJson(OPENID), mActivity, false, mEvents);
        GameLive.waitFor(() -> mEvents.list.size() == 3);

        assertEquals(List.of("result -6", "result -7", "result -8"), mEvents.list);
    }

    @Test
    public void withoutTheGamesCallbacksEventsGoToTheGamesNativeLibrary() {
        WXLivePush live = WXLivePush.sharedInstance();
        live.setLiveEventDelegate(new LiveEventDelegate());
        shadowOf(mActivity.getPackageManager()).removePackage("com.tencent.mm");
        live.checkSupport(userJson(OPENID), mActivity, false, null);
        WxGameAwesome.checkAwesomeSupport(userJson(OPENID), mActivity, false, null);
        live.invokeGame("{\"type\":\"startChannelLive\",\"liveJsonInfo\":\"{}\",\"openID\":\"o1\"}");
        live.invokeGame("{\"type\":\"openUrl\",\"url\":\"https://a.b/\",\"isBrowser\":false}");
        live.requestPermissions("android.permission.CAMERA", 9);
        GameLive.idle();
    }
}
