package com.adventnet.sym.adsm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.Starter;

import java.io.File;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;

/** The program's start: services up, web application on a free port, sign-in, and one API of each handler class. */
class ProgramStartTest {

    /** The request object the web client sends with every call: the domain in view (none). */
    private static final String CLIENT_DATA = "%7B%22domainName%22%3A%22%22%7D";
    private static String base;
    private static List<String> notStarted;

    @BeforeAll
    static void start() throws Exception {
        DataLayerDb.start();
        Path home = Files.createTempDirectory("adap-home");
        FileUtils.copyDirectory(new File("server"), home.toFile());
        System.setProperty("server.home", home.toString());
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty("webserver.port", String.valueOf(port));
        base = "http://127.0.0.1:" + port;
        notStarted = Starter.startServer(Starter.SERVICES);
    }

    @AfterAll
    static void stop() {
        Starter.stopServer();
    }

    @Test
    void signInThenOneApiOfEachHandlerAnswersJson() throws Exception {
        assumeTrue(inBuild("com.adventnet.sym.adsm.auditing.webclient.ember.api.RestAPIServlet")
                && inBuild("com.adventnet.sym.adsm.common.server.admin.authentication.ADAPADAuthenticator"),
                "the API servlet and the login module are not in the build yet; services not started: " + notStarted);
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

        assertEquals(401, client.send(get("/api/json/TabConfig/getAuthVariables"), HttpResponse.BodyHandlers.ofString()).statusCode(),
                "no API before sign-in");
        assertEquals(401, client.send(login("admin", "not-the-password"), HttpResponse.BodyHandlers.ofString()).statusCode());
        HttpResponse<String> in = client.send(login("admin", "admin"), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, in.statusCode(), in.body());
        assertEquals("success", new JSONObject(in.body()).getString("status"));

        List<String> failures = new ArrayList<String>();
        for (Map.Entry<String, String> api : oneReadApiPerHandlerClass().entrySet()) {
            // an agent request ends its own session, so it goes without the signed-in one; each sends the client's
            // request object under the names the handlers read it from
            HttpResponse<String> r = (api.getValue().startsWith("/api/agent") ? HttpClient.newHttpClient() : client)
                    .send(get(api.getValue() + "?data=" + CLIENT_DATA + "&JSONString=" + CLIENT_DATA), HttpResponse.BodyHandlers.ofString());
            String body = r.body().trim();
            boolean json;
            try {
                Object v = new JSONTokener(body).nextValue();
                json = !(v instanceof String);
            } catch (Exception e) {
                json = false;
            }
            String handler = api.getValue().replaceFirst("^/api/(json|agent)/", "").replaceFirst("/.*", "");
            if (NEEDS_OWN_INPUT.contains(handler) ? r.statusCode() == 404 : r.statusCode() != 200 || !json) {
                failures.add(api.getValue() + " -> " + r.statusCode() + " " + (body.length() > 200 ? body.substring(0, 200) : body));
            }
        }
        assertTrue(failures.isEmpty(), String.join("\n", failures));
    }

