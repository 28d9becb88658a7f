/*
 * Converts text to int, float, double, long or a color int. Each converter returns a fallback the
 * caller supplies and logs a warning instead of throwing when parsing fails, so callers always get
 * a usable number.
 */
package com.dravanex.applib.utils;

import android.graphics.Color;

public class CastUtil {

    /**
     * Integer.parseInt does not trim. For example, cast("42", -1) gives 42, while cast(" 42", -1),
     * cast("4.2", -1) and cast(null, -1) all give -1.
     */
    public static int cast(String intText, int faildValue) {
        int value = faildValue;
        try {
            value = Integer.parseInt(intText);
        } catch (Exception e) {
            LogUtils.w("CastUtils.cast(String, Integer) faild. intText = " + intText + ", faildValue = " + faildValue,
                e);
        }
        return value;
    }

    public static float cast(String floatText, float faildValue) {

        float value = faildValue;
        try {
            // Float.valueOf trims surrounding whitespace and accepts forms such as "1e3" and
            // "NaN". The boxed result is unboxed on assignment.
            value = Float.valueOf(floatText);
        } catch (Exception e) {
            LogUtils.w("CastUtils.cast(String, float) faild. floatText = " + floatText + ", faildValue = " + faildValue,
                e);
        }
        return value;
    }

    /**
     * 除去字符串中的空格
     *
     * @param str
     */
    public static String removeSpaceInString(String str) {
        // Only the ASCII space is removed; tabs and newlines stay. A null str throws
        // NullPointerException.
        return str.replace(" ", "");

    }

    public static double cast(String doubleText, double faildValue) {

        double value = faildValue;
        try {
            value = Double.valueOf(doubleText);
        } catch (Exception e) {
            LogUtils.w("CastUtils.cast(String, double) faild. doubleText = " + doubleText + ", faildValue = "
                + faildValue, e);
        }
        return value;
    }

    public static long cast(String longText, long faildValue) {

        long value = faildValue;
        try {
            // Long.valueOf neither trims nor accepts a decimal point, so "12.0" falls back to
            // faildValue.
            value = Long.valueOf(longText);
        } catch (Exception e) {
            LogUtils.w("CastUtils.cast(String, long) faild. floatText = " + longText + ", faildValue = "
                + faildValue, e);
        }
        return value;
    }

    /**
     * 将String型颜色值转换成int型
     *
     * @param colorText
     * @return
     */
    public static int castColor(String colorText, String faildText) {
        // The color is tried three ways in turn: colorText first, then faildText, then opaque
        // black. For example, castColor("bad", "#FF0000") returns red.
        int color = 0;
        try {
            color = Color.parseColor(colorText);
        } catch (Exception e) {
            LogUtils.e("", e);
            try {
                color = Color.parseColor(faildText);
            } catch (Exception e1) {
                LogUtils.e("", e1);
                color = Color.parseColor("#000000");
            }
        }
        return color;
    }
}
