package com.ec.primus.component.service.payment.service.component.alipay.config;

/**
 * Holds the gateway address (the real one unless set) and the four callback and display URLs that
 * AlipayConfiguration also has; plain accessors with no checks, so any URL may be null.
 */
public class AlipayGlobalConfiguration {

    private String gatewayUrl = AlipayApiConfig.ALI_API_GATEWAY;

    private String returnUrl;
    private String notifyUrl;
    private String showUrl;
    private String refundNotifyUrl;


    public String getGatewayUrl() {
        return gatewayUrl;
    }

    public void setGatewayUrl(String gatewayUrl) {
        this.gatewayUrl = gatewayUrl;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getShowUrl() {
        return showUrl;
    }

    public String getRefundNotifyUrl() {
        return refundNotifyUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setShowUrl(String showUrl) {
        this.showUrl = showUrl;
    }

    public void setRefundNotifyUrl(String refundNotifyUrl) {
        this.refundNotifyUrl = refundNotifyUrl;
    }
}
