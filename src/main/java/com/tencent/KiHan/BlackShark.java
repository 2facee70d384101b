/*
 * Forwards game events, scene changes and side-light effects to the gamesdk's GameEventInterface
 * and LightManager, building each light request as a map of string parameters.
 */
package com.tencent.KiHan;

import android.os.Build;
import android.util.Log;

import com.tencent.blackshark.gamesdk.GameEventInterface;
import com.tencent.blackshark.gamesdk.LightManager;

import java.util.HashMap;
import java.util.Map;

public class BlackShark {
    public static final String TAG = "KiHanBlackShark";
    private static BlackShark Inst = null;

    private BlackShark() {
    }

    /**
     * Creates the single instance on the first call; the notification methods are static and do
     * not need it.
     */
    public static BlackShark GetInstance() {
        if (null == Inst) {
            Inst = new BlackShark();
        }
        return Inst;
    }

    /**
     * 触发事件
     *
     * @param nEventType
     */
    public static void NotifyBSEvent(int nEventType) {
        // 触发事件
        GameEventInterface.notifyEvent(nEventType);
    }

    /**
     * 触发场景
     *
     * @param nSceneType
     */
    public static void NotifyBSScene(int nSceneType) {
        // 触发场景
        GameEventInterface.notifyScene(nSceneType);
    }

    /**
     * Sends the start event with the rainbow animation id and loop set to 1 on SidesEventHub.
     * CloseLight sends the matching ended event on the same hub with no animation or loop entry.
     */
    public static void OpenLight() {
        Log.v(TAG, "OpenLight");
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("hub_id", "SidesEventHub");
        paramMap.put("name", "sides_perfect_world_start");
        paramMap.put("animate_id", "sides_rainbow");
        paramMap.put("loop", "1");
        LightManager.notifyLightEvent(paramMap);
    }

    public static void CloseLight() {
        // Logs the device model along with the request.
        Log.v(TAG, "CloseLight= " + Build.MODEL);
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("hub_id", "SidesEventHub");
        paramMap.put("name", "sides_perfect_world_ended");
        LightManager.notifyLightEvent(paramMap);
    }
}
