/*
 * Shows toasts. The toastFree variants post to the main looper and use the application context, so
 * they work from any thread; the InThread variants go through the activity's runOnUiThread.
 */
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
        toastFree(msg, -1);
    }

    /**
     * @param timeoutDismiss 大于 0 时在这么多毫秒后关闭，否则按短时显示
     */
    public static void toastFree(final String msg, final int timeoutDismiss) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Toast toast = Toast.makeText(Config.getContext(), msg,
                        timeoutDismiss > 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.show();
                if (timeoutDismiss > 0) {
                    // This uses the same main-looper handler, so the cancel also runs on the main
                    // thread.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast.cancel();
                        }
                    }, timeoutDismiss);
                }
            }
        });
    }

    public static void toastShort(Context context, @StringRes int resId) {
        // Shows the toast directly with no thread switch, so it must be called on the main thread.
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
