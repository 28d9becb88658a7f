/*
 * Overlays tip panels on an Activity window or inside a given container, and tracks through the
 * static isBusy flag whether one is showing. showExtraUI first cancels any busy panel. It then
 * either builds a full-window FrameLayout on the decor view through genTipLayout or appends a
 * FrameLayout to the parent, inflates the image, title, message and button layout into it, and
 * wires a click listener that removes the panel and runs the callback. Panels are tagged with
 * TIP_VIEW_ID so that hideExtraUI can find and remove them, and one isBusy flag serves all panels,
 * so only one is tracked at a time.
 */
package com.dravanex.applib.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravanex.applib.R;
import com.dravanex.applib.utils.DeviceUtils;
import com.dravanex.applib.utils.LogUtils;

import java.lang.reflect.Field;

/**
 * if tipManager be busy when user start a new task,the old task will be canceled. <p/>
 * TipManager是提示信息的管理类
 */
public class TipManager {

    protected static final String TAG = TipManager.class.getSimpleName();

    /*************************************************************
     * 展示面板的id
     ************************************************************/
    @IdRes
    private static final int TIP_VIEW_ID = Integer.MAX_VALUE;

    /**
     * 表明是否有提示面板正在显示，有则在显示新面板前先移除旧面板
     */
    public static boolean isBusy = false;

    /**
     * 获取基本的Layoutparams
     *
     * @return
     */
    public static FrameLayout.LayoutParams getBaseParams() {
        // Returns a new wrap_content LayoutParams in both directions on each call.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return lp;
    }

    public static ViewGroup showExtraUI(Activity activity, ViewGroup parent, int imageResId, String title, String msg,
                                        String btnText, final CallBack callBack) {
        // Passing -1 as extraTopPadding adds no extra padding; for a window panel this also makes
        // genTipLayout clear the panel's click listener.
        return showExtraUI(activity, -1, parent, imageResId, title, msg, btnText, callBack);
    }

    /**
     * @param activity
     * @param extraTopPadding 大于0时追加到面板顶部的间距（仅parent为空时使用）
     * @param parent 如果为空，面板加在整个窗口上
     * @param imageResId 图片资源id，大于0时显示
     * @param title 如果填空，则不显示标题
     * @param msg 如果填空，则不显示文字描述部分
     * @param btnText 如果btnText填空，则不显示按钮，同时点击扩展框消失
     * @param callBack
     */
    @SuppressLint("InflateParams")
    public static ViewGroup showExtraUI(Activity activity, int extraTopPadding, ViewGroup parent, int imageResId,
                                        String title, String msg, String btnText, final CallBack callBack) {
        // Removes a panel that is still marked busy, so that at most one tracked panel exists
        // before the new one is added.
        cancelCurrentTask(activity, parent);
        FrameLayout tipLayout;
        // A null parent gives a full-window panel on the decor view with status-bar top padding;
        // otherwise a match_parent FrameLayout with no padding or background is appended to
        // parent.
        if (parent == null) {
            tipLayout = genTipLayout(activity, null, false, extraTopPadding);
        } else {
            tipLayout = new FrameLayout(activity);
            setTipLayoutParams(tipLayout);
            parent.addView(tipLayout);
            // genTipLayout sets isBusy itself, so the flag is set here only for the parent branch.
            isBusy = true;
        }
        // The layout is inflated with a null root, so its root layout_ attributes are ignored and
        // the FrameLayout's default params apply when it is added.
        ViewGroup extraUiVi = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.vg_tipmanager_extra_ui, null);
        ImageView iv = (ImageView) extraUiVi.findViewById(R.id.iv_extra_ui);
        // Zero or a negative value leaves the layout's own image.
        if (imageResId > 0) {
            iv.setImageResource(imageResId);
        }

