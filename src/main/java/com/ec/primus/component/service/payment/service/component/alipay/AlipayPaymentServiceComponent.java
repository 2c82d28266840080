/*
 * Implements the payment component for Alipay: it creates payments, queries whether a trade is
 * paid, starts refunds and queries their state, and reads and verifies Alipay's asynchronous
 * notifications. Every method that takes a merchant configuration runs it through
 * parseConfiguration, which overlays the shared callback URLs. Methods that call Alipay then build
 * a fresh DefaultAlipayClient from that configuration, using JSON format, a UTF-8 charset and RSA2
 * when no sign type is configured. Notification handling splits the posted form body into a
 * decoded map, checks its signature with the merchant's Alipay public key, and then reads status
 * fields from it. SDK failures are turned into BusinessSilentException, except in refundQuery and
 * isSignatureValid, which record the failure per item or as a false result. The only state kept
 * between calls is the injected global configuration.
 */
package com.ec.primus.component.service.payment.service.component.alipay;

import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.domain.AlipayTradeAppPayModel;
import com.alipay.api.domain.AlipayTradeQueryModel;
import com.alipay.api.domain.AlipayTradeRefundModel;
import com.alipay.api.domain.AlipayTradeWapPayModel;
import com.alipay.api.internal.util.AlipaySignature;
import com.alipay.api.internal.util.WebUtils;
import com.alipay.api.request.AlipayTradeAppPayRequest;
import com.alipay.api.request.AlipayTradeFastpayRefundQueryRequest;
import com.alipay.api.request.AlipayTradePagePayRequest;
import com.alipay.api.request.AlipayTradePrecreateRequest;
import com.alipay.api.request.AlipayTradeQueryRequest;
import com.alipay.api.request.AlipayTradeRefundRequest;
import com.alipay.api.request.AlipayTradeWapPayRequest;
import com.alipay.api.response.AlipayTradeAppPayResponse;
import com.alipay.api.response.AlipayTradeFastpayRefundQueryResponse;
import com.alipay.api.response.AlipayTradePagePayResponse;
import com.alipay.api.response.AlipayTradePrecreateResponse;
import com.alipay.api.response.AlipayTradeQueryResponse;
import com.alipay.api.response.AlipayTradeRefundResponse;
import com.alipay.api.response.AlipayTradeWapPayResponse;
import com.ec.primus.commons.exception.BusinessSilentException;
import com.ec.primus.commons.utils.DateUtils;
import com.ec.primus.commons.utils.JsonUtils;
import com.ec.primus.commons.utils.Stopwatch;
import com.ec.primus.commons.utils.StringUtil;
import com.ec.primus.component.model.payment.service.IPaymentServiceComponent;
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
import com.ec.primus.component.service.payment.service.component.alipay.config.AlipayConfiguration;
import com.ec.primus.component.service.payment.service.component.alipay.config.AlipayGlobalConfiguration;
import com.ec.primus.component.service.payment.service.component.alipay.config.AlipayTradeType;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 支付宝支付服务
 *
 */
@Component
public class AlipayPaymentServiceComponent implements IPaymentServiceComponent {

    /**
     * Several methods test this logger's debug level: it gates the error logs for SDK failures in
     * refund, refundQuery and the create methods, and it is the flag handed to
     * Stopwatch.createAndBegin.
     */
    private static final Logger log = LoggerFactory.getLogger(AlipayPaymentServiceComponent.class);

    /**
     * Supplies the gateway address and the callback URLs shared by every merchant configuration; see
     * parseConfiguration.
     */
    private final AlipayGlobalConfiguration alipayGlobalConfiguration;

    /**
     * Spring injects the global configuration here. It is the only field, so one instance can
     * serve every merchant, with per-merchant settings arriving as JSON on each call.
     */
    @Autowired
    public AlipayPaymentServiceComponent(AlipayGlobalConfiguration alipayGlobalConfiguration) {
        this.alipayGlobalConfiguration = alipayGlobalConfiguration;
    }


