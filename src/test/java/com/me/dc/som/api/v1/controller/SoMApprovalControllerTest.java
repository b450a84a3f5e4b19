/*
 * Before each test, setUp rebuilds the seed. Computer 7301 of customer 7002 waits for approval
 * with status 0 and is mapped to login 7401, and approval is switched on for that customer. The
 * app handler is rebuilt and the credential is set. cleanUp runs at the start of setUp and after
 * each test. It deletes the seeded rows plus any criteria or notification settings a test stored,
 * and clears the credential. Requests go through call, and the results are checked both by HTTP
 * status and by reading the tables directly through HandlerCall.sql.
 */
package com.me.dc.som.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ContainerResponse;
import org.glassfish.jersey.server.ResourceConfig;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthUtil;
import com.calvodex.ads.fw.mail.MailHandler;
import com.me.dc.common.api.filters.DCCoreRestAuthorizationFilter;
import com.me.dc.common.api.filters.DCUserFilter;
import com.me.dc.common.api.utils.DCAPIExceptionMapper;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** /api/dc/som/approval, mounted as the web application mounts it: computers waiting for approval and the approval settings. */
class SoMApprovalControllerTest {

    /**
     * Assigned afresh in setUp before each test, and call depends on it.
     */
    private ApplicationHandler app;

    @BeforeEach
    void setUp() throws Exception {
        DataLayerDb.start();
        // Clears leftovers and the credential first. The credential is set again at the end of
        // setUp.
        cleanUp();
        HandlerCall.sql("INSERT INTO Resource (RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (7301, 'new-ws', 'CORP', 1, 7002)",
                "INSERT INTO ComputerApprovalStatus (RESOURCE_ID, APPROVAL_STATUS) VALUES (7301, 0)",
                "INSERT INTO UserResourceMapping (LOGIN_ID, RESOURCE_ID) VALUES (7401, 7301)",
                "INSERT INTO CustomerParams (CUSTOMER_ID, PARAM_NAME, PARAM_VALUE) VALUES (7002, 'SOM_APPROVAL_ENABLED', 'true')");
        app = new ApplicationHandler(new ResourceConfig(SoMApprovalController.class, DCUserFilter.class,
                DCCoreRestAuthorizationFilter.class, DCAPIExceptionMapper.class));
        WritableCredential user = new WritableCredential();
        user.setLoginName("admin");
        user.setLoginId(7401L);
        user.setUserId(7401L);
        AuthUtil.setUserCredential(user);
    }

    @AfterEach
    void cleanUp() throws Exception {
        AuthUtil.setUserCredential(null);
        HandlerCall.sql("DELETE FROM ComputerApprovalStatus WHERE RESOURCE_ID = 7301", "DELETE FROM Resource WHERE RESOURCE_ID = 7301",
                "DELETE FROM UserResourceMapping WHERE RESOURCE_ID = 7301",
                "DELETE FROM CustomerParams WHERE CUSTOMER_ID = 7002", "DELETE FROM ApprovalCustomCriteria WHERE CUSTOMER_ID = 7002",
                "DELETE FROM ApprovalNotificationSettings WHERE CUSTOMER_ID = 7002");
    }

