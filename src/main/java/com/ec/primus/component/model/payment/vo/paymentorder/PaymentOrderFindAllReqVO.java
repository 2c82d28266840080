/*
 * Filters the order list. startTime and endTime are epoch milliseconds that the specification
 * compares inclusively against createTime, and unset fields add no condition.
 */
package com.ec.primus.component.model.payment.vo.paymentorder;

import com.ec.primus.component.model.payment.enums.PaymentStatusEnum;
import com.ec.primus.component.model.payment.vo.PageReqVO;

import lombok.Data;

@Data
public class PaymentOrderFindAllReqVO extends PageReqVO {
    private String mchId;
    private String paymentChannel;
    private String tradeType;
    private PaymentStatusEnum paymentStatus;
    private Long startTime;
    private Long endTime;
}
