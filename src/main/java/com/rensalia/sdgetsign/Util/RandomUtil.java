/*
 * Draws uniform integers from one shared Random; e.g. min 3 and max 5 call nextInt(3) and yield 3,
 * 4 or 5.
 */
package com.rensalia.sdgetsign.Util;

import java.util.Random;

public class RandomUtil {
    private static final Random mRandom = new Random();

    // min到max之间的随机数（包含两端）
    public static int getRandomNum(int min, int max) {
        return min + mRandom.nextInt(max - min + 1);
    }
}
