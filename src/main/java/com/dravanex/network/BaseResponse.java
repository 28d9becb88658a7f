/*
 * Serializable holder for a response code, message and untyped data payload.
 */
package com.dravanex.network;

import java.io.Serializable;

public class BaseResponse implements Serializable {

    public String code = "";
    public String msg = "";
    public Object data = null;

}
