/*
 * Returns the created order's keys plus the channel's client parameters serialized as JSON.
 */
package com.ec.primus.component.model.payment.vo.paymentorder;

import lombok.Data;

@Data
public class PaymentOrderCreateRespVO {
    private String id;
    private String mchId;
    private String mchOrderNo;
    private String paymentSdkParametersJson;
}
