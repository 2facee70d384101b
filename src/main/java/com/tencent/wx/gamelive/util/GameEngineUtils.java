/*
 * Keeps a weakly held activity handed in by the game and, for Unity only, falls back to reading
 * Unity's current activity by reflection.
 */
package com.tencent.wx.gamelive.util;

import android.app.Activity;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.WXLivePush;

import java.lang.ref.WeakReference;

/**
 * Finds the game's activity: the one the game handed in, else the engine's current activity.
 */
public class GameEngineUtils {
    private static final String TAG = "WXGameLive.GameEngineUtils";
    /**
     * Weak, so a finished activity can be collected; get() then returns null and the lookup falls
     * through.
     */
    private static WeakReference<Activity> sActivity = new WeakReference<>(null);

    public static void set_activity(Activity activity) {
        sActivity = new WeakReference<>(activity);
    }

    /** Only Unity publishes its activity (UnityPlayer.currentActivity); other engines hand theirs in. */
    public static Activity getActivity(int engineType) {
        Activity activity = sActivity.get();
        // A handed-in activity wins for every engine; other engines get null when none is held.
        if (activity != null || engineType != WXLivePush.GMAE_ENGINE_TYPE_UNITY) {
            return activity;
        }
        try {
            return (Activity) Class.forName("com.unity3d.player.UnityPlayer").getField("currentActivity").get(null);
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "no Unity activity: " + e);
            return null;
        }
    }
}
