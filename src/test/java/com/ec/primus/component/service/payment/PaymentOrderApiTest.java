/*
 * Drives payment orders through the Mock channel, whose notifications are JSON built by payNotify
 * and refundNotify from mchId, mchOrderNo and a pay account or refund number. setUpMerchant gives
 * each test a fresh merchant with MOCK enabled. status, payNotify and refundNotify all read the
 * mchId field, so a test that reassigns mchId points every later helper call at the new merchant.
 * The tests cover creation, replacement of unpaid orders, closing, refunds, repeated
 * notifications, the notify log, separation between merchants, and search.
 */
package com.ec.primus.component.service.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ec.primus.commons.utils.JsonUtils;
import com.ec.primus.commons.vo.PageResultVO;
import com.ec.primus.component.model.payment.enums.PaymentStatusEnum;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderCreateRespVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderRefundRespVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderRefundStatusCheckRespVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentStatusCheckRespVO;
import com.ec.primus.component.service.payment.dao.repository.PaymentOrderNotifyLogRepository;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Payment orders through the built-in Mock channel.
 */
public class PaymentOrderApiTest extends ApiTestSupport {

    @Autowired
    private PaymentOrderNotifyLogRepository notifyLogRepository;

    private String mchId;

    @Before
    public void setUpMerchant() {
        mchId = createMerchant("orders");
        configure(mchId, "Mock", "MOCK", "{}");
    }

    @Test
    public void payRefundAndTheirNotificationsThroughMock() {
        // The log count is taken first because other tests write to the same repository, so only
        // the difference is checked.
        long notifications = notifyLogRepository.count();
        PaymentOrderCreateRespVO created = createOrder(order(mchId, mchId + "-O1", "Mock", "MOCK"));
        // Mock answers with an echo of mchId, mchOrderNo and the amount 1234 set by order().
        assertEquals(map("mchId", mchId, "mchOrderNo", mchId + "-O1", "amount", 1234),
                JsonUtils.json2Obj(created.getPaymentSdkParametersJson(), Map.class));
        assertEquals(PaymentStatusEnum.CREATE_PAYMENT, status(mchId + "-O1").getPaymentStatus());

        payNotify(mchId + "-O1", "buyer");
        PaymentOrderVO paid = post("paymentOrderApi/findPaymentOrder", map("mchId", mchId, "mchOrderNo", mchId + "-O1"),
                PaymentOrderVO.class);
        assertEquals(created.getId(), paid.getId());
        assertEquals(PaymentStatusEnum.PAID, paid.getPaymentStatus());
        assertEquals("buyer", status(mchId + "-O1").getPayAccount());
        // A paid order cannot be closed.
        assertTrue(error("paymentOrderApi/close", map("mchId", mchId, "mchOrderNo", mchId + "-O1")).startsWith("Order is paid"));

        PaymentOrderRefundRespVO refund = post("paymentOrderApi/refund",
                map("mchId", mchId, "mchOrderNo", mchId + "-O1", "refundNo", "R1", "refundAmount", 1234), PaymentOrderRefundRespVO.class);
        // A full refund of 1234; the answer echoes the refund number R1.
        assertEquals("R1", refund.getOutRefundNo());
        assertEquals("R1", status(mchId + "-O1").getRefundRequestNo().get(0));
        PaymentOrderRefundStatusCheckRespVO refundStatus = post("paymentOrderApi/checkRefundStatus",
                map("mchId", mchId, "mchOrderNo", mchId + "-O1"), PaymentOrderRefundStatusCheckRespVO.class);
        // The status check reports the same refund trade number (refundTradNo) that the refund
        // call answered.
        assertEquals(refund.getRefundTradeNo(), refundStatus.getPaymentOrderRefundStatusVOs().get(0).getRefundTradNo());
        assertTrue(refundStatus.getPaymentOrderRefundStatusVOs().get(0).getRefundSuccess());

        refundNotify(mchId + "-O1", "R1");
        assertEquals(PaymentStatusEnum.REFUNDED, status(mchId + "-O1").getPaymentStatus());
        // Exactly two notifications were handled, one payment and one refund, and each is logged
        // once.
        assertEquals(notifications + 2, notifyLogRepository.count());
    }

