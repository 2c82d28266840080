/*
 * Response type for a trade type account info query; it declares no fields.
 */
package com.ec.primus.component.model.payment.vo.tradetype;

import lombok.Data;

@Data
public class TradeTypeUserAccountInfoQueryRespVO {
}
