/*
 * Stores and reads application dashboards across two tables. The generic page row is written
 * through DashboardDAO, and a row in AM_MYPAGE_APPLICATION_DASHBOARD links that page ID to an
 * application ID and a RUM ID. Create and update run the generic DashboardDAO step first and then
 * touch the application row, so the page ID from the generic step keys the second table. The write
 * methods wrap any failure in a DashboardException with the application-dashboard DAO error code.
 * The read methods print the error and return whatever they had filled in so far.
 */
package com.me.apm.dashboard.server.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.dashboard.server.DashboardErrorCode;
import com.me.apm.dashboard.server.DashboardException;
import com.me.apm.dashboard.server.model.ApplicationDashboardModel;
import com.me.apm.dashboard.server.model.WidgetModel;
import com.me.apm.dashboard.server.widget.dao.WidgetDAO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class ApplicationDashboardDAO {

	/**
	 * Returns the new page ID produced by DashboardDAO.persistDashboard; if that call throws, the
	 * exception is wrapped and no application row is written.
	 */
	public static int persistApplicationDashboard(ApplicationDashboardModel appDashboardModel) throws DashboardException {
		// The -1 start value cannot reach the caller, because every failure path throws instead of
		// returning.
		int dashboardID = -1;
		PreparedStatement ps = null;
		try {
			// The generic page row must exist first, because its ID becomes PAGEID of the
			// application row.
			dashboardID = DashboardDAO.persistDashboard(appDashboardModel);
			ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MYPAGE_APPLICATION_DASHBOARD(PAGEID,APPID,RUMID) VALUES(?,?,?)");
			ps.setInt(1, dashboardID);
			ps.setLong(2, appDashboardModel.getAppID());
			ps.setLong(3, appDashboardModel.getRumID());
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			throw new DashboardException(DashboardErrorCode.APP_DASHBOARD_INTERNAL_DAO_ERROR, e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return dashboardID;
	}

	/**
	 * Steps run in a fixed order: generic properties, the application row keyed by the model's ID,
	 * the selected users and user roles, and last the widget mapping. A failure at any of these
	 * steps stops the later ones and surfaces as a DashboardException.
	 */
	public static void updateApplicationDashboardProperties(ApplicationDashboardModel dashboardModel) throws DashboardException {
		PreparedStatement ps = null;
		try {
			DashboardDAO.updateDashboardProperties(dashboardModel);
			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MYPAGE_APPLICATION_DASHBOARD SET APPID=?, RUMID=? WHERE PAGEID=?");
			ps.setLong(1, dashboardModel.getAppID());
			ps.setLong(2, dashboardModel.getRumID());
			ps.setInt(3, dashboardModel.getId());
			AMConnectionPool.executeUpdateStmt(ps);
			DashboardDAO.saveSelectedUsersForDashboard(dashboardModel.getId(), dashboardModel.getSelectedUsers());
			DashboardDAO.saveSelectedUserRolesForDashboard(dashboardModel.getId(), dashboardModel.getSelectedUserGroups());
			// updateWidgetMapping catches and prints its own exceptions, so failures while
			// replacing widgets never reach the catch below.
			WidgetDAO.updateWidgetMapping(dashboardModel);
		} catch (Exception e) {
			throw new DashboardException(DashboardErrorCode.APP_DASHBOARD_INTERNAL_DAO_ERROR, e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}

	}

	/**
	 * Removes the generic page row first and then the application row for the same ID, using one
	 * statement variable for both.
	 */
	public static void deleteApplicationDashboard(int dashboardID) throws DashboardException {
		PreparedStatement ps = null;
		try {
			String query = "DELETE FROM AM_MYPAGES WHERE PAGEID=?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, dashboardID);
			AMConnectionPool.executeUpdateStmt(ps);
			// The first statement is closed here before ps is reused, because the finally block
			// only closes the statement held last.
			AMConnectionPool.closePreparedStatement(ps);
			ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_MYPAGE_APPLICATION_DASHBOARD WHERE PAGEID=?");
			ps.setInt(1, dashboardID);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			throw new DashboardException(DashboardErrorCode.APP_DASHBOARD_INTERNAL_DAO_ERROR, e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Returns the widget type codes mapped to the page, one entry per mapping row, so a type
	 * mapped twice appears twice. On any error the list holds whatever was read so far, and may be
	 * empty.
	 */
	public static List<Integer> getSelectedWidgetsForApplicationDashboard(int dashboardID) {
		List<Integer> selectedWidgets = new ArrayList<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "SELECT WIDGETTYPE FROM AM_MYPAGE_WIDGETS AS WIDGET_TABLE INNER JOIN AM_MYPAGE_WIDGET_MAPPING AS MAPPING_TABLE "
					+ "ON WIDGET_TABLE.WIDGETID = MAPPING_TABLE.WIDGETID WHERE MAPPING_TABLE.PAGEID = ? ";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, dashboardID);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				selectedWidgets.add(rs.getInt("WIDGETTYPE"));
			}
			return selectedWidgets;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return selectedWidgets;
	}

	/**
	 * Builds the model from two separate queries. The ID is always set, and if either query finds
	 * no row, the matching fields keep the model's defaults.
	 */
	public static ApplicationDashboardModel getApplicationDashboard(int dashboardID) {
		ApplicationDashboardModel dashboardData = new ApplicationDashboardModel();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			dashboardData.setId(dashboardID);
			ps = AMConnectionPool.getPreparedStatement("SELECT USERID,PAGENAME,DESCRIPTION,PAGETYPE,USER_SELECTION_TYPE FROM AM_MYPAGES WHERE PAGEID = ?");
			ps.setInt(1, dashboardID);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				dashboardData.setName(rs.getString("PAGENAME"));
				dashboardData.setType(rs.getString("PAGETYPE"));
				dashboardData.setDescription(rs.getString("DESCRIPTION"));
				dashboardData.setUserSelectionType(rs.getInt("USER_SELECTION_TYPE"));
				dashboardData.setUserID(rs.getInt("USERID"));
			}
			// Closes the first pair before the variables are reused, so the finally block only has
			// the second pair to release.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			ps = AMConnectionPool.getPreparedStatement("SELECT APPID,RUMID FROM AM_MYPAGE_APPLICATION_DASHBOARD WHERE PAGEID = ? ");
			ps.setInt(1, dashboardID);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				dashboardData.setAppID(rs.getLong("APPID"));
				dashboardData.setRumID(rs.getLong("RUMID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return dashboardData;
	}
	
	/**
	 * Reads page and application fields through one inner join, so a page without an application
	 * row leaves all of them unset. It then loads a profile for each mapped widget.
	 */
	public static ApplicationDashboardModel getAppDashboardProfile(int dashboardID) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		ApplicationDashboardModel appModel = new ApplicationDashboardModel();
		List<WidgetModel> widgetProfiles = new ArrayList<>();
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT PAGENAME, DESCRIPTION, PAGETYPE, RUMID, APPID "
					+ "FROM AM_MYPAGES AS DASHBOARDS INNER JOIN AM_MYPAGE_APPLICATION_DASHBOARD AS APP_DASHBOARD "
					+ "ON DASHBOARDS.PAGEID = APP_DASHBOARD.PAGEID WHERE DASHBOARDS.PAGEID = ?");
			ps.setInt(1, dashboardID);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				appModel.setName(rs.getString("PAGENAME"));
				appModel.setType(rs.getString("PAGETYPE"));
				appModel.setDescription(rs.getString("DESCRIPTION"));
				appModel.setRumID(rs.getInt("RUMID"));
				appModel.setAppID(rs.getInt("APPID"));
			}
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			// The left join keeps mapping rows whose widget row is missing. For those rows getInt
			// turns the null WIDGETID into 0.
			ps = AMConnectionPool.getPreparedStatement("SELECT WIDGETS.WIDGETID, WIDGETTYPE, DISPLAYNAME, DESCRIPTION FROM AM_MYPAGE_WIDGET_MAPPING AS MAPPER "
					+ "LEFT JOIN AM_MYPAGE_WIDGETS AS WIDGETS ON MAPPER.WIDGETID = WIDGETS.WIDGETID WHERE PAGEID = ?");
			ps.setInt(1, dashboardID);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				WidgetModel widget = new WidgetModel();
				widget.setId(rs.getInt("WIDGETID"));
				// Display names pass through FormatUtil.getString before being stored, while the
				// description is stored as read.
				widget.setName(FormatUtil.getString(rs.getString("DISPLAYNAME")));
				widget.setDescription(rs.getString("DESCRIPTION"));
				widget.setType(rs.getString("WIDGETTYPE"));
				widgetProfiles.add(widget);
			}
			// Widget profiles are attached only when both queries complete; after an error the
			// model keeps only the page fields already read.
			appModel.setWidgetProfiles(widgetProfiles);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return appModel;
	}
}
