// Stand-in for the maker's framework (not part of this component): the unchecked business exception.
package com.ec.primus.commons.exception;

public class BusinessSilentException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int code;

    public BusinessSilentException(String message) {
        this(0, message);
    }

    public BusinessSilentException(int code, String message) {
        this(code, message, null);
    }

    public BusinessSilentException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public BusinessSilentException(String message, Throwable cause) {
        this(0, message, cause);
    }

    public BusinessSilentException(ErrorCode errorCode, String message) {
        this(errorCode.getCode(), message);
    }

    public int getCode() {
        return code;
    }
}