    @Test
    void signedInAdminCreatesOneActionThroughEachNotificationsController() throws Exception {
        assumeTrue(inBuild("org.glassfish.jersey.servlet.ServletContainer") && inBuild("com.me.apm.usermanagement.api.v3.filter.APMUserFilter")
                && inBuild("com.adventnet.sym.adsm.common.server.admin.authentication.ADAPADAuthenticator"), "the notifications API or the login module is not in the build yet");
        String sms = "{\"displayName\":\"page ops " + System.nanoTime() + "\",\"mode\":\"gateway\",\"toNumbers\":\"+15550100\",\"message\":\"disk full\"}";
        Map<String, String> actions = new LinkedHashMap<String, String>();
        actions.put("/execute-program", "{\"displayName\":\"restart " + System.nanoTime() + "\",\"command\":\"/opt/app/restart.sh\",\"scriptLocation\":\"local\"}");
        actions.put("/sms", sms);
        actions.put("/webhook", "{\"displayName\":\"hook " + System.nanoTime() + "\",\"url\":\"http://127.0.0.1:9/hook\",\"httpMethod\":\"post\"}");
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            s.executeUpdate("DELETE FROM AM_UserGroupTable WHERE USERNAME='admin'");
            s.executeUpdate("DELETE FROM AM_SMSGATEWAY");
            s.executeUpdate("INSERT INTO AM_SMSGATEWAY VALUES ('gateway-one')");
        }
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        assertEquals(401, client.send(post("/api/v3/notifications/sms", sms), HttpResponse.BodyHandlers.ofString()).statusCode(), "no API before sign-in");
        assertEquals(200, client.send(login("admin", "admin"), HttpResponse.BodyHandlers.ofString()).statusCode());
        assertEquals(403, client.send(post("/api/v3/notifications/sms", sms), HttpResponse.BodyHandlers.ofString()).statusCode(), "not in an allowed role");
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            s.executeUpdate("INSERT INTO AM_UserGroupTable VALUES ('admin', 'ADMIN')");
        }
        for (Map.Entry<String, String> action : actions.entrySet()) {
            HttpResponse<String> r = client.send(post("/api/v3/notifications" + action.getKey(), action.getValue()), HttpResponse.BodyHandlers.ofString());
            assertEquals(201, r.statusCode(), action.getKey() + " " + r.body());
            assertEquals(new JSONObject(action.getValue()).getString("displayName"), new JSONObject(r.body()).getJSONObject("data").getString("displayName"));
        }
    }

    @Test
    void stopRecordsItsTimeAndTheNextStartRecordsTheDowntime() throws Exception {
        assumeTrue(inBuild("com.adventnet.appmanager.server.framework.AMServicePackFixes17"), "the monitoring part is not in the build");
        Starter.stopServer();
        String stoppedAt;
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME='am.server.shutdown.time'")) {
            assertTrue(rs.next(), "stop time recorded");
            stoppedAt = rs.getString(1);
        }
        notStarted = Starter.startServer(Starter.SERVICES);
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM AM_SERVER_DOWNTIME WHERE STARTTIME=" + stoppedAt)) {
            assertTrue(rs.next() && rs.getInt(1) == 1, "downtime from " + stoppedAt + " recorded");
        }
    }

    /** For each handler class in the build, the URL of its first method that only reads (get/view/fetch/list/load/is). */
    // Their read methods need the page's own request fields, a configured domain, a Windows agent's post or an ASA
    // query, none of which a bare call carries: for these the test checks only that the call reaches the handler.
    private static final Set<String> NEEDS_OWN_INPUT = new HashSet<String>(Arrays.asList("CustomReportConfig", "SubReport",
            "PrintServerConfig", "ServerConfig", "FileServerConfig", "FileClusterConfig", "IsilonConfig", "HuaweiConfig", "HomeConfig",
            "AggregateReport", "Report", "AccountsApi", "SubTab", "GlobalExcludeConfig", "SendSupportAction", "RestoreBackupEventTables",
            "AuditActions", "AssetDetails", "Dashboard", "ADObjectModal", "AgentData", "ReportProfileAgent"));

    private static Map<String, String> oneReadApiPerHandlerClass() throws Exception {
        Map<String, String> urls = new LinkedHashMap<String, String>();
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("SELECT URL_PATH, CLASS_NAME, METHOD_NAME, TAB_NAME FROM ADAPRestApiMapping ORDER BY CLASS_NAME, URL_PATH")) {
            while (rs.next()) {
                String cls = rs.getString(2);
                if (!urls.containsKey(cls) && rs.getString(3).matches("(get|view|fetch|list|load|is)[A-Z].*") && inBuild(cls)) {
                    urls.put(cls, ("agentData".equals(rs.getString(4)) ? "/api/agent" : "/api/json") + rs.getString(1));
                }
            }
        }
        return urls;
    }

    private static boolean inBuild(String className) {
        try {
            Class.forName(className, false, ProgramStartTest.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    private static HttpRequest get(String path) {
        return HttpRequest.newBuilder(URI.create(base + path)).GET().build();
    }

    private static HttpRequest post(String path, String json) {
        return HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json)).build();
    }

    private static HttpRequest login(String user, String password) {
        return HttpRequest.newBuilder(URI.create(base + "/j_security_check"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=" + user + "&j_password=" + password)).build();
    }
}
