/*
 * Carries what creating a payment order takes: merchant and order keys, channel and trade type,
 * amount, client details, callback URL and expiry. The mock component reads only mchId, mchOrderNo
 * and amount.
 */
package com.ec.primus.component.model.payment.vo.paymentorder;

import java.sql.Timestamp;

import lombok.Data;

@Data
public class PaymentOrderCreateReqVO {
    private String mchId;
    private String mchOrderNo;
    private String paymentChannel;
    private String tradeType;
    private Long amount;
    private String currency;
    private String clientIp;
    private String device;
    private String subject;
    private String body;
    private String extra;
    private String appId;
    private String param1;
    private String param2;
    private String notifyUrl;
    private Timestamp expireTime;
}
