package com.ec.primus.component.service.payment.api;

import com.ec.primus.commons.vo.PageResultVO;
import com.ec.primus.component.model.payment.vo.merchant.MerchantCreateReqVO;
import com.ec.primus.component.model.payment.vo.merchant.MerchantDisableReqVO;
import com.ec.primus.component.model.payment.vo.merchant.MerchantFindAllReqVO;
import com.ec.primus.component.model.payment.vo.merchant.MerchantGetReqVO;
import com.ec.primus.component.model.payment.vo.merchant.MerchantUpdateReqVO;
import com.ec.primus.component.model.payment.vo.merchant.MerchantVO;

/**
 * 商户 API
 *
 */
public interface IMerchantApi {

    /**
     * 创建商户
     *
     * @param reqVO 创建商户 VO
     * @return 商户 VO
     */
    MerchantVO create(MerchantCreateReqVO reqVO);

    /**
     * 获取商户
     *
     * @param reqVO 获取商户 VO
     * @return 商户 VO
     */
    MerchantVO get(MerchantGetReqVO reqVO);

    /**
     * 分页获取所有商户
     *
     * @param reqVO 分页获取所有参数 VO
     * @return 商户列表
     */
    PageResultVO<MerchantVO> findAll(MerchantFindAllReqVO reqVO);

    /**
     * 更新商户
     *
     * @param reqVO 更新商户 VO
     * @return 商户 VO
     */
    MerchantVO update(MerchantUpdateReqVO reqVO);

    /**
     * 禁用商户
     *
     * @param reqVO 禁用商户 VO
     */
    void disable(MerchantDisableReqVO reqVO);
}
