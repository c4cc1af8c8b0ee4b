/*
 * Mutable, serializable holder for one drawn element: the constructor fixes only the StickEnum
 * kind, and the rectangle, start point, text, color, stroke width, bitmap, ID and rotation are
 * filled in through setters.
 */
package com.rensalia.sdgetsign.StickView.Core;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;

import com.rensalia.sdgetsign.StickView.Core.Enum.StickEnum;

import java.io.Serializable;

/**
 * 用来画线的基础bean
 * <p>
 * Drawing data for one sticker or stroke. Which fields matter depends on the StickEnum kind.
 */
public class DrawDataBean implements Serializable {
    private StickEnum mStickEnum;
    private RectF rectF;
    /**
     * Integer start point from android.graphics.Point, while rectF holds a floating-point
     * rectangle.
     */
    private Point pathStart;
    // 当前画的字
    private String text;
    // 画笔颜色
    private int color;
    // 画笔宽度
    private float strokeWith;
    // 画的图片
    private Bitmap mBitmap;
    // 当前ID
    private String ID;

    /**
     * Returns rotate, whose field is declared below with the angle comment; it starts at 0.
     */
    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    // 旋转角度
    private int rotate;

    /**
     * Only the kind is set; references stay null and color, stroke width and rotate stay 0 until
     * their setters run, so readers should check the kind before relying on a field.
     */
    public DrawDataBean(StickEnum stickEnum) {
        mStickEnum = stickEnum;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * Getter and setter pair for mStickEnum, the value the constructor took.
     */
    public StickEnum getDrawEnum() {
        return mStickEnum;
    }

    public void setDrawEnum(StickEnum stickEnum) {
        mStickEnum = stickEnum;
    }

    public RectF getRectF() {
        return rectF;
    }

    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }

    public Point getPathStart() {
        return pathStart;
    }

    public void setPathStart(Point pathStart) {
        this.pathStart = pathStart;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getStrokeWith() {
        return strokeWith;
    }

    public void setStrokeWith(float strokeWith) {
        this.strokeWith = strokeWith;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
