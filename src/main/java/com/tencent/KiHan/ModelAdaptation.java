/*
 * Adapts the game window to the device: it reads switches from a JSON asset, measures the display
 * cutout and screen sizes, and puts the window into immersive full screen. One instance is kept
 * per activity in a static field. Building the instance reads the setting file, so
 * ScreenShotSwitch is refreshed whenever the activity changes. The cutout helpers are static and
 * work with any context; the size and window methods use the held activity.
 */
package com.tencent.KiHan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen adaptation for the game window: model names, the display cutout (notch), screen sizes and
 * full-screen mode, and the switches of the setting file.
 */
public class ModelAdaptation {
    private static final String TAG = "KiHanModel";
    private static ModelAdaptation Inst = null;

    // Set from the setting file; watching for screenshots is off when the file does not turn it on.
    public static boolean ScreenShotSwitch = false;

    private Activity mActivity;

    private ModelAdaptation(Activity act) {
        mActivity = act;
        readSettingFile(act, "/SettingFile.json");
    }

    /**
     * One instance per activity; a new activity gets a new instance.
     */
    public static ModelAdaptation GetInstance(Activity act, UnityPlayer player) {
        // The activity is compared by identity, so a recreated activity, even of the same class,
        // builds a new instance and reads the setting file again.
        if (null == Inst || Inst.mActivity != act) {
            Inst = new ModelAdaptation(act);
        }
        return Inst;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getFullModelName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Reads the setting file shipped in the assets; path is given from the assets root ("/SettingFile.json").
     * A missing or broken file keeps the current switches.
     */
    public static void readSettingFile(Activity act, String path) {
        try {
            // Asset paths are relative to the assets root, so one leading slash is stripped:
            // "/SettingFile.json" opens "SettingFile.json".
            InputStream in = act.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, and the loop stops on any count of 0 or less.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The whole file is buffered and decoded as UTF-8 first, because JSONObject parses
            // only complete text.
            JSONObject setting = new JSONObject(out.toString("UTF-8"));
            // A missing key keeps the switch at its current value instead of resetting it to
            // false.
            ScreenShotSwitch = setting.optBoolean("ScreenShotSwitch", ScreenShotSwitch);
            Log.i(TAG, "readSettingFile " + path + ": " + setting);
        } catch (Exception e) {
            Log.e(TAG, "readSettingFile " + path + " failed: " + e);
        }
    }

    private static DisplayCutout getCutout(Context context) {
        // Display.getCutout exists only from Android 10 (Q); on older versions there is no cutout,
        // so IsNotch is false and GetNotchHeight returns 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getCutout();
    }

    public static boolean IsNotch(Context context) {
        DisplayCutout cutout = getCutout(context);
        // A cutout with no bounding rects still counts as no notch.
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    /**
     * The depth of the notch: the largest safe inset of the cutout, on whichever edge it sits.
     */
    public static int GetNotchHeight(Context context) {
        DisplayCutout cutout = getCutout(context);
        if (cutout == null) {
            return 0;
        }
        // Example: insets of top 80 and all others 0 give 80; after rotation to left 80 the result
        // is still 80, so callers get the depth in any orientation.
        return Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()),
                Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
    }

    public List<Rect> GetUnSafeRects(Activity act) {
        DisplayCutout cutout = getCutout(act);
        // Always returns a new list that the caller may change; it is empty when there is no
        // cutout or below Android 10.
        return cutout == null ? new ArrayList<Rect>() : new ArrayList<Rect>(cutout.getBoundingRects());
    }

    /**
     * The first focus after a resume: the window may draw into the notch, then goes full screen.
     */
    public void DoWindowFocused() {
        if (IsNotch(mActivity)) {
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            // IsNotch is false below Android 10, so this field is only set where the platform has
            // it; the content may then extend into the cutout along the short edges before the
            // flags below hide the bars.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            mActivity.getWindow().setAttributes(lp);
        }
        HideNavigationBarFullScreen();
    }

    public void HideNavigationBarFullScreen() {
        // In sticky immersive mode a swipe brings the bars back for a moment and they hide again
        // by themselves; the LAYOUT flags size the content as if the bars were gone.
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private Display display() {
        return mActivity.getWindowManager().getDefaultDisplay();
    }

    /**
     * The current size of the app's area of the screen.
     */
    public Point GetPoint() {
        Point point = new Point();
        // getSize leaves out system decorations such as the navigation bar, unlike getRealSize
        // further down.
        display().getSize(point);
        return point;
    }

    public int GetDimWidth() {
        // Taken from the activity's resource display metrics, not read from the Display object.
        return mActivity.getResources().getDisplayMetrics().widthPixels;
    }

    public int GetDimHeight() {
        return mActivity.getResources().getDisplayMetrics().heightPixels;
    }

    public int GetRealWidth() {
        Point point = new Point();
        // getRealSize includes the areas under the system bars, so it gives the full panel in the
        // current rotation.
        display().getRealSize(point);
        return point.x;
    }

    public int GetRealHeight() {
        Point point = new Point();
        display().getRealSize(point);
        return point.y;
    }
}
