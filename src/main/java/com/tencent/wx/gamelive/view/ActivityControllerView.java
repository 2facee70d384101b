/*
 * Adds to the base widget a show call that sets drag permission and bounds together, and makes
 * updateViewLayout public.
 */
package com.tencent.wx.gamelive.view;

import android.app.Activity;
import android.view.WindowManager;
import android.webkit.WebView;

/**
 * The activity page: a floating web view like the live widget, placed where the game or the
 * server says (a size not given fills the window) and draggable only when asked.
 */
public class ActivityControllerView extends LiveControllerView {

    public ActivityControllerView(Activity activity) {
        super(activity);
    }

    public WebView getActivityWebView() {
        return getWebView();
    }

    public void show(int x, int y, int width, int height, boolean canDrag) {
        setCanDrag(canDrag);
        // Zero or negative sizes become MATCH_PARENT, so show(0, 100, 0, 400, false) gives a
        // full-width page 400 pixels tall at y 100.
        setBounds(x, y, width > 0 ? width : WindowManager.LayoutParams.MATCH_PARENT,
                height > 0 ? height : WindowManager.LayoutParams.MATCH_PARENT);
        show();
    }

    @Override
    public void updateViewLayout() {
        super.updateViewLayout();
    }
}
