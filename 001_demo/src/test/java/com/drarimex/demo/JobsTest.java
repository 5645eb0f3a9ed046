/*
 * Drives the 001 jobs end to end: before each test a ProcurementStandIn HTTPS server is started
 * from the JSON data file, each test calls one job's main with the settings file and the job's
 * arguments, then reads the changed record straight from the server's in-memory store and checks
 * its fields. Every test starts from a freshly loaded store and stops the server afterwards, so no
 * test sees another's writes and the tests may run in any order.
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
 * Runs each 001 job against the stand-in loaded with stubs/test-data.json.
 */
class JobsTest {

    /**
     * Resolved against the working directory, so the tests must run from a folder whose parent
     * holds api.properties; each job takes this path as its first argument.
     */
    private static final String SETTINGS = "../api.properties";
    private ProcurementStandIn api;

    @BeforeEach
    void startStandIn() throws Exception {
        // Reloads the data file every time, so writes from an earlier test never carry over; start
        // binds the fixed port 443 and fails if a previous server still holds it.
        api = ProcurementStandIn.start("../stubs/test-data.json");
    }

    @AfterEach
    void stopStandIn() {
        // Frees port 443 at once, with delay 0, so the next test's start can bind it again.
        api.stop();
    }

    @Test
    void httpUpdateActivatesAnOnboardingSupplierAndCreatesItsLatestRtaAddress() {
        HttpUpdate.main(new String[]{SETTINGS, "11", "2026-01-01T00:00:00+08:00"});

        // record reads the server's store directly, not over HTTP, so it shows exactly what the
        // job's requests left behind.
        JSONObject supplier = api.record("suppliers", "11");
        assertEquals("active", supplier.getString("status"));
        assertEquals("Acme Ltd", supplier.getString("name"));
        assertEquals("ann@acme.test", supplier.getJSONObject("primary-contact").getString("email"));
        assertEquals("Ann", supplier.getJSONObject("primary-contact").getString("name-given"));
        assertEquals("email", supplier.getString("po-method"));
        JSONArray addresses = supplier.getJSONArray("remit-to-addresses");
        assertEquals(1, addresses.size());
        assertEquals("New Rd", addresses.getJSONObject(0).getString("street1"));
    }

    @Test
    void httpUpdateKeepsTheStatusOfASupplierNotOnboardingAndUpdatesEveryAddress() {
        HttpUpdate.main(new String[]{SETTINGS, "12", "2026-01-01T00:00:00+08:00"});

        JSONObject supplier = api.record("suppliers", "12");
        assertEquals("inactive", supplier.getString("status"));
        assertEquals("Bolt Co", supplier.getString("name"));
        assertEquals("prompt", supplier.getString("po-method"));
        JSONArray addresses = supplier.getJSONArray("remit-to-addresses");
        assertEquals(3, addresses.size());
        for (int i = 0; i < addresses.size(); i++) {
            assertEquals("Remit Rd", addresses.getJSONObject(i).getString("street1"));
        }
    }

    @Test
    void httpUpdateChangesNothingWhenNoRecordWasUpdatedAfterTheDate() {
        HttpUpdate.main(new String[]{SETTINGS, "11", "2027-01-01T00:00:00+08:00"});

        assertEquals("onboarding", api.record("suppliers", "11").getString("status"));
    }

    @Test
    void httpUpdateInvStatusSetsTheInvoiceIntegrationStatus() {
        HttpUpdateInvStatus.main(new String[]{SETTINGS, "7", "Processed"});

        // The server's PUT merges only top-level keys, so a custom-fields object sent by the job
        // replaces the stored one whole.
        assertEquals("Processed", api.record("invoices", "7").getJSONObject("custom-fields")
                .getString("invoice-integration-status"));
    }

    @Test
    void httpUpdatePaymentRecordsThePayment() {
        HttpUpdatePayment.main(new String[]{SETTINGS, "7", "CHK-1", "120.50", "by check", "2026-03-10", "true"});

        JSONObject invoice = api.record("invoices", "7");
        JSONObject payment = invoice.getJSONObject("payments").getJSONObject("payment");
        assertEquals("CHK-1", payment.getString("check-number"));
        // Compared as text, so '120.50' must come back with its trailing zero.
        assertEquals("120.50", payment.getString("amount-paid"));
        assertEquals("true", invoice.getString("paid"));
        assertEquals("2026-03-10", invoice.getString("payment-date"));
        assertEquals("by check", invoice.getString("payment-notes"));
    }

    @Test
    void httpUpdateSuppStatusSetsTheSimIntegrationStatus() {
        HttpUpdateSuppStatus.main(new String[]{SETTINGS, "2", "Synced"});

        assertEquals("Synced", api.record("supplier_information", "2").getJSONObject("custom-fields")
                .getString("sim-integration-status"));
    }
}
