/*
 * Base activity that reports resume and pause to UmengManager under a page name and wraps runtime
 * permission requests. checkPermission asks only for the permissions that are not yet granted, and
 * keeps the callback until onRequestPermissionsResult delivers the outcome together with the
 * denied permissions.
 */
package com.dravanex.car.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dravanex.car.permission.OnPermissionCheckCallback;
import com.dravanex.car.widget.umeng.UmengManager;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {

    private static final int REQUEST_CODE_PERMISSIONS = 1000;

    /**
     * Defaults to the subclass's simple name. Resume and pause read the same field, so changing it
     * between them reports two different pages.
     */
    private String pageName = getClass().getSimpleName();
    private OnPermissionCheckCallback permissionCallback;

    /**
     * 设置统计用的页面名称，须在 onResume 之前调用
     */
    protected void setSubActivityBeforeOnResume(String pageName) {
        this.pageName = pageName;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengManager.umengResumeAndPageStart(this, pageName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengManager.umengPauseAndPageEnd(this, pageName);
    }

    /**
     * 申请尚未授予的权限，结果交给 callback：是否全部授予、被拒绝的权限及其结果码
     */
    protected void checkPermission(OnPermissionCheckCallback callback, String... permissions) {
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        if (notGranted.isEmpty()) {
            // When everything is already granted, the callback runs synchronously with empty
            // arrays and no dialog is shown.
            callback.onFinish(true, new String[0], new int[0]);
            return;
        }
        // Only one callback is held: a second call before the result arrives replaces the first,
        // which is then never called.
        permissionCallback = callback;
        ActivityCompat.requestPermissions(this, notGranted.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSIONS || permissionCallback == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        List<Integer> deniedCodes = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A missing result counts as denied. For example, permissions [CAMERA, RECORD_AUDIO]
            // with results [0, -1] yield false, denied [RECORD_AUDIO] and codes [-1].
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                deniedCodes.add(i < grantResults.length ? grantResults[i] : PackageManager.PERMISSION_DENIED);
            }
        }
        int[] codes = new int[deniedCodes.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = deniedCodes.get(i);
        }
        OnPermissionCheckCallback callback = permissionCallback;
        // The field is cleared before the call, so the callback can start another checkPermission
        // without having its new callback wiped afterwards.
        permissionCallback = null;
        callback.onFinish(denied.isEmpty(), denied.toArray(new String[0]), codes);
    }
}
