/*
 * A checked exception that carries a message and an error code string. Constructors without a code
 * leave errCode as an empty string, and the setter maps null or empty to empty. Only the
 * constructors that take a code can store null.
 */
package com.dravanex.applib.global;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * 消息异常
 */
public class NormalException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * 编码
     */
    private String errCode = "";

    public NormalException(String message) {
        super(message);
    }

    public NormalException(String message, String errCode) {
        super(message);
        this.errCode = errCode;
    }

    public NormalException(String message, String errCode, Throwable cause) {
        super(message, cause);
        this.errCode = errCode;
    }

    public NormalException(String message, Throwable cause) {
        super(message, cause);
    }

    @NonNull
    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(@Nullable String errCode) {
        // TextUtils.isEmpty treats null and "" the same, so both end up as an empty code.
        if (TextUtils.isEmpty(errCode)) {
            this.errCode = "";
        } else {
            this.errCode = errCode;
        }
    }

    @Override
    public String toString() {
        // For example, new NormalException("timeout", "E1") prints as NormalException ErrCode:E1,
        // ErrMsg:timeout; a subclass shows its own simple name.
        return getClass().getSimpleName() + " ErrCode:" + errCode + ", ErrMsg:" + getMessage();
    }

}
