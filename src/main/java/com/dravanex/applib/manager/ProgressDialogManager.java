/*
 * Static helpers that show and dismiss ProgressDialog instances. Every show path returns null for
 * a finishing Activity and puts the wait_a_minute string resource in place of an empty message.
 * The show overloads all funnel into the six-argument show, which fills in an indeterminate dialog
 * and a null cancel listener where these are left out. Callers keep the returned dialog, which may
 * be null, and later pass it to closePdIfExisted, which accepts null.
 */
package com.dravanex.applib.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.dravanex.applib.R;

/**
 * 进度条对话框管理类
 */
public class ProgressDialogManager {

	/**
	 * 关闭进度条
	 * 
	 * @param pd
	 *            对话框引用
	 */
	public static void closePdIfExisted(ProgressDialog pd) {
		// The isShowing check skips a dialog that is already closed; a null reference is ignored.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}


    /**
     * 在UI线程中关闭进度条
     *
     * @param activity
     * @param pd
     */
    public static void closePdIfExisted(final Activity activity, final ProgressDialog pd) {
        // Nothing is dismissed when the activity is null or finishing. Otherwise the dismissal
        // goes through runOnUiThread, which runs it at once on the UI thread or posts it for later
        // when called from another thread.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            });
        }

    }

	public static ProgressDialog showCancelPd(Activity activity, String title, String msg) {
		// The activity must not be null. A finishing activity yields null instead of a dialog.
		if (activity.isFinishing()) {
			return null;
		}
		if (TextUtils.isEmpty(msg)) {
			// Indeterminate and cancelable, so the user can close this dialog with the back key.
			return ProgressDialog.show(activity, title, activity.getResources().getString(R.string.wait_a_minute), true, true);
		}
		return ProgressDialog.show(activity, title, msg, true, true);
	}

	public static ProgressDialog showPd(Activity activity, String title, String msg) {
		if (activity.isFinishing()) {
			return null;
		}
		if (TextUtils.isEmpty(msg)) {
			// Same as showCancelPd but not cancelable, so only code such as closePdIfExisted can
			// close it.
			return ProgressDialog.show(activity, title, activity.getResources().getString(R.string.wait_a_minute), true, false);
		}
		return ProgressDialog.show(activity, title, msg, true, false);
	}

	/**
	 * Create and show a progress dialog.
	 * 
	 * @param context
	 *            the parent context
	 * @param title
	 *            the title text
	 * @param message
	 *            the message
	 * @param indeterminate
	 *            true if indeterminate and false otherwise
	 * @param cancelable
	 *            true if cancelable and false otherwise
	 * @return the progress dialog
	 */
	public static ProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		// The default text is filled in before the finishing check; getString works whether or not
		// the activity is finishing.
		if (TextUtils.isEmpty(message)) {
			message = context.getString(R.string.wait_a_minute);
		}
		// The context must be an Activity; any other Context makes this cast throw a
		// ClassCastException.
		Activity activity = (Activity) context;
		if (activity.isFinishing()) {
			return null;
		}
		return ProgressDialog.show(context, title, message, indeterminate, cancelable, cancelListener);
	}

	public static ProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
		return show(context, title, message, indeterminate, cancelable, null);
	}

	public static ProgressDialog show(Context context, CharSequence title, CharSequence message, boolean cancelable) {
		// Example: show(ctx, "Load", "", false) becomes show(ctx, "Load", "", true, false, null),
		// and the empty message is then replaced by wait_a_minute.
		return show(context, title, message, true, cancelable, null);
	}

	public static ProgressDialog show(Context context, CharSequence message, boolean cancelable) {
		return show(context, null, message, true, cancelable, null);
	}

	public static ProgressDialog show(Context context, @StringRes int msgResId, boolean cancelable) {
		// The resource is resolved here, before the finishing check, so an invalid id throws
		// Resources.NotFoundException even for a finishing activity.
		CharSequence msg = context.getString(msgResId);
		return show(context, null, msg, true, cancelable, null);
	}

	public static ProgressDialog show(Context context, boolean cancelable) {
		// A null message always falls back to the wait_a_minute text.
		return show(context, null, null, true, cancelable, null);
	}

}
