/*
 * Implements MerchantTradeConfigurationDao, the interface MerchantTradeConfigurationRepository
 * extends, by binding CommonJpaRepositoryBean to the MerchantTradeConfiguration entity; it adds no
 * methods of its own.
 */
package com.ec.primus.component.service.payment.dao.repository;

import com.ec.primus.component.service.payment.dao.po.MerchantTradeConfiguration;
import com.ec.primus.jpa.repository.CommonJpaRepositoryBean;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 商户交易类型配置持久层实现
 */
public class MerchantTradeConfigurationRepositoryImpl
        extends CommonJpaRepositoryBean<MerchantTradeConfiguration, String> implements MerchantTradeConfigurationDao {

    /**
     * Supplies the entity class and the injected EntityManager that the base class works with.
     */
    public MerchantTradeConfigurationRepositoryImpl(@Autowired EntityManager em) {
        super(MerchantTradeConfiguration.class, em);
    }
}
