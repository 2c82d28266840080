/*
 * Reports whether a refund was accepted and completed, with the channel's refund trade number.
 */
package com.ec.primus.component.model.payment.vo.paymentorder;

import lombok.Data;

@Data
public class PaymentOrderRefundRespVO {
    private String outRefundNo;
    private Boolean refundApplySuccess;
    private Boolean refundSuccess;
    private String refundTradeNo;
}
