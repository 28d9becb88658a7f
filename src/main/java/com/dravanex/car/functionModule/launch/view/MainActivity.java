/*
 * Hosts the app's web page. On create it keeps a weak reference to itself, starts a silent upgrade
 * check, requests the app settings and, on Android O and later, creates a notification channel.
 * The static settings callback looks for the entry URL setting and shows either the web fragment
 * for that URL or the error view, whose retry button requests the settings again. The back key
 * goes through handleGoBack to the web page's history or to an exit dialog, and activity results
 * are passed on to the web fragment.
 */
package com.dravanex.car.functionModule.launch.view;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravanex.car.R;
import com.dravanex.car.common.BaseFragmentActivity;
import com.dravanex.car.common.Constants;
import com.dravanex.car.common.MainApplication;
import com.dravanex.car.common.manager.AlertDialogManager;
import com.dravanex.car.common.task.GetAppSettingTask;
import com.dravanex.car.functionModule.upgrade.CheckUpgradeAsyncTask;
import com.dravanex.car.functionModule.webview.BaseWebViewFragment;
import com.dravanex.car.model.AppBaseSetting;
import com.dravanex.car.util.CommonUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.List;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private FragmentManager mFragmentManager;


    private ProgressBar pbCenter;

    private Button btnEmptyAction;
    private View errorView;
    private TextView tvErrorText;
    /**
     * Static so the static settings callback can reach the activity without holding it alive; each
     * onCreate overwrites it, so the callback always targets the newest instance.
     */
    private static WeakReference<MainActivity> mWeakReference;


    /**
     * A single static instance, so the duplicate check in GetAppSettingTask keeps it registered
     * once however many times the settings are requested; if the activity is gone it returns
     * without touching any view.
     */
    private static GetAppSettingTask.Callback getSettingCallBack = new GetAppSettingTask.Callback() {
        @Override
        public void callback(List<AppBaseSetting> settingList) {

            if(mWeakReference == null || mWeakReference.get() == null) {
                return;
            }

            MainActivity activity = mWeakReference.get();
            activity.hideCenterProgressBar();


            String entryUrl = "";
            // The first entry-URL setting wins; a failed request yields an empty list, leaves
            // entryUrl empty and so shows the error view.
            for (AppBaseSetting item:settingList
                 ) {
                if(item.isEntryUrlSetting()) {

                    entryUrl = item.getModelValue();
                    break;
                }
            }

            if(TextUtils.isEmpty(entryUrl)) {

                activity.showErrorView();
            } else {

                activity.hideErrorView();
                activity.showFragment(entryUrl);

            }
        }
    };

    /**
     * Shows a long toast for success, failure (with the error message) and cancel; nothing happens
     * on start.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        /**
         * @param platform 平台类型
         * @descrption 分享开始的回调
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @param platform 平台类型
         * @descrption 分享成功的回调
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {

            Toast.makeText(MainActivity.this,"成功了", Toast.LENGTH_LONG).show();

        }

        /**
         * @param platform 平台类型
         * @param t 错误原因
         * @descrption 分享失败的回调
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

            Toast.makeText(MainActivity.this,"失败" + t.getMessage(), Toast.LENGTH_LONG).show();

        }

        /**
         * @param platform 平台类型
         * @descrption 分享取消的回调
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {

            Toast.makeText(MainActivity.this,"取消了", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Starts with an intent carrying no extras, so showFragment reads isPush as false for this
     * path.
     */
    public static void enter(Activity activity) {

        Intent intent = new Intent();
        intent.setClass(activity, MainActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mFragmentManager = this.getSupportFragmentManager();

        // Set before the settings request starts, so the callback can find this instance when the
        // task finishes.
        mWeakReference = new WeakReference<>(this);

        // Views must be looked up first because getEntryUrlAndInitPage uses pbCenter and
        // errorView.
        initViewsAndSetListeners();

        checkUpgrade();// 后台，静默检查app版本升级

        getEntryUrlAndInitPage();// 获取入口url并初始化页面

        disposeAndroidONotifyBar();

    }

    /**
     * Android 8.0 及以上创建通知渠道
     */
    private void disposeAndroidONotifyBar() {

        // NotificationChannel exists only from API 26, so older versions skip channel creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String id = Constants.APP_CHANNEL_ID;
            String name = Constants.APP_CHANNEL_NAME;
            NotificationChannel mChannel = new NotificationChannel(id,
                    name, NotificationManager.IMPORTANCE_HIGH);

            mNotificationManager.createNotificationChannel(mChannel);
        }

    }

    @Override
    public void onClick(View v) {

        // Debounces the retry button so a double tap does not start two settings tasks, each of
        // which would run the callback and load the page again.
        if (CommonUtils.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_emptyAction:
                getEntryUrlAndInitPage();
                break;

            default:
                break;
        }
    }

    /**
     * 初始化view，并设置监听器
     */
    private void initViewsAndSetListeners() {

        pbCenter = findViewById(R.id.pb_center);
        btnEmptyAction = findViewById(R.id.btn_emptyAction);
        errorView = findViewById(R.id.view_empty);
        tvErrorText = findViewById(R.id.tv_emptyText1);

        tvErrorText.setText(MainApplication.getStringById(R.string.net_error));

        // 设置监听器
        btnEmptyAction.setOnClickListener(this);
    }

    private void getEntryUrlAndInitPage() {

        // Shows the spinner and hides the error view before each request; the callback hides the
        // spinner whatever the outcome.
        pbCenter.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        (new GetAppSettingTask(getSettingCallBack)).execute();

    }

    private void hideCenterProgressBar() {
        if(pbCenter != null)pbCenter.setVisibility(View.GONE);
    }

    private void showErrorView() {

        if(errorView != null) errorView.setVisibility(View.VISIBLE);
    }

    private void hideErrorView() {

        if(errorView != null) errorView.setVisibility(View.GONE);
    }

    /**
     * 后台，静默检查app版本升级
     */
    private void checkUpgrade() {

        CheckUpgradeAsyncTask task = new CheckUpgradeAsyncTask(this);
        task.execute();
    }

    private void showFragment(String url) {

        // The isPush extra comes from whoever launched this activity and defaults to false.
        boolean isPush = getIntent().getBooleanExtra("isPush", false);
        BaseWebViewFragment.setBaseWebViewFragmentToFragmentManager(mFragmentManager, url, isPush, true);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results go to the current web fragment only; with no web fragment attached they are
        // dropped.
        BaseWebViewFragment baseWebViewFragment = BaseWebViewFragment
                .getBaseWebViewFragmentInCurrentFragmentManager(mFragmentManager);

        if (null != baseWebViewFragment) {

            baseWebViewFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back always returns true, so the back key never closes the activity directly; only the
        // exit dialog does, and only when handleGoBack says there is nothing to go back to. Other
        // keys go on to the system.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && handleGoBack()) {

            AlertDialogManager.showExitDialog(MainActivity.this, "确定退出App?");
        }

        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

    }

    /**
     * Returns true when the app should offer to exit: no web fragment, a page titled "首页", or no
     * web history. Otherwise the fragment handles back itself and its own result decides, e.g. a
     * page with history and another title delegates to the fragment.
     */
    public boolean handleGoBack() {

        boolean isToExit = false;
        BaseWebViewFragment baseWebViewFragment = BaseWebViewFragment
                .getBaseWebViewFragmentInCurrentFragmentManager(mFragmentManager);
        if (baseWebViewFragment != null) {
            // Exact title match, so the home page offers exit even when the browser still has
            // history.
            if ("首页".equals(baseWebViewFragment.browser.getTitle())) {
                isToExit = true;
            } else if (!baseWebViewFragment.browser.canGoBack()) {
                isToExit = true;
            } else {
                isToExit = baseWebViewFragment.handleGoBack();
            }
        } else {
            isToExit = true;
        }

        return isToExit;
    }

}
