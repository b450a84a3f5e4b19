/*
 * Tests creating webhook actions through the v3 controller as admin. Each request gets a unique
 * display name, a loopback URL and the method post; only the headers text changes between tests. A
 * JSON object of headers is stored, with the method read back in upper case as POST, while plain
 * header text is refused with WEBHOOK_HEADERS_PARSE_ERROR.
 */
package com.me.apm.actions.webhook.api.v3.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.db.AMConnectionPool;

import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.actions.webhook.model.WebHookActionDTO;
import com.me.apm.actions.webhook.model.WebHookActionRequestParams;
import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.usermanagement.api.v3.model.APMUser;

import testutil.ApiUser;
import testutil.DataLayerDb;

/** POST /webhook stores a webhook action; headers must be a JSON object. */
class WebHookActionControllerTest
{
    /**
     * One security context for the admin user, shared by both tests.
     */
    private static final SecurityContext ADMIN = ApiUser.of(new APMUser("admin", null));

    @BeforeAll
    static void data() throws Exception
    {
        DataLayerDb.start();
        // Rows left from actions whose profile is gone would clash with the ids given to new actions.
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_WEBHOOKACTION WHERE ID NOT IN (SELECT ID FROM AM_ACTIONPROFILE)");
    }

    private static WebHookActionRequestParams hook(String headers)
    {
        WebHookActionRequestParams params = new WebHookActionRequestParams();
        // nanoTime keeps display names distinct across calls and runs.
        params.setDisplayName("notify chat " + System.nanoTime());
        params.setUrl("http://127.0.0.1:9/hook");
        // The method is given in lower case, while the stored value checked below is upper case.
        params.setHttpMethod("post");
        params.setHeaders(headers);
        return params;
    }

    @Test
    void webhookIsStored() throws Exception
    {
        DataLayerDb.start();
        Response response = new WebHookActionController().createWebHookAction(hook("{\"X-Token\":\"abc\"}"), ADMIN, null);
        WebHookActionDTO action = (WebHookActionDTO) ((APMAPIResponseDTO) response.getEntity()).getData();
        // Reading HTTPMETHOD by the returned id ties the stored row to this request.
        assertEquals("POST", DBUtil.getSingleDataFromDB("SELECT HTTPMETHOD FROM AM_WEBHOOKACTION WHERE ID=" + action.getActionId()));
    }

    @Test
    void headersThatAreNoJSONAreRefused() throws Exception
    {
        DataLayerDb.start();
        // "X-Token: abc" is written as a header line, not as JSON, so the headers cannot be parsed
        // and creation is refused.
        APMAPIException e = assertThrows(APMAPIException.class, () -> new WebHookActionController().createWebHookAction(hook("X-Token: abc"), ADMIN, null));
        assertEquals("WEBHOOK_HEADERS_PARSE_ERROR", e.getErrorCode());
    }
}
