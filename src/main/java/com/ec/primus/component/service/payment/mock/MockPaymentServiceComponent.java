/*
 * Implements a payment channel entirely in memory, so orders can be paid and refunded without a
 * third party. enable registers the channel and its single trade type. After that, createPayment
 * hands back the order keys, and a pay notify records a payment under a fresh trade number that
 * isPad later finds. refund records a refund that refundQuery and validateRefundNotify look up.
 * Every configuration JSON argument is ignored, and the two maps are the only state, shared by all
 * calls on the instance.
 */
package com.ec.primus.component.service.payment.mock;

import com.ec.primus.commons.utils.JsonUtils;
import com.ec.primus.component.model.payment.enums.PaymentScene;
import com.ec.primus.component.model.payment.service.IPaymentServiceComponent;
import com.ec.primus.component.model.payment.vo.ITradeType;
import com.ec.primus.component.model.payment.vo.PaymentChannelRegisterVO;
import com.ec.primus.component.model.payment.vo.PaymentChannelVO;
import com.ec.primus.component.model.payment.vo.TradeTypeVO;
import com.ec.primus.component.model.payment.vo.paymentorder.CommonPaidRespVo;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderCreateReqVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderRefundReqVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderRefundRespVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderRefundStatusCheckRespVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderRefundStatusVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentPayNotifyParseResultVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentPayNotifyValidateResultVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentRefundNotifyParseResultVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentRefundNotifyValidateResultVO;
import com.ec.primus.component.service.payment.service.PaymentChannelRegister;
import com.ec.primus.component.service.payment.service.TradeTypeService;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * 模拟支付渠道: 不经第三方完成支付和退款, 用于开发和测试.
 * 支付在收到支付通知 (JSON: mchId, mchOrderNo, payAccount) 时发生; 退款在发起时即完成.
 * 支付和退款记录只保存在内存中: 支付按交易号, 退款按商户订单号, 退款请求号和商户号.
 */
public class MockPaymentServiceComponent implements IPaymentServiceComponent {

    /**
     * Channel identity Mock and trade type identity MOCK differ only in case; enable registers
     * both.
     */
    public static final String PAYMENT_CHANNEL = "Mock";
    public static final String TRADE_TYPE = "MOCK";

    private final TradeTypeService tradeTypeService;

    /**
     * 交易号 => 支付结果
     */
    private final Map<String, CommonPaidRespVo> paidOrders = new ConcurrentHashMap<>();

    /**
     * 商户订单号/退款请求号 => (商户号 => 退款交易号)
     */
    private final Map<String, Map<String, String>> refunds = new ConcurrentHashMap<>();

    public MockPaymentServiceComponent(TradeTypeService tradeTypeService) {
        this.tradeTypeService = tradeTypeService;
    }

    /**
     * 注册模拟支付渠道及其唯一的交易类型
     */
    public void enable(PaymentChannelRegister paymentChannelRegister) {
        PaymentChannelVO paymentChannel = new PaymentChannelVO(PAYMENT_CHANNEL, "模拟支付", "不经第三方的模拟支付渠道");
        // Name and identity are both MOCK, and the demo configuration is an empty JSON object
        // because no method here reads the configuration.
        ITradeType tradeType = new TradeTypeVO(paymentChannel, TRADE_TYPE, PaymentScene.APP, TRADE_TYPE,
                "模拟支付", "{}");
        PaymentChannelRegisterVO reqVO = new PaymentChannelRegisterVO();
        reqVO.setPaymentChannel(paymentChannel);
        reqVO.setTradeTypes(Lists.newArrayList(tradeType));
        reqVO.setPaymentServiceComponent(this);
        paymentChannelRegister.register(reqVO);
    }

    @Override
    public Object createPayment(String tradeTypeConfigurationJson, PaymentOrderCreateReqVO reqVO) {
        // Returns mchId, mchOrderNo and amount, in that insertion order, as the client parameters.
        // Nothing is stored, so a paid record appears only after a pay notify reaches
        // validatePayNotify.
        Map<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("mchId", reqVO.getMchId());
        parameters.put("mchOrderNo", reqVO.getMchOrderNo());
        parameters.put("amount", reqVO.getAmount());
        return parameters;
    }

    @Override
    public PaymentPayNotifyParseResultVO parsePayNotify(String notifyData) {
        // Only mchId and mchOrderNo are read; payAccount and refundNo in the same JSON are ignored
        // here.
        MockNotify notify = JsonUtils.json2Obj(notifyData, MockNotify.class);
        PaymentPayNotifyParseResultVO resultVO = new PaymentPayNotifyParseResultVO();
        resultVO.setMchId(notify.getMchId());
        resultVO.setMchOrderNo(notify.getMchOrderNo());
        return resultVO;
    }

    /**
     * 支付通知即支付: 以新的交易号记录该次支付
     */
    @Override
    public PaymentPayNotifyValidateResultVO validatePayNotify(String configurationJson, String notifyData) {
        MockNotify notify = JsonUtils.json2Obj(notifyData, MockNotify.class);
        // Every call mints a new trade number, even for an order already notified, so two notifies
        // for one order leave two paid records. The time is the moment of validation, and the
        // account comes from the notify.
        CommonPaidRespVo paid = new CommonPaidRespVo(newTradeNo(), true, new Date(), notify.getPayAccount());
        paidOrders.put(paid.getTradeNo(), paid);
        PaymentPayNotifyValidateResultVO resultVO = new PaymentPayNotifyValidateResultVO();
        resultVO.setIsPaid(true);
        resultVO.setTradeNO(paid.getTradeNo());
        resultVO.setPaidTime(paid.getPaidTime());
        resultVO.setPayAccount(paid.getPayAccount());
        return resultVO;
    }

