/*
 * Carries a merchant id with its new name and description.
 */
package com.ec.primus.component.model.payment.vo.merchant;

import lombok.Data;

@Data
public class MerchantUpdateReqVO {
    private String id;
    private String name;
    private String description;
}
