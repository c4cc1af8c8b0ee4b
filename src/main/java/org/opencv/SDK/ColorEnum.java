/*
 * Holds a fixed table of colours, each pairing a display name with the lower and upper corners of
 * an HSV box; the getters read the name and six bounds, and the setters overwrite them in place.
 */
package org.opencv.SDK;

/**
 * Named colours with their lower and upper HSV bounds (H 0-180, S and V 0-255).
 */
public enum ColorEnum {
    /**
     * Each row gives the name, then low H, S, V, then high H, S, V; for example, a pixel with H
     * 30, S 100, V 100 lies inside YELLOW's box of 26–34, 43–255, 46–255.
     */
    BLACK("黑色", 0, 0, 0,  180, 255, 120),
    RED("红色", 156, 43, 46, 180, 255, 255),
    GRAY("灰色", 0, 0, 46, 180, 43, 220),
    WHITE("白色", 0, 0, 221, 180, 30, 255),
    ORANGE("橙色", 11, 43, 46, 25, 255, 255),
    YELLOW("黄色", 26, 43, 46, 34, 255, 255),
    GREEN("绿色", 35, 43, 46, 77, 255, 255),
    CYAN("青色", 78, 43, 46, 99, 255, 255),
    BLUE("蓝色", 100, 43, 46, 124, 255, 255),
    PURPLE("紫色", 125, 43, 46, 155, 255, 255);

    /**
     * None of these fields is final, so each constant carries mutable state.
     */
    private String name;
    private int low_H;
    private int low_S;
    private int low_V;
    private int high_H;
    private int high_S;
    private int high_V;

    ColorEnum(String name, int low_H , int low_S, int low_V, int high_H , int high_S, int high_V) {
        this.name = name;
        this.low_H = low_H;
        this.low_S = low_S;
        this.low_V = low_V;
        this.high_H = high_H;
        this.high_S = high_S;
        this.high_V = high_V;
    }

    public String getName() {
        return name;
    }

    /**
     * Each enum constant is a single instance per JVM, so any setter change is seen by every later
     * reader of that constant.
     */
    public void setName(String name) {
        this.name = name;
    }

    public int getLow_H() {
        return low_H;
    }

    public void setLow_H(int low_H) {
        this.low_H = low_H;
    }

    public int getLow_S() {
        return low_S;
    }

    public void setLow_S(int low_S) {
        this.low_S = low_S;
    }

    public int getLow_V() {
        return low_V;
    }

    public void setLow_V(int low_V) {
        this.low_V = low_V;
    }

    public int getHigh_H() {
        return high_H;
    }

    public void setHigh_H(int high_H) {
        this.high_H = high_H;
    }

    public int getHigh_S() {
        return high_S;
    }

    public void setHigh_S(int high_S) {
        this.high_S = high_S;
    }

    public int getHigh_V() {
        return high_V;
    }

    public void setHigh_V(int high_V) {
        this.high_V = high_V;
    }
}
