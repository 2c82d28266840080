/*
 * Wraps a payment result notification XML and exposes its transaction, fee, coupon and attach
 * fields, turning the numeric ones into Integer. It also keeps a list of parameter names and
 * returns them through the overridden getIgnoreParams.
 */
package com.ec.primus.component.service.payment.service.component.wechat.res;

import org.apache.commons.lang3.ArrayUtils;

public class WechatPayNotifyRespVo extends BaseWechatPayRespVo {

    private static final long serialVersionUID = 950804369816025712L;

    private String[] ignoreParams;

    public WechatPayNotifyRespVo(String responseXml, String... ignoreParams) {
        super(responseXml);
        // Cloned so that later changes to the caller's array are not seen here; a null array stays
        // null, and calling with no names gives an empty array.
        this.ignoreParams = ArrayUtils.clone(ignoreParams);
    }

    public String getTransactionId() {
        return this.getProperty("transaction_id");
    }

    public String getBankType() {
        return this.getProperty("bank_type");
    }

    /**
     * Only a null value maps to null; an empty or non-numeric string still throws
     * NumberFormatException, and the same holds for the other Integer getters.
     */
    public Integer getTotalFee() {
        String totalFee = this.getProperty("total_fee");
        return totalFee == null ? null : Integer.valueOf(totalFee);
    }

    public Integer getCashFee() {
        String cashFee = this.getProperty("cash_fee");
        return cashFee == null ? null : Integer.valueOf(cashFee);
    }

    public String getFeeType() {
        return this.getProperty("fee_type");
    }

    public String getCashFeeType() {
        return this.getProperty("cash_fee_type");
    }

    /**
     * Reads index 0 only, so just the first coupon's fee and id are exposed.
     */
    public Integer getCouponFee() {
        String stringIntValue = this.getProperty("coupon_fee_0");
        return stringIntValue == null ? null : Integer.valueOf(stringIntValue);
    }

    public Integer getCouponCount() {
        String stringIntValue = this.getProperty("coupon_count");
        return stringIntValue == null ? null : Integer.valueOf(stringIntValue);
    }

    public String getCouponId() {
        return this.getProperty("coupon_id_0");
    }

    public String getAttach() {
        return this.getProperty("attach");
    }

    @Override
    public String[] getIgnoreParams() {
        return ignoreParams;
    }

}
