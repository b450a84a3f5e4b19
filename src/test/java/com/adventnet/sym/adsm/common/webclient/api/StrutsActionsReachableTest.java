package com.adventnet.sym.adsm.common.webclient.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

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

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;

/** The self-service Struts actions of struts-config.xml, reached by their URLs through the started program. */
class StrutsActionsReachableTest {

    private static String base;
    private static final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    @BeforeAll
    static void start() throws Exception {
        DataLayerDb.start();
        Path home = Files.createTempDirectory("adap-home");
        FileUtils.copyDirectory(new File("server"), home.toFile());
        System.setProperty("server.home", home.toString());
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

    @Test
    void appLoginApiAnswersThatTheServerIsAliveAndTheLicenceQueryFindsNothingPurchased() throws Exception {
        assertEquals(404, get("/RestAPI/AuthenticationAPI?operation=isServerAlive").statusCode());
        HttpResponse<String> in = client.send(HttpRequest.newBuilder(URI.create(base + "/j_security_check"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=admin&j_password=admin")).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, in.statusCode(), in.body());

        HttpResponse<String> alive = get("/RestAPI/AuthenticationAPI?operation=isServerAlive");
        assertEquals(200, alive.statusCode(), alive.body());
        assertEquals("true", new JSONObject(alive.body()).getString("MOBILE_APP_AUTH_SUPPORTED"));

        HttpResponse<String> licensed = get("/RestAPI/LicenseMgr?operation=isUserLicensed&USER_NAME=alice&DOMAIN_NAME=corp.example");
        JSONObject answer = new JSONObject(licensed.body());
        assertFalse(answer.getBoolean("IS_PRODUCT_PURCHASED"), licensed.body());
        assertFalse(answer.has("IS_USER_LICENSED"), licensed.body());
    }

    private static HttpResponse<String> get(String path) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(base + path)).GET().build(), HttpResponse.BodyHandlers.ofString());
    }
}
