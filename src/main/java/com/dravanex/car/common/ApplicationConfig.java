package com.dravanex.car.common;

import android.app.Activity;

import com.dravanex.applib.utils.IOUtils;
import com.dravanex.applib.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 网关地址配置，读取自 assets/config.properties 的 SERVER_URL
 */
public class ApplicationConfig {

    private static final String PROP_KEY_SERVER_URL = "SERVER_URL";

    private static String server = "";

    public static void checkApplicationConfig(Activity activity) {
        InputStream inputStream = null;
        try {
            inputStream = activity.getAssets().open("config.properties");
            Properties properties = new Properties();
            properties.load(inputStream);
            server = properties.getProperty(PROP_KEY_SERVER_URL, "");
        } catch (IOException e) {
            LogUtils.e("ApplicationConfig", e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    public static String getServer() {
        return server;
    }
}
