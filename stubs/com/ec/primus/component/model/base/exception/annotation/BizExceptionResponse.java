// Stand-in for the maker's framework (not part of this component): names the error enums an endpoint answers with.
package com.ec.primus.component.model.base.exception.annotation;

import com.ec.primus.commons.exception.ErrorCode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BizExceptionResponse {

    Class<? extends ErrorCode>[] value();
}
