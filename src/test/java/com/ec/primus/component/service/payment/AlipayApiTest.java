/*
 * Drives the Alipay channel end to end over HTTP against the gateway server in STAND_IN. Before
 * each test, a fresh merchant gets its own app id and RSA key pair, and every Alipay trade type is
 * configured to use them. The tests then create orders and hand notifications back to the payment
 * order endpoints. setUpMerchant must run first because configureAlipay reads mchId, appId and
 * merchantKeys. A test that changes appId or the Alipay public key calls configureAlipay again, so
 * all four trade types share the new settings. Notifications come either from STAND_IN's gateway,
 * which acts as the buyer's side, or from notification(), which builds and signs them locally to
 * probe which ones the service accepts.
 */
package com.ec.primus.component.service.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alipay.api.internal.util.AlipaySignature;
import com.alipay.api.internal.util.WebUtils;
import com.ec.primus.commons.utils.JsonUtils;
import com.ec.primus.component.model.payment.enums.PaymentStatusEnum;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderRefundStatusCheckRespVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentStatusCheckRespVO;
import com.ec.primus.component.service.payment.service.component.alipay.config.AlipayGlobalConfiguration;

import java.net.URI;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

/**
 * The Alipay channel against the stand-in gateway.
 */
public class AlipayApiTest extends ApiTestSupport {

    /**
     * The Alipay trade types the tests use: configureAlipay writes the same configuration for each
     * entry, and the first test creates one order per entry.
     */
    private static final String[] TRADE_TYPES = {"ALIPAY_MOBILE", "ALIPAY_PC", "ALIPAY_WAP", "ALIPAY_NATIVE"};

    @Autowired
    private AlipayGlobalConfiguration alipayGlobalConfiguration;

    /**
     * A plain RestTemplate rather than the TestRestTemplate bound to the service, because
     * STAND_IN's URLs are absolute and are called as a buyer's browser or app would call them.
     */
    private final RestTemplate buyer = new RestTemplate();

    private String mchId;
    private String appId;
    private KeyPair merchantKeys;

    @Before
    public void setUpMerchant() throws Exception {
        // The gateway URL is redirected before any order exists, so the service's own Alipay calls
        // (precreate, trade query, refund) reach STAND_IN.
        alipayGlobalConfiguration.setGatewayUrl(STAND_IN.baseUrl() + "/alipay/gateway.do");
        mchId = createMerchant("alipay");
        appId = unique("app");
        merchantKeys = keyPair();
        // The service checks gateway signatures with this key, so notifications that STAND_IN
        // produces pass verification.
        configureAlipay(STAND_IN.alipay().publicKey());
    }

    @Test
    public void createsEachTradeTypeAndANotificationPays() {
        // Keyed by trade type, holding the raw SDK parameters JSON that the create call answered.
        Map<String, String> answers = new HashMap<>();
        for (String tradeType : TRADE_TYPES) {
            answers.put(tradeType, createOrder(order(mchId, mchId + tradeType, "Alipay", tradeType)).getPaymentSdkParametersJson());
        }
        // Each trade type answers in its own shape: PC is a bare HTML form, WAP is a JSON string
        // holding a form, MOBILE is a JSON string holding a signed query string, and NATIVE holds
        // a precreate response whose qr_code points at STAND_IN's scan page.
        assertTrue(answers.get("ALIPAY_PC").startsWith("<form"));
        assertTrue(JsonUtils.json2Obj(answers.get("ALIPAY_WAP"), String.class).startsWith("<form"));
        assertTrue(JsonUtils.json2Obj(answers.get("ALIPAY_MOBILE"), String.class).contains("&sign="));
        assertTrue(qrCode(answers.get("ALIPAY_NATIVE")).startsWith(STAND_IN.baseUrl() + "/alipay/scan?"));

        // Posting the mobile order string back to the gateway, with a buyer_logon_id added,
        // simulates the buyer paying. The gateway answers with the notification text, which only
        // reaches the service when the test relays it.
        String notification = submit(STAND_IN.baseUrl() + "/alipay/gateway.do",
                JsonUtils.json2Obj(answers.get("ALIPAY_MOBILE"), String.class) + "&buyer_logon_id=alice");
        // Payment alone does not change the order; it stays CREATE_PAYMENT until the notification
        // is relayed.
        assertEquals(PaymentStatusEnum.CREATE_PAYMENT, order(mchId + "ALIPAY_MOBILE").getPaymentStatus());
        post("paymentOrderApi/handlePaymentNotify", map("paymentChannel", "Alipay", "notifyData", notification), Void.class);
        PaymentOrderVO paid = order(mchId + "ALIPAY_MOBILE");
        assertEquals(PaymentStatusEnum.PAID, paid.getPaymentStatus());
        // The pay account is taken from the buyer_logon_id carried in the notification.
        assertEquals("alice", paid.getPayAccount());
    }

