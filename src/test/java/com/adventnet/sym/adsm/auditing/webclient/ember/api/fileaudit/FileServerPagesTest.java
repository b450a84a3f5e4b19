/*
 * Calls the file server handlers with a session holding an ADAPAuthObject built from 1L, 1L and
 * checks the server lists, share pickers and wizard step they answer. The list helper builds the
 * request every server list takes, and names pulls one column's cells from a table. Each test
 * seeds its own domain's rows with sql and deletes them in finally, dependent rows first.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.fileaudit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.answer;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** The file server, NAS and other server lists, the share pickers and the add-file-server wizard's first step, as the admin opens them. */
class FileServerPagesTest {

    /**
     * A mutable HashMap rather than the immutable Map.of result, so a handler may add entries to
     * the session.
     */
    private final Map<String, Object> session = new HashMap<>(Map.of("ADAP_AUTH_OBJ", new ADAPAuthObject(1L, 1L)));

    @BeforeEach
    void start() throws Exception {
        DataLayerDb.start();
    }

    @Test
    void serverListsAnswerEmptyAndListAConfiguredQnapServer() throws Exception {
        // Each of these machine types must answer an empty page for lists.test, with totalCount 0
        // and an emptyTableMessage; the type goes into each failure message.
        for (long type : new long[]{4L, 256L, 131072L, 536870912L, 4294967296L, 17179869184L, 4398046511104L, 1099511627776L}) {
            JSONObject page = new JSONObject(api(session, "/FileServerConfig/listFileServers", "JSONString", list(type)));
            assertEquals(0, page.getJSONObject("inputParams").getInt("totalCount"), "type " + type);
            assertTrue(page.getJSONObject("inputParams").has("emptyTableMessage"), "type " + type);
        }
        // These lists answer under serverInputParams; the domain list is checked only for a
        // totalCount.
        assertTrue(new JSONObject(api(session, "/ServerConfig/listECServers", "JSONString", list(1024L))).getJSONObject("serverInputParams").has("emptyTableMessage"));
        assertTrue(new JSONObject(api(session, "/ServerConfig/listFIMDomains", "JSONString", list(0L))).getJSONObject("serverInputParams").has("totalCount"));
        // Seeds a configured server of type 4398046511104, its zone, a monitor of type 2 naming
        // it, one monitored share and that share's SACL row.
        sql("INSERT INTO AUDSyslogServerDetails (SERVER_NAME, SERVER_TYPE, DOMAIN_NAME, OBJECT_GUID, IS_CONFIGURED) VALUES ('QNAP-T', 4398046511104, 'lists.test', 'qnap-t', 1)",
                "INSERT INTO AUDIsilonZoneDetails (SERVER_ID, ZONE_FQDN) SELECT SERVER_ID, 'QNAP-T' FROM AUDSyslogServerDetails WHERE SERVER_NAME = 'QNAP-T'",
                "INSERT INTO AUDMonitor (MONITOR_NAME, DOMAIN_NAME, MONITOR_TYPE) VALUES ('qnap-t files', 'lists.test', 2)",
                "INSERT INTO AUDFileMonitorServers (MONITOR_ID, SERVERNAME) SELECT MONITOR_ID, 'QNAP-T' FROM AUDMonitor WHERE MONITOR_NAME = 'qnap-t files'",
                "INSERT INTO AUDFileMonitorShares (CRITERIA_ID, SHARE_NAME) SELECT CRITERIA_ID, '\\\\QNAP-T\\docs' FROM AUDFileMonitorServers WHERE SERVERNAME = 'QNAP-T'",
                "INSERT INTO AUDShareSaclDetails (HOST_COMPUTER, DOMAIN_NAME, LOCATION, SACL_STATUS) VALUES ('QNAP-T', 'lists.test', '\\\\QNAP-T\\docs', 3)");
        try {
            // The same type the loop saw empty must now list exactly the seeded server.
            JSONArray servers = new JSONObject(api(session, "/FileServerConfig/listFileServers", "JSONString", list(4398046511104L))).getJSONArray("serverData");
            assertEquals(1, servers.length());
            assertEquals("QNAP-T", servers.getJSONObject(0).get("NAME"));
        } finally {
            // Shares go before their monitor servers, and those before the monitor and server
            // rows.
            sql("DELETE FROM AUDShareSaclDetails WHERE HOST_COMPUTER = 'QNAP-T'", "DELETE FROM AUDFileMonitorShares WHERE CRITERIA_ID IN"
                    + " (SELECT CRITERIA_ID FROM AUDFileMonitorServers WHERE SERVERNAME = 'QNAP-T')", "DELETE FROM AUDFileMonitorServers WHERE SERVERNAME = 'QNAP-T'",
                    "DELETE FROM AUDMonitor WHERE MONITOR_NAME = 'qnap-t files'", "DELETE FROM AUDSyslogServerDetails WHERE SERVER_NAME = 'QNAP-T'");
        }
    }

