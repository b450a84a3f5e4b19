/*
 * One test checks the deletion history page and the archive summary. Three labels from the history
 * answer are joined and compared as one string. getSummary is then called on AUDLogonInfo_0 twice,
 * once for all columns and once for the USERNAME column after two rows are seeded, and each answer
 * passes through answer before it is read.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin.preserve.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.answer;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** The deletion history page answers its two tables' columns and the schedule's future periods; an archived table's summary its columns and a column's counts, each as one answer. */
class ArchivePagesTest {

    @Test
    void archivePagesAnswerTheirColumnsAndSummary() throws Exception {
        DataLayerDb.start();
        JSONArray tabs = new JSONObject(api("/Archive/getDeletedHistory", "JSONString", "{}")).getJSONArray("deleteSummary").getJSONObject(0)
                .getJSONArray("delete_table_info");
        JSONObject schedule = tabs.getJSONObject(1);
        // Joining three values lets one assertion report all of them: the fifth column alias of
        // the first tab, the fifth of the schedule tab, and the third time option's serverValue.
        assertEquals("Deleted By Deletion Scheduled On Next_24_Hours", tabs.getJSONObject(0).getJSONObject("tabData").getJSONArray("tableColumnList")
                .getJSONObject(4).get("columnalias") + " " + schedule.getJSONObject("tabData").getJSONArray("tableColumnList").getJSONObject(4)
                .get("columnalias") + " " + schedule.getJSONObject("tabInputParams").getJSONArray("timeList").getJSONObject(2).get("serverValue"));
        JSONObject summary = answer(api("/Archive/getSummary", "JSONString", "{\"tableName\":\"AUDLogonInfo_0\",\"getAll\":true,\"getList\":true}"));
        assertEquals("EVENT_NUMBER", summary.getJSONArray("summaryColumns").getJSONArray(0).getJSONObject(0).get("columnName"));
        // Two identical rows make the count for summary-a 2, expected as the pair ["summary-a",2];
        // index1 0 and index2 1 are sent as they stand.
        sql("INSERT INTO AUDLogonInfo_0 (EVENT_NUMBER, USERNAME) VALUES (4624, 'summary-a'), (4624, 'summary-a')");
        try {
            JSONObject columnSummary = answer(api("/Archive/getSummary", "JSONString",
                    "{\"tableName\":\"AUDLogonInfo_0\",\"getAll\":false,\"columnName\":\"USERNAME\",\"index1\":0,\"index2\":1}"));
            assertTrue(columnSummary.getJSONArray("summaryData").toString().contains("[\"summary-a\",2]"), columnSummary.toString());
        } finally {
            sql("DELETE FROM AUDLogonInfo_0 WHERE USERNAME = 'summary-a'");
        }
    }
}
