/*
 * Plays a video page inside a full-window X5 web view. The title bar is toggled by taps and hides
 * itself three seconds after it appears. onCreate lays out the window, reads the intent extras and
 * calls initView, which wires the web view and listeners and then loads the "videoUrl" extra. When
 * the page asks for fullscreen video, the chrome client moves the player view into mVideoParent,
 * hides the web view and forces landscape. onHideCustomView undoes those steps, and back also uses
 * it to leave fullscreen. The close button and every back press report the same "1003"/"7002"
 * event through FuncUtils.reportLog.
 */
package com.tencent.grobot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.grobot.common.FuncUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.tmgp.gcloud.R;
import com.tencent.up.nb.core.utils.TLog;

import org.json.JSONObject;

public class VideoPlayActivity extends Activity {
    private WebView mWebView;
    private FrameLayout mVideoParent;
    /**
     * Holds the page's fullscreen player view while it is shown. A non-null value is what
     * isCustomViewMode checks, and onHideCustomView clears it.
     */
    private View myVideoView;
    /**
     * Handler on the main looper that only posts hideRunnable. onDestroy removes pending posts so
     * the title bar is not touched after teardown.
     */
    private Handler mainHander = new Handler(Looper.getMainLooper());
    private View topLayout;
    private ImageView closeBtn;
    private TextView titleText;
    /**
     * Seeded from the intent extra and then rewritten by onConfigurationChanged on each portrait
     * or landscape change.
     */
    boolean portrait = false;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Lays content out behind the status bar and keeps the existing UI flags. LAYOUT_STABLE
        // keeps the insets fixed as the system bars show and hide.
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Makes the status bar transparent so content behind it shows through;
            // setStatusBarColor exists only from API 21.
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // The extra key is spelled "protrait", and the value is false when the extra is absent.
        portrait = getIntent().getBooleanExtra("protrait", false);
        // The layout must be inflated before initView, because each findViewById there depends on
        // it.
        setContentView(R.layout.layout_video);
        initView();
    }

    private void initView() {
        mWebView = findViewById(R.id.web);

        // initWebView runs before the loadUrl below, so the client, chrome client and settings
        // already apply to the first load.
        initWebView();
        topLayout = findViewById(R.id.topLayout);
        closeBtn = findViewById(R.id.iv_close);
        mVideoParent = findViewById(R.id.content_layout);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Each ACTION_DOWN flips the title bar. Returning false passes the touch on to the
                // web view, so taps and scrolling on the page still work.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    if(topLayout.getVisibility() == View.VISIBLE){
                        topLayout.setVisibility(View.GONE);
                    }else {
                        topLayout.setVisibility(View.VISIBLE);

                        //3秒后消失
                        mainHander.removeCallbacks(hideRunnable);
                        // Removing the pending runnable first keeps a single timer, measured from
                        // the latest show, even when taps come quickly.
                        mainHander.postDelayed(hideRunnable, 3000);
                    }
                }
                return false;
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish only schedules teardown, so the report below still runs in this call.
                finish();

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("eventType", "1003");
                    jsonObject.put("itemId", "7002");
                    FuncUtils.reportLog(jsonObject.toString());
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        mWebView.loadUrl(getIntent().getStringExtra("videoUrl"));

        titleText = findViewById(R.id.title);
        titleText.setText(getIntent().getStringExtra("videoName"));
    }

    private void initWebView() {

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Every navigation loads into this same view, and returning true marks it handled,
                // so links never leave the activity.
                webView.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                TLog.e("NBWebView", "error = " + description);
            }
        });

        mWebView.setWebChromeClient(mWebChromeClient);
        // The download listener is empty, so download links start nothing.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            }
        });

        configWebView(mWebView);
    }

    private WebChromeClient mWebChromeClient = new WebChromeClient(){

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult jsResult) {
            return super.onJsConfirm(view, url, message, jsResult);
        }

        // Saved by onShowCustomView so onHideCustomView can notify the player. It is nulled after
        // one use so the notification never repeats.
        IX5WebChromeClient.CustomViewCallback callback = null;

        //播放网络视频时全屏会被调用的方法
        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            super.onShowCustomView(view, customViewCallback);

            // Landscape is forced on every API level except 26 (O).
            if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            // The web view and the player container swap visibility, so only the player view is on
            // screen.
            mWebView.setVisibility(View.GONE);

            mVideoParent.setVisibility(View.VISIBLE);
            mVideoParent.addView(view);

            // Recording the view marks fullscreen as active for back handling and for
            // onHideCustomView.
            myVideoView = view;

            callback = customViewCallback;
        }

        //视频播放退出全屏会被调用的
        @Override
        public void onHideCustomView() {
            // With no custom view shown, the method returns early, so a repeated call does
            // nothing.
            if (myVideoView == null){
                return;
            }
            mVideoParent.setVisibility(View.GONE);

            if (callback != null) {
                callback.onCustomViewHidden();
                callback = null;
            }

            if (myVideoView != null) {
                // Removes the view from whatever parent holds it, which is mVideoParent after
                // onShowCustomView.
                ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
                viewGroup.removeView(myVideoView);
                myVideoView = null;
            }

            mWebView.setVisibility(View.VISIBLE);
            // UNSPECIFIED hands orientation back to the system rather than restoring a saved
            // value.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            return super.onJsAlert(null, url, message, jsResult);
        }
    };

    private void configWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        initWebViewSetting();
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false); // 水平不显示小方块
        webView.setVerticalScrollBarEnabled(false); // 垂直不显示小方块

        // The video parameters and scrollbar call apply only when getX5WebViewExtension returns
        // non-null.
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", true);// true表示标准全屏，false表示X5全屏
            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
            webView.getX5WebViewExtension().setScrollBarFadingEnabled(false);//设置scrollbar 不显示
        }
    }


    private void initWebViewSetting()
    {
        // Applied to mWebView, not to the configWebView argument; the two are the same view here.
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Each load goes to the network even though app cache, database and DOM storage are
        // enabled.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // createInstance runs before getInstance so the cookie manager singleton exists when sync
        // is called.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
    }

    private boolean isCustomViewMode() {
        return myVideoView != null;
    }

    private void hideCustomView() {
        // Back leaves fullscreen through the same teardown the page triggers itself.
        mWebChromeClient.onHideCustomView();
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            topLayout.setVisibility(View.GONE);
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait gets non-fullscreen and landscape gets fullscreen. Each case clears the
        // opposite flag first so the two are never set together, and any other orientation leaves
        // the flags alone.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                portrait = true;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                portrait = false;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A back press while fullscreen only leaves fullscreen. Otherwise the video page is
        // replaced with about:blank and the activity finishes.
        if (isCustomViewMode()) {
            hideCustomView();
        } else {
            mWebView.loadUrl("about:blank");
            finish();
        }

        // Runs on every back press, including one that only leaves fullscreen.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eventType", "1003");
            jsonObject.put("itemId", "7002");
            FuncUtils.reportLog(jsonObject.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending auto-hide, then destroys the web view, before super.onDestroy.
        mainHander.removeCallbacks(hideRunnable);
        mWebView.destroy();
        super.onDestroy();
    }
}
