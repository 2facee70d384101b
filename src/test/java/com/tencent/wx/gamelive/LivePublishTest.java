/*
 * Exercises WXLivePush's publish path from start to end. Set-up waits for a whitelisted
 * checkSupport to return result 0, delivers the launch message and keeps the widget WebView so
 * tests can read the status JSON sent to it. Each test moves the live between STARTING, LIVING,
 * PAUSE and IDLE through startPublish and stopPublish, the WxGameLifeCycle hooks, the engine's
 * IlinkLiveCallback and the encoder and connection callbacks. Outcomes are checked through
 * getState, the recorded events, the last JS sent to the widget and the tagged log lines captured
 * by ShadowLog.
 */
package com.tencent.wx.gamelive;

import static com.tencent.wx.gamelive.GameLive.OPENID;
import static com.tencent.wx.gamelive.GameLive.lastJs;
import static com.tencent.wx.gamelive.GameLive.userJson;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.tencent.ilinklive.IlinkLiveCallback;
import com.tencent.ilinklive.IlinkLiveImpl;
import com.tencent.wx.gamelive.WXLivePush.LiveState;
import com.tencent.wx.gamelive.audio.AudioCapture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import stubserver.LiveBackend;

@RunWith(RobolectricTestRunner.class)
public class LivePublishTest {
    private Activity mActivity;
    private final GameLive.Events mEvents = new GameLive.Events();
    private WXLivePush mLive;
    /**
     * The widget opened in set-up; push_status and stream_info messages land here.
     */
    private WebView mWidget;

    @Before
    public void setUp() throws Exception {
        mActivity = GameLive.newGame();
        LiveBackend.whitelist(OPENID, true, true);
        mLive = WXLivePush.sharedInstance();
        mLive.setLiveEventDelegate(mEvents);
        mLive.checkSupport(userJson(OPENID), mActivity, false, mEvents);
        // checkSupport answers from a network thread, so the launch message is delivered only
        // after the server has accepted the player.
        GameLive.waitFor(() -> mEvents.list.contains("result 0"));
        mLive.onMessageFromWeChat("WeChatLive_ShiPinHao");
        mWidget = mLive.getWebView();
    }

    /**
     * startPublish switches to STARTING synchronously, but the move to LIVING is posted to the
     * main looper. idle is therefore needed before callers assert LIVING.
     */
    private void goLive() {
        mLive.startPublish("rtmp://live.example/stream1");
        assertEquals(LiveState.LIVE_STATE_STARTING, mLive.getState());
        GameLive.idle();
    }

