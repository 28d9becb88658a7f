/*
 * Fetches the app settings from the network on a background thread and turns each entry of the
 * response's settingList into an AppBaseSetting. It then hands that list to every registered
 * callback on the main thread. Callbacks sit in one static list shared by all instances, so a
 * callback registered through the constructor or addCallback is called on every later run.
 * isLoading is set true before a run and false after all callbacks have returned.
 */
package com.dravanex.car.common.task;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravanex.applib.utils.LogUtils;
import com.dravanex.car.model.AppBaseSetting;
import com.dravanex.car.network.netManager.AppNetManager;
import com.dravanex.network.NetWorkResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetAppSettingTask extends AsyncTask<String, Integer, List<AppBaseSetting>> {

    /**
     * Static and never cleared; a callback is kept once, so every later run calls each registered
     * callback once, including ones added by earlier constructors.
     */
    private static List<Callback> mCallbacks = new ArrayList<>();

    public static String SETTING_LIST = "settingList";
    public static final String DATA = "data";

    public static String MODEL_NAME = "modelName";
    public static String MODEL_VALUE = "modelValue";
    public static String UMENG_EVENT = "umengEvent";

    public static boolean isLoading = false;

    public GetAppSettingTask(@Nullable Callback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    @Override
    protected void onPreExecute() {
        isLoading = true;
        super.onPreExecute();
    }

    @Override
    protected List<AppBaseSetting> doInBackground(String... strings) {

        // Runs on the background thread, so the network call never blocks the UI.
        NetWorkResponse appSetting = AppNetManager.getAppSetting();
        return handleRsp(appSetting);

    }

    @Override
    protected void onPostExecute(List<AppBaseSetting> appBaseSettings) {

        // Runs on the main thread after doInBackground, so callbacks may touch views; each
        // callback gets the same list instance, which is empty when the request or parsing failed.
        for (Callback callback :
                mCallbacks) {
            callback.callback(appBaseSettings);
        }
        isLoading = false;

        super.onPostExecute(appBaseSettings);
    }

    /**
     * Registers without starting a run; null and any callback already in the list (by equals) are
     * ignored, so registering twice still gives one call per run.
     */
    public static void addCallback(Callback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public static interface Callback {
        void callback(List<AppBaseSetting> settingList);
    }

    @NonNull
    private List<AppBaseSetting> handleRsp(NetWorkResponse appSetting) {
        List<AppBaseSetting> settingList = new ArrayList<>();
        try {
            if (appSetting.isSuccess) {
                Map data = (Map) appSetting.bizData;


                // A missing settingList key gives null here, and the loop then throws, so the
                // result is an empty list rather than a crash.
                List<Map> list = (List<Map>) data.get(SETTING_LIST);
                for (Map item: list
                     ) {

                    // Missing values become empty strings and non-string values go through
                    // toString, so a numeric 1 is stored as "1".
                    String umengEvent = item.get(UMENG_EVENT) == null ? "" : item.get(UMENG_EVENT).toString();
                    String modelName = item.get(MODEL_NAME) == null ? "" : item.get(MODEL_NAME).toString();
                    String modelValue = item.get(MODEL_VALUE) == null ? "" : item.get(MODEL_VALUE).toString();

                    AppBaseSetting setting = new AppBaseSetting();
                    setting.setModelName(modelName);
                    setting.setModelValue(modelValue);
                    setting.setUmengEvent(umengEvent);
                    settingList.add(setting);

                }


            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
        return settingList;
    }

}
