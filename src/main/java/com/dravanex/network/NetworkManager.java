/*
 * Posts a command and its params as one JSON object to the gateway through a shared
 * HttpClientManager and parses the reply into a NetWorkResponse. A non-200 status, or any
 * exception including a body Gson cannot parse, gives REQUEST_FAILED. Otherwise, success means the
 * gateway code is "0000".
 */
package com.dravanex.network;

import android.util.Log;

import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 网关请求：以 JSON 提交命令与参数，把网关的 BaseResponse 转成 NetWorkResponse
 */
public class NetworkManager {

    private static final String TAG = "CxyNetwork";
    private static final String KEY_COMMAND = "command";
    private static final String KEY_PARAMS = "params";
    private static final String REQUEST_FAILED = "网络请求失败，请检查网络";

    /**
     * 共用一个客户端，网关设置的 cookie 在请求之间保留
     */
    private static final HttpClientManager httpClient = new HttpClientManager();
    private static final Gson gson = new Gson();

    public static <T> NetWorkResponse<T> post(String url, String command) {
        // Sends an empty map, so params serialises as {}.
        return post(url, command, Collections.emptyMap());
    }

    @SuppressWarnings("unchecked")
    public static <T> NetWorkResponse<T> post(String url, String command, Object params) {
        NetWorkResponse<T> response = new NetWorkResponse<>();
        Map<String, Object> body = new HashMap<>();
        body.put(KEY_COMMAND, command);
        body.put(KEY_PARAMS, params);
        try {
            Map<String, String> result = httpClient.httpPost(url, gson.toJson(body));
            if (!String.valueOf(HttpURLConnection.HTTP_OK).equals(result.get(HttpClientManager.CODE))) {
                response.errorMsg = REQUEST_FAILED;
                // Returns before isSuccess is assigned, leaving whatever value NetWorkResponse
                // starts with.
                return response;
            }
            BaseResponse baseResponse = gson.fromJson(result.get(HttpClientManager.DATA), BaseResponse.class);
            response.isSuccess = NetworkStatus.isBizOk(baseResponse.code);
            // A null msg becomes "", so callers can use errorMsg without a null check.
            response.errorMsg = baseResponse.msg == null ? "" : baseResponse.msg;
            // The cast is unchecked and T is not verified here, so a mismatch only surfaces as
            // ClassCastException where the caller uses bizData.
            response.bizData = (T) baseResponse.data;
        } catch (Exception e) {
            Log.e(TAG, "", e);
            response.isSuccess = false;
            response.errorMsg = REQUEST_FAILED;
        }
        return response;
    }
}
