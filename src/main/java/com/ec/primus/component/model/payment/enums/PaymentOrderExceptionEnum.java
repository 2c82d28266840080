/*
 * Lists the payment order error codes, numbered 13000 to 13005 in declaration order. They cover a
 * missing order and the states that block an operation: expired, already paid, not yet paid,
 * refunded and not payable. Each constant returns its fixed code and message through ErrorCode.
 */
package com.ec.primus.component.model.payment.enums;

import com.ec.primus.commons.exception.ErrorCode;

/**
 * 支付单错误
 */
public enum PaymentOrderExceptionEnum implements ErrorCode {
    PAYMENT_ORDER_NOT_FOUND(13000, "支付单不存在"),
    PAYMENT_ORDER_IS_EXPIRED(13001, "支付单已过期"),
    PAYMENT_ORDER_IS_PAID(13002, "支付单已支付"),
    PAYMENT_ORDER_IS_NOT_PAID(13003, "支付单未支付"),
    PAYMENT_ORDER_IS_REFUNDED(13004, "支付单已退款"),
    PAYMENT_ORDER_IS_NOT_PAYABLE(13005, "支付单不可支付");

    private final int code;
    private final String message;

    PaymentOrderExceptionEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
