/*
 * Defines error code 12000, whose message reports a missing merchant trade configuration. Like the
 * sibling error enums, it returns a fixed code and message through ErrorCode.
 */
package com.ec.primus.component.model.payment.enums;

import com.ec.primus.commons.exception.ErrorCode;

/**
 * 交易类型错误
 */
public enum TradeTypeExceptionEnum implements ErrorCode {
    MERCHANT_TRADE_CONFIGURATION_NOT_FOUND(12000, "商户交易配置不存在");

    private final int code;
    private final String message;

    TradeTypeExceptionEnum(int code, String message) {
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
