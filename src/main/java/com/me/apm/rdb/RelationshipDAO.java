package com.me.apm.rdb;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the links between monitors that the relationship database is built from. Each mapping is
 * parent resource ID to its child resource IDs; the maps and lists are new and may be changed.
 */
public class RelationshipDAO {

	/** Application to the servers it runs on, from application dependency mapping. */
	public static Map<Long, List<Long>> getAppsOnServersMapping() throws Exception {
		return getMapping("SELECT APPID, SERVERID FROM AM_ADDM_APPS_ON_SERVERS");//No I18N
	}

	/** Application to the applications it talks to, from application dependency mapping. */
	public static Map<Long, List<Long>> getAppsToAppsMapping() throws Exception {
		return getMapping("SELECT SOURCEID, TARGETID FROM AM_ADDM_APP_DEPENDENCIES");//No I18N
	}

	/** Device to the monitors that depend on it. */
	public static Map<Long, List<Long>> getRelationshipsFromDependentDevices() throws Exception {
		return getMapping("SELECT DEPENDENTDEVICEID, RESOURCEID FROM AM_DEPENDENT_DEVICES");//No I18N
	}

	/** Server monitor to the monitors whose service targets that server by its name. */
	public static Map<Long, List<Long>> getConfApplicationsRunningOnHost() throws Exception {
		return getMapping("SELECT host.RESOURCEID, app.RESOURCEID FROM InetService ins JOIN AM_ManagedObject app ON app.RESOURCENAME = ins.NAME "//No I18N
				+ "JOIN AM_ManagedObject host ON host.RESOURCENAME = ins.TARGETNAME JOIN AM_ManagedResourceType mrt ON mrt.RESOURCETYPE = host.TYPE "//No I18N
				+ "WHERE mrt.RESOURCEGROUP = 'SYS' AND host.RESOURCEID <> app.RESOURCEID");//No I18N
	}

	public static Map<Long, List<Long>> getRelationshipsFromParentChildMapper() throws Exception {
		return getMapping("SELECT PARENTID, CHILDID FROM AM_PARENTCHILDMAPPER");//No I18N
	}

	/** Server resource ID to its MAC addresses. */
	public static Map<Long, Set<String>> getMacAddressForServers() throws Exception {
		Map<Long, Set<String>> macs = new HashMap<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID, MAC_ADDRESS FROM AM_SERVER_MACADDRESS WHERE MAC_ADDRESS IS NOT NULL ORDER BY RESOURCEID, MAC_ADDRESS");//No I18N
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				macs.computeIfAbsent(rs.getLong(1), id -> new LinkedHashSet<>()).add(rs.getString(2));
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return macs;
	}

	/** First resource ID of each managed server's range to [host of that managed server]. */
	public static Map<Long, List> getManagedServerHostDetails() throws Exception {
		Map<Long, List> hosts = new HashMap<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT ALLOTED_GLOBAL_RANGE, HOST FROM AM_MAS_SERVER");//No I18N
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				List<String> host = new ArrayList<>();
				host.add(rs.getString(2));
				hosts.put(rs.getLong(1), host);
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return hosts;
	}

	private static Map<Long, List<Long>> getMapping(String query) throws Exception {
		Map<Long, List<Long>> mapping = new HashMap<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				List<Long> children = mapping.computeIfAbsent(rs.getLong(1), id -> new ArrayList<>());
				if (!children.contains(rs.getLong(2))) {
					children.add(rs.getLong(2));
				}
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return mapping;
	}
}
