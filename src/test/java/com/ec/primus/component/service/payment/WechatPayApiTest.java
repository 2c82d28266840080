/*
 * Drives the WeChat Pay channel end to end through the component's HTTP API, with the channel's
 * gateway URL pointed at a local server under /wechat. Before each test a fresh merchant is
 * created and given one WeChat configuration, with its own WeChat merchant id and signing key, for
 * the APP, NATIVE and MWEB trade types. Tests create orders and play the buyer by fetching the
 * gateway's buyer or QR URLs, which answer with the notification body WeChat would send. That body
 * is then fed to handlePaymentNotify or handleRefundNotify, and the order's status is read back
 * through findPaymentOrder. The last test starts a separate host without WeChat Pay enabled and
 * checks that it starts with no WeChat configuration bean.
 */
package com.ec.primus.component.service.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ec.primus.commons.utils.JsonUtils;
import com.ec.primus.component.model.payment.enums.PaymentStatusEnum;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderRefundRespVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderRefundStatusCheckRespVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentStatusCheckRespVO;
import com.ec.primus.component.service.payment.annotation.EnableAlipay;
import com.ec.primus.component.service.payment.annotation.EnablePayment;
import com.ec.primus.component.service.payment.service.component.wechat.config.WechatPayGlobalConfiguration;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.web.client.RestTemplate;

/**
 * The WeChat Pay channel against the stand-in gateway.
 */
public class WechatPayApiTest extends ApiTestSupport {

    /**
     * The component's WeChat configuration bean; its gateway URL is overwritten before every test,
     * so each test starts from the same setting.
     */
    @Autowired
    private WechatPayGlobalConfiguration wechatPayGlobalConfiguration;

    /**
     * Has no base URL and is used only with absolute URIs on the gateway, apart from the inherited
     * rest client that calls the component.
     */
    private final RestTemplate buyer = new RestTemplate();

    /**
     * The component-side merchant; every order, configuration and query in a test is scoped to it.
     */
    private String mchId;
    /**
     * The merchant id sent to WeChat inside the channel configuration; the APP SDK parameters echo
     * it back as partnerid.
     */
    private String wechatMchId;

    @Before
    public void setUpMerchant() {
        // Must run before any order is created, so unified orders go to the local gateway and not
        // to WeChat.
        wechatPayGlobalConfiguration.setGatewayUrl(STAND_IN.baseUrl() + "/wechat");
        mchId = createMerchant("wechat");
        // A new value per test keeps each test's orders apart at the gateway, which refuses a
        // repeated order number, as aRefusedUnifiedOrderFailsCreate relies on.
        wechatMchId = unique("mch");
        // Must come after wechatMchId is set, because the stored configuration embeds it.
        configureWechat(WECHAT_PAY_KEY);
    }

    @Test
    public void registersTheChannelAndItsTradeTypes() {
        // Read as a raw List, so each element arrives as a Map of the channel's JSON fields.
        List<Map<String, Object>> channels = post("paymentChannelApi/listSupportedPaymentChannels", null, List.class);
        assertTrue(channels.stream().anyMatch(channel -> "WechatPay".equals(channel.get("identity"))));
        List<Map<String, Object>> tradeTypes = post("tradeTypeApi/listSupportedITradeTypes", null, List.class);
        // Counts trade types owned by the WechatPay channel whose identity is APP, NATIVE or MWEB;
        // exactly 3 means each is registered once.
        assertEquals(3, tradeTypes.stream().filter(t -> "WechatPay".equals(((Map) t.get("paymentChannel")).get("identity"))
                && Arrays.asList("APP", "NATIVE", "MWEB").contains(t.get("identity"))).count());
    }

