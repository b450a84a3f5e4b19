/*
 * Asks the permission sub-report handler to open a security descriptor string of an object. For
 * each tab it records the first column's alias and either the first row's second cell or the tab's
 * empty message.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** An object's security descriptor opens as its SACL, DACL and owner tabs, each with its view's columns and its rows or empty message. */
class PermissionSubReportTest {

    @Test
    void permissionSubReportListsTheDescriptorTabs() throws Exception {
        DataLayerDb.start();
        // The descriptor has an owner, a group and a DACL with one entry, but no SACL part.
        JSONArray tabs = new JSONObject(HandlerCall.api("/SubReport/getPermissionAttriubtes", "JSONString", "{\"domainName\":\"WorkGroup\","
                + "\"inputParams\":{\"correlationId\":\"1\",\"type\":\"object\",\"SOURCE\":\"WS1\",\"value\":\"O:BAG:SYD:(A;;FA;;;SY)\"}}"))
                .getJSONArray("subReportList");
        List<Object> seen = new ArrayList<>();
        for (int i = 0; i < tabs.length(); i++) {
            JSONObject data = tabs.getJSONObject(i).getJSONObject("tabData");
            JSONArray rows = data.getJSONArray("tableDataList");
            // Empty tabs contribute their emptyTableMessage from tabInputParams; the others
            // contribute the second cell of their first row.
            seen.add(data.getJSONArray("tableColumnList").getJSONObject(0).get("columnalias") + " "
                    + (rows.isEmpty() ? tabs.getJSONObject(i).getJSONObject("tabInputParams").get("emptyTableMessage")
                    : rows.getJSONObject(0).getJSONArray("columnValues").getJSONObject(1).get("columnValue")));
        }
        // In order: the SACL tab empty, the DACL tab showing the one entry's rights, and the owner
        // tab naming the owner group.
        assertEquals(List.of("SECURITY_PRINCIPAL adap.common.text.No_data_available", "SECURITY_PRINCIPAL Full Control", "TYPE Administrators"), seen);
    }
}
