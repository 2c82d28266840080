/*
 * Bundles what registering a channel needs: the channel, its trade types and the component that
 * implements its payment operations.
 */
package com.ec.primus.component.model.payment.vo;

import com.ec.primus.component.model.payment.service.IPaymentServiceComponent;

import java.util.Collection;

import lombok.Data;

/**
 * 注册支付渠道: 渠道, 其交易类型, 以及处理它的支付组件
 */
@Data
public class PaymentChannelRegisterVO {
    private IPaymentChannel paymentChannel;
    private Collection<ITradeType> tradeTypes;
    private IPaymentServiceComponent paymentServiceComponent;
}
