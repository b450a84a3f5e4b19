/*
 * Runs the threat pipeline inside the test JVM. It prepares a data engine home, starts
 * DataEngineService, turns threat detection on and feeds raw events through
 * EventDataAdapter.notify. Five failed Kerberos pre-authentications from one client address come
 * first, then one account creation reported by that address. The test then polls for the threat
 * and its five detail rows, and checks the dashboard, details, history and attack profile
 * handlers. In finally it restores the threat flag and deletes the rows for the address.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.insights.threat;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.poll;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.auditing.server.EventDataAdapter;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.adventnet.sym.adsm.service.DataEngineService;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * Uploaded failed Kerberos pre-authentications raise a brute force threat, which the threat dashboard lists under its
 * client address, whose page's details table lists its events and its history the user management events of the computer
 * at that address, and whose kind the attack profiles list.
 */
class ThreatPagesTest {

    @Test
    void bruteForceShowsOnTheDashboardItsDetailsAndTheProfiles() throws Exception {
        DataLayerDb.start();
        // The home gets a processed event-data folder and a data engine conf folder. The
        // repository definitions are copied from the server tree, which must sit under the working
        // directory.
        File home = DataLayerDb.home("threat-pages-home", "eventdata/processed", "conf/dataengine");
        Files.copy(new File("server/conf/dataengine/data_repositories.json").toPath(), new File(home, "conf/dataengine/data_repositories.json").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        DataEngineService dataEngine = new DataEngineService();
        // The engine is created with null and started before any event is sent.
        dataEngine.create(null);
        dataEngine.start();
        // Two octets taken from the nanosecond clock vary the address from run to run, so threats
        // left under another address do not match the lookups by ACCOUNT_NAME.
        String address = "10.66." + (System.nanoTime() % 250) + "." + (System.nanoTime() % 250);
        String user = "bf" + System.nanoTime();
        // The static flag is saved here and restored in finally, so later tests see its earlier
        // value.
        Boolean enabled = ThreatCommonUtil.isThreatEnabled;
        ThreatCommonUtil.isThreatEnabled = true;
        try {
            // Seconds since the epoch, the unit used by TimeGenerated and by the dashboard's
            // fromTime and toTime.
            int time = (int) (System.currentTimeMillis() / 1000);
            // Five events, record numbers 1 to 5, all sharing the same time, account and client
            // address.
            for (int i = 1; i <= 5; i++) {
                // The message gives the client address with the ::ffff: prefix, yet the threat is
                // looked up below by the bare address.
                EventDataAdapter.notify(JSONUtil.JSONObjectToMap(new JSONObject().put("EventCode", 4771).put("EventType", 16).put("TimeGenerated", time)
                        .put("RecordNumber", i).put("MachineType", 1).put("DomainName", "corp.test").put("DomainController", "DC" + user)
                        .put("Message", "Kerberos pre-authentication failed.\r\n\r\nAccount Information:\r\n\tSecurity ID:\tS-1-5-21-7\r\n\tAccount Name:\t"
                                + user + "\r\n\r\nNetwork Information:\r\n\tClient Address:\t::ffff:" + address + "\r\n\tClient Port:\t5000\r\n\r\nAdditional Information:\r\n\tFailure Code:\t0x18\r\n")));
            }
            // a WorkGroup computer that reports by the client address creates a user: the threat's history (view 10601) lists it
            EventDataAdapter.notify(JSONUtil.JSONObjectToMap(new JSONObject().put("EventCode", 4720).put("EventType", 8).put("TimeGenerated", time)
                    .put("MachineType", 16).put("MachineName", address).put("DomainName", "WorkGroup").put("DomainController", address)
                    .put("Message", "A user account was created.\r\n\r\nSubject:\r\n\tAccount Name:\tadmin\r\n\r\nNew Account:\r\n\tAccount Name:\t" + user + "\r\n")));
            // The threat's account name is the client address, not the user name.
            String threatId = poll("SELECT THREAT_ID FROM AdapThreat WHERE ACCOUNT_NAME = '" + address + "'").get(0);
            // HAVING COUNT(*) = 5 yields a row only when the threat has exactly five detail rows,
            // one per failure sent above.
            poll("SELECT 1 FROM AdapThreatDetails WHERE THREAT_ID = " + threatId + " HAVING COUNT(*) = 5");

            // A window of one hour either side of the events' time, over all domains.
            String dashboard = api("/Threat/getThreatsDashboardData", "data", new JSONObject().put("id", "All").put("domainName", "All")
                    .put("fromTime", String.valueOf(time - 3600)).put("toTime", String.valueOf(time + 3600)).toString());
            assertTrue(new JSONObject(dashboard).getJSONObject("notableUsersData").toString().contains(address), dashboard);

            // The view id of the brute force threat, read from the threat catalogue rather than
            // fixed in the test.
            String cvId = sql("SELECT CV_ID FROM AUDThreatInfo WHERE THREAT_NAME = 'Bruteforce password detection'").get(0);
            String details = api("/Threat/getThreatDetailsTableData", "JSONString", new JSONObject().put("historyInputParams", new JSONObject())
                    .put("tableInputParams", new JSONObject().put("cvId", cvId).put("threatId", threatId).put("rangeValue", "25").put("startValue", "1")).toString());
            // Five detail rows, one per event, with the user name somewhere in the response.
            assertTrue(new JSONObject(details).getJSONObject("detailTableData").getJSONObject("tableData").getJSONArray("tableDataList").length() == 5
                    && details.contains(user), details);
            // The first history entry's actor is the address that created the user.
            assertTrue(new JSONObject(details).getJSONArray("historyDetailsList").getJSONObject(0).getString("actorName").equals(address), details);

            String profiles = api("/Threat/getAttackProfiles", "JSONString", new JSONObject().put("tableInputParams", new JSONObject()).toString());
            assertTrue(new JSONObject(profiles).getJSONObject("tableData").getJSONArray("tableDataList").toString().contains("Bruteforce password detection"), profiles);
        } finally {
            ThreatCommonUtil.isThreatEnabled = enabled;
            // Detail rows are deleted before their threats, because the first delete finds them
            // through AdapThreat. The user management and account creation rows are removed by
            // their source address.
            sql("DELETE FROM AdapThreatDetails WHERE THREAT_ID IN (SELECT THREAT_ID FROM AdapThreat WHERE ACCOUNT_NAME = '" + address + "')",
                    "DELETE FROM AdapThreat WHERE ACCOUNT_NAME = '" + address + "'", "DELETE FROM AUDUserMgmt WHERE SOURCE = '" + address + "'",
                    "DELETE FROM AUDAccountCreation WHERE SOURCE = '" + address + "'");
        }
    }
}
