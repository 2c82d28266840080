/*
 * Implements PaymentOrderDao, the interface PaymentOrderRepository extends, by binding
 * CommonJpaRepositoryBean to the PaymentOrder entity with String ids.
 */
package com.ec.primus.component.service.payment.dao.repository;

import com.ec.primus.component.service.payment.dao.po.PaymentOrder;
import com.ec.primus.jpa.repository.CommonJpaRepositoryBean;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 支付订单持久层实现
 */
public class PaymentOrderRepositoryImpl extends CommonJpaRepositoryBean<PaymentOrder, String> implements PaymentOrderDao{

    /**
     * Passes PaymentOrder.class and the injected EntityManager to the base class.
     */
    public PaymentOrderRepositoryImpl(@Autowired EntityManager em) {
        super(PaymentOrder.class, em);
    }

}
