/*
 * Drives the panel shown when the wifi list is empty, switching its hint text and refresh button
 * between three cases: no networks found, wifi switched off, and no location permission. Every
 * view change is posted through runOnUiThread, so the presenter may call these methods from any
 * thread. A tap on refresh goes to the NoWifiPresenter given to registerPresenter, so it must be
 * registered before the button is used. init binds the views again from the current Activity at
 * construction and on each onResume.
 */
package com.raltara.ui.view.hint;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raltara.ui.ResManager;
import com.raltara.ui.view.IAdapter;

import tmsdkobf.BasePresenter;
import tmsdkobf.NoWifiPresenter;

public class WifiNoneAdapter implements IAdapter
{
    private NoWifiPresenter presenter;

    // the context for current activity
    private Context mContext;

    private View rootView;

    // button for refreshing wifi list
    private View refreshButton;
    /**
     * Reads the presenter field at tap time, so a tap before registerPresenter dereferences null.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            presenter.refresh();
        };
    };

    // hint textview
    private TextView hintText;

    /*
     * constructor.
     */
    public WifiNoneAdapter(Context context)
    {
        init(context);
    }

    @Override
    public void registerPresenter(BasePresenter presenter)
    {
        this.presenter = (NoWifiPresenter)presenter;
    }

    // set the view visible
    public void setViewVisible()
    {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            public void run() {
                rootView.setVisibility(View.VISIBLE);
            }
        });
    }

    // set the view gone
    public void setViewGone()
    {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            public void run() {
                rootView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The toast is shown on the UI thread, so any thread may call this.
     */
    public void showToast(final String msg)
    {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The only state that shows the refresh button; onNoWifi and onNoPermission hide it again.
     */
    public void onNoData()
    {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            public void run() {
                hintText.setText("附近无可用wifi，请到处走走");
                refreshButton.setVisibility(View.VISIBLE);
            }
        });
    }

    public void onNoWifi()
    {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            public void run() {
                hintText.setText("WIFI已关闭，请手动打开");
                refreshButton.setVisibility(View.GONE);
            }
        });
    }

    public void onNoPermission() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            public void run() {
                hintText.setText("无位置权限，请到系统设置中设置");
                refreshButton.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume(Context context) {
        init(context);
    }

    private void init(Context context)
    {
        mContext = context;

        // Fails the cast if the context is not an Activity, and a missing view id yields null,
        // which makes the next lookup throw.
        rootView = ((Activity)mContext).findViewById(ResManager.id("pelmelix_wifi_no_wifi"));
        hintText = (TextView)rootView.findViewById(ResManager.id("pelmelix_wifi_no_wifi_hint"));
        refreshButton = rootView.findViewById(ResManager.id("pelmelix_wifi_refresh"));
        // The listener is attached again on each init because the button is looked up afresh from
        // the current Activity.
        refreshButton.setOnClickListener(refreshClickListener);
    }
}
