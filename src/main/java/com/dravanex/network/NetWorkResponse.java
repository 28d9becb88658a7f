/*
 * Generic result wrapper holding a success flag, error text and business payload, which Gson
 * converts to a requested class.
 */
package com.dravanex.network;

import com.google.gson.Gson;

import java.io.Serializable;

public class NetWorkResponse<T> implements Serializable {

    public boolean isSuccess = false;
    public String errorMsg = "";
    public T bizData;

    public <T> T getBizData(Class<T> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(bizData), clazz);
    }
}
