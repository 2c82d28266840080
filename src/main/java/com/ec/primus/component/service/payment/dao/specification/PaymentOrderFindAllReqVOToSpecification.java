/*
 * Turns a PaymentOrderFindAllReqVO into a JPA Criteria predicate over PaymentOrder for
 * specification queries. Each filled-in field adds one equality or createTime bound, all joined
 * with AND; blank strings and null values add nothing.
 */
package com.ec.primus.component.service.payment.dao.specification;

import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderFindAllReqVO;
import com.ec.primus.component.service.payment.dao.po.PaymentOrder;
import com.ec.primus.jpa.specification.CustomSpecification;
import com.google.common.collect.Lists;

import java.sql.Timestamp;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.lang3.StringUtils;

/**
 * 转换查询条件到sql查询条件对象实现
 */
public class PaymentOrderFindAllReqVOToSpecification extends CustomSpecification<PaymentOrderFindAllReqVO, PaymentOrder> {

    public PaymentOrderFindAllReqVOToSpecification(PaymentOrderFindAllReqVO queryVo) {
        super(queryVo);
    }

    /**
     * Returns null rather than an empty conjunction when there is nothing to filter; Spring Data
     * treats a null predicate as no restriction, so every order matches.
     */
    @Override
    public Predicate toPredicate(Root<PaymentOrder> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder criteriaBuilder) {

        if (queryVo == null) {
            return null;
        }

        // Holds only the conditions the caller actually set, so an unset field never narrows the
        // result.
        List<Predicate> predicates = Lists.newArrayList();

        //商户ID
        if (StringUtils.isNotBlank(queryVo.getMchId())) {
            // isNotBlank skips null, empty and whitespace-only values, so an mchId of "  " adds no
            // condition.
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

        //支付状态
        if (queryVo.getPaymentStatus() != null) {
            predicates.add(criteriaBuilder.equal(root.get("paymentStatus"), queryVo.getPaymentStatus()));
        }

        //起始时间
        if (null != queryVo.getStartTime()) {
            // The time values are read as epoch milliseconds and both bounds are inclusive, e.g.
            // start 1000 and end 2000 keep orders created exactly at 1000 or at 2000.
            predicates.add(criteriaBuilder.greaterThanOrEqualTo(root.get("createTime"), new Timestamp(queryVo.getStartTime())));
        }

        //结束时间
        if (null != queryVo.getEndTime()) {
            predicates.add(criteriaBuilder.lessThanOrEqualTo(root.get("createTime"), new Timestamp(queryVo.getEndTime())));
        }


        if (predicates.isEmpty()) {
            return null;
        }

        // With mchId and paymentStatus set, the result is mchId = ? AND paymentStatus = ?.
        return criteriaBuilder.and(predicates.toArray(new Predicate[predicates.size()]));
    }
}
