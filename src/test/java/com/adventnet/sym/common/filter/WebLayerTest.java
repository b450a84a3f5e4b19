/*
 * Starts the whole server once against a temporary home and drives its web layer over HTTP with
 * the test's own clients. The start-up copies the server directory into a temp folder, adds report
 * files and two small HTML pages, picks a free port, and publishes home and port through system
 * properties before the server starts. The static base URL then feeds the get and signIn helpers
 * and the requests the tests build themselves. Tests that need a session use a client with its own
 * CookieManager, so the session cookie from the form sign-in carries over to later requests. The
 * technician tests remove the users they add in finally blocks.
 */
package com.adventnet.sym.common.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.mfw.Starter;
import com.adventnet.sym.adsm.common.server.admin.PasswordPolicyHandler;
import com.adventnet.sym.adsm.common.server.admin.TechnicianHandler;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;

import java.io.File;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** The servlets and filters of web.xml, reached through the started program. */
class WebLayerTest {

    private static String base;

    @BeforeAll
    static void start() throws Exception {
        // The database comes up first, and both system properties are set before startServer, so
        // the server starts with this home and this port.
        DataLayerDb.start();
        // The copied server directory becomes the program's home, so the files written below land
        // in a throwaway copy and not in the checked-in tree.
        Path home = Files.createTempDirectory("adap-home");
        FileUtils.copyDirectory(new File("server"), home.toFile());
        // One report sits at the top of schedule-reports and another inside a subdirectory, so the
        // listing test can look for both a file name and a folder name.
        Path reports = home.resolve("webapps/adap/schedule-reports");
        Files.createDirectories(reports.resolve("corp.example"));
        Files.writeString(reports.resolve("summary.pdf"), "%PDF-1.4");
        Files.writeString(reports.resolve("corp.example/logons.csv"), "user,time\nalice,1\n");
        // The page holds two placeholders that the HTML test expects the server to fill. The
        // expected output is in htmlPagesGetTheirTextsAndThePasswordPolicyPageStaysHidden.
        Files.writeString(home.resolve("webapps/adap/hello.html"), "<a href=\"${requestContextPath}/webclient\">${adap.hello.title}</a>");
        Files.writeString(home.resolve("webapps/adap/PasswordPolicy.html"), "<p>policy</p>");
        System.setProperty("server.home", home.toString());
        // Binding port 0 lets the operating system pick a free port. The socket closes at the end
        // of the try, so the server can bind that port itself.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("webserver.port", String.valueOf(s.getLocalPort()));
            base = "http://127.0.0.1:" + s.getLocalPort();
        }
        Starter.startServer(Starter.SERVICES);
    }

    @AfterAll
    static void stop() {
        Starter.stopServer();
    }

    /**
     * The same cookie-keeping client is used throughout. Before sign-in the listing must fail with
     * a status of 400 or above and must not show the file name. After the form sign-in the
     * identical request lists both entries.
     */
    @Test
    void scheduledReportsAreListedAndServedToTheSignedInOnly() throws Exception {
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        HttpResponse<String> out = client.send(get("/schedule-reports/"), HttpResponse.BodyHandlers.ofString());
        assertTrue(out.statusCode() >= 400 && !out.body().contains("summary.pdf"), out.statusCode() + " " + out.body());

        // Container form login: j_security_check takes the credentials as the form fields
        // j_username and j_password.
        HttpResponse<String> in = client.send(HttpRequest.newBuilder(URI.create(base + "/j_security_check"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=admin&j_password=admin")).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, in.statusCode(), in.body());

        HttpResponse<String> list = client.send(get("/schedule-reports/"), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, list.statusCode(), list.body());
        assertTrue(list.body().contains("summary.pdf") && list.body().contains("corp.example"), list.body());

        // The CSV must come back byte for byte, as a download named by its own file name.
        HttpResponse<String> file = client.send(get("/schedule-reports/corp.example/logons.csv"), HttpResponse.BodyHandlers.ofString());
        assertEquals("user,time\nalice,1\n", file.body());
        assertEquals("attachment; filename=logons.csv", file.headers().firstValue("Content-Disposition").orElse(""));
    }

    /**
     * The admin's session creates a technician through the JSON API. The technician then signs in
     * with the chosen password on a fresh client. A wrong password sent from a third client, which
     * has no cookies, must get 401.
     */
    @Test
    void technicianThatTheAdminAddsSignsIn() throws Exception {
        HttpClient admin = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        admin.send(signIn("admin", "admin"), HttpResponse.BodyHandlers.ofString());
        // nanoTime mod 100000 adds up to five digits, for example tech4821, so a rerun rarely
        // meets a name left behind by an earlier run.
        String name = "tech" + System.nanoTime() % 100000;
        // The whole technician description is one JSON string. It is sent URL-encoded as the
        // single form field params.
        String params = "{\"action\":\"create\",\"loginName\":\"" + name + "\",\"password\":\"Tech@12345\",\"roleId\":2,\"objectClass\":\"user\","
                + "\"domainName\":\"ADAP Authentication\",\"delegatedDomain\":\"WorkGroup\",\"ouDelegDetails\":\"{}\"}";
        // The response is not checked. The sign-in assertions below show whether the technician
        // was created.
        admin.send(HttpRequest.newBuilder(URI.create(base + "/api/json/TechnicianConfiguration/modifyTechnician"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("params=" + java.net.URLEncoder.encode(params, "UTF-8"))).build(), HttpResponse.BodyHandlers.ofString());
        try {
            HttpClient technician = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
            assertEquals(200, technician.send(signIn(name, "Tech@12345"), HttpResponse.BodyHandlers.ofString()).statusCode());
            assertEquals(401, HttpClient.newHttpClient().send(signIn(name, "wrong"), HttpResponse.BodyHandlers.ofString()).statusCode());
        } finally {
            // Role mappings are deleted before the user rows. Both are found through the AaaLogin
            // row that carries the name.
            HandlerCall.sql("DELETE FROM ADAPUserRoleMapping WHERE LOGIN_ID IN (SELECT LOGIN_ID FROM AaaLogin WHERE NAME = '" + name + "')",
                    "DELETE FROM AaaUser WHERE USER_ID IN (SELECT USER_ID FROM AaaLogin WHERE NAME = '" + name + "')");
        }
    }

    /**
     * The policy allows two failed attempts. After two wrong passwords the correct one is refused
     * with 401, which shows the account is locked and not that the password is wrong.
     */
    @Test
    void technicianIsLockedOutAfterThePolicysFailedSignIns() throws Exception {
        String name = "lock" + System.nanoTime() % 100000;
        // The policy is stored before the try. The finally then sets ALLOWED_BADLOGIN and
        // UPDATE_INTERVAL of Lock_Out_Profile to -1 and deletes the user.
        PasswordPolicyHandler.getInstance().setPasswordPolicy(new JSONObject().put("minPassLength", 1).put("complexity", "simple")
                .put("passHistoryCount", 0).put("lockout", true).put("loginAttemptCount", 2).put("lockoutDuration", 30));
        try {
            // The user is created in-process through the handler, not over HTTP, so only the
            // sign-ins go through the web layer.
            TechnicianHandler.createUser("ADAP Authentication", name, "Tech@12345", 2L, "user", "WorkGroup", new ArrayList(), false);
            // This client has no cookie manager, so each sign-in attempt stands alone.
            HttpClient client = HttpClient.newHttpClient();
            client.send(signIn(name, "wrong"), HttpResponse.BodyHandlers.ofString());
            client.send(signIn(name, "wrong"), HttpResponse.BodyHandlers.ofString());
            assertEquals(401, client.send(signIn(name, "Tech@12345"), HttpResponse.BodyHandlers.ofString()).statusCode());
        } finally {
            HandlerCall.sql("UPDATE AaaAccAdminProfile SET ALLOWED_BADLOGIN = -1 WHERE NAME = 'Lock_Out_Profile'",
                    "UPDATE AaaPasswordProfile SET UPDATE_INTERVAL = -1 WHERE NAME = 'Lock_Out_Profile'",
                    "DELETE FROM ADAPUserRoleMapping WHERE LOGIN_ID IN (SELECT LOGIN_ID FROM AaaLogin WHERE NAME = '" + name + "')",
                    "DELETE FROM AaaUser WHERE USER_ID IN (SELECT USER_ID FROM AaaLogin WHERE NAME = '" + name + "')");
        }
    }

    /**
     * Builds a form sign-in request. User and password are put into the body as given, without URL
     * encoding.
     */
    private HttpRequest signIn(String user, String password) {
        return HttpRequest.newBuilder(URI.create(base + "/j_security_check")).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=" + user + "&j_password=" + password)).build();
    }

    /**
     * The newest row in AaaAccSession is taken to be the session this sign-in just opened, so no
     * other sign-in may happen in between. Its status must go from Active to CLOSED once
     * logoutSession is called.
     */
    @Test
    void technicianSignOutClosesTheSessionThatTheSignInOpened() throws Exception {
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        client.send(HttpRequest.newBuilder(URI.create(base + "/j_security_check")).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=admin&j_password=admin")).build(), HttpResponse.BodyHandlers.ofString());
        String opened = "SELECT MAX(SESSION_ID) FROM AaaAccSession";
        String session = "SELECT STATUS FROM AaaAccSession WHERE SESSION_ID = " + HandlerCall.sql(opened).get(0);
        assertEquals(List.of("Active"), HandlerCall.sql(session));
        // logoutSession is called on the same client, so the session cookie from the sign-in tells
        // the server which session to close.
        assertEquals(200, client.send(get("/api/json/TabConfig/logoutSession"), HttpResponse.BodyHandlers.ofString()).statusCode());
        assertEquals(List.of("CLOSED"), HandlerCall.sql(session));
    }

    /**
     * Without any sign-in, adminlogin.cc must set IS_ADMIN_LOGIN=true with the HttpOnly flag. Its
     * status must not be 200, because the licence does not hold the page it would pass on to.
     */
    @Test
    void selfServiceAdminLoginMarksItsCookieHttpOnlyAndTheFreeToolLicenceKeepsThePageOut() throws Exception {
        HttpResponse<String> r = HttpClient.newHttpClient().send(get("/adminlogin.cc"), HttpResponse.BodyHandlers.ofString());
        // Only the first Set-Cookie that starts with IS_ADMIN_LOGIN= is checked. If there is none,
        // the empty string fails the assertion and the message shows all headers.
        String cookie = r.headers().allValues("Set-Cookie").stream().filter(c -> c.startsWith("IS_ADMIN_LOGIN=")).findFirst().orElse("");
        assertTrue(cookie.startsWith("IS_ADMIN_LOGIN=true") && cookie.contains("HttpOnly"), r.headers().map().toString());
        assertFalse(r.statusCode() == 200, "passed on to a page the licence does not hold");
    }

    /**
     * hello.html must come back with ${requestContextPath} replaced by the empty root context
     * path, and with the text key shown as the key itself: ${adap.hello.title} becomes
     * adap.hello.title. PasswordPolicy.html exists on disk but must answer 404.
     */
    @Test
    void htmlPagesGetTheirTextsAndThePasswordPolicyPageStaysHidden() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        assertEquals("<a href=\"/webclient\">adap.hello.title</a>", client.send(get("/hello.html"), HttpResponse.BodyHandlers.ofString()).body());
        assertEquals(404, client.send(get("/PasswordPolicy.html"), HttpResponse.BodyHandlers.ofString()).statusCode());
    }

    @Test
    void mobileSiteRootLeadsToItsHomePage() throws Exception {
        // A client from newHttpClient does not follow redirects, so the 302 and its Location
        // header are seen directly.
        HttpResponse<String> r = HttpClient.newHttpClient().send(get("/m"), HttpResponse.BodyHandlers.ofString());
        assertEquals(302, r.statusCode());
        assertTrue(r.headers().firstValue("Location").orElse("").endsWith("/m/home"), r.headers().map().toString());
    }

    /**
     * The request carries a Base64 NTLM Type 1 message. The server must answer 401 with a Type 2
     * message in WWW-Authenticate, and that message must carry an 8-byte challenge.
     */
    @Test
    void selfServicePagesAnswerTheBrowsersWindowsSignInWithAChallenge() throws Exception {
        String type1 = java.util.Base64.getEncoder().encodeToString(new jcifs.ntlmssp.Type1Message().toByteArray());
        HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/ServletAPI/i18n/getI18NKeys"))
                .header("Authorization", "NTLM " + type1).GET().build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(401, r.statusCode());
        // substring(5) drops the "NTLM " prefix before decoding. A missing header falls back to
        // "NTLM ", which leaves nothing to decode.
        byte[] type2 = java.util.Base64.getDecoder().decode(r.headers().firstValue("WWW-Authenticate").orElse("NTLM ").substring(5));
        assertEquals(8, new jcifs.ntlmssp.Type2Message(type2).getChallenge().length);
    }

    /**
     * One GET without sign-in, naming the product, must both return the success text and store the
     * parameter as "true".
     */
    @Test
    void helpDeskCallbackRecordsTheSpiceworksIntegration() throws Exception {
        assertEquals("Successfully Integrated", HttpClient.newHttpClient().send(get("/ProductConfigServlet?product=Spiceworks"), HttpResponse.BodyHandlers.ofString()).body().trim());
        assertEquals("true", ADSMPersUtil.getSyMParameter("IS_SPICEWORKS_INTEGRATED"));
    }

    /**
     * This client follows redirects, so the sign-out response seen here is the end of the redirect
     * chain, whose body carries LOGOUT_STATUS. The API call that answered 200 before the sign-out
     * must answer 401 after it.
     */
    @Test
    void samlSignOutEndsTheSessionAndTheApiRefusesItAfter() throws Exception {
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NORMAL).build();
        client.send(signIn("admin", "admin"), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, client.send(get("/api/json/TabConfig/getAuthVariables"), HttpResponse.BodyHandlers.ofString()).statusCode());
        HttpResponse<String> out = client.send(get("/iamapps/ssologout"), HttpResponse.BodyHandlers.ofString());
        assertTrue(out.body().contains("\"LOGOUT_STATUS\":\"success\""), out.statusCode() + " " + out.body());
        assertEquals(401, client.send(get("/api/json/TabConfig/getAuthVariables"), HttpResponse.BodyHandlers.ofString()).statusCode());
    }

    @Test
    void helpDeskCallbackStoresTheServiceDeskOnlyForTheAdminAndSaysSo() throws Exception {
        // The fixed part of the query ends at protocol=, and each call appends its protocol and
        // PASSWORD.
        String call = "/ProductConfigServlet?product=CalvoDex%20ServiceDesk%20Plus&appName=Security&USERNAME=admin&host=sd.example&port=8080&protocol=";
        String stored = "SELECT COUNT(*) FROM AUDAddOnProductDetails WHERE PRODUCT_NAME = 'CalvoDex ServiceDesk Plus'";
        // Earlier rows are deleted first, so the counts start from zero. A wrong password and the
        // ftp protocol must both store nothing. Only the https call with the right password stores
        // rows, five of them.
        HandlerCall.sql("DELETE FROM AUDAddOnProductDetails WHERE PRODUCT_NAME = 'CalvoDex ServiceDesk Plus'");
        HttpClient client = HttpClient.newHttpClient();
        assertTrue(client.send(get(call + "http&PASSWORD=wrong"), HttpResponse.BodyHandlers.ofString()).body().startsWith("Unable to integrate"));
        assertEquals("Insufficient data.", client.send(get(call + "ftp&PASSWORD=admin"), HttpResponse.BodyHandlers.ofString()).body().trim());
        assertEquals(List.of("0"), HandlerCall.sql(stored));
        assertEquals("Successfully Configured.", client.send(get(call + "https&PASSWORD=admin"), HttpResponse.BodyHandlers.ofString()).body().trim());
        assertEquals(List.of("5"), HandlerCall.sql(stored));
    }

    /**
     * Plain GET against the started server. The path is appended to base, so it must start with a
     * slash.
     */
    private static HttpRequest get(String path) {
        return HttpRequest.newBuilder(URI.create(base + path)).GET().build();
    }
}
