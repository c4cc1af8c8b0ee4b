/*
 * RelativeLayout that measures its height under the width's constraints.
 */
package com.rensalia.sdgetsign.Sign;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 正方形的布局
 * <p>
 * RelativeLayout whose height always follows its width.
 */
public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec stands in for the height spec, so an exact 300-pixel width also yields an
        // exact 300-pixel height; the height spec from the parent is dropped.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
