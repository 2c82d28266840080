/*
 * Exposes order and refund numbers, fee amounts, status, time and account fields from the wrapped
 * XML. Fee fields become Integer, and a null value passes through as null; the other fields come
 * back as raw strings. Parameter names given at construction are returned by the overridden
 * getIgnoreParams.
 */
package com.ec.primus.component.service.payment.service.component.wechat.res;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 微信退款结果通知
 * 
 */
public class WechatRefundNotifyRespVo extends BaseWechatPayRespVo {

    private static final long serialVersionUID = 2203832705303769739L;

    private String[] ignoreParams;

    public WechatRefundNotifyRespVo(String responseXml, String... ignoreParams) {
        super(responseXml);
        // Copied so the caller cannot later change the stored names; a null array stays null.
        this.ignoreParams = ArrayUtils.clone(ignoreParams);
    }

    public String getTransactionId() {
        return this.getProperty("transaction_id");
    }

    @Override
    public String getOutTradeNo() {
        return this.getProperty("out_trade_no");
    }

    public String getRefundId() {
        return this.getProperty("refund_id");
    }

    public String getOutRefundNo() {
        return this.getProperty("out_refund_no");
    }

    /**
     * Null maps to null, but an empty or non-numeric value throws NumberFormatException; the other
     * three fee getters behave the same way.
     */
    public Integer getTotalFee() {
        String stringIntValue = this.getProperty("total_fee");
        return stringIntValue == null ? null : Integer.valueOf(stringIntValue);
    }

    public Integer getSettlementTotalFee() {
        String stringIntValue = this.getProperty("settlement_total_fee");
        return stringIntValue == null ? null : Integer.valueOf(stringIntValue);
    }

    public Integer getRefundFee() {
        String stringIntValue = this.getProperty("refund_fee");
        return stringIntValue == null ? null : Integer.valueOf(stringIntValue);
    }

    public Integer getSettlementRefundFee() {
        String stringIntValue = this.getProperty("settlement_refund_fee");
        return stringIntValue == null ? null : Integer.valueOf(stringIntValue);
    }

    public String getRefundStatus() {
        return this.getProperty("refund_status");
    }

    /**
     * Kept as the raw string; unlike the transfer responses, no date parsing is done here.
     */
    public String getSuccessTime() {
        return this.getProperty("success_time");
    }

    public String getRefundRecvAccout() {
        return this.getProperty("refund_recv_accout");
    }

    public String getRefundAccount() {
        return this.getProperty("refund_account");
    }

    public String getRefundRequestSource() {
        return this.getProperty("refund_request_source");
    }

    @Override
    public String[] getIgnoreParams() {
        return ignoreParams;
    }

}
