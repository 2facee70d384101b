/*
 * Robolectric tests cover the clip-recording flow of WxGameAwesome and WXLivePush against
 * LiveBackend, a stub that serves configuration per app id and stores uploaded bytes. A test first
 * calls checkAwesomeSupport to fetch that configuration, which the recording calls depend on. It
 * then starts a round, records game events and stops it. Finally it checks the local file
 * awesomeMoment/<round>/<round>.mp4 under external files and the upload stored at
 * clip/<openid>/<round>. Results and extra messages arrive as strings in the shared
 * GameLive.Events list, which setUp registers as the push delegate, and the network type is faked
 * through the connectivity shadow because uploads wait for Wi-Fi unless mobile upload is allowed.
 */
package com.tencent.wx.gamelive;

import static com.tencent.wx.gamelive.GameLive.APPID;
import static com.tencent.wx.gamelive.GameLive.OPENID;
import static com.tencent.wx.gamelive.GameLive.userJson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.tencent.wx.gamelive.WXLivePush.LiveState;
import com.tencent.wx.gamelive.awesome.db.GameRecordInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.json.JSONArray;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import stubserver.LiveBackend;

@RunWith(RobolectricTestRunner.class)
public class AwesomeClipTest {
    /**
     * An fps of 25 is echoed back as onAwesomeStartFps, max_gop_cache 3 shows up as gop_cache=3 in
     * the clip, and event 5 gets a window from -4 to 6 seconds; event 7 has no entry in the map
     * and ends up with a 0..0 window.
     */
    private static final String CONFIG = "{\"enable\":true,\"fps\":25,\"enable_segment_record\":true,\"total_storage_limit\":100,"
            + "\"event_config\":{\"max_gop_cache\":3,\"event_map\":{\"5\":{\"record_pre_offset_second\":-4,\"record_post_offset_second\":6}}}}";
    private Activity mActivity;
    /**
     * A single list collects events across every call in a test, so waits and assertions count
     * entries from all earlier calls too.
     */
    private final GameLive.Events mEvents = new GameLive.Events();

    @Before
    public void setUp() throws Exception {
        mActivity = GameLive.newGame();
        LiveBackend.setAwesomeConfig(APPID, CONFIG);
        // A second app id whose configuration is disabled; the first test expects result -5 for
        // it.
        LiveBackend.setAwesomeConfig("closed-game", "{\"enable\":false}");
        WXLivePush.sharedInstance().setLiveEventDelegate(mEvents);
        // Tests start on Wi-Fi; those that check held-back uploads switch to mobile before
        // recording.
        network(ConnectivityManager.TYPE_WIFI);
    }

    private void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the given network type as connected and available; subtype 0 is passed as is.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    private void checkAwesomeSupport() throws InterruptedException {
        WxGameAwesome.checkAwesomeSupport(userJson(OPENID), mActivity, false, mEvents);
        // The wait only looks for "result 0" anywhere in the list. After an earlier successful
        // check it therefore returns at once, which is why later tests wait for the clip itself
        // instead.
        GameLive.waitFor(() -> mEvents.list.contains("result 0"));
    }

    private static void settle() {
        // Advances virtual main-looper time by 200 ms, so posted work finishes without real
        // sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static String clip(String roundId) {
        // Returns null until a clip for that round has been uploaded to the stub.
        byte[] bytes = LiveBackend.uploaded("clip/" + OPENID + "/" + roundId);
        return bytes == null ? null : new String(bytes);
    }

