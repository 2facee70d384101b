/*
 * Manages one floating web panel for in-game activities as a process-wide singleton.
 * preLoadActivityWebView builds the panel and its JavaScript bridge, and the other methods show,
 * hide or close the panel or push scripts into it. Most of them post their work to the current
 * activity's UI thread with runOnUiThread. They share mActivityWebView, which is null before
 * preload and after close, and each call returns early when the panel or the activity is absent.
 */
package com.tencent.wx.gamelive.live.activity;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tencent.ilinklive.IlinkLiveImpl;
import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.base.WxGameAndroidContext;
import com.tencent.wx.gamelive.view.ActivityControllerView;
import com.tencent.wx.gamelive.view.WxGameJsBridge;

public class WxLiveActivityManager {
    public static final String TAG = "WXGameLive.WxLiveActivityManager";

    private ActivityControllerView mActivityWebView;
    private WxGameJsBridge mActivityGameJsBridge;

    /**
     * volatile lets the double-checked locking below publish a fully built instance to other
     * threads without locking on every call.
     */
    private static volatile WxLiveActivityManager instance = null;
    private WxLiveActivityManager(){}
    public static WxLiveActivityManager getInstance(){
        if(instance == null){
            synchronized (WxLiveActivityManager.class){
                if(instance == null){
                    instance = new WxLiveActivityManager();
                }
            }
        }
        return instance;
    }

    public boolean isActivityWebViewExisted(){
        return this.mActivityWebView != null;
    }

    /**
     * Requires mActivityWebView to be set, which preLoadActivityWebView does just before calling
     * it. Enables scripts, script-opened windows and file access, while keeping file-scheme pages
     * from reaching other files or origins.
     */
    void initActivityView(){
        Activity activity = WxGameAndroidContext.getActivity();
        if(activity == null){
            return;
        }
        WebSettings webSettings = mActivityWebView.getActivityWebView().getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
    }

