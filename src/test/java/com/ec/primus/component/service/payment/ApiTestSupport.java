/*
 * Base for the API tests: it boots PaymentExampleApplication on a random port and reaches its
 * endpoints under /soa/ through TestRestTemplate. STAND_IN is static and starts when this class is
 * initialised, so every subclass in the same JVM shares one gateway server. The helpers build
 * request maps and create merchants, trade type configurations and orders. post() insists on HTTP
 * 200, and error() insists on 500 and returns the answered message.
 */
package com.ec.primus.component.service.payment;

import static org.junit.Assert.assertEquals;

import com.ec.primus.component.model.payment.vo.merchant.MerchantVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderCreateRespVO;
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeConfigurationVO;
import com.ec.primus.example.PaymentExampleApplication;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.runner.RunWith;
import standin.GatewayStandIn;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * Starts the example host on a random port and calls its endpoints over HTTP.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = PaymentExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ApiTestSupport {

    /**
     * Passed to the GatewayStandIn constructor when STAND_IN is started.
     */
    protected static final String WECHAT_PAY_KEY = "standinwechatpaymerchantkey12345";

    /**
     * The stand-in gateways, on a free port of this machine.
     */
    protected static final GatewayStandIn STAND_IN = startStandIn();

    /**
     * Bound to the random port, so the paths given to it are relative to the running host.
     */
    @Autowired
    protected TestRestTemplate rest;

    private static GatewayStandIn startStandIn() {
        try {
            // Port 0 lets the operating system pick a free port. The checked IOException is
            // wrapped because a static initialiser cannot throw it.
            return new GatewayStandIn(0, WECHAT_PAY_KEY);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    protected <T> T post(String path, Object body, Class<T> type) {
        ResponseEntity<T> response = rest.postForEntity("/soa/" + path, body, type);
        // The failure message includes the response body, so a failing call shows what the
        // endpoint answered.
        assertEquals(path + " answered " + response.getBody(), HttpStatus.OK, response.getStatusCode());
        return response.getBody();
    }

    /**
     * Calls an endpoint that must fail and returns the error message it answered.
     */
    protected String error(String path, Object body) {
        // Expects a 500 whose JSON body has a message entry. A null body would throw here.
        ResponseEntity<Map> response = rest.postForEntity("/soa/" + path, body, Map.class);
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, response.getStatusCode());
        return (String) response.getBody().get("message");
    }

    /**
     * Reads alternating keys and values, so map("a", 1) gives {a=1}. Keys must be Strings, an odd
     * argument count throws ArrayIndexOutOfBoundsException, and LinkedHashMap keeps the fields in
     * the order given.
     */
    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    protected static String unique(String prefix) {
        // The prefix plus the first 8 characters of a random UUID, giving a fresh value for each
        // test run.
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    protected String createMerchant(String name) {
        return post("merchantApi/create", map("name", name), MerchantVO.class).getId();
    }

    protected TradeTypeConfigurationVO configure(String mchId, String channel, String tradeType, String configurationJson) {
        // Always sends status ENABLE, so a configuration written through this helper is enabled.
        return post("tradeTypeApi/updateMerchantTradeTypeConfiguration", map("mchId", mchId, "paymentChannel", channel,
                "tradeType", tradeType, "status", "ENABLE", "configurationJson", configurationJson),
                TradeTypeConfigurationVO.class);
    }

    protected static Map<String, Object> order(String mchId, String mchOrderNo, String channel, String tradeType) {
        // Every order has amount 1234 and expires 3,600,000 ms (one hour) after the call.
        return map("mchId", mchId, "mchOrderNo", mchOrderNo, "paymentChannel", channel, "tradeType", tradeType,
                "amount", 1234, "subject", "subject", "body", "body",
                "expireTime", System.currentTimeMillis() + 3600_000L);
    }

    protected PaymentOrderCreateRespVO createOrder(Map<String, Object> order) {
        return post("paymentOrderApi/create", order, PaymentOrderCreateRespVO.class);
    }
}
