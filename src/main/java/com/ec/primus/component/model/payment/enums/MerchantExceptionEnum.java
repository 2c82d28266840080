/*
 * Defines the merchant error code 11000 and its fixed message, returned through getCode and
 * getMessage so the constant can be passed anywhere an ErrorCode is expected.
 */
package com.ec.primus.component.model.payment.enums;

import com.ec.primus.commons.exception.ErrorCode;

/**
 * 商户错误
 */
public enum MerchantExceptionEnum implements ErrorCode {
    MERCHANT_NOT_FOUND(11000, "商户不存在");

    private final int code;
    private final String message;

    MerchantExceptionEnum(int code, String message) {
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