    private ContainerResponse call(String method, String path, String type, String json) throws Exception {
        ContainerRequest request = new ContainerRequest(URI.create("http://localhost/api/dc/"), URI.create("http://localhost/api/dc/som/approval" + path),
                method, null, new MapPropertiesDelegate(), app.getConfiguration());
        // Every request names customer 7002, the customer that all seeded rows belong to.
        request.header("X-Customer", "7002");
        // Content type and body are set only when a body is given. GET calls pass null for both.
        if (json != null) {
            request.header("Content-Type", type);
            request.setEntityStream(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        }
        return app.apply(request).get();
    }

    private String status() throws Exception {
        // Answers the result list as text. For example, "[0]" means the computer is waiting, and
        // "[2]" is what the tests expect after a decline.
        return HandlerCall.sql("SELECT APPROVAL_STATUS FROM ComputerApprovalStatus WHERE RESOURCE_ID = 7301").toString();
    }

    @Test
    void approvalIsRefusedBeyondTheLicenceAndDeclineIsStored() throws Exception {
        // The approve call is answered with 412, and the status stays at 0, so nothing was
        // written.
        ContainerResponse approve = call("POST", "/approve", "application/approvalComputers.v1+json", "{\"computerIDs\": [7301]}");
        assertEquals(412, approve.getStatus());
        assertEquals("[0]", status());

        // The ID is sent as the string "7301" here, while approve sent the number 7301. The
        // decline must accept this form and store status 2.
        ContainerResponse decline = call("POST", "/decline", "application/approvalComputers.v1+json", "{\"computerIDs\": [\"7301\"]}");
        assertEquals(200, decline.getStatus());
        assertEquals("[2]", status());
        // Filtering by approvalStatus=2 lists the declined computers, which must now include
        // new-ws.
        Map<?, ?> declined = (Map<?, ?>) call("GET", "/computers?approvalStatus=2", null, null).getEntity();
        assertEquals("new-ws", ((Map<?, ?>) ((List<?>) declined.get("computers")).get(0)).get("computerName"));
    }

    @Test
    void criteriaAreCheckedBeforeTheSettingsAreStored() throws Exception {
        String type = "application/approvalSettings.v1+json";
        ContainerResponse bad = call("PUT", "/settings", type, "{\"somApprovalEnabled\": true, \"customCriteria\": [{\"columnId\": \"2\", \"comparator\": \"between\","
                + " \"logicalOperator\": \"AND\", \"criteriaOrder\": 1, \"searchValue\": [\"10.0.0.9\", \"10.0.0.1\"]}]}");
        assertEquals(400, bad.getStatus());
        // "[]" shows that no criteria row was stored, so the criteria are checked before anything
        // is written.
        assertEquals("[]", HandlerCall.sql("SELECT COLUMN_ID FROM ApprovalCustomCriteria WHERE CUSTOMER_ID = 7002").toString());

        // A starts_with criterion with one search value is accepted, and GET returns searchValue
        // as a list.
        ContainerResponse ok = call("PUT", "/settings", type, "{\"somApprovalEnabled\": true, \"customCriteria\": [{\"columnId\": \"1\", \"comparator\": \"starts_with\","
                + " \"logicalOperator\": \"AND\", \"criteriaOrder\": 1, \"searchValue\": [\"ws\"]}]}");
        assertEquals(200, ok.getStatus());
        List<?> criteria = (List<?>) ((Map<?, ?>) call("GET", "/settings", null, null).getEntity()).get("customCriteria");
        assertEquals(List.of("ws"), ((Map<?, ?>) criteria.get(0)).get("searchValue"));
    }

    /** The approval mails go out by the server's mail settings: without them the notification can't be switched on. */
    @Test
    void notificationNeedsTheServersMailSettings() throws Exception {
        String body = "{\"somApprovalEnabled\": true, \"approvalNotificationSettings\": {\"approvalNotificationStatus\": true,"
                + " \"alertEmails\": [\"ops@example.test\"], \"alertMobileUsers\": []}}";
        // The mail settings are shared by the whole server, so they are saved here and put back in
        // finally.
        JSONObject saved = MailHandler.getMailSettings();
        try {
            // With empty mail settings, switching the notification on is refused with 412.
            MailHandler.setMailSettings(new JSONObject());
            assertEquals(412, call("PUT", "/settings", "application/approvalSettings.v1+json", body).getStatus());
            // A settings object holding only SERVER_NAME is enough for the same request to
            // succeed.
            MailHandler.setMailSettings(new JSONObject().put("SERVER_NAME", "127.0.0.1"));
            assertEquals(200, call("PUT", "/settings", "application/approvalSettings.v1+json", body).getStatus());
            assertEquals(List.of("ops@ex***le.test"), ((Map<?, ?>) call("GET", "/notification", null, null).getEntity()).get("alertEmails"));
        } finally {
            MailHandler.setMailSettings(saved);
        }
    }
}
