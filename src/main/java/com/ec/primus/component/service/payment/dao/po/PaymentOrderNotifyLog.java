/*
 * Persists raw third-party notification text together with its channel name in table
 * payment_order_notify_log. The text is mapped as a large object rather than a fixed-length
 * column.
 */
package com.ec.primus.component.service.payment.dao.po;

import com.ec.primus.jpa.po.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Data;

/**
 * 第三方通知原文记录
 */
@Table(name = "payment_order_notify_log")
@Entity
@Data
public class PaymentOrderNotifyLog extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 支付渠道
     */
    @Column(length = 32)
    private String paymentChannel;

    /**
     * 通知原文
     */
    @Lob
    private String notifyData;
}
