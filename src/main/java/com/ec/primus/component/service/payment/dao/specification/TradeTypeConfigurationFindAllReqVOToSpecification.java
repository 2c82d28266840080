/*
 * Turns a TradeTypeConfigurationFindAllReqVO into a JPA Criteria predicate over
 * MerchantTradeConfiguration, filtering on merchant, channel, trade type, status and deleteFlag.
 * Each set field becomes an equality condition, and all of them are joined with AND.
 */
package com.ec.primus.component.service.payment.dao.specification;

import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeConfigurationFindAllReqVO;
import com.ec.primus.component.service.payment.dao.po.MerchantTradeConfiguration;
import com.ec.primus.jpa.specification.CustomSpecification;
import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.lang3.StringUtils;

/**
 * 将查询参数转换成JPA可用的查询条件实现
 *
 */
public class TradeTypeConfigurationFindAllReqVOToSpecification
        extends CustomSpecification<TradeTypeConfigurationFindAllReqVO, MerchantTradeConfiguration> {

    public TradeTypeConfigurationFindAllReqVOToSpecification(TradeTypeConfigurationFindAllReqVO queryVo) {
        super(queryVo);
    }

    @Override
    public Predicate toPredicate(Root<MerchantTradeConfiguration> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder criteriaBuilder) {
        // A missing query object, or one with no usable fields, yields null, meaning no
        // restriction, so every configuration row, deleted ones included, is returned.
        if (queryVo == null) {
            return null;
        }

        List<Predicate> predicates = Lists.newArrayList();

        //商户ID
        if (StringUtils.isNotBlank(queryVo.getMchId())) {
            // Blank ids are skipped rather than matched against an empty column.
            predicates.add(criteriaBuilder.equal(root.get("mchId"), queryVo.getMchId()));
        }

        //支付渠道
        if (StringUtils.isNotBlank(queryVo.getPaymentChannel())) {
            predicates.add(criteriaBuilder.equal(root.get("paymentChannel"), queryVo.getPaymentChannel()));
        }

        //交易类型
        if (StringUtils.isNotBlank(queryVo.getTradeType())) {
            predicates.add(criteriaBuilder.equal(root.get("tradeType"), queryVo.getTradeType()));
        }

        //状态
        if (queryVo.getStatus() != null) {
            predicates.add(criteriaBuilder.equal(root.get("status"), queryVo.getStatus()));
        }

        //删除标识
        if (queryVo.getDeleteFlag() != null) {
            // deleteFlag is filtered only when given; leaving it null returns both deleted and
            // active configurations.
            predicates.add(criteriaBuilder.equal(root.get("deleteFlag"), queryVo.getDeleteFlag()));
        }


        if (predicates.isEmpty()) {
            return null;
        }

        // For example status ENABLE with deleteFlag false gives status = ENABLE AND deleteFlag =
        // false.
        return criteriaBuilder.and(predicates.toArray(new Predicate[predicates.size()]));
    }
}
