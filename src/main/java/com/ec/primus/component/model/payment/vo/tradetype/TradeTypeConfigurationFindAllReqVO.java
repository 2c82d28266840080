/*
 * Filters trade configurations page by page by merchant, channel, trade type, status and delete
 * flag, on top of the inherited paging fields.
 */
package com.ec.primus.component.model.payment.vo.tradetype;

import com.ec.primus.component.model.base.enums.CommonStatus;
import com.ec.primus.component.model.payment.vo.PageReqVO;

import lombok.Data;

@Data
public class TradeTypeConfigurationFindAllReqVO extends PageReqVO {
    private String mchId;
    private String paymentChannel;
    private String tradeType;
    private CommonStatus status;
    private Boolean deleteFlag;
}
