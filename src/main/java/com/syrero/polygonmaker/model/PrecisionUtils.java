/*
 * Float helpers that compare values within an absolute tolerance and round them to a number of
 * decimal places, half up.
 */
package com.syrero.polygonmaker.model;

import java.math.BigDecimal;

public class PrecisionUtils {

    public static final float EQUALITY_PRECISION = 0.01f;

    /**
     * The tolerance is absolute, not relative: nearlyEqual(1.004f, 1.0f) is true with the default
     * 0.01 whatever the magnitude.
     */
    public static boolean nearlyEqual(float a, float b, float epsilon) {
        final float diff = Math.abs(a - b);

        if (a == b) { // shortcut, handles infinities
            return true;
        } else {
            // use absolute error
            return diff <= epsilon;
        }
    }

    public static boolean nearlyEqual(float a, float b) {
        return nearlyEqual(a, b, EQUALITY_PRECISION);
    }

    public static float round(float d, int decimalPlace) {
        // Rounds from the float's shortest decimal string, so 2.675f gives 2.68 at two places
        // instead of rounding its binary value.
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }
}
