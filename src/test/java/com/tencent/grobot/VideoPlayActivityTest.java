/*
 * Robolectric tests drive VideoPlayActivity through its intent extras and the SDK WebView wrapper,
 * whose getView() returns the platform android.webkit.WebView. Through the Robolectric shadow of
 * that inner view, the tests reach the web client and chrome client the activity installed and
 * call them directly. They also send touches, back presses, full-screen callbacks and
 * configuration changes, then check views, requested orientation, window flags and log output.
 * Every test depends on setUp having stored the controller, activity and shadow, and on ShadowLog
 * having been cleared so that only logs the test itself causes are counted.
 */
package com.tencent.grobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.tencent.tmgp.gcloud.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    /**
     * The shadow only records loads, so this address is compared against getLastLoadedUrl and is
     * never fetched.
     */
    private static final String URL = "https://video.example/clip.html";

    private ActivityController<VideoPlayActivity> controller;
    private VideoPlayActivity activity;
    /**
     * getWebViewClient and getWebChromeClient on this shadow return the clients the wrapper set on
     * the inner view, so tests can invoke page callbacks without a real page.
     */
    private ShadowWebView systemWeb;
    /**
     * Counts calls to the hide callback that showVideo passes in; the full-screen tests expect
     * exactly 1 even when hiding is requested twice.
     */
    private int hiddenCalls;

    @Before
    public void setUp() {
        // The extra keys are used exactly as spelled; with "protrait" set to true, the opening
        // test expects activity.portrait to be true.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("videoUrl", URL)
                .putExtra("videoName", "Clip")
                .putExtra("protrait", true);
        // setup() takes the activity through create, start, resume and visible, so views are
        // attached before tests run; tapOnWindow relies on their window positions.
        controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        activity = controller.get();
        systemWeb = shadowOf((android.webkit.WebView) web().getView());
        // Startup logging is dropped here so that reports() and the NBWebView check see only the
        // output of the test's own actions.
        ShadowLog.clear();
    }

    private WebView web() {
        return activity.findViewById(R.id.web);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** The events FuncUtils.reportLog was handed. */
    private List<ShadowLog.LogItem> reports() throws Exception {
        // Each message under this tag is parsed as a JSON event and must carry eventType 1003 and
        // itemId 7002; a message that is not JSON throws and fails the test, so the returned size
        // is a count of valid report events.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FuncUtils");
        for (ShadowLog.LogItem item : logs) {
            JSONObject event = new JSONObject(item.msg);
            assertEquals("1003", event.getString("eventType"));
            assertEquals("7002", event.getString("itemId"));
        }
        return logs;
    }

    /** The page asks for full screen, as the web view's system client hands it on. */
    private View showVideo() {
        View video = new View(activity);
        // A fresh view goes to the chrome client with a callback lambda, so each invocation of
        // that callback is counted in hiddenCalls.
        systemWeb.getWebChromeClient().onShowCustomView(video, () -> hiddenCalls++);
        return video;
    }

    private void touch(int action) {
        // The event goes to the inner view at (5,5), not through the decor view, so it reaches the
        // web view's touch handling directly without hit testing.
        web().getView().dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
    }

    @Test
    public void openingLoadsTheUrlAndShowsTheTitle() {
        assertEquals(URL, systemWeb.getLastLoadedUrl());
        assertEquals("Clip", ((TextView) view(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.topLayout).getVisibility());
        assertTrue(activity.portrait);
        assertTrue(web().getSettings().getJavaScriptEnabled());
    }

    @Test
    public void pageLinksStayInTheViewAndLoadErrorsAreLogged() {
        android.webkit.WebView inner = (android.webkit.WebView) web().getView();
        // A true return together with the new URL being recorded as loaded shows that the client
        // loads the link in this same view itself.
        assertTrue(systemWeb.getWebViewClient().shouldOverrideUrlLoading(inner, "https://video.example/next.html"));
        assertEquals("https://video.example/next.html", systemWeb.getLastLoadedUrl());

        systemWeb.getWebViewClient().onReceivedError(inner, -2, "host lookup", URL);
        // Only the description is logged, with the NBWebView tag and the prefix "error = ".
        assertEquals("error = host lookup", ShadowLog.getLogsForTag("NBWebView").get(0).msg);
    }

    @Test
    public void touchTogglesTheTopBarAndAShownBarHidesAfterThreeSeconds() {
        View bar = view(R.id.topLayout);
        // The bar starts visible, so the first DOWN hides it; the UP that follows must not toggle
        // it back.
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(View.GONE, bar.getVisibility());
        touch(MotionEvent.ACTION_UP);
        assertEquals(View.GONE, bar.getVisibility());

        // The second DOWN shows the bar again and starts the 3000 ms countdown.
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // At 2000 ms the next DOWN hides the bar and the one after shows it again. After another
        // 2000 ms (4000 since the first show) it is still visible, and 1000 ms later (3000 since
        // the last show) it is gone.
        touch(MotionEvent.ACTION_DOWN);
        touch(MotionEvent.ACTION_DOWN);
        // shown again: the countdown starts over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.GONE, bar.getVisibility());
    }

    /** A finger on the window where the close button is drawn. */
    private void tapOnWindow(View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // The centre of the target in window coordinates; because the tap is dispatched to the
        // decor view, normal hit testing decides whether it reaches the close button.
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View decor = activity.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP comes 50 ms after the DOWN so the pair counts as a click, and idle() runs any
        // click work that was posted to the main looper.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void closeButtonFinishesAndReports() throws Exception {
        // no window action bar over the screen's own top bar
        assertNull(activity.getActionBar());
        tapOnWindow(view(R.id.iv_close));
        assertTrue(activity.isFinishing());
        // A single close produces exactly one report event.
        assertEquals(1, reports().size());
    }

    @Test
    public void fullScreenVideoIsShownInTheContentLayoutAndHiddenOnce() {
        ViewGroup content = (ViewGroup) view(R.id.content_layout);
        View video = showVideo();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertSame(video, content.getChildAt(0));
        assertEquals(View.GONE, web().getVisibility());
        // While the custom view is shown, the activity holds a landscape lock.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        systemWeb.getWebChromeClient().onHideCustomView();
        // The second hide must not invoke the callback again, so hiddenCalls stays at 1 and the
        // content layout is left empty and gone.
        systemWeb.getWebChromeClient().onHideCustomView();
        assertEquals(1, hiddenCalls);
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(0, content.getChildCount());
        assertEquals(View.VISIBLE, web().getVisibility());
        // the landscape lock goes with the full screen
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void backLeavesAFullScreenVideoOrElseBlanksThePageAndFinishes() throws Exception {
        showVideo();
        // With a video in full screen, back only leaves full screen: the page is not reloaded and
        // the activity does not finish.
        activity.onBackPressed();
        assertEquals(1, hiddenCalls);
        assertEquals(View.VISIBLE, web().getVisibility());
        assertFalse(activity.isFinishing());
        assertEquals(URL, systemWeb.getLastLoadedUrl());

        activity.onBackPressed();
        // With no video shown, back loads about:blank and then finishes; by this point two report
        // events have been logged in total.
        assertEquals("about:blank", systemWeb.getLastLoadedUrl());
        assertTrue(activity.isFinishing());
        assertEquals(2, reports().size());
    }

    @Test
    public void configurationChangeSetsTheFullScreenFlags() {
        // Switching the qualifier and calling configurationChange sets FLAG_FULLSCREEN, clears
        // FLAG_FORCE_NOT_FULLSCREEN and sets portrait to false; the port change below reverses all
        // three.
        RuntimeEnvironment.setQualifiers("land");
        controller.configurationChange();
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        assertFalse(activity.portrait);

        RuntimeEnvironment.setQualifiers("port");
        controller.configurationChange();
        flags = activity.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0);
        assertTrue(activity.portrait);
        // Because the controller still holds the same instance, the activity handles the change
        // itself and is not recreated.
        assertSame(activity, controller.get());
    }
}
