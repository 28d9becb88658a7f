/*
 * Shows the splash screen with the last cached splash image and requests the required permissions.
 * When all are granted it initializes the network context and moves on once at least three seconds
 * have passed since creation; otherwise it shows a toast and finishes after 500 ms. The next
 * screen is MainActivity if the welcome pages have already been played, otherwise WelcomeActivity.
 */
package com.dravanex.car.functionModule.launch.view;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dravanex.applib.utils.AppUtils;
import com.dravanex.applib.utils.DeviceUtils;
import com.dravanex.applib.utils.ImageCacheUtil;
import com.dravanex.applib.utils.ToastUtil;
import com.dravanex.car.R;
import com.dravanex.car.common.ApplicationConfig;
import com.dravanex.car.common.BaseActivity;
import com.dravanex.car.common.MainApplication;
import com.dravanex.car.common.manager.SPManager;
import com.dravanex.car.permission.OnPermissionCheckCallback;
import com.dravanex.network.base.CxyNetworkContext;

public class SplashActivity extends BaseActivity {
    /**
     * Minimum splash time of 3000 ms.
     */
    private static final long MIN_SPLASH_DISP_TIME = 3 * 1000;

    private long startDispTime;         // 启动界面显示开始的时间
    private Handler mHandler = new Handler();
    private ImageView ivBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setFullScreen(this);

        setContentView(R.layout.activity_splash);

        // 在闪屏界面显示上次缓存的闪屏画面
        refreshSplash();

        setSubActivityBeforeOnResume(MainApplication.getStringById(R.string.page_splash));

        ApplicationConfig.checkApplicationConfig(this);

        // 记录启动界面显示开始的时间
        startDispTime = System.currentTimeMillis();

        // The start time is recorded before the permission request, so time spent in the
        // permission dialog counts toward the minimum splash time.
        checkPermission(new OnPermissionCheckCallback() {
            @Override
            public void onFinish(boolean isAllGranted, String[] deniedPermissions, int[] deniedPermissionCodes) {

                if(isAllGranted) {

                    CxyNetworkContext.init(getApplication(), DeviceUtils.getDeviceId());
                    delayToEnter();
                } else {

                    ToastUtil.toastFree("很抱歉，缺少必要的权限，应用将退出");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                }
            }
        }, getAppNecessaryPermissions());
    }

    private String[] getAppNecessaryPermissions () {

        return new String[] {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
    }

    // 刷新闪屏图片
    private void refreshSplash () {

        ivBody = findViewById(R.id.iv_body);
        // Loads the cached image 100 ms later; with no stored URL or no cached bitmap, the
        // layout's default image stays.
        ivBody.postDelayed(new Runnable() {
            @Override
            public void run() {

                String imageUrl = (String) SPManager.get("splash_image_url", "");
                if (!TextUtils.isEmpty(imageUrl)) {
                    Bitmap bitmap = ImageCacheUtil.getBitmapByUrl(imageUrl);

                    if (bitmap != null) {
                        ivBody.setImageBitmap(bitmap);
                    }

                }
            }
        }, 100);
    }

    // 延迟（以最小的启动显示时间）跳到首页
    private void delayToEnter () {
        long currentTime = System.currentTimeMillis();
        // Example: permissions granted 1200 ms after start posts enter with an 1800 ms delay;
        // granted at 4000 ms, enter runs at once.
        if (currentTime >= startDispTime + MIN_SPLASH_DISP_TIME) {
            enter();
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enter();
                }
            }, startDispTime + MIN_SPLASH_DISP_TIME - currentTime);
        }
    }

    private void enter () {

        // A delayed enter can fire after the activity has started finishing, so this return avoids
        // launching a second screen.
        if (isFinishing()) {
            return;
        }

        // The flag is written by the welcome page's start button, so after the welcome pages have
        // been played once, later launches go straight to MainActivity.
        if(SPManager.getAppSettingBoolean("function_scroller_played",false)) {

            MainActivity.enter(this);

        } else {

            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
        }

        // Finishing removes the splash from the back stack, so back from the next screen does not
        // return here.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 恢复图片加载组件
        MainApplication.getFinalBitmap().onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 暂停图片加载组件
        MainApplication.getFinalBitmap().onPause();
    }
}
