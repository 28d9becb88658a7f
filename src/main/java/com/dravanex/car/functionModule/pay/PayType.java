/*
 * Maps the raw channel and type strings to local enums with exact, case-sensitive matches;
 * "WEIFUTONG" and "1" are the only accepted values, and anything else, including null, yields
 * null.
 */
package com.dravanex.car.functionModule.pay;

import android.support.annotation.Nullable;

public class PayType {

    private PayType() {}

    @Nullable
    public static PayChannel getPayChannel(String channelStr) {
        if ("WEIFUTONG".equals(channelStr)) {
            return PayChannel.WFT;
        }
        return null;
    }

    @Nullable
    public static Type getType(String typeStr) {
        //目前只有微付通支付宝wap的支付
        if ("1".equals(typeStr)) {
            return Type.ZFB_WAP;
        }
        return null;
    }

    public enum PayChannel {
        WFT,  //微付通
    }

    public enum Type {
        ZFB_WAP // 支付宝wap
    }
}
