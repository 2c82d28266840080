/*
 * Describes a payment channel by identity, display name and description.
 */
package com.ec.primus.component.model.payment.vo;

/**
 * 支付渠道
 */
public interface IPaymentChannel {

    String getIdentity();

    String getName();

    String getDescription();
}
