/*
 * Maps login 8201 to remote office 8101 only, then steps through that office's agent link via an
 * in-memory Jersey app with the web application's filters. The steps are: a foreign office is
 * refused, the status is notGenerated, two fetches give the same URL, the link is expired, a new
 * fetch gives a different URL, and the status turns active. Each step depends on the link state
 * that the step before stored, so the order can't change.
 */
package com.me.dc.som.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.net.URI;
import java.util.Map;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ContainerResponse;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.jupiter.api.Test;

import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.db.api.RelationalAPI;
import com.me.dc.common.api.filters.DCCoreRestAuthorizationFilter;
import com.me.dc.common.api.filters.DCUserFilter;
import com.me.dc.common.api.utils.DCAPIExceptionMapper;

import testutil.DataLayerDb;

/** som/copy-link, mounted as the web application mounts it: a remote office's manager gets, expires and renews its agent link. */
class AgentCopyLinkControllerTest {

    /**
     * Built as an instance field, so each test instance gets its own handler, because JUnit
     * creates a new instance for each test method by default.
     */
    private final ApplicationHandler app = new ApplicationHandler(new ResourceConfig(AgentCopyLinkController.class, DCUserFilter.class,
            DCCoreRestAuthorizationFilter.class, DCAPIExceptionMapper.class));

    private ContainerResponse call(String method, String path) throws Exception {
        // The path is appended after copy-link/, so callers pass the action together with its
        // query string.
        ContainerRequest request = new ContainerRequest(URI.create("http://localhost/api/dc/"), URI.create("http://localhost/api/dc/som/copy-link/" + path),
                method, null, new MapPropertiesDelegate(), app.getConfiguration());
        return app.apply(request).get();
    }

    @Test
    void managerFetchesExpiresAndRenewsTheOfficeLink() throws Exception {
        DataLayerDb.start();
        RelationalAPI db = RelationalAPI.getInstance();
        // Both tables are cleared so that no earlier link for 8101 makes the first status answer
        // something other than notGenerated.
        db.execute("DELETE FROM RemoteOfficeToUserRel WHERE BRANCH_OFFICE_ID IN (8101, 8102)");
        db.execute("DELETE FROM ROAgentDownloadLink WHERE BRANCH_OFFICE_ID IN (8101, 8102)");
        db.execute("INSERT INTO RemoteOfficeToUserRel (BRANCH_OFFICE_ID, LOGIN_ID) VALUES (8101, 8201)");
        WritableCredential user = new WritableCredential();
        user.setLoginName("tech");
        user.setLoginId(8201L);
        user.setUserId(8201L);
        AuthUtil.setUserCredential(user);
        try {
            // Office 8102 has no mapping to login 8201, so the request is refused with 401.
            assertEquals(401, call("GET", "getDownloadUrl?branchOfficeId=8102").getStatus());
            assertEquals("notGenerated", ((Map<?, ?>) call("GET", "status?branchOfficeId=8101").getEntity()).get("linkStatus"));
            Object url = ((Map<?, ?>) call("GET", "getDownloadUrl?branchOfficeId=8101").getEntity()).get("downloadURL");
            // A second fetch returns the stored URL instead of generating a new one.
            assertEquals(url, ((Map<?, ?>) call("GET", "getDownloadUrl?branchOfficeId=8101").getEntity()).get("downloadURL"));
            assertEquals(true, ((Map<?, ?>) call("POST", "expire?branchOfficeId=8101").getEntity()).get("expired"));
            assertEquals("expired", ((Map<?, ?>) call("GET", "status?branchOfficeId=8101").getEntity()).get("linkStatus"));
            // Once expired, the next fetch issues a different URL, and the status after it is
            // active again.
            assertNotEquals(url, ((Map<?, ?>) call("GET", "getDownloadUrl?branchOfficeId=8101").getEntity()).get("downloadURL"));
            assertEquals("active", ((Map<?, ?>) call("GET", "status?branchOfficeId=8101").getEntity()).get("linkStatus"));
        } finally {
            AuthUtil.setUserCredential(null);
            db.execute("DELETE FROM RemoteOfficeToUserRel WHERE BRANCH_OFFICE_ID IN (8101, 8102)");
            db.execute("DELETE FROM ROAgentDownloadLink WHERE BRANCH_OFFICE_ID IN (8101, 8102)");
        }
    }
}
