/*
 * Returns a payment order's status together with its keys, channel, trade type, amount, trade
 * number, payer account, payment time and refund request numbers.
 */
package com.ec.primus.component.model.payment.vo.paymentorder;

import com.ec.primus.component.model.payment.enums.PaymentStatusEnum;
import java.sql.Timestamp;
import java.util.List;

import lombok.Data;

@Data
public class PaymentStatusCheckRespVO {
    private String id;
    private String mchId;
    private String mchOrderNo;
    private String paymentChannel;
    private String tradeType;
    private Long amount;
    private PaymentStatusEnum paymentStatus;
    private String tradeNo;
    private String payAccount;
    private Timestamp paySuccessTime;
    private List<String> refundRequestNo;
}
