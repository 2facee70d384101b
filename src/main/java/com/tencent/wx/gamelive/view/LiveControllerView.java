/*
 * Adds a frame layout holding a transparent web view to the window manager as its own window. It
 * keeps position and size in one LayoutParams, which every setter changes before calling
 * updateViewLayout. The frame layout watches each touch through onDrag and takes the gesture from
 * the web view only once a move passes the touch slop.
 */
package com.tencent.wx.gamelive.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.ArrayDeque;

/**
 * The live widget: a web view floating over the game window in a window of its own. It is dragged
 * by a touch that moves, except inside the page's scroll ranges (the innermost one pushed counts),
 * and not while it is locked to a region.
 */
public class LiveControllerView {
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
    private final FrameLayout mContainer;
    private final WebView mWebView;
    /**
     * Used as a stack: push adds at the head, and both peek and poll use the head, so only the
     * newest rect is checked and popped.
     */
    private final ArrayDeque<Rect> mScrollRects = new ArrayDeque<>();
    private final int mTouchSlop;
    private boolean mAdded;
    private boolean mCanDrag = true;
    /**
     * Non-null exactly while the widget is locked; it holds the place to go back to.
     */
    private Rect mUnlockedBounds;
    private float mDownX;
    private float mDownY;
    private int mDownWindowX;
    private int mDownWindowY;
    private boolean mDragging;
    private boolean mDownInScrollRect;

    public LiveControllerView(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mLayoutParams.gravity = Gravity.TOP | Gravity.START;
        // Not touch-modal, so touches outside the widget reach the game window; not focusable, so
        // keys and the keyboard stay with the game.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWebView = new WebView(context);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mContainer = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                // Returns false on the down and on small moves, so the web view gets them; it
                // returns true once dragging starts, which takes the rest of the gesture from the
                // web view.
                return onDrag(event);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return onDrag(event) || super.onTouchEvent(event);
            }
        };
        mContainer.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void show() {
        if (!mAdded) {
            // The flag keeps a second show from adding the same view twice.
            mWindowManager.addView(mContainer, mLayoutParams);
            mAdded = true;
        }
        mContainer.setVisibility(View.VISIBLE);
    }

    public void hide(boolean hide) {
        mContainer.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void dismiss() {
        if (mAdded) {
            mWindowManager.removeView(mContainer);
            mAdded = false;
        }
        mWebView.destroy();
    }

    public void updateViewLayoutFlags(int windowFlags) {
        mLayoutParams.flags = windowFlags;
        updateViewLayout();
    }

    public void setSize(int width, int height) {
        mLayoutParams.width = width;
        mLayoutParams.height = height;
        updateViewLayout();
    }

    /** Fixes the widget on roi (screen pixels) until unlock() puts it back where it was. */
    public void lock(Rect roi) {
        if (mUnlockedBounds == null) {
            // Saved only on the first lock, so repeated locks still restore the free place: a
            // widget at (10, 20) sized 300 x 200, locked twice and then unlocked, returns to 10,
            // 20, 300, 200.
            mUnlockedBounds = new Rect(mLayoutParams.x, mLayoutParams.y,
                    mLayoutParams.x + mLayoutParams.width, mLayoutParams.y + mLayoutParams.height);
        }
        setBounds(roi.left, roi.top, roi.width(), roi.height());
    }

    public void unlock() {
        if (mUnlockedBounds != null) {
            Rect bounds = mUnlockedBounds;
            mUnlockedBounds = null;
            setBounds(bounds.left, bounds.top, bounds.width(), bounds.height());
        }
    }

    /** roi is in the widget's own pixels: touches that start there scroll the page instead of moving the widget. */
    public void pushScrollRect(Rect roi) {
        mScrollRects.push(new Rect(roi));
    }

    public void popScrollRect() {
        mScrollRects.poll();
    }

    void setBounds(int x, int y, int width, int height) {
        mLayoutParams.x = x;
        mLayoutParams.y = y;
        mLayoutParams.width = width;
        mLayoutParams.height = height;
        updateViewLayout();
    }

    void setCanDrag(boolean canDrag) {
        mCanDrag = canDrag;
    }

    void updateViewLayout() {
        if (mAdded) {
            mWindowManager.updateViewLayout(mContainer, mLayoutParams);
        }
    }

    private boolean onDrag(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mDownWindowX = mLayoutParams.x;
                mDownWindowY = mLayoutParams.y;
                mDragging = false;
                Rect scroll = mScrollRects.peek();
                // getX and getY are in the widget's own pixels, which matches the scroll rects.
                // Moving uses raw screen coordinates because the window itself moves under the
                // finger.
                mDownInScrollRect = scroll != null && scroll.contains((int) event.getX(), (int) event.getY());
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mCanDrag || mUnlockedBounds != null || mDownInScrollRect) {
                    return false;
                }
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                // With a slop of 16, a move of (9, 12) is 15 away and is ignored. A move of (12,
                // 16) is 20 away and starts the drag, placing the window at its down position plus
                // (12, 16). After that the slop is not checked again.
                if (!mDragging && Math.hypot(dx, dy) < mTouchSlop) {
                    return false;
                }
                mDragging = true;
                mLayoutParams.x = mDownWindowX + (int) dx;
                mLayoutParams.y = mDownWindowY + (int) dy;
                updateViewLayout();
                return true;
            default:
                // Up, cancel and any other action end the drag and report whether one happened, so
                // an up that ends a drag is consumed.
                boolean dragged = mDragging;
                mDragging = false;
                return dragged;
        }
    }
}
