package com.tencent.ilinklive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.mars.ilink.xlog.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the live engine (a host program, not rebuilt): it keeps the web views it is given,
 * loads their URL and reports their page events, records init/uninit/auth calls in the log, asks
 * for authorization once it is initialized and has a callback, and reports the login when the
 * authorization comes back. Events the engine's own pages would cause go through
 * {@link #getCallback()}.
 */
public class IlinkLiveImpl {
    private static final String TAG = "IlinkLiveImpl";
    private static final IlinkLiveImpl sInstance = new IlinkLiveImpl();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<WebView, Integer> mWebViews = new HashMap<>();
    private IlinkLiveCallback mCallback;
    private boolean mLiveInited;
    private boolean mAuthorized;
    private long mPendingTaskId;
    private long mLastTaskId;

    public static IlinkLiveImpl getInstance() {
        return sInstance;
    }

    public void initXlog(Context context, String dir, boolean testEnv) {
        Log.appenderOpen(dir);
        Log.i(TAG, "initXlog dir: " + dir + " testEnv: " + testEnv);
    }

    public void initZlog(String dir, boolean enable, int level) {
        Log.i(TAG, "initZlog dir: " + dir + " enable: " + enable + " level: " + level);
    }

    public void uninitXlog() {
        Log.i(TAG, "uninitXlog");
        Log.appenderClose();
    }

    public void initLive(Context context, String dir, String ilinkAppId, int a, int b, String userId, int c, int d) {
        Log.i(TAG, "initLive dir: " + dir + " ilinkAppId: " + ilinkAppId + " userId: " + userId);
        mLiveInited = true;
    }

    public void initLiveWithDebug(Context context, String dir, String ilinkAppId, int a, int b, String userId, int c, int d) {
        Log.i(TAG, "initLiveWithDebug");
        initLive(context, dir, ilinkAppId, a, b, userId, c, d);
    }

    public void uninitLive() {
        Log.i(TAG, "uninitLive");
        mLiveInited = false;
        mAuthorized = false;
        mPendingTaskId = 0;
        mWebViews.clear();
    }

    public void setCallback(IlinkLiveCallback callback) {
        mCallback = callback;
        if (callback != null && mLiveInited && !mAuthorized && mPendingTaskId == 0) {
            final long taskId = ++mLastTaskId;
            mPendingTaskId = taskId;
            Log.i(TAG, "requireAuthorize taskId: " + taskId);
            mMainHandler.post(() -> callback.requireAuthorize(taskId));
        }
    }

    public IlinkLiveCallback getCallback() {
        return mCallback;
    }

    public void addLiveWebView(WebView webView, String url, int type) {
        Log.i(TAG, "addLiveWebView type: " + type + " url: " + url);
        mWebViews.put(webView, type);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                if (mCallback != null && mWebViews.containsKey(view)) {
                    mCallback.onWebViewPageStarted(view, pageUrl, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                if (mCallback != null && mWebViews.containsKey(view)) {
                    mCallback.onWebViewPageFinished(view);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (mCallback != null && mWebViews.containsKey(view)) {
                    mCallback.onShouldInterceptRequest(view, request);
                }
                return null;
            }
        });
        webView.loadUrl(url);
    }

    public void removeLiveWebView(WebView webView) {
        Log.i(TAG, "removeLiveWebView");
        mWebViews.remove(webView);
    }

    public void appWillEnterForeground() {
        Log.i(TAG, "appWillEnterForeground");
    }

    public void authorizeFinish(long taskId, int errcode, byte[] tdiAuthBuffer) {
        Log.i(TAG, "authorizeFinish taskId: " + taskId + " errcode: " + errcode);
        if (taskId != mPendingTaskId) {
            Log.w(TAG, "authorizeFinish for unknown task " + taskId);
            return;
        }
        mPendingTaskId = 0;
        mAuthorized = errcode == 0 && tdiAuthBuffer != null && tdiAuthBuffer.length > 0;
        final IlinkLiveCallback callback = mCallback;
        final int result = mAuthorized ? 0 : (errcode != 0 ? errcode : -1);
        if (callback != null) {
            mMainHandler.post(() -> callback.onLoginComplete(result, 0, result == 0 ? "" : "authorization failed"));
        }
    }

    public void onReceiveActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onReceiveActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
    }

    public void onReceiveRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onReceiveRequestPermissionsResult requestCode: " + requestCode + " "
                + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }
}
