package com.adventnet.sym.adsm.auditing.webclient.ember.api.fileaudit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.AdminApiTest;

/** The file server list names its columns, and a search for part of a server's name lists that server only. */
class ServerListSearchTest extends AdminApiTest {

    @Test
    void fileServerListNamesItsColumnsAndSearchesByName() throws Exception {
        sql("INSERT INTO ADSMComputerGeneralDetails (OBJECT_GUID, NAME, DOMAIN_NAME, OPERATING_SYSTEM, IS_DELETED) VALUES"
                        + " ('srch-1', 'FSALPHA01', 'search.test', 'Windows', 0), ('srch-2', 'FSBETA02', 'search.test', 'Windows', 0)",
                "INSERT INTO AUDComputerEventRead (SCHEDULE_ID, OBJECT_GUID, TIME_PERIOD, UNIT_OF_TIME, MACHINE_TYPE_LONG, EVENT_FETCH_MODE)"
                        + " VALUES (0, 'srch-1', 30, 'Minutes', 4, 2), (0, 'srch-2', 30, 'Minutes', 4, 2)");
        try {
            JSONObject page = list(new JSONObject());
            List<Object> columns = new ArrayList<>();
            page.getJSONArray("serverColumnList").forEach(c -> columns.add(((JSONObject) c).get("columnalias")));
            assertEquals(List.of("COMPUTER_ID", "OBJECT_GUID", "NAME", "DOMAIN_NAME", "RECENT_EVENT_TIME", "TIME_PERIOD_TEXT", "MESSAGE"), columns);
            assertEquals(2, page.getJSONArray("serverData").length());

            JSONObject found = list(new JSONObject().put("NAME", "ALPHA"));
            JSONArray rows = found.getJSONArray("serverData");
            assertEquals(true, found.getJSONObject("inputParams").get("isSearch"));
            assertEquals(1, rows.length());
            assertEquals("FSALPHA01", rows.getJSONObject(0).getJSONArray("columnValues").getJSONObject(2).get("columnValue"));
        } finally {
            sql("DELETE FROM AUDComputerEventRead WHERE OBJECT_GUID LIKE 'srch-%'", "DELETE FROM ADSMComputerGeneralDetails WHERE DOMAIN_NAME = 'search.test'");
        }
    }

    private JSONObject list(JSONObject searchData) throws Exception {
        return new JSONObject(api(session, "/FileServerConfig/listFileServers", "JSONString", new JSONObject().put("domainName", "search.test")
                .put("inputParams", new JSONObject().put("machineType", 4L).put("searchData", searchData)).toString()));
    }
}
