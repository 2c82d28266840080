/*
 * Contract for objects that accept a signature string through one setter.
 */
package com.ec.primus.component.service.payment.service.component.wechat.res;

public interface SignAble {

    void setSign(String sign);

}
