/*
 * Requests a refund of an order; the mock keys refunds by mchOrderNo, refundNo and mchId.
 */
package com.ec.primus.component.model.payment.vo.paymentorder;

import lombok.Data;

@Data
public class PaymentOrderRefundReqVO {
    private String paymentOrderId;
    private String mchId;
    private String mchOrderNo;
    private String refundNo;
    private Long refundAmount;
    private String refundReason;
}