    @Test
    public void checkAwesomeSupportAnswersFromTheServersConfigAndTheDevice() throws Exception {
        checkAwesomeSupport();
        assertTrue(com.tencent.wx.gamelive.base.WXGameDataCenter.getInstance().isEnableAwesomeVideo());
        // This uses the overload that takes an engine type instead of a Context. The disabled
        // configuration answers -5, unknown-game answers -8, and the next call, run with a low
        // count of available storage blocks registered, answers -5 again and turns off
        // isEnableAwesomeVideo.
        WxGameAwesome.checkAwesomeSupport(userJson(OPENID).replace(APPID, "closed-game"), WXLivePush.GMAE_ENGINE_TYPE_UNITY, false, mEvents);
        GameLive.waitFor(() -> mEvents.list.size() == 2);
        WxGameAwesome.checkAwesomeSupport(userJson(OPENID).replace(APPID, "unknown-game"), (Context) mActivity, false, mEvents);
        GameLive.waitFor(() -> mEvents.list.size() == 3);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 12800, 12800);
        WxGameAwesome.checkAwesomeSupport(userJson(OPENID), mActivity, false, mEvents);
        GameLive.waitFor(() -> mEvents.list.size() == 4);
        assertFalse(com.tencent.wx.gamelive.base.WXGameDataCenter.getInstance().isEnableAwesomeVideo());
        // A null user answers -7, and a check after removing the com.tencent.mm package answers
        // -3. These two calls are not waited on, so the final assertion expects their results to
        // be in the list as soon as the calls return.
        WxGameAwesome.checkAwesomeSupport(null, mActivity, false, mEvents);
        shadowOf(mActivity.getPackageManager()).removePackage("com.tencent.mm");
        WxGameAwesome.checkAwesomeSupport(userJson(OPENID), mActivity, false, mEvents);

