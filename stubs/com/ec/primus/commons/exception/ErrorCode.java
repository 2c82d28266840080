// Stand-in for the maker's framework (not part of this component): what every error enum carries.
package com.ec.primus.commons.exception;

public interface ErrorCode {

    int getCode();

    String getMessage();
}
