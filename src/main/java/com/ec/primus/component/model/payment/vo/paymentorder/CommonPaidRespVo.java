/*
 * Reports whether a channel sees an order as paid. The mock sets paid to false, with null time and
 * account, for unknown trade numbers.
 */
package com.ec.primus.component.model.payment.vo.paymentorder;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 第三方支付状态查询结果
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CommonPaidRespVo {
    private String tradeNo;
    private Boolean paid;
    private Date paidTime;
    private String payAccount;
}
