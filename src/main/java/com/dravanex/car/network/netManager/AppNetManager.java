/*
 * Calls the gateway for upgrade information and application settings, resolving the server URL
 * through the base class on each call.
 */
package com.dravanex.car.network.netManager;

import com.dravanex.car.network.Command;
import com.dravanex.network.NetWorkResponse;
import com.dravanex.network.NetworkManager;

import java.util.HashMap;
import java.util.Map;

public class AppNetManager extends BaseNetManager {

    /**
     * 检查应用升级
     */
    public static Map<String, String> checkUpgrade() {
        Map<String, String> appParams = new HashMap<>();
        appParams.put(DEVICE_TYPE, DEVICE_TYPE_VALUE);
        // Only deviceType=Android is sent, and bizData is returned as a string map without any
        // status check here.
        return NetworkManager.<Map<String, String>>post(getServerUrl(), Command.APPGW_SERVICE_APPSERVICE_GETAPPNEWVERSIONINFO, appParams).bizData;
    }

    /**
     * 获取应用配置信息(包括跳转点，申请modelname列表)
     */
    public static NetWorkResponse getAppSetting() {
        return NetworkManager.post(getServerUrl(), Command.APPGW_SERVICE_APPSERVICE_GETSETTINGS);
    }
}
