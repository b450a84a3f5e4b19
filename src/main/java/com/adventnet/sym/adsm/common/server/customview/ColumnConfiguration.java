package com.adventnet.sym.adsm.common.server.customview;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The columns of a custom view (ADMPCustomView, ADMPCVColumns), in their order. A login may show or hide a column for
 * itself (ADMPCVLoginColumns); otherwise the column's own IS_VISIBLE holds.
 */
public class ColumnConfiguration {

	private static final String COLUMNS = "SELECT c.COLUMN_ID, c.COLUMN_NAME, c.DISPLAY_NAME, c.IS_UNIQUE_VALUE_COLUMN, c.IS_UNIQUE_DISPLAY_COLUMN,"
			+ " COALESCE(l.IS_VISIBLE, c.IS_VISIBLE) AS IS_VISIBLE FROM ADMPCVColumns c LEFT JOIN ADMPCVLoginColumns l"
			+ " ON l.CV_ID = c.CV_ID AND l.COLUMN_ID = c.COLUMN_ID AND l.LOGIN_ID = ? WHERE c.CV_ID = ? ORDER BY c.COLUMN_ORDER";

	/** The view of the module that the login owns; null when it has none. */
	public static Long getCVId(String moduleName, Long loginId) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT CV_ID FROM ADMPCustomView WHERE MODULE_NAME = ? AND LOGIN_ID = ?")) {
			ps.setString(1, moduleName);
			ps.setLong(2, loginId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getLong(1) : null;
			}
		}
	}

	/** The columns that the login sees. */
	public static ArrayList getViewColumnList(Long cvId, Long loginId) throws Exception {
		ArrayList view = new ArrayList();
		for (Object column : getTotalColumnList(cvId, loginId)) {
			if ((Boolean) ((HashMap) column).get("IS_VISIBLE")) {
				view.add(column);
			}
		}
		return view;
	}

	/** All columns of the view, each a map of COLUMN_ID, COLUMN_NAME, DISPLAY_NAME, the unique flags and IS_VISIBLE. */
	public static ArrayList getTotalColumnList(Long cvId, Long loginId) throws Exception {
		ArrayList columns = new ArrayList();
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(COLUMNS)) {
			ps.setLong(1, loginId);
			ps.setLong(2, cvId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					HashMap map = new HashMap();
					map.put("COLUMN_ID", rs.getInt("COLUMN_ID"));
					map.put("COLUMN_NAME", rs.getString("COLUMN_NAME"));
					map.put("DISPLAY_NAME", rs.getString("DISPLAY_NAME"));
					map.put("IS_UNIQUE_VALUE_COLUMN", rs.getBoolean("IS_UNIQUE_VALUE_COLUMN"));
					map.put("IS_UNIQUE_DISPLAY_COLUMN", rs.getBoolean("IS_UNIQUE_DISPLAY_COLUMN"));
					map.put("IS_VISIBLE", rs.getBoolean("IS_VISIBLE"));
					columns.add(map);
				}
			}
		}
		return columns;
	}
}
