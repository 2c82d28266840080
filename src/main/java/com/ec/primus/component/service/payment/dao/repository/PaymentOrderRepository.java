/*
 * Spring Data JPA repository for PaymentOrder rows keyed by String id, combining a derived lookup
 * with JPQL bulk updates that move orders between PaymentStatusEnum states. Updates that return
 * Integer report the number of affected rows, so callers can tell whether a conditional transition
 * took place.
 */
package com.ec.primus.component.service.payment.dao.repository;

import com.ec.primus.component.model.payment.enums.PaymentStatusEnum;
import com.ec.primus.component.service.payment.dao.po.PaymentOrder;
import com.ec.primus.jpa.repository.CommonJpaRepository;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * 支付订单持久层
 */
public interface PaymentOrderRepository extends CommonJpaRepository<PaymentOrder, String>, PaymentOrderDao {

    /**
     * Overwrites the status by id without checking the current one, unlike confirmPaid; as a bulk
     * update it bypasses the persistence context, so PaymentOrder entities already loaded keep
     * their old status.
     */
    @Modifying
    @Query("update PaymentOrder po set po.paymentStatus = ?2 where po.id = ?1")
    void updatePaymentState(String id, PaymentStatusEnum paymentStatusEnum);

    /**
     * Marks the order PAID and records trade number, success time and payer account only while it
     * is still CREATE_PAYMENT; returns 1 on that transition and 0 if the order is already paid, in
     * another state or missing, so a repeated confirmation changes nothing.
     */
    @Modifying
    @Query(value = "update PaymentOrder p set p.paymentStatus = com.ec.primus.component.model.payment.enums.PaymentStatusEnum.PAID, p.tradeNo=?2, p.paySuccessTime=?3, p.payAccount = ?4 where p.id=?1 and p.paymentStatus = com.ec.primus.component.model.payment.enums.PaymentStatusEnum.CREATE_PAYMENT")
    Integer confirmPaid(String id, String tradeNo, Timestamp paySuccessTime, String payAccount);

    /**
     * 查询指定商户的特定商户订单号的支付订单
     *
     * @param mchId      商户ID
     * @param mchOrderNo 商户订单号
     * @return 支付订单列表
     */
    List<PaymentOrder> findByMchIdAndMchOrderNoOrderByCreateTimeDesc(String mchId, String mchOrderNo);

    /**
     * Moves every order with this merchant and merchant order number that is still in the
     * createPayment status to the discard status; both statuses come in as parameters, and the
     * result counts the rows changed, 0 when none were pending.
     */
    @Modifying
    @Query("UPDATE PaymentOrder po SET po.paymentStatus = :discard WHERE po.mchId = :mchId and po.mchOrderNo = :mchOrderNo and po.paymentStatus = :createPayment")
    Integer makeExistPaymentOrderToDiscardIfNotPaid(@Param("mchId") String mchId, @Param("mchOrderNo") String mchOrderNo, @Param("discard") PaymentStatusEnum discard, @Param("createPayment") PaymentStatusEnum createPayment);

    /**
     * 绑定第三方交易号
     *
     * @param id      支付订单ID
     * @param tradeNo 第三方交易号
     * @return 更新记录数
     */
    @Modifying
    @Query("update PaymentOrder po set po.tradeNo = ?2 where po.id = ?1")
    Integer bindTradeNo(String id, String tradeNo);
}
