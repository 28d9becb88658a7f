/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), a remote service not rebuilt here:
 * the share platforms.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    WEIXIN_FAVORITE
}
