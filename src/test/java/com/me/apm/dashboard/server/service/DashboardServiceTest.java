/*
 * Checks the create, read and update round trip of an application dashboard in DashboardService.
 * Setup empties the page, dashboard and widget tables, so only this test's rows exist. A dashboard
 * with widgets 1 and 2 is created and read back with a second argument of 1, then renamed and
 * given widget 3. It is then read through getApplicationDashboardInfo, where a single widget
 * profile of type 3 shows that the update replaced the widgets instead of adding to them.
 */
package com.me.apm.dashboard.server.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.me.apm.dashboard.server.model.ApplicationDashboardModel;

import testutil.DataLayerDb;

/** Application dashboards: made, read back, and their widgets replaced by an update. */
class DashboardServiceTest
{
    @BeforeAll
    static void database() throws Exception
    {
        DataLayerDb.start();
        // Mapping and widget rows are deleted before the dashboard and page rows they refer to.
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MYPAGE_WIDGET_MAPPING");
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MYPAGE_WIDGETS");
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MYPAGE_APPLICATION_DASHBOARD");
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MYPAGES");
    }

    @Test
    void createdDashboardIsReadBackAndUpdateReplacesWidgets() throws Exception
    {
        ApplicationDashboardModel model = new ApplicationDashboardModel();
        model.setName("Orders");
        model.setType("APPLICATION");
        model.setAppID(42);
        model.setRumID(7);
        model.setSelectedWidgets(Arrays.asList(1, 2));
        // The returned id is the only link to the new dashboard, and every read below uses it.
        int id = DashboardService.createAppDashboard(model);

        ApplicationDashboardModel read = DashboardService.getAppDashboard(id, 1);
        assertEquals("Orders", read.getName());
        assertEquals(42, read.getAppID());
        // The stored widget order is not relied on, so the ids are sorted before comparing.
        assertEquals(Arrays.asList(1, 2), read.getSelectedWidgets().stream().sorted().collect(Collectors.toList()));

        read.setName("Orders v2");
        read.setSelectedWidgets(Arrays.asList(3));
        DashboardService.updateAppDashboard(read);

        ApplicationDashboardModel profile = DashboardService.getApplicationDashboardInfo(id);
        assertEquals("Orders v2", profile.getName());
        assertEquals(1, profile.getWidgetProfiles().size());
        // The widget's type comes back as the string 3, the id given in the update.
        assertEquals("3", profile.getWidgetProfiles().get(0).getType());
    }
}
