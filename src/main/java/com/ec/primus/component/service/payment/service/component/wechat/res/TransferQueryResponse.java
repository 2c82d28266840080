/*
 * Read-only view over the XML reply to a transfer status query, where each getter fetches one
 * named field from the base response's property store and converts it where needed. Enum fields go
 * through the base enum lookup, the amount is parsed as an integer and the transfer time as a
 * timestamp.
 */
package com.ec.primus.component.service.payment.service.component.wechat.res;

import com.ec.primus.commons.utils.DateUtils;
import com.ec.primus.component.service.payment.service.component.wechat.lang.CheckName;
import com.ec.primus.component.service.payment.service.component.wechat.lang.TransferStatus;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class TransferQueryResponse extends BaseWechatPayRespVo {

    private static final long serialVersionUID = -4700538276248684204L;

    public TransferQueryResponse(String responseXml) {
        super(responseXml);
    }

    public String getPartnerTradeNo() {
        return this.getProperty("partner_trade_no");
    }

    public String getDetailId() {
        return this.getProperty("detail_id");
    }

    public TransferStatus getTransferStatus() {
        return getEnumInstance(TransferStatus.class, this.getProperty("status"));
    }

    public String getReason() {
        return this.getProperty("reason");
    }

    public String getTransferName() {
        return this.getProperty("transfer_name");
    }

    public CheckName getCheckName() {
        return getEnumInstance(CheckName.class, this.getProperty("check_name"));
    }

    public String getCheckNameResult() {
        return this.getProperty("check_name_result");
    }

    /**
     * A null or non-numeric payment_amount raises NumberFormatException instead of yielding null.
     */
    public Integer getPaymentAmount() throws NumberFormatException {
        return Integer.valueOf(this.getProperty("payment_amount"));
    }

    /**
     * Blank values, including null and whitespace, give null; anything else goes to DateUtils with
     * the yyyy-MM-dd HH:mm:ss pattern.
     */
    public Date getPaymentTime() {
        String paymentTime = this.getProperty("transfer_time");
        return StringUtils.isBlank(paymentTime) ? null : DateUtils.getTimestamp(paymentTime, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Needs both the base processing check and a SUCCESS status, so a successful query about a
     * transfer in any other status returns false.
     */
    public Boolean isTransferSuccess() {
        return this.isProcessSuccess() && this.getTransferStatus() == TransferStatus.SUCCESS;
    }

}
