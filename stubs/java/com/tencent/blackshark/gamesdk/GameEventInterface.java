package com.tencent.blackshark.gamesdk;

import android.util.Log;

/**
 * Stand-in for the phone's game-mode service (a device service): logs each game event and scene it is
 * told of.
 */
public class GameEventInterface {
    private static final String TAG = "GameEventInterface";

    public static void notifyEvent(int eventType) {
        Log.i(TAG, "notifyEvent " + eventType);
    }

    public static void notifyScene(int sceneType) {
        Log.i(TAG, "notifyScene " + sceneType);
    }
}
