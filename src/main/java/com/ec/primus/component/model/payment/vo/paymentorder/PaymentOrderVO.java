/*
 * Returns the stored state of a payment order. This covers merchant and order keys, channel and
 * trade type, amount and status, and client details. It also holds the channel's trade number, the
 * refund request numbers, the last error, the callback URL with its notify count and last notify
 * time, and the expiry, payment and creation times.
 */
package com.ec.primus.component.model.payment.vo.paymentorder;

import com.ec.primus.component.model.payment.enums.PaymentStatusEnum;
import java.sql.Timestamp;
import java.util.List;

import lombok.Data;

@Data
public class PaymentOrderVO {
    private String id;
    private String mchId;
    private String mchOrderNo;
    private String paymentChannel;
    private String tradeType;
    private Long amount;
    private String currency;
    private PaymentStatusEnum paymentStatus;
    private String clientIp;
    private String device;
    private String subject;
    private String body;
    private String extra;
    private String appId;
    private String tradeNo;
    private List<String> refundRequestNo;
    private String errCode;
    private String errMsg;
    private String param1;
    private String param2;
    private String notifyUrl;
    private Byte notifyCount;
    private Timestamp lastNotifyTime;
    private Timestamp expireTime;
    private Timestamp paySuccessTime;
    private String payAccount;
    private Timestamp createTime;
}
