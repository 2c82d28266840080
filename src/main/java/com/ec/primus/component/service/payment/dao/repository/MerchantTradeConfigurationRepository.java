package com.ec.primus.component.service.payment.dao.repository;

import com.ec.primus.component.model.base.enums.CommonStatus;
import com.ec.primus.component.service.payment.dao.po.MerchantTradeConfiguration;
import com.ec.primus.jpa.repository.CommonJpaRepository;

import java.util.List;

/**
 * 商户交易类型配置持久层
 */
public interface MerchantTradeConfigurationRepository
        extends CommonJpaRepository<MerchantTradeConfiguration, String>, MerchantTradeConfigurationDao {

    /**
     * 根据商户ID,支付渠道,交易类型查询信息
     *
     * @param mchId          商户ID
     * @param paymentChannel 支付渠道
     * @param tradeType      交易类型
     * @return 结果
     */
    MerchantTradeConfiguration findByMchIdAndPaymentChannelAndTradeType(String mchId, String paymentChannel, String tradeType);

    /**
     * 根据ID，删除标识查询记录
     *
     * @param id         记录ID
     * @param deleteFlag 删除标识
     * @return 结果
     */
    MerchantTradeConfiguration findByIdAndDeleteFlag(String id, Boolean deleteFlag);

    /**
     * 根据商户ID，删除标识查询所有配置
     *
     * @param mchId      商户ID
     * @param deleteFlag 删除标识
     * @return 结果
     */
    List<MerchantTradeConfiguration> findByMchIdAndDeleteFlag(String mchId, Boolean deleteFlag);

    /**
     * 根据商户ID,状态，删除标识查找所有内容
     *
     * @param mchId      商户ID
     * @param status     状态
     * @param deleteFlag 删除标识
     * @return 结果
     */
    List<MerchantTradeConfiguration> findByMchIdAndStatusAndDeleteFlag(String mchId, CommonStatus status, Boolean deleteFlag);
}
