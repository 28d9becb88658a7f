/*
 * Hosts one BaseWebViewFragment, opened on the url and isPush extras of the launching Intent.
 * Activity results and the back key are routed to whichever such fragment the FragmentManager
 * currently holds.
 */
package com.dravanex.car.functionModule.webview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.dravanex.car.R;
import com.dravanex.car.common.BaseFragmentActivity;

public class CommonWebViewFragmentActivity extends BaseFragmentActivity {

    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview_fragment);
        mFragmentManager = getSupportFragmentManager();
        showFragment();
    }


    private void showFragment() {
        String url = getIntent().getStringExtra("url");
        boolean isPush = getIntent().getBooleanExtra("isPush", false);
        BaseWebViewFragment
                .setBaseWebViewFragmentToFragmentManager(mFragmentManager, url, isPush, false);
    }

    /**
     * Results go straight to the current fragment so flows it started get them; with no fragment
     * they are dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseWebViewFragment fragment = BaseWebViewFragment
                .getBaseWebViewFragmentInCurrentFragmentManager(mFragmentManager);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, and it is always consumed, while key repeats fall
        // through to super. The Activity finishes only when handleGoBack returns true.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (handleGoBack()) {
                if (!this.isFinishing()) {
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true, which finishes the Activity, when no fragment is attached; otherwise it
     * returns the fragment's own answer.
     */
    public boolean handleGoBack() {
        BaseWebViewFragment fragment = BaseWebViewFragment
                .getBaseWebViewFragmentInCurrentFragmentManager(mFragmentManager);
        if (fragment == null) {
            return true;
        }
        return fragment.handleGoBack();
    }

}
