/*
 * Typed get and set on one private SharedPreferences file. The file is fetched through
 * Config.getContext() on every call, so Config.configSync must already have run or a
 * RuntimeException is thrown. The runtime type of the default or value argument picks the matching
 * SharedPreferences method; only Boolean, String, Integer and Long are handled.
 */
package com.dravanex.applib.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravanex.applib.global.Config;

/**
 * 本地SharedPreferences存储管理类
 */
public class BaseSpManager {

    /**
     * 设备号
     */
    public static final String DEVICEID = "deviceId";

    private static SharedPreferences getSp() {
        return Config.getContext().getSharedPreferences("cxy_merchant_default_share_preference", Context.MODE_PRIVATE);
    }

    public static Object get(String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            // The stored type must match the type of the default: reading a key saved as an
            // Integer with a Boolean default makes getBoolean throw a ClassCastException.
            return getSp().getBoolean(key, (boolean) defaultValue);
        } else if (defaultValue instanceof String) {
            return getSp().getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return getSp().getInt(key, (int) defaultValue);
        } else if (defaultValue instanceof Long) {
            return getSp().getLong(key, (long) defaultValue);
        } else {
            // Any other type, including a null default, returns the default untouched without
            // reading storage.
            return defaultValue;
        }
    }

    public static boolean set(String key, Object value) {
        if (value instanceof Boolean) {
            // commit() writes synchronously and its success result is returned; an unsupported or
            // null value writes nothing and returns false.
            return getSp().edit().putBoolean(key, (Boolean) value).commit();
        } else if (value instanceof String) {
            return getSp().edit().putString(key, (String) value).commit();
        } else if (value instanceof Integer) {
            return getSp().edit().putInt(key, (int) value).commit();
        } else if (value instanceof Long) {
            return getSp().edit().putLong(key, (long) value).commit();
        } else {
            return false;
        }
    }

}
