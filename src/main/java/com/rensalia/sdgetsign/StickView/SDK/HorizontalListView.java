/*
 * Lays adapter views side by side from a horizontal offset, measuring each at its natural width
 * and the list's height, and shifts them as the offset changes. Children are rebuilt from the
 * adapter only when the data set changes, a new adapter is set, or the layout bounds change;
 * scrolling only repositions the existing views. A GestureDetector turns drags into offset changes
 * clamped between 0 and mMaxX, and turns taps into performItemClick. No views are recycled: each
 * rebuild asks the adapter for every view with a null convertView.
 */
package com.rensalia.sdgetsign.StickView.SDK;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：子项并排摆放，拖动滚动，点击触发 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    private boolean mDataChanged;
    /**
     * Scroll offset in pixels; a larger value moves the content further left.
     */
    private int mOffsetX;
    /**
     * Largest allowed offset, total child width minus list width, recomputed at every positioning.
     */
    private int mMaxX;
    private GestureDetector mGesture;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The flag makes the next onLayout rebuild all children from the adapter.
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown is needed for GestureDetector to report the later
                // scroll and tap events.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left. Example: offset 100, max 300
                // and distanceX 250 give 350, clamped to 300; the int cast drops fractions of a
                // pixel.
                mOffsetX = Math.max(0, Math.min(mMaxX, mOffsetX + (int) distanceX));
                positionChildren();
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Only x is compared. The child index equals the adapter position because
                    // children are added in adapter order.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // A new adapter always starts scrolled back to the beginning.
        mOffsetX = 0;
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Skipping the rebuild on plain layout passes keeps the existing children and their
        // measurements.
        if (mDataChanged || changed) {
            mDataChanged = false;
            removeAllViewsInLayout();
            int count = mAdapter == null ? 0 : mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                View child = mAdapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    // Children without layout params get wrap-content width and full height.
                    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, lp, true);
                // Width is unspecified so each child takes its natural width; height is forced to
                // the list's current height.
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            }
        }
        // Runs on every layout, rebuilt or not, so children follow the current offset.
        positionChildren();
    }

    private void positionChildren() {
        int x = -mOffsetX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Example: three children 200 px wide in a 500-px list give 600 px of content and mMaxX
        // 100; content narrower than the list gives 0.
        mMaxX = Math.max(0, x + mOffsetX - getWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGesture.onTouchEvent(event);
        // Always consuming the touch lets the gesture detector see the whole event sequence.
        return true;
    }
}
