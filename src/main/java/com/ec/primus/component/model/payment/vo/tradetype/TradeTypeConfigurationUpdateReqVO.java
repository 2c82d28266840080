/*
 * Carries the merchant, channel and trade type keys together with the new status and configuration
 * JSON.
 */
package com.ec.primus.component.model.payment.vo.tradetype;

import com.ec.primus.component.model.base.enums.CommonStatus;

import lombok.Data;

@Data
public class TradeTypeConfigurationUpdateReqVO {
    private String mchId;
    private String paymentChannel;
    private String tradeType;
    private CommonStatus status;
    private String configurationJson;
}
