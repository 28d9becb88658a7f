/*
 * Shows the welcome pages in a ViewPager, one fragment per image id, with a row of dots kept in
 * sync with the current page. Only the last page's fragment is built with its start button
 * enabled. With the single image added in init, there is one page and the dots are hidden.
 */
package com.dravanex.car.functionModule.launch.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dravanex.applib.utils.AppUtils;
import com.dravanex.applib.utils.DeviceUtils;
import com.dravanex.car.R;
import com.dravanex.car.common.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseFragmentActivity {

    /**
     * Drives both the number of dots and the number of pages, so it must be filled before
     * setupDots and getFragments run.
     */
    private List<Integer> imgIds = new ArrayList<Integer>();
    private ViewPager vp;
    private RadioGroup rg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setFullScreen(this);
        //初始化控件
        setContentView(R.layout.activity_welcome);
        findViews();

        //初始化控件的值
        init();
    }

    private void findViews() {

        vp = (ViewPager) findViewById(R.id.vp_welcome);
        rg = (RadioGroup) findViewById(R.id.rg_dot_welcome);
    }

    private void init() {

        // With only one image, there is one page and the dot row is hidden.
        imgIds.add(R.drawable.img_welcome_activity_img1);

        setupDots();

        VpAdapter adapter = new VpAdapter(getSupportFragmentManager(), getFragments());
        vp.setAdapter(adapter);
        // rg.check(position) works because each dot's id was set to its page index in setupDots.
        vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                rg.check(position);
            }
        });


    }

    private void setupDots() {
        // w is the pixel size of 1 dp, so each dot is 7 dp square with 5 dp on each side.
        int w = DeviceUtils.dip2px(this, 1);

        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(w * 7, w * 7);

        //2、设置RadioButton的margin
        params.setMargins(w * 5, 0, w * 5, 0);

        //3、根据图片的个数就能确定RadioButton的个数【for循环】
        for (int i = 0; i < imgIds.size(); i++) {
            RadioButton rb = new RadioButton(this);

            //3.1 干掉原生的RadioButton的效果
            rb.setButtonDrawable(android.R.color.transparent);

            //3.2 设置RadioButton的背景的dot
            rb.setBackgroundResource(R.drawable.common_selector_dot_gray_white);

            //3.3 设置RadioButton的ID
            rb.setId(i);

            //3.4 添加到RadioGroup里边
            rb.setLayoutParams(params);//设置宽和高和间距
            // Dots are not clickable, so they only reflect the page and tapping them cannot change
            // the selection.
            rb.setClickable(false);
            rg.addView(rb);//将RadioButton添加到RadioGroup中


        }
        //让第一个RadioButton默认显示白色
        rg.check(0);

        // With zero or one image the indicator would show nothing useful, so it is hidden.
        if (imgIds.size() <= 1) {

            rg.setVisibility(View.GONE);
        } else {

            rg.setVisibility(View.VISIBLE);
        }
    }

    private List<WelcomeFragment> getFragments() {

        List<WelcomeFragment> fragments = new ArrayList<>();

        for (int i = 0; i < imgIds.size(); i++) {

            // Only the last index gets true, e.g. three images give false, false, true; a single
            // image gives true.
            if (i < imgIds.size() - 1) {

                fragments.add(WelcomeFragment.newInstance(imgIds.get(i), false));

            } else {

                fragments.add(WelcomeFragment.newInstance(imgIds.get(i), true));

            }

        }

        return fragments;
    }


    //ViewPager适配器
    class VpAdapter extends FragmentPagerAdapter {
        /**
         * Holds the prebuilt fragments; getItem returns them by index rather than creating new
         * ones.
         */
        private List<WelcomeFragment> fragments;

        public VpAdapter(FragmentManager fm, List<WelcomeFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int index) {

            return fragments.get(index);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
