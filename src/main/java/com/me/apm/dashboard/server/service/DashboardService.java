/*
 * Static entry points for application dashboards. Creation, update, lookup for a user and creation
 * of a default dashboard for an app each delegate to a fresh ApplicationDashboard instance. The
 * profile lookup goes straight to ApplicationDashboardDAO instead.
 */
package com.me.apm.dashboard.server.service;

import com.me.apm.dashboard.server.ApplicationDashboard;
import com.me.apm.dashboard.server.DashboardException;
import com.me.apm.dashboard.server.dao.ApplicationDashboardDAO;
import com.me.apm.dashboard.server.model.ApplicationDashboardModel;

public class DashboardService {

	/**
	 * Only creation declares DashboardException, which it passes from ApplicationDashboard on to
	 * the caller.
	 */
	public static int createAppDashboard(ApplicationDashboardModel appDashboard) throws DashboardException {
		return new ApplicationDashboard().createDashboard(appDashboard);
	}

	public static void updateAppDashboard(ApplicationDashboardModel appDashboard) {
		new ApplicationDashboard().updateDashboard(appDashboard);
	}

	public static ApplicationDashboardModel getAppDashboard(int dashboardID, long userID) {
		return new ApplicationDashboard().getDashboard(dashboardID, userID);
	}

	public static ApplicationDashboardModel getApplicationDashboardInfo(int dashboardID) {
		return ApplicationDashboardDAO.getAppDashboardProfile(dashboardID);
	}

	public static void createDefaultApplicationDashboardForInsightApp(long appID) {
		new ApplicationDashboard().createDefaultApplicationDashboardForInsightApp(appID);
	}
}
