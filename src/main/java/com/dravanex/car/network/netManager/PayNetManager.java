/*
 * Sends the caller's payment string to the payment-info command under the key pay_info and returns
 * the raw response.
 */
package com.dravanex.car.network.netManager;

import com.dravanex.car.network.Command;
import com.dravanex.network.NetWorkResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 微付通支付接口
 */
public class PayNetManager extends BaseNetManager {

    /**
     * 获取微付通支付信息
     */
    public static NetWorkResponse getPayInfo(String resValue){
        Map<String,String> params = new HashMap<>();
        params.put("pay_info",resValue);
        return post(Command.APPGW_SERVICE_WFT_PAY,params);
    }
}
