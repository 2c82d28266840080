/*
 * Describes one trade type of a payment channel: its owning channel, identity, payment scene,
 * display text and a sample merchant configuration.
 */
package com.ec.primus.component.model.payment.vo;

import com.ec.primus.component.model.payment.enums.PaymentScene;

/**
 * 支付渠道下的交易类型
 */
public interface ITradeType {

    IPaymentChannel getPaymentChannel();

    String getIdentity();

    PaymentScene getPaymentScene();

    String getName();

    String getDescription();

    /**
     * 商户配置示例 (JSON)
     */
    String getDemoConfiguration();
}
