/*
 * Gives each game shell test a fresh start. launch resets the static state the shell keeps, since
 * static fields otherwise carry over between tests, then starts MainActivity from its launcher
 * intent. MEDIA feeds a media store provider that returns at most one row per exact uri. Engine
 * messages are read back from the UnityPlayer log tag. The screenshot watcher's own looper can be
 * idled on demand, and System.exit is caught by a temporary SecurityManager.
 */
package com.tencent.KiHan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.HandlerThread;

import com.tencent.KiHan.Perm.PermissionListener;
import com.tencent.KiHan.Perm.PermissionsUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Set-up shared by the game shell's tests: each test starts as a fresh process of the game. */
final class Shell {
    /** The phone's media store: one row (path, display name, date taken) per content uri. */
    static final Map<Uri, Object[]> MEDIA = new HashMap<>();

    private Shell() {
    }

    /** Forgets the shell's process state and launches MainActivity from the launcher intent with the given extras. */
    static ActivityController<MainActivity> launch(String... extras) {
        // These fields are emptied, and the cached names below set to null, so values such as the
        // CPU name are looked up again after launch.
        for (String field : new String[] {"actionValue", "scriptUrlValue", "vkeyRecordValue", "permOCName"}) {
            ReflectionHelpers.setStaticField(MainActivity.class, field, "");
        }
        for (String field : new String[] {"cpuName", "cpuNameBySystemProperties", "androidIDStr"}) {
            ReflectionHelpers.setStaticField(MainActivity.class, field, null);
        }
        // A fixed task id, the same for every launch.
        MainActivity.taskIdValue = "123456789";
        // The old watcher's HandlerThread is quit before its singleton is dropped, so repeated
        // launches do not pile up running threads.
        ScreenshotOperation screenshot = ReflectionHelpers.getStaticField(ScreenshotOperation.class, "Inst");
        if (screenshot != null) {
            ReflectionHelpers.<HandlerThread>getField(screenshot, "mHandlerThread").quit();
        }
        ReflectionHelpers.setStaticField(ScreenshotOperation.class, "Inst", null);
        ReflectionHelpers.setStaticField(OpenMedia.class, "Inst", null);
        ReflectionHelpers.setStaticField(SensorMgrImpl.class, "Inst", null);
        // Listeners still waiting from an earlier test are removed, so late answers cannot reach
        // them.
        ReflectionHelpers.<Map<?, ?>>getStaticField(PermissionListener.class, "listenerMap").clear();
        // Restores the code 64 in case an earlier test changed it.
        PermissionsUtil.PERMISSION_REQUEST_CODE = 64;
        ModelAdaptation.ScreenShotSwitch = false;
        MEDIA.clear();
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreRows());

        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Extras come as name/value pairs, e.g. launch("a", "1", "b", "2"). An odd count throws
        // ArrayIndexOutOfBoundsException at the last name.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** What the engine was sent, as "object.method: message". */
    static List<String> messages() {
        return logs("UnityPlayer");
    }

    static String lastMessage() {
        List<String> messages = messages();
        // Returns null rather than throwing when nothing was sent.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    static List<String> logs(String tag) {
        // ShadowLog keeps every item since the test began, so the list is the full history, oldest
        // first.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Waits until the screenshot watcher's thread has handled what it was told. */
    static void idleScreenshotObserver() {
        ScreenshotOperation screenshot = ReflectionHelpers.getStaticField(ScreenshotOperation.class, "Inst");
        // Runs the watcher thread's queued work from the test thread. launch must have created the
        // watcher, since Inst is read here.
        shadowOf(ReflectionHelpers.<HandlerThread>getField(screenshot, "mHandlerThread").getLooper()).idle();
    }

    /** Runs a call that ends the process, stopping it at System.exit, which must be given 0. */
    static void assertExits(Runnable call) {
        // The previous manager is restored in finally, even when an assertion fails.
        SecurityManager saved = System.getSecurityManager();
        // checkPermission allows everything, so only exit is refused, and putting the saved
        // manager back is not blocked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // System.exit(status) becomes an exception carrying the status. For example, exit
                // 3 gives "exit 3" and fails the equals check below.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            call.run();
            // fail throws AssertionError, which the SecurityException catch does not take, so a
            // call that returns normally fails the test.
            fail("the process was not ended");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(saved);
        }
    }

    /**
     * Every query gets the columns _data, _display_name and datetaken, with at most one row: the
     * one stored in MEDIA under that exact uri. Projection, selection and sort order are ignored,
     * and writes change nothing.
     */
    static final class MediaStoreRows extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data", "_display_name", "datetaken"});
            // Uris must match exactly. A table uri with an id appended is another key and gets an
            // empty cursor.
            if (MEDIA.containsKey(uri)) {
                cursor.addRow(MEDIA.get(uri));
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
