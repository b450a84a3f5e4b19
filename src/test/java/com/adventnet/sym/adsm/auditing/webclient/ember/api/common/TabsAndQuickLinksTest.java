/*
 * Checks, through the session inherited from AdminApiTest, what the tab handlers answer: the tab
 * list's routing and default tab, the reports tab's nested quick links, and the sub-tab tree of
 * tab 9.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.api;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.AdminApiTest;

/** The signed-in admin's tabs, their default routes, the reports tab's quick links and the cloud directory tab's sub-tabs. */
class TabsAndQuickLinksTest extends AdminApiTest {

    @Test
    void tabsAreRoutedByNameAndTheReportsTabListsItsCategories() throws Exception {
        JSONObject tabs = new JSONObject(api(session, "/TabConfig/listTabs"));
        // Tab order is part of the contract here: index 0 must be the reports tab and index 4 the
        // server audit tab, so reordering tabs breaks these lookups.
        JSONObject reportsTab = tabs.getJSONArray("tabList").getJSONObject(0);
        assertEquals("reports", reportsTab.getString("TAB_URL"));
        assertEquals("reports", tabs.getJSONObject("defaultRouteDetails").getJSONObject("defaultTab").getString("routeName"));
        assertEquals("serveraudit", tabs.getJSONArray("tabList").getJSONObject(4).getString("TAB_URL"));

        JSONArray links = new JSONObject(api(session, "/TabConfig/getQuickLinks")).getJSONObject("quickLinks").getJSONArray("reports");
        // Quick links nest twice: the first group's list holds categories, and each category's
        // list holds rows of report entries, the first of which must carry model id 57.
        JSONObject logons = links.getJSONObject(0).getJSONArray("list").getJSONObject(0);
        assertEquals("adap.AUDReportCategories.name.User_Logon_Reports", logons.getString("name"));
        assertEquals(57, logons.getJSONArray("list").getJSONArray(0).getJSONObject(0).getInt("modelId"));
    }

    @Test
    void cloudDirectoryTabAnswersItsSubTabList() throws Exception {
        JSONObject subTabs = new JSONObject(api(session, "/SubTab/getSubTabsList", "TAB_ID", "9"));
        assertEquals(9, subTabs.getInt("tabId"));
        // Tab 9 must answer exactly one tree row.
        assertEquals(1, subTabs.getJSONArray("treeRowsList").length());
    }
}
