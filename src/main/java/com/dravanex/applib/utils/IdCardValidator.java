/*
 * Checks the digits, the birth date and, for 18-character numbers, the weighted check character of
 * resident ID numbers; any other length or a null input is invalid.
 */
package com.dravanex.applib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 居民身份证号码校验：15 位（6 位地区码 + yyMMdd + 3 位顺序码）与 18 位（6 位地区码 + yyyyMMdd +
 * 3 位顺序码 + 校验位）
 */
public class IdCardValidator {

    /**
     * 18 位号码前 17 位的加权因子
     */
    private static final int[] POWER = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * 加权和对 11 取余后对应的校验位
     */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public boolean isValidatedAllIdcard(String idcard) {
        if (idcard == null) {
            return false;
        }
        if (idcard.length() == 15) {
            // The 15-digit form has a two-digit year that is read as 19xx, so "850101" at offsets
            // 6 to 11 is checked as 19850101.
            return idcard.matches("\\d{15}") && isValidDate("19" + idcard.substring(6, 12));
        }
        if (idcard.length() == 18) {
            String body = idcard.substring(0, 17);
            if (!body.matches("\\d{17}") || !isValidDate(idcard.substring(6, 14))) {
                return false;
            }
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                // Each of the 17 digits is weighted by its position; for example, a weighted sum
                // of 189 gives 189 % 11 = 2, whose check character is 'X'.
                sum += (body.charAt(i) - '0') * POWER[i];
            }
            // toUpperCase lets a lowercase x match 'X'.
            return Character.toUpperCase(idcard.charAt(17)) == CHECK_CODES[sum % 11];
        }
        return false;
    }

    /**
     * yyyyMMdd 是否为真实存在且不晚于今天的日期
     */
    private boolean isValidDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects impossible dates such as 19850230 instead of rolling them
        // into March; today parses to midnight and passes, while any later day fails.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
