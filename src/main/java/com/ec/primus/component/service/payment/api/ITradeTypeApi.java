package com.ec.primus.component.service.payment.api;

import com.ec.primus.commons.vo.PageResultVO;
import com.ec.primus.component.model.base.exception.BizBusinessException;
import com.ec.primus.component.model.payment.vo.ITradeType;
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeConfigurationFindAllByMerchantReqVO;
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeConfigurationFindAllReqVO;
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeConfigurationGetReqVO;
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeConfigurationUpdateReqVO;
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeConfigurationVO;
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeEnableListReqVO;
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeUserAccountInfoQueryReqVO;
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeUserAccountInfoQueryRespVO;

import java.util.Collection;
import java.util.List;

/**
 * 交易类型 API
 *
 */
public interface ITradeTypeApi {

    /**
     * 获取所有可用的交易类型
     *
     * @return 所有可用的交易类型列表
     */
    Collection<ITradeType> listSupportedTradeTypes();

    /**
     * 获取所有可用并启用的交易类型
     *
     * @param reqVO 交易类型启用列表查询 VO
     * @return 可用并开启的交易类型列表
     */
    Collection<ITradeType> listSupportedAndEnableITradeTypes(TradeTypeEnableListReqVO reqVO);

    /**
     * 更新商户交易类型配置
     *
     * @param reqVO 商户交易类型配置更新 VO
     * @return 商户交易类型配置 VO
     */
    TradeTypeConfigurationVO updateMerchantTradeTypeConfiguration(TradeTypeConfigurationUpdateReqVO reqVO);

    /**
     * 获取交易类型配置
     *
     * @param reqVO 交易类型配置获取 VO
     * @return 交易类型配置 VO
     */
    TradeTypeConfigurationVO getTradeTypeConfiguration(TradeTypeConfigurationGetReqVO reqVO) throws BizBusinessException;

    /**
     * 根据商户 ID 获取所有交易类型配置
     *
     * @param reqVO 获取指定商户的所有交易类型配置 VO
     * @return 交易类型配置列表
     */
    List<TradeTypeConfigurationVO> findAllTradeTypeConfigurationsByMerchantId(TradeTypeConfigurationFindAllByMerchantReqVO reqVO);

    /**
     * 分页查询交易类型配置
     *
     * @param reqVO 分页获取所有参数 VO
     * @return 交易类型配置列表
     */
    PageResultVO<TradeTypeConfigurationVO> findAllTradeTypeConfigurations(TradeTypeConfigurationFindAllReqVO reqVO);

    /**
     * 用户账户信息查询
     *
     * @param reqVO 用户账户信息查询 VO
     * @return 用户信息
     */
    TradeTypeUserAccountInfoQueryRespVO tradeTypeUserAccountInfoQuery(TradeTypeUserAccountInfoQueryReqVO reqVO);
}
