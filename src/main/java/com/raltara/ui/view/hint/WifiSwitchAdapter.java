/*
 * Keeps the wifi on/off switch and its hint in step with WifiRadio, and the hint shows only while
 * the radio is off. The constructor only stores the context, and views are bound and synced in
 * onResume. onWifiEnabled and onWifiDisabled therefore need onResume to have run first. They touch
 * the views directly, so they must be called on the UI thread.
 */
package com.raltara.ui.view.hint;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.raltara.ui.ResManager;
import com.raltara.ui.view.IAdapter;

import tmsdkobf.BasePresenter;
import tmsdkobf.WifiRadio;

public class WifiSwitchAdapter implements IAdapter
{
    // the activity's context
    private Context mContext;

    private View rootView;

    private TextView hintText;
    private Switch switchView;

    /**
     * hintText and switchView stay null until onResume calls init.
     */
    public WifiSwitchAdapter(Context context)
    {
        mContext = context;
    }

    public void onWifiEnabled()
    {
        hintText.setVisibility(View.GONE);
        switchView.setChecked(true);
    }

    public void onWifiDisabled()
    {
        hintText.setVisibility(View.VISIBLE);
        switchView.setChecked(false);
    }

    @Override
    public void registerPresenter(BasePresenter presenter) {

    }

    @Override
    public void onResume(Context context) {
        init(context);
    }

    private void init(Context context)
    {
        mContext = context;

        rootView = ((Activity)mContext).findViewById(ResManager.id("pelmelix_wifi_wifi_switch_layout"));

        hintText = (TextView)rootView.findViewById(ResManager.id("pelmelix_wifi_switch_hint"));
        switchView = (Switch)rootView.findViewById(ResManager.id("pelmelix_wifi_wifi_switch"));

        switchView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Requests the opposite of what WifiRadio.getInstance().isEnabled() reports, not the
                // switch's own checked state.
                if (WifiRadio.getInstance().isEnabled())
                    WifiRadio.getInstance().setEnabled(false);
                else
                    WifiRadio.getInstance().setEnabled(true);
            }
        });

        // Sets the starting switch and hint state from the radio, because the click listener only
        // reacts to taps.
        if (WifiRadio.getInstance().isEnabled())
            onWifiEnabled();
        else
            onWifiDisabled();
    }
}
