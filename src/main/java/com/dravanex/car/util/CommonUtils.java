/*
 * Static helpers that validate user input (phone numbers, codes, passwords, ID numbers, Chinese
 * names), debounce taps, normalize strings, switch the app locale and read the app name from a
 * bundled properties asset. The only shared state is the last accepted click time, and isFastClick
 * is synchronized to guard it.
 */
package com.dravanex.car.util;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dravanex.applib.utils.IdCardValidator;
import com.dravanex.applib.utils.LogUtils;
import com.dravanex.applib.utils.StringUtil;
import com.dravanex.car.common.MainApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

public class CommonUtils {

    /**
     * 出通知栏
     */
    public final static int NOTIFY_TYPE_NOTIFICATION = 1;
    /**
     * 出弹窗
     */
    public final static int NOTIFY_TYPE_DIALOG = 0;
    protected static final String TAG = "CommonUtils";

    /**
     * 中文姓名长度
     */
    public final static int PERSON_NAME_CN_LENGTH_MIN = 2;
    public final static int PERSON_NAME_CN_LENGTH_MAX = 12;

    private static long lastClickTime;
    private static long MIN_MULTI_CLICK_TIME = 400;
    private static final String PROP_KEY_APP_NAME = "APP_NAME";//指定app名称的key

    /**
     * 验证手机号码是否有效
     *
     * @param content
     * @return
     */
    public static boolean isPhoneNumber(String content) {
        if (TextUtils.isEmpty(content))
            return false;

        // Both checks must pass, so the input must be exactly eleven digits starting with 1. A
        // ten-digit string or one with a plus sign fails.
        return TextUtils.isDigitsOnly(content) && content.matches("^1{1}\\d{10}$");
    }

    /**
     * 验证：验证码长度是否有效
     *
     * @param code
     * @return
     */
    public static boolean isVerifyCodeValid(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }

        // Length is measured after trimming, so " 12345 " counts as 5 and passes, while all-space
        // input trims to 0 and fails.
        return code.trim().length() >= 4 && code.trim().length() <= 6;
    }

    public static boolean isPasswordValid(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }

        return code.trim().length() >= 6 && code.trim().length() <= 25;
    }

    /**
     * 验证身份证有效性
     *
     * @param number
     * @return
     */
    public static boolean isIDCardNoValid(String number) {
        // 过滤空格后ID
        number = StringUtil.filterEmptyChar(number);

        // 验证
        IdCardValidator idCardValidator = new IdCardValidator();

        return idCardValidator.isValidatedAllIdcard(number);
    }

    /**
     * 验证中文姓名有效性
     *
     * @param name 中文姓名
     * @return 是否有效
     */
    public static boolean isPersonNameZhValid(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        // 长度检测
        if (name.length() < PERSON_NAME_CN_LENGTH_MIN || name.length() > PERSON_NAME_CN_LENGTH_MAX) {
            return false;
        }

        // 验证中文姓名
        return name.matches("[\\u4E00-\\u9FBB]+");
    }

    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        // A tap within 400 ms of the last accepted tap is fast and leaves lastClickTime unchanged.
        // For example, after an accepted tap at 0, a tap at 300 is fast and a tap at 600 is
        // accepted, because it is still measured from 0.
        if (time - lastClickTime < MIN_MULTI_CLICK_TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static String nullToEmpty(Object str) {
        // Both null and the literal text "null" become empty, and anything else is converted with
        // toString and then trimmed.
        if (str == null || "null".equals(str)) {
            return "";
        } else {
            return str.toString().trim();
        }
    }

    public static boolean isEquals(String str1, String str2) {
        // Only str1 is normalized, so isEquals(null, "") and isEquals(" a ", "a") are true, while
        // isEquals("a", " a ") is false.
        return nullToEmpty(str1).equals(str2);
    }

    public static void setLanguage(Context context, @NonNull Locale locale) {
        try {
            Configuration conf = context.getResources().getConfiguration();

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            // Sets both the process default locale and the resources configuration so that
            // formatting and resource lookups agree. Any failure is logged and ignored.
            Locale.setDefault(locale);
            conf.locale = locale;
            context.getResources().updateConfiguration(conf, metrics);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * 去除所有空格
     *
     * @param str
     * @return
     */
    public static String removeSpaceInString(String str) {
        // Removes only the ASCII space, leaving tabs and other whitespace, and a null argument
        // throws NullPointerException.
        return str.replace(" ", "");
    }

    /**
     * 读取assets文件下的config.properties获取当前app的名称
     */
    public static String getAppName() {
        // Returned unchanged when the asset cannot be opened or read or has no APP_NAME key.
        String appname = "qncwt";
        InputStream inputstream = null;
        try {
            inputstream = MainApplication.getContext().getAssets().open("config.properties");
            Properties p = new Properties();
            p.load(inputstream);
            if (p.containsKey(PROP_KEY_APP_NAME)) {
                appname = p.getProperty(PROP_KEY_APP_NAME);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        } finally {
            try {
                if (inputstream != null)
                    inputstream.close();
            } catch (IOException e) {
                LogUtils.e(TAG, e);
            }
        }
        return appname;
    }
}
