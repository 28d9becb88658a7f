/*
 * Reads the protocol key and key version from config.properties in assets, loading the file once
 * and caching it; missing keys give empty strings.
 */
package com.dravanex.network.base;

import com.dravanex.applib.utils.FileUtil;
import com.dravanex.applib.utils.LogUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * 加密协议的 key 及其版本，读取自应用 assets/config.properties
 */
public class ProtocolConfig {

    private static Properties properties;

    public static String getProtocolKey() {
        return getSettings().getProperty("PROTOCOL_KEY", "");
    }

    public static String getProtocolKeyVersion() {
        return getSettings().getProperty("PROTOCOL_KEY_VERSION", "");
    }

    private static synchronized Properties getSettings() {
        if (properties == null) {
            Properties loaded = new Properties();
            try {
                loaded.load(new StringReader(FileUtil.getInstance().readFromAssets("config.properties")));
            } catch (IOException e) {
                LogUtils.e("ProtocolConfig", e);
            }
            // Cached even when the read failed, so the file is not read again and both getters
            // then return empty strings.
            properties = loaded;
        }
        return properties;
    }
}
