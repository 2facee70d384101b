/*
 * Drives PreDownloadService under Robolectric as a client in another process would: calls go
 * through an IPreDownloadService proxy whose transactions are forwarded into the service's binder,
 * and every result comes back as a key and message pair on a Recorder callback stub. File lists
 * and file bodies are put into PreDownloadBackend per token, the controller is pointed at the
 * loopback server through a system property, and the network type is set on the shadow
 * ConnectivityManager. Recorder.next blocks up to 10 seconds and insists on one key, so callbacks
 * must arrive in exactly the order each test reads them.
 */
package com.belmeno.tgpa.bgdownload.core;

import static com.belmeno.tgpa.bgdownload.core.PreDownloadService.KEY_ERROR_CODE;
import static com.belmeno.tgpa.bgdownload.core.PreDownloadService.KEY_ON_COMPLETE;
import static com.belmeno.tgpa.bgdownload.core.PreDownloadService.KEY_ON_FAIL;
import static com.belmeno.tgpa.bgdownload.core.PreDownloadService.KEY_ON_FILE_INFO;
import static com.belmeno.tgpa.bgdownload.core.PreDownloadService.KEY_ON_PAUSE;
import static com.belmeno.tgpa.bgdownload.core.PreDownloadService.KEY_ON_START;
import static com.belmeno.tgpa.bgdownload.core.PreDownloadService.KEY_ON_UNBIND;
import static com.belmeno.tgpa.bgdownload.core.PreDownloadService.KEY_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.tgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.tgpa.bgdownload.CtrlRole;
import com.belmeno.tgpa.bgdownload.IPreDownloadCallback;
import com.belmeno.tgpa.bgdownload.IPreDownloadJobListener;
import com.belmeno.tgpa.bgdownload.IPreDownloadService;
import com.belmeno.tgpa.bgdownload.PreDownloadConfig;
import com.belmeno.tgpa.bgdownload.PreDownloadJobInfo;
import com.belmeno.tgpa.bgdownload.PreDownloadJobStatus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.LoopbackServer;
import stubserver.PreDownloadBackend;

