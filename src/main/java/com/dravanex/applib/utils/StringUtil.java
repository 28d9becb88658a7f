/*
 * Static helpers that prepare strings for display. They cover null handling, grouping into blocks
 * of four, masking the middle of numbers, coloring a keyword or linking a phrase, formatting
 * distances and amounts, and checking phone numbers. The resource-id overloads resolve text and
 * colors through Config.getContext() and then delegate to the String versions. textToUpperCase
 * edits an EditText in place.
 */
package com.dravanex.applib.utils;

import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import com.dravanex.applib.global.Config;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    // 距离保留的基本小数位数
    public static final String FORMAT_DISTANCE = "#.00";

    public static String nullToEmpty(Object arg) {
        // The text "null" is treated like null, so both give ""; any other value is converted with
        // toString and trimmed.
        return arg == null || "null".equals(arg) ? "" : arg.toString().trim();
    }

    /**
     * Returns true if str or any of strs is null or empty; a null strs array is ignored.
     */
    public static boolean isExistEmptyString(@Nullable String str, @Nullable String... strs) {
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        if (strs != null) {
            for (String s : strs) {
                if (TextUtils.isEmpty(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isEquals(String str1, String str2) {
        // Only str1 is normalized, so a null str1 equals "" but never a null str2.
        return (StringUtil.nullToEmpty(str1)).equals(str2);
    }

    /**
     * Removes spaces, then splits into groups of four, so "1234567890" becomes "1234 5678 90"; the
     * loop stops once at most four characters remain, so no trailing space is added.
     */
    public static String divIn4(String str) {
        String string = filterEmptyChar(str);
        if (string.length() <= 4) {
            return string;
        }
        StringBuilder builder = new StringBuilder();
        while (string.length() > 4) {
            builder.append(string.substring(0, 4)).append(" ");
            string = string.substring(4);
        }
        builder.append(string);
        string = builder.toString();
        return string;
    }

    public static String filterEmptyChar(Object arg) {
        // Unlike nullToEmpty, this also strips every inner space character, though other
        // whitespace such as tabs remains.
        return arg == null || "null".equals(arg) ? "" : arg.toString().trim().replaceAll(" ", "");
    }

    public static SpannableString adjKeyInfoColor(int parentText, int keyText, int color) {
        // Resolves both string resources and the color resource through Config.getContext() before
        // delegating.
        return adjKeyInfoColor(Config.getContext().getString(parentText), Config.getContext().getString(keyText), Config.getContext().getResources().getColor(color));
    }

    public static SpannableString adjKeyInfoColor(int parentText, String keyText, int color) {
        return adjKeyInfoColor(Config.getContext().getString(parentText), keyText, Config.getContext().getResources().getColor(color));
    }

    public static SpannableString adjKeyInfoColor(String parentText, String keyText, int color) {
        SpannableString spannable = new SpannableString(parentText);
        // keyText must occur in parentText; only its first occurrence is colored, from start up to
        // but excluding start + keyText.length().
        int start = parentText.indexOf(keyText);
        spannable.setSpan(new ForegroundColorSpan(color), start
                , start + keyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static CharSequence addAutoLink(@StringRes int adjustText, String clickText, String url) {
        String text = AppUtils.getStringById(adjustText);
        return addAutoLink(text, clickText, url);
    }

    public static CharSequence addAutoLink(String adjustText, String clickText, String url) {
        StringBuilder stringBuilder = new StringBuilder();
        // With an empty url the click text is put back unchanged, so no link is produced.
        if (TextUtils.isEmpty(url)) {
            stringBuilder.append(clickText);
        } else {
            stringBuilder.append("<a href='");
            stringBuilder.append(url);
            stringBuilder.append("'>");
            stringBuilder.append(clickText);
            stringBuilder.append("</a>");
        }

        // Every occurrence of clickText is replaced, and the url is inserted without escaping.
        return Html.fromHtml(adjustText.replace(clickText,
                stringBuilder));
    }

    /* 显示安全处理 */
    public static String forSecureDisp(String text) {
        String headerStr = "";
        String tailString = "";
        StringBuffer stringBuffer = new StringBuffer();

        // Strings of 8 or fewer characters are returned unchanged; longer ones keep four
        // characters at each end, so "1234567890" becomes "1234**7890".
        if (!TextUtils.isEmpty(text) && text.length() > 8) {
            headerStr = text.substring(0, 4);
            tailString = text.substring(text.length() - 4, text.length());
            stringBuffer.append(headerStr);
            stringBuffer.append(genXin(text.length() - 8));
            stringBuffer.append(tailString);

            return stringBuffer.toString();
        }

        return text;
    }

    /* 显示安全处理 Tel */
    public static String forTelSecureDisp(String text) {
        String headerStr = "";
        String tailString = "";
        StringBuffer stringBuffer = new StringBuffer();

        // Keeps the first three and last four characters, so "13812345678" becomes "138****5678";
        // strings of 7 or fewer characters pass through unchanged.
        if (!TextUtils.isEmpty(text) && text.length() > 7) {
            headerStr = text.substring(0, 3);
            tailString = text.substring(text.length() - 4, text.length());
            stringBuffer.append(headerStr);
            stringBuffer.append(genXin(text.length() - 7));
            stringBuffer.append(tailString);

            return stringBuffer.toString();
        }

        return text;
    }

    /**
     * gen ** *num 为加*的个数
     *
     * @param num
     * @return
     */
    private static String genXin(int num) {
        String xin = "";
        // A zero or negative count gives "".
        if (num > 0) {
            for (int i = 0; i < num; i++) {
                xin += "*";
            }
        }
        return xin;
    }

    /*
     *   首前三位，末后2位，其他隐藏
     */
    public static String forLpSecureDisp(String text) {
        String headerStr = "";
        String tailString = "";
        String number = text;
        // More than five characters are needed; "ABC1234" keeps "ABC" and "34" and becomes
        // "ABC**34".
        if (!TextUtils.isEmpty(number) && number.length() > 5) {
            headerStr = number.substring(0, 3);
            tailString = number.substring(number.length() - 2);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < number.length() - 5; i++) {
                builder.append("*");
            }
            String afterStar = builder.toString();
            return headerStr + afterStar + tailString;
        }
        return text;
    }

    /**
     * 获取格式化后的车牌号
     *
     * @param text 原始信息
     * @return
     */
    public static String getCarNumberForDisp(String text) {
        if (!TextUtils.isEmpty(text) && text.length() > 2) {
            // Inserts one space after the first two characters, so "AB12345" becomes "AB 12345";
            // strings of two characters or fewer are returned as is.
            return text.substring(0, 2) + " " + text.substring(2, text.length());
        }
        return text;
    }

    /**
     * 格式化距离显示,如输入4567 输出[4.57km];输入400 输出[400m]
     *
     * @param distance
     * @return
     */
    public static String formatDistanceStr(int distance) {
        String distanceStr = null;
        if (distance < 1000) {
            distanceStr = String.format("%1$sm", String.valueOf(distance));
        } else {
            // The "#.00" pattern always shows two decimals, so 1000 gives "1.00km" and 12000 gives
            // "12.00km".
            DecimalFormat df = new DecimalFormat(StringUtil.FORMAT_DISTANCE);
            distanceStr = String.format("%1$skm", String.valueOf(df.format((double) distance / 1000)));
        }

        return distanceStr;
    }

    /**
     * 金额格式化
     *
     * @param money 金额以分为单位
     * @return 以元为单位的金额字符串
     */
    public static String moneyFen2YuanStr(float money) {
        // 把金额从 分 转换为 元
        float result = money / 100f;
        // 指定位小数点
        if ((money % 100) != 0) {
            // Amounts that are not whole yuan keep two decimals, so 1250 gives "12.50" while 1200
            // gives "12"; the default locale may use a comma as the decimal separator.
            return String.format(Locale.getDefault(), "%.2f", result);
        } else {
            return String.format(Locale.getDefault(), "%.0f", result);
        }
    }

    /**
     * 改变字符串中的颜色
     *
     * @param color 改变后的颜色值
     * @param text  原始String
     * @return 字符串
     */
    public static String getHtmlString(String color, String text) {
        // The result is an HTML font fragment, with color and text inserted exactly as given.
        return "<font color='" + color + "' >" + text + "</font>";
    }

    /**
     * 字符串中的数字提取
     *
     * @param content
     * @return
     */
    public static String getDigit(String content) {
        // Every non-digit is removed, so "a1-b2" gives "12"; content must not be null.
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(content);
        return m.replaceAll("").trim();
    }

    /**
     * 输入内容转大写
     *
     * @param edt
     */
    public static void textToUpperCase(EditText edt, TextWatcher textWatcher) {
        // The watcher is detached first so that setText does not call it again for this change,
        // and it is reattached at the end.
        edt.removeTextChangedListener(textWatcher);
        String string = CastUtil.removeSpaceInString(edt.getText().toString());
        String upperStr = string.toUpperCase();
        edt.setText(upperStr);
        // Places the cursor after the last character of the replaced text.
        edt.setSelection(upperStr.length());
        edt.addTextChangedListener(textWatcher);
    }

    /**
     * 判断是否是手机号码
     *
     * @param phone
     * @return
     */
    public static boolean isPhoneNumber(String phone) {
        // Requires exactly 11 digits with a leading 1, so "13812345678" passes and "23812345678"
        // fails.
        return (!TextUtils.isEmpty(phone) && TextUtils.isDigitsOnly(phone) && phone.matches("^1{1}\\d{10}$"));
    }
}
