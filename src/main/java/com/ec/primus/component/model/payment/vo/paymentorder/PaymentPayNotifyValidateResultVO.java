/*
 * Holds the checked outcome of a payment notification: paid flag, trade number, payment time and
 * payer account.
 */
package com.ec.primus.component.model.payment.vo.paymentorder;

import java.util.Date;

import lombok.Data;

@Data
public class PaymentPayNotifyValidateResultVO {
    private Boolean isPaid;
    private String tradeNO;
    private Date paidTime;
    private String payAccount;
}
