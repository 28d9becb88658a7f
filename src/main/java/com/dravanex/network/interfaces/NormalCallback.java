/*
 * Callback with a success path that carries data and a failure path that carries a message.
 */
package com.dravanex.network.interfaces;

public interface NormalCallback {

    void onSuccess(Object data);

    void onFail(String errorMsg);
}
