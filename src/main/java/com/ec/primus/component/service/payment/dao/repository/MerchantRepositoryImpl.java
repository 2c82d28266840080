/*
 * Implements MerchantDao, the interface MerchantRepository extends, by binding
 * CommonJpaRepositoryBean to the Merchant entity with String ids.
 */
package com.ec.primus.component.service.payment.dao.repository;

import com.ec.primus.component.service.payment.dao.po.Merchant;
import com.ec.primus.jpa.repository.CommonJpaRepositoryBean;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 商户配置持久层实现
 */
public class MerchantRepositoryImpl extends CommonJpaRepositoryBean<Merchant, String> implements MerchantDao {

    /**
     * Hands the Merchant entity class and the injected EntityManager to the base class.
     */
    public MerchantRepositoryImpl(@Autowired EntityManager em) {
        super(Merchant.class, em);
    }

}
