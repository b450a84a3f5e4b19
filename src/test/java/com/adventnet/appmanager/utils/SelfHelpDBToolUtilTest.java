/*
 * Builds an HttpServletRequest and an HttpSession from dynamic proxies backed by plain maps,
 * points the MSSQL debug check at a local port with nothing listening, and inspects the JSON it
 * returns. The session's map records every setAttribute call, which lets the test find the result
 * object stored under its own index.
 */
package com.adventnet.appmanager.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;

/** The SQL Server debug tool stops before signing in when the server's port is closed, and keeps its result in the session. */
class SelfHelpDBToolUtilTest {

    @Test
    void closedPortFailsBeforeSignInAndTheResultIsKept() throws Exception {
        DataLayerDb.start();
        int closedPort;
        // Binding port 0 lets the system pick a free port, and closing the socket leaves that port
        // with no listener.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        // Map.of takes at most ten pairs, so the eleventh, query, is added afterwards on the
        // mutable copy.
        Map<String, String> params = new HashMap<>(Map.of("type", "MSSQL", "host", "127.0.0.1", "port", String.valueOf(closedPort), "credentialsFrom", "manual",
                "isPasswordModified", "true", "userName", "sa", "password", "pw", "timeOut", "2", "metricsOrQuery", "query"));
        params.put("query", "select 1");
        Map<String, Object> attributes = new HashMap<>();
        // Every method other than getAttribute returns null; a proxied method with a primitive
        // return type would then throw NullPointerException, so the code under test must not call
        // one on the session or the request.
        HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpSession.class}, (p, m, a) -> {
            if (m.getName().equals("setAttribute")) {
                attributes.put((String) a[0], a[1]);
            }
            return m.getName().equals("getAttribute") ? attributes.get(a[0]) : null;
        });
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class},
                (p, m, a) -> m.getName().equals("getParameter") ? params.get(a[0]) : m.getName().equals("getSession") ? session : null);

        JSONObject result = new SelfHelpDBToolUtil().getMsSqlDebugResult(request);

        assertEquals("Failed", result.getString("Result"));
        assertEquals("Failed", result.getJSONObject("Port Tool").getJSONArray("Result").getString(0));
        // Neither the sign-in step nor the JDBC step may appear once the port check has failed.
        assertFalse(result.has("Check Auth") || result.has("jTDS JDBC Connection"));
        assertSame(result, attributes.get("SelfHelpDBToolResult_" + result.getInt("DBToolResultIndex")));
    }
}
