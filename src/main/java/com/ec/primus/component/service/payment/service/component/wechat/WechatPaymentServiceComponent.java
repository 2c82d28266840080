/*
 * Implements IPaymentServiceComponent for the WeChat Pay v2 XML interface. Each gateway operation
 * parses the merchant's JSON configuration through parseConfiguration, starts its parameters from
 * baseParams, and sends them through call. call drops empty values, signs the parameters, posts
 * them as XML, and rejects answers whose return_code is not SUCCESS or whose signature does not
 * verify. Notification methods read the posted XML directly; refund notifications also decrypt
 * req_info with the merchant key. WechatPaymentServiceComponentRegister constructs instances with
 * the global configuration and the configuration repository.
 */
package com.ec.primus.component.service.payment.service.component.wechat;

import com.ec.primus.commons.utils.DateUtils;
import com.ec.primus.commons.utils.JsonUtils;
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
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeConfigurationFindAllReqVO;
import com.ec.primus.component.service.payment.dao.po.MerchantTradeConfiguration;
import com.ec.primus.component.service.payment.dao.repository.MerchantTradeConfigurationRepository;
import com.ec.primus.component.service.payment.dao.specification.TradeTypeConfigurationFindAllReqVOToSpecification;
import com.ec.primus.component.service.payment.service.component.wechat.config.SimpleWechatPaymentConfig;
import com.ec.primus.component.service.payment.service.component.wechat.config.WechatPayApiConfig;
import com.ec.primus.component.service.payment.service.component.wechat.config.WechatPayGlobalConfiguration;
import com.ec.primus.component.service.payment.service.component.wechat.config.WechatTradeType;
import com.ec.primus.component.service.payment.service.component.wechat.exceptions.PaymentException;
import com.ec.primus.component.service.payment.service.component.wechat.res.BaseWechatPayRespVo;
import com.ec.primus.component.service.payment.service.component.wechat.res.WechatPayNotifyRespVo;
import com.ec.primus.component.service.payment.service.component.wechat.res.WechatRefundNotifyRespVo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.DigestUtils;
import org.springframework.util.StreamUtils;

/**
 * 微信支付服务 (v2 XML 接口, MD5 签名). 商户的交易类型配置为 SimpleWechatPaymentConfig (JSON).
 */
public class WechatPaymentServiceComponent implements IPaymentServiceComponent {

    private static final Logger log = LoggerFactory.getLogger(WechatPaymentServiceComponent.class);

    private static final String SUCCESS = "SUCCESS";
    /**
     * time_end values are 14-digit timestamps in this pattern and are turned into timestamps with
     * DateUtils.
     */
    private static final String TIME_PATTERN = "yyyyMMddHHmmss";

    /**
     * Supplies the gateway address and the callback URLs shared by every merchant configuration.
     */
    private final WechatPayGlobalConfiguration wechatPayGlobalConfiguration;

    /**
     * A refund notification names only the WeChat merchant number; its configuration gives the key that
     * decrypts it and the merchant it belongs to.
     */
    private final MerchantTradeConfigurationRepository merchantTradeConfigurationRepository;

    public WechatPaymentServiceComponent(WechatPayGlobalConfiguration wechatPayGlobalConfiguration,
                                         MerchantTradeConfigurationRepository merchantTradeConfigurationRepository) {
        this.wechatPayGlobalConfiguration = wechatPayGlobalConfiguration;
        this.merchantTradeConfigurationRepository = merchantTradeConfigurationRepository;
    }

