/*
 * Shared base for the request helpers that defines the parameter key names and fixed values
 * requests carry. It looks up the server URL from the application config on every call and wraps
 * the network library's post so subclasses pass only a command and an optional map. normalCallback
 * turns a finished response into either a success call or a failure call with a user-facing
 * message.
 */
package com.dravanex.car.network.netManager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dravanex.car.R;
import com.dravanex.car.common.ApplicationConfig;
import com.dravanex.car.common.MainApplication;
import com.dravanex.car.util.CommonUtils;
import com.dravanex.network.BaseResponse;
import com.dravanex.network.NetWorkResponse;
import com.dravanex.network.NetworkManager;
import com.dravanex.network.NetworkStatus;
import com.dravanex.network.interfaces.NormalCallback;

import java.util.Collections;
import java.util.Map;

public class BaseNetManager {

    public final static String VERSION = "version";                 // 版本
    public final static String COMMAND = "command";                 // 命令
    public final static String PARAMS = "params";                   // 参数

    public final static String APP_NAME = "appName";                // 客户端名称
    /**
     * Computed once, when this class is first loaded, by reading the app's config asset.
     */
    public final static String APP_NAME_VALUE = CommonUtils.getAppName();            // 客户端名称
    public static final String APP_CHANNEL = "channel";                // 渠道

    public final static String APP_VERSION = "appVersion";          // 客户端版本
    public final static String DEVICE_MODEL = "deviceModel";        // 设备型号
    public final static String DEVICE_ID = "deviceId";              // 设备唯一标识
    public final static String OS_VERSION = "osVersion";            // 操作系统版本

    public final static String ACCOUNT_ID = "accountId";            // 用户ID
    public final static String USER_AGENT = "userAgent";            // UA
    public final static String TOKEN = "token";                     // token
    public final static String DEVICE_TYPE = "deviceType";          // 设备系统
    public final static String DEVICE_TYPE_VALUE = "Android";

    public final static String LATITUDE = "latitude";               // 当前纬度
    public final static String LONGITUDE = "longitude";             // 当前经度
    public final static String CITY_NAME = "cityName";              // 当前城市名称
    public final static String CITY_CODE = "cityCode";              // 当前城市编码

    public static Gson gson = new Gson();

    public BaseNetManager() {
    }

    public static String getServerUrl() {
        return ApplicationConfig.getServer();
    }

    protected static NetWorkResponse post(String command, Object data) {
        // Any non-Map payload, null included, is replaced by an empty map, so the network layer
        // always receives a Map. A String or list argument is dropped this way.
        if (!(data instanceof Map)) {
            data = Collections.EMPTY_MAP;
        }

        return NetworkManager.post(getServerUrl(), command, data);
    }

    protected static NetWorkResponse post(String command) {
        return NetworkManager.post(getServerUrl(), command);
    }

    protected static void normalCallback(BaseResponse result, NormalCallback callback) {
        // A business-OK code forwards the payload to onSuccess, and any other code leads to a
        // single onFail call.
        if (NetworkStatus.isBizOk(result.code)) {
            callback.onSuccess(result.data);
        } else {
            String errorMsg = result.msg;
            // A null or empty server message falls back to the localized generic network-error
            // string.
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = MainApplication.getStringById(R.string.net_error);
            }
            callback.onFail(errorMsg);
        }
    }
}
