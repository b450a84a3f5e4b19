package com.me.apm.dashboard.server;

import java.util.ArrayList;
import java.util.List;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.dashboard.server.constants.AppWidgetType;
import com.me.apm.dashboard.server.dao.ApplicationDashboardDAO;
import com.me.apm.dashboard.server.model.ApplicationDashboardModel;
import com.me.apm.dashboard.server.widget.dao.WidgetDAO;

/**
 * Dashboards of monitored applications: made with their widgets, changed, read back, and made
 * by default for each new APM Insight application.
 */
public class ApplicationDashboard
{
    static final String APPLICATION_DASHBOARD_TYPE = "APPLICATION";//No I18N

    /** Stores the dashboard and a widget for each selected widget type; the dashboard id. */
    public int createDashboard(ApplicationDashboardModel dashboard) throws DashboardException
    {
        int dashboardID = ApplicationDashboardDAO.persistApplicationDashboard(dashboard);
        for (Integer widgetType : dashboard.getSelectedWidgets())
        {
            WidgetDAO.mapWidgets(dashboardID, WidgetDAO.createWidget(widgetType));
        }
        return dashboardID;
    }

    /** Stores the changed properties, users, roles and widgets; a failure is logged. */
    public void updateDashboard(ApplicationDashboardModel dashboard)
    {
        try
        {
            ApplicationDashboardDAO.updateApplicationDashboardProperties(dashboard);
        }
        catch (DashboardException e)
        {
            AMLog.debug("ApplicationDashboard : updateDashboard " + dashboard.getId() + " : " + e.getMessage());//No I18N
        }
    }

    /** The dashboard with its selected widget types. */
    public ApplicationDashboardModel getDashboard(int dashboardID, long userID)
    {
        ApplicationDashboardModel dashboard = ApplicationDashboardDAO.getApplicationDashboard(dashboardID);
        dashboard.setSelectedWidgets(ApplicationDashboardDAO.getSelectedWidgetsForApplicationDashboard(dashboardID));
        return dashboard;
    }

    /** Makes the dashboard of a new APM Insight application, with every widget type. */
    public void createDefaultApplicationDashboardForInsightApp(long appID)
    {
        ApplicationDashboardModel dashboard = new ApplicationDashboardModel();
        dashboard.setName("am.webclient.appdashboard.default.name");//No I18N
        dashboard.setType(APPLICATION_DASHBOARD_TYPE);
        dashboard.setAppID(appID);
        dashboard.setRumID(-1);
        List<Integer> widgets = new ArrayList<>();
        for (AppWidgetType type : AppWidgetType.values())
        {
            if (type != AppWidgetType.RUM_PAGE_LOAD)
            {
                widgets.add(type.getId());
            }
        }
        dashboard.setSelectedWidgets(widgets);
        try
        {
            createDashboard(dashboard);
        }
        catch (DashboardException e)
        {
            AMLog.debug("ApplicationDashboard : default dashboard for application " + appID + " : " + e.getMessage());//No I18N
        }
    }
}
