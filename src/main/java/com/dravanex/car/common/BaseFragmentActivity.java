/*
 * Base FragmentActivity that calls UmengManager on resume and pause without a page name, unlike
 * BaseActivity, which passes one.
 */
package com.dravanex.car.common;

import android.support.v4.app.FragmentActivity;

import com.dravanex.car.widget.umeng.UmengManager;

public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        UmengManager.umengResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengManager.umengPause(this);
    }
}
