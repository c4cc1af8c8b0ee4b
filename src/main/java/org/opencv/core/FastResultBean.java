/*
 * Records where a template was found: x and y are the box's top-left corner in source pixels, as
 * OpenCvTest checks against the crop offset.
 */
package org.opencv.core;

/**
 * One template match of OpenCVUtils: position, size and score (percent).
 */
public class FastResultBean {
    private int x;
    private int y;
    private int width;
    private int height;
    private double score;

    public FastResultBean(int x, int y, int width, int height, double score) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.score = score;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Size can change after construction while position and score stay fixed; no equals is
     * declared here, so beans compare by identity.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public double getScore() {
        return score;
    }
}
