/*
 * Wraps the MobclickAgent analytics calls in static helpers. Most helpers first check a
 * string-resource flag and do nothing unless it parses as true. Activity lifecycle hooks pair a
 * page start with a resume and a page end with a pause, and fragments can use the page-only
 * variants. Initialization and turning off automatic activity tracking are not gated by the flag.
 * Custom events are sent with the application context.
 */
package com.dravanex.car.widget.umeng;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dravanex.applib.utils.AppUtils;
import com.dravanex.car.R;
import com.dravanex.car.common.MainApplication;
import com.umeng.analytics.MobclickAgent;

public class UmengManager {

	public static boolean isEnable() {
		// Boolean.valueOf gives true only for the text "true" in any letter case, so any other
		// resource value turns statistics off.
		return Boolean.valueOf(MainApplication.getStringById(R.string.umeng_statistic_enable));
	}
	
    public static void banUmengAutoAnalysis() {
        // Turns off the SDK's own per-activity duration tracking, so page timing comes only from
        // the explicit page start and end calls below.
        MobclickAgent.openActivityDurationTrack(false);
    }

    public static void initUmengStatistic(Context context) {
        // The channel is read from the manifest meta-data entry UMENG_CHANNEL, and this runs
        // whether or not isEnable is true.
        MobclickAgent.startWithConfigure(
                new MobclickAgent.UMAnalyticsConfig(context,
                		"YOUR_UMENG_APP_KEY",
                		AppUtils.getMetaDataValue("UMENG_CHANNEL")));
    }

    /**
     * 调用友盟统计的onPageStart()和onResume()方法，最好在Activity的onResume直接调用
     * @param activity
     */
    public static void umengResumeAndPageStart(Activity activity, String pageName) {
    	if (!isEnable())
    		return;
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(activity);
    }

    /**
     * 调用友盟统计的onPageEnd()和onPause()方法
     * @param activity
     */
    public static void umengPauseAndPageEnd(Activity activity, String pageName) {
    	if (!isEnable())
    		return;
        // The page end is recorded before the pause, mirroring the start-then-resume order above.
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(activity);
    }

    /**
     * 调用友盟统计Activity的onResume()方法
     * @param activity
     */
    public static void umengResume(Activity activity) {
    	if (!isEnable())
    		return;
        MobclickAgent.onResume(activity);
    }

    /**
     * 调用友盟统计Activity的onPause()方法
     * @param activity
     */
    public static void umengPause(Activity activity) {
    	if (!isEnable())
    		return;
        MobclickAgent.onPause(activity);
    }
    
    /**
     * 调用友盟统计Activity的onPageStart()方法，通用方法，可以在framgment中使用
     * @param pageName
     */
    public static void umengPageStart(String pageName) {
    	if (!isEnable())
    		return;
    	MobclickAgent.onPageStart(pageName);
    }

    /**
     * 调用友盟统计Activity的onPageEnd()方法，通用方法，可以在framgment中使用
     * @param pageName
     */
    public static void umengPageEnd(String pageName) {
    	if (!isEnable())
    		return;
    	MobclickAgent.onPageEnd(pageName);
    }

    /**
     * 读取资源id对应的事件字符串，目前不上报统计事件
     * @param resId
     */
    public static void addUmengEvent(int resId) {
        MainApplication.getStringById(resId);
    }

    /**
     * 添加自定义的统计事件
     * <p>
     * 传入一个字符串作为事件的id
     * <p>
     * @param id
     */
    public static void addUmengEvent(String id) {
    	// A null or empty id, or disabled statistics, returns without sending an event.
    	if (!isEnable() || TextUtils.isEmpty(id))
    		return;
        // The application context lets an event be sent from code that holds no Activity.
        MobclickAgent.onEvent(MainApplication.getContext(), id);
    }
}
