/*
 * Lists the v2 trade types offered by the channel. Each constant pairs a PaymentScene with a
 * display description, WechatPaymentServiceComponentRegister registers one trade type per
 * constant, and createPayment switches on the constant to choose what it returns.
 */
package com.ec.primus.component.service.payment.service.component.wechat.config;

import com.ec.primus.component.model.payment.enums.PaymentScene;

/**
 * 微信支付 (v2) 交易类型, 名称即统一下单的 trade_type
 */
public enum WechatTradeType {
    /**
     * APP is also createPayment's default branch, which returns a signed parameter map; NATIVE
     * returns code_url and MWEB returns mweb_url.
     */
    APP(PaymentScene.APP, "APP支付(微信)"),
    NATIVE(PaymentScene.SCAN_BY_CUSTOMER, "扫码支付(微信)"),
    MWEB(PaymentScene.WEB, "H5支付(微信)");

    //支付场景
    private final PaymentScene paymentScene;
    //描述
    private final String desc;

    WechatTradeType(PaymentScene paymentScene, String desc) {
        this.paymentScene = paymentScene;
        this.desc = desc;
    }

    public PaymentScene getPaymentScene() {
        return paymentScene;
    }

    public String getDesc() {
        return desc;
    }
}