    /**
     * idleFor advances the looper clock by 100 ms, which runs teardown posts delayed up to that
     * long; plain idle would leave them queued and the state would not yet read IDLE.
     */
    private void stop() {
        mLive.stopPublish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LiveState.LIVE_STATE_IDLE, mLive.getState());
    }

    /**
     * Messages logged under one tag, in logging order.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void publishStreamsFromConnectUntilStopped() throws Exception {
        // Granting the microphone beforehand is why startLive reports withVoice true below.
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The SDK's debug dump depends on this directory existing: both the "debug:" path in the
        // TextureRender log and the debug.h264 file read at the end rely on it.
        assertTrue(new File(mActivity.getExternalFilesDir(null), "debug").mkdirs());
        // The requested values are not used as given. The logs below show resolution 1080, fps 60,
        // an RTMP bitrate of 20000000 and an encoder bitrate of 20000.
        mLive.setMediaFormat(4000, 50000, 120, 60, 48000, 2f);
        mLive.setExtraSetting("{\"retry\":3}");

        goLive();

        assertEquals(LiveState.LIVE_STATE_LIVING, mLive.getState());
        // Once the live is LIVING, the widget must have been sent push_status 2.
        assertTrue(lastJs(mWidget).contains("{\"type\":\"push_status\",\"status\":2}"));
        assertTrue(mEvents.list.contains("startLive true 60"));
        assertTrue(logs("RtmpPusher").containsAll(List.of("init url: rtmp://live.example/stream1 bitrate: 20000000",
                "setExtraSetting: {\"retry\":3}")));
        assertTrue(logs("TextureRender").contains("start resolution: 1080 fps: 60 bitrate: 20000 gop: 20 srgb: true vulkan: false debug: "
                + mActivity.getExternalFilesDir(null) + "/wxgamelive/debug.h264"));
        // onDraw returns true only while living; it returns false after stop here and during pause
        // in the lifecycle test.
        assertTrue(mLive.onDraw());
        // SPS and PPS first, then a 7-byte frame with size 6, so only its first 6 bytes may reach
        // the dump.
        mLive.onSpsPpsData(ByteBuffer.wrap(new byte[] {0, 0, 0, 1, 0x67}), ByteBuffer.wrap(new byte[] {0, 0, 0, 1, 0x68}));
        mLive.onH264Data(ByteBuffer.wrap(new byte[] {0, 0, 0, 1, 0x65, 9, 9}), 6, 0, true);
        // The Base64 payload is sent decoded as "score:3". The second call, with "A", produces no
        // sendSEI line, so exactly one is expected.
        mLive.setSEI(Base64.encodeToString("score:3".getBytes(), Base64.NO_WRAP));
        mLive.setSEI("A");
        // Mute and the second, eleven-argument setMediaFormat act on the running capture. The
        // checks read the private mAudioCapture field and the AudioCapture log because no public
        // getter shows the effect.
        mLive.muteMic(true);
        mLive.setMediaFormat(1080, 3000, 30, 20, 5f, 48000, 0, 0, false, false, false);
        assertEquals(1f, ReflectionHelpers.<AudioCapture>getField(mLive, "mAudioCapture").getGameMixFactor(), 0f);
        assertEquals(List.of("sendSEI: score:3"), logs("RtmpPusher").stream().filter(m -> m.startsWith("sendSEI")).collect(Collectors.toList()));
        assertTrue(logs("AudioCapture").contains("disableVoiceAudio"));

        stop();
        assertFalse(mLive.onDraw());
        assertTrue(mEvents.list.contains("stopLive"));
        // Expected dump: 5 bytes of SPS, 5 of PPS and the first 6 of the frame, 16 bytes in all,
        // so the size argument of onH264Data is honoured.
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0x67, 0, 0, 0, 1, 0x68, 0, 0, 0, 1, 0x65, 9},
                Files.readAllBytes(new File(mActivity.getExternalFilesDir(null), "wxgamelive/debug.h264").toPath()));
    }

    @Test
    public void aStopBeforeTheConnectionEndsThePublish() {
        // The stop comes while the state is still STARTING and nothing has been idled, yet the
        // pusher must still log its uninit.
        mLive.startPublish("rtmp://live.example/stream1");
        stop();
        assertTrue(logs("RtmpPusher").stream().anyMatch(m -> m.startsWith("uninit")));
    }

    @Test
    public void startLiveFollowsTheMicrophonePermission() {
        // With the rationale flag set, the live starts without asking and without voice. The fps
        // of 30 is what every test sees when it does not call setMediaFormat.
        shadowOf(mActivity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        goLive();
        stop();
        assertEquals(List.of("startLive false 30", "stopLive"), mEvents.list.subList(mEvents.list.size() - 2, mEvents.list.size()));

        // With the flag cleared, goLive asks instead: the game gets the micPermission extra and
        // the activity gets request code 1001. Feeding the grant back through WxGameLifeCycle then
        // starts the live with voice.
        shadowOf(mActivity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        goLive();
        assertEquals("extra {\"type\":\"micPermission\"}", mEvents.list.get(mEvents.list.size() - 1));
        assertEquals(1001, shadowOf(mActivity).getLastRequestedPermission().requestCode);
        WxGameLifeCycle.onRequestPermissionsResult(1001, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(mLive.audioRecordGranted());
        assertEquals("startLive true 30", mEvents.list.get(mEvents.list.size() - 1));
        stop();

        // Even with the permission granted, authorizeInnerAudio(false) makes the next start report
        // withVoice false.
        mLive.authorizeInnerAudio(false);
        goLive();
        assertEquals("startLive false 30", mEvents.list.get(mEvents.list.size() - 1));
    }

    @Test
    public void encoderSurfaceIsBuiltOncePerLive() {
        // Registers an AVC encoder that does nothing with its buffers, so MediaCodec can build an
        // input surface without real hardware.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> { }));
        mLive.prepareEncoderInputSurface(1280, 720);
        // This second size is ignored while the 1280 surface exists. Only after stop does 640x360
        // build a new one, which is why exactly two "format: " lines are logged, 1280 first.
        mLive.prepareEncoderInputSurface(640, 360);
        goLive();
        // Connect event 4 asks the encoder for a keyframe; stop then adds only stopRecording to
        // that log.
        mLive.onConnectEvent(4);
        assertEquals(List.of("requestKeyframe: true"), logs("TextureEncoder"));
        stop();
        assertEquals(List.of("requestKeyframe: true", "stopRecording"), logs("TextureEncoder"));
        mLive.prepareEncoderInputSurface(640, 360);
        List<String> encoders = logs("WXGameLive").stream().filter(m -> m.startsWith("format: ")).collect(Collectors.toList());
        assertEquals(2, encoders.size());
        assertTrue(encoders.get(0).contains("width=1280") && encoders.get(1).contains("width=640"));
    }

    @Test
    public void lifecyclePausesAndResumesTheLive() {
        goLive();
        // Pause leaves the live paused rather than stopped. The widget is told applicationPause 1,
        // drawing stops and the living mark is removed; resume restores all three.
        WxGameLifeCycle.onPause();
        assertEquals(LiveState.LIVE_STATE_PAUSE, mLive.getState());
        assertTrue(lastJs(mWidget).contains("{\"type\":\"applicationPause\",\"content\":\"1\"}"));
        assertFalse(mLive.onDraw());
        assertFalse(livingMarkSet());

        WxGameLifeCycle.onResume();
        assertEquals(LiveState.LIVE_STATE_LIVING, mLive.getState());
        assertTrue(lastJs(mWidget).contains("{\"type\":\"applicationPause\",\"content\":\"0\"}"));
        assertTrue(livingMarkSet());
        // The activity result is forwarded to IlinkLiveImpl, and -1 in its log is RESULT_OK.
        WxGameLifeCycle.onActivityResult(3, Activity.RESULT_OK, new Intent());
        assertTrue(logs("IlinkLiveImpl").contains("onReceiveActivityResult requestCode: 3 resultCode: -1"));

        // Destroy fully ends the live: it returns to IDLE after the delayed posts run, the engine
        // is uninitialised and the mark stays cleared.
        WxGameLifeCycle.onDestroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LiveState.LIVE_STATE_IDLE, mLive.getState());
        assertFalse(mLive.isIlinkInited());
        assertFalse(livingMarkSet());
    }

    /**
     * The preference key is present only while a live is running, going by the assertions in these
     * tests.
     */
    private boolean livingMarkSet() {
        return mActivity.getSharedPreferences("wxgamelive_log", 0).contains("living_mark");
    }

    @Test
    public void aLiveThatDidNotStopSendsItsLogAtTheNextStart() throws Exception {
        goLive();
        // A second newGame without stopping plays out a restarted process whose last live never
        // ended. The new checkSupport still uses the old mActivity, and the activity newGame
        // returns is discarded.
        GameLive.newGame();
        LiveBackend.whitelist(OPENID, true, true);
        GameLive.Events events = new GameLive.Events();
        WXLivePush.sharedInstance().checkSupport(userJson(OPENID), mActivity, false, events);

        // Today's log in yyyyMMdd form under the player's folder is the file the SDK uploads once
        // the leftover mark is found.
        String log = "log/" + OPENID + "/ilink_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".xlog";
        GameLive.waitFor(() -> LiveBackend.uploaded(log) != null);
        assertTrue(new String(LiveBackend.uploaded(log)).contains("initLive"));
    }

    @Test
    public void connectAndStreamEventsFollowTheBitrateAndTheLiveState() {
        goLive();
        // A push event with 2000000 sets status 5 and is passed on to the encoder as a new
        // bitrate. Connect event 4 keeps status 5, and a later 2400000 brings it back to 2.
        mLive.onStreamPushEvent(1, 2000000);
        assertTrue(lastJs(mWidget).contains("{\"type\":\"push_status\",\"status\":5}"));
        assertTrue(logs("TextureRender").contains("changeBitrate: 2000000"));
        mLive.onConnectEvent(4);
        assertTrue(lastJs(mWidget).contains("\"status\":5"));
        mLive.onStreamPushEvent(1, 2400000);
        assertTrue(lastJs(mWidget).contains("\"status\":2"));
        mLive.onRtmpDataReportEvent("{\"fps\":30}");
        assertTrue(lastJs(mWidget).contains("{\"fps\":30,\"type\":\"stream_info\",\"mute\":false}"));
        // Connect event 3 leads to a pusher uninit once the posted work runs.
        mLive.onConnectEvent(3);
        GameLive.idle();
        assertTrue(logs("RtmpPusher").stream().anyMatch(m -> m.startsWith("uninit")));

        stop();
        // After stop, a late connect event and a native error must change nothing: the state stays
        // IDLE and no onError reaches the widget.
        mLive.onConnectEvent(2);
        mLive.onNativeError(7);
        GameLive.idle();
        assertEquals(LiveState.LIVE_STATE_IDLE, mLive.getState());
        assertFalse(lastJs(mWidget).contains("onError"));
    }

    @Test
    public void theEnginesPublishIgnoresUrlUpdatesWhileLiveAndStopsOnItsWord() {
        // Starts the live from the engine's side instead of through startPublish. The first URL
        // update is used, and the one that arrives while living must not start a second pusher, so
        // exactly one "init url" line is expected.
        IlinkLiveCallback engine = IlinkLiveImpl.getInstance().getCallback();
        engine.onLiveRtmpUrlUpdate("rtmp://live.example/a");
        engine.onLiveStart();
        assertEquals(LiveState.LIVE_STATE_STARTING, mLive.getState());
        GameLive.idle();
        assertEquals(LiveState.LIVE_STATE_LIVING, mLive.getState());
        engine.onLiveRtmpUrlUpdate("rtmp://live.example/b");
        assertEquals(1, logs("RtmpPusher").stream().filter(m -> m.startsWith("init url")).count());

        engine.onPublishStop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LiveState.LIVE_STATE_IDLE, mLive.getState());
    }

    @Test
    public void closingTheWidgetEndsTheLiveAndTheEngine() {
        goLive();
        // A close request from the engine takes down the live, the widget and the engine together;
        // idleFor 300 ms lets the delayed teardown steps run.
        IlinkLiveImpl.getInstance().getCallback().onRequestCloseWebView(mWidget);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals(LiveState.LIVE_STATE_IDLE, mLive.getState());
        assertFalse(mLive.isWidgetExisted());
        assertFalse(mLive.isIlinkInited());
        assertTrue(mEvents.list.containsAll(List.of("stopLive", "widgetClosed")));
    }

    @Test
    public void theServerCanAskForADaysLog() throws Exception {
        File logs = new File(mActivity.getExternalFilesDir(null), "wxgamelive/ilink");
        // The file is written under the day the server asks for, and it must be uploaded byte for
        // byte to that day's path once checkSupport contacts the server.
        Files.write(new File(logs, "ilink_20240101.xlog").toPath(), "old day".getBytes());
        LiveBackend.requestLog(OPENID, "20240101");
        mLive.checkSupport(userJson(OPENID), mActivity, false, mEvents);

        GameLive.waitFor(() -> LiveBackend.uploaded("log/" + OPENID + "/ilink_20240101.xlog") != null);
        assertEquals("old day", new String(LiveBackend.uploaded("log/" + OPENID + "/ilink_20240101.xlog")));
    }
}