    @Override
    public CommonPaidRespVo isPad(String configJson, String tradeNo, String mchOrderNo) {
        // Lookup is by trade number only, and mchOrderNo is not consulted. The null check is
        // needed because ConcurrentHashMap.get throws NullPointerException on a null key. An
        // unknown or null trade number yields paid false, echoing that number.
        CommonPaidRespVo paid = tradeNo == null ? null : paidOrders.get(tradeNo);
        return paid != null ? paid : new CommonPaidRespVo(tradeNo, false, null, null);
    }

    @Override
    public PaymentOrderRefundRespVO refund(String configurationJson, PaymentOrderRefundReqVO reqVO) {
        // Nested computeIfAbsent makes the call idempotent, so a repeat with the same order,
        // refund number and merchant returns the first refund trade number. For example, order A1,
        // refund R1 and merchant M1 create refunds[A1/R1][M1], while merchant M2 gets its own
        // entry. mchId must not be null, since ConcurrentHashMap rejects null keys.
        String refundTradeNo = refunds
                .computeIfAbsent(refundKey(reqVO.getMchOrderNo(), reqVO.getRefundNo()), key -> new ConcurrentHashMap<>())
                .computeIfAbsent(reqVO.getMchId(), mchId -> newTradeNo());
        PaymentOrderRefundRespVO respVO = new PaymentOrderRefundRespVO();
        // The refund is reported as applied and completed at once; refundAmount and refundReason
        // are not read.
        respVO.setRefundApplySuccess(true);
        respVO.setRefundSuccess(true);
        respVO.setRefundTradeNo(refundTradeNo);
        return respVO;
    }

    /**
     * 未给出商户号: 支付单上的退款请求号只来自其商户发起的退款; 仅当商户订单号和退款请求号都相同时, 无法区分商户
     */
    @Override
    public PaymentOrderRefundStatusCheckRespVO refundQuery(String configurationJson, String mchOrderNo, List<String> refundRequestNos) {
        // Produces one status per requested number, in the same order; refundRequestNos must be
        // non-null. A number with no record gets a null trade number and both success flags false,
        // while processSuccess is still true.
        List<PaymentOrderRefundStatusVO> statusVOs = refundRequestNos.stream().map(refundNo -> {
            PaymentOrderRefundStatusVO statusVO = new PaymentOrderRefundStatusVO();
            // When several merchants share the key, findFirst takes whichever entry the map
            // iterates first; emptyMap covers a key that was never refunded.
            String refundTradeNo = refunds.getOrDefault(refundKey(mchOrderNo, refundNo), Collections.emptyMap()).values().stream()
                    .findFirst().orElse(null);
            statusVO.setMchRefundNo(refundNo);
            statusVO.setRefundTradNo(refundTradeNo);
            statusVO.setRefundApplySuccess(refundTradeNo != null);
            statusVO.setRefundSuccess(refundTradeNo != null);
            statusVO.setProcessSuccess(true);
            return statusVO;
        }).collect(Collectors.toList());
        PaymentOrderRefundStatusCheckRespVO respVO = new PaymentOrderRefundStatusCheckRespVO();
        respVO.setPaymentOrderRefundStatusVOs(statusVOs);
        return respVO;
    }

    @Override
    public PaymentRefundNotifyParseResultVO parseRefundNotify(String notifyData) {
        // Reads the same JSON shape as a pay notify and extracts only the merchant keys.
        MockNotify notify = JsonUtils.json2Obj(notifyData, MockNotify.class);
        PaymentRefundNotifyParseResultVO resultVO = new PaymentRefundNotifyParseResultVO();
        resultVO.setMchId(notify.getMchId());
        resultVO.setMchOrderNo(notify.getMchOrderNo());
        return resultVO;
    }

    /**
     * 退款通知仅对模拟渠道为该商户发起过的退款有效
     */
    @Override
    public PaymentRefundNotifyValidateResultVO validateRefundNotify(String configurationJson, String notifyData) {
        MockNotify notify = JsonUtils.json2Obj(notifyData, MockNotify.class);
        // A refund is confirmed only when an entry exists for this order and refund number under
        // this exact merchant; a null refundNo short-circuits to not refunded. For example, after
        // refund(A1, R1, M1), a notify naming M2 yields isRefund false.
        String refundTradeNo = notify.getRefundNo() == null ? null
                : refunds.getOrDefault(refundKey(notify.getMchOrderNo(), notify.getRefundNo()), Collections.emptyMap())
                .get(notify.getMchId());
        PaymentRefundNotifyValidateResultVO resultVO = new PaymentRefundNotifyValidateResultVO();
        resultVO.setIsRefund(refundTradeNo != null);
        resultVO.setMchRefundNO(notify.getRefundNo());
        resultVO.setTradeNO(refundTradeNo);
        return resultVO;
    }

    private static String refundKey(String mchOrderNo, String refundNo) {
        // Joins the order and refund numbers with a slash: A1 and R1 give A1/R1, and a null part
        // becomes the text null.
        return mchOrderNo + "/" + refundNo;
    }

    private static String newTradeNo() {
        // Yields MOCK followed by the 32 hex digits of a random UUID with its four dashes removed,
        // 36 characters in all.
        return "MOCK" + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 模拟渠道的通知内容
     */
    @Data
    static class MockNotify {
        /**
         * Filled from notify JSON: pay notifies use mchId, mchOrderNo and payAccount, while refund
         * notifies use refundNo in place of payAccount.
         */
        private String mchId;
        private String mchOrderNo;
        private String payAccount;
        private String refundNo;
    }
}