    @Test
    public void createDiscardsAnUnpaidOrderAndRefusesExpiredOrPaidOnes() {
        String first = createOrder(order(mchId, mchId + "-O2", "Mock", "MOCK")).getId();
        // Creating the same order number again discards the unpaid first order, and lookup by
        // order number finds the second.
        String second = createOrder(order(mchId, mchId + "-O2", "Mock", "MOCK")).getId();
        assertEquals(PaymentStatusEnum.DISCARD, statusById(first).getPaymentStatus());
        assertEquals(second, status(mchId + "-O2").getId());

        Map<String, Object> expired = order(mchId, mchId + "-O3", "Mock", "MOCK");
        // expireTime is set one second in the past.
        expired.put("expireTime", System.currentTimeMillis() - 1000);
        assertEquals("Order is expired.", error("paymentOrderApi/create", expired));

        // Once the second order is paid, a third create with the same number is refused with a
        // message naming the paid order, and that order stays PAID.
        payNotify(mchId + "-O2", "buyer");
        assertEquals("Order is paid by PaymentOrder:[" + second + "]",
                error("paymentOrderApi/create", order(mchId, mchId + "-O2", "Mock", "MOCK")));
        assertEquals(PaymentStatusEnum.PAID, statusById(second).getPaymentStatus());
    }

    @Test
    public void anUnregisteredChannelDiscardsNothing() {
        String id = createOrder(order(mchId, mchId + "-O4", "Mock", "MOCK")).getId();
        // The unknown channel is refused before the existing unpaid order is touched, so that
        // order is not discarded.
        assertEquals("Payment channel:Nowhere not register.",
                error("paymentOrderApi/create", order(mchId, mchId + "-O4", "Nowhere", "MOCK")));
        assertEquals(PaymentStatusEnum.CREATE_PAYMENT, statusById(id).getPaymentStatus());
    }

    @Test
    public void closeDiscardsUnpaidOrdersAndRefundNeedsAPaidOne() {
        String id = createOrder(order(mchId, mchId + "-O5", "Mock", "MOCK")).getId();
        // A refund needs a paid order; after close, the unpaid order becomes DISCARD.
        assertEquals("Order not paid.", error("paymentOrderApi/refund",
                map("mchId", mchId, "mchOrderNo", mchId + "-O5", "refundNo", "R5", "refundAmount", 1)));
        rest.postForEntity("/soa/paymentOrderApi/close", map("mchId", mchId, "mchOrderNo", mchId + "-O5"), Void.class);
        assertEquals(PaymentStatusEnum.DISCARD, statusById(id).getPaymentStatus());
    }

    @Test
    public void notificationsChangeOnlyWhatTheyShould() {
        createOrder(order(mchId, mchId + "-O6", "Mock", "MOCK"));
        payNotify(mchId + "-O6", "first");
        String tradeNo = status(mchId + "-O6").getTradeNo();
        // A second payment notification changes nothing: the trade number and pay account from the
        // first one remain.
        payNotify(mchId + "-O6", "second");
        assertEquals(tradeNo, status(mchId + "-O6").getTradeNo());
        assertEquals("first", status(mchId + "-O6").getPayAccount());

        // A refund notification for a refund number that was never requested leaves the order
        // PAID.
        refundNotify(mchId + "-O6", "never-refunded");
        assertEquals(PaymentStatusEnum.PAID, status(mchId + "-O6").getPaymentStatus());

        long notifications = notifyLogRepository.count();
        // A notification for an unregistered channel fails but is still logged, so the count rises
        // by one.
        assertEquals("Payment channel:Nowhere not register.", error("paymentOrderApi/handlePaymentNotify",
                map("paymentChannel", "Nowhere", "notifyData", "{}")));
        assertEquals(notifications + 1, notifyLogRepository.count());
    }

