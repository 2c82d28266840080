/*
 * An exception for payment failures that adds no state of its own. Each constructor forwards the
 * message, an optional numeric code and an optional cause unchanged to BusinessSilentException.
 */
package com.ec.primus.component.service.payment.service.component.wechat.exceptions;

import com.ec.primus.commons.exception.BusinessSilentException;

public class PaymentException extends BusinessSilentException {

    private static final long serialVersionUID = -4878670451601455627L;



    public PaymentException(String message) {
        super(message);
    }

    public PaymentException(int exceptionCode, String message) {
        super(exceptionCode, message);
    }

    public PaymentException(int exceptionCode, String message, Throwable cause) {
        super(exceptionCode, message, cause);
    }

    public PaymentException(String message, Throwable cause) {
        super(message, cause);
    }

}
