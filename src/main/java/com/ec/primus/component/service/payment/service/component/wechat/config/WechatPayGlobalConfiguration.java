package com.ec.primus.component.service.payment.service.component.wechat.config;

/**
 * Plain holder for the gateway address (WeChat Pay's own unless set) and the callback addresses.
 * Every callback getter returns null until its setter has been called; nothing is validated.
 */
public class WechatPayGlobalConfiguration {

    /** 微信支付网关地址 */
    private String gatewayUrl = WechatPayApiConfig.WECHAT_PAY_GATEWAY;

    /** 同步返回地址 */
    private String returnUrl;
    /** 异步接收地址 **/
    private String notifyUrl;
    /**
     * 成功后跳转页，支付失败没有该回调,只显示错误界面
     */
    private String showUrl;

    /**
     * Refund result callback, kept apart from the payment notifyUrl.
     */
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

    public String getShowUrl() { return showUrl; }

    public String getRefundNotifyUrl() { return refundNotifyUrl; }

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
