/*
 * Gateway business status check: only "0000" counts as success, and null does not.
 */
package com.dravanex.network;

/**
 * 网关业务状态码
 */
public class NetworkStatus {

    public static final String BIZ_OK = "0000";

    public static boolean isBizOk(String code) {
        return BIZ_OK.equals(code);
    }
}