    @Test
    void sharePickerListsTheSharesLeftAndWizardListsTheDomainsComputers() throws Exception {
        // Two computers in pick.test, and three shares a, b and c on PICK1.
        sql("INSERT INTO ADSMComputerGeneralDetails (OBJECT_GUID, NAME, DOMAIN_NAME, IS_DELETED) VALUES ('pick-1', 'PICK1', 'pick.test', 0), ('pick-2', 'PICK2', 'pick.test', 0)",
                "INSERT INTO ADSMShareGeneralDetails (SHARE_NAME, HOST_COMPUTER, DOMAIN_NAME, LOCATION, LOCAL_PATH) VALUES ('a', 'PICK1', 'pick.test', '\\\\PICK1\\a', 'C:\\a'),"
                        + " ('b', 'PICK1', 'pick.test', '\\\\PICK1\\b', 'C:\\b'), ('c', 'PICK1', 'pick.test', '\\\\PICK1\\c', 'C:\\c')");
        try {
            JSONObject host = new JSONObject().put("hostName", "PICK1").put("hostGuid", "pick-1");
            // Adds share a for PICK1; host is copied through toString so the selectedObjectIdList
            // put here stays out of the later getFileShares request.
            api(session, "/FileAnalysis/addFileShares", "JSONString", new JSONObject().put("domainName", "pick.test")
                    .put("pageInputParams", new JSONObject(host.toString()).put("selectedObjectIdList", new JSONArray().put("\\\\PICK1\\a"))).toString());
            JSONObject shares = new JSONObject(api(session, "/FileAnalysis/getFileShares", "JSONString",
                    new JSONObject().put("domainName", "pick.test").put("pageInputParams", host).toString()));
            // Only b and c are left, in that order, since a was added.
            assertEquals(2, shares.getJSONObject("pageInputParams").getInt("totalCount"));
            assertEquals(List.of("\\\\PICK1\\b", "\\\\PICK1\\c"), names(shares.getJSONArray("tableDataList"), 2));

            // With machine type 4 the wizard lists both computers of the domain in column 1, while
            // machine type 536870912 answers an empty page for the same domain.
            JSONObject wizard = new JSONObject(api(session, "/FileServerConfig/getADFileServers", "JSONString", "{\"domainName\":\"pick.test\","
                    + "\"pageInputParams\":{\"machineType\":4,\"objectClass\":\"computer\"}}"));
            assertEquals(List.of("PICK1", "PICK2"), names(wizard.getJSONArray("tableData"), 1));
            assertTrue(new JSONObject(api(session, "/FileServerConfig/getADFileServers", "JSONString", "{\"domainName\":\"pick.test\","
                    + "\"pageInputParams\":{\"machineType\":536870912,\"objectClass\":\"computer\"}}")).getJSONObject("pageInputParams").has("emptyTableMessage"));
        } finally {
            // Removes the analysis shares and server created by addFileShares before the seeded
            // shares and computers.
            sql("DELETE FROM AUDFileAnalysisShare WHERE SERVER_ID IN (SELECT SERVER_ID FROM AUDFileAnalysisServer WHERE OBJECT_GUID = 'pick-1')",
                    "DELETE FROM AUDFileAnalysisServer WHERE OBJECT_GUID = 'pick-1'", "DELETE FROM AUDShareSaclDetails WHERE HOST_COMPUTER = 'PICK1'",
                    "DELETE FROM ADSMShareGeneralDetails WHERE HOST_COMPUTER = 'PICK1'", "DELETE FROM ADSMComputerGeneralDetails WHERE DOMAIN_NAME = 'pick.test'");
        }
    }

