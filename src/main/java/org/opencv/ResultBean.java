/*
 * Immutable carrier for one match outcome: whether it matched, the score, the threshold it was
 * judged against, and the matched box as top-left corner plus size.
 */
package org.opencv;

/**
 * Result of OpenCVSDK.run, posted on EventBus.
 */
public class ResultBean {
    private boolean matched;
    /**
     * In OpenCvTest an exact crop scores at least 99 against the default threshold of 60, and a
     * score equal to the threshold counts as no match.
     */
    private int likeRate;
    private int setLikeRate;
    private int x;
    private int y;
    private int width;
    private int height;

    public ResultBean(boolean matched, int likeRate, int setLikeRate, int x, int y, int width, int height) {
        this.matched = matched;
        this.likeRate = likeRate;
        this.setLikeRate = setLikeRate;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public boolean isMatched() {
        return matched;
    }

    public int getLikeRate() {
        return likeRate;
    }

    public int getSetLikeRate() {
        return setLikeRate;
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

    public int getHeight() {
        return height;
    }
}
