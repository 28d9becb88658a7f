/*
 * Android device helpers: a persisted device identifier, dp/px conversion, screen width, and
 * connectivity checks. Methods without a Context parameter read Config.getContext(), so it must be
 * set before they are called. getDeviceId caches its result through BaseSpManager, so the
 * telephony service is queried only until a value has been stored.
 */
package com.dravanex.applib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dravanex.applib.global.Config;
import com.dravanex.applib.manager.BaseSpManager;

/**
 * Android 独有的方法
 */
public class DeviceUtils {
    private static final String TAG = DeviceUtils.class.getSimpleName();
    public static final int NETTYPE_NON = 0x00;
    public static final int NETTYPE_WIFI = 0x01;
    public static final int NETTYPE_CMWAP = 0x02;

    /**
     * 获取设备的标识号，结果会缓存起来；如果获取不到或者获取值为全0，则以当前时间生成一个标识
     */
    public static String getDeviceId() {
        // An empty stored value means no id has been saved yet.
        String deviceId = String.valueOf(BaseSpManager.get(BaseSpManager.DEVICEID, ""));
        if (TextUtils.isEmpty(deviceId)) {
            TelephonyManager tm = (TelephonyManager) Config.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
            // A null, blank or all-zero id such as "000000000000000" is replaced with "EMU" plus
            // IDGenerator.getIDByCurrentTime(12).
            if (deviceId == null || deviceId.trim().length() == 0 || deviceId.matches("0+")) {
                deviceId = "EMU" + IDGenerator.getIDByCurrentTime(12);
            }
            // Even a generated id is stored, so later calls return the same value instead of
            // creating a new one.
            BaseSpManager.set(BaseSpManager.DEVICEID, deviceId);
        }
        LogUtils.d(TAG, "deviceId=" + deviceId);
        return deviceId;
    }

    /**
     * 根据手机的分辨率从 dp(像素) 的单位 转成为 px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest integer. For
        // example, 3dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Uses the same rounding as dip2px. For example, 5px at density 1.5 gives 3.33 + 0.5,
        // truncated to 3 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取屏幕宽度(像素)
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * @return true 网络已连接 ; false 网络未连接
     */
    public static boolean isNetOpened() {
        ConnectivityManager cm = (ConnectivityManager) Config.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        // Returns true only when an active network exists and is connected; a network that is
        // still connecting returns false.
        if (active != null && active.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * 获取打开网络设置界面的Intent
     */
    public static Intent getNetworkServiceIntent() {
        Intent i = null;
        // API 14 and above open the main settings screen; lower versions open wireless settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            //API 14 及以上打开设置界面
            i = new Intent(Settings.ACTION_SETTINGS);
        } else {
            i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        }
        return i;
    }

    public static int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) Config.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        if (active == null) {
            return NETTYPE_NON;
        } else {
            switch (active.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    // A mobile network with non-empty extra info, such as an APN name, is reported
                    // as NETTYPE_CMWAP. A mobile network without it, and any type other than
                    // Wi-Fi, gives NETTYPE_NON.
                    if (!TextUtils.isEmpty(active.getExtraInfo())) {
                        return NETTYPE_CMWAP;
                    }
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    return NETTYPE_WIFI;
            }
        }
        return NETTYPE_NON;
    }
}
