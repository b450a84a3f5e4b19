/*
 * Keeps sign-in details for storage clusters as rows of the AUDSyslogServerDetails table, and
 * holds a lookup cache built from those rows. addIsilonDetails finds the row for a domain and
 * cluster name, then reuses it, overwrites its credentials, or inserts a new row. Either way it
 * ends by rebuilding the cache with setIsilonCredentials. The cache is two static maps: zone FQDN
 * to server id, and server id to credentials. getIsilonCredentials goes through both to answer a
 * zone name, and builds them on first use if no rebuild has run yet.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.nas.isilon;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class IsilonUtil
{
	/**
	 * Maps each SERVER_ID to a Properties holding CLUSTER_USERNAME and CLUSTER_PASSWORD; it stays
	 * null until setIsilonCredentials first runs, and each rebuild replaces it with a new map.
	 */
	public static HashMap<Long,Properties> isilonCredetialsProps = null;
	/**
	 * Maps each ZONE_FQDN in AUDIsilonZoneDetails to its SERVER_ID, so a zone name can be turned
	 * into a key for the credentials map above.
	 */
	public static HashMap<String, Long> zoneVsServerIdMap = null;
	/**
	 * Returns the SERVER_ID for the domain and cluster pair, creating the row or updating its
	 * credentials as needed, and rebuilds the cache before a normal return.
	 */
	public static Long addIsilonDetails(String domainName, String clusterName, String userName, String password) throws Exception{
		
		Long clusterId = null;
		Boolean caseSensitivity = false;
		// Both criteria pass caseSensitivity false, so a lookup for "CLUSTER1" finds a row stored
		// as "cluster1".
		Criteria crit = new Criteria(Column.getColumn("AUDSyslogServerDetails", "DOMAIN_NAME"),domainName,0,caseSensitivity);
		Criteria criteria = crit.and(new Criteria(Column.getColumn("AUDSyslogServerDetails", "SERVER_NAME"),clusterName,0,caseSensitivity));
		DataObject clusterNameDO = CommonUtil.getPersistence().get("AUDSyslogServerDetails", criteria);
		Row clusterNameRow = null;
		
		if(!clusterNameDO.isEmpty()){
			
			clusterNameRow = clusterNameDO.getRow("AUDSyslogServerDetails");
			String userNameExisting = (String) clusterNameRow.get("USERNAME");
			String passwordExisting = (String) clusterNameRow.get("PASSWORD");
			// The stored credentials are compared exactly; if either the user name or the password
			// differs, the row is rewritten through updateIsilonCredential.
			if(userNameExisting.equals(userName) && passwordExisting.equals(password))
			{
				clusterNameRow = clusterNameDO.getRow( "AUDSyslogServerDetails" );
				 clusterId = (Long) clusterNameRow.get("SERVER_ID");
			}
			else
			{
				updateIsilonCredential(clusterName, userName, password, domainName);
				// The id comes from the row read before the update; the update changes only
				// USERNAME and PASSWORD, so SERVER_ID is unchanged.
				clusterId = (Long) clusterNameRow.get("SERVER_ID");
			}
		}else{
			
			clusterNameDO = CommonUtil.getPersistence().constructDataObject();
			clusterNameRow = new Row("AUDSyslogServerDetails");
			clusterNameRow.set("SERVER_NAME", clusterName);
			clusterNameRow.set("PARSER_CLASS","com.adventnet.sym.adsm.common.server.syslog.parser.SyslogParser");
			clusterNameRow.set("SERVER_TYPE",Long.valueOf(16777216L));
			clusterNameRow.set("DOMAIN_NAME", domainName);
			clusterNameRow.set("OBJECT_GUID","null");
			clusterNameRow.set("USERNAME", userName);
			clusterNameRow.set("PASSWORD", password);
			clusterNameRow.set("IS_CONFIGURED", 0);
			clusterNameDO.addRow( clusterNameRow );
			CommonUtil.getPersistence().add(clusterNameDO);
			// SERVER_ID is never set above, so it is read only after the add has stored the row.
			clusterId = (Long) clusterNameRow.get("SERVER_ID");
		}
		setIsilonCredentials();
		return clusterId;
 	}
	/**
	 * Writes the new user name and password to every row matching this server name and domain,
	 * then rebuilds the cache so lookups see them at once.
	 */
	public static void updateIsilonCredential(String clusterName, String userName, String password, String domainName) throws DataAccessException{
		
		UpdateQuery u=new UpdateQueryImpl("AUDSyslogServerDetails");
		Criteria uC=new Criteria(new Column("AUDSyslogServerDetails","SERVER_NAME"),(Object)clusterName,0);
		uC=uC.and(new Criteria(new Column("AUDSyslogServerDetails","DOMAIN_NAME"),domainName,0));
		u.setCriteria(uC);
		u.setUpdateColumn("USERNAME",userName);
		u.setUpdateColumn("PASSWORD",password);
		CommonUtil.getPersistence().update(u);
		setIsilonCredentials();
		
	}
	/**
	 * Returns quietly only when one row has both this SERVER_ID and this DOMAIN_NAME; for example,
	 * an id that belongs to another domain throws "Access Denied".
	 */
	public static void checkDomain(String clusterId, String domainName) throws Exception{
		
		Criteria uC=new Criteria(new Column("AUDSyslogServerDetails","SERVER_ID"),(Object)clusterId,0);
		uC=uC.and(new Criteria(new Column("AUDSyslogServerDetails","DOMAIN_NAME"),domainName,0));
		DataObject d = CommonUtil.getPersistence().get("AUDSyslogServerDetails", uC);
		if(d.isEmpty()){
			throw new Exception("Access Denied");
		}
	}

	/**
	 * Builds both maps from scratch: fresh empty maps are assigned first and then filled, and any
	 * exception is printed and swallowed, leaving them empty or partly filled but not null.
	 */
	public static void setIsilonCredentials(){
		try{
			isilonCredetialsProps = new HashMap<Long, Properties>();
			zoneVsServerIdMap = new HashMap<String, Long>();
			DataObject zoneNameDO = CommonUtil.getPersistence().get("AUDIsilonZoneDetails", (Criteria) null);
			if (!zoneNameDO.isEmpty()){
				Iterator<Row> iterator = zoneNameDO.getRows("AUDIsilonZoneDetails");
				while(iterator.hasNext()){
					Row zoneRow = iterator.next();
					zoneVsServerIdMap.put((String) zoneRow.get("ZONE_FQDN"),(Long) zoneRow.get("SERVER_ID"));
				}
			}
			// Loads every server row whose SERVER_TYPE is one of two constants; the first is the
			// value addIsilonDetails writes for new rows.
			Criteria criteria = new Criteria(Column.getColumn("AUDSyslogServerDetails", "SERVER_TYPE"),new Long[]{Long.valueOf(16777216L),Long.valueOf(33554432L)},8);
			DataObject clusterNameDO = CommonUtil.getPersistence().get("AUDSyslogServerDetails", criteria);
			if (!clusterNameDO.isEmpty()){
				Iterator<Row> iterator = clusterNameDO.getRows("AUDSyslogServerDetails");
				while(iterator.hasNext()){
					Row clusterNameRow = iterator.next();
					Properties credentials = new Properties();
					credentials.put("CLUSTER_USERNAME",clusterNameRow.get("USERNAME"));
					credentials.put("CLUSTER_PASSWORD",clusterNameRow.get("PASSWORD"));
					isilonCredetialsProps.put((Long) clusterNameRow.get("SERVER_ID"),credentials);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static Properties getIsilonCredentials(String zoneName){
		try{
			// Lazy start: the first lookup builds the cache if no add, update or explicit rebuild
			// has happened yet.
			if(isilonCredetialsProps == null || zoneVsServerIdMap == null){
				setIsilonCredentials();
			}
			if(isilonCredetialsProps == null || zoneVsServerIdMap == null){
				return null;
			}
			// An unknown zone gives a null server id, and looking that up finds no credentials
			// unless a null key was stored, so the caller gets null.
			return isilonCredetialsProps.get(zoneVsServerIdMap.get(zoneName));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
