/*
 * Billing stand-in (the pay module, a payment service not rebuilt here). The pay screen opens
 * and closes at once and answers unpaid; only a test's own call to setAnswerPaidForTest makes it
 * answer paid.
 */
package com.dravanex.paymodule.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravanex.paymodule.interfaces.PayListener;
import com.dravanex.paymodule.model.PayInfo;

public class PayActivity extends Activity {

    public static final String UNPAID_MESSAGE = "支付未完成";

    private static PayListener pendingListener;
    private static boolean answerPaid = false;

    public static void pay(Activity activity, PayInfo payInfo, PayListener listener) {
        pendingListener = listener;
        activity.startActivity(new Intent(activity, PayActivity.class));
    }

    public static void setAnswerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayListener listener = pendingListener;
        pendingListener = null;
        finish();
        if (listener != null) {
            listener.callback(answerPaid, answerPaid ? "" : UNPAID_MESSAGE);
        }
    }
}
