/*
 * Builds a new PaymentOrderVO from a PaymentOrder through Spring's BeanUtils property copy; the
 * converter holds no state, and a null order makes the copy throw IllegalArgumentException.
 */
package com.ec.primus.component.service.payment.transfer;

import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderVO;
import com.ec.primus.component.service.payment.dao.po.PaymentOrder;

import java.util.function.Function;

import javax.annotation.Nonnull;

import org.springframework.beans.BeanUtils;

public class PaymentOrderToPaymentOrderVO implements Function<PaymentOrder, PaymentOrderVO> {
    @Nonnull
    @Override
    public PaymentOrderVO apply(PaymentOrder paymentOrder) {
        PaymentOrderVO paymentOrderVO = new PaymentOrderVO();
        BeanUtils.copyProperties(paymentOrder, paymentOrderVO);
        return paymentOrderVO;
    }
}
