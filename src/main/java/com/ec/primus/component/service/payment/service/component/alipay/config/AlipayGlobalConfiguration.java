package com.ec.primus.component.service.payment.service.component.alipay.config;

/**
 * Holds only the four callback and display URLs that AlipayConfiguration also has; plain accessors
 * with no checks, so any field may be null.
 */
public class AlipayGlobalConfiguration {

    private String returnUrl;
    private String notifyUrl;
    private String showUrl;
    private String refundNotifyUrl;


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
