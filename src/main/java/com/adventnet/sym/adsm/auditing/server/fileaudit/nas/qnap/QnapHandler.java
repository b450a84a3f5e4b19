/*
 * Registers QNAP NAS servers for syslog-based file auditing and reads them back for display.
 * populateTablesforQnap is the entry path. It looks the server up in the computer details table
 * and inserts or refreshes its AUDSyslogServerDetails and AUDIsilonZoneDetails rows depending on
 * license headroom. It then registers the server's shares, maps its resolved IP address and
 * reloads the syslog handler's caches. getConfiguredQnapServers lists configured servers of two
 * type codes, together with zone status and share names, as maps keyed for the client. Most
 * methods catch and print their own exceptions and fall back to a default result.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.nas.qnap;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.fileaudit.FileServerHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.isilon.IsilonHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.sacl.SaclUtil;
import com.adventnet.sym.adsm.auditing.server.monitor.AudFileMonitorCriteriaHandler;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.syslog.SyslogDataHandler;
import com.adventnet.sym.adsm.common.server.syslog.parser.IsilonDataHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public class QnapHandler
{
	/**
	 * Bundle used to turn status message keys into display text for new zone rows.
	 */
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

	
	/**
	 * Returns true when no computer row in the given domain has NAME or DNS_NAME matching
	 * hostName; a DataAccessException is printed and yields false, so a failed lookup reads as a
	 * valid server.
	 */
	public static Boolean isInvalidServer(String hostName,String domainName)
	{
		try{
			Criteria c = new Criteria(new Column("ADSMComputerGeneralDetails","NAME"),hostName,2).or(new Criteria(new Column("ADSMComputerGeneralDetails","DNS_NAME"),hostName,2)).and(new Column("ADSMComputerGeneralDetails","DOMAIN_NAME"),domainName,0);
			DataObject dataObj = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails",c); 
			Row r = dataObj.getRow("ADSMComputerGeneralDetails");
			if(r==null)
			{
				return true;
			}
			else
			{
				return false;
			}
		}catch (DataAccessException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Collects the NAME, COMMON_NAME and DNS_NAME of the matching computer and reports whether any
	 * configured syslog server row has one of them as SERVER_NAME. If no computer matches, the
	 * array holds only nulls; any exception gives false.
	 */
	public static boolean isExistingServer( String hostName, String domainName)
	{
		try {
			DataObject dataObj = null;
			String[] hostNamesForServer=getAllNamesForServer(hostName,domainName);
			Criteria c = new Criteria(new Column("AUDSyslogServerDetails","SERVER_NAME"),hostNamesForServer, 8).and(new Column("AUDSyslogServerDetails","IS_CONFIGURED"),1,0);
			dataObj = CommonUtil.getPersistence().get("AUDSyslogServerDetails",c); 
			Row r = dataObj.getRow("AUDSyslogServerDetails");
			if(r==null)
			{
				return false;
			}
			else
			{
				return true;
			}
		} catch (Exception e) {
		
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Unlike the other lookups here, this one also matches COMMON_NAME. The array always has three
	 * slots in the order NAME, COMMON_NAME, DNS_NAME, and only the first matching row is read.
	 * Slots stay null when no row matches or the query fails.
	 */
	public static String[] getAllNamesForServer(String hostName,String domainName)
	{
		String hostNameForServer[] = new String[3];
		try
		{
			Criteria c = new Criteria(new Column("ADSMComputerGeneralDetails","NAME"),hostName,2).or(new Criteria(new Column("ADSMComputerGeneralDetails","DNS_NAME"),hostName,2)).or(new Criteria(new Column("ADSMComputerGeneralDetails","COMMON_NAME"),hostName,2)).and(new Column("ADSMComputerGeneralDetails","DOMAIN_NAME"),domainName,0);
			DataObject	dataObj = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails",c); 
			if(!dataObj.isEmpty())
			{
				Row r = dataObj.getRow("ADSMComputerGeneralDetails");
				hostNameForServer[0] = (String) r.get("NAME");
				hostNameForServer[1] = (String) r.get("COMMON_NAME");
				hostNameForServer[2] = (String) r.get("DNS_NAME");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return hostNameForServer;
	}
	
	/**
	 * Returns the OBJECT_GUID of the first matching computer; when none matches, reading from the
	 * null row throws, which is caught, so the empty string is returned.
	 */
	public static String getServerGUID(String hostName,String domainName)
	{
		DataObject	dataObj = null;
		String hostGuid = "";
		try
		{
			Criteria c = new Criteria(new Column("ADSMComputerGeneralDetails","NAME"),hostName,2).or(new Criteria(new Column("ADSMComputerGeneralDetails","DNS_NAME"),hostName,2)).and(new Column("ADSMComputerGeneralDetails","DOMAIN_NAME"),domainName,0);
			dataObj = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails",c); 
			Row r = dataObj.getRow("ADSMComputerGeneralDetails");
			hostGuid = (String)r.get("OBJECT_GUID");
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return hostGuid;
	}
	
	/**
	 * The returned value is the clusterId argument unchanged, not the server ID found or created.
	 * Although the method declares Exception, a failure in any step, including IP resolution in
	 * updateSyslogIPMap, is caught and printed here, and the steps after it are skipped.
	 */
	public static Long populateTablesforQnap(String domainName, String clusterName, Long clusterId,ArrayList<String> shareUNCNameList) throws Exception 
	{
		try
		{
			DataObject clusterNameDO = null;
			DataObject clusterNameZO = null;
			Row clusterNameRow;
			Criteria crit = new Criteria(Column.getColumn("AUDSyslogServerDetails","DOMAIN_NAME"),domainName,0);
			Criteria criteria = crit.and(new Criteria(Column.getColumn("AUDSyslogServerDetails","SERVER_NAME"),clusterName,0));
			Criteria criteriaZone = crit.and(new Criteria(Column.getColumn("AUDIsilonZoneDetails","ZONE_NAME"),clusterName,0));
			clusterNameDO = CommonUtil.getPersistence().get("AUDSyslogServerDetails", criteria);
			clusterNameZO = CommonUtil.getPersistence().get("AUDIsilonZoneDetails", criteriaZone);
			Long serverID = null;
			String[] keyString;
			Object[] valuesForKeys;
			// The license count for this type code is compared with the number of NAS servers
			// already configured. A new server is enabled, and an existing one re-enabled, only
			// while licenseCount is greater than enableCount; for example, 5 licenses and 5
			// configured leaves it disabled.
			Integer licenseCount = MSHandler.getLicenseCount(4398046511104L);
			int enableCount = ServerConfigAPI.getConfiguredNasCount();
			if(clusterNameDO.isEmpty())
			{
				String objectGUID = getGUIDFromTable(clusterName,domainName);
				Boolean serverStatus = false;
				Long serverStatusMachineNumber = 4398046511104L;
				String fetchingStatus = rb.getString("adap.common.text.status_msg.syslog_listening_stopped");
				if(licenseCount > enableCount)
				{
					serverStatus = true ;
					serverStatusMachineNumber = 4398046511104L;
					fetchingStatus = "adap.common.text.status_msg.listening_syslog";
				}
				// This check runs after the license check, so a listening syslog handler replaces
				// the status text even for a server left disabled.
				if(SyslogDataHandler.getInstance().getStatus().equals("1"))
				{
					fetchingStatus = rb.getString("adap.common.text.status_msg.listening_syslog");
				}
				keyString = null;
				valuesForKeys = null;
				keyString = new String[]{"SERVER_NAME","PARSER_CLASS","SERVER_TYPE","DOMAIN_NAME","OBJECT_GUID","USERNAME","PASSWORD","IS_CONFIGURED"};
				valuesForKeys = new Object[]{clusterName,"com.adventnet.sym.adsm.common.server.syslog.parser.SyslogQnapParser",serverStatusMachineNumber,domainName,objectGUID,"","",1};
				clusterNameDO = setValuesForRows("AUDSyslogServerDetails",keyString,valuesForKeys);
				// The server row must be stored before getServerID runs so the zone row can
				// reference the SERVER_ID assigned on insert.
				CommonUtil.getPersistence().add(clusterNameDO);
				serverID = getServerID(clusterName);
				if(clusterNameZO.isEmpty())
				{
					keyString = null;
					valuesForKeys = null;
					keyString = new String[]{"SERVER_ID","ZONE_ID","ZONE_NAME","ZONE_FQDN","PATH","IS_CONFIGURED","IS_ENABLED","RECENT_EVENT_TIME","FETCHING_STATUS"};
					// The zone row reuses the cluster name as both zone name and FQDN, takes
					// clusterId as ZONE_ID and starts with a recent-event time of zero.
					valuesForKeys = new Object[]{serverID,clusterId,clusterName,clusterName,"\\\\volume1",Boolean.parseBoolean("true"),serverStatus,0,fetchingStatus };
					clusterNameZO = setValuesForRows("AUDIsilonZoneDetails",keyString,valuesForKeys);
					CommonUtil.getPersistence().add(clusterNameZO);
				}
			}
			else
			{
				// Existing servers are refreshed through IsilonHandler and enabled again only when
				// there is license headroom.
				serverID = getServerID(clusterName);
				IsilonHandler.updatecluster(serverID);
				if(licenseCount > enableCount)
				{
					enableCluster(clusterName);
					IsilonHandler.updatezone(serverID,clusterName);
				}
			}			
			// Shares and the IP map are written for new and existing servers alike, and the server
			// map reload comes last so it sees the rows written above.
			updateQnapShares(domainName,clusterName,shareUNCNameList);
			updateSyslogIPMap(serverID, clusterName);
			IsilonDataHandler.getInstance().initialiseServerMap();

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return (clusterId);
	}
	
	/**
	 * Same lookup as getServerGUID; an unmatched name yields the empty string, which is then
	 * stored as the new server's OBJECT_GUID.
	 */
	private static String getGUIDFromTable(String clusterName,String domainName)
	{
		DataObject dataObj = null;
		String objectGUID ="";
		try{
			Criteria c = new Criteria(new Column("ADSMComputerGeneralDetails","NAME"),clusterName,2).or(new Criteria(new Column("ADSMComputerGeneralDetails","DNS_NAME"),clusterName,2)).and(new Column("ADSMComputerGeneralDetails","DOMAIN_NAME"),domainName,0);
			dataObj = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails",c); 
			Row r = dataObj.getRow("ADSMComputerGeneralDetails");
			objectGUID = (String)r.get("OBJECT_GUID");
		}catch(Exception e) {
			e.printStackTrace();
		}
		return objectGUID;
	}
	
	/**
	 * Builds a one-row DataObject by pairing keyString[i] with valuesForKeys[i], so both arrays
	 * must have the same length and matching order. On failure the result may be null or hold no
	 * row.
	 */
	private static DataObject setValuesForRows(String tablename ,String[] keyString,Object[] valuesForKeys)
	{
		DataObject dataObject = null;
		try
		{
			dataObject = CommonUtil.getPersistence().constructDataObject();
			Row row = new Row(tablename);
			for(int i = 0 ;i < keyString.length;i++)
			{
				row.set(keyString[i],valuesForKeys[i]);
			}
			dataObject.addRow(row);
		}catch(Exception e){
			e.printStackTrace();
		}
		return dataObject;
	}

	/**
	 * Reads the SERVER_ID of the first server row with this exact name, whatever its domain. A
	 * missing row makes row.get throw a NullPointerException, which this DataAccessException catch
	 * does not handle, so it reaches the caller.
	 */
	public static Long getServerID(String clusterName)
	{
		Long serverID = null;
		try {
			DataObject dataObj = DataObjectUtill.getDataObject("AUDSyslogServerDetails","SERVER_NAME",clusterName,0);
			Row row = dataObj.getRow("AUDSyslogServerDetails");
			serverID = (Long) row.get("SERVER_ID");
		} catch (DataAccessException e) {
			e.printStackTrace();
		} 
		return serverID;
	}
	
	/**
	 * Enabling means writing the type code into SERVER_TYPE; only the first row with this name is
	 * rewritten.
	 */
	private static void enableCluster(String clusterName)
	{
		try
		{
			DataObject dataObject = DataObjectUtill.getDataObject("AUDSyslogServerDetails","SERVER_NAME",clusterName,0);
			Row row = dataObject.getRow("AUDSyslogServerDetails");
			row.set("SERVER_TYPE", 4398046511104L);
			dataObject.updateRow(row);
			CommonUtil.getPersistence().update(dataObject);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Packs the server name and share UNC paths into the map both handlers read, with SACL setting
	 * turned off; monitor criteria are added before the file shares are stored.
	 */
	public static void updateQnapShares(String domainName,String clusterName,ArrayList<String> shareUNCNameList)
	{
		Hashtable<String, Object> qnapDetails = new Hashtable<String, Object>();
		qnapDetails.put("domainName",domainName);
		qnapDetails.put("serverName",clusterName);
		qnapDetails.put("LOCATIONS",shareUNCNameList);
		qnapDetails.put("MACHINE_TYPE",4398046511104L);
		qnapDetails.put("setSACL", "false");
		AudFileMonitorCriteriaHandler.addFileServersShares(qnapDetails,false);
		FileServerHandler.addFileShares(qnapDetails,true);
	}

	/**
	 * clusterId here receives a server ID from populateTablesforQnap. The host name is resolved
	 * through DNS, and an unresolvable name throws UnknownHostException before anything is stored.
	 */
	public static void updateSyslogIPMap(Long clusterId, String clusterName) throws Exception
{
	DataObject clusterNameDO = CommonUtil.getPersistence().constructDataObject();
	Row clusterNameRow = new Row("AUDSyslogIpMap");

	clusterNameRow.set("SERVER_ID",clusterId);
	clusterNameRow.set("IP_ADDRESS",InetAddress.getByName(clusterName).getHostAddress());
	clusterNameRow.set("IS_CONFIGURED",true);
	clusterNameDO.addRow(clusterNameRow);

	CommonUtil.getPersistence().add(clusterNameDO);
	// The parser and IP maps are reloaded after the insert so syslog from the new address is
	// recognised, and the listener is then re-applied on its current port.
	String syslogPort = SyslogDataHandler.getInstance().getPort();
	SyslogDataHandler.getInstance().initialiseSyslogParserMap();
	SyslogDataHandler.getInstance().initialiseSyslogIpMap();
	String message = SyslogDataHandler.getInstance().syslogPortUpdate(syslogPort,"1");
	// A non-null message while the handler status is "0" is treated as failure: the message is
	// written to the zone status and thrown. Otherwise the port status is recorded as success.
	if(message != null && SyslogDataHandler.getInstance().getStatus()!= null && SyslogDataHandler.getInstance().getStatus().equals("0")) 
	{
		IsilonDataHandler.updateisilonzonestatus(message,null);
		throw new Exception(message);
	}
	else
	{
		SyslogDataHandler.updatePortStatusInDb(syslogPort, "1","adap.common.text.status_msg.success");
	}
	
}
	/**
	 * Each result row becomes one map built from keyValues and the parallel valuesForEmber array,
	 * so both must keep the same order and length (16). A null domainName lists servers in every
	 * domain and skips the SACL filter box.
	 */
	public static ArrayList<HashMap<String,Object>> getConfiguredQnapServers(String domainName, HashMap addnParamsMap,long[] machineTypes,Integer count)
	{
		ArrayList<HashMap<String,Object>> serverList = new ArrayList<HashMap<String,Object>>();
		String domainNameQuery="AND DOMAIN_NAME = '"+escapeSqlLiteral(domainName)+"'";
		String[] keyValues = {"SERVER_NAME","NAME","DOMAIN_NAME","SERVER_ID","COMPUTER_ID","OBJECT_GUID","IS_REALTIME","MACHINE_TYPE","SERVER_TYPE","MESSAGE","RECENT_EVENT_TIME","EVENT_FETCH_MODE","SHARE_LIST","totalCount","IS_ENABLED","EVENT_FETCH_MODE"}; 
		// Only rows with either of the two type codes and IS_CONFIGURED = 1 are listed.
		String query = "SELECT * FROM AUDSYSLOGSERVERDETAILS WHERE (SERVER_TYPE = "+4398046511104L+" OR SERVER_TYPE = "+8796093022208L+" ) AND IS_CONFIGURED = 1 ";
		if(domainName!=null)
		{
			query = query + domainNameQuery;
		}
		query=addSortCriteria(query,addnParamsMap,domainName);
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		String name ="";
		try
		{
			connection = RelationalAPI.getInstance().getConnection();
			statement = connection.createStatement();
			resultSet = QueryUtil.executeQuery("Getting Configured Servers",statement,query);
			while(resultSet.next())
			{
				HashMap<String,Object> msProps = new HashMap<String,Object>();
				name = resultSet.getString("SERVER_NAME");
				ArrayList<String> shareList = getShareStatus(name,domainName);
				DataObject dataObj = DataObjectUtill.getDataObject("AUDIsilonZoneDetails","SERVER_ID",resultSet.getLong("SERVER_ID"),0);
				Row r = dataObj.getRow("AUDIsilonZoneDetails");
				// SERVER_ID fills both SERVER_ID and COMPUTER_ID, and totalCount is the number of
				// shares. keyValues names EVENT_FETCH_MODE twice, at positions 11 and 15, so the
				// later value 3 overwrites "Syslog" in the map. If a server has no zone row, r is
				// null and the exception ends the listing, keeping the servers already added.
				Object[] valuesForEmber = new Object[]{name,name,resultSet.getString("DOMAIN_NAME"),resultSet.getLong("SERVER_ID"),resultSet.getLong("SERVER_ID"),resultSet.getString("OBJECT_GUID"),true,resultSet.getString("SERVER_TYPE"),resultSet.getString("SERVER_TYPE"),r.get("FETCHING_STATUS"),r.get("RECENT_EVENT_TIME"),"Syslog",shareList,shareList.size(),true,3};
				// Index 14 is IS_ENABLED, which is true only when SERVER_TYPE equals the first
				// type code.
				if(Long.parseLong(resultSet.getString("SERVER_TYPE"))==4398046511104L)
				{
					valuesForEmber[14] = true;
				}
				else
				{
					valuesForEmber[14] = false;
				}
				msProps = setValuesForClientSide(msProps,keyValues,valuesForEmber);
				if(domainName != null)
				{
					msProps =SaclUtil.getShareSACLFilterBox(msProps,name,domainName, shareList);
					((JSONObject)msProps.get("objects")).put("show_apply_sacl", false);
				}
				//For QNAP
				msProps.put("EVENT_FETCH_MODE", 3);
				// EVENT_FETCH_MODE is set to 3 again after the SACL filter box has been merged in.
				serverList.add(msProps);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		finally
		{
			try
			{
				resultSet.close();
				statement.close();
				connection.close();
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return serverList;
	}

	/**
	 * Sorting by SERVER_NAME appends an ORDER BY to the given query. Any other sortColumn replaces
	 * the query with a join on the zone table ordered by RECENT_EVENT_TIME. Any order other than
	 * ASC, compared case-insensitively, sorts descending. A missing map, column or order throws,
	 * is caught, and the query built so far is returned.
	 */
	private static String addSortCriteria(String query ,HashMap addnParamsMap,String domainName)
	{
		try{
			String sortColumn =(String) addnParamsMap.get("sortColumn");
			String sortOrder = (String)addnParamsMap.get("sortOrder");
			if(sortColumn.equalsIgnoreCase("SERVER_NAME"))
			{
				query = query + " ORDER BY SERVER_NAME";
				if(sortOrder.equalsIgnoreCase("ASC"))
				{
					query = query +" ASC";
				}
				else
				{
					query = query + " DESC";
				}
			}
			else
			{
				// Because the passed-in query is discarded, the join version rebuilds the domain
				// filter itself with table-qualified columns.
				query = "SELECT * FROM AUDSYSLOGSERVERDETAILS AS AUDSYSLOGSERVERDETAILS JOIN AUDISILONZONEDETAILS AS AUDISILONZONEDETAILS ON AUDSYSLOGSERVERDETAILS .SERVER_ID = AUDISILONZONEDETAILS .SERVER_ID " +
						"WHERE (AUDSYSLOGSERVERDETAILS.SERVER_TYPE = "+4398046511104L+" OR AUDSYSLOGSERVERDETAILS.SERVER_TYPE = "+8796093022208L+" ) AND " +
						"AUDSYSLOGSERVERDETAILS.IS_CONFIGURED = 1";
				if(domainName!=null)
				{
					query = query+ " AND AUDSYSLOGSERVERDETAILS.DOMAIN_NAME = '"+escapeSqlLiteral(domainName)+"'"; 
				}
				query = query +" ORDER BY AUDISILONZONEDETAILS.RECENT_EVENT_TIME ";
				if(sortOrder.equalsIgnoreCase("ASC"))
				{
					query = query +" ASC";
				}
				else
				{
					query = query + " DESC";
				}
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return query;
	}

	// Doubles single quotes so the value can be placed inside a quoted SQL literal
	private static String escapeSqlLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Puts each keyValues[i] to valuesForEmber[i] into msProps and returns the same map; a
	 * repeated key keeps its last value.
	 */
	private static HashMap<String,Object> setValuesForClientSide(HashMap<String,Object> msProps,String[] keyValues,Object[] valuesForEmber)
	{
		for(int i =0 ;i < keyValues.length;i++)
		{
			msProps.put(keyValues[i],valuesForEmber[i]);
		}
		return msProps;
	}

	


	/**
	 * Gathers the criteria IDs of the server's shares and returns the distinct SHARE_NAME values
	 * of matching monitor rows in first-seen order. A failure returns whatever was collected so
	 * far, possibly an empty list.
	 */
	public static ArrayList<String> getShareStatus(String serverName,String domainName)
	{
		DataObject dataObject = null;
		ArrayList<String> shareList = new ArrayList<String>();
		ArrayList<String> shareListCheck = new ArrayList<String>();
		try
		{
			ArrayList<Long> criteriaIdList=FileServerHandler.getShareCriteriaId(serverName,domainName);			
			dataObject = DataObjectUtill.getDataObject("AUDFileMonitorShares","CRITERIA_ID",criteriaIdList.toArray(new Long[criteriaIdList.size()]),8);  
			Iterator<?> iterator = dataObject.getRows("AUDFileMonitorShares");
			while(iterator.hasNext())
			{
				Row row = (Row) iterator.next();
				String shareName = (String)row.get("SHARE_NAME");
				// shareListCheck holds the same names as shareList and serves only this duplicate
				// check; for example, rows A, B, A yield [A, B].
				if(!shareListCheck.contains(shareName))
				{
					shareList.add(shareName);
					shareListCheck.add(shareName);
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return shareList;
	}

	/**
	 * Resolves the SID for an event's user. luser decides the path, but the lookup itself uses
	 * ClientUsername, DomainName and ServerName from the event. A missing key throws, is caught,
	 * and null is returned.
	 */
	public static String getSIDFromName(HashMap<String, Object> eventTbl)
	{
		String userSID =null;
		try
		{
			if(eventTbl.get("luser").toString().contains("\\"))
			{
				String columnName = "SAM_ACCOUNT_NAME";
				// A luser containing both a backslash and "@" is looked up by LOGON_NAME, while
				// "DOM\bob" uses SAM_ACCOUNT_NAME. Percent signs and braces are stripped from the
				// returned SID.
				if(eventTbl.get("luser").toString().contains("@"))
				{
					columnName = "LOGON_NAME";
				}
				userSID = ADAPObjectCacheAPI.getInstance().getObjectAttrFromLogonName(eventTbl.get("DomainName").toString(), columnName, eventTbl.get("ClientUsername").toString(), "SID_STRING",
						"user", eventTbl.get("ServerName").toString()).replace("%", "").replace("{", "").replace("}", "");
			}
			else
			{
				// A luser without a backslash gets this fixed SID instead of a directory lookup.
				userSID  = "S-1-22-1-0";
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return userSID;
	}
}
