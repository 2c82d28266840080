// Stand-in for Alipay's open API, a billing service that is not rebuilt: answers the calls that the component makes,
// signed RSA2 with a key pair of its own, and keeps its trades in memory. Not part of the component's behaviour.
package standin;

import com.alipay.api.AlipayApiException;
import com.alipay.api.internal.util.AlipaySignature;
import com.alipay.api.internal.util.WebUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Paths under /alipay/:
 * <ul>
 * <li>gateway.do: alipay.trade.precreate, .query, .refund and .fastpay.refund.query answer signed JSON as the SDK
 * expects; alipay.trade.app.pay, .page.pay and .wap.pay (the app string, or the page or wap form, submitted by the
 * buyer) are the buyer paying, and answer the signed notification that Alipay would post.</li>
 * <li>scan?app_id=&amp;out_trade_no=: the precreate QR code; opening it is the buyer paying.</li>
 * <li>refund-notification?app_id=&amp;out_trade_no=&amp;out_request_no=: the signed notification of a refund it
 * made.</li>
 * <li>public-key: its public key.</li>
 * </ul>
 * An optional buyer_logon_id parameter names the paying buyer. The merchant's own request signature is not checked:
 * the merchant's public key is not registered here.
 */
public class AlipayStandIn implements HttpHandler {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String CHARSET = "utf-8";

    private final KeyPair keyPair;
    private final Map<String, Trade> trades = new ConcurrentHashMap<>();
    private final AtomicLong sequence = new AtomicLong(System.currentTimeMillis());

