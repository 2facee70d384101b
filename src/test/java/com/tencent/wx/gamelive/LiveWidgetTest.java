/*
 * Tests the floating widget WebView and the activity WebView the SDK lays over the game. A launch
 * message arrives either in the starting intent or through onNewIntent, and it opens the widget
 * only after checkSupport succeeds. The game's calls then resize, drag, lock and focus the
 * widget's window, which the tests read from the LayoutParams of the WebView's parent view. JS
 * flows in both directions: WxGameJsBridge.invoke carries page calls in, and
 * WxGameJsCoreBridge.messageHandler and invokeCallbackHandler strings carry data out.
 * GameLive.idle runs the SDK's posted UI work before each check.
 */
package com.tencent.wx.gamelive;

import static com.tencent.wx.gamelive.GameLive.OPENID;
import static com.tencent.wx.gamelive.GameLive.lastJs;
import static com.tencent.wx.gamelive.GameLive.userJson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.wx.gamelive.live.activity.WxLiveActivityManager;
import com.tencent.wx.gamelive.view.WxGameJsBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stubserver.LiveBackend;

@RunWith(RobolectricTestRunner.class)
public class LiveWidgetTest {
    /**
     * A launch prefix followed by JSON; the page environment later carries the whole string with
     * its quotes escaped.
     */
    private static final String LAUNCH = "WeChatLive_ShiPinHao{\"scene\":1}";
    private Activity mActivity;
    private final GameLive.Events mEvents = new GameLive.Events();
    private WXLivePush mLive;

    @Before
    public void setUp() throws Exception {
        mActivity = GameLive.newGame();
        LiveBackend.whitelist(OPENID, true, true);
        mLive = WXLivePush.sharedInstance();
        mLive.setLiveEventDelegate(mEvents);
    }

    /**
     * The SDK recognises a launch by these two extras.
     */
    private static Intent fromWeChat(String message) {
        return new Intent().putExtra("platform", "WeChat").putExtra("_wxobject_message_ext", message);
    }

    private void checkSupport() throws InterruptedException {
        mLive.checkSupport(userJson(OPENID), mActivity, false, mEvents);
        GameLive.waitFor(() -> mEvents.list.contains("result 0"));
    }

    /**
     * Page loads do not really happen under Robolectric, so onPageFinished is called by hand; the
     * idle then runs what the SDK posts when the page finishes.
     */
    private WebView openWidget() throws InterruptedException {
        checkSupport();
        WxGameLifeCycle.onNewIntent(fromWeChat(LAUNCH));
        WebView widget = mLive.getWebView();
        shadowOf(widget).getWebViewClient().onPageFinished(widget, shadowOf(widget).getLastLoadedUrl());
        GameLive.idle();
        return widget;
    }

