/*
 * Constants for the WeChat Pay channel: the gateway base address, plus the payment component's id,
 * display name and description strings.
 */
package com.ec.primus.component.service.payment.service.component.wechat.config;

public class WechatPayApiConfig {
    public static final String WECHAT_PAY_GATEWAY = "https://api.mch.weixin.qq.com";
    public static final String PAYMENT_COMPONENT_ID = "WechatPay";
    public static final String PAYMENT_COMPONENT_NAME = "微信支付";
    public static final String PAYMENT_COMPONENT_DESCRIPTION = "腾讯旗下微信支付";
}
