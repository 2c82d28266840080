/*
 * Names the two kinds of third-party notification: payment and refund.
 */
package com.ec.primus.component.model.payment.enums;

/**
 * 第三方通知类型
 */
public enum PaymentNotifyTypeEnum {
    PAY,
    REFUND
}
