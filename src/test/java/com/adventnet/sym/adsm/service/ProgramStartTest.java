/*
 * Starts the whole server once for the class, in a copied home directory on a free port, and then
 * checks it from outside over HTTP. The tests cover the services' start and domain discovery,
 * sign-in, one read API per handler class listed in ADAPRestApiMapping, the notifications API,
 * multipart uploads, two servlets, the NAT settings, the monitoring tables' fix keys, and a stop
 * and restart. Rows the pages read are seeded before the start and removed in stop(). Tests that
 * need classes absent from the build are skipped through assumeTrue. Signed-in calls keep their
 * session in a client's cookie manager.
 */
package com.adventnet.sym.adsm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.Starter;
import com.adventnet.sym.adsm.common.server.DomainHandler;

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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
    /**
     * Root URL of the running web server, set in start() before any test runs. get, post, upload
     * and login all prepend it.
     */
    private static String base;
    /**
     * The services that did not start, as returned by Starter.startServer. The restart test
     * replaces this list.
     */
    private static List<String> notStarted;

    @BeforeAll
    static void start() throws Exception {
        DataLayerDb.start();
        // The server runs from a temporary copy of the server directory, so whatever it writes at
        // run time stays out of the working copy. server.home must be set before startServer is
        // called.
        Path home = Files.createTempDirectory("adap-home");
        FileUtils.copyDirectory(new File("server"), home.toFile());
        System.setProperty("server.home", home.toString());
        int port;
        // Binding port 0 lets the operating system pick a free port. The socket is closed at once
        // so the web server can bind that same port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty("webserver.port", String.valueOf(port));
        base = "http://127.0.0.1:" + port;
        // The rows are seeded before the start so the services and pages find them on their first
        // read.
        seedRowsThePagesRead();
        notStarted = Starter.startServer(Starter.SERVICES);
    }

    @AfterAll
    static void stop() throws Exception {
        // The server is stopped before the seeded rows are deleted. The deletes match exactly the
        // rows that seedRowsThePagesRead inserts.
        Starter.stopServer();
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            s.executeUpdate("DELETE FROM ADSMComputerGeneralDetails WHERE OBJECT_GUID = 'nas-guid'");
            s.executeUpdate("DELETE FROM AUDEvtVarActionMapping WHERE EVENT_ID IN (4624, 4625) AND CATEGORY_ID = 1 AND VARIABLE_ID = 1");
            s.executeUpdate("DELETE FROM AUDAgentMSIDetails WHERE OBJECT_GUID = 'agent-guid'");
        }
    }

    @Test
    void theServicesStartAndTheDomainDiscoveryEnds() throws Exception {
        assertEquals(List.of(), notStarted, "services not started");
        // ADAPService starts the discovery of the host's domains (native, none here); once it ends no new one starts
        for (int i = 0; i < 100 && DomainHandler.startDomainDiscovery(); i++) {
            Thread.sleep(200);
        }
        assertFalse(DomainHandler.startDomainDiscovery(), "domain discovery still in progress");
    }

    @Test
    void signInThenOneApiOfEachHandlerAnswersJson() throws Exception {
        // If the servlet or the login class is missing, this test is skipped rather than failed.
        assumeTrue(inBuild("com.adventnet.sym.adsm.auditing.webclient.ember.api.RestAPIServlet")
                && inBuild("com.adventnet.sym.adsm.common.server.admin.authentication.ADAPADAuthenticator"),
                "the API servlet and the login module are not in the build yet; services not started: " + notStarted);
        // The cookie manager keeps the session cookie that login sets, so later calls on this
        // client are signed in.
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

        assertEquals(401, client.send(get("/api/json/TabConfig/getAuthVariables"), HttpResponse.BodyHandlers.ofString()).statusCode(),
                "no API before sign-in");
        // A wrong password must be refused the same way as no sign-in at all.
        assertEquals(401, client.send(login("admin", "not-the-password"), HttpResponse.BodyHandlers.ofString()).statusCode());
        HttpResponse<String> in = client.send(login("admin", "admin"), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, in.statusCode(), in.body());
        assertEquals("success", new JSONObject(in.body()).getString("status"));

        List<String> failures = new ArrayList<String>();
        for (Map.Entry<String, String> api : oneReadApiPerHandlerClass().entrySet()) {
            // The handler name is cut from the URL. For example,
            // '/api/json/TabConfig/getAuthVariables' loses its prefix and everything from the next
            // slash on, leaving 'TabConfig'.
            String handler = api.getValue().replaceFirst("^/api/(json|agent)/", "").replaceFirst("/.*", "");
            String own = PAGE_INPUT.get(handler);
            // When the handler has a PAGE_INPUT entry, the last two path segments are dropped and
            // the entry's own path and query take their place, joined to the client data by '&'.
            // Without an entry, the mapped URL just gets '?'. For SubTab this gives
            // '/api/json/SubTab/getSubTabsList?TAB_ID=2&data=…'.
            String url = (own == null ? api.getValue() + "?" : api.getValue().replaceFirst("/[^/]+/[^/]+$", "") + own + "&")
                    + "data=" + CLIENT_DATA + "&JSONString=" + CLIENT_DATA;
            // an agent request ends its own session, so it goes without the signed-in one; each sends the client's
            // request object under the names the handlers read it from
            boolean agent = url.startsWith("/api/agent");
            HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(base + url));
            if (agent) {
                // These headers match the agent row seeded in seedRowsThePagesRead.
                req.header("AgentGuid", "agent-guid").header("AgentAuthID", "agent-id");
            }
            // Handlers listed in AGENT_POST are sent their body by POST. Every other API is
            // fetched with GET.
            HttpResponse<String> r = (agent ? HttpClient.newHttpClient() : client).send(AGENT_POST.containsKey(handler)
                    ? req.POST(HttpRequest.BodyPublishers.ofString(AGENT_POST.get(handler))).build() : req.GET().build(),
                    HttpResponse.BodyHandlers.ofString());
            String body = r.body().trim();
            boolean json;
            // nextValue returns a String for plain text or an HTML page, so such bodies count as
            // not JSON. Objects, arrays, numbers and booleans pass, and a parse error counts as
            // not JSON.
            try {
                Object v = new JSONTokener(body).nextValue();
                json = !(v instanceof String);
            } catch (Exception e) {
                json = false;
            }
            // For handlers in NEEDS_DOMAIN_CONTROLLER, only a 404 fails, since that means the call
            // was not dispatched. Every other handler needs a 200 and a JSON body. Failures are
            // collected, with bodies cut at 200 characters, so one run reports every failing API
            // at once.
            if (NEEDS_DOMAIN_CONTROLLER.contains(handler) ? r.statusCode() == 404 : r.statusCode() != 200 || !json) {
                failures.add(r.statusCode() + " " + url + " -> " + (body.length() > 200 ? body.substring(0, 200) : body));
            }
        }
        assertTrue(failures.isEmpty(), String.join("\n", failures));
    }

    @Test
    void seededAdminCreatesOneActionThroughEachNotificationsController() throws Exception {
        assumeTrue(inBuild("org.glassfish.jersey.servlet.ServletContainer") && inBuild("com.me.apm.usermanagement.api.v3.filter.APMUserFilter")
                && inBuild("com.adventnet.sym.adsm.common.server.admin.authentication.ADAPADAuthenticator"), "the notifications API or the login module is not in the build yet");
        // System.nanoTime in each displayName keeps the actions' names different from those of
        // earlier runs.
        String sms = "{\"displayName\":\"page ops " + System.nanoTime() + "\",\"mode\":\"gateway\",\"toNumbers\":\"+15550100\",\"message\":\"disk full\"}";
        // The LinkedHashMap keeps the posting order: program, SMS, webhook.
        Map<String, String> actions = new LinkedHashMap<String, String>();
        actions.put("/execute-program", "{\"displayName\":\"restart " + System.nanoTime() + "\",\"command\":\"/opt/app/restart.sh\",\"scriptLocation\":\"local\"}");
        actions.put("/sms", sms);
        actions.put("/webhook", "{\"displayName\":\"hook " + System.nanoTime() + "\",\"url\":\"http://127.0.0.1:9/hook\",\"httpMethod\":\"post\"}");
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            // AM_SMSGATEWAY is emptied and given a single row before the SMS action, whose mode is
            // gateway, is posted.
            s.executeUpdate("DELETE FROM AM_SMSGATEWAY");
            s.executeUpdate("INSERT INTO AM_SMSGATEWAY VALUES ('gateway-one')");
        }
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        assertEquals(401, client.send(post("/api/v3/notifications/sms", sms), HttpResponse.BodyHandlers.ofString()).statusCode(), "no API before sign-in");
        assertEquals(200, client.send(login("admin", "admin"), HttpResponse.BodyHandlers.ofString()).statusCode());
        for (Map.Entry<String, String> action : actions.entrySet()) {
            HttpResponse<String> r = client.send(post("/api/v3/notifications" + action.getKey(), action.getValue()), HttpResponse.BodyHandlers.ofString());
            // Each create must answer 201 and echo the posted displayName under data.
            assertEquals(201, r.statusCode(), action.getKey() + " " + r.body());
            assertEquals(new JSONObject(action.getValue()).getString("displayName"), new JSONObject(r.body()).getJSONObject("data").getString("displayName"));
        }
    }

    @Test
    void uploadsArriveAsPartsThroughTheEndpointAndRestApis() throws Exception {
        assumeTrue(inBuild("com.me.dc.som.api.v1.controller.DevicesController") && inBuild("com.adventnet.sym.adsm.auditing.webclient.ember.api.common.TabConfigHandler"),
                "the device API or the licence upload is not in the build");
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        assertEquals(200, client.send(login("admin", "admin"), HttpResponse.BodyHandlers.ofString()).statusCode());
        // The CSV holds a header and one device row, host7 in corp.test, which must come back
        // first among validDevices.
        HttpResponse<String> devices = client.send(upload("/api/dc/devices/validate", "computerCSVFile", "devices.csv", "Computer Name,Domain Name\nhost7,corp.test\n"),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, devices.statusCode(), devices.body());
        assertEquals("host7", new JSONObject(devices.body()).getJSONArray("validDevices").getJSONObject(0).getString("computerName"));
        // a multipart post with no upload in it: the device API's own refusal
        HttpResponse<String> none = client.send(HttpRequest.newBuilder(URI.create(base + "/api/dc/devices/validate")).header("Content-Type", "multipart/form-data")
                .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(400, none.statusCode(), none.body());
        HttpResponse<String> licence = client.send(upload("/api/json/TabConfig/upgradeLicense", "browse", "licence.xml", "<License/>"), HttpResponse.BodyHandlers.ofString());
        // The working directory's license file is deleted before the assertion, so a failed check
        // still leaves no file behind.
        new File("license").delete();
        assertTrue(licence.body().contains("adap.LicenseUpgradeAction.Please_Enter_a_valid_License"), licence.body());
    }

    @Test
    void backupAndSamlServletsAnswerOnTheirPaths() throws Exception {
        // This plain client carries no cookies, so both servlets are reached without signing in.
        // HttpClient does not follow redirects by default, so the test sees the 302 itself.
        HttpClient client = HttpClient.newHttpClient();
        HttpResponse<String> backup = client.send(get("/adBackup/enableBackup?req=" + enc("{'domainId':'1','toSet':'true'}")), HttpResponse.BodyHandlers.ofString());
        assertEquals(false, new JSONObject(backup.body()).getBoolean("isSuccess"));
        HttpResponse<String> out = client.send(get("/iamapps/ssologout"), HttpResponse.BodyHandlers.ofString());
        assertEquals(302, out.statusCode());
        assertTrue(out.headers().firstValue("Location").orElse("").endsWith("/logout.do"));
    }

    @Test
    void agentNatSettingsReachThisServerThroughTheNatDevice() throws Exception {
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        // The sign-in answer is not checked in this test.
        client.send(login("admin", "admin"), HttpResponse.BodyHandlers.ofString());
        URI self = URI.create(base);
        // The NAT device named here is this server's own host and port, so the test request that
        // TEST_NAT_SETTING asks for can reach it.
        String nat = "{\"IS_NAT_CONFIGURED\":true,\"TEST_NAT_SETTING\":true,\"NAT_DEVICE_SERVER_PROTOCOL\":\"http\",\"NAT_DEVICE_SERVER_NAME\":\""
                + self.getHost() + "\",\"NAT_DEVICE_SERVER_PORT\":" + self.getPort() + "}";
        HttpResponse<String> test = client.send(HttpRequest.newBuilder(URI.create(base + "/api/json/ComputerAgent/updateNATSettings"))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString("NATSetting=" + enc(nat))).build(),
                HttpResponse.BodyHandlers.ofString());
        assertTrue(new JSONObject(test.body()).getBoolean("success"), test.body());
    }

    @Test
    void serviceFixesOnTheMonitoringTablesRecordTheirKeys() throws Exception {
        // The thirteen keys that the fixes are expected to leave in AM_GLOBALCONFIG.
        List<String> keys = List.of("am.ssl.deprecate.attribute.certDaysLeft", "am.pam.integration.schema.changes", "am.wls.primary.key.updated",
                "am.oauth.table.uri.length.1000.updated", "am.monitor.sdp.apikey.encrypted", "am.update.weblogic.cluster.groupname",
                "am.user.scope.site24x7.framework", "am.update.motable.collectdata.type.mismatch", "am.smsmodem.table.altered",
                "am.ibmi.ssl.migration.completed", "am.web.customAttribute.float.update", "am.server.pathname.column.added",
                "am.ee.naming.from.admin.to.central.updated");
        try (Connection c = RelationalAPI.getInstance().getConnection();
                PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM AM_GLOBALCONFIG WHERE NAME = ANY (?)")) {
            // The keys are bound as one SQL array, so a single ANY(?) query counts all of them.
            // The count must equal keys.size(), which is 13.
            ps.setArray(1, c.createArrayOf("varchar", keys.toArray()));
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                assertEquals(keys.size(), rs.getInt(1));
            }
        }
    }

    @Test
    void stopRecordsItsTimeAndTheNextStartRecordsTheDowntime() throws Exception {
        assumeTrue(inBuild("com.adventnet.appmanager.server.framework.AMServicePackFixes17"), "the monitoring part is not in the build");
        // This stops the server that the whole class shares. The start below brings it back and
        // stores a new notStarted list for the later tests and stop().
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
    // Where that method reads the page's own request fields, the read API and fields the page sends (JSON with ' for ").
    private static final Map<String, String> PAGE_INPUT = Map.ofEntries(
            Map.entry("SubTab", "/SubTab/getSubTabsList?TAB_ID=2"),
            Map.entry("RestoreBackupEventTables", "/RestoreBackupEventTables/showBackupEventTables?backupTableDetails="
                    + enc("{'RANGE':'25','PAGE_NUMBER':'1','FROM_INDEX':'1'}")),
            Map.entry("ReportProfileAgent", "/ReportProfileAgent/getServerInfo?"),
            Map.entry("AgentData", "/AgentData/receiveData?"),
            Map.entry("Dashboard", "/Dashboard/getDashboard?data=" + enc("{}")),
            Map.entry("AccountsApi", "/AccountsApi/getASAConfiguration?data=" + enc("{'required_action':'get_all_account_info','tableInputParams':{}}")),
            Map.entry("AssetDetails", "/AssetDetails/getAssetAlerts?data=" + enc("{'assetId':'1'}")),
            Map.entry("FileClusterConfig", "/FileClusterConfig/getClusters?JSONString=" + enc("{'domainName':'adap.test','clusterDataInputParams':{'machineType':'64'}}")),
            Map.entry("FileServerConfig", "/FileServerConfig/listFileServers?JSONString=" + enc("{'domainName':'adap.test','inputParams':{'machineType':'4'}}")),
            Map.entry("HuaweiConfig", "/HuaweiConfig/getUser?JSONString=" + enc("{'domainName':'adap.test','pageInputParams':{'hostGuid':'nas-guid','hostName':'nas1','machineType':'1'}}")),
            Map.entry("IsilonConfig", "/IsilonConfig/getClusterZones?JSONString=" + enc("{'domainName':'adap.test','clusterCAPConfigInputParams':{},'clusterConfigInputParams':{'clusterName':'isilon1','clusterId':'1'}}")),
            Map.entry("HomeConfig", "/HomeConfig/getDashBoard?JSONString=" + enc("{'homeInputParams':{'domainName':'adap.test','tabId':1}}")),
            Map.entry("AggregateReport", "/AggregateReport/getUserSearch?query=jdoe"),
            Map.entry("CustomReportConfig", "/CustomReportConfig/getCustomReportList?data=" + enc("{'inputParams':{'domainName':'adap.test'}}")),
            Map.entry("Report", "/Report/getReportCategories?JSONString=" + enc("{'domainName':'adap.test'}")),
            Map.entry("SubReport", "/SubReport/getLockoutDetailsTabList?JSONString=" + enc("{'reportId':1,'inputParams':{'userName':'jdoe','timeGenerated':'1700000000'}}")),
            Map.entry("PrintServerConfig", "/PrintServerConfig/listPrintServers?JSONString=" + enc("{'inputParams':{'domainName':'adap.test'}}")),
            Map.entry("ServerConfig", "/ServerConfig/listMemberServers?JSONString=" + enc("{'domainName':'adap.test','inputParams':{'machineType':'16'}}")),
            Map.entry("SendSupportAction", "/SendSupportAction/supportPageInfo?"),
            Map.entry("GlobalExcludeConfig", "/GlobalExcludeConfig/getExcudeConfigData?JSONString=" + enc("{'excludeTableInputParams':{}}")),
            Map.entry("AuditActions", "/AuditActions/viewAuditActions?categoryType=1&data=" + enc("{'categoryType':'1'}")),
            Map.entry("UEBAFetch", "/UEBAFetch/fetchAllColumns?localeList=" + enc("['en_US']")));
    // The AD object picker reads the domain's naming context, stored when a domain controller is added, and syncs the
    // objects from that controller over LDAP; without one its read answers nothing, so only its dispatch is checked.
    // The suite console's dashboard calls name a configured domain, which a fresh database has none of.
    private static final Set<String> NEEDS_DOMAIN_CONTROLLER = Set.of("ADObjectModal", "GetDashboard");
    /** An agent's post of no events. */
    private static final Map<String, String> AGENT_POST = Map.of("AgentData", "[]");

    private static String enc(String json) {
        // Each ' becomes " before the text is URL-encoded in UTF-8, so "{'assetId':'1'}" is sent
        // as %7B%22assetId%22%3A%221%22%7D. This means a value cannot itself hold an apostrophe.
        return java.net.URLEncoder.encode(json.replace('\'', '"'), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** What the pages above read that a user, an install or the directory sync adds: a NAS host, events that have variables, an agent. */
    private static void seedRowsThePagesRead() throws Exception {
        // ON CONFLICT DO NOTHING and the NOT EXISTS guard let the seed run again over rows that an
        // earlier run left.
        try (Connection c = RelationalAPI.getInstance().getConnection();
                PreparedStatement host = c.prepareStatement("INSERT INTO ADSMComputerGeneralDetails (OBJECT_GUID, NAME, DOMAIN_NAME)"
                        + " VALUES (?, ?, ?) ON CONFLICT DO NOTHING");
                PreparedStatement event = c.prepareStatement("INSERT INTO AUDEvtVarActionMapping (EVENT_ID, CATEGORY_ID, VARIABLE_ID)"
                        + " VALUES (?, 1, 1) ON CONFLICT DO NOTHING");
                PreparedStatement agent = c.prepareStatement("INSERT INTO AUDAgentMSIDetails (OBJECT_GUID, AGENT_AUTHENTICATION_ID,"
                        + " INSTALL_STATUS) SELECT ?, ?, TRUE WHERE NOT EXISTS (SELECT 1 FROM AUDAgentMSIDetails WHERE OBJECT_GUID = ?)")) {
            host.setString(1, "nas-guid");
            host.setString(2, "nas1");
            host.setString(3, "adap.test");
            host.executeUpdate();
            // Events 4624 and 4625 are each seeded with category 1 and variable 1, the same rows
            // that stop() deletes.
            for (long id : new long[] {4624, 4625}) {
                event.setLong(1, id);
                event.executeUpdate();
            }
            // The agent's GUID is bound twice: once as the inserted value and once in the NOT
            // EXISTS check.
            agent.setString(1, "agent-guid");
            agent.setString(2, "agent-id");
            agent.setString(3, "agent-guid");
            agent.executeUpdate();
        }
    }

    /**
     * Rows are read ordered by class and then URL path. For each class, the first URL whose method
     * name starts with get, view, fetch, list, load or is, followed by a capital, is kept,
     * provided the class loads. getAuthVariables qualifies, while getter and issue do not. A
     * TAB_NAME of agentData selects the /api/agent prefix, and any other value selects /api/json.
     * The LinkedHashMap keeps the classes in name order.
     */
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
            // With initialize set to false, the class is loaded without running its static
            // initialisers. A LinkageError, such as one from a missing dependency, counts as not
            // in the build.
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

    private static HttpRequest upload(String path, String field, String fileName, String content) {
        // Builds a single form-data part with the boundary 'part'. The content is sent as is, so
        // it must not contain the line --part.
        String body = "--part\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n" + content + "\r\n--part--\r\n";
        return HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "multipart/form-data; boundary=part").header("X-Customer", "1")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
    }

    private static HttpRequest login(String user, String password) {
        // The user and password go into the form body without URL-encoding, so they must not
        // contain & or =.
        return HttpRequest.newBuilder(URI.create(base + "/j_security_check"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=" + user + "&j_password=" + password)).build();
    }
}