        final OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener removes its own panel from the same container it was added to,
                // then clears isBusy before it calls the callback.
                if (parent == null) {
                    ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                    decorView.removeView(tipLayout);
                } else {
                    parent.removeView(tipLayout);
                }
                TipManager.isBusy = false;
                if (callBack != null) {
                    callBack.callBack();
                }
            }
        };

        TextView tv = (TextView) extraUiVi.findViewById(R.id.tv_extra_ui_title);
        if (TextUtils.isEmpty(title)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(title);
        }
        tv = (TextView) extraUiVi.findViewById(R.id.tv_extra_ui_msg);
        if (TextUtils.isEmpty(msg)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(msg);
        }

        Button btn = (Button) extraUiVi.findViewById(R.id.btn_extra_ui);
        // Without button text the whole panel becomes the tap target and any tap dismisses it;
        // with button text only the button dismisses it.
        if (TextUtils.isEmpty(btnText)) {
            btn.setVisibility(View.GONE);
            tipLayout.setOnClickListener(clickListener);
        } else {
            btn.setText(btnText);
            btn.setOnClickListener(clickListener);
        }

        tipLayout.addView(extraUiVi);
        // The inflated content is returned, not its FrameLayout wrapper, so callers should dismiss
        // through hideExtraUI rather than removing this view.
        return extraUiVi;
    }

    public static void hideExtraUI(Activity activity) {
        // Searches the whole window for TIP_VIEW_ID; a null activity only clears the flag and
        // removes no panel.
        if (activity != null) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            hideExtraUI(decorView, decorView.findViewById(TIP_VIEW_ID));
        } else {
            isBusy = false;
        }
    }

    public static void hideExtraUI(ViewGroup parent) {
        if (parent != null) {
            // Only views under this parent are searched, so a panel elsewhere in the window stays
            // in place.
            hideExtraUI(parent, parent.findViewById(TIP_VIEW_ID));
        } else {
            isBusy = false;
        }
    }

    public static void hideExtraUI(ViewGroup parent, View targetView) {
        // When no panel is found the flag is still cleared, so it cannot stay stuck at true.
        if (targetView == null) {
            isBusy = false;
            return;
        }

        // The target is taken from its own parent, which can lie below the given one (a nested
        // panel or a wrapped overlay).
        if (parent == null || targetView.getParent() instanceof ViewGroup) {
            ((ViewGroup) targetView.getParent()).removeView(targetView);
        } else {
            parent.removeView(targetView);
        }
        isBusy = false;
    }

    /**
     * 在curView所在位置上叠加显示newView
     *
     * @param curView
     * @param newView
     * @return
     */
    public static View showExtraUI(View curView, View newView) {
        // 参数check
        if (curView == null || newView == null || newView.getContext() == null) {
            return null;
        }

        // Tagging the view with TIP_VIEW_ID lets hideExtraUI(ViewGroup) find and remove this
        // overlay later.
        newView.setId(TIP_VIEW_ID);
        // A view can have only one parent, so it is detached from any earlier one before it is
        // added again.
        if (newView.getParent() != null) {
            ((ViewGroup) newView.getParent()).removeView(newView);
        }
        // Inside a FrameLayout the overlay takes curView's params and is added last, so it draws
        // on top at the same place.
        if (curView.getParent() instanceof FrameLayout) {
            newView.setLayoutParams(curView.getLayoutParams());
            ((FrameLayout) curView.getParent()).addView(newView);
        } else if (curView.getParent() instanceof ViewGroup) {
            ViewGroup parentView = (ViewGroup) curView.getParent();
            // Otherwise curView is wrapped: a new FrameLayout takes its index and params and holds
            // curView, now match_parent, with newView on top. For example, a view at index 2 of a
            // LinearLayout is replaced there by the wrapper at index 2.
            int index = parentView.indexOfChild(curView);
            parentView.removeView(curView);
            FrameLayout frameLayout = new FrameLayout(newView.getContext());
            LayoutParams layoutParams = curView.getLayoutParams();
            frameLayout.setLayoutParams(layoutParams);
            curView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frameLayout.addView(curView);
            frameLayout.addView(newView);
            parentView.addView(frameLayout, index, layoutParams);
        } else {
            // A curView with no parent cannot host an overlay, so the error is logged and null is
            // returned.
            LogUtils.e(TAG, "ParentView is needed");
            return null;
        }
        return newView;
    }

    /**
     * 如果检测出忙碌则取消当前动作
     *
     * @param parent
     */
    private static void cancelCurrentTask(Activity activity, ViewGroup parent) {
        if (isBusy) {
            if (parent == null) {
                // With a null parent, the old panel is looked up in the whole window and taken
                // from its own parent, wherever it was added.
                hideExtraUI(activity);
            } else {
                // With a parent given, a busy panel attached somewhere else is not found and stays
                // in place, but isBusy is reset anyway.
                hideExtraUI(parent);
            }
            isBusy = false;
        }
    }

    public static FrameLayout genTipLayout(final Activity activity, final CallBack callBack, final boolean cancelable,
                                           int extraTopPadding) {
        // The panel always goes on the decor view, which spans the status bar area; this is why
        // the top padding starts at the status bar height.
        ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
        final FrameLayout tipLayout = new FrameLayout(activity);
        setTipLayoutParams(tipLayout);
        // cancelable picks the transparent30 background and adds a close button; otherwise the
        // background is fully transparent.
        if (cancelable) {
            tipLayout.setBackgroundResource(R.color.transparent30);
        } else {
            tipLayout.setBackgroundResource(android.R.color.transparent);
        }
        int statusBarHeight = getStatusBarHeight(activity);
        // A positive extraTopPadding is added to the top padding in pixels; for example, 75 plus a
        // 0 px status bar gives 75 px of padding.
        if (extraTopPadding > 0) {
            statusBarHeight += extraTopPadding;
        } else {
            // Setting even a null listener marks the view clickable, so the panel takes touches
            // and they do not reach the views beneath it.
            tipLayout.setOnClickListener(null);
        }
        tipLayout.setPadding(0, statusBarHeight, 0, 0);

        if (cancelable) {
            ImageButton ibClose = new ImageButton(activity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            ibClose.setLayoutParams(layoutParams);
            // 16 dp is converted to pixels, so the close button's touch area scales with screen
            // density.
            int padding = DeviceUtils.dip2px(activity, 16);
            ibClose.setPadding(padding, padding, padding, padding);
            ibClose.setBackgroundResource(R.drawable.button_tip_close);
            ibClose.setImageResource(R.drawable.icon_close);
            ibClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The panel is emptied and hidden, then removed from the decor view it was added to.
                    tipLayout.removeAllViews();
                    tipLayout.setVisibility(View.GONE);
                    ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                    decorView.removeView(tipLayout);
                    TipManager.isBusy = false;
                    if (callBack != null) {
                        callBack.callBack();
                    }
                }
            });
            tipLayout.addView(ibClose);
        }

        // Added last to the decor view, so the panel is drawn above the content; isBusy is set
        // only after it is attached.
        parent.addView(tipLayout);
        TipManager.isBusy = true;
        return tipLayout;
    }

    /**
     * 设置tipLayout的layoutParams
     *
     * @param tipLayout
     * @return
     */
    private static LayoutParams setTipLayoutParams(FrameLayout tipLayout) {
        LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        tipLayout.setLayoutParams(layoutParams);
        // Every panel shares the same id, so findViewById returns only the first match when more
        // than one is attached.
        tipLayout.setId(TIP_VIEW_ID);
        return layoutParams;
    }

    /**
     * Reads the status_bar_height dimension id by reflection on com.android.internal.R$dimen and
     * converts it to pixels with the caller's resources. Any failure prints the stack trace and
     * leaves 0, and the panel then gets no status-bar padding.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            // An instance is created only to read the field's value; its toString is then parsed
            // back into the int resource id.
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Called after a panel removes itself through its own click or close listener; hideExtraUI
     * never calls it.
     */
    public interface CallBack {
        void callBack();
    }

}
