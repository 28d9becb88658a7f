/*
 * Fetches payment info for a source string on a background thread, then starts payment or reports
 * an error through OnFinishListener. A progress dialog is shown in onPreExecute and closed first
 * thing in onPostExecute. The server's channel and type strings are mapped through PayType, and
 * only a supported combination with a non-empty sign launches PayActivity. The Activity is held
 * weakly, and if it has gone or is finishing, no dialog is shown and no listener is called. The
 * static isWorking flag is shared by all instances: it is set before the request and cleared on
 * every exit from onPostExecute.
 */
package com.dravanex.car.functionModule.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dravanex.applib.manager.ProgressDialogManager;
import com.dravanex.applib.utils.StringUtil;
import com.dravanex.car.R;
import com.dravanex.car.network.netManager.PayNetManager;
import com.dravanex.network.NetWorkResponse;
import com.dravanex.paymodule.interfaces.PayListener;
import com.dravanex.paymodule.model.PayInfo;
import com.dravanex.paymodule.view.PayActivity;

import java.lang.ref.WeakReference;

public class GetPayInfoTask extends AsyncTask<Void, Void, NetWorkResponse> {

    private String mPayInfoSource = "";
    private WeakReference<Activity> mActivityWeakReference;
    private GetPayInfoTask.OnFinishListener mOnFinishListener;

    private ProgressDialog waitingPd = null;
    public static boolean isWorking = false;

    public GetPayInfoTask(Activity activity, String payInfoSource, OnFinishListener onFinishListener) {
        mPayInfoSource = payInfoSource;
        mOnFinishListener = onFinishListener;
        // With a null activity the reference stays null, so isActivityValid is false and the task
        // runs silently without calling the listener.
        if (activity != null) {
            mActivityWeakReference = new WeakReference<>(activity);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isWorking = true;
        if ((waitingPd == null || !waitingPd.isShowing()) && isActivityValid()) {
            waitingPd = ProgressDialogManager.show(mActivityWeakReference.get(), true);
        }
    }

    @Override
    protected NetWorkResponse doInBackground(Void... voids) {
        return PayNetManager.getPayInfo(mPayInfoSource);
    }

    @Override
    protected void onPostExecute(NetWorkResponse response) {
        super.onPostExecute(response);
        // Closed before any early return, so the dialog never outlives the task even when the
        // Activity is gone.
        ProgressDialogManager.closePdIfExisted(waitingPd);
        if (!isActivityValid()) {
            isWorking = false;
            return;
        }

        if (null == mOnFinishListener) {
            isWorking = false;
            return;
        }

        String errorMsg = StringUtil.nullToEmpty(response.errorMsg);
        GetPayKeyResponse getPayKeyResponse = (GetPayKeyResponse) response.getBizData(GetPayKeyResponse.class);
        // Failure means either the request failed or the business data did not parse into
        // GetPayKeyResponse; an empty server message falls back to the net_error string.
        if (! (response.isSuccess && getPayKeyResponse != null)) {
            errorMsg = TextUtils.isEmpty(errorMsg) ? mActivityWeakReference.get().getString(R.string.net_error) : errorMsg;
            mOnFinishListener.onError(errorMsg);
            isWorking = false;
            return;
        }

        String payChannel = StringUtil.nullToEmpty(getPayKeyResponse.pay_channel);
        String payType = StringUtil.nullToEmpty(getPayKeyResponse.pay_type);
        String payKey = StringUtil.nullToEmpty(getPayKeyResponse.pay_sign);
        // Example: pay_channel "WEIFUTONG", pay_type "1" and a non-empty pay_sign pass; any other
        // channel or type maps to null and goes to the error branch.
        if (isPaySupportPay(PayType.getPayChannel(payChannel), PayType.getType(payType), payKey)) {
            PayInfo payInfo = new PayInfo();
            //目前只有微付通支付宝wap的支付
            if (PayType.getPayChannel(payChannel) == PayType.PayChannel.WFT && PayType.getType(payType) == PayType.Type.ZFB_WAP) {
                payInfo.payType = new com.dravanex.paymodule.model.PayType(com.dravanex.paymodule.model.PayType.PayChannel.WFT, com.dravanex.paymodule.model.PayType.Type.ZFB_WAP);
                payInfo.payKey = payKey;
            }
            // The listener is checked again inside the callback because payment finishes later,
            // after isWorking has already been cleared below.
            PayActivity.pay(mActivityWeakReference.get(), payInfo, new PayListener() {
                @Override
                public void callback(boolean result, String errMsg) {
                    if (null != mOnFinishListener) {
                        if (result) {
                            mOnFinishListener.onSuccess();
                        } else {
                            mOnFinishListener.onError(errMsg);
                        }
                    }
                }
            });
        } else {
            // Reached on a successful response with an unsupported channel, type or empty sign, so
            // errorMsg usually falls back to net_error here.
            errorMsg = TextUtils.isEmpty(errorMsg) ? mActivityWeakReference.get().getString(R.string.net_error) : errorMsg;
            mOnFinishListener.onError(errorMsg);
        }

        isWorking = false;
    }

    /**
     * 判断是否支持该支付方式
     * @param payChannel 支付渠道
     * @param payType 支付类型
     * @param payKey 支付串
     */
    private static boolean isPaySupportPay(PayType.PayChannel payChannel, PayType.Type payType, String payKey) {
        return payChannel != null && payType != null && !TextUtils.isEmpty(payKey)
                && payChannel == PayType.PayChannel.WFT && payType == PayType.Type.ZFB_WAP;
    }

    /**
     * 判断当前已绑定的activity是否有效（未被显式销毁）
     * @return 有效与否
     */
    private boolean isActivityValid() {
        // Valid means the reference was set, the Activity has not been collected, and it is not
        // finishing.
        return mActivityWeakReference != null
                && mActivityWeakReference.get() != null
                && !mActivityWeakReference.get().isFinishing();
    }

    /**
     * On fetch failures onError gets a non-empty message; on a failed payment it gets whatever
     * message the pay module passes.
     */
    public interface OnFinishListener {
        void onSuccess();
        void onError(@NonNull String errorMsg);
    }

}
