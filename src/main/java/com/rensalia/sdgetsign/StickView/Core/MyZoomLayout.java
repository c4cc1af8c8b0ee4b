/*
 * Feeds every touch it receives to a ScaleGestureDetector and applies the running scale, kept
 * between 1 and 4, to its first child's scaleX and scaleY. These act about the child's pivot,
 * which is its centre by default, and do not change the child's layout size.
 */
package com.rensalia.sdgetsign.StickView.Core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * 放页面的容器：双指缩放其子控件（1~4 倍）
 */
public class MyZoomLayout extends FrameLayout {
    private ScaleGestureDetector mDetector;
    private float mScale = 1f;

    public MyZoomLayout(Context context) {
        super(context);
        init(context);
    }

    public MyZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: scale 3.5 and a detector factor of 1.5 give 5.25, which is clamped to
                // 4.
                mScale = Math.max(1f, Math.min(4f, mScale * detector.getScaleFactor()));
                if (getChildCount() > 0) {
                    getChildAt(0).setScaleX(mScale);
                    getChildAt(0).setScaleY(mScale);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDetector.onTouchEvent(event);
        // Always consuming the touch keeps the rest of the gesture coming here, so the detector
        // also sees the second finger.
        return true;
    }
}
