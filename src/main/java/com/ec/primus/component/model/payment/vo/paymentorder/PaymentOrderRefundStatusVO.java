/*
 * Reports one refund request's outcome; the mock sets processSuccess to true even when the refund
 * is unknown.
 */
package com.ec.primus.component.model.payment.vo.paymentorder;

import lombok.Data;

@Data
public class PaymentOrderRefundStatusVO {
    private String mchRefundNo;
    private String refundTradNo;
    private Boolean refundApplySuccess;
    private Boolean refundSuccess;
    private Boolean processSuccess;
}