    @Test
    public void merchantsSharingAnOrderNumberAndARefundNumberStayApart() {
        // Both merchants use order number T1, and refund R1 is requested only on the first
        // merchant's order.
        String other = createMerchant("other");
        configure(other, "Mock", "MOCK", "{}");
        createOrder(order(mchId, "T1", "Mock", "MOCK"));
        createOrder(order(other, "T1", "Mock", "MOCK"));
        payNotify("T1", "buyer");
        post("paymentOrderApi/refund", map("mchId", mchId, "mchOrderNo", "T1", "refundNo", "R1", "refundAmount", 1234),
                PaymentOrderRefundRespVO.class);

        // From here the helpers act as the other merchant. Its T1 is still unpaid after the first
        // merchant's payment, and R1 does not refund it because that refund belongs to the other
        // merchant's order.
        mchId = other;
        assertEquals(PaymentStatusEnum.CREATE_PAYMENT, status("T1").getPaymentStatus());
        payNotify("T1", "other-buyer");
        assertEquals("other-buyer", status("T1").getPayAccount());
        refundNotify("T1", "R1");
        assertEquals(PaymentStatusEnum.PAID, status("T1").getPaymentStatus());
    }

    @Test
    public void findPaymentOrdersFiltersByFieldsAndTimeAndPages() {
        // start and end bracket the creation of both orders, so a window of [start, end] finds
        // both. A window beginning at end + 1 or ending at start − 1 finds none.
        long start = System.currentTimeMillis();
        createOrder(order(mchId, mchId + "-O7", "Mock", "MOCK"));
        createOrder(order(mchId, mchId + "-O8", "Mock", "MOCK"));
        payNotify(mchId + "-O8", "buyer");
        long end = System.currentTimeMillis();

        assertEquals(2, findAll(map("mchId", mchId, "paymentChannel", "Mock", "tradeType", "MOCK")).getTotalElements());
        assertEquals(1, findAll(map("mchId", mchId, "paymentStatus", "PAID")).getTotalElements());
        assertEquals(2, findAll(map("mchId", mchId, "startTime", start, "endTime", end)).getTotalElements());
        assertEquals(0, findAll(map("mchId", mchId, "startTime", end + 1)).getTotalElements());
        assertEquals(0, findAll(map("mchId", mchId, "endTime", start - 1)).getTotalElements());
        // Two orders with page size 1 give one item on page 0 and two pages.
        PageResultVO page = findAll(map("mchId", mchId, "page", 0, "size", 1));
        assertEquals(1, page.getContent().size());
        assertEquals(2, page.getTotalPages());
    }

    private PageResultVO findAll(Map<String, Object> query) {
        return post("paymentOrderApi/findPaymentOrders", query, PageResultVO.class);
    }

    private PaymentStatusCheckRespVO status(String mchOrderNo) {
        return post("paymentOrderApi/checkPaymentStatus", map("mchId", mchId, "mchOrderNo", mchOrderNo),
                PaymentStatusCheckRespVO.class);
    }

    private PaymentStatusCheckRespVO statusById(String id) {
        // Looks up by order id alone, without mchId, and the answer must not be null.
        PaymentStatusCheckRespVO status = post("paymentOrderApi/checkPaymentStatus", map("id", id), PaymentStatusCheckRespVO.class);
        assertNotNull(status);
        return status;
    }

    private void payNotify(String mchOrderNo, String payAccount) {
        // notifyData is itself a JSON string nested inside the request body.
        post("paymentOrderApi/handlePaymentNotify", map("paymentChannel", "Mock", "notifyData",
                JsonUtils.obj2Json(map("mchId", mchId, "mchOrderNo", mchOrderNo, "payAccount", payAccount))), Void.class);
    }

    private void refundNotify(String mchOrderNo, String refundNo) {
        post("paymentOrderApi/handleRefundNotify", map("paymentChannel", "Mock", "notifyData",
                JsonUtils.obj2Json(map("mchId", mchId, "mchOrderNo", mchOrderNo, "refundNo", refundNo))), Void.class);
    }
}
