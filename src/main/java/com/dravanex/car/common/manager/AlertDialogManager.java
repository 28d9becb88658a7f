/*
 * Builds and shows a CXDialog with the given message. Its confirm button finishes the activity and
 * the activities below it with the same affinity through AppUtils.exit, while cancel adds no
 * action of its own.
 */
package com.dravanex.car.common.manager;

import android.app.Activity;
import android.view.View;

import com.dravanex.applib.utils.AppUtils;
import com.dravanex.applib.widget.CXDialog;

public class AlertDialogManager {

    /**
     * 退出确认：确定退出应用，取消留在当前界面
     */
    public static CXDialog showExitDialog(final Activity activity, String message) {
        CXDialog dialog = new CXDialog.CXDialogBuilder(activity)
                .setMsg(message)
                .setOnDialogClickListener(new CXDialog.OnDialogClickListener() {
                    @Override
                    public void onClickConfirm(View view) {
                        AppUtils.exit(activity);
                    }

                    @Override
                    public void onClickCancel(View view) {
                    }
                })
                .build();
        dialog.show();
        // The dialog is returned already showing, so the caller can dismiss it later.
        return dialog;
    }
}