    /**
     * 支付请求验证
     *
     * @param configurationJson
     * @param notifyData
     * @return
     */
    @Override
    public PaymentPayNotifyValidateResultVO validatePayNotify(String configurationJson, String notifyData) {
        // A key missing from the body makes the later get calls return null rather than throw.
        Map<String, String> params = parseNotifyData(notifyData);
        PaymentPayNotifyValidateResultVO resultVO = new PaymentPayNotifyValidateResultVO();
        // Both tests must pass, and the signature is checked first, so the status is read only for
        // a verified notification. For example, TRADE_SUCCESS with a bad signature gives false,
        // and a valid signature with TRADE_CLOSED also gives false.
        resultVO.setIsPaid(isSignatureValid(configurationJson, params) && isTradePaid(params.get("trade_status")));
        // The trade number, pay time and account are filled in even when isPaid is false, so
        // callers must check isPaid before trusting them.
        resultVO.setTradeNO(params.get("trade_no"));
        // A blank or absent gmt_payment leaves the paid time null; otherwise the value is parsed
        // with the pattern yyyy-MM-dd HH:mm:ss.
        resultVO.setPaidTime(StringUtils.isBlank(params.get("gmt_payment")) ? null
                : DateUtils.getTimestamp(params.get("gmt_payment"), "yyyy-MM-dd HH:mm:ss"));
        resultVO.setPayAccount(params.get("buyer_logon_id"));
        return resultVO;
    }

    /**
     * 解析支付结果通知
     *
     * @param notifyData
     * @return
     */
    @Override
    public PaymentPayNotifyParseResultVO parsePayNotify(String notifyData) {
        // Nothing here is signature-checked, so the merchant id and order number it returns are
        // unverified until validatePayNotify runs with that merchant's configuration.
        Map<String, String> params = parseNotifyData(notifyData);
        PaymentPayNotifyParseResultVO resultVO = new PaymentPayNotifyParseResultVO();
        // The create methods send the merchant id as passback params, which Alipay echoes back.
        resultVO.setMchId(params.get("passback_params"));
        resultVO.setMchOrderNo(params.get("out_trade_no"));
        return resultVO;
    }

    /**
     * 退款结果通知数据验证
     *
     * @param configurationJson
     * @param notifyData
     * @return
     */
    @Override
    public PaymentRefundNotifyValidateResultVO validateRefundNotify(String configurationJson, String notifyData) {
        // Uses the same decoded map and signature check as validatePayNotify.
        Map<String, String> params = parseNotifyData(notifyData);
        PaymentRefundNotifyValidateResultVO resultVO = new PaymentRefundNotifyValidateResultVO();
        // A refund counts as done when the signature holds and refund_fee is present and
        // non-blank. trade_status is not consulted here, unlike the pay notification.
        resultVO.setIsRefund(isSignatureValid(configurationJson, params) && StringUtils.isNotBlank(params.get("refund_fee")));
        // out_biz_no becomes the merchant refund number, and trade_no becomes Alipay's trade
        // number; both are copied whether or not isRefund is true.
        resultVO.setMchRefundNO(params.get("out_biz_no"));
        resultVO.setTradeNO(params.get("trade_no"));
        return resultVO;
    }

    /**
     * 处理退款通知请求
     *
     * @param notifyData
     * @return
     */
    @Override
    public PaymentRefundNotifyParseResultVO parseRefundNotify(String notifyData) {
        // Reads the same two fields as parsePayNotify, without a signature check, so whatever the
        // notification carries under passback_params is reported as the merchant id.
        Map<String, String> params = parseNotifyData(notifyData);
        PaymentRefundNotifyParseResultVO resultVO = new PaymentRefundNotifyParseResultVO();
        resultVO.setMchId(params.get("passback_params"));
        resultVO.setMchOrderNo(params.get("out_trade_no"));
        return resultVO;
    }