    public AlipayStandIn() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String publicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    private String privateKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = new HashMap<>(decode(exchange.getRequestURI().getRawQuery()));
            params.putAll(decode(GatewayStandIn.readBody(exchange)));
            String path = exchange.getRequestURI().getPath().substring("/alipay/".length());
            switch (path) {
                case "gateway.do":
                    gateway(exchange, params);
                    break;
                case "scan":
                    pay(exchange, params, params.get("out_trade_no"));
                    break;
                case "refund-notification":
                    refundNotification(exchange, params);
                    break;
                case "public-key":
                    GatewayStandIn.answer(exchange, 200, "text/plain", publicKey());
                    break;
                default:
                    GatewayStandIn.answer(exchange, 404, "text/plain", "Unknown path " + path);
            }
        } catch (Exception e) {
            GatewayStandIn.answer(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private void gateway(HttpExchange exchange, Map<String, String> params) throws IOException, AlipayApiException {
        String method = String.valueOf(params.get("method"));
        @SuppressWarnings("unchecked")
        Map<String, String> biz = params.get("biz_content") == null ? new HashMap<>()
                : JSON.readValue(params.get("biz_content"), Map.class);
        String outTradeNo = biz.get("out_trade_no");
        Trade trade = trades.get(key(params.get("app_id"), outTradeNo));
        // A lookup by trade_no here searches the trades of every app_id, whereas Alipay only finds
        // trades of the calling app.
        if (trade == null && biz.get("trade_no") != null) {
            trade = trades.values().stream().filter(t -> t.tradeNo.equals(biz.get("trade_no"))).findFirst().orElse(null);
        }
        Map<String, Object> response = new LinkedHashMap<>();
        switch (method) {
            case "alipay.trade.app.pay":
            case "alipay.trade.page.pay":
            case "alipay.trade.wap.pay":
                open(params, biz);
                pay(exchange, params, outTradeNo);
                return;
            case "alipay.trade.precreate":
                trade = open(params, biz);
                success(response).put("out_trade_no", outTradeNo);
                // Alipay answers a code URL on its own domain for its app to scan; this stub
                // builds a plain http URL on itself from the request's Host header.
                response.put("qr_code", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/alipay/scan?app_id="
                        + WebUtils.encode(trade.appId) + "&out_trade_no=" + WebUtils.encode(outTradeNo));
                break;
            case "alipay.trade.query":
                if (trade == null) {
                    failure(response, "ACQ.TRADE_NOT_EXIST", "交易不存在");
                    break;
                }
                success(response).put("trade_no", trade.tradeNo);
                response.put("out_trade_no", trade.outTradeNo);
                response.put("trade_status", trade.status);
                response.put("total_amount", trade.totalAmount);
                if (trade.buyerLogonId != null) {
                    response.put("buyer_logon_id", trade.buyerLogonId);
                    response.put("send_pay_date", trade.gmtPayment);
                }
                break;
            case "alipay.trade.refund":
                refund(response, trade, biz);
                break;
            case "alipay.trade.fastpay.refund.query":
                success(response);
                Refund refund = trade == null ? null : trade.refunds.get(biz.get("out_request_no"));
                if (refund != null) {
                    response.put("trade_no", trade.tradeNo);
                    response.put("out_trade_no", trade.outTradeNo);
                    response.put("out_request_no", biz.get("out_request_no"));
                    response.put("total_amount", trade.totalAmount);
                    response.put("refund_amount", refund.amount.toPlainString());
                    response.put("refund_status", "REFUND_SUCCESS");
                }
                break;
            default:
                response.put("code", "40002");
                response.put("msg", "Invalid Arguments");
                response.put("sub_code", "isv.invalid-method");
                response.put("sub_msg", "不存在的方法名");
        }
        String content = JSON.writeValueAsString(response);
        String sign = AlipaySignature.rsaSign(content, privateKey(), CHARSET, "RSA2");
        GatewayStandIn.answer(exchange, 200, "application/json",
                "{\"" + method.replace('.', '_') + "_response\":" + content + ",\"sign\":\"" + sign + "\"}");
    }

    /**
     * Opens a trade for an order, or returns the one already open for it.
     */
    private Trade open(Map<String, String> params, Map<String, String> biz) {
        return trades.computeIfAbsent(key(params.get("app_id"), biz.get("out_trade_no")), key -> {
            Trade trade = new Trade();
            trade.appId = params.get("app_id");
            trade.tradeNo = new SimpleDateFormat("yyyyMMdd").format(new Date()) + sequence.incrementAndGet();
            trade.outTradeNo = biz.get("out_trade_no");
            trade.totalAmount = biz.get("total_amount");
            trade.subject = biz.get("subject");
            trade.passbackParams = biz.get("passback_params");
            trade.gmtCreate = now();
            return trade;
        });
    }

    /**
     * The buyer pays an open trade; answers the signed pay notification.
     */
    private void pay(HttpExchange exchange, Map<String, String> params, String outTradeNo) throws IOException, AlipayApiException {
        Trade trade = trades.get(key(params.get("app_id"), outTradeNo));
        if (trade == null) {
            GatewayStandIn.answer(exchange, 404, "text/plain", "No trade " + outTradeNo);
            return;
        }
        synchronized (trade) {
            // Paying a trade that is no longer waiting changes nothing here and still answers the
            // notification again, whereas Alipay would not notify a second payment.
            if ("WAIT_BUYER_PAY".equals(trade.status)) {
                trade.status = "TRADE_SUCCESS";
                // Without buyer_logon_id the stub reports a fixed account, whereas Alipay reports
                // the actual buyer's account.
                trade.buyerLogonId = params.getOrDefault("buyer_logon_id", "buyer@standin.local");
                trade.gmtPayment = now();
            }
        }
        GatewayStandIn.answer(exchange, 200, "text/plain", notification(trade, null, null));
    }

    private void refund(Map<String, Object> response, Trade trade, Map<String, String> biz) {
        if (trade == null) {
            failure(response, "ACQ.TRADE_NOT_EXIST", "交易不存在");
            return;
        }
        synchronized (trade) {
            if (!"TRADE_SUCCESS".equals(trade.status) && !trade.refunds.containsKey(biz.get("out_request_no"))) {
                failure(response, "ACQ.TRADE_STATUS_ERROR", "交易状态不合法");
                return;
            }
            BigDecimal amount = new BigDecimal(biz.get("refund_amount"));
            if (!trade.refunds.containsKey(biz.get("out_request_no"))) {
                if (trade.refunded().add(amount).compareTo(new BigDecimal(trade.totalAmount)) > 0) {
                    failure(response, "ACQ.REFUND_AMT_NOT_EQUAL_TOTAL", "退款金额超限");
                    return;
                }
                Refund refund = new Refund();
                refund.amount = amount;
                refund.gmtRefund = now();
                trade.refunds.put(biz.get("out_request_no"), refund);
                if (trade.refunded().compareTo(new BigDecimal(trade.totalAmount)) == 0) {
                    trade.status = "TRADE_CLOSED";
                }
            }
            success(response).put("trade_no", trade.tradeNo);
            response.put("out_trade_no", trade.outTradeNo);
            response.put("buyer_logon_id", trade.buyerLogonId);
            response.put("fund_change", "Y");
            response.put("refund_fee", trade.refunded().toPlainString());
            response.put("gmt_refund_pay", trade.refunds.get(biz.get("out_request_no")).gmtRefund);
        }
    }

    private void refundNotification(HttpExchange exchange, Map<String, String> params) throws IOException, AlipayApiException {
        Trade trade = trades.get(key(params.get("app_id"), params.get("out_trade_no")));
        Refund refund = trade == null ? null : trade.refunds.get(params.get("out_request_no"));
        if (refund == null) {
            GatewayStandIn.answer(exchange, 404, "text/plain", "No refund " + params.get("out_request_no"));
            return;
        }
        GatewayStandIn.answer(exchange, 200, "text/plain", notification(trade, params.get("out_request_no"), refund));
    }

    /**
     * The notification Alipay posts to the merchant, as a form body signed with the stand-in's key.
     */
    private String notification(Trade trade, String outBizNo, Refund refund) throws IOException, AlipayApiException {
        Map<String, String> notify = new LinkedHashMap<>();
        notify.put("notify_time", now());
        notify.put("notify_type", "trade_status_sync");
        notify.put("notify_id", String.valueOf(sequence.incrementAndGet()));
        notify.put("app_id", trade.appId);
        notify.put("charset", CHARSET);
        notify.put("version", "1.0");
        notify.put("trade_no", trade.tradeNo);
        notify.put("out_trade_no", trade.outTradeNo);
        notify.put("trade_status", trade.status);
        notify.put("total_amount", trade.totalAmount);
        notify.put("subject", trade.subject);
        notify.put("buyer_logon_id", trade.buyerLogonId);
        notify.put("gmt_create", trade.gmtCreate);
        notify.put("gmt_payment", trade.gmtPayment);
        notify.put("passback_params", trade.passbackParams);
        if (refund != null) {
            notify.put("out_biz_no", outBizNo);
            notify.put("refund_fee", refund.amount.toPlainString());
            notify.put("gmt_refund", refund.gmtRefund);
        }
        notify.values().removeIf(value -> value == null || value.isEmpty());
        notify.put("sign", AlipaySignature.rsaSign(AlipaySignature.getSignCheckContentV1(new HashMap<>(notify)),
                privateKey(), CHARSET, "RSA2"));
        notify.put("sign_type", "RSA2");
        return WebUtils.buildQuery(notify, CHARSET);
    }

    private static Map<String, Object> success(Map<String, Object> response) {
        response.put("code", "10000");
        response.put("msg", "Success");
        return response;
    }

    private static void failure(Map<String, Object> response, String subCode, String subMsg) {
        response.put("code", "40004");
        response.put("msg", "Business Failed");
        response.put("sub_code", subCode);
        response.put("sub_msg", subMsg);
    }

    private static Map<String, String> decode(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            WebUtils.splitUrlQuery(query).forEach((name, value) -> params.put(name, WebUtils.decode(value)));
        }
        return params;
    }

    private static String key(String appId, String outTradeNo) {
        return appId + "/" + outTradeNo;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static class Trade {
        private String appId;
        private String tradeNo;
        private String outTradeNo;
        private String totalAmount;
        private String subject;
        private String passbackParams;
        private String status = "WAIT_BUYER_PAY";
        private String buyerLogonId;
        private String gmtCreate;
        private String gmtPayment;
        private final Map<String, Refund> refunds = new LinkedHashMap<>();

        private BigDecimal refunded() {
            return refunds.values().stream().map(r -> r.amount).reduce(BigDecimal.ZERO, BigDecimal::add);
        }
    }

    private static class Refund {
        private BigDecimal amount;
        private String gmtRefund;
    }
}
