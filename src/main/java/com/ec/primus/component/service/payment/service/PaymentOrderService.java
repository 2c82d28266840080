/*
 * Manages payment order records: it creates them with generated ids, binds gateway trade numbers,
 * marks them paid or refunded, discards unpaid ones, and queries them by merchant id plus merchant
 * order number or by a paged filter. Several orders can exist for one merchant order, and the
 * lookups by that pair act on the newest one by creation time. Package-private finders are shared
 * by the public methods. Every write method with a transaction annotation rolls back on any
 * exception, and create and the paid transition run in a new transaction of their own, apart from
 * the caller's.
 */
package com.ec.primus.component.service.payment.service;

import com.ec.primus.commons.exception.BusinessSilentException;
import com.ec.primus.commons.utils.AssertUtils;
import com.ec.primus.commons.vo.PageResultVO;
import com.ec.primus.component.model.payment.enums.PaymentExceptionEnum;
import com.ec.primus.component.model.payment.enums.PaymentOrderExceptionEnum;
import com.ec.primus.component.model.payment.enums.PaymentStatusEnum;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderCreateReqVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderFindAllReqVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderGetReqVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderRefundReqVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderVO;
import com.ec.primus.component.service.base.service.AbstractComponentService;
import com.ec.primus.component.service.payment.dao.po.PaymentOrder;
import com.ec.primus.component.service.payment.dao.repository.PaymentOrderRepository;
import com.ec.primus.component.service.payment.dao.specification.PaymentOrderFindAllReqVOToSpecification;
import com.ec.primus.component.service.payment.transfer.PaymentOrderToPaymentOrderVO;

