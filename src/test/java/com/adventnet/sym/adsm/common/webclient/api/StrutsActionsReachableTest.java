/*
 * Starts the whole server once for the class on a free local port, with server.home pointing at a
 * temporary copy of the server directory, and drives it over HTTP with java.net.http clients. Each
 * test that needs rows makes them under names or domains made unique by the nanosecond clock and
 * removes them in finally. Clients that must stay signed in carry a CookieManager. post and get
 * build form posts and plain GETs against base.
 */
package com.adventnet.sym.adsm.common.webclient.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.mfw.Starter;

import java.io.File;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** The self-service Struts actions of struts-config.xml, reached by their URLs through the started program. */
class StrutsActionsReachableTest {

    private static String base;
    /**
     * Shared cookie-keeping client: a sign-in through it keeps its session for the later get calls
     * in the same test.
     */
    private static final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    @BeforeAll
    static void start() throws Exception {
        DataLayerDb.start();
        Path home = Files.createTempDirectory("adap-home");
        // The server runs on the copy, so anything it writes under its home goes to the temporary
        // directory and not to server.
        FileUtils.copyDirectory(new File("server"), home.toFile());
        System.setProperty("server.home", home.toString());
        // Port 0 lets the operating system choose a free port. The socket closes when the try
        // block ends, so the server can then bind that port itself.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("webserver.port", String.valueOf(s.getLocalPort()));
            base = "http://127.0.0.1:" + s.getLocalPort();
        }
        // The server starts once for all tests; stop ends it after the last one.
        Starter.startServer(Starter.SERVICES);
    }

    @AfterAll
    static void stop() {
        Starter.stopServer();
    }

    @Test
    void appLoginApiAnswersThatTheServerIsAliveAndTheLicenceQueryFindsNothingPurchased() throws Exception {
        // Before any sign-in on the shared client, this call must answer 404.
        assertEquals(404, get("/RestAPI/AuthenticationAPI?operation=isServerAlive").statusCode());
        // The form sign-in through the shared client stores the session cookie that the following
        // get calls send.
        HttpResponse<String> in = client.send(HttpRequest.newBuilder(URI.create(base + "/j_security_check"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=admin&j_password=admin")).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, in.statusCode(), in.body());

        HttpResponse<String> alive = get("/RestAPI/AuthenticationAPI?operation=isServerAlive");
        assertEquals(200, alive.statusCode(), alive.body());
        // The alive answer is JSON whose MOBILE_APP_AUTH_SUPPORTED field is the string true.
        assertEquals("true", new JSONObject(alive.body()).getString("MOBILE_APP_AUTH_SUPPORTED"));

        HttpResponse<String> licensed = get("/RestAPI/LicenseMgr?operation=isUserLicensed&USER_NAME=alice&DOMAIN_NAME=corp.example");
        JSONObject answer = new JSONObject(licensed.body());
        assertFalse(answer.getBoolean("IS_PRODUCT_PURCHASED"), licensed.body());
        // With nothing purchased, IS_USER_LICENSED is left out rather than set to false.
        assertFalse(answer.has("IS_USER_LICENSED"), licensed.body());
    }

    /** A native app signs a user of a policy in before any session: a wrong password answers its reason, the right one opens a session. */
    @Test
    void appSignInBeforeAnySessionOpensTheUsersSession() throws Exception {
        // A separate cookie client, so the session opened here is not the one held by client.
        HttpClient app = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        // The unique name doubles as the first name and the policy name, so every insert and
        // delete can find its rows by it.
        String user = "app" + System.nanoTime() % 1000000000L;
        // Subquery text reused inside the later SQL to reach this user's login id.
        String logins = "(SELECT LOGIN_ID FROM AaaLogin WHERE NAME = '" + user + "')";
        try {
            // The inserts build the user, login, account and password link, then a policy applying
            // to all users with its security, question settings and an enrollment authenticator.
            // Each row finds its parent through the unique name.
            HandlerCall.sql("INSERT INTO AaaUser (FIRST_NAME) VALUES ('" + user + "')",
                    "INSERT INTO AaaLogin (USER_ID, NAME, DOMAINNAME) SELECT USER_ID, '" + user + "', 'test.local' FROM AaaUser WHERE FIRST_NAME = '" + user + "'",
                    "INSERT INTO AaaAccount (LOGIN_ID, SERVICE_ID) SELECT LOGIN_ID, 1 FROM AaaLogin WHERE NAME = '" + user + "'",
                    "INSERT INTO AaaPassword (PASSWORD, SALT, ALGORITHM) VALUES ('933e01df435f96cc9e71461adf8a31c7', '9c1e2f7a4b6d8e03', 'MD5')",
                    "INSERT INTO AaaAccPassword (ACCOUNT_ID, PASSWORD_ID) SELECT (SELECT ACCOUNT_ID FROM AaaAccount WHERE LOGIN_ID IN " + logins + "), MAX(PASSWORD_ID) FROM AaaPassword",
                    "INSERT INTO SSPPolicy (POLICY_NAME, APPLY_TO_ALL) VALUES ('" + user + "', true)",
                    "INSERT INTO SSPPolicyGeneral (POLICY_ID, POLICY_NAME) SELECT POLICY_ID, POLICY_NAME FROM SSPPolicy WHERE POLICY_NAME = '" + user + "'",
                    "INSERT INTO SSPSecurity (POLICY_ID, ENROLLMENT_ENABLED, NO_OF_FACTORS, EMAIL_DOMAIN_RESTRICT_TYPE, MOBILE_FORMAT_RESTRICT_TYPE)"
                            + " SELECT POLICY_ID, 1, 1, '0', '0' FROM SSPPolicy WHERE POLICY_NAME = '" + user + "'",
                    "INSERT INTO SSPQASettings (POLICY_ID, PRE_DEFINED_QUESTIONS, USER_DEFINED_QUESTIONS, QUES_MIN_LENGTH, QUES_MAX_LENGTH, ANS_MIN_LENGTH,"
                            + " ANS_MAX_LENGTH, DENY_DUP_ANS, DENY_WORD_FRM_QUE) SELECT POLICY_ID, 1, 0, 5, 100, 4, 50, '1', '0' FROM SSPPolicy WHERE POLICY_NAME = '" + user + "'",
                    "INSERT INTO SSPPolicyAuthenticators (POLICY_ID, VERIFICATION_ID, MODULE) SELECT POLICY_ID, 1, 'ENROLLMENT' FROM SSPPolicy WHERE POLICY_NAME = '" + user + "'");
            // Parameters shared by both sign-in attempts; only the appended password differs
            // between them.
            String signIn = "operation=login&domainName=test.local&APP_VERSION=6.1.0&IS_NATIVE_APP=true&MOBILE_PROVIDER=NApp_Android&userName=" + user;
            HttpResponse<String> wrong = post(app, "/ServletAPI/accounts/login", signIn + "&password=wrong");
            // A wrong password must return the invalid-login message key in LOGIN_STATUS.
            assertEquals("adssp.login.common.error.invalid_login", new JSONObject(wrong.body()).getString("LOGIN_STATUS"), wrong.body());

            HttpResponse<String> in = post(app, "/ServletAPI/accounts/login", signIn + "&password=admin");
            // The right password must answer FORWARD_ENROLLMENT.
            assertEquals("FORWARD_ENROLLMENT", new JSONObject(in.body()).getString("FORWARD"), in.body());
            // Query text reused after logout to check the same session row again.
            String session = "SELECT STATUS FROM AaaAccSession WHERE ACCOUNT_ID IN (SELECT ACCOUNT_ID FROM AaaAccount WHERE LOGIN_ID IN " + logins + ")";
            // The single-row result prints through List.toString as "[Active]", which is the form
            // compared here.
            assertEquals("[Active]", HandlerCall.sql(session).toString());
            // The enrollment call goes through the app client, so it carries the session cookie
            // set by the sign-in.
            HttpResponse<String> enrollment = app.send(HttpRequest.newBuilder(URI.create(base + "/RestAPI/EnrollmentAPI?operation=enrollment")).GET().build(),
                    HttpResponse.BodyHandlers.ofString());
            assertEquals("Enrollment", new JSONObject(enrollment.body()).getJSONObject("PERMITED_FIELDS").getString("FORWARD"), enrollment.body());
            // Logs out through the same client; the session row's status must then read CLOSED,
            // shown as "[CLOSED]".
            post(app, "/ServletAPI/accounts/login", "operation=logout");
            assertEquals("[CLOSED]", HandlerCall.sql(session).toString());
        } finally {
            // Policy subquery used to delete the policy's child rows before the policy row itself.
            String policy = "(SELECT POLICY_ID FROM SSPPolicy WHERE POLICY_NAME = '" + user + "')";
            // The password rows are found through the account link, so they are deleted while the
            // login and account rows still exist. The policy's children go before the policy.
            HandlerCall.sql("DELETE FROM AaaPassword WHERE PASSWORD_ID IN (SELECT PASSWORD_ID FROM AaaAccPassword WHERE ACCOUNT_ID IN (SELECT ACCOUNT_ID FROM AaaAccount WHERE LOGIN_ID IN " + logins + "))",
                    "DELETE FROM SSPPolicyAuthenticators WHERE POLICY_ID IN " + policy, "DELETE FROM SSPQASettings WHERE POLICY_ID IN " + policy,
                    "DELETE FROM SSPSecurity WHERE POLICY_ID IN " + policy, "DELETE FROM SSPPolicyGeneral WHERE POLICY_ID IN " + policy,
                    "DELETE FROM SSPPolicy WHERE POLICY_NAME = '" + user + "'", "DELETE FROM AaaUser WHERE FIRST_NAME = '" + user + "'");
        }
    }

    /** A suite console calls the dashboard API for the user it names, without a session; an unknown user is refused. */
    @Test
    void suiteConsoleCallSignsInTheUserItNames() throws Exception {
        // A unique domain name, so this test's ADSMDomainConfiguration row can be deleted on its
        // own.
        String domain = "console" + System.nanoTime() % 1000000000L + ".local";
        try {
            HandlerCall.sql("INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_DNS_NAME, DOMAIN_FLAT_NAME) VALUES ('" + domain + "', '" + domain + "', 'C')");
            // The params JSON, holding isEmber and domainName, is URL-encoded into the query
            // string.
            String call = "/api/json/GetDashboard/loadContainers?isProductUser=true&params=" + URLEncoder.encode("{\"isEmber\":true,\"domainName\":\"" + domain + "\"}", "UTF-8");
            // A fresh client without cookies sends no session, so the userName parameter alone
            // names the user.
            HttpResponse<String> admin = post(HttpClient.newHttpClient(), call + "&userName=admin", "");
            assertEquals(200, admin.statusCode(), admin.body());
            // the admin's home dashboard: the shipped home graphs' two containers
            assertEquals(2, new JSONObject(admin.body()).getJSONArray("DATA").getJSONArray(0).length(), admin.body());
            // The same call for an unknown user must return ERROR_CODE 00000004 in its body.
            HttpResponse<String> nobody = post(HttpClient.newHttpClient(), call + "&userName=nobody", "");
            assertEquals("00000004", new JSONObject(nobody.body()).getString("ERROR_CODE"), nobody.body());
        } finally {
            HandlerCall.sql("DELETE FROM ADSMDomainConfiguration WHERE DOMAIN_NAME = '" + domain + "'");
        }
    }

    /** The self-service home page counts the locked-out users of the domain. */
    @Test
    void homeCountsTheDomainsLockedOutUsers() throws Exception {
        // A cookie client, so the sign-in below carries over to the report call.
        HttpClient technician = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        String domain = "home" + System.nanoTime() % 1000000000L + ".local";
        try {
            // One user row with a lockout time set and IS_DELETED 0. OBJECT_GUID reuses the domain
            // string so that the cleanup can find the row.
            HandlerCall.sql("INSERT INTO ADSMUserGeneralDetails (OBJECT_GUID, SAM_ACCOUNT_NAME, DOMAIN_NAME, LOCKOUT_TIME, IS_DELETED) VALUES ('"
                    + domain + "', 'erin', '" + domain + "', 133000000000000000, 0)");
            post(technician, "/j_security_check", "j_username=admin&j_password=admin");
            HttpResponse<String> counts = post(technician, "/RestAPI/GetReportDataModel?reportCategory=userreports&domainName=" + domain, "");
            // The count for the new domain must be 1, the single inserted row.
            assertEquals(1, new JSONObject(counts.body()).getInt("LOCKED_OUT_USERS"), counts.body());
        } finally {
            HandlerCall.sql("DELETE FROM ADSMUserGeneralDetails WHERE OBJECT_GUID = '" + domain + "'");
        }
    }

    /** ResetADSSPPassword sets the self-service admin's password; the self-service sign-in then takes it and refuses the old one. */
    @Test
    void selfServiceAdminSignsInWithThePasswordTheResetToolSet() throws Exception {
        // FROM clause selecting the admin password row of the self-service authentication domain.
        // It is reused for the read, the restore and inside the restore's subquery.
        String admin = "FROM AaaPassword WHERE PASSWORD_ID IN (SELECT PASSWORD_ID FROM AaaAccPassword WHERE ACCOUNT_ID IN (SELECT ACCOUNT_ID FROM AaaAccount"
                + " WHERE LOGIN_ID IN (SELECT LOGIN_ID FROM AaaLogin WHERE NAME = 'admin' AND DOMAINNAME = 'ADSelfService Plus Authentication')))";
        // Saves the current password and salt, joined by a comma, so finally can put them back.
        java.util.List<String> shipped = HandlerCall.sql("SELECT PASSWORD || ',' || SALT " + admin);
        try {
            // Runs the reset tool through MainRunner with -Dserver.home set to the started
            // server's home, so the tool works on the same copy; the new password is its only
            // argument.
            String out = testutil.MainRunner.run(new File("."), java.util.List.of("-Dserver.home=" + System.getProperty("server.home")), com.adventnet.sym.adsm.common.server.mysql.ResetADSSPPassword.class, "Kestrel#2026");
            assertTrue(out.contains("Password Changed"), out);
            String form = "AUTHRULE_NAME=ADAuthenticator&domainName=" + URLEncoder.encode("ADSelfService Plus Authentication", "UTF-8") + "&j_username=admin&j_password=";
            HttpClient web = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
            // The old password admin must now be refused with 401.
            assertEquals(401, post(web, "/j_security_check", form + "admin").statusCode());
            // The new password is URL-encoded because it contains characters that are not allowed
            // raw in a form body.
            HttpResponse<String> in = post(web, "/j_security_check", form + URLEncoder.encode("Kestrel#2026", "UTF-8"));
            assertEquals(200, in.statusCode(), in.body());
            // A signed-in report call shows the session works. none.local has no inserted users,
            // so the count is 0.
            HttpResponse<String> counts = post(web, "/RestAPI/GetReportDataModel?reportCategory=userreports&domainName=none.local", "");
            assertEquals(0, new JSONObject(counts.body()).getInt("LOCKED_OUT_USERS"), counts.body());
        } finally {
            // split(",") reverses the join from the saved query: the first part is the password
            // and the second is the salt.
            String[] old = shipped.get(0).split(",");
            HandlerCall.sql("UPDATE AaaPassword SET PASSWORD = '" + old[0] + "', SALT = '" + old[1] + "' WHERE PASSWORD_ID IN (SELECT PASSWORD_ID " + admin + ")");
        }
    }

    /** A password reset submitted for a user, in a fresh session's reset steps, reaches its next step: the unknown user is asked for again. */
    @Test
    void resetSubmitForAUserAnswersItsNextStep() throws Exception {
        // A fresh cookie client, so the reset steps run in a new session.
        HttpClient web = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        post(web, "/j_security_check", "AUTHRULE_NAME=ADAuthenticator&domainName=ADSelfService+Plus+Authentication&j_username=admin&j_password=admin");
        // verifyUser with PSS_OPERATION=reset starts the reset flow that the next call continues
        // in the same session.
        post(web, "/RestAPI/PSS?operation=verifyUser", "PSS_OPERATION=reset");
        // The named user is not enrolled, so the answer sends the flow back to the user-entry step
        // with the not-enrolled message.
        HttpResponse<String> reset = post(web, "/RestAPI/PSS?operation=passwordSelfService", "PSS_OPERATION=resetpwd&userName=alice&domainName=corp.example");
        JSONObject answer = new JSONObject(reset.body());
        assertEquals("EnterUserRP", answer.getString("FORWARD"), reset.body());
        assertEquals("adssp.reset_unlock.accounts.username.error_invalid_not_enrolled", answer.getJSONArray("STATUS").getJSONObject(0).getString("DISPLAY_MESSAGE"));
    }

    /**
     * Form-encoded POST to base plus path through the given client, returning the body as a
     * string.
     */
    private static HttpResponse<String> post(HttpClient with, String path, String form) throws Exception {
        return with.send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * GET through the shared cookie client, so it carries any session opened by a sign-in through
     * client.
     */
    private static HttpResponse<String> get(String path) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(base + path)).GET().build(), HttpResponse.BodyHandlers.ofString());
    }
}
