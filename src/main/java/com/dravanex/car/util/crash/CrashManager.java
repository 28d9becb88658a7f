/*
 * Installs a fresh CrashHandler as the process default uncaught-exception handler.
 */
package com.dravanex.car.util.crash;

/**
 * 异常捕获模块
 */
public class CrashManager {

    public static void start() {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }
}
