/*
 * Identifies, by id alone, the merchant to disable.
 */
package com.ec.primus.component.model.payment.vo.merchant;

import lombok.Data;

@Data
public class MerchantDisableReqVO {
    private String id;
}