    @Test
    public void createsEachTradeTypeAndANotificationPays() {
        // For APP the SDK parameters are a JSON object of the fields the WeChat app SDK takes,
        // including prepayid used below.
        Map<String, String> app = JsonUtils.json2Obj(createOrder(order(mchId, mchId + "APP", "WechatPay", "APP"))
                .getPaymentSdkParametersJson(), Map.class);
        assertEquals(wechatMchId, app.get("partnerid"));
        // For MWEB the SDK parameters are a single JSON string, the H5 payment URL, which here is
        // the gateway's buyer page.
        String mweb = JsonUtils.json2Obj(createOrder(order(mchId, mchId + "MWEB", "WechatPay", "MWEB"))
                .getPaymentSdkParametersJson(), String.class);
        assertTrue(mweb.startsWith(STAND_IN.baseUrl() + "/wechat/pay/buyer?prepay_id="));

        // Opening the buyer page with openid=alice pays the prepay order at the gateway and
        // answers the signed notification naming alice.
        String notification = buyer.getForObject(URI.create(STAND_IN.baseUrl() + "/wechat/pay/buyer?prepay_id="
                + app.get("prepayid") + "&openid=alice"), String.class);
        // Paying at the gateway alone does not touch the order; only a notification or a status
        // query updates it.
        assertEquals(PaymentStatusEnum.CREATE_PAYMENT, order(mchId + "APP").getPaymentStatus());
        // The body is altered after it was signed, so it must not mark the order paid.
        payNotify(notification.replace("alice", "mallory"));
        assertEquals(PaymentStatusEnum.CREATE_PAYMENT, order(mchId + "APP").getPaymentStatus());
        payNotify(notification);
        PaymentOrderVO paid = order(mchId + "APP");
        assertEquals(PaymentStatusEnum.PAID, paid.getPaymentStatus());
        // The pay account is taken from the notification's openid.
        assertEquals("alice", paid.getPayAccount());
    }

    @Test
    public void aPaymentWithoutNotificationIsFoundByOrderQuery() {
        // For NATIVE the SDK parameters are a JSON string holding the code URL.
        String codeUrl = JsonUtils.json2Obj(createOrder(order(mchId, mchId + "NATIVE", "WechatPay", "NATIVE"))
                .getPaymentSdkParametersJson(), String.class);
        // The gateway's answer is discarded, so the component never receives a notification and
        // checkPaymentStatus has to learn of the payment by querying WeChat; o-standin-buyer is
        // the openid the gateway reports when the buyer gave none.
        buyer.getForObject(URI.create(codeUrl), String.class);
        PaymentStatusCheckRespVO status = post("paymentOrderApi/checkPaymentStatus",
                map("mchId", mchId, "mchOrderNo", mchId + "NATIVE"), PaymentStatusCheckRespVO.class);
        assertEquals(PaymentStatusEnum.PAID, status.getPaymentStatus());
        assertEquals("o-standin-buyer", status.getPayAccount());
    }

    @Test
    public void aRefusedUnifiedOrderFailsCreate() {
        createOrder(order(mchId, mchId + "USED", "WechatPay", "NATIVE"));
        // Same merchant order number as the order just created, but with a different amount.
        Map<String, Object> otherAmount = order(mchId, mchId + "USED", "WechatPay", "NATIVE");
        otherAmount.put("amount", 900);
        // The component relays the gateway's refusal message after its own prefix.
        assertEquals("微信支付下单失败: 商户订单号重复", error("paymentOrderApi/create", otherAmount));
    }

