/*
 * Starts a local HTTP server in place of the blob service, then creates the domain, a report
 * profile on logons of the user zed and an alert profile on it through the product's API. It adds
 * the domain with a connection string aimed at that server, then checks the stored collection
 * type, the logon row and alert from the collector's read, the domain status and the stored blob
 * checkpoint. The finally block deletes the domain through the API, stops the server and removes
 * the rows the run created.
 */
package com.adventnet.sym.adsm.auditing.azure.core.adds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.poll;
import static testutil.HandlerCall.sql;

import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthUtil;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * An Azure AD DS domain added with a storage account (EVENT_COLLECTION_TYPE 2): its collector is stored and started, and
 * reads the audit record that diagnostic settings wrote to the account's insights-logs container into the domain's events,
 * under the record's domain controller, and an alert profile on the domain's report profile raises its alert; the
 * domain's status then shows the collector's read time.
 * The storage account's blob service is stood in for by a local HTTP server answering the three calls the collector makes.
 */
class AADDSStorageAccountTest {

    private static final String DOMAIN = "aaddsblob.example.test";

    @Test
    void recordInTheStorageAccountLandsAsAnEventOfTheDomain() throws Exception {
        DataLayerDb.start();
        DataLayerDb.home("aadds-storage-home", "eventdata/processed");
        // One JSON record followed by a newline. Its RecordId supplies the expected source DC1 and
        // record number 41, and its Account Name line supplies the user zed that the report
        // profile selects.
        byte[] blob = (new JSONObject().put("time", "12/17/2026 03:00:00 PM").put("operationName", "Microsoft.AAD/DomainServices/Security/4625")
                .put("resourceId", "/SUBSCRIPTIONS/S1/RESOURCEGROUPS/G1/PROVIDERS/MICROSOFT.AAD/DOMAINSERVICES/" + DOMAIN.toUpperCase())
                .put("resultDescription", "An account failed to log on.\r\n\r\nAccount For Which Logon Failed:\r\n\tAccount Name:\tzed\r\n")
                .put("properties", new JSONObject().put("RecordId", "DC1-{6f1b2c}-41")) + "\n").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back later for the connection
        // string.
        HttpServer storage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        storage.createContext("/", exchange -> {
            // String.valueOf turns a missing query into the text null, so such a request is
            // answered with the blob's bytes.
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            // Requests with comp=list get XML. With restype=container the reply lists one append
            // blob whose Content-Length is the blob's size; otherwise it lists the single
            // insights-logs-accountlogon container. Any other request gets the blob's bytes.
            byte[] body = !query.contains("comp=list") ? blob : ("<?xml version=\"1.0\" encoding=\"utf-8\"?><EnumerationResults>" + (query.contains("restype=container")
                    ? "<Blobs><Blob><Name>y=2026/m=12/d=17/h=15/m=00/PT1H.json</Name><Properties><Content-Length>" + blob.length
                            + "</Content-Length><BlobType>AppendBlob</BlobType></Properties></Blob></Blobs>"
                    : "<Containers><Container><Name>insights-logs-accountlogon</Name><Properties/></Container></Containers>")
                    + "<NextMarker/></EnumerationResults>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", query.contains("comp=list") ? "application/xml" : "application/octet-stream");
            // The length is sent up front, so the body written next must be exactly body.length
            // bytes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        storage.start();
        sql("INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_DNS_NAME, DOMAIN_FLAT_NAME) VALUES ('" + DOMAIN + "', '" + DOMAIN + "', 'AADDSBLOB')");
        // The profile API calls below run as login id 1; the credential is cleared again before
        // the domain is added.
        WritableCredential admin = new WritableCredential();
        admin.setLoginId(1L);
        AuthUtil.setUserCredential(admin);
        HandlerCall.api("/ReportProfiles/saveMonitor", "data", new JSONObject().put("isSave", true).put("categoryId", 9).put("categoryType", 1)
                .put("name", "AADDS blob logons").put("description", "").put("domainName", DOMAIN).put("actionsArray", List.of(9))
                .put("selectedObjectsArray", List.of(new JSONObject().put("objectClass", "user")
                        .put("objects", List.of(new JSONObject().put("name", "zed").put("value", "zed"))))).toString());
        // The report profile's id is looked up by its name so that the alert profile, the
        // assertions and the cleanup can refer to it.
        String monitorId = sql("SELECT MONITOR_ID FROM AUDMonitor WHERE MONITOR_NAME = 'AADDS blob logons'").get(0);
        HandlerCall.api("/AlertProfiles/saveAlertProfile", "data", new JSONObject().put("domainName", DOMAIN).put("isSave", true)
                .put("monitorList", List.of(monitorId)).put("selectedCategory", "All").put("alertName", "AADDS blob alert").put("alertDescription", "")
                .put("alertMsg", "%FORMAT_MESSAGE%").put("alertSeverity", 3).put("criteriaValue", "").put("thresholdBasedAlert", false)
                .put("thresholdCount", 0).put("thresholdInterval", 0).put("thresholdPeriod", 0).put("thresholdGroupingColumns", List.of())
                .put("hourBasedAlert", false).put("alertFilter", false).toString());
        AuthUtil.setUserCredential(null);
        // BlobEndpoint points the collector at the local server's port, and the account name
        // reappears in the checkpoint prefix checked at the end.
        String account = "{\"domainName\":\"" + DOMAIN + "\",\"EVENT_COLLECTION_TYPE\":2,\"STORAGE_CONNECTION_STRING\":\"DefaultEndpointsProtocol=http;"
                + "AccountName=devstoreaccount1;AccountKey=a2V5;BlobEndpoint=http://127.0.0.1:" + storage.getAddress().getPort() + "/devstoreaccount1\"}";
        try {
            String added = HandlerCall.api("/AADDSConfig/addAzureADDS", "JSONString", account);
            assertTrue(added.contains("\"type\":\"success\""), added);
            // The collection type 2 sent in the request must be stored on the collector mapped to
            // the domain.
            assertEquals(List.of("2"), sql("SELECT EVENT_COLLECTION_TYPE FROM AzureCollectorConfiguration c JOIN AzureCollectorSourceMapping m"
                    + " ON m.COLLECTOR_ID = c.COLLECTOR_ID WHERE m.SOURCE_NAME = '" + DOMAIN + "'"));
            // This row and the alert below come from the collector's read of the blob, not from
            // the add call itself.
            assertEquals(List.of("zed 41 DC1"), poll("SELECT USERNAME || ' ' || RECORD_NUMBER || ' ' || SOURCE FROM AUDLogonLogoffInfo WHERE MONITOR_ID = " + monitorId));
            assertEquals(List.of("DC1 " + DOMAIN), poll("SELECT SOURCE || ' ' || DOMAIN_NAME FROM AUDAlert WHERE MONITOR_ID = " + monitorId));
            String status = HandlerCall.api("/AADDSConfig/getAzureADDSDomainStatus", "JSONString", account);
            assertTrue(status.contains("LAST_EVENT_READ_TIME") && !status.contains("error") && !status.contains("yet_to_fetch"), status);
            // The stored offset must equal the blob's length, which is also the Content-Length the
            // listing reported, so the whole blob counts as read.
            assertEquals(List.of(String.valueOf(blob.length)), sql("SELECT \"offset\" FROM AzureCheckpointStore WHERE PREFIX = 'devstoreaccount1/insights-logs-accountlogon/storage'"));
        } finally {
            // Runs even when an assertion fails, so a later run starts without this domain's
            // collector.
            HandlerCall.api("/AADDSConfig/deleteAzureADDS", "JSONString", account);
            storage.stop(0);
            // The report rows are found through AUDMonitorReportMap by the monitor id.
            sql("DELETE FROM AzureCheckpointStore WHERE PREFIX LIKE 'devstoreaccount1/%'", "DELETE FROM AUDLogonLogoffInfo WHERE MONITOR_ID = " + monitorId,
                    "DELETE FROM AUDAlertProfile WHERE ALERT_PROFILE_NAME = 'AADDS blob alert'",
                    "DELETE FROM AUDReports WHERE AUDIT_REPORT_ID IN (SELECT AUDIT_REPORT_ID FROM AUDMonitorReportMap WHERE MONITOR_ID = " + monitorId + ")",
                    "DELETE FROM AUDMonitor WHERE MONITOR_ID = " + monitorId, "DELETE FROM ADSMDomainConfiguration WHERE DOMAIN_NAME = '" + DOMAIN + "'");
        }
    }
}
