// Stand-in for the maker's framework (not part of this component): the checked business exception.
package com.ec.primus.component.model.base.exception;

import com.ec.primus.commons.exception.ErrorCode;

public class BizBusinessException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public BizBusinessException(ErrorCode errorCode) {
        this(errorCode, errorCode.getMessage());
    }

    public BizBusinessException(ErrorCode errorCode, String message) {
        super(message);
        this.code = errorCode.getCode();
    }

    public int getCode() {
        return code;
    }
}
