/*
 * Static holder for the application and device id used by the network code. Until init runs, the
 * application is null and the id is empty.
 */
package com.dravanex.network.base;

import android.app.Application;

/**
 * 网络库使用的应用上下文与设备标识，由应用在取得权限后初始化
 */
public class CxyNetworkContext {

    private static Application application;
    private static String deviceId = "";

    public static void init(Application app, String id) {
        application = app;
        deviceId = id;
    }

    public static Application getExternalApplicationContext() {
        return application;
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
