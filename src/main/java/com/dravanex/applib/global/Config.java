/*
 * Holds process-wide settings that configSync fills once: the caller's IConfigSync supplies the
 * application context and the debug flag, which are copied into static fields. Both getters throw
 * a RuntimeException carrying the Chinese hint message until configSync has run, so it must be
 * called first, as the message asks, in Application.onCreate().
 */
package com.dravanex.applib.global;

import android.app.Application;
import android.content.Context;

/**
 * 全局配置
 */

public class Config {

    /**
     * 配置同步异常提示
     */
    private static final String CONFIG_LOST_SYNC_ERR_STR = "配置未同步！请先在引用项目Application.onCreate()中调Config.configSync进行同步配置";

    /**
     * 应用上下文，注意不要用在Activity中
     */
    private static Context appContext;

    /**
     * 是否调试模式
     */
    private static boolean isDebugMode = true;

    /**
     * 配置同步类
     */
    private static IConfigSync configSync;

    /**
     * 配置同步接口
     */
    public interface IConfigSync {
        /**
         * 同步是否调试模式
         *
         * @return
         */
        boolean syncDebugMode();

        /**
         * 同步获取应用上下文，注意不要用于Activity中
         *
         * @return
         */
        Application syncApplicationContext();

    }

    /**
     * 配置同步
     *
     * @param configSync
     */
    public static void configSync(IConfigSync configSync) {
        // The sync object is only kept as the marker that the getters test; the two values are
        // read from it once, here, and are not refreshed later.
        Config.configSync = configSync;
        appContext = configSync.syncApplicationContext();
        isDebugMode = configSync.syncDebugMode();
    }

    /**
     * @return the isDebugMode
     */
    public static boolean isDebugMode() {
        // The true default of isDebugMode is never returned, because this check throws before any
        // sync has happened.
        if (configSync == null) throw new RuntimeException(CONFIG_LOST_SYNC_ERR_STR);
        return isDebugMode;
    }

    /**
     * 获取应用Context
     *
     * @return
     */
    public static Context getContext() {
        if (configSync == null) throw new RuntimeException(CONFIG_LOST_SYNC_ERR_STR);
        return appContext;
    }

}
