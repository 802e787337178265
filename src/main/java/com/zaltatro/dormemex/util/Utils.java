package com.zaltatro.dormemex.util;

import java.util.Random;

public class Utils {

    private static final Random RANDOM = new Random();

    /**
     * A random whole number from min to max, both included (min when max is not above it).
     */
    public static int random(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + RANDOM.nextInt(max - min + 1);
    }

    /**
     * A random number from min (included) to max (excluded); min when max is not above it.
     */
    public static float random(float min, float max) {
        if (max <= min) {
            return min;
        }
        return min + RANDOM.nextFloat() * (max - min);
    }
}
