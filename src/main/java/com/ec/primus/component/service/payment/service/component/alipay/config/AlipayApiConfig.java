/*
 * Constants shared by the Alipay component: the gateway address, charset and signature type for
 * API calls, and the id, name and description under which the channel is registered.
 */
package com.ec.primus.component.service.payment.service.component.alipay.config;

public class AlipayApiConfig {
    public static final String ALI_API_GATEWAY = "https://openapi.alipay.com/gateway.do";
    public static final String INPUT_CHARSET = "utf-8";
    public static final String SIGN_TYPE = "RSA2";
    public static final String PAYMENT_COMPONENT_ID = "Alipay";
    public static final String PAYMENT_COMPONENT_NAME = "支付宝";
    public static final String PAYMENT_COMPONENT_DESCRIPTION = "阿里旗下支付宝支付";
}
