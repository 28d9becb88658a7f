/*
 * Checks, with MATCH_DEFAULT_ONLY as startActivity does, whether any activity can handle an
 * intent, so callers can avoid ActivityNotFoundException.
 */
package com.dravanex.car.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class IntentUtils {

    /**
     * 是否有能处理该 Intent 的界面
     */
    public static boolean isActivityIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
