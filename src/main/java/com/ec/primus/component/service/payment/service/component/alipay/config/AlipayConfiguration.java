/*
 * Lombok @Data bean holding per-trade-type Alipay settings; its generated getters satisfy
 * IAliPaymentConfiguration, and the registrar serializes it to JSON.
 */
package com.ec.primus.component.service.payment.service.component.alipay.config;

import lombok.Data;

@Data
public class AlipayConfiguration implements IAliPaymentConfiguration {
    private String returnUrl;
    private String showUrl;
    private String service;
    private String partner;
    private String notifyUrl;
    private String refundNotifyUrl;
    private String appId;
    private String privateKey;
    private String aliPublicKey;
    private String signType;
}
