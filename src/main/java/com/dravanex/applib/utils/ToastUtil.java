package com.dravanex.applib.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.dravanex.applib.global.Config;

/**
 * Toast 提示
 */
public class ToastUtil {

    /**
     * 使用应用上下文显示，可在任意线程调用
     */
    public static void toastFree(final String msg) {
        toastFree(msg, Toast.LENGTH_SHORT);
    }

    /**
     * @param timeoutDismiss Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG
     */
    public static void toastFree(final String msg, final int timeoutDismiss) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Config.getContext(), msg, timeoutDismiss).show();
            }
        });
    }

    public static void toastShort(Context context, @StringRes int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void toastShortInThread(final Activity activity, @StringRes final int resId) {
        toastShortInThread(activity, activity.getString(resId));
    }

    public static void toastShortInThread(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
