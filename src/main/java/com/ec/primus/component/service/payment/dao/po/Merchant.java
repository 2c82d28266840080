/*
 * Persists a merchant in table merchant, adding a name of up to 64 characters and a free-length
 * description to the fields inherited from BaseEntity.
 */
package com.ec.primus.component.service.payment.dao.po;

import com.ec.primus.jpa.po.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;

/**
 * 商户
 */
@Table(name = "merchant")
@Entity
@Data
public class Merchant extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 商户名称
     */
    @Column(length = 64)
    private String name;

    /**
     * 商户描述
     */
    private String description;
}
