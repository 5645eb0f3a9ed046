/*
 * Checks HttpPut, which takes only the settings file and a timestamp, so which suppliers it
 * changes depends on the timestamp alone. Each test gets a server reloaded from the data file and
 * stopped afterwards, then reads suppliers straight from its store.
 */
package com.drarimex.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarimex.demo.stubs.ProcurementStandIn;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs HttpPut against the stand-in loaded with stubs/test-data.json.
 */
class JobsTest {

    private static final String SETTINGS = "../api.properties";
    private ProcurementStandIn api;

    @BeforeEach
    void startStandIn() throws Exception {
        api = ProcurementStandIn.start("../stubs/test-data.json");
    }

    @AfterEach
    void stopStandIn() {
        // Releases port 443 so the next test's start can bind it; each start also reloads the
        // data, keeping the tests independent.
        api.stop();
    }

    @Test
    void httpPutActivatesAnOnboardingSupplierAndCreatesOneAddressPerRtaAddress() {
        HttpPut.main(new String[]{SETTINGS, "2026-01-01T00:00:00+08:00"});

        JSONObject supplier = api.record("suppliers", "11");
        assertEquals("active", supplier.getString("status"));
        assertEquals("Acme Ltd", supplier.getString("name"));
        assertEquals("ann@acme.test", supplier.getString("email"));
        JSONArray addresses = supplier.getJSONArray("remit-to-addresses");
        // Old Rd stays first and New Rd follows, as the server appends each POSTed address to the
        // end of the array.
        assertEquals(2, addresses.size());
        assertEquals("Old Rd", addresses.getJSONObject(0).getString("street1"));
        assertEquals("New Rd", addresses.getJSONObject(1).getString("street1"));
    }

    @Test
    void httpPutLeavesASupplierNotOnboardingAndUpdatesOnlyItsRtaAddresses() {
        // Only the second record was updated after this date.
        HttpPut.main(new String[]{SETTINGS, "2026-02-01T00:00:00+08:00"});

        JSONObject supplier = api.record("suppliers", "12");
        assertEquals("inactive", supplier.getString("status"));
        // Expects 'Bolt', while the 001 and 003 tests expect 'Bolt Co' for supplier 12 after their
        // jobs run.
        assertEquals("Bolt", supplier.getString("name"));
        JSONArray addresses = supplier.getJSONArray("remit-to-addresses");
        assertEquals("Remit Rd", addresses.getJSONObject(0).getString("street1"));
        assertEquals("old", addresses.getJSONObject(1).getString("street1"));
        assertEquals("old", addresses.getJSONObject(2).getString("street1"));
    }

    @Test
    void httpPutChangesNothingWhenNoRecordWasUpdatedAfterTheDate() {
        HttpPut.main(new String[]{SETTINGS, "2027-01-01T00:00:00+08:00"});

        assertEquals("onboarding", api.record("suppliers", "11").getString("status"));
    }
}