/** The service as a client in another process reaches it: through its binder, with a callback binder. */
@RunWith(RobolectricTestRunner.class)
public class PreDownloadServiceTest {
    /**
     * JUnit builds a fresh test object for each test, so every test starts with an empty recorder.
     */
    private final Recorder mRecorder = new Recorder();
    private ServiceController<PreDownloadService> mController;
    private IPreDownloadService mService;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        // The controller's server comes from this property; startFailuresReportTheirCodes points
        // it elsewhere within a test.
        System.setProperty(PreDownloadController.KEY_SERVER, LoopbackServer.start(0));
        mContext = RuntimeEnvironment.getApplication();
        // create() runs onCreate only; onBind is called by hand below to get the service's binder.
        mController = Robolectric.buildService(PreDownloadService.class).create();
        // The service works through the shared manager singleton, so it is destroyed and its
        // static config reset before every test.
        BgPreDownloadManager.getInstance().destroy();
        BgPreDownloadManager.mConfig = PreDownloadConfig.createDefault();
        // Wi-Fi by default: on a mobile network a start without the mobile flag fails, as
        // aMobileNetworkNeedsLeaveOrWaitsForWifi shows.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        IBinder binder = mController.get().onBind(new Intent());
        // a remote client holds only a binder: its proxy's transactions reach the service's stub
        mService = IPreDownloadService.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return binder.transact(code, data, reply, flags);
            }
        });
        mService.registerCallback(mRecorder);
    }

    @After
    public void tearDown() {
        BgPreDownloadManager.getInstance().destroy();
        mController.destroy();
    }

    @Test
    public void startDownloadsAndVerifiesTheFilesThenCompletes() throws Exception {
        // Each file gets its own repeatable bytes, and the list entries carry their true md5 and
        // length, so both files pass verification.
        byte[] a = serve("a.pak", 3000);
        byte[] b = serve("b.pak", 5000);
        PreDownloadBackend.putList("t-ok", list(entry("a.pak", md5(a), a.length), entry("b.pak", md5(b), b.length)));
        // A limit of 50 and auto-resume by Wi-Fi; the limit is checked at the end.
        mService.startPreDownload(startJson("t-ok", false, 50, true));
        // The onStart message counts the files of the fetched list.
        assertEquals(2, new JSONObject(mRecorder.next(KEY_ON_START)).getInt("fileCount"));
        // A job that downloaded files completes with state 1; the empty job below completes with
        // state 2.
        assertEquals("1", new JSONObject(mRecorder.next(KEY_ON_COMPLETE)).getString(KEY_STATE));
        // Files land in AppUtil's pre-download directory under their pkg names.
        assertArrayEquals(a, Files.readAllBytes(new File(AppUtil.getTGPAPreDownloadDir(), "a.pak").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(AppUtil.getTGPAPreDownloadDir(), "b.pak").toPath()));
        // a limit under 100 KB/s is raised to 100
        assertEquals(100, BgPreDownloadManager.mConfig.getLimitedSpeed());
    }

    @Test
    public void aJobWithoutFilesCompletesWithoutTasks() throws Exception {
        PreDownloadBackend.putList("t-empty", "[]");
        mService.startPreDownload(startJson("t-empty", false, 0, false));
        // next would fail on any other key, so completion here is the first callback and no
        // onStart comes before it.
        assertEquals("2", new JSONObject(mRecorder.next(KEY_ON_COMPLETE)).getString(KEY_STATE));
    }

    @Test
    public void aFailedDownloadAndAnMd5MismatchFailTheJobAndLeaveNoFile() throws Exception {
        // missing.pak is never served, bad.pak is listed with good.pak's md5 but served its own
        // bytes, and only good.pak is correct.
        byte[] good = serve("good.pak", 1000);
        byte[] bad = serve("bad.pak", 1000);
        PreDownloadBackend.putList("t-fail", list(entry("missing.pak", md5(good), 1000),
                entry("bad.pak", md5(good), bad.length), entry("good.pak", md5(good), good.length)));
        mService.startPreDownload(startJson("t-fail", false, 0, false));
        mRecorder.next(KEY_ON_START);
        // The whole job fails once with code 6; good.pak stays, while neither failed entry leaves
        // a file.
        assertEquals("6", new JSONObject(mRecorder.next(KEY_ON_FAIL)).getString(KEY_ERROR_CODE));
        String dir = AppUtil.getTGPAPreDownloadDir();
        assertTrue(new File(dir, "good.pak").exists());
        assertFalse(new File(dir, "bad.pak").exists());
        assertFalse(new File(dir, "missing.pak").exists());
    }

    @Test
    public void noSpaceFailsBeforeDownloading() throws Exception {
        // Long.MAX_VALUE / 4 bytes exceeds any free space; the failure is the first callback, with
        // no onStart, so nothing is downloaded and the md5 of "0" is never checked.
        PreDownloadBackend.putList("t-huge", list(entry("huge.pak", "0", Long.MAX_VALUE / 4)));
        mService.startPreDownload(startJson("t-huge", false, 0, false));
        assertEquals("2", new JSONObject(mRecorder.next(KEY_ON_FAIL)).getString(KEY_ERROR_CODE));
    }

    @Test
    public void aMobileNetworkNeedsLeaveOrWaitsForWifi() throws Exception {
        byte[] data = serve("m.pak", 2000);
        PreDownloadBackend.putList("t-mobile", list(entry("m.pak", md5(data), data.length)));
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        mService.startPreDownload(startJson("t-mobile", false, 0, false));
        // On mobile, without the mobile flag and without auto-resume, the start fails with code 4.
        assertEquals("4", new JSONObject(mRecorder.next(KEY_ON_FAIL)).getString(KEY_ERROR_CODE));

        mService.startPreDownload(startJson("t-mobile", false, 0, true));
        // With auto-resume the same start pauses with state 2 instead of failing.
        assertEquals("2", new JSONObject(mRecorder.next(KEY_ON_PAUSE)).getString(KEY_STATE));
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // The connectivity broadcast is delivered on the main looper, hence idle(); once on Wi-Fi
        // the paused job starts and completes.
        mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        mRecorder.next(KEY_ON_START);
        assertEquals("1", new JSONObject(mRecorder.next(KEY_ON_COMPLETE)).getString(KEY_STATE));

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // With the mobile flag set the job runs on a mobile network straight away.
        mService.startPreDownload(startJson("t-mobile", true, 0, false));
        mRecorder.next(KEY_ON_START);
        mRecorder.next(KEY_ON_COMPLETE);
    }

    @Test
    public void aPauseTellsWhetherTheClientOrTheServiceAskedIt() throws Exception {
        // A 400 KB file under a limit of 100 keeps the download running while the pause is sent.
        byte[] data = serve("big.pak", 400 * 1024);
        PreDownloadBackend.putList("t-pause", list(entry("big.pak", md5(data), data.length)));
        mService.startPreDownload(startJson("t-pause", false, 100, false));
        mRecorder.next(KEY_ON_START);
        mService.pausePreDownload();
        // A pause asked by the client reports state 1.
        assertEquals("1", new JSONObject(mRecorder.next(KEY_ON_PAUSE)).getString(KEY_STATE));

        mService.startPreDownload(startJson("t-pause", false, 100, false));
        mRecorder.next(KEY_ON_START);
        // A stop from the manager side, not the client, reports state 2.
        BgPreDownloadManager.getInstance().stop();
        assertEquals("2", new JSONObject(mRecorder.next(KEY_ON_PAUSE)).getString(KEY_STATE));
        // The interrupted download leaves no file under its final name.
        assertFalse(new File(AppUtil.getTGPAPreDownloadDir(), "big.pak").exists());
    }

    @Test
    public void theCloseBroadcastStopsTheDownloadAndAsksClientsToUnbind() throws Exception {
        byte[] data = serve("close.pak", 400 * 1024);
        PreDownloadBackend.putList("t-close", list(entry("close.pak", md5(data), data.length)));
        mService.startPreDownload(startJson("t-close", false, 100, false));
        mRecorder.next(KEY_ON_START);
        mContext.sendBroadcast(new Intent(PreDownloadService.ACTION_CLOSE_PRE_DOWNLOAD));
        // The close broadcast is delivered on the main looper, so it must be idled before
        // callbacks can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, String> events = new HashMap<>();
        // onUnbind and onPause may arrive in either order, so two events are taken and keyed by
        // name instead of read with next.
        for (int i = 0; i < 2; i++) {
            String[] event = mRecorder.take();
            events.put(event[0], event[1]);
        }
        // The unbind request carries an empty message.
        assertEquals("", events.get(KEY_ON_UNBIND));
        assertEquals("2", new JSONObject(events.get(KEY_ON_PAUSE)).getString(KEY_STATE));
    }

    @Test
    public void filesInfoFetchesTheListOnceThenAnswersFromIt() throws Exception {
        PreDownloadBackend.putList("t-info", list(entry("info.pak", "0", 1234)));
        // The manager is set up by hand with token t-info and the ROM role, since no start request
        // supplies a config in this test.
        assertTrue(BgPreDownloadManager.getInstance().init(new PreDownloadConfig(false, AppUtil.getTGPAPreDownloadDir(), 0, "t-info", CtrlRole.ROM, false)));
        mService.getPreDownloadFilesInfo();
        JSONObject info = new JSONObject(mRecorder.next(KEY_ON_FILE_INFO));
        assertEquals("info.pak", info.getJSONArray("files").getJSONObject(0).getString("fileName"));

        // The backend list is emptied, yet the second answer still counts one file: it comes from
        // the list fetched the first time.
        PreDownloadBackend.putList("t-info", "[]");
        mService.getPreDownloadFilesInfo();
        assertEquals(1, new JSONObject(mRecorder.next(KEY_ON_FILE_INFO)).getInt("fileCount"));
    }

    @Test
    public void deleteTakesTheRomRoleThatTheControllerNeeds() throws Exception {
        File file = new File(AppUtil.getTGPAPreDownloadDir(), "old.pak");
        assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
        // Called on the freshly reset manager, the clean leaves the file in place; the service's
        // delete removes it.
        BgPreDownloadManager.getInstance().cleanPreDownloadFile(new String[]{"old.pak"});
        assertTrue(file.exists());
        mService.deletePreDownloadFiles(new String[]{"old.pak"});
        assertFalse(file.exists());
    }

    @Test
    public void versionAndUnregisterStopTheCallbacks() throws Exception {
        assertEquals(PreDownloadService.SERVICE_VERSION, mService.getVersion());
        // After unregistering, the service has no callback to report to.
        mService.unregisterCallback();
        PreDownloadBackend.putList("t-quiet", "[]");
        CountDownLatch ended = new CountDownLatch(1);
        // A direct manager listener shows when the job is over, as the recorder is expected to
        // hear nothing.
        BgPreDownloadManager.getInstance().registerDownloadStatusListener(new IPreDownloadJobListener() {
            @Override
            public void onPreDownloadJobStatusChange(PreDownloadJobStatus status, PreDownloadJobInfo jobInfo) {
                if (status == PreDownloadJobStatus.FOLLOW_END) {
                    ended.countDown();
                }
            }

            @Override
            public void onPreDownloadFileStatusChange(PreDownloadPkg.DownloadStatus status, PreDownloadJobInfo.PreDownloadPkgInfo fileInfo) {
            }
        });
        mService.startPreDownload(startJson("t-quiet", false, 0, false));
        assertTrue(ended.await(10, TimeUnit.SECONDS));
        // poll() does not wait; it is only reached after FOLLOW_END, when the empty job has
        // already run to its end.
        assertNull(mRecorder.mEvents.poll());
    }

    @Test
    public void theLastUnbindStopsTheService() {
        // setUp already bound once, so after this second bind the first unbind leaves a binding
        // and only the second stops the service.
        mController.get().onBind(new Intent());
        mController.get().onUnbind(new Intent());
        assertFalse(shadowOf(mController.get()).isStoppedBySelf());
        mController.get().onUnbind(new Intent());
        assertTrue(shadowOf(mController.get()).isStoppedBySelf());
    }

    @Test
    public void startFailuresReportTheirCodes() throws Exception {
        // Input that is not JSON fails with code 1.
        mService.startPreDownload("{not json");
        assertEquals("1", new JSONObject(mRecorder.next(KEY_ON_FAIL)).getString(KEY_ERROR_CODE));

        // A token the backend has no list for fails with code 5.
        mService.startPreDownload(startJson("t-unknown", false, 0, false));
        assertEquals("5", new JSONObject(mRecorder.next(KEY_ON_FAIL)).getString(KEY_ERROR_CODE));

        // The backend answers this token with a wait of 30: the failure has code 3 and passes the
        // 30 on as the delay.
        PreDownloadBackend.putWait("t-busy", 30);
        mService.startPreDownload(startJson("t-busy", false, 0, false));
        JSONObject busy = new JSONObject(mRecorder.next(KEY_ON_FAIL));
        assertEquals("3", busy.getString(KEY_ERROR_CODE));
        assertEquals(30, busy.getInt(PreDownloadService.KEY_DELAY_SECONDS));

        // A server path with nothing behind it fails with code 6, the same code as a failed
        // download.
        System.setProperty(PreDownloadController.KEY_SERVER, LoopbackServer.baseUrl() + "/nowhere");
        mService.startPreDownload(startJson("t-busy", false, 0, false));
        assertEquals("6", new JSONObject(mRecorder.next(KEY_ON_FAIL)).getString(KEY_ERROR_CODE));
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks a connected, available network of the given type as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static String startJson(String token, boolean canDownloadMobile, int limitedSpeed, boolean autoResumeByWifi) throws Exception {
        return new JSONObject().put("token", token).put(PreDownloadService.KEY_CAN_DOWNLOAD_MOBILE, canDownloadMobile)
                .put("limitedSpeed", limitedSpeed).put("isAutoResumeByWiFi", autoResumeByWifi).toString();
    }

    private static byte[] serve(String name, int size) {
        byte[] data = new byte[size];
        // Seeding Random with the name's hashCode gives the same bytes for a name on every run.
        new Random(name.hashCode()).nextBytes(data);
        PreDownloadBackend.putFile(name, data);
        return data;
    }

    private static JSONObject entry(String name, String md5, long size) throws Exception {
        return new JSONObject().put("pkg", name).put("md5", md5).put("size", size)
                .put("url", LoopbackServer.baseUrl() + "/predownload/file/" + name);
    }

    private static String list(JSONObject... entries) {
        return new JSONArray(java.util.Arrays.asList(entries)).toString();
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        // MD5 as lowercase two-digit hex per byte, 32 characters, the form the list entries carry.
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * A Stub so the service calls back over a binder; callbacks may come from other threads, hence
     * the blocking queue.
     */
    private static class Recorder extends IPreDownloadCallback.Stub {
        final BlockingQueue<String[]> mEvents = new LinkedBlockingQueue<>();

        @Override
        public void onCallback(String state, String message) {
            mEvents.add(new String[]{state, message});
        }

        String[] take() throws InterruptedException {
            // Waits at most 10 seconds; a missing callback fails the test with "no callback"
            // instead of hanging it.
            String[] event = mEvents.poll(10, TimeUnit.SECONDS);
            assertTrue("no callback", event != null);
            return event;
        }

        /** The next callback's message; it must have this key. */
        String next(String key) throws InterruptedException {
            String[] event = take();
            // The failure text shows the message that arrived in place of the expected key.
            assertEquals(key + " expected, got " + event[1], key, event[0]);
            return event[1];
        }
    }
}
