/*
 * Callback with one no-argument method that returns nothing.
 */
package com.dravanex.applib.interfaces;

/**
 * 异步加载回调
 */

public interface AsyncCallBack {
    void onFinish();
}
