/*
 * Holds the checked outcome of a refund notification, with the merchant refund number and the
 * channel trade number.
 */
package com.ec.primus.component.model.payment.vo.paymentorder;

import lombok.Data;

@Data
public class PaymentRefundNotifyValidateResultVO {
    private Boolean isRefund;
    private String mchRefundNO;
    private String tradeNO;
}
