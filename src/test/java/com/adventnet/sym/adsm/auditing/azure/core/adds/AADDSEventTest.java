/*
 * Inserts an event definition, a domain controller and two collector source mappings, starts the
 * collectors, then passes processEvent one record per domain. The configured domain's record must
 * come back as an event map and the stopped domain's record as null. Cleanup removes the rows by
 * the shared id 900937 and by the domain name.
 */
package com.adventnet.sym.adsm.auditing.azure.core.adds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.auditing.azure.core.AzureCollectorManager;
import com.adventnet.sym.adsm.auditing.azure.core.AzureProcessorManager;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * Azure AD Domain Services records as the Event Hub hands them over: the configured domains' sources are attached at start,
 * a record of an audited Security event becomes a Windows event of the domain's DC; a stopped domain's record is dropped.
 */
class AADDSEventTest {

    @Test
    void recordOfAConfiguredDomainBecomesAWindowsEvent() throws Exception {
        DataLayerDb.start();
        String domain = "aadds" + System.nanoTime() + ".test";
        String stopped = "stopped" + domain;
        // The two mappings differ only in their last column; the domain whose mapping has true is
        // the one whose record is expected to be dropped.
        sql("INSERT INTO AUDEventID (EVENT_ID, SOURCE, EVENT_NUMBER, EVENT_PARSER, OS_VERSION, PROVIDER_NAME, MACHINE_TYPE) VALUES (900937,"
                        + " 'Security', 4625, 'com.adventnet.sym.adsm.auditing.server.parsing.DefaultEventParser', '6', 'Microsoft-Windows-Security-Auditing', 1)",
                "INSERT INTO ADSMDCConfiguration (DOMAIN_CONTROLLER_NAME, DOMAIN_NAME) VALUES ('DC1." + domain + "', '" + domain + "')",
                "INSERT INTO AzureCollectorSourceMapping VALUES (900937, '" + domain + "', 1, false), (900937, '" + stopped + "', 1, true)");
        try {
            // Called after the inserts, so the mappings and the controller row are already in
            // place when the collectors start.
            AzureCollectorManager.initializeAndStartCollectors();

            Map<String, Object> event = AzureProcessorManager.processEvent(record(domain));
            // DomainController is expected from the inserted ADSMDCConfiguration row and
            // RecordNumber 17 from the last part of the RecordId. EventCode 4625 matches the end
            // of operationName, and TimeGenerated is compared as a fixed number.
            assertEquals(4625 + "|DC1." + domain + "|" + domain + "|16|17|Microsoft-Windows-Security-Auditing|1797476400",
                    event.get("EventCode") + "|" + event.get("DomainController") + "|" + event.get("DomainName") + "|" + event.get("EventType")
                            + "|" + event.get("RecordNumber") + "|" + event.get("EventSource") + "|" + event.get("TimeGenerated"));
            assertNull(AzureProcessorManager.processEvent(record(stopped)));
        } finally {
            sql("DELETE FROM AUDEventID WHERE EVENT_ID = 900937", "DELETE FROM AzureCollectorSourceMapping WHERE COLLECTOR_ID = 900937", "DELETE FROM ADSMDCConfiguration WHERE DOMAIN_NAME = '" + domain + "'");
        }
    }

    private static Map<String, Object> record(String domain) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("RecordId", "DC1-{6f1b2c}-17");
        Map<String, Object> record = new HashMap<>();
        record.put("AzureEvent", true);
        // The resource id carries the domain in upper case while the mapping stores it in lower
        // case, so the first assertion needs the domain lookup to ignore case.
        record.put("resourceId", "/SUBSCRIPTIONS/S1/RESOURCEGROUPS/G1/PROVIDERS/MICROSOFT.AAD/DOMAINSERVICES/" + domain.toUpperCase());
        record.put("operationName", "Microsoft.AAD/DomainServices/Security/4625");
        record.put("time", "12/17/2026 03:00:00 AM");
        record.put("resultDescription", "An account failed to log on.");
        record.put("properties", properties);
        return record;
    }
}
