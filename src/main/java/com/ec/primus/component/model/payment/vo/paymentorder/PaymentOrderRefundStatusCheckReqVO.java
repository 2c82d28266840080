/*
 * Identifies the order whose refund statuses should be checked.
 */
package com.ec.primus.component.model.payment.vo.paymentorder;

import lombok.Data;

@Data
public class PaymentOrderRefundStatusCheckReqVO {
    private String paymentOrderId;
    private String mchId;
    private String mchOrderNo;
}
