package com.tencent.KiHan.live;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

public class JSFuncObject extends WebViewClient
{
    final String SCHEME="native://";
    final String TMPURL="hyrztext?";
    Context mContxt;
    public JSFuncObject(Context con)
    {
        mContxt = con;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView web, String surl)
    {
        if(surl == null)
        {
            Log.d("webView","url is null");
            return true;
        }

        // The scheme test ignores case; other URLs are loaded into the view directly below.
        if(surl.toLowerCase(Locale.CHINESE).startsWith(SCHEME))
        {
           //surl like this "native://command?key=value&name=value"
           Log.d("sOUrlLoading 解析scheme",surl);
           try
           {
               String suri=SCHEME+TMPURL+surl.substring(SCHEME.length());
               android.net.Uri mUri=android.net.Uri.parse(suri);

               String order= mUri.getQueryParameter("Order");
               Log.d("sOUrlLoading","Order="+order);

               // A missing Order gives null here, and the resulting exception is caught and logged
               // below.
               if(order.equals("Close"))
               {
                   // Assumes the context passed to the constructor is the activity that hosts the
                   // web view.
                   Activity act=(Activity)mContxt;
                   act.finish();
               }
               else if(order.equals("isWifi"))
               {
                   String vName=mUri.getQueryParameter("VarName");
                   Log.d("sOUrlLoading","VarName="+vName);

                   Boolean bRet=KiHanLiveActivity.isWifi(mContxt);
                   KiHanLiveActivity.writJsVariable(web,vName,bRet);
               }
               else if(order.equals("isMusicOn"))
               {
                   String vName=mUri.getQueryParameter("VarName");
                   Log.d("sOUrlLoading","VarName="+vName);

                   KiHanLiveActivity.writJsVariable(web,vName,false);
               }

               else if (order.equals("musicOn"))
               {

               }
               else if (order.equals("musicOff"))
               {

               }
               else{
                   Log.d("sOUrlLoading","nothing equals");
               }
           } catch (Exception e) {
               e.printStackTrace();
               Log.e("sOUrlLoading 解析Uri失败",e.getLocalizedMessage());
           }
          // Native URLs are always consumed, so the web view does not navigate to them.
          return true;
        }

        web.loadUrl(surl);
        Log.d("sOUrlLoading rfalse ",surl);

        return false;
    }

}
