/*
 * Carries the name and description for creating a merchant.
 */
package com.ec.primus.component.model.payment.vo.merchant;

import lombok.Data;

@Data
public class MerchantCreateReqVO {
    private String name;
    private String description;
}
