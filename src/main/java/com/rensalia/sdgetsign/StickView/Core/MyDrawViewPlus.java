/*
 * Keeps a page of its own pixel size, an optional background bitmap and a stack of placed bitmaps,
 * each with a rectangle in page coordinates; drawing, export and hit-testing all use those
 * coordinates. onMeasure fits the page into the space offered while keeping its aspect ratio, and
 * onDraw scales the canvas by view size over page size. A touch that hits an item drags it with
 * one finger or resizes it about its centre with two, and claims the gesture from MyZoomLayout; a
 * touch on empty page returns false so the container can zoom. Undo moves the last item onto a
 * redo stack, and placing a new item clears that stack.
 */
package com.rensalia.sdgetsign.StickView.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.rensalia.sdgetsign.StickView.Core.Enum.StickEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 画板（页面）：可选背景图，上面放置若干图片（DrawDataBean），可拖动、双指缩放，支持撤销/恢复/清空。
 * 页面有自己的尺寸（像素），显示时按比例缩放到控件大小。
 */
public class MyDrawViewPlus extends View {
    /**
     * Page size in pixels; starts at 500 by 500 and then follows the background bitmap or
     * setPageSize.
     */
    private int mPageW = 500;
    private int mPageH = 500;
    private Bitmap mBgBitmap;
    private final List<DrawDataBean> mList = new ArrayList<>();     // 已放置的图片，按放置顺序（撤销列表）
    private final List<DrawDataBean> mRedoList = new ArrayList<>(); // 恢复栈
    private StickEnum mModel = StickEnum.Bitmap;
    private MyZoomLayout mZoomLayout;
    private DrawDataBean mSelected;
    /**
     * Last pointer position in page coordinates and last two-finger distance in view pixels,
     * carried from one touch event to the next.
     */
    private float mLastX, mLastY, mLastDist;
    /**
     * Bitmap filtering smooths the scaled drawing of the background and placed items.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public MyDrawViewPlus(Context context) {
        super(context);
    }

    public MyDrawViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoomLayout(MyZoomLayout zoomLayout) {
        mZoomLayout = zoomLayout;
    }

    public float getStrokeWidth(Context context) {
        // 3 dp converted to pixels for the current display, e.g. 6 px at a density of 2.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
    }

    public int getColor(Context context) {
        return Color.BLACK;
    }

    public void setModel(StickEnum model) {
        mModel = model;
    }

    /**
     * 设置模式；图片不为空时作为新的一项放在页面中央
     */
    public void setModelBitmap(StickEnum model, Bitmap bitmap) {
        mModel = model;
        if (bitmap == null) {
            return;
        }
        DrawDataBean bean = new DrawDataBean(model);
        bean.setBitmap(bitmap);
        // Example: page 500 by 500 and bitmap 200 by 100 give left 150 and top 200; a bitmap
        // larger than the page gets negative offsets and overhangs both sides.
        float left = (mPageW - bitmap.getWidth()) / 2f;
        float top = (mPageH - bitmap.getHeight()) / 2f;
        bean.setRectF(new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight()));
        mList.add(bean);
        // A newly placed item discards the redo history.
        mRedoList.clear();
        invalidate();
    }

    /**
     * 背景图：页面尺寸变为图片尺寸；null 去掉背景，尺寸不变
     */
    public void setBgBitmap(Bitmap bitmap) {
        mBgBitmap = bitmap;
        if (bitmap != null) {
            changePageSize(bitmap.getWidth(), bitmap.getHeight());
        }
        invalidate();
    }

    public void setPageSize(int w, int h) {
        changePageSize(w, h);
        invalidate();
    }

    // 尺寸变化时各项随页面中心移动，保持相对中心的位置
    private void changePageSize(int w, int h) {
        // Items are moved, not scaled. Example: width 500 to 800 gives dx 150, so an item at left
        // 150 moves to 300; redo-stack items shift too, so a later redo puts them in the matching
        // place.
        float dx = (w - mPageW) / 2f, dy = (h - mPageH) / 2f;
        for (DrawDataBean bean : mList) {
            bean.getRectF().offset(dx, dy);
        }
        for (DrawDataBean bean : mRedoList) {
            bean.getRectF().offset(dx, dy);
        }
        mPageW = w;
        mPageH = h;
        // onMeasure depends on the page size, so the view must be measured again.
        requestLayout();
    }

    public void undo() {
        if (!mList.isEmpty()) {
            // Moves the most recent item; repeated redo puts items back in the reverse order of
            // their undo.
            mRedoList.add(mList.remove(mList.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!mRedoList.isEmpty()) {
            mList.add(mRedoList.remove(mRedoList.size() - 1));
            invalidate();
        }
    }

    public void clear() {
        mList.clear();
        mRedoList.clear();
        // Dropping the selection stops a move in progress from changing an item that is no longer
        // listed.
        mSelected = null;
        invalidate();
    }

    /**
     * 按页面尺寸合成：背景图（没有则白色）加上所有图片
     */
    public Bitmap getBitmap() {
        // Export is at page resolution, so the view size and the container zoom do not affect the
        // output.
        Bitmap bitmap = Bitmap.createBitmap(mPageW, mPageH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (mBgBitmap == null) {
            canvas.drawColor(Color.WHITE);
        }
        drawPage(canvas);
        return bitmap;
    }

    private void drawPage(Canvas canvas) {
        if (mBgBitmap != null) {
            // The background is stretched to the whole page; after setBgBitmap the sizes match,
            // but a later setPageSize distorts it.
            canvas.drawBitmap(mBgBitmap, null, new RectF(0, 0, mPageW, mPageH), mPaint);
        }
        for (DrawDataBean bean : mList) {
            // List order is draw order, so later items appear on top, matching the top-first hit
            // test in onTouchEvent.
            canvas.drawBitmap(bean.getBitmap(), null, bean.getRectF(), mPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Example: 1000 px wide offered, 800 px high, page 500 by 500: width gives 2, height gives
        // 1.6, the minimum 1.6 wins and the view measures 800 by 800.
        float scale = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 1f : w / (float) mPageW;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && h > 0) {
            scale = Math.min(scale, h / (float) mPageH);
        }
        setMeasuredDimension(Math.round(mPageW * scale), Math.round(mPageH * scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Separate x and y factors; they are equal when measure kept the page's aspect ratio.
        canvas.scale(getWidth() / (float) mPageW, getHeight() / (float) mPageH);
        drawPage(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the horizontal factor maps touches to page coordinates, which matches drawing when
        // the aspect ratio was kept; before the first layout it falls back to 1.
        float scale = getWidth() > 0 ? getWidth() / (float) mPageW : 1f;
        // Pointer whose position is stored after the switch; it differs from 0 only after a
        // pointer goes up.
        int index = 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mSelected = null;
                // 从最上面一项开始找
                for (int i = mList.size() - 1; i >= 0; i--) {
                    // Dividing by the scale gives page coordinates; e.g. a view 1000 px wide for a
                    // 500-px page maps a tap at x 400 to x 200.
                    if (mList.get(i).getRectF().contains(event.getX() / scale, event.getY() / scale)) {
                        mSelected = mList.get(i);
                        break;
                    }
                }
                // Returning false for ACTION_DOWN means this view receives no further events of
                // this gesture.
                if (mSelected == null) {
                    return false; // 交给容器缩放
                }
                disallowParent(true);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The distance is recorded when the second finger lands, so the first two-finger
                // move has a base for its ratio.
                mLastDist = distance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSelected == null) {
                    break;
                }
                RectF rect = mSelected.getRectF();
                if (event.getPointerCount() >= 2) {
                    float dist = distance(event);
                    // Skips the resize while there is no base distance, which also avoids dividing
                    // by zero.
                    if (mLastDist > 0 && dist > 0) {
                        float f = dist / mLastDist;
                        float cx = rect.centerX(), cy = rect.centerY();
                        // Example: a 200 by 100 rectangle with fingers going from 100 to 150 px
                        // apart gives factor 1.5 and becomes 300 by 150 about the same centre;
                        // each side has a floor of 10 page pixels.
                        float hw = Math.max(rect.width() * f, 10) / 2, hh = Math.max(rect.height() * f, 10) / 2;
                        rect.set(cx - hw, cy - hh, cx + hw, cy + hh);
                    }
                    mLastDist = dist;
                } else {
                    // A one-finger drag moves the item by the change since the last event, in page
                    // coordinates.
                    rect.offset(event.getX() / scale - mLastX, event.getY() / scale - mLastY);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // After the reset, a later move with two or more fingers only records a new
                // distance and resizes nothing until the one after.
                mLastDist = 0;
                // When pointer 0 lifts, the next position is read from pointer 1, so the drag does
                // not jump to a lifted finger's last point.
                index = event.getActionIndex() == 0 ? 1 : 0; // 继续跟随剩下的手指
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mSelected = null;
                // Gives control of the gesture back to the zoom container.
                disallowParent(false);
                break;
        }
        // Runs for every action, including ACTION_DOWN, so a drag always starts from the touch
        // point.
        mLastX = event.getX(index) / scale;
        mLastY = event.getY(index) / scale;
        return true;
    }

    private void disallowParent(boolean disallow) {
        if (mZoomLayout != null) {
            // The request goes to MyZoomLayout when one was set, otherwise to the direct parent.
            mZoomLayout.requestDisallowInterceptTouchEvent(disallow);
        } else if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private static float distance(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            // With one pointer the distance is 0, which the move step treats as having no base.
            return 0;
        }
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
