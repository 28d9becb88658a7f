/*
 * Callback reporting whether all requested permissions were granted, with per-permission results.
 */
package com.dravanex.car.permission;

/**
 * 权限检测回调
 */
public interface OnPermissionCheckCallback {
    void onFinish(boolean isPermittedAll, String[] permissions, int[] grantResults);
}
