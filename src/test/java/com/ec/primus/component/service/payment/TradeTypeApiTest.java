/*
 * Checks trade type configuration through tradeTypeApi and the registered channel and trade type
 * lists from paymentChannelApi. Each test creates its own merchant, so counts and orderings only
 * see that merchant's configurations. The tests show that updating a configuration rewrites the
 * same record, that per-merchant lists are sorted, that searches filter and page, and that missing
 * fields or unknown ids are refused with fixed messages.
 */
package com.ec.primus.component.service.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ec.primus.commons.vo.PageResultVO;
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeConfigurationVO;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

public class TradeTypeApiTest extends ApiTestSupport {

    @Test
    public void listsRegisteredChannelsAndTradeTypes() {
        // Sent with a null body; each item is a map whose identity field names the channel or
        // trade type.
        assertTrue(identities(post("paymentChannelApi/listSupportedPaymentChannels", null, List.class))
                .containsAll(Arrays.asList("Alipay", "Mock")));
        assertTrue(identities(post("tradeTypeApi/listSupportedITradeTypes", null, List.class)).containsAll(
                Arrays.asList("MOCK", "ALIPAY_MOBILE", "ALIPAY_PC", "ALIPAY_WAP", "ALIPAY_NATIVE")));
    }

    @Test
    public void updateCreatesThenUpdatesTheSameConfiguration() {
        String mchId = createMerchant("trade types");
        TradeTypeConfigurationVO created = configure(mchId, "Mock", "MOCK", "{}");
        TradeTypeConfigurationVO updated = configure(mchId, "Mock", "MOCK", "{\"v\":2}");
        // The same merchant, channel and trade type keep one record, so the id stays the same and
        // only one configuration is listed.
        assertEquals(created.getId(), updated.getId());
        assertEquals("{\"v\":2}", post("tradeTypeApi/getTradeTypeConfiguration", map("id", created.getId()),
                TradeTypeConfigurationVO.class).getConfigurationJson());
        assertEquals(1, post("tradeTypeApi/findAllTradeTypeConfigurationsByMerchantId", map("mchId", mchId), List.class).size());
    }

    @Test
    public void configurationsByMerchantAreSortedByChannelThenTradeType() {
        String mchId = createMerchant("sorted");
        configure(mchId, "Mock", "MOCK", "{}");
        configure(mchId, "Alipay", "ALIPAY_WAP", "{}");
        configure(mchId, "Alipay", "ALIPAY_MOBILE", "{}");
        List<Map<String, Object>> all = post("tradeTypeApi/findAllTradeTypeConfigurationsByMerchantId",
                map("mchId", mchId), List.class);
        // Sorted by channel and then by trade type: the Alipay entries come before Mock, and
        // within Alipay, MOBILE comes before WAP.
        assertEquals(Arrays.asList("ALIPAY_MOBILE", "ALIPAY_WAP", "MOCK"),
                all.stream().map(c -> c.get("tradeType")).collect(Collectors.toList()));
    }

    @Test
    public void findAllFiltersAndPages() {
        String mchId = createMerchant("filtered");
        configure(mchId, "Mock", "MOCK", "{}");
        configure(mchId, "Alipay", "ALIPAY_PC", "{}");
        configure(mchId, "Alipay", "ALIPAY_WAP", "{}");

        assertEquals(2, findAll(map("mchId", mchId, "paymentChannel", "Alipay")).getTotalElements());
        assertEquals(1, findAll(map("mchId", mchId, "tradeType", "MOCK", "status", "ENABLE")).getTotalElements());
        // Everything written through configure is enabled and not deleted, so filtering by DISABLE
        // or by deleteFlag true finds nothing.
        assertEquals(0, findAll(map("mchId", mchId, "status", "DISABLE")).getTotalElements());
        assertEquals(0, findAll(map("mchId", mchId, "deleteFlag", true)).getTotalElements());
        // Page index 1 is the second page. With 3 configurations and size 2, it holds 1 item out
        // of 2 pages.
        PageResultVO page = findAll(map("mchId", mchId, "page", 1, "size", 2));
        assertEquals(1, page.getContent().size());
        assertEquals(2, page.getTotalPages());
    }

    @Test
    public void enabledTradeTypesFollowTheMerchantsConfigurations() {
        String mchId = createMerchant("enabled");
        configure(mchId, "Mock", "MOCK", "{}");
        // Only MOCK is configured and enabled for this merchant, so asking for DISABLE gives an
        // empty list.
        assertEquals(Arrays.asList("MOCK"), identities(post("tradeTypeApi/listSupportedAndEnableITradeTypes",
                map("mchId", mchId, "status", "ENABLE"), List.class)));
        assertTrue(post("tradeTypeApi/listSupportedAndEnableITradeTypes", map("mchId", mchId, "status", "DISABLE"),
                List.class).isEmpty());
    }

    @Test
    public void refusesMissingFieldsUnknownMerchantsAndUnknownConfigurations() {
        // Each refusal is checked against the exact message the endpoint answers.
        assertEquals("Argument reqVO.mchId is null.", error("tradeTypeApi/updateMerchantTradeTypeConfiguration",
                map("paymentChannel", "Mock", "tradeType", "MOCK")));
        assertEquals("Argument reqVO.tradeType is null.", error("tradeTypeApi/updateMerchantTradeTypeConfiguration",
                map("mchId", "1", "paymentChannel", "Mock")));
        assertEquals("Merchant not found by id:[unknown]", error("tradeTypeApi/updateMerchantTradeTypeConfiguration",
                map("mchId", "unknown", "paymentChannel", "Mock", "tradeType", "MOCK")));
        assertEquals("商户交易配置不存在", error("tradeTypeApi/getTradeTypeConfiguration", map("id", "unknown")));
    }

    private PageResultVO findAll(Map<String, Object> query) {
        return post("tradeTypeApi/findAllTradeTypeConfigurations", query, PageResultVO.class);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> identities(List<?> items) {
        // Keeps only the identity field of each returned map.
        return items.stream().map(item -> ((Map<String, Object>) item).get("identity")).collect(Collectors.toList());
    }
}