    @Test
    public void aPaymentWithoutNotificationIsFoundByTradeQuery() {
        String form = createOrder(order(mchId, mchId + "PC", "Alipay", "ALIPAY_PC")).getPaymentSdkParametersJson();
        // The action URL and biz_content are pulled out of the PC form, and their HTML entities
        // (&amp; and &quot;) are undone, so STAND_IN receives the original URL and JSON.
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(form);
        Matcher bizContent = Pattern.compile("name=\"biz_content\" value=\"([^\"]+)\"").matcher(form);
        assertTrue(action.find() && bizContent.find());
        // This pays the trade, but the gateway's answer is dropped, so no notification reaches the
        // service and checkPaymentStatus has to learn PAID by querying the gateway.
        submit(action.group(1).replace("&amp;", "&"), "biz_content=" + WebUtils.encode(bizContent.group(1).replace("&quot;", "\"")));

        PaymentStatusCheckRespVO status = post("paymentOrderApi/checkPaymentStatus", map("mchId", mchId, "mchOrderNo", mchId + "PC"),
                PaymentStatusCheckRespVO.class);
        assertEquals(PaymentStatusEnum.PAID, status.getPaymentStatus());
        assertTrue(status.getTradeNo().length() > 0);
    }

    @Test
    public void refundIsQueriedAndItsNotificationMarksTheOrderRefunded() {
        String mchOrderNo = mchId + "NATIVE";
        // Fetching the QR code URL pays the native order, and the body returned is the payment
        // notification.
        String notification = buyer.getForObject(URI.create(qrCode(createOrder(order(mchId, mchOrderNo, "Alipay",
                "ALIPAY_NATIVE")).getPaymentSdkParametersJson())), String.class);
        post("paymentOrderApi/handlePaymentNotify", map("paymentChannel", "Alipay", "notifyData", notification), Void.class);
        // Refunds 234 of the order's 1234, so this is a partial refund.
        post("paymentOrderApi/refund", map("mchId", mchId, "mchOrderNo", mchOrderNo, "refundNo", "R1", "refundAmount", 234), Map.class);

        PaymentOrderRefundStatusCheckRespVO refundStatus = post("paymentOrderApi/checkRefundStatus",
                map("mchId", mchId, "mchOrderNo", mchOrderNo), PaymentOrderRefundStatusCheckRespVO.class);
        // checkRefundStatus asks the gateway, and the first entry reports refund R1 as successful.
        assertEquals("R1", refundStatus.getPaymentOrderRefundStatusVOs().get(0).getMchRefundNo());
        assertTrue(refundStatus.getPaymentOrderRefundStatusVOs().get(0).getRefundSuccess());

        // STAND_IN builds a refund notification for the given app id, order number and refund
        // number.
        String refundNotification = buyer.getForObject(URI.create(STAND_IN.baseUrl() + "/alipay/refund-notification?app_id="
                + appId + "&out_trade_no=" + mchOrderNo + "&out_request_no=R1"), String.class);
        post("paymentOrderApi/handleRefundNotify", map("paymentChannel", "Alipay", "notifyData", refundNotification), Void.class);
        // Even after a partial refund, the refund notification moves the order to REFUNDED.
        assertEquals(PaymentStatusEnum.REFUNDED, order(mchOrderNo).getPaymentStatus());

        // the merchant moves to another Alipay app, whose gateway answers the query with no such refund
        appId = unique("app");
        // Storing the configuration again is what makes the next query go out under the new appId;
        // until then the stored configuration keeps the old one.
        configureAlipay(STAND_IN.alipay().publicKey());
        refundStatus = post("paymentOrderApi/checkRefundStatus", map("mchId", mchId, "mchOrderNo", mchOrderNo),
                PaymentOrderRefundStatusCheckRespVO.class);
        // The order is already REFUNDED locally, yet refundSuccess follows the gateway's answer
        // rather than the stored status.
        assertFalse(refundStatus.getPaymentOrderRefundStatusVOs().get(0).getRefundSuccess());
    }

