package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin.preserve.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.api;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** The deletion history page answers its two tables' columns and the schedule's future periods; an archived table's summary its columns. */
class ArchivePagesTest {

    @Test
    void archivePagesAnswerTheirColumnsAndSummary() throws Exception {
        DataLayerDb.start();
        JSONArray tabs = new JSONObject(api("/Archive/getDeletedHistory", "JSONString", "{}")).getJSONArray("deleteSummary").getJSONObject(0)
                .getJSONArray("delete_table_info");
        JSONObject schedule = tabs.getJSONObject(1);
        assertEquals("Deleted By Deletion Scheduled On Next_24_Hours", tabs.getJSONObject(0).getJSONObject("tabData").getJSONArray("tableColumnList")
                .getJSONObject(4).get("columnalias") + " " + schedule.getJSONObject("tabData").getJSONArray("tableColumnList").getJSONObject(4)
                .get("columnalias") + " " + schedule.getJSONObject("tabInputParams").getJSONArray("timeList").getJSONObject(2).get("serverValue"));
        JSONObject summary = new JSONObject(new JSONTokener(api("/Archive/getSummary", "JSONString",
                "{\"tableName\":\"AUDLogonInfo_0\",\"getAll\":true,\"getList\":true}")));
        assertEquals("EVENT_NUMBER", summary.getJSONArray("summaryColumns").getJSONArray(0).getJSONObject(0).get("columnName"));
    }
}