    /**
     * 统一下单: APP 返回签名后的 APP 支付参数, NATIVE 返回 code_url, MWEB 返回 mweb_url
     */
    @Override
    public Object createPayment(String tradeTypeConfigurationJson, PaymentOrderCreateReqVO reqVO) {
        SimpleWechatPaymentConfig config = parseConfiguration(tradeTypeConfigurationJson);
        // valueOf throws IllegalArgumentException for any trade type other than APP, NATIVE or
        // MWEB.
        WechatTradeType tradeType = WechatTradeType.valueOf(reqVO.getTradeType());
        Map<String, String> params = baseParams(config);
        params.put("body", reqVO.getSubject());
        params.put("out_trade_no", reqVO.getMchOrderNo());
        // The amount is sent unchanged as a decimal string, with no unit conversion.
        params.put("total_fee", String.valueOf(reqVO.getAmount()));
        // The request's client IP is used when it is not blank; otherwise the configuration's
        // spbill_create_ip, already placed by baseParams, stays in the map.
        params.put("spbill_create_ip", StringUtils.defaultIfBlank(reqVO.getClientIp(), params.get("spbill_create_ip")));
        params.put("notify_url", config.getNotifyUrl());
        params.put("trade_type", tradeType.name());
        // product_id repeats the merchant order number for every trade type.
        params.put("product_id", reqVO.getMchOrderNo());
        // The merchant id comes back in the pay notification's attach.
        params.put("attach", reqVO.getMchId());
        BaseWechatPayRespVo response = call("/pay/unifiedorder", params, config);
        // call has already rejected communication and signature failures; this check adds the
        // business result, so result_code must also be SUCCESS.
        if (!response.isProcessSuccess()) {
            throw new PaymentException("微信支付下单失败: " + response.getProperty("err_code_des"));
        }
        switch (tradeType) {
            case NATIVE:
                return response.getProperty("code_url");
            case MWEB:
                return response.getProperty("mweb_url");
            // APP is the only remaining constant, so it is handled here. The client gets a
            // separately signed parameter map, with a fresh nonce and the time in seconds; for
            // example, 12345678 ms becomes 12345.
            default:
                Map<String, String> appParams = new LinkedHashMap<>();
                appParams.put("appid", config.getAppId());
                appParams.put("partnerid", config.getMchId());
                appParams.put("prepayid", response.getProperty("prepay_id"));
                appParams.put("package", "Sign=WXPay");
                appParams.put("noncestr", nonce());
                appParams.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                // The signature covers the six fields above with the same MD5 scheme and key that
                // are used for gateway requests.
                appParams.put("sign", BaseWechatPayRespVo.sign(appParams, config.getKey()));
                return appParams;
        }
    }

    /**
     * 订单查询: trade_state 为 SUCCESS 即已支付
     */
    @Override
    public CommonPaidRespVo isPad(String configJson, String tradeNo, String mchOrderNo) {
        // Either identifier may be null, because call removes empty parameters before signing.
        BaseWechatPayRespVo response = queryOrder(parseConfiguration(configJson), tradeNo, mchOrderNo);
        String timeEnd = response.getProperty("time_end");
        // Paid requires both SUCCESS codes and a trade_state of SUCCESS; the paid time is null
        // when time_end is blank.
        return new CommonPaidRespVo(response.getProperty("transaction_id"),
                response.isProcessSuccess() && SUCCESS.equals(response.getProperty("trade_state")),
                StringUtils.isBlank(timeEnd) ? null : DateUtils.getTimestamp(timeEnd, TIME_PATTERN),
                response.getProperty("openid"));
    }

    /**
     * 申请退款: 订单金额由订单查询得到, 配置了商户证书时经证书发起
     */
    @Override
    public PaymentOrderRefundRespVO refund(String configurationJson, PaymentOrderRefundReqVO reqVO) {
        SimpleWechatPaymentConfig config = parseConfiguration(configurationJson);
        // The refund request needs the order's total_fee, which is taken from an order query by
        // merchant order number alone.
        BaseWechatPayRespVo order = queryOrder(config, null, reqVO.getMchOrderNo());
        Map<String, String> params = baseParams(config);
        params.put("out_trade_no", reqVO.getMchOrderNo());
        params.put("out_refund_no", reqVO.getRefundNo());
        params.put("total_fee", order.getProperty("total_fee"));
        params.put("refund_fee", String.valueOf(reqVO.getRefundAmount()));
        params.put("refund_desc", reqVO.getRefundReason());
        params.put("notify_url", config.getRefundNotifyUrl());
        // This path goes through call, which attaches a client certificate only when
        // identificationFile is configured.
        BaseWechatPayRespVo response = call("/secapi/pay/refund", params, config);
        PaymentOrderRefundRespVO respVO = new PaymentOrderRefundRespVO();
        // The refund is accepted now and completes later; refundQuery and the notification tell when.
        respVO.setRefundApplySuccess(response.isProcessSuccess());
        respVO.setRefundSuccess(false);
        respVO.setRefundTradeNo(response.getProperty("refund_id"));
        return respVO;
    }

    @Override
    public PaymentOrderRefundStatusCheckRespVO refundQuery(String configurationJson, String mchOrderNo, List<String> refundRequestNos) {
        SimpleWechatPaymentConfig config = parseConfiguration(configurationJson);
        // One refundquery call is made per refund number, in list order; an empty list makes no
        // calls and returns an empty status list.
        List<PaymentOrderRefundStatusVO> statusVOs = refundRequestNos.stream().map(refundNo -> {
            Map<String, String> params = baseParams(config);
            params.put("out_refund_no", refundNo);
            BaseWechatPayRespVo response = call("/pay/refundquery", params, config);
            PaymentOrderRefundStatusVO statusVO = new PaymentOrderRefundStatusVO();
            statusVO.setMchRefundNo(refundNo);
            // The _0 suffix reads the first refund record in each answer.
            statusVO.setRefundTradNo(response.getProperty("refund_id_0"));
            statusVO.setRefundApplySuccess(response.isProcessSuccess());
            statusVO.setRefundSuccess(SUCCESS.equals(response.getProperty("refund_status_0")));
            statusVO.setProcessSuccess(response.isProcessSuccess());
            return statusVO;
        }).collect(Collectors.toList());
        PaymentOrderRefundStatusCheckRespVO respVO = new PaymentOrderRefundStatusCheckRespVO();
        respVO.setPaymentOrderRefundStatusVOs(statusVOs);
        return respVO;
    }

