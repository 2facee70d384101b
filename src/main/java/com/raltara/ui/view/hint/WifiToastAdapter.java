/*
 * Shows a fixed short toast when wifi is off, posted on the UI thread so onWifiOff may be called
 * from any thread; the stored context must be an Activity.
 */
package com.raltara.ui.view.hint;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.raltara.ui.view.IAdapter;

import tmsdkobf.BasePresenter;

public class WifiToastAdapter implements IAdapter
{
    private Context mContext;

    public WifiToastAdapter(Context context)
    {
        mContext = context;
    }

    @Override
    public void registerPresenter(BasePresenter presenter) {

    }

    @Override
    public void onResume(Context context) {
    }

    public void showWifiDisableToast()
    {
    }

    public void onWifiOff() {
        ((Activity)mContext).runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                Toast.makeText(mContext, "获取WIFI列表或进行WIFI连接需要打开WIFI开关", Toast.LENGTH_SHORT).show();
            }

        });
    }
}
