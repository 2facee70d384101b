/*
 * Wifi list screen. onCreate builds seven adapter and presenter pairs through the two factories,
 * keyed LIST, CONNECTION, NO_WIFI, WAITING, BANNER, TOAST and SWITCH, links each adapter to its
 * presenter, shows the list adapter in a pinned-header list and adds every presenter but the
 * banner's as a callback on the WifiController. onResume then starts the controller's update task
 * when location permission is granted, and onDestroy stops it; pausing leaves it running.
 */
package com.raltara.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;

import com.raltara.ui.view.AdapterFactory;
import com.raltara.ui.view.connectionview.WifiConnectionAdapter;
import com.raltara.ui.view.dialog.DialogFactory;
import com.raltara.ui.view.hint.WifiBannerAdapter;
import com.raltara.ui.view.hint.WifiNoneAdapter;
import com.raltara.ui.view.hint.WifiSwitchAdapter;
import com.raltara.ui.view.hint.WifiToastAdapter;
import com.raltara.ui.view.hint.WifiWaitingAdapter;
import com.raltara.ui.view.listview.PinnedHeaderListView;
import com.raltara.ui.view.listview.WifiPinnedHeaderAdapter;

import tmsdkobf.ActionIds;
import tmsdkobf.WifiController;
import tmsdkobf.PresenterFactory;
import tmsdkobf.BannerPresenter;
import tmsdkobf.NoWifiPresenter;
import tmsdkobf.SwitchPresenter;
import tmsdkobf.ToastPresenter;
import tmsdkobf.WaitingPresenter;
import tmsdkobf.ConnectionPresenter;
import tmsdkobf.ListPresenter;
import tmsdkobf.LocationPermission;
import tmsdkobf.ActionReporter;

/**
 * Implements the scroll listener only to keep the pinned header in step with the first visible
 * row.
 */
