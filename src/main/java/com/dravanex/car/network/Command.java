/*
 * Command names that each network call sends along with the server URL to select a gateway service
 * for version info, app settings or payment info.
 */
package com.dravanex.car.network;

public class Command {

    // 获取应用新版本信息
    public static final String APPGW_SERVICE_APPSERVICE_GETAPPNEWVERSIONINFO = "service.app.getAppNewVersionInfo";

    //获取应用设置配置
    public static final String APPGW_SERVICE_APPSERVICE_GETSETTINGS = "service.app.getSettings";

    // 获取微付通支付信息
    public static final String APPGW_SERVICE_WFT_PAY = "service.pay.getPayInfo";

}
