/*
 * Gives pages one call, invoke, which forwards a request text to the game through WXLivePush and
 * answers through the callback set by setmCallback. getJsbridgeScript reads the script the page
 * needs from the app's assets.
 */
package com.tencent.wx.gamelive.view;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.WXLivePush;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The object pages call as {@code WxGameJsBridge}: each request goes to the game through
 * {@link WXLivePush#invokeGame}, and the answer goes back to the page through the {@link Callback}.
 */
public class WxGameJsBridge {
    private static final String TAG = "WXGameLive.WxGameJsBridge";

    /** Hands an answer (a JSON text) back to the page's callback cbId. */
    public interface Callback {
        void onCallback(String param, long cbId);
    }

    private final Context mContext;
    private Callback mCallback;

    public WxGameJsBridge(Context context) {
        mContext = context;
    }

    public void setmCallback(Callback callback) {
        mCallback = callback;
    }

    public Object getJsBridge() {
        return this;
    }

    /** A page's request: errcode 0 when the game's delegate took it, -1 when the game set none. cbId 0 wants no answer. */
    @JavascriptInterface
    public void invoke(String param, long cbId) {
        WXLivePush livePush = WXLivePush.sharedInstance();
        // The errcode only tells whether a delegate was set at the moment of the call; invokeGame
        // is called either way.
        int errcode = livePush.getILiveEventDelegate() == null ? -1 : 0;
        livePush.invokeGame(param);
        if (mCallback != null && cbId != 0) {
            // The answer is produced on the thread that called invoke, which for a
            // JavascriptInterface method is a WebView background thread, so the Callback must not
            // touch views directly.
            mCallback.onCallback("{\"errcode\":" + errcode + "}", cbId);
        }
    }

    /** The text of the bridge script in the app's assets; empty when it can't be read. */
    public String getJsbridgeScript(String assetName) {
        try (InputStream in = mContext.getAssets().open(assetName)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Read in 4096-byte chunks and decoded as UTF-8 only at the end, so a multi-byte
            // character split across chunks is still decoded correctly.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "getJsbridgeScript " + assetName + " failed: " + e);
            return "";
        }
    }
}
