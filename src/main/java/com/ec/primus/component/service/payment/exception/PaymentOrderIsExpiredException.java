/*
 * Business exception for an expired payment order; it passes the caller's error code and message
 * unchanged to BizBusinessException.
 */
package com.ec.primus.component.service.payment.exception;

import com.ec.primus.commons.exception.ErrorCode;
import com.ec.primus.component.model.base.exception.BizBusinessException;

/**
 * 支付单已过期
 */
public class PaymentOrderIsExpiredException extends BizBusinessException {

    private static final long serialVersionUID = 1L;

    public PaymentOrderIsExpiredException(ErrorCode errorCode, String message) {
        super(errorCode, message);
    }
}
