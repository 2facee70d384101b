/*
 * Full screen activity that shows the page named by the "url" intent extra in a JavaScript-enabled
 * web view, whose navigations go through JSFuncObject. A global layout listener shifts the web
 * view up when the visible window shrinks, such as when the soft keyboard opens, so content near
 * the bottom stays on screen. Static helpers report the network state and write boolean values
 * into page variables for JSFuncObject.
 */
package com.tencent.KiHan.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

public class KiHanLiveActivity  extends Activity
{
  private WebView webview;
  int baseOffsetY = 0;
  /**
   * The height difference seen at the last layout, used to skip layouts where it did not change.
   */
  int lastOffsetY = 0;
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Window features must be requested before setContentView below, or the call throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    RelativeLayout relativeLayout = new RelativeLayout(this);
    setContentView(relativeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    try
    {
      Intent intent=this.getIntent();
      String surl=intent.getStringExtra("url");
      // Without a URL there is nothing to show, so the activity closes.
      if(surl==null || surl.isEmpty())
      {
        this.finish();
        return;
      }
      if(webview==null)
      {
        webview=new WebView(this);
        WebSettings wdSetting=webview.getSettings();
        wdSetting.setDomStorageEnabled(true);
        wdSetting.setBuiltInZoomControls(false);
        //设置是否为可执行javascript
        wdSetting.setJavaScriptEnabled(true);

        webview.setWebViewClient(new JSFuncObject(this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
          // Removes these JavaScript interfaces from the view so pages cannot reach them.
          webview.removeJavascriptInterface("searchBoxJavaBridge_");
          webview.removeJavascriptInterface("accessibility");
          webview.removeJavascriptInterface("accessibilityTraversal");
        }

        relativeLayout.addView(webview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      }
      int statusBarH = getStatusBarHeight();
      int actionBarH = getActionBar() != null ? getActionBar().getHeight() : 0;
      Log.i("WebView", "onCreate statusBarH=" + statusBarH + ", actionBarH=" + actionBarH + ", layoutH=" + relativeLayout.getHeight());
      // The height of the bars above the content; window shrinkage up to this amount is not
      // treated as a keyboard.
      baseOffsetY = statusBarH + actionBarH;


      ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
              Rect r = new Rect();
              relativeLayout.getWindowVisibleDisplayFrame(r);
              int screenH = r.bottom - r.top;
              int screenFullH = relativeLayout.getRootView().getHeight();
              int screenW = relativeLayout.getRootView().getWidth();
              // heightDiff is how much of the root view's height the visible frame does not cover.
              int heightDiff = screenFullH - screenH;
              Log.i("WebView", "onGlobalLayout viewTree, rect=" + r + ", h=" + screenH + ", screenHeight=" + screenFullH + ", screenW=" + screenW + ", heightDiff=" + heightDiff
                      + ", baseOffsetY=" + baseOffsetY + ", lastOffsetY=" + lastOffsetY);
              // Margins change only when the difference changes, since setLayoutParams requests a
              // new layout.
              if (lastOffsetY != heightDiff) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webview.getLayoutParams();
                if (baseOffsetY >= heightDiff) {
                  lp.leftMargin = 0;
                  lp.bottomMargin = 0;
                } else {
                  lp.leftMargin = 0;
                  // For example, a root height of 1920 and a visible height of 1100 give
                  // heightDiff 820. With baseOffsetY 60 the bottom margin is 760 and the top
                  // margin -760, moving the view up by 760 pixels.
                  lp.bottomMargin = heightDiff - baseOffsetY;
                }
                lp.topMargin = -lp.bottomMargin;
                webview.setLayoutParams(lp);
              }
              lastOffsetY = heightDiff;
            }
          };
      relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
      Log.i("webView","surl===>"+surl);
      webview.loadUrl(surl);
    }catch (Exception e)
    {
      Log.e("KiHan",e.getLocalizedMessage());
    }
  }

  public int getStatusBarHeight() {
    int result = 0;
    // Reads the platform status_bar_height dimension; if the resource is not found, the height is
    // 0.
    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {  //根据资源ID获取响应的尺寸值
      result = getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    webview.onResume();
    Log.i("webView","onResume");
  }
  @Override
  protected void onPause()
  {
    super.onPause();
    Log.i("webView","onPause");
    webview.onPause();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);

    Log.i("webView","new ori:"+newConfig.orientation + ", new screenLayout:" + newConfig.screenLayout);
  }

  //向js的变量赋值
  public static void writJsVariable(WebView web,String vName,boolean vValue)
  {
    if(!isJsVariableName(vName))
    {
      Log.d("writJsVariable","invalid VarName:"+vName);
      return;
    }
    // Sets the variable by loading a javascript: URL, for example "javascript:window.wifi=1" for
    // true.
    String surl="javascript:"+vName+"="+(vValue?1:0);
    Log.d("writJsVariable",surl);
    web.loadUrl(surl);
  }

  private static boolean isJsVariableName(String vName)
  {
    // Accepts dotted identifier paths such as "window.wifi" or "$x._y". It rejects null, "1a", and
    // anything with brackets, spaces or operators, so the built URL is only ever an assignment to
    // a named variable.
    return vName != null
        && vName.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");
  }
  /**
   * 判断是否为wifi
   * @param context
   * @return
   */
  public static boolean isWifi(Context context) {
    ConnectivityManager conn=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if(conn == null)
    {
      return false;
    }
    NetworkInfo networkInfo = conn.getActiveNetworkInfo();
    // True only when the active network is of Wi-Fi type; no active network gives false.
    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
      return true;
    }
    return false;
  }

  /**
   * 网络是否已连接，正常连接时返回true
   *
   * @param context
   * @return
   */
  public static boolean isConnected(Context context)
  {
    ConnectivityManager connectivityManager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager != null)
    {
      NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
      // No connectivity service or no active network gives false.
      if (netInfo != null && netInfo.isConnected() && netInfo.getState() == NetworkInfo.State.CONNECTED)
      {
        return true;
      }
    }
    return false;
  }

}
