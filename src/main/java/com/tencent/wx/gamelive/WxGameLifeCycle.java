/*
 * Static relay for the game activity's lifecycle and result callbacks: each method fetches the
 * live push singleton and passes the event on unchanged, so the game calls these methods from the
 * matching Activity callbacks.
 */
package com.tencent.wx.gamelive;

import android.app.Activity;
import android.content.Intent;

import com.tencent.wx.gamelive.base.WxGameAndroidContext;

/**
 * The game activity's lifecycle, handed on to the live SDK.
 */
public class WxGameLifeCycle {

    public static void onResume() {
        Activity activity = WxGameAndroidContext.getActivity();
        // The intent comes from the activity held by the shared context; when no activity is held,
        // null is passed instead of throwing.
        WXLivePush.sharedInstance().onResume(activity == null ? null : activity.getIntent());
    }

    public static void onPause() {
        WXLivePush.sharedInstance().onPause();
    }

    public static void onDestroy() {
        WXLivePush.sharedInstance().onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        WXLivePush.sharedInstance().onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        WXLivePush.sharedInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        WXLivePush.sharedInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        WXLivePush.sharedInstance().onWindowFocusChanged(hasFocus);
    }
}