    @Test
    void serverAddedWithSharesCountsThemThePickerLeavesThemOutAndOneIsRemoved() throws Exception {
        // One computer ADD1 with shares a, b and c, and a monitor of type 2 for add.test.
        sql("INSERT INTO ADSMComputerGeneralDetails (OBJECT_GUID, NAME, DOMAIN_NAME, OPERATING_SYSTEM) VALUES ('add-1', 'ADD1', 'add.test', 'Windows Server 2019')",
                "INSERT INTO ADSMShareGeneralDetails (SHARE_NAME, HOST_COMPUTER, DOMAIN_NAME, LOCATION, LOCAL_PATH) VALUES ('a', 'ADD1', 'add.test', '\\\\ADD1\\a', 'C:\\a'),"
                        + " ('b', 'ADD1', 'add.test', '\\\\ADD1\\b', 'C:\\b'), ('c', 'ADD1', 'add.test', '\\\\ADD1\\c', 'C:\\c')",
                "INSERT INTO AUDMonitor (MONITOR_NAME, DOMAIN_NAME, MONITOR_TYPE) VALUES ('add files', 'add.test', 2)");
        try {
            // The machine type 4 list request moved to add.test, since list always names
            // lists.test; it is copied again before the add parameters are put, so the later list
            // call sends it unchanged.
            JSONObject servers = new JSONObject(list(4L)).put("domainName", "add.test");
            // Adds ADD1 with shares a and b, with SACL and audit policy changes off.
            api(session, "/FileServerConfig/addFileServer", "JSONString", new JSONObject(servers.toString()).put("fileSummaryInputParams", new JSONObject()
                    .put("selectedObjectNameList", new JSONArray().put("ADD1")).put("selectedObjectIdList", new JSONArray().put("add-1")).put("action", "new")
                    .put("selectedShares", new JSONArray().put("\\\\ADD1\\a").put("\\\\ADD1\\b")).put("machineType", 4).put("isSACL", false).put("isAuditPolicy", false)).toString());
            JSONArray rows = new JSONObject(api(session, "/FileServerConfig/listFileServers", "JSONString", servers.toString())).getJSONArray("serverData");
            // The server's row counts its 2 selected shares.
            assertEquals(2, rows.getJSONObject(0).getInt("totalCount"));
            JSONObject picker = new JSONObject(api(session, "/FileServerConfig/getFileShares", "JSONString", new JSONObject().put("domainName", "add.test")
                    .put("pageInputParams", new JSONObject().put("hostName", "ADD1").put("hostGuid", "add-1").put("machineType", 4).put("action", "addshare")).toString()));
            // In addshare mode the picker offers only c, the one share not yet added.
            assertEquals(List.of("\\\\ADD1\\c"), names(picker.getJSONArray("tableDataList"), 2));
            // Removing a must leave one share; message type, count and the first group's items are
            // joined so one comparison reports all three.
            JSONObject removed = answer(api(session, "/FileServerConfig/removeFileShares", "JSONString", new JSONObject().put("domainName", "add.test")
                    .put("hostName", "ADD1").put("machineType", "4").put("selectedShares", new JSONArray().put("\\\\ADD1\\a")).toString()));
            // Escaping is layered: the Java literal yields JSON text whose name decodes to the
            // path of share b on ADD1.
            assertEquals("success 1 [{\"name\":\"\\\\\\\\ADD1\\\\b\"}]", removed.get("msgType") + " " + removed.get("totalCount") + " "
                    + removed.getJSONObject("objects").getJSONArray("groups").getJSONObject(0).getJSONArray("items"));
        } finally {
            // Also clears rows the add created: sync status, SACL, monitor shares and servers, and
            // the schedule named by the computer's event read row, deleted before that row.
            sql("DELETE FROM AUDFileAnalysisShare WHERE SERVER_ID IN (SELECT SERVER_ID FROM AUDFileAnalysisServer WHERE OBJECT_GUID = 'add-1')",
                    "DELETE FROM AUDFileAnalysisServer WHERE OBJECT_GUID = 'add-1'", "DELETE FROM AUDServerFolderSyncStatus WHERE SERVERNAME = 'ADD1'",
                    "DELETE FROM AUDShareSaclDetails WHERE HOST_COMPUTER = 'ADD1'", "DELETE FROM AUDFileMonitorShares WHERE CRITERIA_ID IN"
                    + " (SELECT CRITERIA_ID FROM AUDFileMonitorServers WHERE SERVERNAME = 'ADD1')", "DELETE FROM AUDFileMonitorServers WHERE SERVERNAME = 'ADD1'",
                    "DELETE FROM AUDMonitor WHERE MONITOR_NAME = 'add files'",
                    "DELETE FROM Schedule WHERE SCHEDULE_ID IN (SELECT SCHEDULE_ID FROM AUDComputerEventRead WHERE OBJECT_GUID = 'add-1')", "DELETE FROM AUDComputerEventRead WHERE OBJECT_GUID = 'add-1'",
                    "DELETE FROM ADSMShareGeneralDetails WHERE HOST_COMPUTER = 'ADD1'", "DELETE FROM ADSMComputerGeneralDetails WHERE OBJECT_GUID = 'add-1'");
        }
    }

    private static String list(long type) {
        // Request for a server list: the lists.test domain with the given machineType under
        // inputParams.
        return new JSONObject().put("domainName", "lists.test").put("inputParams", new JSONObject().put("machineType", type)).toString();
    }

    /** The cells of the given column of each row. */
    private static List<Object> names(JSONArray rows, int column) {
        List<Object> names = new ArrayList<>();
        // Reads columnValue at the given column index from each row's columnValues, in row order.
        rows.forEach(r -> names.add(((JSONObject) r).getJSONArray("columnValues").getJSONObject(column).get("columnValue")));
        return names;
    }
}
