/*
 * Requests merchants page by page, adding nothing beyond the inherited paging fields.
 */
package com.ec.primus.component.model.payment.vo.merchant;

import com.ec.primus.component.model.payment.vo.PageReqVO;

import lombok.Data;

@Data
public class MerchantFindAllReqVO extends PageReqVO {
}