import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PaymentOrderService extends AbstractComponentService {

    private static final Logger log = LoggerFactory.getLogger(PaymentOrderService.class);

    private final PaymentOrderRepository repository;

    @Autowired
    public PaymentOrderService(PaymentOrderRepository repository) {
        this.repository = repository;
    }

    /**
     * REQUIRES_NEW suspends any caller transaction, so the saved order commits even if the caller
     * later rolls back.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
    public PaymentOrder create(final PaymentOrderCreateReqVO reqVo) {

        AssertUtils.notNull(reqVo, PaymentExceptionEnum.ILLEGAL_PARAMETER, "Argument reqVo is null.");

        PaymentOrder target = new PaymentOrder();
        // Properties with matching names are copied from the request first, so the generated id
        // set next replaces any id that was copied.
        BeanUtils.copyProperties(reqVo, target);
        target.setId(nextStringId());

        return repository.save(target);
    }

    @Transactional(rollbackFor = Exception.class)
    public void bindTradeNo(String paymentOrderId, String tradeNo) {

        // The id only has to be non-null, while the trade number must also be non-blank.
        AssertUtils.notNull(paymentOrderId, PaymentExceptionEnum.ILLEGAL_PARAMETER, "Argument reqVo is null.");
        AssertUtils.hasText(tradeNo, PaymentExceptionEnum.ILLEGAL_PARAMETER, "Argument reqVo is null.");

        repository.bindTradeNo(paymentOrderId, tradeNo);

    }

    @Transactional(rollbackFor = Exception.class)
    public void discardAllPaymentOrderIfNotPaid(String mchId, String mchOrderNo) {

        // DISCARD and CREATE_PAYMENT are both passed to the repository update, and the merchant
        // keys are not null-checked here.
        repository.makeExistPaymentOrderToDiscardIfNotPaid(mchId, mchOrderNo, PaymentStatusEnum.DISCARD,
            PaymentStatusEnum.CREATE_PAYMENT);

    }

    List<PaymentOrder> findPaymentOrder(String mchId, String mchOrderNo) {

        AssertUtils.notNull(mchId, PaymentExceptionEnum.ILLEGAL_PARAMETER, "Argument mchId is null.");
        AssertUtils.notNull(mchOrderNo, PaymentExceptionEnum.ILLEGAL_PARAMETER, "Argument mchOrderNo is null.");

        // Results come newest first, and an empty list means no order matches.
        return repository.findByMchIdAndMchOrderNoOrderByCreateTimeDesc(mchId, mchOrderNo);

    }

    PaymentOrder findLatestPaymentOrder(String mchId, String mchOrderNo) {

        List<PaymentOrder> paymentOrders = findPaymentOrder(mchId, mchOrderNo);

        // An empty result turns into PAYMENT_ORDER_NOT_FOUND. With two orders for the same pair,
        // the one created later is at index 0 and is returned.
        AssertUtils.notEmpty(paymentOrders, PaymentOrderExceptionEnum.PAYMENT_ORDER_NOT_FOUND,
            String.format("PaymentOrder not found by mchId:[%s] and mchOrderNo:[%s]", mchId, mchOrderNo));

        return paymentOrders.get(0);
    }

    public PaymentOrderVO findPaymentOrder(PaymentOrderGetReqVO reqVO) {

        // reqVO itself is not null-checked before its getters are called.
        PaymentOrder latestPaymentOrder = this.findLatestPaymentOrder(reqVO.getMchId(), reqVO.getMchOrderNo());

        return new PaymentOrderToPaymentOrderVO().apply(latestPaymentOrder);
    }

    public PageResultVO<PaymentOrderVO> findPaymentOrders(PaymentOrderFindAllReqVO reqVO) {

        PageRequest pageRequest = reqVO.toPageRequest();
        // Only the page number and size are kept from the request, and any sort it carried is
        // replaced by id descending.
        PageRequest sortablePageRequest
            = new PageRequest(pageRequest.getPageNumber(), pageRequest.getPageSize(),
            new Sort(new Sort.Order(Sort.Direction.DESC, "id")));
        Page<PaymentOrder> paymentOrderPage = repository
            .findAll(new PaymentOrderFindAllReqVOToSpecification(reqVO), sortablePageRequest);

        return PageResultVO.ofPages(paymentOrderPage, new PaymentOrderToPaymentOrderVO());
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
    public void markPaymentOrderPaymentStatusToPaid(String paymentOrderId, String tradeNo, Timestamp paySuccessTime,
                                                    String payAccount) {

        log.debug("Confirm paymentOrder:'{}' status to paid with tradeNo:'{}' paySuccessTime:'{}' payAccount:'{}'",
            paymentOrderId, tradeNo, paySuccessTime, payAccount);

        // A blank trade number is rejected with the PAYMENT_ORDER_NOT_FOUND code before the
        // database is touched.
        AssertUtils.isTrue(StringUtils.isNotBlank(tradeNo), PaymentOrderExceptionEnum.PAYMENT_ORDER_NOT_FOUND,
            "Argument tradeNo is blank");

        Integer affectedRow = repository.confirmPaid(paymentOrderId, tradeNo, paySuccessTime, payAccount);
        // No row updated means the order is not in a payable state
        if (affectedRow == 0) {
            // Throwing here rolls back only this method's own new transaction, and the caller sees
            // PAYMENT_ORDER_IS_NOT_PAYABLE.
            throw new BusinessSilentException(PaymentOrderExceptionEnum.PAYMENT_ORDER_IS_NOT_PAYABLE,
                "Order status is not support to pay.");
        }

    }

    @Transactional(rollbackFor = Exception.class)
    public void markPaymentOrderPaymentStatusToRefunded(String paymentOrderId) {

        // The status is set directly, with no check of the current status or of the id.
        repository.updatePaymentState(paymentOrderId, PaymentStatusEnum.REFUNDED);

    }

    PaymentOrder findOne(String id) {

        AssertUtils.notNull(id, PaymentExceptionEnum.ILLEGAL_PARAMETER, "Argument id null.");

        // The repository returns null when no row has this id, and the next assertion turns that
        // into ILLEGAL_PARAMETER carrying the id.
        PaymentOrder paymentOrder = repository.findOne(id);
        AssertUtils.notNull(paymentOrder, PaymentExceptionEnum.ILLEGAL_PARAMETER,
            String.format("PaymentOrder not found by id:[%s]", id));

        return paymentOrder;
    }

    /**
     * Without its own transaction annotation, the save joins the caller's transaction if there is
     * one.
     */
    public PaymentOrder update(PaymentOrder paymentOrder) {

        AssertUtils.notNull(paymentOrder, PaymentExceptionEnum.ILLEGAL_PARAMETER, "支付单不存在");

        return repository.save(paymentOrder);
    }

    @Transactional(rollbackFor = Exception.class)
    public void saveRefundRequestNo(PaymentOrderRefundReqVO reqVo) {

        AssertUtils.notNull(reqVo, PaymentExceptionEnum.ILLEGAL_PARAMETER, "支付单不存在");

        PaymentOrder paymentOrder;
        // An explicit payment order id takes priority, and without one the latest order for the
        // merchant pair is used.
        if (reqVo.getPaymentOrderId() == null) {
            paymentOrder = this.findLatestPaymentOrder(reqVo.getMchId(), reqVo.getMchOrderNo());
        } else {
            paymentOrder = this.findOne(reqVo.getPaymentOrderId());
        }

        // The contains check keeps refund numbers unique, so a repeated request with the same
        // refund number changes nothing. getRefundRequestNo() must return a non-null, mutable
        // collection here.
        if (!paymentOrder.getRefundRequestNo().contains(reqVo.getRefundNo())) {
            paymentOrder.getRefundRequestNo().add(reqVo.getRefundNo());
        }

        // Saving writes the changed refund number collection back to the database.
        repository.save(paymentOrder);
    }

}
