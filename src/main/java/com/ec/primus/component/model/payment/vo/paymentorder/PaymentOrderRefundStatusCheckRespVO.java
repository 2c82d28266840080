/*
 * Groups the per-refund statuses of one order; the mock fills only the status list.
 */
package com.ec.primus.component.model.payment.vo.paymentorder;

import java.util.List;

import lombok.Data;

@Data
public class PaymentOrderRefundStatusCheckRespVO {
    private String paymentOrderId;
    private String mchId;
    private String mchOrderNo;
    private List<PaymentOrderRefundStatusVO> paymentOrderRefundStatusVOs;
}
