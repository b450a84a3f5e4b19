/*
 * Adds to a dashboard its application, its real-user monitor and its widget profiles.
 * widgetProfiles starts as an empty list and is null only if a setter passes null.
 */
package com.me.apm.dashboard.server.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A dashboard of one monitored application (its APM Insight application and real-user monitor).
 */
public class ApplicationDashboardModel extends DashboardModel
{
    private long appID;
    /**
     * ApplicationDashboard sets -1 when there is no real-user monitor.
     */
    private long rumID;
    private List<WidgetModel> widgetProfiles = new ArrayList<>();

    public long getAppID() { return appID; }
    public void setAppID(long appID) { this.appID = appID; }
    public long getRumID() { return rumID; }
    public void setRumID(long rumID) { this.rumID = rumID; }
    public List<WidgetModel> getWidgetProfiles() { return widgetProfiles; }
    public void setWidgetProfiles(List<WidgetModel> widgetProfiles) { this.widgetProfiles = widgetProfiles; }
}
