package com.ec.primus.component.service.payment.dao.repository;

/**
 * 商户交易类型配置持久层
 */
public interface MerchantTradeConfigurationDao {

}
