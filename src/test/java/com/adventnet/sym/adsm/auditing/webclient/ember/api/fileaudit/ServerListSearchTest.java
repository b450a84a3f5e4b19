/*
 * Checks the file server and workstation list handlers through an admin session. configure inserts
 * two computers of a private domain under one machine type. list posts the domain, the machine
 * type and a search filter, and columns reads the column aliases in order. Each test lists once
 * with an empty filter and once filtering NAME by ALPHA, then deletes the rows by the srch- GUID
 * prefix and the domain.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.fileaudit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.AdminApiTest;
import testutil.Sql;

/** The file server and workstation lists name their columns, and a search for part of a computer's name lists that one only. */
class ServerListSearchTest extends AdminApiTest {

    /**
     * Expected aliases in display order, typed as List<Object> so assertEquals can compare them
     * with what columns returns.
     */
    private static final List<Object> COLUMNS = List.of("COMPUTER_ID", "OBJECT_GUID", "NAME", "DOMAIN_NAME", "RECENT_EVENT_TIME", "TIME_PERIOD_TEXT", "MESSAGE");

    @Test
    void fileServerListNamesItsColumnsAndSearchesByName() throws Exception {
        configure("FS", 4L);
        try {
            JSONObject page = list("/FileServerConfig/listFileServers", 4L, new JSONObject());
            assertEquals(COLUMNS, columns(page));
            // Two rows: the ALPHA01 and BETA02 computers configure added to search.test.
            assertEquals(2, page.getJSONArray("serverData").length());

            // A filter on part of a name, which ALPHA01 matches and BETA02 does not.
            JSONObject found = list("/FileServerConfig/listFileServers", 4L, new JSONObject().put("NAME", "ALPHA"));
            JSONArray rows = found.getJSONArray("serverData");
            assertEquals(true, found.getJSONObject("inputParams").get("isSearch"));
            assertEquals(1, rows.length());
            // Index 2 is NAME in the COLUMNS order.
            assertEquals("FSALPHA01", rows.getJSONObject(0).getJSONArray("columnValues").getJSONObject(2).get("columnValue"));
        } finally {
            sql("DELETE FROM AUDComputerEventRead WHERE OBJECT_GUID LIKE 'srch-%'", "DELETE FROM ADSMComputerGeneralDetails WHERE DOMAIN_NAME = 'search.test'");
        }
    }

    @Test
    void workstationListShowsTheFreeLicenceMessageAndSearchesByName() throws Exception {
        configure("WS", 4096L);
        try {
            JSONObject page = list("/ServerConfig/listWorkstations", 4096L, new JSONObject());
            assertEquals(2, page.getJSONArray("serverData").length());
            assertEquals(COLUMNS, columns(page));
            // The resource text for the zero-count licence case. The alert message is expected to
            // start with it, so a change to that bundle text moves the expectation with it.
            String zeroCount = ResourceBundleMgr.getInstance().getBundle().getString("adap.configuration.view_work_stations.need_to_purchase.text.zero_count");
            assertTrue(page.getJSONObject("serverInputParams").getJSONObject("alertInputParams").getString("message").startsWith(zeroCount));

            JSONArray rows = list("/ServerConfig/listWorkstations", 4096L, new JSONObject().put("NAME", "ALPHA")).getJSONArray("serverData");
            assertEquals(1, rows.length());
            // Workstation rows carry NAME as a direct key, unlike the file server rows, which are
            // read through columnValues.
            assertEquals("WSALPHA01", rows.getJSONObject(0).get("NAME"));
        } finally {
            sql("DELETE FROM AUDComputerEventRead WHERE OBJECT_GUID LIKE 'srch-%'", "DELETE FROM ADSMComputerGeneralDetails WHERE DOMAIN_NAME = 'search.test'");
        }
    }

    /** Two computers of search.test, prefix + ALPHA01 and prefix + BETA02, configured as the machine type. */
    private static void configure(String prefix, long machineType) throws Exception {
        // All four inserts share one connection, which try-with-resources closes.
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            for (String name : new String[]{prefix + "ALPHA01", prefix + "BETA02"}) {
                Sql.exec(c, "INSERT INTO ADSMComputerGeneralDetails (OBJECT_GUID, NAME, DOMAIN_NAME, OPERATING_SYSTEM, IS_DELETED)"
                        + " VALUES (?, ?, 'search.test', 'Windows', 0)", "srch-" + name, name);
                // The machine type bound here decides which of the two lists shows the computers.
                Sql.exec(c, "INSERT INTO AUDComputerEventRead (SCHEDULE_ID, OBJECT_GUID, TIME_PERIOD, UNIT_OF_TIME, MACHINE_TYPE_LONG, EVENT_FETCH_MODE)"
                        + " VALUES (0, ?, 30, 'Minutes', ?, 2)", "srch-" + name, machineType);
            }
        }
    }

    /**
     * Collects the columnalias of each entry of serverColumnList, keeping the response's order.
     */
    private static List<Object> columns(JSONObject page) {
        List<Object> columns = new ArrayList<>();
        page.getJSONArray("serverColumnList").forEach(c -> columns.add(((JSONObject) c).get("columnalias")));
        return columns;
    }

    /**
     * session is inherited from AdminApiTest. An empty searchData asks for the unfiltered list.
     */
    private JSONObject list(String path, long machineType, JSONObject searchData) throws Exception {
        return new JSONObject(api(session, path, "JSONString", new JSONObject().put("domainName", "search.test")
                .put("inputParams", new JSONObject().put("machineType", machineType).put("searchData", searchData)).toString()));
    }
}
