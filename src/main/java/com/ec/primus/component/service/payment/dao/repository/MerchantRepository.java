package com.ec.primus.component.service.payment.dao.repository;

import com.ec.primus.component.service.payment.dao.po.Merchant;
import com.ec.primus.jpa.repository.CommonJpaRepository;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * 商户配置持久层
 */
public interface MerchantRepository extends CommonJpaRepository<Merchant, String>, MerchantDao {


    /**
     * 禁用指定商户
     *
     * @param id 商户ID
     */
    @Modifying
    @Query("update Merchant po set po.deleteFlag = true where po.id = ?1")
    void disable(String id);

    /**
     * 根据id以及删除标识查找记录
     *
     * @param id         商户ID
     * @param deleteFlag 删除标识
     * @return 商户
     */
    Merchant findByIdAndDeleteFlag(String id, boolean deleteFlag);
}
