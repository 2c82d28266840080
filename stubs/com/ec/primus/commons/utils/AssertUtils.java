// Stand-in for the maker's framework (not part of this component): argument checks that throw BusinessSilentException.
package com.ec.primus.commons.utils;

import com.ec.primus.commons.exception.BusinessSilentException;
import com.ec.primus.commons.exception.ErrorCode;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

public final class AssertUtils {

    private AssertUtils() {
    }

    public static void isTrue(boolean expression, ErrorCode errorCode, String message) {
        if (!expression) {
            throw new BusinessSilentException(errorCode, message);
        }
    }

    public static void notNull(Object object, ErrorCode errorCode, String message) {
        isTrue(object != null, errorCode, message);
    }

    public static void hasText(String text, ErrorCode errorCode, String message) {
        isTrue(StringUtils.isNotBlank(text), errorCode, message);
    }

    public static void notEmpty(Collection<?> collection, ErrorCode errorCode, String message) {
        isTrue(collection != null && !collection.isEmpty(), errorCode, message);
    }
}
