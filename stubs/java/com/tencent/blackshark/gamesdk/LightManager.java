package com.tencent.blackshark.gamesdk;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the phone's side-light service (a device): logs each light event with its parameters.
 */
public class LightManager {
    public static void notifyLightEvent(Map<String, String> params) {
        Log.i("LightManager", "notifyLightEvent " + new TreeMap<String, String>(params));
    }
}
