/*
 * Holds the merchant keys taken from a payment notification, used to locate the order.
 */
package com.ec.primus.component.model.payment.vo.paymentorder;

import lombok.Data;

@Data
public class PaymentPayNotifyParseResultVO {
    private String mchId;
    private String mchOrderNo;
}