    @Override
    public PaymentPayNotifyParseResultVO parsePayNotify(String notifyData) {
        // No key is used here because the merchant is not yet known; the merchant id comes from
        // attach, which createPayment filled with reqVO.getMchId().
        WechatPayNotifyRespVo notify = new WechatPayNotifyRespVo(notifyData);
        PaymentPayNotifyParseResultVO resultVO = new PaymentPayNotifyParseResultVO();
        resultVO.setMchId(notify.getAttach());
        resultVO.setMchOrderNo(notify.getOutTradeNo());
        return resultVO;
    }

    /**
     * 支付通知: 签名正确且结果为 SUCCESS 即已支付
     */
    @Override
    public PaymentPayNotifyValidateResultVO validatePayNotify(String configurationJson, String notifyData) {
        WechatPayNotifyRespVo notify = new WechatPayNotifyRespVo(notifyData);
        String timeEnd = notify.getProperty("time_end");
        PaymentPayNotifyValidateResultVO resultVO = new PaymentPayNotifyValidateResultVO();
        // The signature is recomputed with the merchant key, and both return_code and result_code
        // must be SUCCESS for the order to count as paid.
        resultVO.setIsPaid(notify.isSignValid(parseConfiguration(configurationJson).getKey()) && notify.isProcessSuccess());
        resultVO.setTradeNO(notify.getTransactionId());
        resultVO.setPaidTime(StringUtils.isBlank(timeEnd) ? null : DateUtils.getTimestamp(timeEnd, TIME_PATTERN));
        resultVO.setPayAccount(notify.getProperty("openid"));
        return resultVO;
    }

    /**
     * 退款通知只带微信商户号: 用该商户号的配置解密 req_info, 得到商户订单号, 配置所属即商户
     */
    @Override
    public PaymentRefundNotifyParseResultVO parseRefundNotify(String notifyData) {
        WechatRefundNotifyRespVo notify = new WechatRefundNotifyRespVo(notifyData);
        TradeTypeConfigurationFindAllReqVO query = new TradeTypeConfigurationFindAllReqVO();
        // Only non-deleted configurations of the WeChat Pay channel are scanned.
        query.setPaymentChannel(WechatPayApiConfig.PAYMENT_COMPONENT_ID);
        query.setDeleteFlag(false);
        PaymentRefundNotifyParseResultVO resultVO = new PaymentRefundNotifyParseResultVO();
        for (MerchantTradeConfiguration configuration : merchantTradeConfigurationRepository
                .findAll(new TradeTypeConfigurationFindAllReqVOToSpecification(query))) {
            // Each configuration JSON is parsed in turn, and the first whose WeChat mch_id matches
            // the notification supplies the key and the merchant; if none match, the result's
            // fields stay null.
            SimpleWechatPaymentConfig config = parseConfiguration(configuration.getConfigurationJson());
            if (StringUtils.equals(config.getMchId(), notify.getMchId())) {
                resultVO.setMchId(configuration.getMchId());
                // Decryption failures are not caught here, so they surface as PaymentException.
                resultVO.setMchOrderNo(decryptRefundInfo(notify, config.getKey()).getOutTradeNo());
                break;
            }
        }
        return resultVO;
    }

    /**
     * 退款通知: req_info 能用商户密钥解密且 refund_status 为 SUCCESS 即已退款
     */
    @Override
    public PaymentRefundNotifyValidateResultVO validateRefundNotify(String configurationJson, String notifyData) {
        PaymentRefundNotifyValidateResultVO resultVO = new PaymentRefundNotifyValidateResultVO();
        // Set to false first, so that when decryption fails the result reports not refunded and
        // has no refund or trade numbers.
        resultVO.setIsRefund(false);
        try {
            WechatRefundNotifyRespVo refundInfo = decryptRefundInfo(new WechatRefundNotifyRespVo(notifyData),
                    parseConfiguration(configurationJson).getKey());
            resultVO.setIsRefund(SUCCESS.equals(refundInfo.getRefundStatus()));
            resultVO.setMchRefundNO(refundInfo.getOutRefundNo());
            resultVO.setTradeNO(refundInfo.getTransactionId());
        } catch (PaymentException e) {
            log.warn("微信退款通知解密失败", e);
        }
        return resultVO;
    }

