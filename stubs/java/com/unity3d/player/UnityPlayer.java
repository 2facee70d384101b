package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player: the game view that UnityPlayerActivity shows. Plain stand-in:
 * no engine runs here. Like the engine it loads the game's native library (stubs/native/il2cpp.c), keeps
 * the activity the engine works with and logs every message sent to the game (tag "UnityPlayer",
 * "object.method: message"), so a run shows what the game would get.
 */
public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";

    static {
        System.loadLibrary("il2cpp");
    }

    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    /**
     * Only logs the message; Unity's version passes it on to the named method of that game object.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + ": " + message);
    }
}
