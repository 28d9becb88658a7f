/*
 * Empty subclass that uses the Umeng WeChat callback activity unchanged.
 */
package com.dravanex.car.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity  extends WXCallbackActivity {
}
