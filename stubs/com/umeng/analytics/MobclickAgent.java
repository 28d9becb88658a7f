/*
 * Stand-in for the Umeng statistics SDK (com.umeng.analytics), a remote service that is not
 * rebuilt here: each call is written to the log under the tag "MobclickAgent".
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Every method only writes a line to the log under TAG; unlike the Umeng SDK, nothing reaches the
 * remote statistics service.
 */
public class MobclickAgent {

    public static final String TAG = "MobclickAgent";

    public static class UMAnalyticsConfig {
        final String appKey;
        final String channel;

        public UMAnalyticsConfig(Context context, String appKey, String channel) {
            this.appKey = appKey;
            this.channel = channel;
        }
    }

    public static void openActivityDurationTrack(boolean enable) {
        Log.i(TAG, "openActivityDurationTrack " + enable);
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
        Log.i(TAG, "start appKey=" + config.appKey + " channel=" + config.channel);
    }

    public static void onPageStart(String pageName) {
        Log.i(TAG, "onPageStart " + pageName);
    }

    public static void onPageEnd(String pageName) {
        Log.i(TAG, "onPageEnd " + pageName);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }
}
