/*
 * Forwards the "cmd" text of broadcasts with action "com.unity3d.command" to the HandleCommand
 * method of the Unity object "__Global". Other actions, and intents without the extra, are
 * ignored.
 */
package com.tencent.KiHan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class UnityBroadcastReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
        if("com.unity3d.command".equals(intent.getAction())){
            String message = intent.getStringExtra("cmd");
            Log.i("UnityReceiver", "Received: "+ message);
            if (message != null) {
                UnityPlayer.UnitySendMessage("__Global","HandleCommand", message);
            }
        }
    }
}
