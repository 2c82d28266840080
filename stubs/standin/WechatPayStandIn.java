// Stand-in for WeChat Pay's v2 API, a billing service that is not rebuilt: answers the calls that the component
// makes, signed MD5 with the merchant key it is started with, and keeps its orders in memory. Not part of the
// component's behaviour.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.util.DigestUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Paths under /wechat/:
 * <ul>
 * <li>pay/unifiedorder, pay/orderquery, secapi/pay/refund, pay/refundquery: signed XML in and out, as WeChat Pay v2
 * answers them; a request with a wrong signature is refused.</li>
 * <li>pay/buyer?prepay_id=[&amp;openid=]: the buyer paying (the APP parameters' prepayid, or the NATIVE code_url or
 * MWEB mweb_url, which point here); answers the signed pay notification that WeChat Pay would post.</li>
 * <li>refund-notification?mch_id=&amp;out_refund_no=: the encrypted notification of a refund it made.</li>
 * </ul>
 */
public class WechatPayStandIn implements HttpHandler {

    private final String key;
    /**
     * Orders stay here until the process ends. Unlike WeChat Pay, unpaid orders never expire or
     * close, so trade_state is only ever NOTPAY, SUCCESS or REFUND.
     */
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final AtomicLong sequence = new AtomicLong(System.currentTimeMillis());

    public WechatPayStandIn(String key) {
        this.key = key;
    }

