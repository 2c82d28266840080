/*
 * Checks the merchant lifecycle through merchantApi: create, get, update, paged listing and
 * disable, plus the refusal of a blank name. After a merchant is disabled, get and update fail
 * with "Merchant not found" and findAll no longer lists it.
 */
package com.ec.primus.component.service.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ec.primus.commons.vo.PageResultVO;
import com.ec.primus.component.model.payment.vo.merchant.MerchantVO;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

public class MerchantApiTest extends ApiTestSupport {

    @Test
    public void createGetUpdatePageAndDisable() {
        String first = createMerchant("first");
        String second = createMerchant("second");
        assertEquals("second", post("merchantApi/get", map("id", second), MerchantVO.class).getName());

        MerchantVO updated = post("merchantApi/update", map("id", first, "name", "renamed", "description", "d"),
                MerchantVO.class);
        assertEquals("renamed", post("merchantApi/get", map("id", first), MerchantVO.class).getName());
        assertEquals("d", updated.getDescription());
        // Both merchants must appear among the listed ids; other tests may have added more.
        assertTrue(pagedIds().containsAll(java.util.Arrays.asList(first, second)));

        // Called through rest directly, so the status of the disable call itself is not asserted.
        rest.postForEntity("/soa/merchantApi/disable", map("id", first), Void.class);
        assertEquals("Merchant not found by id:[" + first + "]", error("merchantApi/get", map("id", first)));
        assertFalse(pagedIds().contains(first));
        assertTrue(error("merchantApi/update", map("id", first, "name", "x")).startsWith("Merchant not found"));
    }

    @Test
    public void createWithoutNameIsRefused() {
        assertEquals("Argument reqVO.name is blank.", error("merchantApi/create", map("description", "no name")));
    }

    @SuppressWarnings("unchecked")
    private List<String> pagedIds() {
        // A single page of size 1000 is read, so the check assumes every merchant created in this
        // JVM fits in that first page.
        PageResultVO<Map<String, Object>> page = post("merchantApi/findAll", map("page", 0, "size", 1000), PageResultVO.class);
        return page.getContent().stream().map(m -> (String) m.get("id")).collect(Collectors.toList());
    }
}
