/*
 * Typed accessors over the XML reply to a transfer request, reading the merchant ids, trade and
 * payment numbers, and payment time from the base property store.
 */
package com.ec.primus.component.service.payment.service.component.wechat.res;

import com.ec.primus.commons.utils.DateUtils;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class TransferResponse extends BaseWechatPayRespVo {

    private static final long serialVersionUID = -8770000914872002696L;

    public TransferResponse(String responseXml) {
        super(responseXml);
    }

    /**
     * This reply names its ids mch_appid and mchid, so both getters are overridden to read those
     * keys.
     */
    @Override
    public String getAppId() {
        return this.getProperty("mch_appid");
    }

    @Override
    public String getMchId() {
        return this.getProperty("mchid");
    }

    public String getPartnerTradeNo() {
        return this.getProperty("partner_trade_no");
    }

    public String getPaymentNo() {
        return this.getProperty("payment_no");
    }

    public Date getPaymentTime() {
        String paymentTime = this.getProperty("payment_time");
        return StringUtils.isBlank(paymentTime) ? null : DateUtils.getTimestamp(paymentTime, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Success here rests only on the base processing check; no status field is read.
     */
    public Boolean isTransferSuccess() {
        return this.isProcessSuccess();
    }

}
