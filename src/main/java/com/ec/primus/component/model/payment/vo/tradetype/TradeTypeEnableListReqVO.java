/*
 * Requests a merchant's trade types, filtered by status.
 */
package com.ec.primus.component.model.payment.vo.tradetype;

import com.ec.primus.component.model.base.enums.CommonStatus;

import lombok.Data;

@Data
public class TradeTypeEnableListReqVO {
    private String mchId;
    private CommonStatus status;
}
