/*
 * Runs the vStore picker handler against a local HTTPS server on port 8088 that answers the
 * device's REST calls, with a computer, domain and domain controller row seeded under one unique
 * value. The server answers a sign-in that sets a session cookie and a token, then, only for
 * requests carrying both, the vStore count and the first page of vStores; any other call gets the
 * body with error code 1. The tests check the picker's rows and count, and the message a refused
 * password produces.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.fileaudit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.FakeTls;
import testutil.HandlerCall;

/**
 * The add wizard's vStore picker reaches a Huawei device by the shipped REST calls (AUDRESTCLIENTAPI): here a fake device
 * on this machine's port 8088 that signs in, counts and lists its vStores, and refuses the password "bad".
 */
class HuaweiVStorePickerTest {
    /**
     * Used as the computer's guid and as its domain name, so cleanup matches only this test's
     * rows.
     */
    private final String g = "{hwv" + System.nanoTime() + "}";
    private HttpsServer device;

    @BeforeEach
    void fakeDeviceAndItsComputer() throws Exception {
        DataLayerDb.start();
        device = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8088), 0);
        device.setHttpsConfigurator(new HttpsConfigurator(FakeTls.context()));
        device.createContext("/deviceManager/rest/", x -> {
            String call = x.getRequestMethod() + " " + x.getRequestURI().getPath() + " " + x.getRequestURI().getQuery();
            // A call counts as signed in only when it carries both the token tok and the exact
            // cookie string the sign-in set.
            boolean signedIn = "tok".equals(x.getRequestHeaders().getFirst("iBaseToken")) && "session=s1; path=/".equals(x.getRequestHeaders().getFirst("Cookie"));
            String out = "{\"error\":{\"code\":1}}";
            if (call.equals("POST /deviceManager/rest/xxxxx/sessions null")) {
                // Refused when the body holds the quoted password bad; the cookie is set either
                // way.
                boolean refused = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).contains("\"bad\"");
                x.getResponseHeaders().add("Set-Cookie", "session=s1; path=/");
                out = refused ? "{\"data\":{},\"error\":{\"code\":1077949061,\"description\":\"The password is incorrect.\",\"suggestion\":\"Try again.\"}}"
                        : "{\"data\":{\"iBaseToken\":\"tok\",\"deviceid\":\"d1\"},\"error\":{\"code\":0}}";
            } else if (signedIn && call.equals("GET /deviceManager/rest/d1/vstore/count null")) {
                out = "{\"data\":{\"COUNT\":\"2\"},\"error\":{\"code\":0}}";
            } else if (signedIn && call.equals("GET /deviceManager/rest/d1/vstore range=[0-25]")) {
                out = "{\"data\":[{\"ID\":\"1\",\"NAME\":\"fin\",\"auditLogStrategyEnabled\":false},{\"ID\":\"2\",\"NAME\":\"hr\",\"auditLogStrategyEnabled\":false}]}";
            }
            byte[] body = out.getBytes(StandardCharsets.UTF_8);
            // Every answer, error or not, is sent with status 200, so failures reach the handler
            // only through the error code in the body.
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        device.start();
        // Host, domain and domain controller rows for the unique value, deleted again in stop.
        HandlerCall.sql("INSERT INTO ADSMComputerGeneralDetails (OBJECT_GUID, NAME, DOMAIN_NAME) VALUES ('" + g + "', '127.0.0.1', '" + g + "')",
                "INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME) VALUES ('" + g + "')",
                "INSERT INTO ADSMDCConfiguration (DOMAIN_CONTROLLER_NAME, DOMAIN_NAME) VALUES ('dc', '" + g + "')");
    }

    @AfterEach
    void stop() throws Exception {
        // Stops at once, freeing port 8088 for the next test's server.
        device.stop(0);
        HandlerCall.sql("DELETE FROM ADSMDCConfiguration WHERE DOMAIN_NAME = '" + g + "'", "DELETE FROM ADSMDomainConfiguration WHERE DOMAIN_NAME = '" + g + "'",
                "DELETE FROM ADSMComputerGeneralDetails WHERE OBJECT_GUID = '" + g + "'");
    }

    private JSONObject picker(String version, String password) throws Exception {
        // Request for the seeded host with the given version and password; machine type, scope,
        // user and action stay fixed.
        return new JSONObject(HandlerCall.api("/HuaweiConfig/getVStoreInfo", "JSONString", "{\"domainName\":\"" + g + "\",\"pageInputParams\":{\"hostGuid\":\"" + g
                + "\",\"hostName\":\"127.0.0.1\",\"machineType\":17179869184,\"selectedVersion\":\"" + version + "\",\"selectedScope\":\"LOCAL\","
                + "\"userName\":\"auditor\",\"password\":\"" + password + "\",\"action\":\"new\"}}"));
    }

    @Test
    void listsTheDevicesVStores() throws Exception {
        JSONObject page = picker("HUAWEI_V6", "pw");
        List<String> names = new ArrayList<>();
        JSONArray rows = page.getJSONArray("tableData");
        for (int i = 0; i < rows.length(); i++) {
            names.add(rows.getJSONObject(i).getString("VSTORE_ID") + " " + rows.getJSONObject(i).getString("VSTORE_NAME"));
        }
        // Expects the ID and NAME of each vStore, with the device's fin and hr shown upper-cased.
        assertEquals(List.of("1 FIN", "2 HR"), names);
        assertEquals(2, page.getJSONObject("pageInputParams").getInt("totalCount"));
    }

    @Test
    void refusedSignInAnswersTheDevicesError() throws Exception {
        // With version HUAWEI_V5 and password bad, the device's description and suggestion are
        // joined by a newline into emptyTableMessage.
        assertEquals("The password is incorrect.\nTry again.", picker("HUAWEI_V5", "bad").getJSONObject("pageInputParams").getString("emptyTableMessage"));
    }
}
