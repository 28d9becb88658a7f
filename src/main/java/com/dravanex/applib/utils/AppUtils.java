/*
 * Static helpers that start system activities and broadcasts, read the package's version, label
 * and manifest meta-data, and change window flags. Lookups that fail are logged through LogUtils
 * and return an empty string instead of throwing. Methods with no Context parameter take the
 * application context from Config, so they work only after the application has configured it.
 */
package com.dravanex.applib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.WindowManager;

import com.dravanex.applib.global.Config;

import java.io.File;

/**
 * 应用信息及常用系统操作
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * 渠道信息所在的 meta-data 名称
     */
    private static final String META_DATA_CHANNEL = "UMENG_CHANNEL";

    /**
     * 拨打电话
     */
    public static void callPhone(Context context, String phoneNumber) {
        // ACTION_CALL dials at once and needs the CALL_PHONE permission; the number is appended
        // unchanged, so any spaces or symbols in it go into the URI as they are.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        // A non-Activity context has no task to start into, and without FLAG_ACTIVITY_NEW_TASK
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 退出应用：关闭当前界面及其所在任务
     */
    public static void exit(Activity activity) {
        // Finishes this activity and every activity below it in the current task with the same
        // affinity; the process itself keeps running.
        activity.finishAffinity();
    }

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 当前安装的版本名称，读取失败时为空串
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, e);
            return "";
        }
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getChannel() {
        return getMetaDataValue(META_DATA_CHANNEL);
    }

    /**
     * 读取 application 的 meta-data，没有时为空串
     */
    public static String getMetaDataValue(String name) {
        Context context = Config.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A missing meta-data bundle and a missing key both give "". Numeric values come back
            // as text: android:value="7" is stored as an Integer and returned as "7".
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, e);
            return "";
        }
    }

    public static String getStringById(@StringRes int resId) {
        return Config.getContext().getString(resId);
    }

    public static Intent getInstallIntent(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // The flag is always added, so any Context can start the returned intent, as installApk
        // does.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void installApk(File apkFile, Context context) {
        context.startActivity(getInstallIntent(context, apkFile));
    }

    /**
     * 通知系统相册有新图片
     */
    public static void notifyAlbumChange(Context context, File imageFile) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
    }

    public static void setFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
