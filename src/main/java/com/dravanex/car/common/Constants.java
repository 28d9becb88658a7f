/*
 * Shared constants: the id and visible name of the notification channel.
 */
package com.dravanex.car.common;

public class Constants {

    /**
     * Android O 及以上的通知渠道
     */
    public static final String APP_CHANNEL_ID = "dravanex_car_notice";
    public static final String APP_CHANNEL_NAME = "应用通知";
}
