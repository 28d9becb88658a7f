/*
 * Loads SERVER_URL from config.properties in assets into a static field that getServer returns.
 * Until checkApplicationConfig runs, or if the key is missing, the server is an empty string.
 */
package com.dravanex.car.common;

import android.app.Activity;

import com.dravanex.applib.utils.FileUtil;
import com.dravanex.applib.utils.LogUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * 网关地址配置，读取自 assets/config.properties 的 SERVER_URL
 */
public class ApplicationConfig {

    private static final String PROP_KEY_SERVER_URL = "SERVER_URL";

    private static String server = "";

    public static void checkApplicationConfig(Activity activity) {
        Properties properties = new Properties();
        try {
            properties.load(new StringReader(FileUtil.getInstance().readFromAssets("config.properties")));
        } catch (IOException e) {
            LogUtils.e("ApplicationConfig", e);
        }
        // A failed read leaves the Properties empty, so the default "" replaces any earlier value.
        server = properties.getProperty(PROP_KEY_SERVER_URL, "");
    }

    public static String getServer() {
        return server;
    }
}