    public void onActivityWebViewPageFinished(){
        if(this.mActivityWebView == null){
            return;
        }
        final Activity activity = WxGameAndroidContext.getActivity();
        if(activity == null){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Injects the bridge script each time a page finishes; preLoadActivityWebView sets
                // mActivityGameJsBridge together with mActivityWebView. The view is checked again
                // because it may be closed between posting and running.
                String resourceJS = mActivityGameJsBridge.getJsbridgeScript("wxgame_bridge.js");
                if( (mActivityWebView != null)  && (mActivityWebView.getActivityWebView() != null)) {
                    Log.i(TAG, "onWebViewPageFinished");
                    mActivityWebView.getActivityWebView().evaluateJavascript(resourceJS, null);
                }
            }
        });
    }

    /**
     * Runs entirely on the UI thread. It returns early only when a panel exists and iLink is
     * already set up. When isIlinkInited is false, initILinkFunc runs first and a new bridge and
     * panel replace whatever the fields held.
     */
    public void preLoadActivityWebView(String activityUrl, Runnable initILinkFunc, boolean isIlinkInited, String gameAppId){
        // 预先初始化ActivityWebView
        final Activity activity = WxGameAndroidContext.getActivity();
        if(activity == null){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "preLoadActivityWebView");
                if( (mActivityWebView != null) && isIlinkInited ){
                    return;
                }
                if(!isIlinkInited){
                    initILinkFunc.run();
                }
                mActivityGameJsBridge = new WxGameJsBridge(activity.getApplicationContext());
                // Bridge results are routed back into this panel's page by callback id.
                mActivityGameJsBridge.setmCallback(new WxGameJsBridge.Callback() {
                    @Override
                    public void onCallback(String jsonResult, long id) {
                        callbackToActivityWebViewJs(jsonResult, id);
                    }
                });
                mActivityWebView = new ActivityControllerView(activity);
                String url = activityUrl;
                Log.d(TAG, "ActivityUrl: " + url);
                initActivityView();
                // With no URL given, a fixed default task page is used, with gameAppId appended as
                // its appid query parameter.
                if(url == null){
                    url = "https://game.weixin.qq.com/cgi-bin/h5/static/gamelivetask/livetask.html?appid=" + gameAppId;
                }
                IlinkLiveImpl.getInstance().addLiveWebView(mActivityWebView.getActivityWebView(), url, 1);
                // Page scripts reach the bridge object under the global name WxGameJsBridge.
                mActivityWebView.getActivityWebView().addJavascriptInterface(mActivityGameJsBridge.getJsBridge(), "WxGameJsBridge");
            }
        });
    }

    /**
     * Calls the page's invokeCallbackHandler with the id and param. param is pasted in as raw
     * script, so it must be a JavaScript expression such as a JSON object: id 7 and {"ok":1}
     * produce invokeCallbackHandler(7, {"ok":1}). The typeof guard turns the call into a no-op
     * when the page has not defined the handler object.
     */
    public void callbackToActivityWebViewJs(final String param, final long callbackId) {
        Log.i(TAG, "callbackToActivityWebViewJs param :%s , callbackId : %s", param, callbackId);
        if(mActivityWebView == null){
            return;
        }
        final Activity activity = WxGameAndroidContext.getActivity();
        if(activity == null){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String invokeJson = String.format("typeof WxGameJsCoreBridge !== 'undefined' && WxGameJsCoreBridge.invokeCallbackHandler(%d, %s)",
                        callbackId, param);
                if( (mActivityWebView != null)  && (mActivityWebView.getActivityWebView() != null)) {
                    mActivityWebView.getActivityWebView().evaluateJavascript(invokeJson, null);
                }
            }
        });
    }

    /**
     * runOnUiThread runs cleanUpFunc at once when called on the UI thread and queues it otherwise,
     * so it may run before or after dismiss() and the clearing of the field here.
     */
    public void closeActivityWebView(final Runnable cleanUpFunc){
        Log.i(TAG, "onRequestCloseActivityWebView");
        if(mActivityWebView == null){
            return;
        }
        final Activity activity = WxGameAndroidContext.getActivity();
        if(activity == null){
            return;
        }
        activity.runOnUiThread(cleanUpFunc);
        mActivityWebView.dismiss();
        mActivityWebView = null;
    }

    /**
     * Delivers param to the page's messageHandler the same way callbackToActivityWebViewJs
     * delivers results, with the same raw-script rule and typeof guard.
     */
    public void invokeActivityWebViewJs(final String param){
        if(mActivityWebView == null){
            return;
        }
        final Activity activity = WxGameAndroidContext.getActivity();
        if(activity == null){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String invokeJson = String.format("typeof WxGameJsCoreBridge !== 'undefined' && WxGameJsCoreBridge.messageHandler(%s)",
                        param);
                Log.i(TAG, "invokeJs: " + param);
                if( (mActivityWebView != null)  && (mActivityWebView.getActivityWebView() != null)) {
                    mActivityWebView.getActivityWebView().evaluateJavascript(invokeJson, null);
                }
            }
        });
    }


    public void showActivityWebView(final int activityX, final int activityY, final int activityWidth, final int activityHeight, final boolean canDrag){
        Log.i(TAG, "showActivityWebView，x:%d,y:%d,width:%d,height:%d", activityX, activityY, activityWidth, activityHeight);
        if(mActivityWebView != null) {
            final Activity activity = WxGameAndroidContext.getActivity();
            if(activity == null){
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mActivityWebView == null){
                        return;
                    }
                    // show() places and sizes the panel, and hide(false) is the counterpart of the
                    // hide(true) in hideActivityWebView.
                    mActivityWebView.show(activityX, activityY, activityWidth, activityHeight, canDrag);
                    mActivityWebView.hide(false);
                }
            });
        }
    }

    /**
     * Unlike the other view calls, this runs on the caller's thread rather than being posted to
     * the UI thread.
     */
    public void hideActivityWebView(){
        Log.i(TAG, "hideActivityWebView");
        if(mActivityWebView != null) {
            mActivityWebView.hide(true);
        }
    }

    /**
     * Returns null both before preload and after close.
     */
    public WebView getActivityWebView(){
        if(mActivityWebView != null){
            return mActivityWebView.getActivityWebView();
        }
        return null;
    }

    public ActivityControllerView getmActivityWebView(){
        return mActivityWebView;
    }

}
