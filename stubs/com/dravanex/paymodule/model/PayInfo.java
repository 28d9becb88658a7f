/*
 * Billing stand-in (the pay module, a payment service not rebuilt here): what to pay with.
 */
package com.dravanex.paymodule.model;

public class PayInfo {
    public PayType payType;
    public String payKey = "";
}