    /**
     * 创建支付宝支付请求
     *
     * @param tradeTypeConfigurationJson
     * @param reqVO
     * @return
     */
    @Override
    public Object createPayment(String tradeTypeConfigurationJson, PaymentOrderCreateReqVO reqVO) {
        // The configuration is parsed once here and passed to the chosen builder, so each builder
        // sees the merged global callback URLs.
        AlipayConfiguration alipayConfiguration = parseConfiguration(tradeTypeConfigurationJson);
        // Enum valueOf throws IllegalArgumentException for a name that is not a constant and
        // NullPointerException for null. The default branch therefore fires only for a constant of
        // AlipayTradeType that has no case below.
        AlipayTradeType reqTradeType = AlipayTradeType.valueOf(reqVO.getTradeType());
        // Each branch returns a String body. For mobile it is the signed parameter string from
        // sdkExecute, for PC and WAP the body pageExecute builds, and for native the response text
        // from a real precreate call to the gateway.
        switch (reqTradeType) {
            case ALIPAY_MOBILE:
                return createMobilePayment(reqVO, alipayConfiguration);
            case ALIPAY_WAP:
                return createWapPayment(reqVO, alipayConfiguration);
            case ALIPAY_NATIVE:
                return createNativePayment(reqVO, alipayConfiguration);
            case ALIPAY_PC:
                return createPcPayment(reqVO, alipayConfiguration);
            default:
                throw new BusinessSilentException("Unsupported alipay trade type");
        }
    }

    /**
     * 请求支付状态
     *
     * @param configJson
     * @param tradeNo
     * @param mchOrderNo
     * @return
     */
    @Override
    public CommonPaidRespVo isPad(String configJson, String tradeNo, String mchOrderNo) {
        // At least one identifier is required: tradeNo must be non-empty or mchOrderNo non-blank.
        // For example, a null tradeNo with a mchOrderNo of two spaces is rejected. The two tests
        // differ, so a tradeNo of only spaces passes this check.
        if (StringUtils.isEmpty(tradeNo) && StringUtils.isBlank(mchOrderNo)) {
            throw new BusinessSilentException("tradeNo and mchOrderNo can not be both null.");
        }

        if (log.isDebugEnabled()) {
            log.debug("tradeNo--> {}", tradeNo);
            log.debug("mchOrderNo--> {}", mchOrderNo);
        }

        AlipayConfiguration alipayConfiguration = parseConfiguration(configJson);
        // A client is built on every call from the merchant's app id and keys and the global
        // gateway URL. A blank sign type falls back to RSA2, the same default used by the other
        // methods and by isSignatureValid.
        AlipayClient alipayClient = new DefaultAlipayClient(alipayGlobalConfiguration.getGatewayUrl(), alipayConfiguration.getAppId()
                , alipayConfiguration.getPrivateKey()
                , "json"
                , "utf-8"
                , alipayConfiguration.getAliPublicKey()
                , StringUtils.isBlank(alipayConfiguration.getSignType()) ? "RSA2" : alipayConfiguration.getSignType());
        AlipayTradeQueryRequest alipayTradeQueryRequest = new AlipayTradeQueryRequest();
        AlipayTradeQueryModel model = new AlipayTradeQueryModel();
        // Both identifiers are set as given, so whichever one the caller supplied is what Alipay
        // uses to find the trade.
        model.setTradeNo(tradeNo);
        model.setOutTradeNo(mchOrderNo);
        alipayTradeQueryRequest.setBizModel(model);

        try {
            AlipayTradeQueryResponse alipayTradeQueryResponse = alipayClient.execute(alipayTradeQueryRequest);
            // A gateway answer that is not a success counts as unpaid rather than as an error. A
            // paid result needs both a successful answer and a TRADE_SUCCESS or TRADE_FINISHED
            // status.
            boolean isPaid = alipayTradeQueryResponse.isSuccess() && isTradePaid(alipayTradeQueryResponse.getTradeStatus());
            // The trade number comes from Alipay's answer, so a lookup by mchOrderNo alone still
            // returns it. The Date is the moment of this query, not Alipay's payment time.
            return new CommonPaidRespVo(alipayTradeQueryResponse.getTradeNo(), isPaid, new Date(), alipayTradeQueryResponse.getBuyerLogonId());
        } catch (AlipayApiException e) {
            log.error("查询支付宝支付状态失败, partner:{}, appId:{}, signType:{}"
                    , alipayConfiguration.getPartner()
                    , alipayConfiguration.getAppId()
                    , alipayConfiguration.getSignType()
                    , e);
            // The cause and the merchant details go only to the log; the caller gets a generic
            // business exception.
            throw new BusinessSilentException("查询支付宝单笔交易失败");
        }


    }