    /**
     * req_info 为 AES-256-ECB 加密 (密钥为商户 API 密钥的 MD5 小写) 后的 Base64
     */
    private static WechatRefundNotifyRespVo decryptRefundInfo(WechatRefundNotifyRespVo notify, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The MD5 hex string is 32 ASCII characters and therefore 32 key bytes, which selects
            // AES-256.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DigestUtils.md5DigestAsHex(key.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(notify.getProperty("req_info")));
            return new WechatRefundNotifyRespVo(new String(plain, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new PaymentException("Can not decrypt req_info of wechat refund notify", e);
        }
    }

    private BaseWechatPayRespVo queryOrder(SimpleWechatPaymentConfig config, String tradeNo, String mchOrderNo) {
        // Either identifier may be null; call removes null or empty entries before signing, so
        // only the ones supplied are sent.
        Map<String, String> params = baseParams(config);
        params.put("transaction_id", tradeNo);
        params.put("out_trade_no", mchOrderNo);
        return call("/pay/orderquery", params, config);
    }

    private static Map<String, String> baseParams(SimpleWechatPaymentConfig config) {
        Properties properties = config.toProperties();
        // LinkedHashMap keeps insertion order for the XML body, while signing sorts the names
        // independently.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appid", properties.getProperty("appid"));
        params.put("mch_id", properties.getProperty("mch_id"));
        params.put("spbill_create_ip", properties.getProperty("spbill_create_ip"));
        // Each call gets a fresh nonce, because every method builds its parameters through this
        // method.
        params.put("nonce_str", nonce());
        return params;
    }

    /**
     * Signs the parameters, posts them as XML and checks the answer's signature.
     */
    private BaseWechatPayRespVo call(String path, Map<String, String> params, SimpleWechatPaymentConfig config) {
        // This removes entries from the caller's map whose value is null or empty, so the XML body
        // and the signature cover exactly the same fields.
        params.values().removeIf(StringUtils::isEmpty);
        // sign is added last and is skipped by name when the signature is computed.
        params.put("sign", BaseWechatPayRespVo.sign(params, config.getKey()));
        StringBuilder xml = new StringBuilder("<xml>");
        params.forEach((name, value) -> xml.append('<').append(name).append("><![CDATA[").append(value).append("]]></")
                .append(name).append('>'));
        xml.append("</xml>");
        BaseWechatPayRespVo response;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(wechatPayGlobalConfiguration.getGatewayUrl() + path)
                    .openConnection();
            // The merchant certificate is used only for HTTPS with an identificationFile set;
            // otherwise the connection keeps its default socket factory.
            if (connection instanceof HttpsURLConnection && StringUtils.isNotBlank(config.getIdentificationFile())) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(certificateContext(config).getSocketFactory());
            }
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws for an HTTP error status, and like every other failure in this
            // block it becomes a PaymentException.
            try (InputStream in = connection.getInputStream()) {
                response = new BaseWechatPayRespVo(StreamUtils.copyToString(in, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log.error("请求微信支付失败, path:{}, mchId:{}", path, config.getMchId(), e);
            throw new PaymentException("请求微信支付失败", e);
        }
        // A return_code other than SUCCESS is a communication-level failure. result_code is left
        // to callers through isProcessSuccess.
        if (!SUCCESS.equals(response.getProperty("return_code"))) {
            throw new PaymentException("微信支付返回失败: " + response.getProperty("return_msg"));
        }
        // The signature is checked only after return_code is SUCCESS; an answer with a missing or
        // wrong sign is rejected.
        if (!response.isSignValid(config.getKey())) {
            throw new PaymentException("微信支付应答验签失败");
        }
        log.debug("Wechat pay {} answered result_code:{} err_code:{}", path, response.getProperty("result_code"),
                response.getProperty("err_code"));
        return response;
    }

    /**
     * 商户证书 (PKCS12), 密码缺省为商户号
     */
    private static SSLContext certificateContext(SimpleWechatPaymentConfig config) throws Exception {
        // The same password opens the PKCS12 file and its private key entries.
        char[] password = StringUtils.defaultIfBlank(config.getIdentificationPwd(), config.getMchId()).toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(config.getIdentificationFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null trust managers leave server verification to the default trust store; only the
        // client key material is customized.
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
        return sslContext;
    }

    private static String nonce() {
        // Produces 32 lowercase hex characters, because the hyphens of the UUID are removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The notify URLs come from the global configuration, not from the merchant's JSON.
     */
    private SimpleWechatPaymentConfig parseConfiguration(String configurationJson) {
        // A fresh config object is built on every call, so the overwritten URLs never leak between
        // merchants.
        SimpleWechatPaymentConfig config = JsonUtils.json2Obj(configurationJson, SimpleWechatPaymentConfig.class);
        config.setNotifyUrl(wechatPayGlobalConfiguration.getNotifyUrl());
        config.setRefundNotifyUrl(wechatPayGlobalConfiguration.getRefundNotifyUrl());
        return config;
    }
}
