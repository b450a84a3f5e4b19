package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** Network names of monitored resources. */
public class AppManagerInetAddress {

	private static final AppManagerInetAddress INSTANCE = new AppManagerInetAddress();

	public static AppManagerInetAddress getInstance() {
		return INSTANCE;
	}

	/**
	 * The fully qualified name of the host that the resource's service targets (InetService), or
	 * null when it has none or the name does not resolve.
	 */
	public String getIpAddressforId(long resourceId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT ins.TARGETNAME FROM AM_ManagedObject mo JOIN InetService ins ON ins.NAME = mo.RESOURCENAME WHERE mo.RESOURCEID = ?");//No I18N
			ps.setLong(1, resourceId);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next() && rs.getString(1) != null) {
				return InetAddress.getByName(rs.getString(1).trim()).getCanonicalHostName();
			}
		} catch (Exception e) {
			AMLog.debug("AppManagerInetAddress.getIpAddressforId() | " + resourceId + " : " + e.getMessage());//No I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}
}
