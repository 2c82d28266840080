package com.ec.primus.component.service.payment.dao.repository;

/**
 * 支付订单持久层
 */
public interface PaymentOrderDao {
}
