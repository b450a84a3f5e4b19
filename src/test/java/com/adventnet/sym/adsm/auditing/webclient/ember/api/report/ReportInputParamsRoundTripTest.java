package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** A report run with the input parameters that the server handed out, sent back unchanged, lists and counts its rows. */
class ReportInputParamsRoundTripTest {

    @Test
    void logonFailuresRunWithTheHandedOutParams() throws Exception {
        DataLayerDb.start();
        WritableCredential admin = new WritableCredential();
        admin.setLoginId(1L);
        admin.setUserId(1L);
        AuthUtil.setUserCredential(admin);
        Map<String, Object> session = new HashMap<>(Map.of("ADAP_AUTH_OBJ", new ADAPAuthObject(1L, 1L), "ADAP_SESSION_LOGIN_ID", 1L));
        String user = "rt" + System.nanoTime();
        sql("INSERT INTO AUDWorkGroupEventRead (NAME) VALUES ('" + user + "')",
                "INSERT INTO AUDLogonInfo (EVENT_NUMBER, EVENT_TYPE, TIME_GENERATED, USERNAME, DOMAIN, SOURCE) VALUES (4625, 16, "
                        + (System.currentTimeMillis() / 1000 - 1) + ", '" + user + "', 'WorkGroup', '" + user + "')");
        try {
            JSONObject handedOut = new JSONObject(api(session, "/Report/getReportInputParams", "data", "{\"reportId\":57,\"domainName\":\"WorkGroup\"}"));
            JSONObject run = new JSONObject().put("reportId", 57).put("domainName", "WorkGroup").put("cvId", 57)
                    .put("reportInputParams", handedOut.getJSONObject("inputParams"))
                    .put("tabInputParams", handedOut.getJSONArray("tabList").getJSONObject(0).getJSONObject("tabInputParams"));
            JSONObject data = new JSONObject(api(session, "/Report/getReportData", "data", run.toString()));
            int rows = data.getJSONArray("reportData").length();
            assertTrue(data.toString().contains(user), data.toString());
            int count = new JSONObject(api(session, "/Report/getReportDataCount", "data", run.toString())).getJSONObject("tabInputParams").getInt("totalCount");
            assertTrue(count >= rows && rows > 0, count + " of " + rows);
        } finally {
            AuthUtil.setUserCredential(null);
            sql("DELETE FROM AUDLogonInfo WHERE USERNAME = '" + user + "'", "DELETE FROM AUDWorkGroupEventRead WHERE NAME = '" + user + "'");
        }
    }
}
