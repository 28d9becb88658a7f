/*
 * Billing stand-in (the pay module, a payment service not rebuilt here): channel and type.
 */
package com.dravanex.paymodule.model;

public class PayType {

    public enum PayChannel {
        WFT
    }

    public enum Type {
        ZFB_WAP
    }

    public final PayChannel payChannel;
    public final Type type;

    public PayType(PayChannel payChannel, Type type) {
        this.payChannel = payChannel;
        this.type = type;
    }
}
