/*
 * Drives the 003 jobs against a ProcurementStandIn server reloaded from the data file before each
 * test and stopped after it, then checks records in the server's store. The expectations differ
 * from the 001 tests on the same suppliers: an onboarding supplier gains a new remit-to address
 * beside the old one, po-method comes back as 'Email', and a supplier that is not onboarding has
 * only its first address changed.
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
 * Runs each 003 job against the stand-in loaded with stubs/test-data.json.
 */
class JobsTest {

    /**
     * Relative to the working directory; passed as the first argument to every job.
     */
    private static final String SETTINGS = "../api.properties";
    private ProcurementStandIn api;

    @BeforeEach
    void startStandIn() throws Exception {
        // A new server per test, bound to the fixed port 443 and loaded afresh, so earlier writes
        // never leak in.
        api = ProcurementStandIn.start("../stubs/test-data.json");
    }

    @AfterEach
    void stopStandIn() {
        // JUnit runs this even after a failed test, so the next start can still bind port 443.
        api.stop();
    }

    @Test
    void httpUpdateActivatesAnOnboardingSupplierAndCreatesOneAddressPerRtaAddress() {
        HttpUpdate.main(new String[]{SETTINGS, "11", "2026-01-01T00:00:00+08:00"});

        JSONObject supplier = api.record("suppliers", "11");
        assertEquals("active", supplier.getString("status"));
        assertEquals("ann@acme.test", supplier.getJSONObject("primary-contact").getString("email"));
        assertEquals("Ann", supplier.getJSONObject("primary-contact").getString("name-given"));
        assertEquals("Email", supplier.getString("po-method"));
        JSONArray addresses = supplier.getJSONArray("remit-to-addresses");
        // The old address stays first and the new one comes after it, since the server appends
        // each POSTed address.
        assertEquals(2, addresses.size());
        assertEquals("Old Rd", addresses.getJSONObject(0).getString("street1"));
        assertEquals("New Rd", addresses.getJSONObject(1).getString("street1"));
    }

    @Test
    void httpUpdateKeepsTheStatusOfASupplierNotOnboardingAndUpdatesOnlyItsRtaAddresses() {
        HttpUpdate.main(new String[]{SETTINGS, "12", "2026-01-01T00:00:00+08:00"});

        JSONObject supplier = api.record("suppliers", "12");
        assertEquals("inactive", supplier.getString("status"));
        assertEquals("Bolt Co", supplier.getString("name"));
        JSONArray addresses = supplier.getJSONArray("remit-to-addresses");
        assertEquals("Remit Rd", addresses.getJSONObject(0).getString("street1"));
        assertEquals("old", addresses.getJSONObject(1).getString("street1"));
        assertEquals("old", addresses.getJSONObject(2).getString("street1"));
    }

    @Test
    void httpUpdateChangesNothingWhenNoRecordWasUpdatedAfterTheDate() {
        HttpUpdate.main(new String[]{SETTINGS, "11", "2027-01-01T00:00:00+08:00"});

        // 'onboarding' is the status the first test sees turned to 'active', so it shows that no
        // PUT reached supplier 11.
        assertEquals("onboarding", api.record("suppliers", "11").getString("status"));
    }

    @Test
    void httpUpdateInvStatusSetsTheInvoiceIntegrationStatus() {
        HttpUpdateInvStatus.main(new String[]{SETTINGS, "7", "Processed"});

        assertEquals("Processed", api.record("invoices", "7").getJSONObject("custom-fields")
                .getString("invoice-integration-status"));
    }

    @Test
    void httpUpdateSuppStatusSetsTheSimIntegrationStatus() {
        HttpUpdateSuppStatus.main(new String[]{SETTINGS, "2", "Synced"});

        assertEquals("Synced", api.record("supplier_information", "2").getJSONObject("custom-fields")
                .getString("sim-integration-status"));
    }
}