    /**
     * Only two flags are kept: NOT_TOUCH_MODAL alone means focusable, and with NOT_FOCUSABLE added
     * it means unfocusable.
     */
    private static int focusFlags(WebView webView) {
        return window(webView).flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * The WebView's parent carries WindowManager.LayoutParams; the cast fails if it is not inside
     * such a container.
     */
    private static WindowManager.LayoutParams window(WebView webView) {
        return (WindowManager.LayoutParams) ((View) webView.getParent()).getLayoutParams();
    }

    @Test
    public void launchIntentFromWeChatLoadsTheWidgetOnceTheServerAgrees() throws Exception {
        // An intent already present at resume is remembered but opens nothing while the server has
        // not answered. After checkSupport the widget exists without a second intent.
        mActivity.setIntent(fromWeChat(LAUNCH));
        WxGameLifeCycle.onResume();
        assertFalse(mLive.isWidgetExisted());

        checkSupport();

        WebView widget = mLive.getWebView();
        assertEquals("https://game.weixin.qq.com/cgi-bin/h5/static/ilink_live_widget/web/shipinhao/index.html",
                shadowOf(widget).getLastLoadedUrl());
        assertTrue(shadowOf(widget).getJavascriptInterface("WxGameJsBridge") instanceof WxGameJsBridge);
        assertTrue(mLive.isIlinkInited());
        shadowOf(widget).getWebViewClient().onPageFinished(widget, "https://widget/");
        GameLive.idle();
        assertTrue(mEvents.list.contains("widgetLoaded"));
        // Robolectric reports no headset, so the last message after loading is headset state 0.
        assertEquals("typeof WxGameJsCoreBridge !== 'undefined' && WxGameJsCoreBridge.messageHandler("
                + "{\"type\":\"headset_state\",\"state\":0})", lastJs(widget));
    }

    @Test
    public void newIntentAfterCheckSupportLoadsTheWidgetAndLaterLaunchesAreIgnored() throws Exception {
        WebView widget = openWidget();
        assertTrue(mLive.isWidgetExisted());

        // A later launch must neither replace the widget nor forward launchFromWeChat to it.
        WxGameLifeCycle.onNewIntent(fromWeChat("WeChatLive_ShiPinHao{\"scene\":2}"));
        GameLive.idle();
        assertSame(widget, mLive.getWebView());
        assertFalse(lastJs(widget).contains("launchFromWeChat"));
    }

    @Test
    public void widgetCallsReachTheFloatingView() throws Exception {
        WebView widget = openWidget();
        View container = (View) widget.getParent();

        mLive.setWebViewFocusable(true);
        int focusable = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        int unfocusable = focusable | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // The starting flags depend on whether the activity has window focus; after
        // onWindowFocusChanged(true) they are the focusable pair.
        assertEquals(mActivity.hasWindowFocus() ? focusable : unfocusable, focusFlags(widget));
        WxGameLifeCycle.onWindowFocusChanged(true);
        assertEquals(focusable, focusFlags(widget));
        mLive.setWebViewFocusable(false);
        assertEquals(unfocusable, focusFlags(widget));

        mLive.setWebViewSize(300, 200);
        assertEquals(300, window(widget).width);
        assertEquals(200, window(widget).height);
        // A drag from (10,10) to (110,60) moves the window by the pointer's travel, from 0 to x
        // 100 and y 50.
        drag(container, 10, 10, 110, 60);
        assertEquals(100, window(widget).x);
        assertEquals(50, window(widget).y);

        // With a scroll range enabled, the same 100-pixel drag leaves x at 100.
        mLive.setWebViewScrollRange(true, new Rect(0, 0, 300, 100));
        drag(container, 20, 20, 120, 70);
        assertEquals(100, window(widget).x);
        mLive.setWebViewScrollRange(false, null);
        // Locking applies the rect's size and position and ignores drags. Unlocking restores the
        // 300 width and x 100 from before the lock.
        mLive.lockWebView(new Rect(0, 0, 640, 360));
        assertEquals(640, window(widget).width);
        drag(container, 20, 20, 120, 70);
        assertEquals(0, window(widget).x);
        mLive.unlockWebView();
        assertEquals(100, window(widget).x);
        assertEquals(300, window(widget).width);

        // The typeof guard keeps the call from throwing on a page that has not defined the bridge
        // yet. callbackToJs uses invokeCallbackHandler with the numeric id first.
        mLive.invokeJs("{\"type\":\"ping\"}");
        assertEquals("typeof WxGameJsCoreBridge !== 'undefined' && WxGameJsCoreBridge.messageHandler({\"type\":\"ping\"})",
                lastJs(widget));
        mLive.callbackToJs("{\"ok\":true}", 7);
        assertEquals("typeof WxGameJsCoreBridge !== 'undefined' && WxGameJsCoreBridge.invokeCallbackHandler(7, {\"ok\":true})",
                lastJs(widget));
        // A headset-plug broadcast is forwarded to the widget as headset_state with the
        // broadcast's state.
        mActivity.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        GameLive.idle();
        assertTrue(lastJs(widget).contains("{\"type\":\"headset_state\",\"state\":1}"));
    }

    private static void drag(View container, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        container.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void activityWebViewPreloadsShowsHidesAndCloses() throws Exception {
        checkSupport();
        // The page opens at the given x, y, width and height, with the game's appid appended to
        // its URL.
        mLive.loadLiveActivity(10, 20, 300, 400);
        GameLive.idle();

        assertTrue(mLive.isActivityWidgetExisted());
        WebView page = mLive.getActivityWebView();
        assertEquals("https://game.weixin.qq.com/cgi-bin/h5/static/gamelivetask/livetask.html?appid=" + GameLive.APPID,
                shadowOf(page).getLastLoadedUrl());
        View container = (View) page.getParent();
        assertEquals(List.of(10, 20, 300, 400), List.of(window(page).x, window(page).y, window(page).width, window(page).height));
        assertEquals(View.VISIBLE, container.getVisibility());
        mLive.hideActivity();
        assertEquals(View.GONE, container.getVisibility());
        // Zeros in showActivity make the page visible again without overwriting the earlier 300
        // width.
        mLive.showActivity(0, 0, 0, 0);
        GameLive.idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(300, window(page).width);

        mLive.closeActivity();
        GameLive.idle();
        assertFalse(mLive.isActivityWidgetExisted());
        // With no widget open, closing the activity page also uninitialises the engine.
        assertFalse(mLive.isIlinkInited());
    }

    /** Runs the game's calls on its own thread, whose UI work the SDK queues on the main looper. */
    private WebView activityPageClosedFromTheGame(Runnable queued) throws Exception {
        mLive.loadLiveActivity(10, 20, 300, 400);
        GameLive.idle();
        WebView page = mLive.getActivityWebView();
        // The queued call and closeActivity both run on another thread, and join makes sure both
        // are posted before the main looper runs. The page must stay gone even though the queued
        // show or page-finish was posted ahead of the close.
        Thread game = new Thread(() -> {
            queued.run();
            mLive.closeActivity();
        });
        game.start();
        game.join();
        GameLive.idle();
        assertFalse(mLive.isActivityWidgetExisted());
        return page;
    }

    @Test
    public void aShowQueuedBeforeTheCloseIsDropped() throws Exception {
        checkSupport();
        activityPageClosedFromTheGame(() -> mLive.showActivity(0, 0, 0, 0));
    }

    @Test
    public void aPageFinishQueuedBeforeTheCloseIsDropped() throws Exception {
        checkSupport();
        activityPageClosedFromTheGame(() -> WxLiveActivityManager.getInstance().onActivityWebViewPageFinished());
    }

    @Test
    public void theEngineForgetsAPageTheGameClosed() throws Exception {
        openWidget();
        WebView page = activityPageClosedFromTheGame(() -> { });
        // A page-finished event for a page the game has already closed must evaluate nothing, so
        // lastJs stays null.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://page/");
        GameLive.idle();
        assertNull(lastJs(page));
    }

    @Test
    public void authorizationGoesToTheGameAndItsAnswerComesBackThroughNewIntent() throws Exception {
        WebView widget = openWidget();
        assertTrue(mEvents.list.contains("requireAuthorize"));

        // An authorization answer carries an error code of 0 and a buffer. loginComplete is sent
        // to the widget synchronously, while the LOGINED state appears only after idle.
        Intent answer = new Intent().putExtra("platform", "WeChat").putExtra("_wxapi_baseresp_errcode", 0)
                .putExtra("_wxapi_sendauth_resp_tdi_buffer", new byte[] {1, 2, 3});
        WxGameLifeCycle.onNewIntent(answer);
        assertEquals("typeof WxGameJsCoreBridge !== 'undefined' && WxGameJsCoreBridge.messageHandler("
                + "{\"type\":\"loginComplete\",\"isActivityWebViewExisted\":false,\"isWidgetExisted\":true})", lastJs(widget));
        GameLive.idle();
        assertEquals(WXLivePush.LiveState.LIVE_STATE_LOGINED, mLive.getState());

        mLive.invokeJs("{\"type\":\"ping\"}");
        // Delivering the same answer again sends no second loginComplete, so the ping sent just
        // before stays the widget's last JS.
        WxGameLifeCycle.onNewIntent(answer);
        assertTrue(lastJs(widget).contains("ping"));
    }

    @Test
    public void pageRequestsReachTheGameByTypeAndAreAnswered() throws Exception {
        WebView widget = openWidget();
        mLive.loadLiveActivity(0, 0, 100, 100);
        GameLive.idle();
        WxGameJsBridge bridge = (WxGameJsBridge) shadowOf(widget).getJavascriptInterface("WxGameJsBridge");

        String channel = "{\"type\":\"startChannelLive\",\"liveJsonInfo\":\"{}\",\"openID\":\"o1\"}";
        // Callback id 5 comes back with errcode 0 once the game has taken the startChannelLive
        // request.
        bridge.invoke(channel, 5);
        GameLive.idle();
        assertEquals("typeof WxGameJsCoreBridge !== 'undefined' && WxGameJsCoreBridge.invokeCallbackHandler(5, {\"errcode\":0})",
                lastJs(widget));
        // isBrowser true arrives as "1 true true". finishLoadActivity adds no event, but it sends
        // userGameInfo with the player's openid to the activity page, and share becomes an extra
        // event.
        bridge.invoke("{\"type\":\"openUrl\",\"url\":\"https://a.b/\",\"isBrowser\":true}", 0);
        bridge.invoke("{\"type\":\"finishLoadActivity\"}", 0);
        bridge.invoke("{\"type\":\"share\"}", 0);
        GameLive.idle();

        int from = mEvents.list.indexOf("startChannelLive " + channel);
        assertEquals(List.of("startChannelLive " + channel, "openUrl https://a.b/ 1 true true", "extra {\"type\":\"share\"}"),
                mEvents.list.subList(from, mEvents.list.size()));
        String userGameInfo = lastJs(mLive.getActivityWebView());
        assertNotNull(userGameInfo);
        assertTrue(userGameInfo, userGameInfo.contains("\"type\":\"userGameInfo\"") && userGameInfo.contains("\"openid\":\"" + OPENID + "\""));

        // Without a delegate, a request can no longer reach the game and is answered with errcode
        // -1.
        mLive.setLiveEventDelegate(null);
        bridge.invoke("{\"type\":\"share\"}", 6);
        GameLive.idle();
        assertTrue(lastJs(widget).endsWith("invokeCallbackHandler(6, {\"errcode\":-1})"));
    }

    @Test
    public void thePageEnvironmentIsInjectedOncePerPageLoadAtItsFirstScript() throws Exception {
        WebView widget = openWidget();
        WebViewClient client = shadowOf(widget).getWebViewClient();
        // A stylesheet request injects nothing, so the marker stays the last JS. The first script
        // request injects the environment once, with the appid, the game name from LiveBackend,
        // the user id and the escaped launch message. Later scripts on the same page inject
        // nothing.
        mLive.invokeJs("{\"type\":\"mark\"}");
        client.shouldInterceptRequest(widget, request("https://widget/style.css"));
        GameLive.idle();
        assertTrue(lastJs(widget).contains("mark"));

        client.shouldInterceptRequest(widget, request("https://widget/app.js"));
        GameLive.idle();
        String env = lastJs(widget);
        assertTrue(env, env.startsWith("const WxGameJsCoreEnv={};WxGameJsCoreEnv.gameAppID=\"wxgame01\";WxGameJsCoreEnv.gameAppName=\"KiHan\";"
                + "WxGameJsCoreEnv.userId=\"player-1\";") && env.contains("WxGameJsCoreEnv.msgFromWeChat=\"WeChatLive_ShiPinHao{\\\"scene\\\":1}\";"));
        mLive.invokeJs("{\"type\":\"mark\"}");
        client.shouldInterceptRequest(widget, request("https://widget/vendor.js"));
        GameLive.idle();
        assertTrue(lastJs(widget).contains("mark"));

        // onPageStarted resets the once-per-page rule, so the next script request injects the
        // environment again.
        client.onPageStarted(widget, "https://widget/next", null);
        client.shouldInterceptRequest(widget, request("https://widget/app.js"));
        GameLive.idle();
        assertTrue(lastJs(widget).startsWith("const WxGameJsCoreEnv={};"));
    }

    /**
     * Only the URL varies; the other fields describe a plain GET that is not for the main frame,
     * has no gesture and has no headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }
}