        assertEquals(List.of("result 0", "result -5", "result -8", "result -5", "result -7", "result -3"), mEvents.list);
    }

    @Test
    public void aRoundRecordsSegmentEventsAndItsClipUploadsOnWifi() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        checkAwesomeSupport();
        // Real sleeping is needed here because recording runs off the main looper. On mobile the
        // finished clip must still be absent 200 ms after stopping; the clip should hold mode=2
        // with gop_cache=3, the -4..6 window for event 5 and the 0..0 window for event 7.
        WxGameAwesome.startRecording("round1", true, false);
        assertEquals(LiveState.LIVE_STATE_RECORDING, WXLivePush.sharedInstance().getState());
        assertTrue(mEvents.list.contains("extra {\"onAwesomeStartFps\":25}"));
        WxGameAwesome.recordAwesomeGameEvent(5, "triple kill");
        WxGameAwesome.recordAwesomeGameEvent(7, "assist");
        Thread.sleep(1600);
        WxGameAwesome.stopRecording("round1");
        settle();
        assertEquals(LiveState.LIVE_STATE_IDLE, WXLivePush.sharedInstance().getState());
        File video = new File(mActivity.getExternalFilesDir(null), "awesomeMoment/round1/round1.mp4");
        String clip = new String(Files.readAllBytes(video.toPath()));
        assertTrue(clip, clip.contains("mode=2 gop_cache=3") && clip.contains("window -4..6 s") && clip.contains("window 0..0 s"));
        Thread.sleep(200);
        assertNull(clip("round1"));

        network(ConnectivityManager.TYPE_WIFI);
        // Switching to Wi-Fi and broadcasting the connectivity action triggers the held-back
        // upload, and the bytes uploaded must match the local file exactly.
        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        GameLive.waitFor(() -> clip("round1") != null);
        assertEquals(clip, clip("round1"));
    }

    @Test
    public void anEarlyInterruptWaitsThenEndsTheRoundWithoutAClip() throws Exception {
        // The permission lets the phone-state check see the ringing call, and with that call in
        // place, stopping does not end the round at once: after settle() the state is still
        // RECORDING.
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        checkAwesomeSupport();
        WxGameAwesome.startRecording("round2", true, false);
        TelephonyManager telephony = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        WxGameAwesome.stopRecording("round2");
        settle();
        assertEquals(LiveState.LIVE_STATE_RECORDING, WXLivePush.sharedInstance().getState());

        // After 1300 ms of real time and 1200 ms of looper time the round ends, with no round
        // directory kept.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        settle();
        assertEquals(LiveState.LIVE_STATE_IDLE, WXLivePush.sharedInstance().getState());
        assertFalse(new File(mActivity.getExternalFilesDir(null), "awesomeMoment/round2").exists());
    }

    @Test
    public void withMobileUploadAllowedWaitingClipsGoAtTheNextCheck() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        checkAwesomeSupport();
        WxGameAwesome.startRecording("round3", false, false);
        Thread.sleep(1600);
        WxGameAwesome.stopRecording("round3");
        settle();
        // Allowing mobile upload does not send an already-finished clip at once; it goes only at
        // the next checkAwesomeSupport.
        WxGameAwesome.setAwesomeOnlyWifiUpload(false);
        Thread.sleep(200);
        assertNull(clip("round3"));

        checkAwesomeSupport();
        GameLive.waitFor(() -> clip("round3") != null);
    }

    @Test
    public void testUploadVideoSendsTheDefaultClipWhenItExists() throws Exception {
        checkAwesomeSupport();
        // With no test.mp4 yet, the null call uploads nothing but leaves the awesomeMoment
        // directory in place. After the file is written, passing "" uploads it under round id
        // "test".
        WxGameAwesome.testUploadVideo(null);
        File test = new File(mActivity.getExternalFilesDir(null), "awesomeMoment/test.mp4");
        assertTrue(test.getParentFile().isDirectory());
        Files.write(test.toPath(), "test clip".getBytes());
        WxGameAwesome.testUploadVideo("");
        GameLive.waitFor(() -> clip("test") != null);
        assertEquals("test clip", clip("test"));
    }

    @Test
    public void orderByLowestScorePutsTheHighestScoreFirstAndKeepsTies() {
        // The sixth constructor argument is the score: a=1, b=3, c=3. The result b, c, a is
        // highest score first, with b kept ahead of c in their input order, and a null list gives
        // back null.
        GameRecordInfo a = new GameRecordInfo("a", "", false, false, 0, 1, null, false, new JSONArray());
        GameRecordInfo b = a.copy("b", "", false, false, 0, 3, null, false, new JSONArray());
        GameRecordInfo c = a.copy("c", "", false, false, 0, 3, null, false, new JSONArray());
        assertEquals(List.of(b, c, a), WxGameAwesome.orderByLowestScore(List.of(a, b, c)));
        assertNull(WxGameAwesome.orderByLowestScore(null));
    }

    @Test
    public void autoTestRecordsAndUploadsAFifteenSecondRound() throws Exception {
        checkAwesomeSupport();
        // autoTest(1) starts a recording on its own. After 15 seconds of looper time it shows a
        // toast, leaves a round directory whose name starts with Roundtest and holds a matching
        // mp4, and uploads that round.
        WXLivePush.sharedInstance().autoTest(1);
        GameLive.idle();
        assertEquals(LiveState.LIVE_STATE_RECORDING, WXLivePush.sharedInstance().getState());
        Thread.sleep(1600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        settle();
        assertEquals("自动化录制已完成", ShadowToast.getTextOfLatestToast());
        File[] rounds = new File(mActivity.getExternalFilesDir(null), "awesomeMoment").listFiles(f -> f.getName().startsWith("Roundtest"));
        assertTrue(new File(rounds[0], rounds[0].getName() + ".mp4").exists());
        GameLive.waitFor(() -> clip(rounds[0].getName()) != null);
    }

    @Test
    public void segmentWindowsAreClampedAndEmptyOnesDropped() throws Exception {
        // Event 5 asks for a pre offset of 5 and a post offset of 90 seconds, event 6 for 0 and 0,
        // and event 7 is unmapped. The three events give only two window lines: 0..60 from
        // clamping, plus a single 0..0.
        LiveBackend.setAwesomeConfig(APPID, "{\"enable\":true,\"enable_segment_record\":true,\"event_config\":{\"event_map\":{"
                + "\"5\":{\"record_pre_offset_second\":5,\"record_post_offset_second\":90},"
                + "\"6\":{\"record_pre_offset_second\":0,\"record_post_offset_second\":0}}}}");
        checkAwesomeSupport();
        WxGameAwesome.startRecording("round4", true, false);
        WxGameAwesome.recordAwesomeGameEvent(5, null);
        WxGameAwesome.recordAwesomeGameEvent(6, null);
        WxGameAwesome.recordAwesomeGameEvent(7, null);
        Thread.sleep(1600);
        WxGameAwesome.stopRecording("round4");
        settle();

        String clip = new String(Files.readAllBytes(new File(mActivity.getExternalFilesDir(null), "awesomeMoment/round4/round4.mp4").toPath()));
        // Only the window part of each "event " line is kept and sorted in reverse, so the
        // assertion does not depend on the order of lines in the clip.
        assertEquals(List.of("window 0..60 s", "window 0..0 s"), Arrays.stream(clip.split("\n")).filter(l -> l.startsWith("event "))
                .map(l -> l.substring(l.indexOf("window"))).sorted(Comparator.reverseOrder()).collect(Collectors.toList()));
    }

    @Test
    public void theTestFileForcesSegmentsAndATestModeRoundKeepsNoClip() throws Exception {
        File autotest = new File(mActivity.getExternalFilesDir(null), "awesomeMoment/autotest.json");
        assertTrue(autotest.getParentFile().mkdirs());
        // autotest.json in the clip directory is read during the check, and isAwesomeAutoTest
        // turns true once it has been applied.
        Files.write(autotest.toPath(), "{\"test_record_mode\":3,\"force_record_mode\":2}".getBytes());
        checkAwesomeSupport();
        GameLive.waitFor(WxGameAwesome::isAwesomeAutoTest);

        WxGameAwesome.startRecording("round5", false, false);
        // force_record_mode 2 makes a round started with isSegment false log isSegment true. In
        // test mode the stopped round returns to IDLE and leaves no directory.
        assertTrue(ShadowLog.getLogsForTag(WxGameAwesome.TAG).stream().anyMatch(l -> l.msg.startsWith("startRecording isSegment: true")));
        Thread.sleep(1300);
        WxGameAwesome.stopRecording("round5");
        settle();
        assertEquals(LiveState.LIVE_STATE_IDLE, WXLivePush.sharedInstance().getState());
        assertFalse(new File(mActivity.getExternalFilesDir(null), "awesomeMoment/round5").exists());
    }

    @Test
    public void recordingIsRefusedWhileLiveOrAlreadyRecording() throws Exception {
        checkAwesomeSupport();
        File clips = new File(mActivity.getExternalFilesDir(null), "awesomeMoment");
        // Recording is refused while LIVING and refused for an empty round id. "first" starts, and
        // "second" is refused because a round is already recording, so only the first directory
        // exists.
        WXLivePush.sharedInstance().setmState(LiveState.LIVE_STATE_LIVING);
        WxGameAwesome.startRecording("live", false, false);
        WXLivePush.sharedInstance().setmState(LiveState.LIVE_STATE_IDLE);
        WxGameAwesome.startRecording("", false, false);
        WxGameAwesome.startRecording("first", false, false);
        WxGameAwesome.startRecording("second", false, false);

        assertEquals(LiveState.LIVE_STATE_RECORDING, WXLivePush.sharedInstance().getState());
        assertEquals(List.of("first"), List.of(clips.list()));
    }

    @Test
    public void expiredRoundsAreDeletedAndWaitingClipsSentAtTheCheck() throws Exception {
        File clips = new File(mActivity.getExternalFilesDir(null), "awesomeMoment");
        long now = System.currentTimeMillis();
        // old started 8 days ago, waiting is current, and lost has had its video deleted. All
        // three are stored in wx_awesome_records keyed by round id.
        GameRecordInfo old = round(clips, "old", now - Duration.ofDays(8).toMillis());
        GameRecordInfo waiting = round(clips, "waiting", now);
        GameRecordInfo lost = round(clips, "lost", now);
        assertTrue(new File(lost.getVideoPath()).delete());
        mActivity.getSharedPreferences("wx_awesome_records", 0).edit().putString("old", old.toJson().toString())
                .putString("waiting", waiting.toJson().toString()).putString("lost", lost.toJson().toString()).commit();

        // The check uploads waiting, deletes the old round's directory and drops the old and lost
        // entries, so only waiting is left in the preferences.
        checkAwesomeSupport();
        GameLive.waitFor(() -> clip("waiting") != null);
        assertFalse(new File(clips, "old").exists());
        assertEquals(Set.of("waiting"), mActivity.getSharedPreferences("wx_awesome_records", 0).getAll().keySet());
    }

    /**
     * Writes the round id itself as the video bytes, so an uploaded clip can be matched to its
     * round; the record has a score of 1 and points to that file.
     */
    private static GameRecordInfo round(File clips, String roundId, long startTime) throws Exception {
        File video = new File(clips, roundId + "/" + roundId + ".mp4");
        assertTrue(video.getParentFile().mkdirs());
        Files.write(video.toPath(), roundId.getBytes());
        return new GameRecordInfo(roundId, video.getParent(), false, false, startTime, 1, video.getPath(), false, new JSONArray());
    }
}
