package com.huawei.inputmethod.intelligent.util;

import java.math.BigDecimal;

/**
 * Number util
 *
 */
public class NumberUtil {
    /**
     * Absolute tolerance, so it is meaningful only for values near unit magnitude; large floats
     * differing by one ulp compare unequal.
     */
    private static final float THRESHOLD_FLOAT_VALUE = 0.0000001f;

    private NumberUtil() {
    }

    /**
     * isOdd
     *
     * @param number used to determine the odd or even number
     * @return boolean Odd number returns true, otherwise returns false
     */
    public static boolean isOdd(int number) {
        // Uses remainder != 0 rather than == 1 so negative odd numbers, whose remainder is -1,
        // also count.
        return number % 2 != 0;
    }

    /**
     * min
     *
     * @param a first number
     * @param b second number
     * @return float the minimum of A and B
     */
    public static float min(float a, float b) {
        // new BigDecimal(float) throws NumberFormatException for NaN or infinity, so this and the
        // float max accept only finite input.
        BigDecimal ba = new BigDecimal(a);
        BigDecimal bb = new BigDecimal(b);
        if (ba.compareTo(bb) > 0) {
            return b;
        }
        // On a tie a is returned; for 0.0f and -0.0f the BigDecimals compare equal, so the first
        // argument wins.
        return a;
    }

    /**
     * isApproximatelyEqual
     *
     * @param a first number
     * @param b second number
     * @return boolean whether a and b are similar to equal
     */
    public static boolean isApproximatelyEqual(float a, float b) {
        // check for NaN.
        if (Double.isNaN(a) || Double.isNaN(b)) {
            return false;
        }
        // Check for infinity.
        if (Double.isInfinite(a) || Double.isInfinite(b)) {
            return false;
        }
        // Two equal infinities return false here because of the check above.
        return Math.abs(a - b) < THRESHOLD_FLOAT_VALUE;
    }

    /**
     * check value equals with
     *
     * @param value1 value
     * @param value2 value
     * @return boolean
     */
    public static boolean isEqual(double value1, int value2) {
        // The exact binary value is compared, so 0.1 never equals anything here and no tolerance
        // applies; NaN or infinite input throws.
        BigDecimal iLeft = new BigDecimal(value1);
        BigDecimal iRight = new BigDecimal(value2);
        return iLeft.compareTo(iRight) == 0;
    }

    /**
     * check value equals with
     *
     * @param value1 value
     * @param value2 value
     * @return boolean
     */
    public static boolean isEqual(double value1, float value2) {
        // The float widens exactly, so 0.1f against 0.1 is false since the two binary values
        // differ.
        BigDecimal iLeft = new BigDecimal(value1);
        BigDecimal iRight = new BigDecimal(value2);
        return iLeft.compareTo(iRight) == 0;
    }

    /**
     * check value equals with
     *
     * @param value1 value
     * @param value2 value
     * @return boolean
     */
    public static boolean isEqual(float value1, int value2) {
        BigDecimal iLeft = new BigDecimal(value1);
        BigDecimal iRight = new BigDecimal(value2);
        return iLeft.compareTo(iRight) == 0;
    }

    /**
     * max
     *
     * @param a first number
     * @param b second number
     * @return float the bigger of a and b
     */
    public static float max(float a, float b) {
        BigDecimal bA = new BigDecimal(a);
        BigDecimal bB = new BigDecimal(b);

        // On a tie a is returned.
        return bA.compareTo(bB) < 0 ? b : a;
    }

    /**
     * max
     *
     * @param a first number
     * @param b second number
     * @return int the bigger of a and b
     */
    public static int max(int a, int b) {
        return a <= b ? b : a;
    }

    /**
     * min
     *
     * @param a first number
     * @param b second number
     * @return int the minimum of A and B
     */
    public static int min(int a, int b) {
        return a < b ? a : b;
    }
}