    @Test
    public void refundIsQueriedAndOnlyItsDecryptableNotificationMarksTheOrderRefunded() {
        String mchOrderNo = mchId + "REFUND";
        String codeUrl = JsonUtils.json2Obj(createOrder(order(mchId, mchOrderNo, "WechatPay", "NATIVE"))
                .getPaymentSdkParametersJson(), String.class);
        // Pays the order by feeding the QR page's notification straight back to the component.
        payNotify(buyer.getForObject(URI.create(codeUrl), String.class));
        PaymentOrderRefundRespVO refund = post("paymentOrderApi/refund",
                map("mchId", mchId, "mchOrderNo", mchOrderNo, "refundNo", "R1", "refundAmount", 234), PaymentOrderRefundRespVO.class);
        assertTrue(refund.getRefundApplySuccess());

        PaymentOrderRefundStatusCheckRespVO refundStatus = post("paymentOrderApi/checkRefundStatus",
                map("mchId", mchId, "mchOrderNo", mchOrderNo), PaymentOrderRefundStatusCheckRespVO.class);
        // The refund number returned by the refund call must match the first entry of the refund
        // status check (the getter is spelled getRefundTradNo).
        assertEquals(refund.getRefundTradeNo(), refundStatus.getPaymentOrderRefundStatusVOs().get(0).getRefundTradNo());
        assertTrue(refundStatus.getPaymentOrderRefundStatusVOs().get(0).getRefundSuccess());

        // The gateway builds the refund notification for the refund just applied, identified by
        // the WeChat merchant and refund number R1.
        String notification = buyer.getForObject(URI.create(STAND_IN.baseUrl() + "/wechat/refund-notification?mch_id="
                + wechatMchId + "&out_refund_no=R1"), String.class);
        // Refund notifications are encrypted with the merchant key, so after switching to a
        // different 32-character key the component cannot read this one; rest is called directly
        // so the non-2xx answer can be asserted.
        configureWechat("anotherkeyanotherkeyanotherkey12");
        assertFalse(rest.postForEntity("/soa/paymentOrderApi/handleRefundNotify", map("paymentChannel", "WechatPay",
                "notifyData", notification), Map.class).getStatusCode().is2xxSuccessful());
        // The refund call and the status check alone leave the order PAID.
        assertEquals(PaymentStatusEnum.PAID, order(mchOrderNo).getPaymentStatus());

        // With the original key back, the same notification decrypts and moves the order to
        // REFUNDED.
        configureWechat(WECHAT_PAY_KEY);
        post("paymentOrderApi/handleRefundNotify", map("paymentChannel", "WechatPay", "notifyData", notification), Void.class);
        assertEquals(PaymentStatusEnum.REFUNDED, order(mchOrderNo).getPaymentStatus());
    }

    @Test
    public void aHostWithoutWechatPayStarts() {
        // A separate non-web context with its own in-memory H2 database, closed by
        // try-with-resources when the check ends.
        try (ConfigurableApplicationContext host = new SpringApplicationBuilder(HostWithoutWechatPay.class).web(false)
                .run("--spring.datasource.url=jdbc:h2:mem:withoutwechat",
                        // the channel registry is shared, so this host's Alipay channel must reach the stand-in too
                        "--primus.component.service.payment.alipay.gateway-url=" + STAND_IN.baseUrl() + "/alipay/gateway.do")) {
            // Without @EnableWechatPay no WeChat configuration bean is created, yet the host still
            // starts.
            assertTrue(host.getBeansOfType(WechatPayGlobalConfiguration.class).isEmpty());
        }
    }

    /**
     * Enables the payment component and Alipay but not WeChat Pay.
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    @EnablePayment
    @EnableAlipay
    static class HostWithoutWechatPay {
    }

    private void configureWechat(String key) {
        // The appId is derived as "wx" plus wechatMchId, and key is the signing key that the
        // notifications are checked or decrypted with.
        String configuration = JsonUtils.obj2Json(map("appId", "wx" + wechatMchId, "mchId", wechatMchId, "key", key,
                "spbillCreateIp", "127.0.0.1"));
        // The same JSON is stored once for each of the three trade types, so all orders use one
        // key.
        for (String tradeType : new String[]{"APP", "NATIVE", "MWEB"}) {
            configure(mchId, "WechatPay", tradeType, configuration);
        }
    }

    private void payNotify(String notifyData) {
        post("paymentOrderApi/handlePaymentNotify", map("paymentChannel", "WechatPay", "notifyData", notifyData), Void.class);
    }

    /**
     * Looks the order up by merchant order number within this test's merchant.
     */
    private PaymentOrderVO order(String mchOrderNo) {
        return post("paymentOrderApi/findPaymentOrder", map("mchId", mchId, "mchOrderNo", mchOrderNo), PaymentOrderVO.class);
    }
}