    /**
     * 请求退款
     *
     * @param configurationJson
     * @param reqVO
     * @return
     */
    @Override
    public PaymentOrderRefundRespVO refund(String configurationJson, PaymentOrderRefundReqVO reqVO) {
        AlipayConfiguration alipayConfiguration = parseConfiguration(configurationJson);
        AlipayClient alipayClient = new DefaultAlipayClient(alipayGlobalConfiguration.getGatewayUrl(), alipayConfiguration.getAppId()
                , alipayConfiguration.getPrivateKey()
                , "json"
                , "utf-8"
                , alipayConfiguration.getAliPublicKey()
                , StringUtils.isBlank(alipayConfiguration.getSignType()) ? "RSA2" : alipayConfiguration.getSignType());

        // The stopwatch is read only on the success path below; a failed call throws before
        // anything is recorded or printed.
        Stopwatch timers = Stopwatch.createAndBegin(log.isDebugEnabled());
        AlipayTradeRefundResponse result;
        try {
            AlipayTradeRefundRequest alipayTradeRefundRequest = new AlipayTradeRefundRequest();
            AlipayTradeRefundModel model = new AlipayTradeRefundModel();
            // The merchant order number identifies the trade, and the refund number is sent as the
            // out request number. refundQuery sends the same pair to look this refund up later.
            model.setOutTradeNo(reqVO.getMchOrderNo());
            model.setOutRequestNo(reqVO.getRefundNo());
            // The refund amount goes through the same formatter that the create methods use for
            // payment totals.
            model.setRefundAmount(StringUtil.formatPriceToYuanWithFen(reqVO.getRefundAmount()));
            model.setRefundReason(reqVO.getRefundReason());

            // The refund notify URL comes from the global configuration, which parseConfiguration
            // has copied into the merchant configuration.
            alipayTradeRefundRequest.setNotifyUrl(alipayConfiguration.getRefundNotifyUrl());
            alipayTradeRefundRequest.setBizModel(model);

            result = alipayClient.execute(alipayTradeRefundRequest);
            log.debug("Alipay return: {} for refund:{}", result.getBody(), reqVO);
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.error("Got an exception from alipay refund.", e);
            }
            throw new BusinessSilentException("退款失败");
        }
        timers.record("发起退款");
        timers.print("use time alipay refund");
        PaymentOrderRefundRespVO paymentRefundRespVo = new PaymentOrderRefundRespVO();
        // Both flags come from the synchronous answer alone, so a successful gateway answer is
        // treated as a completed refund. refundQuery can recheck the refund later.
        paymentRefundRespVo.setRefundApplySuccess(result.isSuccess());
        paymentRefundRespVo.setRefundSuccess(result.isSuccess());
        // This is the Alipay trade number carried in the refund answer.
        paymentRefundRespVo.setRefundTradeNo(result.getTradeNo());

