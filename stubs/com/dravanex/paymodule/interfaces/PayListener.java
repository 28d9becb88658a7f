/*
 * Billing stand-in (the pay module, a payment service not rebuilt here): the payment result.
 */
package com.dravanex.paymodule.interfaces;

public interface PayListener {
    void callback(boolean result, String errMsg);
}
