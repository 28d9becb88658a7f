/*
 * Typed wrappers over BaseSpManager's get and set, used for application setting flags and
 * cache-time strings.
 */
package com.dravanex.car.common.manager;

import com.dravanex.applib.manager.BaseSpManager;

/**
 * 应用的本地存储：应用设置开关与缓存时间
 */
public class SPManager extends BaseSpManager {

    public static boolean getAppSettingBoolean(String key, boolean defaultValue) {
        // The stored value must be a Boolean; a key written with another type makes this cast
        // throw ClassCastException.
        return (Boolean) get(key, defaultValue);
    }

    public static boolean setAppSettingBoolean(String key, boolean value) {
        return set(key, value);
    }

    /**
     * 缓存时间（毫秒数的文本），没有时为空串
     */
    public static String getCacheTime(String key) {
        return (String) get(key, "");
    }

    public static boolean setCacheTime(String key, String time) {
        return set(key, time);
    }
}
