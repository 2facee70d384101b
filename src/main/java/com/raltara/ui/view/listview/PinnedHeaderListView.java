/*
 * Draws one extra header view on top of a ListView's rows. The adapter must also implement
 * PinnedHeaderAdapter; it reports the header state for the first visible row and fills the
 * header's content. onMeasure sizes the header with the list's own specs, and onLayout places it
 * at the top. configureHeaderView then moves and fades the header for the current row, and
 * dispatchDraw paints it after the rows so it covers them.
 */
package com.raltara.ui.view.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that draws the header of the section at the top over its rows, pushed up by the next
 * section's header as that one scrolls in.
 */
public class PinnedHeaderListView extends ListView
{
    public interface PinnedHeaderAdapter
    {
        /**
         * 0: no header; 1: header pinned at the top; 2: the next row starts another section, so
         * the header is pushed up.
         */
        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View header, int position, int alpha);
    }

    private static final int MAX_ALPHA = 255;

    private PinnedHeaderAdapter mAdapter;
    private View mHeaderView;
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;

    public PinnedHeaderListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view)
    {
        mHeaderView = view;
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        super.setAdapter(adapter);
        // Any non-null adapter must also implement PinnedHeaderAdapter, or this cast throws
        // ClassCastException; a null adapter is stored as null, and configureHeaderView then does
        // nothing.
        mAdapter = (PinnedHeaderAdapter)adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null)
        {
            // The header is not a child of the list, so it is measured here by hand; its size is
            // cached for layout and for the push-up arithmetic.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeaderView != null)
        {
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            // After every layout the header is set up again for whatever row is now first visible.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    public void configureHeaderView(int position)
    {
        if (mHeaderView == null || mAdapter == null)
            return;

        switch (mAdapter.getPinnedHeaderState(position))
        {
            case 1:
                mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
                // The header is laid out again only if an earlier push-up moved it, so a pinned
                // header always sits at top 0.
                if (mHeaderView.getTop() != 0)
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                mHeaderViewVisible = true;
                break;

            case 2:
                View firstView = getChildAt(0);
                // With no visible row, bottom equals the header height, so the header stays fully
                // in place and opaque.
                int bottom = firstView == null ? mHeaderViewHeight : firstView.getBottom();
                int y = 0;
                int alpha = MAX_ALPHA;
                if (bottom < mHeaderViewHeight)
                {
                    // Example: header 60 px tall and first row's bottom at 45 give y = -15, which
                    // moves the header up 15 px, and alpha = 255 * 45 / 60 = 191; at bottom 0 the
                    // alpha reaches 0.
                    y = bottom - mHeaderViewHeight;
                    alpha = MAX_ALPHA * (mHeaderViewHeight + y) / mHeaderViewHeight;
                }
                mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
                if (mHeaderView.getTop() != y)
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                mHeaderViewVisible = true;
                break;

            default:
                // State 0, or any value the adapter returns other than 1 and 2, hides the header
                // but leaves its layout as it was.
                mHeaderViewVisible = false;
                break;
        }
        // Asks for a redraw so that dispatchDraw picks up the new visibility and position.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible)
            drawChild(canvas, mHeaderView, getDrawingTime());
    }
}
