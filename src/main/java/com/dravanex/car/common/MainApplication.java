/*
 * Application entry point that stores itself in a static field, hands its context and debuggable
 * flag to applib's Config, then starts CrashManager and, when UmengManager reports it is enabled,
 * its statistics. The static getters rely on onCreate having run; before that the instance is
 * null.
 */
package com.dravanex.car.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import com.dravanex.applib.global.Config;
import com.dravanex.car.util.crash.CrashManager;
import com.dravanex.car.widget.umeng.UmengManager;

import net.tsz.afinal.FinalBitmap;

public class MainApplication extends Application {

    private static MainApplication instance;
    private static FinalBitmap finalBitmap;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup, so anything called below that reaches the static
        // getters already finds it set.
        instance = this;

        // applib (LogUtils, ImageCacheUtil, preferences) reads its context and debug flag from here
        Config.configSync(new Config.IConfigSync() {
            @Override
            public boolean syncDebugMode() {
                // True when the manifest marks the build debuggable.
                return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }

            @Override
            public Application syncApplicationContext() {
                return MainApplication.this;
            }
        });

        CrashManager.start();

        UmengManager.banUmengAutoAnalysis();
        if (UmengManager.isEnable()) {
            UmengManager.initUmengStatistic(this);
        }
    }

    public static Context getContext() {
        return instance;
    }

    public static String getStringById(@StringRes int resId) {
        return instance.getString(resId);
    }

    public static Drawable getDrawableById(@DrawableRes int resId) {
        return ContextCompat.getDrawable(instance, resId);
    }

    /**
     * 颜色资源对应的颜色值
     */
    public static int getColorResourceIdById(@ColorRes int resId) {
        // Returns the resolved ARGB color value, not a resource id.
        return ContextCompat.getColor(instance, resId);
    }

    public static synchronized FinalBitmap getFinalBitmap() {
        // Created lazily once; synchronized so that concurrent first calls share one instance.
        if (finalBitmap == null) {
            finalBitmap = FinalBitmap.create(instance);
        }
        return finalBitmap;
    }
}