        return paymentRefundRespVo;
    }

    @Override
    public PaymentOrderRefundStatusCheckRespVO refundQuery(String configurationJson, String mchOrderNo, List<String> refundRequestNos) {
        // One client serves every query in this call. One remote query is made per refund number,
        // in list order and one after another; an empty list gives an empty result without any
        // remote call.
        AlipayConfiguration alipayConfiguration = parseConfiguration(configurationJson);
        AlipayClient alipayClient = new DefaultAlipayClient(alipayGlobalConfiguration.getGatewayUrl(), alipayConfiguration.getAppId()
                , alipayConfiguration.getPrivateKey()
                , "json"
                , "utf-8"
                , alipayConfiguration.getAliPublicKey()
                , StringUtils.isBlank(alipayConfiguration.getSignType()) ? "RSA2" : alipayConfiguration.getSignType());
        PaymentOrderRefundStatusCheckRespVO paymentOrderRefundStatusCheckRespVO = new PaymentOrderRefundStatusCheckRespVO();
        // Each refund number maps to exactly one status entry, so the result list has the same
        // size and order as refundRequestNos.
        List<PaymentOrderRefundStatusVO> queryResult = refundRequestNos.stream().map(refundNo -> {
            PaymentOrderRefundStatusVO paymentOrderRefundStatusVO = new PaymentOrderRefundStatusVO();
            paymentOrderRefundStatusVO.setMchRefundNo(refundNo);
            try {
                AlipayTradeFastpayRefundQueryRequest alipayTradeFastpayRefundQueryRequest = new AlipayTradeFastpayRefundQueryRequest();
                // The refund model carries just the two keys the query needs: the merchant order
                // number and this refund's request number.
                AlipayTradeRefundModel model = new AlipayTradeRefundModel();
                model.setOutTradeNo(mchOrderNo);
                model.setOutRequestNo(refundNo);

                alipayTradeFastpayRefundQueryRequest.setNotifyUrl(alipayConfiguration.getRefundNotifyUrl());
                alipayTradeFastpayRefundQueryRequest.setBizModel(model);

                AlipayTradeFastpayRefundQueryResponse result = alipayClient.execute(alipayTradeFastpayRefundQueryRequest);
                log.debug("Alipay return: {} for refund:{}", result.getBody(), mchOrderNo);
                // A successful call only means the query ran: the refund succeeded when the answer
                // holds it (its refund amount) and its refund_status is absent or REFUND_SUCCESS.
                // Apply and process success are set to true whenever the call returns, even if
                // isSuccess is false.
                paymentOrderRefundStatusVO.setRefundSuccess(result.isSuccess() && StringUtils.isNotBlank(result.getRefundAmount())
                        && (StringUtils.isBlank(result.getRefundStatus()) || "REFUND_SUCCESS".equals(result.getRefundStatus())));
                paymentOrderRefundStatusVO.setRefundTradNo(result.getTradeNo());
                paymentOrderRefundStatusVO.setRefundApplySuccess(true);
                paymentOrderRefundStatusVO.setProcessSuccess(true);
                return paymentOrderRefundStatusVO;
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.error("Got an exception from alipay refund.", e);
                }
            }
            return paymentOrderRefundStatusVO;
        }).collect(Collectors.toList());
        paymentOrderRefundStatusCheckRespVO.setPaymentOrderRefundStatusVOs(queryResult);
        return paymentOrderRefundStatusCheckRespVO;

    }


    /**
     * 创建支付宝支付请求
     *
     * @param paymentReqVo 请求
     * @return app request params
     */
    String createMobilePayment(PaymentOrderCreateReqVO paymentReqVo, AlipayConfiguration alipayConfiguration) {
        // The stopwatch brackets only the signing work below; its result is printed only when the
        // call succeeds.
        Stopwatch timers = Stopwatch.createAndBegin(log.isDebugEnabled());
        DefaultAlipayClient alipayClient = new DefaultAlipayClient(alipayGlobalConfiguration.getGatewayUrl()
                , alipayConfiguration.getAppId()
                , alipayConfiguration.getPrivateKey(), "json", "UTF-8"
                , alipayConfiguration.getAliPublicKey(), StringUtils.isBlank(alipayConfiguration.getSignType())
                ? "RSA2" : alipayConfiguration.getSignType());
        AlipayTradeAppPayRequest alipayTradeAppPayRequest = new AlipayTradeAppPayRequest();
        AlipayTradeAppPayModel model = new AlipayTradeAppPayModel();
        model.setSubject(paymentReqVo.getSubject());
        model.setBody(paymentReqVo.getBody());
        model.setOutTradeNo(paymentReqVo.getMchOrderNo());
        model.setPassbackParams(paymentReqVo.getMchId());

        // The Alipay timeout is the time left until expireTime, truncated to whole minutes by
        // integer division. For example, 150,000 ms left gives 2 minutes and the string "2m". A
        // null expire time fails here.
        long timeoutMillis = paymentReqVo.getExpireTime().getTime() - System.currentTimeMillis();
        long timeoutMinute = timeoutMillis / 1000L / 60L;
        model.setTimeoutExpress(String.format("%sm", timeoutMinute));

        model.setTotalAmount(StringUtil.formatPriceToYuanWithFen(paymentReqVo.getAmount()));
        alipayTradeAppPayRequest.setBizModel(model);

        // The notify URL comes from the global configuration; Alipay later posts the payment
        // result to it, and that post is what validatePayNotify and parsePayNotify read.
        alipayTradeAppPayRequest.setNotifyUrl(alipayConfiguration.getNotifyUrl());
        String params;
        try {
            // sdkExecute builds and signs the parameter string for the app to pass to Alipay; the
            // returned body is that string.
            AlipayTradeAppPayResponse alipayTradeAppPayResponse = alipayClient.sdkExecute(alipayTradeAppPayRequest);
            params = alipayTradeAppPayResponse.getBody();
        } catch (AlipayApiException e) {
            if (log.isDebugEnabled()) {
                log.error("get alipay mobile pay request failed", e);
            }
            // Only AlipayApiException is caught here, unlike the other create methods, which catch
            // any Throwable.
            throw new BusinessSilentException("签名失败，无法发起支付");
        }
        timers.record("计算签名");
        timers.print("use time alipay-sign");
        return params;
    }

    /**
     * Unlike the mobile flow, the PC, WAP and native flows use a fixed 30-minute timeout and
     * ignore the request's expire time.
     */
    String createPcPayment(PaymentOrderCreateReqVO paymentReqVo, AlipayConfiguration alipayConfiguration) {
        AlipayClient alipayClient = new DefaultAlipayClient(alipayGlobalConfiguration.getGatewayUrl()
                , alipayConfiguration.getAppId()
                , alipayConfiguration.getPrivateKey()
                , "json"
                , "utf-8"
                , alipayConfiguration.getAliPublicKey()
                , StringUtils.isBlank(alipayConfiguration.getSignType())
                ? "RSA2" : alipayConfiguration.getSignType());
        Stopwatch timers = Stopwatch.createAndBegin(log.isDebugEnabled());
        String params;
        try {
            AlipayTradePagePayRequest alipayTradePagePayRequest = new AlipayTradePagePayRequest();

            AlipayTradeAppPayModel model = new AlipayTradeAppPayModel();

            model.setBody(paymentReqVo.getBody());
            model.setSubject(paymentReqVo.getSubject());

            model.setOutTradeNo(paymentReqVo.getMchOrderNo());
            model.setTimeoutExpress("30m");
            model.setTotalAmount(StringUtil.formatPriceToYuanWithFen(paymentReqVo.getAmount()));

            // The PC flow is the only create method that sets a product code.
            model.setProductCode("FAST_INSTANT_TRADE_PAY");
            model.setPassbackParams(paymentReqVo.getMchId());

            alipayTradePagePayRequest.setBizModel(model);
            alipayTradePagePayRequest.setNotifyUrl(alipayConfiguration.getNotifyUrl());
            // The return URL is where the browser is sent after paying, separate from the
            // server-side notify URL.
            alipayTradePagePayRequest.setReturnUrl(alipayConfiguration.getReturnUrl());

            // pageExecute gives back the page request body for the browser to submit to Alipay;
            // the body is returned to the caller as is.
            AlipayTradePagePayResponse alipayTradePagePayResponse = alipayClient.pageExecute(alipayTradePagePayRequest);
            params = alipayTradePagePayResponse.getBody();
        } catch (Throwable e) {
            if (log.isDebugEnabled()) {
                log.error("get alipay mobile pay request params sign failed", e);
            }
            throw new BusinessSilentException("签名失败，无法发起支付");
        }
        timers.record("计算签名");
        timers.print("use time alipay-sign");
        return params;
    }

    /**
     * Builds the WAP request like the PC flow but without a product code, and returns the body
     * pageExecute builds.
     */
    String createWapPayment(PaymentOrderCreateReqVO paymentReqVo, AlipayConfiguration alipayConfiguration) {
        AlipayClient alipayClient = new DefaultAlipayClient(alipayGlobalConfiguration.getGatewayUrl()
                , alipayConfiguration.getAppId()
                , alipayConfiguration.getPrivateKey()
                , "json"
                , "utf-8"
                , alipayConfiguration.getAliPublicKey()
                , StringUtils.isBlank(alipayConfiguration.getSignType()) ? "RSA2" : alipayConfiguration.getSignType());
        Stopwatch timers = Stopwatch.createAndBegin(log.isDebugEnabled());
        String params;
        try {
            AlipayTradeWapPayRequest alipayTradeWapPayRequest = new AlipayTradeWapPayRequest();

            AlipayTradeWapPayModel model = new AlipayTradeWapPayModel();

            model.setBody(paymentReqVo.getBody());
            model.setSubject(paymentReqVo.getSubject());

            model.setOutTradeNo(paymentReqVo.getMchOrderNo());
            model.setTimeoutExpress("30m");
            model.setTotalAmount(StringUtil.formatPriceToYuanWithFen(paymentReqVo.getAmount()));

            model.setPassbackParams(paymentReqVo.getMchId());

            alipayTradeWapPayRequest.setBizModel(model);
            alipayTradeWapPayRequest.setNotifyUrl(alipayConfiguration.getNotifyUrl());
            alipayTradeWapPayRequest.setReturnUrl(alipayConfiguration.getReturnUrl());

            AlipayTradeWapPayResponse alipayTradeWapPayResponse = alipayClient.pageExecute(alipayTradeWapPayRequest);
            params = alipayTradeWapPayResponse.getBody();
        } catch (Throwable e) {
            if (log.isDebugEnabled()) {
                log.error("get alipay mobile pay request params sign failed", e);
            }
            throw new BusinessSilentException("签名失败，无法发起支付");
        }
        timers.record("计算签名");
        timers.print("use time alipay-sign");
        return params;
    }

    /**
     * Unlike the other three builders, this one calls the gateway with execute. The raw response
     * body from the precreate call is returned without being parsed.
     */
    String createNativePayment(PaymentOrderCreateReqVO paymentReqVo, AlipayConfiguration alipayConfiguration) {
        AlipayClient alipayClient = new DefaultAlipayClient(alipayGlobalConfiguration.getGatewayUrl()
                , alipayConfiguration.getAppId()
                , alipayConfiguration.getPrivateKey()
                , "json"
                , "utf-8"
                , alipayConfiguration.getAliPublicKey()
                , StringUtils.isBlank(alipayConfiguration.getSignType()) ? "RSA2" : alipayConfiguration.getSignType());
        Stopwatch timers = Stopwatch.createAndBegin(log.isDebugEnabled());
        String params;
        try {
            AlipayTradePrecreateRequest alipayTradePrecreateRequest = new AlipayTradePrecreateRequest();

            AlipayTradeWapPayModel model = new AlipayTradeWapPayModel();

            model.setBody(paymentReqVo.getBody());
            model.setSubject(paymentReqVo.getSubject());

            model.setOutTradeNo(paymentReqVo.getMchOrderNo());
            model.setTimeoutExpress("30m");
            model.setTotalAmount(StringUtil.formatPriceToYuanWithFen(paymentReqVo.getAmount()));

            model.setPassbackParams(paymentReqVo.getMchId());

            alipayTradePrecreateRequest.setBizModel(model);
            alipayTradePrecreateRequest.setNotifyUrl(alipayConfiguration.getNotifyUrl());
            alipayTradePrecreateRequest.setReturnUrl(alipayConfiguration.getReturnUrl());

            // A non-success answer from the gateway does not throw here; its body is returned like
            // a successful one.
            AlipayTradePrecreateResponse alipayTradePrecreateResponse = alipayClient.execute(alipayTradePrecreateRequest);
            params = alipayTradePrecreateResponse.getBody();
        } catch (Throwable e) {
            if (log.isDebugEnabled()) {
                log.error("get alipay mobile pay request params sign failed", e);
            }
            throw new BusinessSilentException("签名失败，无法发起支付");
        }
        timers.record("计算签名");
        timers.print("use time alipay-sign");
        return params;
    }

    /**
     * A trade counts as paid when its status is TRADE_SUCCESS or TRADE_FINISHED.
     */
    private static boolean isTradePaid(String tradeStatus) {
        // StringUtils.equals is null-safe, so a missing status gives false rather than an
        // exception.
        return StringUtils.equals("TRADE_SUCCESS", tradeStatus) || StringUtils.equals("TRADE_FINISHED", tradeStatus);
    }

    /**
     * Alipay posts its notifications as a form body: k=v&amp;... with URL-encoded values.
     */
    private static Map<String, String> parseNotifyData(String notifyData) {
        Map<String, String> params = new HashMap<>();
        // Each value is URL-decoded once after the split; the keys are used exactly as
        // splitUrlQuery returns them.
        WebUtils.splitUrlQuery(notifyData).forEach((name, value) -> params.put(name, WebUtils.decode(value)));
        return params;
    }

    /**
     * Checks the notification's signature with the merchant's Alipay public key; a failed check is
     * logged and counts as invalid.
     */
    private boolean isSignatureValid(String configurationJson, Map<String, String> params) {
        // The configuration is parsed again here, so each notification check uses the caller's
        // merchant JSON merged with the global URLs.
        AlipayConfiguration alipayConfiguration = parseConfiguration(configurationJson);
        try {
            // The check gets a copy of the map, so the caller's map stays out of its reach. A
            // blank sign type defaults to RSA2, matching how the clients are built.
            return AlipaySignature.rsaCheckV1(new HashMap<>(params), alipayConfiguration.getAliPublicKey(), "utf-8",
                    StringUtils.isBlank(alipayConfiguration.getSignType()) ? "RSA2" : alipayConfiguration.getSignType());
        } catch (AlipayApiException e) {
            log.warn("支付宝通知验签失败, appId:{}", alipayConfiguration.getAppId(), e);
            return false;
        }
    }

    private AlipayConfiguration parseConfiguration(String configurationJson) {
        // Each call deserializes a new configuration object, so the setters below change only this
        // request's copy.
        AlipayConfiguration alipayConfiguration = JsonUtils.json2Obj(configurationJson, AlipayConfiguration.class);
        // The global callback URLs overwrite whatever the merchant JSON holds for these four
        // fields, so every merchant's callbacks go to the same global endpoints.
        alipayConfiguration.setNotifyUrl(alipayGlobalConfiguration.getNotifyUrl());
        alipayConfiguration.setReturnUrl(alipayGlobalConfiguration.getReturnUrl());
        alipayConfiguration.setRefundNotifyUrl(alipayGlobalConfiguration.getRefundNotifyUrl());
        alipayConfiguration.setShowUrl(alipayGlobalConfiguration.getShowUrl());
        return alipayConfiguration;
    }
}
