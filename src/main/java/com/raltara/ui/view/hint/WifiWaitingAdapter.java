/*
 * Shows or hides the waiting view of the current Activity, posting each change to the UI thread so
 * any thread may call it. init looks the view up again at construction and on every onResume, so
 * visibility calls act on the Activity most recently passed in.
 */
package com.raltara.ui.view.hint;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.raltara.ui.ResManager;
import com.raltara.ui.view.IAdapter;

import tmsdkobf.BasePresenter;
import tmsdkobf.WaitingPresenter;

public class WifiWaitingAdapter implements IAdapter
{
    private Context mContext;
    private WaitingPresenter presenter;
    private View rootView;

    public WifiWaitingAdapter(Context context)
    {
        init(context);
    }

    @Override
    public void registerPresenter(BasePresenter presenter)
    {
        this.presenter = (WaitingPresenter)presenter;
    }

    public void setViewVisible()
    {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            public void run() {
                rootView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setViewGone()
    {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            public void run() {
                rootView.setVisibility(View.GONE);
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
        // A context that is not an Activity fails the cast, and a missing id leaves rootView null
        // for the later visibility calls.
        rootView = ((Activity)mContext).findViewById(ResManager.id("pelmelix_wifi_waiting"));
    }

}
