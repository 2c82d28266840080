/*
 * Persists one merchant's configuration for a channel trade type in table
 * merchant_trade_configuration. An index spans mchId, paymentChannel and tradeType in that order.
 * Status is stored by enum name, so reordering CommonStatus constants does not change stored rows.
 * The configuration JSON, which the channel's component receives, is mapped as a large object, so
 * it is not bound to a short column length.
 */
package com.ec.primus.component.service.payment.dao.po;

import com.ec.primus.component.model.base.enums.CommonStatus;
import com.ec.primus.jpa.po.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Index;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Data;

/**
 * 商户交易类型配置
 */
@Table(name = "merchant_trade_configuration", indexes = @Index(columnList = "mchId, paymentChannel, tradeType"))
@Entity
@Data
public class MerchantTradeConfiguration extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 商户编号
     */
    @Column(length = 32)
    private String mchId;

    /**
     * 支付渠道
     */
    @Column(length = 32)
    private String paymentChannel;

    /**
     * 交易类型
     */
    @Column(length = 32)
    private String tradeType;

    /**
     * 状态
     */
    @Column(length = 16)
    @Enumerated(EnumType.STRING)
    private CommonStatus status;

    /**
     * 交易类型配置 (JSON)
     */
    @Lob
    private String configurationJson;
}