    @Test
    public void onlyASignedNotificationOfAPaidTradeOrOfARefundCounts() throws Exception {
        // A fresh key pair takes the place of Alipay's signing key, and only its public half is
        // configured, so only notifications signed with alipayKeys verify.
        KeyPair alipayKeys = keyPair();
        configureAlipay(Base64.getEncoder().encodeToString(alipayKeys.getPublic().getEncoded()));
        String mchOrderNo = mchId + "RULES";
        createOrder(order(mchId, mchOrderNo, "Alipay", "ALIPAY_MOBILE"));

        // One notification is signed with an unrelated key, the other is correctly signed but
        // reports WAIT_BUYER_PAY. Neither changes the order, and post still sees HTTP 200, so a
        // rejected notification is not answered with an error.
        payNotify(notification(keyPair(), mchOrderNo, "TRADE_SUCCESS", null));
        payNotify(notification(alipayKeys, mchOrderNo, "WAIT_BUYER_PAY", null));
        assertEquals(PaymentStatusEnum.CREATE_PAYMENT, order(mchOrderNo).getPaymentStatus());

        // TRADE_FINISHED is accepted as paid. The trade number comes from trade_no ("T" +
        // mchOrderNo), and the pay time comes from gmt_payment, formatted in the JVM's default
        // time zone.
        payNotify(notification(alipayKeys, mchOrderNo, "TRADE_FINISHED", null));
        PaymentOrderVO paid = order(mchOrderNo);
        assertEquals(PaymentStatusEnum.PAID, paid.getPaymentStatus());
        assertEquals("T" + mchOrderNo, paid.getTradeNo());
        assertEquals("2030-01-02 03:04:05", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(paid.getPaySuccessTime()));

        // The first refund notification has no refund_fee, and the second is signed with the wrong
        // key, so the order stays PAID. Only the third, signed and carrying refund_fee, marks it
        // REFUNDED.
        refundNotify(notification(alipayKeys, mchOrderNo, "TRADE_SUCCESS", null));
        refundNotify(notification(keyPair(), mchOrderNo, "TRADE_CLOSED", "12.34"));
        assertEquals(PaymentStatusEnum.PAID, order(mchOrderNo).getPaymentStatus());
        refundNotify(notification(alipayKeys, mchOrderNo, "TRADE_CLOSED", "12.34"));
        assertEquals(PaymentStatusEnum.REFUNDED, order(mchOrderNo).getPaymentStatus());
    }

    /**
     * Builds one configuration JSON with appId, RSA2, the given Alipay public key, and the
     * merchant's private key as Base64 of its encoded form, then stores it for each trade type.
     */
    private void configureAlipay(String aliPublicKey) {
        String configuration = JsonUtils.obj2Json(map("appId", appId, "signType", "RSA2", "aliPublicKey", aliPublicKey,
                "privateKey", Base64.getEncoder().encodeToString(merchantKeys.getPrivate().getEncoded())));
        for (String tradeType : TRADE_TYPES) {
            configure(mchId, "Alipay", tradeType, configuration);
        }
    }

    /**
     * A notification as Alipay posts it, signed with the given key.
     */
    private String notification(KeyPair signer, String mchOrderNo, String tradeStatus, String refundFee) throws Exception {
        // Fields named as in an Alipay notification. passback_params carries mchId, and
        // buyer_logon_id is fixed to bob.
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("out_trade_no", mchOrderNo);
        params.put("trade_no", "T" + mchOrderNo);
        params.put("trade_status", tradeStatus);
        params.put("passback_params", mchId);
        params.put("buyer_logon_id", "bob");
        params.put("gmt_payment", "2030-01-02 03:04:05");
        // The refund fields are added only when refundFee is given, which is how refundNotify
        // calls are told apart from payment ones.
        if (refundFee != null) {
            params.put("refund_fee", refundFee);
            params.put("out_biz_no", "R9");
        }
        // The signature covers every parameter put so far, and sign_type is added only after
        // signing. A copy of the map is passed to the signing content builder.
        params.put("sign", AlipaySignature.rsaSign(AlipaySignature.getSignCheckContentV1(new HashMap<>(params)),
                Base64.getEncoder().encodeToString(signer.getPrivate().getEncoded()), "utf-8", "RSA2"));
        params.put("sign_type", "RSA2");
        // Encodes the parameters as a UTF-8 form query string, which is sent as notifyData.
        return WebUtils.buildQuery(params, "utf-8");
    }

    private void payNotify(String notifyData) {
        post("paymentOrderApi/handlePaymentNotify", map("paymentChannel", "Alipay", "notifyData", notifyData), Void.class);
    }

    private void refundNotify(String notifyData) {
        post("paymentOrderApi/handleRefundNotify", map("paymentChannel", "Alipay", "notifyData", notifyData), Void.class);
    }

    /**
     * Looks the order up under this test's mchId, so it only sees this merchant's orders.
     */
    private PaymentOrderVO order(String mchOrderNo) {
        return post("paymentOrderApi/findPaymentOrder", map("mchId", mchId, "mchOrderNo", mchOrderNo), PaymentOrderVO.class);
    }

    @SuppressWarnings("unchecked")
    private static String qrCode(String precreateAnswer) {
        // The precreate answer is JSON twice over: an outer JSON string whose content is the
        // response object holding qr_code.
        Map<String, Map<String, String>> body = JsonUtils.json2Obj(JsonUtils.json2Obj(precreateAnswer, String.class), Map.class);
        return body.get("alipay_trade_precreate_response").get("qr_code");
    }

    private String submit(String url, String form) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        return buyer.postForObject(URI.create(url), new HttpEntity<>(form, headers), String.class);
    }

    /**
     * Each call makes a new 2048-bit RSA pair, so two calls never share a key.
     */
    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }
}
