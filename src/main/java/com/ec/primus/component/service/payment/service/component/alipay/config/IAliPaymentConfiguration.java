/*
 * Read-only view of Alipay settings: callback and display URLs, service name, app and partner ids,
 * and both keys. The sign type is not part of it.
 */
package com.ec.primus.component.service.payment.service.component.alipay.config;

/**
 * 支付宝配置接口
 *
 */
public interface IAliPaymentConfiguration {

    public String getReturnUrl();

    public String getShowUrl();

    public String getService();

    public String getNotifyUrl();


    public String getRefundNotifyUrl();


    public String getAppId();

    public String getPartner();

    public String getAliPublicKey();


    public String getPrivateKey();

}