public class WifiSDKUIActivity extends Activity implements AbsListView.OnScrollListener {
    WifiController controller;
    AdapterFactory adapterFactory = new AdapterFactory();
    PresenterFactory presenterFactory = new PresenterFactory();
    PinnedHeaderListView listView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs before the first ResManager lookup below, which reads PELMELIXContext's application
        // context; repeat calls return early.
        PELMELIXWifiManager.init(this);
        // ResManager.layout throws if the named layout is absent from the host package.
        setContentView(ResManager.layout("wifi_sdk_activity_main"));
        findViewById(ResManager.id("pelmelix_wifi_back")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WifiSDKUIActivity.this.finish();
            }
        });
        this.controller = WifiController.getInstance();
        // Each pair follows the same order: the factory builds the adapter for a key, the
        // presenter is built from the same key and that adapter, and registerPresenter links back.
        // The casts rely on the factory returning the matching class for each key; a mismatched
        // key fails with ClassCastException.
        WifiPinnedHeaderAdapter wifiAdaper = (WifiPinnedHeaderAdapter) this.adapterFactory.createAdapter(this, AdapterFactory.LIST);
        ListPresenter presenter = (ListPresenter) this.presenterFactory.createPresenter(AdapterFactory.LIST, wifiAdaper);
        wifiAdaper.registerPresenter(presenter);
        WifiConnectionAdapter wifiConnectionAdapter = (WifiConnectionAdapter) this.adapterFactory.createAdapter(this, AdapterFactory.CONNECTION);
        ConnectionPresenter wifiConnectionPresenter = (ConnectionPresenter) this.presenterFactory.createPresenter(AdapterFactory.CONNECTION, wifiConnectionAdapter);
        wifiConnectionAdapter.registerPresenter(wifiConnectionPresenter);
        WifiNoneAdapter wifiNoneAdapter = (WifiNoneAdapter) this.adapterFactory.createAdapter(this, AdapterFactory.NO_WIFI);
        NoWifiPresenter wifiNonePresenter = (NoWifiPresenter) this.presenterFactory.createPresenter(AdapterFactory.NO_WIFI, wifiNoneAdapter);
        wifiNoneAdapter.registerPresenter(wifiNonePresenter);
        WifiWaitingAdapter wifiWaitingAdapter = (WifiWaitingAdapter) this.adapterFactory.createAdapter(this, AdapterFactory.WAITING);
        WaitingPresenter wifiWaitingPresenter = (WaitingPresenter) this.presenterFactory.createPresenter(AdapterFactory.WAITING, wifiWaitingAdapter);
        wifiWaitingAdapter.registerPresenter(wifiWaitingPresenter);
        WifiBannerAdapter wifiBannerAdapter = (WifiBannerAdapter) this.adapterFactory.createAdapter(this, AdapterFactory.BANNER);
        BannerPresenter wifiBannerPresenter = (BannerPresenter) this.presenterFactory.createPresenter(AdapterFactory.BANNER, wifiBannerAdapter);
        wifiBannerAdapter.registerPresenter(wifiBannerPresenter);
        WifiToastAdapter wifiToastAdapter = (WifiToastAdapter) this.adapterFactory.createAdapter(this, AdapterFactory.TOAST);
        ToastPresenter wifiToastPresenter = (ToastPresenter) this.presenterFactory.createPresenter(AdapterFactory.TOAST, wifiToastAdapter);
        wifiToastAdapter.registerPresenter(wifiToastPresenter);
        WifiSwitchAdapter wifiSwitchAdapter = (WifiSwitchAdapter) this.adapterFactory.createAdapter(this, AdapterFactory.SWITCH);
        SwitchPresenter wifiSwitchPresenter = (SwitchPresenter) this.presenterFactory.createPresenter(AdapterFactory.SWITCH, wifiSwitchAdapter);
        wifiSwitchAdapter.registerPresenter(wifiSwitchPresenter);
        this.listView = (PinnedHeaderListView) findViewById(ResManager.id("pelmelix_wifi_mylistview"));
        this.listView.setAdapter(wifiAdaper);
        // Inflated against the list so it gets that parent's layout params, but not attached
        // (false); it reaches the list through setPinnedHeaderView instead.
        this.listView.setPinnedHeaderView(LayoutInflater.from(this).inflate(ResManager.layout("wifi_sdk_list_view_pinned"), this.listView, false));
        this.listView.setOnScrollListener(this);
        // Row clicks are handled by a listener the adapter owns rather than by this activity.
        this.listView.setOnItemClickListener(wifiAdaper.wifiPinnedOnItemClickListener);
        // The presenter is registered twice, once as ListCallback and once as ConnectionCallback;
        // the casts select the matching overload.
        this.controller.addCallback((WifiController.ListCallback) presenter);
        this.controller.addCallback(wifiNonePresenter);
        this.controller.addCallback(wifiWaitingPresenter);
        this.controller.addCallback(wifiSwitchPresenter);
        this.controller.addCallback(wifiConnectionPresenter);
        this.controller.addCallback((WifiController.ConnectionCallback) presenter);
        this.controller.addCallback(wifiToastPresenter);
    }

    protected void onResume() {
        super.onResume();
        // Registered again on every resume so the dialog factory holds this activity.
        DialogFactory.registerContext(this);
        this.adapterFactory.onResume(this);
        // Logged on every resume, so returning from the background counts as another showing.
        ActionReporter.saveActionData(ActionIds.SCREEN_SHOWN);
        // Checked on each resume, so permission granted while the screen was away takes effect on
        // return.
        if (LocationPermission.isGranted()) {
            this.controller.startUpdateTask(true);
        } else {
            // Without permission no update task starts; the controller is told to finish its check
            // with UPDATE_NO_PERMISSION (-3) instead.
            this.controller.finishCheck(WifiStateCode.UPDATE_NO_PERMISSION);
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs on every scroll event with the first visible position, not only when scrolling
        // settles.
        this.listView.configureHeaderView(firstVisibleItem);
    }

    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
        // As in PELMELIXWifiManager.stopUpdateTask, but true also forgets the screen's presenters.
        this.controller.stopUpdateTask(true);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
