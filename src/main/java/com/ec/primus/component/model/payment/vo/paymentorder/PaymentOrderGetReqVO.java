/*
 * Identifies an order by merchant id and merchant order number.
 */
package com.ec.primus.component.model.payment.vo.paymentorder;

import lombok.Data;

@Data
public class PaymentOrderGetReqVO {
    private String mchId;
    private String mchOrderNo;
}
