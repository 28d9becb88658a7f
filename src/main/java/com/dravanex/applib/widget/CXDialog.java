/*
 * Shows a bottom-anchored, full-width dialog whose title, message and two buttons come from a
 * CXDialogBuilder, or whose whole content is a custom view from it. The builder collects text,
 * styles, a click listener, a max height and an optional custom view; build passes itself to the
 * dialog, and onCreate reads it once when the dialog is first created. onCreate sets the content,
 * configures the window, fills the default layout's views only when no custom view is set, and
 * then posts a height check. Both buttons dismiss the dialog before reporting the click to the
 * listener.
 */
package com.dravanex.applib.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dravanex.applib.R;
import com.dravanex.applib.utils.DeviceUtils;

public class CXDialog extends Dialog {

    private Context mContext;

    /**
     * Null when the one-argument constructor is used; onCreate dereferences it, so setBuilder must
     * be called before the dialog is first shown.
     */
    private CXDialogBuilder builder;

    private TextView tvTitle;
    private TextView tvMsg;
    private Button btnConfirm;
    private Button btnCancel;
    /**
     * Either the builder's custom view or the inflated default layout; the posted height check
     * resizes it.
     */
    private View contentView;

    private Window mWindow;

    public CXDialog(Context context) {
        super(context);
        mContext = context;
    }

    public CXDialog(Context context, CXDialogBuilder builder) {
        super(context);
        this.builder = builder;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the context is gone, the dialog dismisses itself before any content is set, so the
        // view fields stay null.
        if (!checkContextIsAlive()) {
            dismiss();
            return;
        }
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (builder.getCustomContentView() != null) {
            contentView = builder.getCustomContentView();
        } else {
            contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_common_base, null);
        }

        setContentView(contentView);


        mWindow = getWindow();
        initWindow();

