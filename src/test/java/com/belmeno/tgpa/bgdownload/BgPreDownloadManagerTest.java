/*
 * Tests the singleton BgPreDownloadManager under Robolectric: init's checks on role and download
 * path, and queryTask's brief versus exact answers once a file list has been fetched from the
 * loopback backend. The instance and its static mConfig are shared by every test, so each test
 * runs between destroy() calls with the config reset to its default.
 */
package com.belmeno.tgpa.bgdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belmeno.tgpa.bgdownload.core.PreDownloadController;
import com.belmeno.tgpa.bgdownload.core.PreDownloadPkg;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.LoopbackServer;
import stubserver.PreDownloadBackend;

@RunWith(RobolectricTestRunner.class)
public class BgPreDownloadManagerTest {
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();
    private final BgPreDownloadManager mManager = BgPreDownloadManager.getInstance();

    @Before
    public void setUp() {
        mManager.destroy();
        // mConfig is static and the init test compares against it, so it is set back to the
        // default here as well.
        BgPreDownloadManager.mConfig = PreDownloadConfig.createDefault();
    }

    @After
    public void tearDown() {
        mManager.destroy();
    }

    @Test
    public void initRefusesALowerRoleAndAPathThatCannotBeUsed() throws Exception {
        File dir = new File(mTemp.getRoot(), "dl");
        // A path to a directory that does not exist yet is accepted, and init creates it.
        assertTrue(mManager.init(config(dir.getPath(), CtrlRole.ROM)));
        assertTrue(dir.isDirectory());
        // Role NONE is refused even with an existing folder.
        assertFalse(mManager.init(config(mTemp.newFolder().getPath(), CtrlRole.NONE)));
        assertFalse(mManager.init(config("", CtrlRole.ROM)));
        // A path under a regular file can never become a directory, so init refuses it.
        assertFalse(mManager.init(config(new File(mTemp.newFile(), "sub").getPath(), CtrlRole.ROM)));
        // The refused calls leave the path from the one accepted init in place.
        assertEquals(dir.getPath(), BgPreDownloadManager.mConfig.getDownloadPath());
    }

    @Test
    public void queryTaskGivesFilesOnlyWhenExact() throws Exception {
        // The controller takes its server from this system property, here the loopback server's
        // URL.
        System.setProperty(PreDownloadController.KEY_SERVER, LoopbackServer.start(0));
        // The token matches the one every config from the config helper carries, so updateTask
        // fetches this one-entry list.
        PreDownloadBackend.putList("t-query", "[{\"pkg\":\"q.pak\",\"md5\":\"0\",\"url\":\"u\",\"size\":100}]");
        mManager.init(config(mTemp.getRoot().getPath(), CtrlRole.ROM));
        CountDownLatch fetched = new CountDownLatch(1);
        IPreDownloadJobListener listener = new IPreDownloadJobListener() {
            @Override
            public void onPreDownloadJobStatusChange(PreDownloadJobStatus status, PreDownloadJobInfo jobInfo) {
                if (status == PreDownloadJobStatus.INFO_FETCH_END) {
                    fetched.countDown();
                }
            }

            @Override
            public void onPreDownloadFileStatusChange(PreDownloadPkg.DownloadStatus status, PreDownloadJobInfo.PreDownloadPkgInfo fileInfo) {
            }
        };
        mManager.registerDownloadStatusListener(listener);
        mManager.updateTask();
        // updateTask runs asynchronously; the latch waits up to 10 seconds for INFO_FETCH_END, and
        // the test fails if it never comes.
        assertTrue(fetched.await(10, TimeUnit.SECONDS));
        mManager.unregisterDownloadStatusListener(listener);

        // queryTask(false) gives totals only (here the single entry's size of 100) and no files
        // array; true adds the per-file entries.
        JSONObject brief = new JSONObject(mManager.queryTask(false));
        assertEquals(100, brief.getLong("totalSize"));
        assertFalse(brief.has("files"));
        JSONObject exact = new JSONObject(mManager.queryTask(true));
        assertEquals("q.pak", exact.getJSONArray("files").getJSONObject(0).getString("fileName"));
    }

    private static PreDownloadConfig config(String path, CtrlRole role) {
        // Every config uses token t-query and limit 0; only the path and the role vary.
        return new PreDownloadConfig(false, path, 0, "t-query", role, false);
    }
}
