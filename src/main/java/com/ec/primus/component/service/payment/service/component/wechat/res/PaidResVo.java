/*
 * Serializable contract reporting a trade number, whether it was paid, and the paying account.
 */
package com.ec.primus.component.service.payment.service.component.wechat.res;

import java.io.Serializable;

public interface PaidResVo extends Serializable {

    String getTradeNo();

    Boolean isPaid();

    String getPayAccount();
}
