/*
 * Fills a banner's main title, subtitle and button label from WifiAppInstaller.textsForState, and
 * starts a WifiAppInstaller step when the button is tapped. init binds the views from the current
 * Activity and reports the banner as shown. The constructor runs init, and onResume runs it and
 * then refreshes the text. The context must be an Activity whose layout holds the banner views,
 * because each method casts it and no lookup is null-checked.
 */
package com.raltara.ui.view.hint;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.raltara.ui.ResManager;
import com.raltara.ui.view.IAdapter;
import com.raltara.ui.view.utils.Util;

import tmsdkobf.BasePresenter;
import tmsdkobf.WifiAppInstaller;
import tmsdkobf.BannerPresenter;
import tmsdkobf.BannerReporter;

/**
 * Fills the banner's titles and button from a three-part text and hands button clicks to a new
 * WifiAppInstaller built on the current context.
 */
public class WifiBannerAdapter implements IAdapter
{
    private Context mContext;
    private BannerPresenter presenter;
    private View rootView;
    private TextView button;
    private TextView mainTitle;
    private TextView subTitle;
    /**
     * Reads mContext at tap time, so after onResume the installer is built on the newest context,
     * and every tap creates a new installer.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            new WifiAppInstaller(mContext).nextStep(0);
        }

    };
    /**
     * setContent replaces this field, and its UI runnable reads the field when it runs rather than
     * a captured copy.
     */
    private String[] contents = new String[3];

    public WifiBannerAdapter(Context context)
    {
        init(context);
    }

    public Context getContext()
    {
        return mContext;
    }

    public void setContent() {

        contents = WifiAppInstaller.textsForState("连接全国1亿免费WiFi;升级WiFi管家完整版;立即升级|连接全国1亿免费WiFi;升级WiFi管家完整版;免流量开启|连接全国1亿免费WiFi;使用WiFi管家完整版;马上试试");

        // A null or wrongly sized result returns here, which keeps the previous text and avoids
        // indexing past the array.
        if (contents==null || contents.length!=3)
            return;

        ((Activity)mContext).runOnUiThread(new Runnable() {
            public void run() {

                mainTitle.setText(contents[0]);
                subTitle.setText(contents[1]);
                button.setText(contents[2]);

                // adjust the button text size to fit the button width
                Util.adjustTvTextSize(button, mContext.getResources().getDimensionPixelSize(ResManager.dimen("pelmelix_wifi_banner_button_width")), button.getTextSize(), contents[2]);
            }
        });
    }

    @Override
    public void registerPresenter(BasePresenter presenter)
    {
        this.presenter = (BannerPresenter)presenter;
    }

    @Override
    public void onResume(Context context)
    {
        init(context);

        // 设置文字内容
        setContent();
    }

    private void init(Context context)
    {
        this.mContext = context;

        rootView = ((Activity)mContext).findViewById(ResManager.id("pelmelix_wifi_banner"));
        button = (TextView)rootView.findViewById(ResManager.id("pelmelix_wifi_button"));
        button.setOnClickListener(clickListener);

        mainTitle = (TextView)rootView.findViewById(ResManager.id("pelmelix_wifi_main_title"));
        subTitle = (TextView)rootView.findViewById(ResManager.id("pelmelix_wifi_sub_title"));

        // Runs on every init, so the banner is reported once at construction and again on each
        // onResume.
        BannerReporter.reportShown();
    }
}
