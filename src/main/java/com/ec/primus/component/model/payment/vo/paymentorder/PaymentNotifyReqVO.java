/*
 * Carries a raw payment notification together with the name of its channel.
 */
package com.ec.primus.component.model.payment.vo.paymentorder;

import lombok.Data;

@Data
public class PaymentNotifyReqVO {
    private String paymentChannel;
    private String notifyData;
}
