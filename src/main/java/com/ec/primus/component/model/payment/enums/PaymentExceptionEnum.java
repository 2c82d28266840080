/*
 * Defines the general parameter error code 10000; the code and message are fixed per constant and
 * returned unchanged by the ErrorCode getters.
 */
package com.ec.primus.component.model.payment.enums;

import com.ec.primus.commons.exception.ErrorCode;

/**
 * 支付错误
 */
public enum PaymentExceptionEnum implements ErrorCode {
    ILLEGAL_PARAMETER(10000, "参数错误");

    private final int code;
    private final String message;

    PaymentExceptionEnum(int code, String message) {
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