        // The view ids exist only in the default layout; with a custom view, the title, message
        // and button getters return null.
        if (builder.getCustomContentView() == null) {
            findViews();
            setupViews();
        }
        // A max height of 0 or less means no limit. The check is posted because the height is only
        // known after layout. The layout params are changed and a new layout is requested.
        final int maxHeight = builder.getMaxHeight();
        if (maxHeight > 0) {
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if (contentView.getHeight() > maxHeight) {
                        contentView.getLayoutParams().height = maxHeight;
                        contentView.requestLayout();
                    }
                }
            });
        }
    }

    /**
     * Any non-null context that is not an Activity counts as alive; an Activity counts only while
     * it is not finishing.
     */
    private boolean checkContextIsAlive() {
        if (mContext == null) {
            return false;
        }
        if (mContext instanceof Activity) {
            if (((Activity) mContext).isFinishing()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Spans the screen width at the bottom; the transparent background leaves only the content
     * view's own drawing visible.
     */
    private void initWindow() {
        WindowManager.LayoutParams layoutParams = mWindow.getAttributes();
        layoutParams.width = DeviceUtils.getScreenWidth(mContext);

        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        mWindow.setAttributes(layoutParams);
        mWindow.setBackgroundDrawableResource(android.R.color.transparent);
        mWindow.setWindowAnimations(R.style.DialogAnimBottom);

    }

    private void findViews() {

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnCancel = (Button) findViewById(R.id.btn_cancel);

    }

    private void setupViews() {


        // Null or empty text hides a view. Button labels default to the ok and cancel strings, so
        // a button is hidden only when its text is set to null or empty.
        if (TextUtils.isEmpty(builder.getTitle())) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(builder.getTitle());
            tvTitle.setVisibility(View.VISIBLE);
        }
        // Lets a long message scroll inside its TextView.
        tvMsg.setMovementMethod(new ScrollingMovementMethod());
        if (TextUtils.isEmpty(builder.getMsg())) {
            tvMsg.setVisibility(View.GONE);
        } else {
            tvMsg.setText(builder.getMsg());
            tvMsg.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(builder.getBtnCancelText())) {
            btnCancel.setVisibility(View.GONE);
        } else {
            btnCancel.setText(builder.getBtnCancelText());
            btnCancel.setVisibility(View.VISIBLE);
        }

        // -1 means keep the layout's color. Since -1 equals 0xFFFFFFFF, opaque white cannot be
        // chosen through TextStyle.
        if (builder.getBtnCancelTextStyle().color != -1) {
            btnCancel.setTextColor(builder.btnCancelTextStyle.color);
        }

        // The default -1 and any size of 0 or less keep the layout's text size.
        float sizeSp = builder.getBtnCancelTextStyle().sizeSp;
        if (sizeSp > 0) {
            btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        }


        if (TextUtils.isEmpty(builder.getBtnConfirmText())) {
            btnConfirm.setVisibility(View.GONE);
        } else {
            btnConfirm.setText(builder.getBtnConfirmText());
            btnConfirm.setVisibility(View.VISIBLE);
        }

        if (builder.getBtnConfirmTextStyle().color != -1) {
            btnConfirm.setTextColor(builder.getBtnConfirmTextStyle().color);
        }

        sizeSp = builder.getBtnConfirmTextStyle().sizeSp;
        if (sizeSp > 0) {
            btnConfirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        }

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed first, so the listener runs with the dialog already closing; it
                // receives the clicked button as the view.
                dismiss();
                if (builder.getOnDialogClickListener() != null) {
                    builder.getOnDialogClickListener().onClickConfirm(view);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (builder.getOnDialogClickListener() != null) {
                    builder.getOnDialogClickListener().onClickCancel(view);
                }
            }
        });

    }

    /**
     * Receives button clicks from the default layout only; a custom content view gets no listener
     * from the dialog.
     */
    public interface OnDialogClickListener {

        void onClickConfirm(View view);

        void onClickCancel(View view);

    }


    /**
     * Setters return the builder for chaining, except setMaxHeight, which returns void.
     */
    public static class CXDialogBuilder {

        private Context mContext;

        private String title;
        private String msg;

        private String btnConfirmText;
        private String btnCancelText;

        /**
         * Default styles hold color -1 and size -1, so the layout's own styling is kept.
         */
        private TextStyle btnConfirmTextStyle = new TextStyle();
        private TextStyle btnCancelTextStyle = new TextStyle();

        private OnDialogClickListener clickListener;

        /**
         * In pixels, since onCreate writes it straight into the layout params; -1 or 0 means no
         * limit.
         */
        private int maxHeight = -1;

        private View customContentView;


        /**
         * Fills both button labels from string resources, so both buttons show unless cleared.
         */
        public CXDialogBuilder(Context context) {
            this.mContext = context;

            btnConfirmText = this.mContext.getString(R.string.ok);
            btnCancelText = this.mContext.getString(R.string.cancel);
        }

        public View getCustomContentView() {
            return customContentView;
        }

        public CXDialogBuilder setCustomContentView(View customContentView) {
            this.customContentView = customContentView;
            return this;
        }

        /**
         * Inflated with no parent, so the layout root's layout_ attributes are not applied.
         */
        public CXDialogBuilder setCustomContentView(int layoutResID) {
            View v = LayoutInflater.from(mContext).inflate(layoutResID, null);
            return setCustomContentView(v);
        }

        public OnDialogClickListener getOnDialogClickListener() {
            return clickListener;
        }

        public CXDialogBuilder setOnDialogClickListener(OnDialogClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public CXDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getMsg() {
            return msg;
        }

        public CXDialogBuilder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        public CXDialogBuilder setMsg(int msgId) {
            return setMsg(mContext.getString(msgId));
        }

        public String getBtnConfirmText() {
            return btnConfirmText;
        }

        public CXDialogBuilder setBtnConfirmText(String btnConfirmText) {
            this.btnConfirmText = btnConfirmText;
            return this;
        }

        public CXDialogBuilder setBtnConfirmText(int btnConfirmTextId) {
            return setBtnConfirmText(mContext.getString(btnConfirmTextId));
        }

        /**
         * Must not be null, since setupViews reads its fields directly.
         */
        public CXDialogBuilder setBtnConfirmTextStyle(TextStyle btnConfirmTextStyle) {
            this.btnConfirmTextStyle = btnConfirmTextStyle;
            return this;
        }

        public CXDialogBuilder setBtnCancelTextStyle(TextStyle btnCancelTextStyle) {
            this.btnCancelTextStyle = btnCancelTextStyle;
            return this;
        }

        public String getBtnCancelText() {
            return btnCancelText;
        }

        public CXDialogBuilder setBtnCancelText(String btnCancelText) {
            this.btnCancelText = btnCancelText;
            return this;
        }

        public CXDialogBuilder setBtnCancelText(int btnCancelTextId) {
            return setBtnCancelText(mContext.getString(btnCancelTextId));
        }


        public TextStyle getBtnConfirmTextStyle() {
            return btnConfirmTextStyle;
        }

        public TextStyle getBtnCancelTextStyle() {
            return btnCancelTextStyle;
        }

        public int getMaxHeight() {
            return maxHeight;
        }

        public void setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
        }

        /**
         * Creates the dialog without showing it; the builder's later changes still count if they
         * happen before the first show.
         */
        public CXDialog build() {
            return new CXDialog(mContext, this);
        }

    }

    /**
     * Fields are package-private and read directly by CXDialog; -1 in either one means "not set".
     */
    public static class TextStyle {

        int color = -1;

        float sizeSp = -1;

        public TextStyle() {
        }

        public TextStyle(int color, float sizeSp) {
            this.color = color;
            this.sizeSp = sizeSp;
        }
    }

    public CXDialogBuilder getBuilder() {
        return builder;
    }

    /**
     * Takes effect only before onCreate runs; after that, the views are not refreshed from the new
     * builder.
     */
    public void setBuilder(CXDialogBuilder builder) {
        this.builder = builder;
    }

    /**
     * These getters return null until onCreate has filled in the default layout.
     */
    public TextView getTvMsg() {
        return tvMsg;
    }

    public Button getBtnConfirm() {
        return btnConfirm;
    }

    public Button getBtnCancel() {
        return btnCancel;
    }

}
