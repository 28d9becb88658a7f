/*
 * Pay-key fields parsed from the response's business data, each defaulting to an empty string.
 */
package com.dravanex.car.functionModule.pay;

import java.io.Serializable;

public class GetPayKeyResponse implements Serializable{
    public String pay_id = ""; //订单id
    public String pay_channel = ""; //支付渠道
    public String pay_type = ""; //支付类型
    public String pay_sign = ""; //支付串
}
