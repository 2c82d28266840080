/*
 * Returns a merchant's stored fields, including creation time and the delete flag.
 */
package com.ec.primus.component.model.payment.vo.merchant;

import java.sql.Timestamp;

import lombok.Data;

@Data
public class MerchantVO {
    private String id;
    private String name;
    private String description;
    private Timestamp createTime;
    private Boolean deleteFlag;
}
