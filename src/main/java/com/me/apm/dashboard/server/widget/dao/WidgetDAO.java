/*
 * Keeps widget rows and the mapping that ties them to dashboard pages. A new widget ID is the
 * current maximum WIDGETID plus one, and createWidget inserts a row with that ID and the type's
 * display name. mapWidgets then links the widget to a page. updateWidgetMapping chains these
 * steps: it collects the page's old widget IDs, removes the mappings and those widgets, then
 * creates and maps one fresh widget per selected type. Every method prints exceptions rather than
 * throwing them.
 */
package com.me.apm.dashboard.server.widget.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.apm.dashboard.server.constants.AppWidgetType;
import com.me.apm.dashboard.server.model.DashboardModel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class WidgetDAO {
	/**
	 * Returns one more than the highest stored ID, so a maximum of 41 gives 42. An empty table
	 * starts at 1, and -1 is returned if the query fails before a row is read.
	 */
	public static int getWidgetID() {
		PreparedStatement ps = null;
		ResultSet rs = null;
		int widgetid = -1;
		try {
			String query = "SELECT MAX(WIDGETID) AS MAXID FROM " + "AM_MYPAGE_WIDGETS";
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = ps.executeQuery();
			if (rs.next()) {
				// MAX over an empty table yields one row holding NULL, which is tested through
				// getString because getInt would report 0.
				if (rs.getString("MAXID") == null) {
					widgetid = 1;
					// On non-admin servers the first ID follows the distributed start resource ID
					if (!EnterpriseUtil.isAdminServer()) {
						try {
							// A start resource ID of 1000 gives 1001; if the value cannot be
							// parsed, the ID stays 1.
							widgetid = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId()) + 1;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				} else {
					widgetid = rs.getInt("maxid") + 1;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return widgetid;
	}

	public static int createWidget(int widgetType) {
		// The returned ID is the one chosen here even when the insert fails, because the error is
		// only printed.
		int widgetID = getWidgetID();
		PreparedStatement ps = null;
		try {
			String displayName = AppWidgetType.getDisplayNameByID(widgetType);
			String query = "INSERT INTO AM_MYPAGE_WIDGETS (WIDGETID, DISPLAYNAME, WIDGETTYPE) VALUES( ?, ?, ? )";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, widgetID);
			ps.setString(2, displayName);
			ps.setInt(3, widgetType);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return widgetID;
	}

	public static void mapWidgets(int dashboardID, int widgetID) {
		PreparedStatement ps = null;
		try {
			String query = "INSERT INTO AM_MYPAGE_WIDGET_MAPPING (PAGEID, WIDGETID) VALUES( ?, ?)";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, dashboardID);
			ps.setInt(2, widgetID);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}

	}

	public static void deleteWidgets(List<Integer> widgetIDsTobeDeleted) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		int idCounter = 1;
		try {
			// One placeholder is generated per list entry, and each ID is bound to the next
			// placeholder in list order.
			ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_MYPAGE_WIDGETS WHERE WIDGETID " + DBQueryUtil.getInPreparedStmt(widgetIDsTobeDeleted.size()));
			for (int i = 0; i < widgetIDsTobeDeleted.size(); i++) {
				ps.setInt(idCounter++, widgetIDsTobeDeleted.get(i));
			}
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Replaces a page's widgets wholesale. Existing widgets are deleted rather than reused, so
	 * saving a page again with the same selection gives it new widget IDs.
	 */
	public static void updateWidgetMapping(DashboardModel dashboardModel) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT WIDGETID FROM AM_MYPAGE_WIDGET_MAPPING WHERE PAGEID = ? ");
			ps.setInt(1, dashboardModel.getId());
			rs = AMConnectionPool.executeQuery(ps);
			List<Integer> widgetIDsTobeDeleted = new ArrayList<>();
			while (rs.next()) {
				widgetIDsTobeDeleted.add(rs.getInt("WIDGETID"));
			}
			// The old IDs must be read before the mapping rows are deleted, because afterwards the
			// page has none left to query.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_MYPAGE_WIDGET_MAPPING WHERE PAGEID = ? ");
			ps.setInt(1, dashboardModel.getId());
			AMConnectionPool.executeUpdateStmt(ps);
			deleteWidgets(widgetIDsTobeDeleted);
			// Each selected type gets its own new widget and mapping, so duplicate types produce
			// separate widgets. An empty selection leaves the page with no widgets.
			for (int i = 0; i < dashboardModel.getSelectedWidgets().size(); i++) {
				int widgetID = createWidget(dashboardModel.getSelectedWidgets().get(i));
				mapWidgets(dashboardModel.getId(), widgetID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
}
