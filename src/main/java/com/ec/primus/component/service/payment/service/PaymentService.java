/*
 * Routes payment operations to per-channel components held in a static map, which register fills,
 * keyed by channel identity. Creating an order checks expiry and then settles any earlier orders
 * for the same merchant order number. It then loads the trade type configuration, persists the new
 * order and asks the channel component for SDK parameters. Status checks ask the channel only
 * while an order is still CREATE_PAYMENT, and refund and refund query both start from that check.
 * Notifications are logged, parsed, matched to the latest order, validated against the
 * configuration, and then mark the order paid or refunded. A channel must be registered before any
 * call resolves it, or the lookup fails.
 */
package com.ec.primus.component.service.payment.service;

import com.ec.primus.commons.exception.BusinessSilentException;
import com.ec.primus.commons.utils.AssertUtils;
import com.ec.primus.commons.utils.JsonUtils;
import com.ec.primus.commons.utils.bean.CopyUtils;
import com.ec.primus.component.model.base.exception.BizBusinessException;
import com.ec.primus.component.model.payment.enums.PaymentExceptionEnum;
import com.ec.primus.component.model.payment.enums.PaymentNotifyTypeEnum;
import com.ec.primus.component.model.payment.enums.PaymentOrderExceptionEnum;
import com.ec.primus.component.model.payment.enums.PaymentStatusEnum;
import com.ec.primus.component.model.payment.service.IPaymentServiceComponent;
import com.ec.primus.component.model.payment.vo.IPaymentChannel;
import com.ec.primus.component.model.payment.vo.paymentorder.CommonPaidRespVo;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderCloseReqVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderCreateReqVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderCreateRespVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderRefundReqVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderRefundRespVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderRefundStatusCheckReqVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderRefundStatusCheckRespVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentPayNotifyParseResultVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentPayNotifyValidateResultVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentRefundNotifyParseResultVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentRefundNotifyValidateResultVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentStatusCheckRespVO;
import com.ec.primus.component.service.payment.dao.po.PaymentOrder;
import com.ec.primus.component.service.payment.exception.PaymentOrderIsExpiredException;
import com.ec.primus.component.service.payment.exception.PaymentOrderIsPaidException;
import com.ec.primus.component.service.payment.service.component.alipay.config.AlipayTradeType;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PaymentService {

    private static final Logger log = LoggerFactory.getLogger(PaymentService.class);
    /**
     * Static, so every PaymentService instance shares one registry. Keys are channel identities;
     * ConcurrentHashMap accepts neither null keys nor null values.
     */
    private static final ConcurrentHashMap<String, IPaymentServiceComponent> PAYMENT_SERVICE_COMPONENTS = new ConcurrentHashMap<>();

    private final TradeTypeService tradeTypeService;
    private final PaymentOrderService paymentOrderService;
    private final PaymentOrderNotifyLogService paymentOrderNotifyLogService;

    @Autowired
    public PaymentService(TradeTypeService tradeTypeService,
                          PaymentOrderService paymentOrderService,
                          PaymentOrderNotifyLogService paymentOrderNotifyLogService) {
        this.tradeTypeService = tradeTypeService;
        this.paymentOrderService = paymentOrderService;
        this.paymentOrderNotifyLogService = paymentOrderNotifyLogService;
    }

    /**
     * 注册支付组件
     *
     * @param paymentChannel          支付通道唯一标识
     * @param paymentServiceComponent 支付组件
     */
    void register(IPaymentChannel paymentChannel, IPaymentServiceComponent paymentServiceComponent) {
        // Both checks run before the put, so a null channel or a blank identity never becomes a
        // key. Registering the same identity again replaces the earlier component, and a null
        // component makes put throw NullPointerException.
        AssertUtils.notNull(paymentChannel, PaymentExceptionEnum.ILLEGAL_PARAMETER, "Argument paymentChannel is null");
        AssertUtils.isTrue(StringUtils.isNotBlank(paymentChannel.getIdentity()), PaymentExceptionEnum.ILLEGAL_PARAMETER, "Argument paymentChannel.identity is blank");
        PAYMENT_SERVICE_COMPONENTS.put(paymentChannel.getIdentity(), paymentServiceComponent);
    }

    /**
     * 创建支付订单
     *
     * @param reqVO 请求参数
     * @return 应答参数
     */
    public PaymentOrderCreateRespVO createPaymentOrder(PaymentOrderCreateReqVO reqVO)
            throws PaymentOrderIsExpiredException, PaymentOrderIsPaidException, BizBusinessException {
        // Logging comes before the null check, so a null request is logged as "null" and then
        // rejected.
        log.info("Create PaymentOrder for {}", reqVO);
        AssertUtils.notNull(reqVO, PaymentExceptionEnum.ILLEGAL_PARAMETER, "Argument reqVO is null");
        // The assert already rejects a null expiry, so the next condition only fires for a past
        // time. Because the test is a strict "<", an expiry one millisecond before now throws
        // PaymentOrderIsExpiredException, while an expiry equal to now passes.
        AssertUtils.notNull(reqVO.getExpireTime(), PaymentExceptionEnum.ILLEGAL_PARAMETER, "Argument reqVO.expireTime is null");
        if (reqVO.getExpireTime() == null || reqVO.getExpireTime().getTime() < System.currentTimeMillis()) {
            throw new PaymentOrderIsExpiredException(PaymentOrderExceptionEnum.PAYMENT_ORDER_IS_EXPIRED, "Order is expired.");
        }
        // The component is resolved before any database work, so an unregistered channel fails
        // before old orders are discarded or a new one is created.
        IPaymentServiceComponent paymentServiceComponent = getPaymentServiceComponent(reqVO.getPaymentChannel());
        //检查是否已经支付, 存在未支付记录, 直接放弃
        validateExistPaymentOrderPaymentStatusAndDiscardNotPaid(reqVO.getMchId(), reqVO.getMchOrderNo());
        //根据商户号和交易类型获取交易配置
        String tradeTypeConfigurationByMerchantAndTradeType = tradeTypeService.findTradeTypeConfigurationByMerchantAndTradeType(reqVO.getMchId(), reqVO.getPaymentChannel(), reqVO.getTradeType());
        //创建支付单
        PaymentOrder paymentOrder = paymentOrderService.create(reqVO);
        //创建第三方支付SDK需要的参数
        Object paymentSdkParameters = paymentServiceComponent.createPayment(tradeTypeConfigurationByMerchantAndTradeType, reqVO);
        // The response carries the identifiers of the persisted order rather than the request's,
        // so the generated id comes from paymentOrderService.create.
        PaymentOrderCreateRespVO respVO = new PaymentOrderCreateRespVO();
        respVO.setId(paymentOrder.getId());
        respVO.setMchId(paymentOrder.getMchId());
        respVO.setMchOrderNo(paymentOrder.getMchOrderNo());
        // For the ALIPAY_PC trade type the SDK result is passed on as its toString() text; every
        // other trade type is serialized to JSON. The match is an exact, case-sensitive equals
        // against the enum name.
        respVO.setPaymentSdkParametersJson(AlipayTradeType.ALIPAY_PC.name().equals(reqVO.getTradeType()) ?
                paymentSdkParameters.toString() : JsonUtils.obj2Json(paymentSdkParameters));
        return respVO;
    }


    /**
     * 查询支付订单状态
     */
    @Transactional(propagation = Propagation.NEVER)
    public PaymentStatusCheckRespVO checkPaymentStatus(String id, String mchId, String mchOrderNO) throws BizBusinessException {
        // Propagation.NEVER makes Spring reject a call that arrives through the bean proxy while a
        // transaction is active, because the method may contact the channel and then write the
        // paid state.
        log.info("Check payment status for id:{}, mchId:{}, mchOrderNO:{}", id, mchId, mchOrderNO);
        // When id is given it wins, and mchId and mchOrderNO are ignored. Without an id, the
        // latest order for the merchant pair is used. Either lookup may yield null, which the
        // assert turns into PAYMENT_ORDER_NOT_FOUND.
        PaymentOrder paymentOrder = getPaymentOrder(id, mchId, mchOrderNO);
        AssertUtils.notNull(paymentOrder, PaymentOrderExceptionEnum.PAYMENT_ORDER_NOT_FOUND, "payment order not found");
        // Only orders still in CREATE_PAYMENT trigger a channel query; every other status is
        // answered from the stored record.
        if (paymentOrder.getPaymentStatus() == PaymentStatusEnum.CREATE_PAYMENT) {
            CommonPaidRespVo commonPaidRespVo = isPaid(paymentOrder);
            if (commonPaidRespVo.getPaid()) {
                //已支付
                paymentOrder.setPaymentStatus(PaymentStatusEnum.PAID);
                paymentOrder.setPayAccount(commonPaidRespVo.getPayAccount());
                paymentOrder.setTradeNo(commonPaidRespVo.getTradeNo());
                paymentOrder.setPaySuccessTime(confirmPaid(paymentOrder.getId(), commonPaidRespVo.getTradeNo(), commonPaidRespVo.getPaidTime(), commonPaidRespVo.getPayAccount()));
            }
        }
        PaymentStatusCheckRespVO respVO = new PaymentStatusCheckRespVO();
        // Matching properties are copied first, and the explicit setters after it overwrite them.
        // A blank or null payAccount becomes "", so callers never receive null there.
        CopyUtils.copyProperties(paymentOrder, respVO);
        respVO.setMchId(paymentOrder.getMchId());
        respVO.setPayAccount(StringUtils.isNotBlank(paymentOrder.getPayAccount()) ? paymentOrder.getPayAccount() : "");
        respVO.setTradeNo(paymentOrder.getTradeNo());
        respVO.setRefundRequestNo(paymentOrder.getRefundRequestNo());
        return respVO;
    }

    /**
     * 退款
     */
    public PaymentOrderRefundRespVO refund(PaymentOrderRefundReqVO reqVO) throws BizBusinessException {
        // The assert must come before the log, because the log dereferences reqVO.getMchOrderNo().
        AssertUtils.notNull(reqVO, PaymentExceptionEnum.ILLEGAL_PARAMETER, "Argument reqVO is null");
        log.info("Refund payment for {}, origin mchOrderNo:{}", reqVO, reqVO.getMchOrderNo());
        //查询支付单状态, 确保已经支付才能发起退款
        PaymentStatusCheckRespVO paymentQueryRespVo = checkPaymentStatus(reqVO.getPaymentOrderId(), reqVO.getMchId(), reqVO.getMchOrderNo());
        // The status check can first move a CREATE_PAYMENT order to PAID when the channel reports
        // payment, so an order that is paid but not yet notified can still be refunded. REFUNDING,
        // REFUNDED, DISCARD and every other status end in the not-paid exception.
        if (paymentQueryRespVo.getPaymentStatus() == PaymentStatusEnum.PAID) {
            // Channel and trade type come from the stored order, not from the request. The
            // configuration lookup uses the request's mchId.
            IPaymentServiceComponent paymentServiceComponent = getPaymentServiceComponent(paymentQueryRespVo.getPaymentChannel());
            String tradeTypeConfiguration = tradeTypeService.findTradeTypeConfigurationByMerchantAndTradeType(reqVO.getMchId(), paymentQueryRespVo.getPaymentChannel(), paymentQueryRespVo.getTradeType());
            PaymentOrderRefundRespVO paymentRefundRespVo = paymentServiceComponent.refund(tradeTypeConfiguration, reqVO);
            // Overwrites whatever refund number the component returned with the caller's refund
            // number.
            paymentRefundRespVo.setOutRefundNo(reqVO.getRefundNo());
            /** 检查第三方退款响应是否成功, 如果成功且有退款交易号, 保存退款请求号到数据库 */
            Boolean thirdRefundSuccess = Boolean.TRUE.equals(paymentRefundRespVo.getRefundApplySuccess()) || Boolean.TRUE.equals(paymentRefundRespVo.getRefundSuccess());
            // The refund request number is saved only when success is paired with a non-blank
            // refund trade number. For example, refundApplySuccess true with refundTradeNo ""
            // saves nothing but still returns the response. The order status is not changed here;
            // it becomes refunded only through a REFUND notification.
            if (thirdRefundSuccess && StringUtils.isNotBlank(paymentRefundRespVo.getRefundTradeNo())) {
                paymentOrderService.saveRefundRequestNo(reqVO);
            }
            return paymentRefundRespVo;
        } else {
            throw new BusinessSilentException(PaymentOrderExceptionEnum.PAYMENT_ORDER_IS_NOT_PAID, "Order not paid.");
        }
    }


    /**
     * 退款状态查询
     */
    public PaymentOrderRefundStatusCheckRespVO checkRefundStatus(PaymentOrderRefundStatusCheckReqVO reqVO) throws BizBusinessException {
        /** 使用原商家订单号从第三方查询退款状态 */
        PaymentStatusCheckRespVO paymentStatusCheckRespVO = checkPaymentStatus(reqVO.getPaymentOrderId(), reqVO.getMchId(), reqVO.getMchOrderNo());

        // No paid-status check is made; channel, trade type and the refund request number all come
        // from the stored order. The refund request number is the one refund saves after a
        // successful channel response.
        IPaymentServiceComponent paymentServiceComponent = getPaymentServiceComponent(paymentStatusCheckRespVO.getPaymentChannel());
        String tradeTypeConfiguration = tradeTypeService.findTradeTypeConfigurationByMerchantAndTradeType(reqVO.getMchId(),
                paymentStatusCheckRespVO.getPaymentChannel(),
                paymentStatusCheckRespVO.getTradeType());
        log.info("Query refund status for merchant:{} mchOrderNo:{}", paymentStatusCheckRespVO.getMchId(), paymentStatusCheckRespVO.getMchOrderNo());
        PaymentOrderRefundStatusCheckRespVO paymentOrderRefundStatusCheckRespVO = paymentServiceComponent.refundQuery(tradeTypeConfiguration, paymentStatusCheckRespVO.getMchOrderNo(),
                paymentStatusCheckRespVO.getRefundRequestNo());
        // The order id, merchant id and merchant order number from the stored order overwrite
        // whatever the component put in these fields.
        paymentOrderRefundStatusCheckRespVO.setPaymentOrderId(paymentStatusCheckRespVO.getId());
        paymentOrderRefundStatusCheckRespVO.setMchId(paymentStatusCheckRespVO.getMchId());
        paymentOrderRefundStatusCheckRespVO.setMchOrderNo(paymentStatusCheckRespVO.getMchOrderNo());
        return paymentOrderRefundStatusCheckRespVO;
    }


    /**
     * Closing has no logic of its own. It throws if any order for the merchant order number is
     * paid, refunding, refunded or refund failed, and otherwise discards the unpaid ones; no close
     * request is sent to the channel.
     */
    public void close(PaymentOrderCloseReqVO reqVO) throws PaymentOrderIsPaidException, BizBusinessException {
        log.info("Close payment for {}", reqVO);
        validateExistPaymentOrderPaymentStatusAndDiscardNotPaid(reqVO.getMchId(), reqVO.getMchOrderNo());
    }


    public void handleNotify(PaymentNotifyTypeEnum notifyType, String paymentChannel, String notifyData) throws BizBusinessException {
        AssertUtils.notNull(paymentChannel, PaymentExceptionEnum.ILLEGAL_PARAMETER, "Argument paymentChannel is null");
        AssertUtils.isTrue(StringUtils.isNotBlank(notifyData), PaymentExceptionEnum.ILLEGAL_PARAMETER, "Argument notifyData is blank");
        // The raw notification is recorded before the channel lookup, parsing and validation, so
        // even notifications for unregistered channels or malformed payloads are kept. A null
        // notifyType passes this point and then makes the switch throw NullPointerException.
        paymentOrderNotifyLogService.recordNotifyLog(paymentChannel, notifyData);
        IPaymentServiceComponent paymentServiceComponent = getPaymentServiceComponent(paymentChannel);
        //第三方会同步支付通知和退款通知至该接口, 需要区分是哪种类型
        switch (notifyType) {
            case PAY:
                // Parsing only extracts the merchant id and order number, which are needed to find
                // the order and its configuration. The payload is trusted only after
                // validatePayNotify checks it with that configuration.
                PaymentPayNotifyParseResultVO paymentPayNotifyParseResultVO = paymentServiceComponent.parsePayNotify(notifyData);
                //根据第三方的商家订单号, 查询最新的支付单
                PaymentOrder paymentOrder = paymentOrderService.findLatestPaymentOrder(paymentPayNotifyParseResultVO.getMchId(), paymentPayNotifyParseResultVO.getMchOrderNo());
                // Unknown orders and orders no longer in CREATE_PAYMENT are skipped without error,
                // so repeated pay notifications do not change an order that is already paid.
                if (paymentOrder != null && paymentOrder.getPaymentStatus() == PaymentStatusEnum.CREATE_PAYMENT) {
                    String tradeTypeConfigurationJson = tradeTypeService.findTradeTypeConfigurationByMerchantAndTradeType(paymentOrder.getMchId(), paymentOrder.getPaymentChannel(), paymentOrder.getTradeType());
                    PaymentPayNotifyValidateResultVO paymentPayNotifyValidateResultVO = paymentServiceComponent.validatePayNotify(tradeTypeConfigurationJson, notifyData);
                    // The channel time may be null, in which case confirmPaid stores the current
                    // time.
                    if (paymentPayNotifyValidateResultVO.getIsPaid()) {
                        confirmPaid(paymentOrder.getId(), paymentPayNotifyValidateResultVO.getTradeNO(), paymentPayNotifyValidateResultVO.getPaidTime(), paymentPayNotifyValidateResultVO.getPayAccount());
                    }
                }
                break;
            case REFUND:
                // Unlike the PAY branch, this branch has no status check: any order found is
                // marked refunded once validation reports a refund. paymentOrder reuses the
                // variable declared in the PAY case, which shares the switch scope.
                PaymentRefundNotifyParseResultVO paymentRefundNotifyParseResultVO = paymentServiceComponent.parseRefundNotify(notifyData);
                paymentOrder = paymentOrderService.findLatestPaymentOrder(paymentRefundNotifyParseResultVO.getMchId(), paymentRefundNotifyParseResultVO.getMchOrderNo());
                if (paymentOrder == null) {
                    // A missing order ends processing quietly; the notification has already been
                    // logged.
                    break;
                }
                String tradeTypeConfigurationJson = tradeTypeService.findTradeTypeConfigurationByMerchantAndTradeType(paymentOrder.getMchId(), paymentOrder.getPaymentChannel(), paymentOrder.getTradeType());
                PaymentRefundNotifyValidateResultVO paymentRefundNotifyValidateResultVO = paymentServiceComponent.validateRefundNotify(tradeTypeConfigurationJson, notifyData);
                if (paymentRefundNotifyValidateResultVO.getIsRefund()) {
                    confirmRefund(paymentOrder.getId(), paymentRefundNotifyValidateResultVO.getMchRefundNO(), paymentRefundNotifyValidateResultVO.getTradeNO());
                }
                break;
            default:
                throw new BusinessSilentException(PaymentExceptionEnum.ILLEGAL_PARAMETER, "PaymentNotifyType is illegal.");
        }
    }

    /**
     * 获取支付组件
     */
    private IPaymentServiceComponent getPaymentServiceComponent(String paymentChannelIdentity) {
        // ConcurrentHashMap.get throws NullPointerException for a null identity before the assert
        // runs. An unregistered identity returns null, and the assert reports it with the channel
        // name.
        IPaymentServiceComponent paymentServiceComponent = PAYMENT_SERVICE_COMPONENTS.get(paymentChannelIdentity);
        AssertUtils.notNull(paymentServiceComponent, PaymentExceptionEnum.ILLEGAL_PARAMETER, "Payment channel:" + paymentChannelIdentity + " not register.");
        return paymentServiceComponent;
    }

    private PaymentOrder getPaymentOrder(String id, String mchId, String mchOrderNO) {
        PaymentOrder paymentOrder;
        // A null id selects the latest order for the merchant pair; any non-null id, even an empty
        // one, goes to findOne.
        if (id == null) {
            //根据商户号和商家订单号查询最新的支付单
            paymentOrder = paymentOrderService.findLatestPaymentOrder(mchId, mchOrderNO);
        } else {
            //根据支付单Id查询支付单
            paymentOrder = paymentOrderService.findOne(id);
        }
        return paymentOrder;
    }

    /**
     * 检查已有支付单的支付状态, 并放弃未支付的支付单
     *
     * @param mchId      商户号
     * @param mchOrderNo 商户订单
     */
    private void validateExistPaymentOrderPaymentStatusAndDiscardNotPaid(String mchId, String mchOrderNo) throws PaymentOrderIsPaidException, BizBusinessException {
        // Loads every order recorded for the merchant pair, whatever its status.
        List<PaymentOrder> existPaymentOrders = paymentOrderService.findPaymentOrder(mchId, mchOrderNo);
        // A null or empty list means there is nothing to settle, and the method returns without
        // touching the database.
        if (CollectionUtils.isNotEmpty(existPaymentOrders)) {
            log.info("Validate Payment order {} payment status, and discard them.", existPaymentOrders);
            // Set when any order is unpaid at the channel; discarding waits until the whole list
            // has been checked.
            Boolean needDiscardPayment = false;
            //检查支付单, 是否需要放弃支付
            for (PaymentOrder existPaymentOrder : existPaymentOrders) {
                switch (existPaymentOrder.getPaymentStatus()) {
                    case DISCARD:
                        // continue here moves the for loop to the next order, skipping orders that
                        // were already discarded.
                        continue;
                    //"未支付"状态的支付单, 需要检查是否已经支付. 已经支付的话, 修改为"已支付"状态; 反之, 需要放弃支付
                    case CREATE_PAYMENT:
                        // Each CREATE_PAYMENT order costs one channel query.
                        CommonPaidRespVo commonPaidRespVo = isPaid(existPaymentOrder);
                        if (commonPaidRespVo.getPaid()) {
                            // The paid state is persisted before the exception, so the record is
                            // corrected even though the caller's request is rejected.
                            confirmPaid(existPaymentOrder.getId(), commonPaidRespVo.getTradeNo(), commonPaidRespVo.getPaidTime(), commonPaidRespVo.getPayAccount());
                            throw new PaymentOrderIsPaidException(PaymentOrderExceptionEnum.PAYMENT_ORDER_IS_PAID, String.format("Order was paid by PaymentOrder:[%s]", existPaymentOrder.getId()));
                        } else {
                            needDiscardPayment = true;
                        }
                        break;
                    case PAID:
                        throw new PaymentOrderIsPaidException(PaymentOrderExceptionEnum.PAYMENT_ORDER_IS_PAID, String.format("Order is paid by PaymentOrder:[%s]", existPaymentOrder.getId()));
                    case REFUNDING:
                        throw new PaymentOrderIsPaidException(PaymentOrderExceptionEnum.PAYMENT_ORDER_IS_REFUNDED, String.format("Order is refunding by PaymentOrder:[%s]", existPaymentOrder.getId()));
                    case REFUNDED:
                        throw new PaymentOrderIsPaidException(PaymentOrderExceptionEnum.PAYMENT_ORDER_IS_REFUNDED, String.format("Order is refunded by PaymentOrder:[%s]", existPaymentOrder.getId()));
                    case REFUND_FAILED:
                        throw new PaymentOrderIsPaidException(PaymentOrderExceptionEnum.PAYMENT_ORDER_IS_REFUNDED, String.format("Order is refund failed by PaymentOrder:[%s]", existPaymentOrder.getId()));
                    // Statuses not listed above end here. A null status instead makes the switch
                    // throw NullPointerException.
                    default:
                        throw new BusinessSilentException(PaymentExceptionEnum.ILLEGAL_PARAMETER, String.format("Illegal PaymentStatus:[%s] of PaymentOrder:[%s]", existPaymentOrder.getPaymentStatus(), existPaymentOrder.getId()));
                }
            }
            if (needDiscardPayment) {
                // Discarding is one call for the merchant pair rather than per order;
                // paymentOrderService decides which orders count as not paid.
                paymentOrderService.discardAllPaymentOrderIfNotPaid(mchId, mchOrderNo);
            }
        }
    }

    /**
     * 检查是否已经支付
     *
     * @param paymentOrder 支付单
     * @return 第三方支付查询结果
     */
    private CommonPaidRespVo isPaid(PaymentOrder paymentOrder) throws BizBusinessException {
        log.info("Query Payment order {} payment status", paymentOrder);
        // Channel, merchant and trade type all come from the stored order, so the query uses the
        // configuration the order was created with.
        IPaymentServiceComponent paymentServiceComponent = getPaymentServiceComponent(paymentOrder.getPaymentChannel());
        String tradeTypeConfiguration = tradeTypeService.findTradeTypeConfigurationByMerchantAndTradeType(paymentOrder.getMchId(), paymentOrder.getPaymentChannel(), paymentOrder.getTradeType());
        // Hands the component both the stored channel trade number and the merchant order number.
        return paymentServiceComponent.isPad(tradeTypeConfiguration, paymentOrder.getTradeNo(), paymentOrder.getMchOrderNo());
    }

    /**
     * 确认支付
     *
     * @param paymentOrderId 支付单Id
     * @param tradeNo        支付流水
     * @param paidTime       支付时间
     * @param payAccount     支付账号
     */
    private Timestamp confirmPaid(String paymentOrderId, String tradeNo, Date paidTime, String payAccount) {
        // Without a channel paid time the current time is used; otherwise the same instant is
        // kept. For example, a paidTime of 1000 ms gives a Timestamp of 1000 ms.
        Timestamp paySuccessTime = (paidTime == null ? new Timestamp(System.currentTimeMillis()) : new Timestamp(paidTime.getTime()));
        // Both callers rely on this write: checkPaymentStatus reports the returned time, and the
        // validation flow persists the paid state before it throws.
        paymentOrderService.markPaymentOrderPaymentStatusToPaid(paymentOrderId, tradeNo, paySuccessTime, payAccount);
        return paySuccessTime;
    }

    /**
     * 确认退款
     *
     * @param paymentOrderId 支付单Id
     * @param mchRefundNO    退款商家订单号
     * @param tradeNo        支付流水
     */
    private void confirmRefund(String paymentOrderId, String mchRefundNO, String tradeNo) {
        log.info("Confirm paymentOrder:'{}' refunded by refund:'{}' tradeNo:'{}'", paymentOrderId, mchRefundNO, tradeNo);
        // Only the status is changed; the merchant refund number and trade number are written to
        // the log and not stored.
        paymentOrderService.markPaymentOrderPaymentStatusToRefunded(paymentOrderId);
    }


}
