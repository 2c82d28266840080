package com.ec.primus.component.service.payment.service.component.wechat;

/**
 * Registers the WeChat Pay channel with PaymentChannelRegister (the channel itself is still to be written).
 */
public class WechatPaymentServiceComponentRegister {

    public void register() {
    }
}