    @Override
    public void handle(HttpExchange exchange) throws java.io.IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/wechat/".length());
            Map<String, String> query = new HashMap<>();
            if (exchange.getRequestURI().getQuery() != null) {
                for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                    String[] nameAndValue = pair.split("=", 2);
                    query.put(nameAndValue[0], nameAndValue.length > 1 ? nameAndValue[1] : "");
                }
            }
            if ("pay/buyer".equals(path)) {
                pay(exchange, query);
            } else if ("refund-notification".equals(path)) {
                refundNotification(exchange, query);
            } else {
                Map<String, String> request = parse(GatewayStandIn.readBody(exchange));
                Map<String, String> response = new LinkedHashMap<>();
                // The sign is always checked as MD5 here and sign_type is ignored. WeChat Pay v2
                // also accepts HMAC-SHA256 when sign_type asks for it, so such a request is
                // refused here.
                if (!sign(request).equals(request.get("sign"))) {
                    response.put("return_code", "FAIL");
                    response.put("return_msg", "签名错误");
                    GatewayStandIn.answer(exchange, 200, "text/xml", xml(response));
                    return;
                }
                api(exchange, path, request, response);
                response.put("sign", sign(response));
                GatewayStandIn.answer(exchange, 200, "text/xml", xml(response));
            }
        } catch (Exception e) {
            // Any failure, such as a missing total_fee failing Long.parseLong, answers HTTP 500 in
            // plain text. WeChat Pay would answer XML with return_code FAIL.
            GatewayStandIn.answer(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private void api(HttpExchange exchange, String path, Map<String, String> request, Map<String, String> response) {
        response.put("return_code", "SUCCESS");
        response.put("return_msg", "OK");
        response.put("appid", request.get("appid"));
        response.put("mch_id", request.get("mch_id"));
        response.put("nonce_str", nonce());
        Order order = orders.get(key(request.get("mch_id"), request.get("out_trade_no")));
        if (order == null && request.get("transaction_id") != null) {
            order = orders.values().stream().filter(o -> request.get("transaction_id").equals(o.transactionId))
                    .findFirst().orElse(null);
        }
        if (order == null && !"pay/unifiedorder".equals(path) && !"pay/refundquery".equals(path)) {
            fail(response, "ORDERNOTEXIST", "订单不存在");
            return;
        }
        switch (path) {
            case "pay/unifiedorder":
                // Only appid, mch_id, out_trade_no, total_fee, trade_type and attach are read.
                // Fields that WeChat Pay requires, such as body, notify_url, or openid for JSAPI,
                // are not checked.
                order = orders.computeIfAbsent(key(request.get("mch_id"), request.get("out_trade_no")), k -> open(request));
                // a reused out_trade_no is refused unless the order details are the same
                if (order.totalFee != Long.parseLong(request.get("total_fee")) || !order.tradeType.equals(request.get("trade_type"))) {
                    fail(response, "OUT_TRADE_NO_USED", "商户订单号重复");
                    return;
                }
                response.put("result_code", "SUCCESS");
                response.put("trade_type", order.tradeType);
                response.put("prepay_id", order.prepayId);
                String buyerUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/wechat/pay/buyer?prepay_id="
                        + order.prepayId;
                if ("NATIVE".equals(order.tradeType) || "MWEB".equals(order.tradeType)) {
                    response.put("NATIVE".equals(order.tradeType) ? "code_url" : "mweb_url", buyerUrl);
                }
                break;
            case "pay/orderquery":
                response.put("result_code", "SUCCESS");
                response.put("trade_state", order.state);
                response.put("out_trade_no", order.outTradeNo);
                response.put("total_fee", String.valueOf(order.totalFee));
                response.put("attach", order.attach);
                if (order.transactionId != null) {
                    response.put("transaction_id", order.transactionId);
                    response.put("openid", order.openid);
                    response.put("time_end", order.timeEnd);
                }
                break;
            // WeChat Pay requires the merchant's client certificate on this path. This server
            // takes plain HTTP and checks no certificate.
            case "secapi/pay/refund":
                refund(order, request, response);
                break;
            case "pay/refundquery":
                // Only out_refund_no is matched. WeChat Pay also finds refunds by transaction_id,
                // out_trade_no or refund_id, while this always reports a single refund.
                Map.Entry<Order, Refund> found = orders.values().stream()
                        .filter(o -> o.mchId.equals(request.get("mch_id")) && o.refunds.containsKey(request.get("out_refund_no")))
                        .findFirst().map(o -> new java.util.AbstractMap.SimpleEntry<>(o, o.refunds.get(request.get("out_refund_no"))))
                        .orElse(null);
                if (found == null) {
                    fail(response, "REFUNDNOTEXIST", "退款订单查询失败");
                    return;
                }
                response.put("result_code", "SUCCESS");
                response.put("transaction_id", found.getKey().transactionId);
                response.put("out_trade_no", found.getKey().outTradeNo);
                response.put("refund_count", "1");
                response.put("out_refund_no_0", request.get("out_refund_no"));
                response.put("refund_id_0", found.getValue().refundId);
                response.put("refund_fee_0", String.valueOf(found.getValue().refundFee));
                response.put("refund_status_0", "SUCCESS");
                break;
            default:
                response.put("return_code", "FAIL");
                response.put("return_msg", "Unknown path " + path);
        }
    }

    private Order open(Map<String, String> request) {
        Order order = new Order();
        order.appId = request.get("appid");
        order.mchId = request.get("mch_id");
        order.outTradeNo = request.get("out_trade_no");
        order.totalFee = Long.parseLong(request.get("total_fee"));
        order.tradeType = request.get("trade_type");
        order.attach = request.get("attach");
        order.prepayId = "wx" + sequence.incrementAndGet();
        return order;
    }

    private synchronized void refund(Order order, Map<String, String> request, Map<String, String> response) {
        long refundFee = Long.parseLong(request.get("refund_fee"));
        if (!order.refunds.containsKey(request.get("out_refund_no"))) {
            long refunded = order.refunds.values().stream().mapToLong(r -> r.refundFee).sum();
            if (!"SUCCESS".equals(order.state) && !"REFUND".equals(order.state)) {
                fail(response, "TRADE_STATE_ERROR", "订单状态错误");
                return;
            }
            if (Long.parseLong(request.get("total_fee")) != order.totalFee || refunded + refundFee > order.totalFee) {
                fail(response, "INVALID_REQUEST", "退款金额错误");
                return;
            }
            Refund refund = new Refund();
            refund.refundId = "50" + sequence.incrementAndGet();
            refund.refundFee = refundFee;
            refund.successTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            order.refunds.put(request.get("out_refund_no"), refund);
            // The refund succeeds at once here and is always reported as SUCCESS. WeChat Pay
            // handles refunds asynchronously and may report PROCESSING first.
            order.state = "REFUND";
        }
        response.put("result_code", "SUCCESS");
        response.put("transaction_id", order.transactionId);
        response.put("out_trade_no", order.outTradeNo);
        response.put("out_refund_no", request.get("out_refund_no"));
        response.put("refund_id", order.refunds.get(request.get("out_refund_no")).refundId);
        response.put("refund_fee", String.valueOf(order.refunds.get(request.get("out_refund_no")).refundFee));
        response.put("total_fee", String.valueOf(order.totalFee));
    }

    /**
     * The buyer pays; answers the signed pay notification.
     */
    private void pay(HttpExchange exchange, Map<String, String> query) throws Exception {
        Order order = orders.values().stream().filter(o -> o.prepayId.equals(query.get("prepay_id"))).findFirst().orElse(null);
        if (order == null) {
            GatewayStandIn.answer(exchange, 404, "text/plain", "No order for prepay_id " + query.get("prepay_id"));
            return;
        }
        synchronized (this) {
            if ("NOTPAY".equals(order.state)) {
                order.state = "SUCCESS";
                order.transactionId = "42" + sequence.incrementAndGet();
                order.openid = query.getOrDefault("openid", "o-standin-buyer");
                order.timeEnd = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            }
        }
        Map<String, String> notify = new LinkedHashMap<>();
        notify.put("return_code", "SUCCESS");
        notify.put("result_code", "SUCCESS");
        notify.put("appid", order.appId);
        notify.put("mch_id", order.mchId);
        notify.put("nonce_str", nonce());
        notify.put("openid", order.openid);
        notify.put("trade_type", order.tradeType);
        notify.put("bank_type", "CFT");
        notify.put("total_fee", String.valueOf(order.totalFee));
        notify.put("cash_fee", String.valueOf(order.totalFee));
        notify.put("fee_type", "CNY");
        notify.put("transaction_id", order.transactionId);
        notify.put("out_trade_no", order.outTradeNo);
        notify.put("attach", order.attach);
        notify.put("time_end", order.timeEnd);
        notify.put("sign", sign(notify));
        GatewayStandIn.answer(exchange, 200, "text/xml", xml(notify));
    }

    private void refundNotification(HttpExchange exchange, Map<String, String> query) throws Exception {
        Order order = orders.values().stream()
                .filter(o -> o.mchId.equals(query.get("mch_id")) && o.refunds.containsKey(query.get("out_refund_no")))
                .findFirst().orElse(null);
        if (order == null) {
            GatewayStandIn.answer(exchange, 404, "text/plain", "No refund " + query.get("out_refund_no"));
            return;
        }
        Refund refund = order.refunds.get(query.get("out_refund_no"));
        Map<String, String> info = new LinkedHashMap<>();
        info.put("transaction_id", order.transactionId);
        info.put("out_trade_no", order.outTradeNo);
        info.put("refund_id", refund.refundId);
        info.put("out_refund_no", query.get("out_refund_no"));
        info.put("total_fee", String.valueOf(order.totalFee));
        info.put("refund_fee", String.valueOf(refund.refundFee));
        info.put("settlement_refund_fee", String.valueOf(refund.refundFee));
        info.put("refund_status", "SUCCESS");
        info.put("success_time", refund.successTime);
        info.put("refund_recv_accout", "支付用户零钱");
        info.put("refund_account", "REFUND_SOURCE_RECHARGE_FUNDS");
        info.put("refund_request_source", "API");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5Hex(key).getBytes(StandardCharsets.UTF_8), "AES"));
        Map<String, String> notify = new LinkedHashMap<>();
        notify.put("return_code", "SUCCESS");
        notify.put("appid", order.appId);
        notify.put("mch_id", order.mchId);
        notify.put("nonce_str", nonce());
        notify.put("req_info", Base64.getEncoder().encodeToString(cipher.doFinal(xml(info).getBytes(StandardCharsets.UTF_8))));
        GatewayStandIn.answer(exchange, 200, "text/xml", xml(notify));
    }

    private static void fail(Map<String, String> response, String errCode, String errCodeDes) {
        response.put("result_code", "FAIL");
        response.put("err_code", errCode);
        response.put("err_code_des", errCodeDes);
    }

    /**
     * MD5 of the non-empty parameters but sign, sorted by name as k=v joined by &amp;, then &amp;key=the key; upper-case hex.
     */
    private String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        new TreeMap<>(params).forEach((name, value) -> {
            if (!"sign".equals(name) && value != null && !value.isEmpty()) {
                text.append(name).append('=').append(value).append('&');
            }
        });
        return md5Hex(text.append("key=").append(key).toString()).toUpperCase();
    }

    private static String md5Hex(String text) {
        return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parse(String xml) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                params.put(nodes.item(i).getNodeName(), nodes.item(i).getTextContent());
            }
        }
        return params;
    }

    private static String xml(Map<String, String> params) {
        StringBuilder xml = new StringBuilder("<xml>");
        params.forEach((name, value) -> {
            if (value != null) {
                xml.append('<').append(name).append("><![CDATA[").append(value).append("]]></").append(name).append('>');
            }
        });
        return xml.append("</xml>").toString();
    }

    private String nonce() {
        return Long.toHexString(sequence.incrementAndGet()) + Long.toHexString(System.nanoTime());
    }

    private static String key(String mchId, String outTradeNo) {
        return mchId + "/" + outTradeNo;
    }

    private static class Order {
        private String appId;
        private String mchId;
        private String outTradeNo;
        private long totalFee;
        private String tradeType;
        private String attach;
        private String prepayId;
        private String state = "NOTPAY";
        private String transactionId;
        private String openid;
        private String timeEnd;
        private final Map<String, Refund> refunds = new LinkedHashMap<>();
    }

    private static class Refund {
        private String refundId;
        private long refundFee;
        private String successTime;
    }
}
