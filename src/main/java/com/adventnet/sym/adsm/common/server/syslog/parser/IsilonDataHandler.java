/*
 * Caches Isilon cluster data for syslog parsing. It keeps a per-server map of enabled zones, built
 * by joining the zone and syslog-server tables. It also keeps a map of OneFS versions, filled on
 * demand over SSH or, if SSH fails, from the computer details table. A single lazily created
 * instance loads the zone map and credentials on first use. Static helpers turn per-cluster
 * outcomes into status keys in a shared error map, and each replacement of that map writes
 * FETCHING_STATUS to the zone rows of every listed cluster.
 */
package com.adventnet.sym.adsm.common.server.syslog.parser;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.isilon.IsilonHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.isilon.IsilonUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.syslog.SyslogDataHandler;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.sshtools.client.SessionChannelNG;
import com.sshtools.client.SshClient;
import com.sshtools.client.shell.ExpectShell;
import com.sshtools.client.shell.ShellProcess;
import com.sshtools.client.shell.ShellTimeoutException;
import com.sshtools.client.tasks.ShellTask;
import com.sshtools.common.ssh.SshException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IsilonDataHandler {
	/**
	 * Server name to zone ID to that zone's joined row as column name and value, without PASSWORD.
	 * initialiseServerMap replaces this whole map; it never edits it in place.
	 */
	private HashMap<String, HashMap<String, HashMap<String, String>>> serverMap = new HashMap<String, HashMap<String, HashMap<String, String>>>();
	/**
	 * Server name to the version token read from the cluster. getOSversion fills it and
	 * removezones clears one server at a time.
	 */
	private Hashtable<String, String> osVersionMap = new Hashtable<String, String>();
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	/**
	 * Cluster SERVER_ID to a status key or "success". Key -1 holds a message that updateErrMessage
	 * also writes to every cluster whose value is exactly "success". The map is static and public,
	 * so all callers share it.
	 */
	public static Map<Long, String> errMessage = new HashMap<Long, String>();
	public static boolean isUseIsilonUser =false; 
	private static Logger logger = Logger.getLogger(IsilonDataHandler.class.getName());

	/**
	 * The zone map is built before the credentials are set. parseBoolean gives false for anything
	 * but a case-insensitive "true", including a missing parameter.
	 */
	protected IsilonDataHandler() {
		initialiseServerMap();
		IsilonUtil.setIsilonCredentials();
		isUseIsilonUser = Boolean.parseBoolean(ADSMPersUtil.getFileSyMParameter("IS_USE_ISILON_USER"));
	}

	/**
	 * Holder idiom: INSTANCE is built when this nested class is first initialised, which is the
	 * first getInstance call, and the JVM runs that initialisation only once.
	 */
	private static class IsilonDataHandlerHelper {
		private static final IsilonDataHandler INSTANCE = new IsilonDataHandler();
	}

	public static IsilonDataHandler getInstance() {
		return IsilonDataHandlerHelper.INSTANCE;
	}

	public static  Map<Long, String> getErrMessage() {
		return errMessage;
	}

	/**
	 * Replaces the shared map and at once writes its statuses to the zone table. Callers that edit
	 * the map returned by getErrMessage must pass it back here to persist the change.
	 */
	public static void setErrMessage(Map<Long, String> errMes) {
		errMessage = errMes;
		updateErrMessage();
	}

	/**
	 * A miss for any server triggers a reload over every Isilon server. Cached servers are skipped
	 * there, so only the missing ones cost an SSH attempt, and an unreachable server is retried on
	 * every call. The result is null if neither SSH nor the table gives a version.
	 */
	public String getOSversion(String serverName) {
		if ((osVersionMap == null) || osVersionMap.isEmpty()
				|| !osVersionMap.containsKey(serverName)) {
			initialiseOsversionMap();
		}
		return osVersionMap.get(serverName);
	}

	public void setServerMap(
			HashMap<String, HashMap<String, HashMap<String, String>>> serverMap) {
		this.serverMap = serverMap;
	}

	public HashMap<String, HashMap<String, HashMap<String, String>>> getServerMap() {
		return this.serverMap;
	}
	
	public static boolean getisUseIsilonUser() {
		return isUseIsilonUser;
	}

	//To fetch OSversion for NAS  server
	private void initialiseOsversionMap() {
		try {
			DataObject dobject = null;
			Long[] isilonMachineNumbers = {Long.valueOf(16777216L),Long.valueOf(33554432L)};
			// Selects syslog servers whose SERVER_TYPE is one of the two values in the array, the
			// same values getIsilonDO uses.
			Criteria c1 = new Criteria(Column.getColumn("AUDSyslogServerDetails", "SERVER_TYPE"),isilonMachineNumbers, 8);
			
			dobject = CommonUtil.getPersistence().get("AUDSyslogServerDetails", c1);
			String serverName = new String();
			SshClient ssh = null;
			Long clusterId = null;
	
			if (!dobject.isEmpty()) {
				Iterator it = dobject.getRows("AUDSyslogServerDetails");
	
				while (it.hasNext()) {
					Row row = (Row) it.next();
					final String userName = row.get("USERNAME").toString();
					final String password = row.get("PASSWORD").toString();
					String domainName =row.get("DOMAIN_NAME").toString(); 
										serverName = row.get("SERVER_NAME")
							.toString();
					clusterId = (Long) row.get("SERVER_ID");
					
					// Already cached servers are skipped so that only missing versions cost an SSH
					// round trip.
					if ((osVersionMap != null)
							&& osVersionMap.containsKey(serverName)) {
						continue;
					}
	
					try {
	
						/* Create a client */
						ssh = new SshClient(serverName, 22, userName,
								password.toCharArray());
						/* Confirm authentication has succeeded */
						boolean isAuthenticated = ssh.isAuthenticated();
						if (!isAuthenticated) {
							throw new IOException("Authentication failed.");
						}
						final String servname = serverName;
	
						// Runs the OS_COMMAND from the version map stored under "8", with a 30000
						// ms limit. Only the first output line is read: it is split on spaces and
						// the token after "OneFS" is stored. For example, a first line "X OneFS
						// 9.1 Y" stores "9.1".
						ssh.runTask(new ShellTask(ssh) {
							protected void onOpenSession(
									final SessionChannelNG session)
									throws IOException, ShellTimeoutException,
									SshException {
	
								HashMap<String, String> paramMap = new HashMap<String, String>();
								paramMap = SyslogDataHandler.getInstance()
										.getVersionMap("8");
	
								ExpectShell shell = new ExpectShell(this);
								ShellProcess process = shell.executeCommand(paramMap.get("OS_COMMAND"));
	
								
								process.drain();
	
								String output = process.getCommandOutput();
	
								BufferedReader reader = new BufferedReader(new StringReader(output));
			
	 
								String line = reader.readLine();
								if (line != null) {
									String[] tokens = line.split(" ");
									for (int iterator=0;iterator<tokens.length;iterator++) { 
										// search "OneFS" in the array 
										if(tokens[iterator].equals("OneFS")){
											// if found out - pick the osversion and put that in osVersionMap.
			                                osVersionMap.put(servname,tokens[iterator+1]);
			                                          } 
									}
								}
							}
						}, 30000);
	
					}
	
					catch (Exception ex) {
						if(ex.getMessage() != null)
							logger.log(Level.INFO,"Error while initializing osversion map using ssh for the cluster: " + serverName + " . Exception:: " + ex.getMessage());
						else
							logger.log(Level.INFO,"Error while initializing osversion map using ssh for the cluster: " + serverName + " . Exception:: Cluster is unable to communicate from this server");
						
						ex.printStackTrace();
						
						
						// Any SSH failure (authentication, connection, timeout or parsing) falls
						// back to the stored VERSION. Only when that also fails is the cluster
						// marked with the invalid-credentials key, and all statuses are written
						// through setErrMessage.
						boolean isUseCachedResult = initialiseVerisonMapFromTable(serverName,domainName);
						if(!isUseCachedResult)
						{
							Map<Long, String> errMap = getErrMessage(); 
							errMap.put(clusterId, "adap.common.text.status_msg.InvalidCredentials");
							setErrMessage(errMap);
						}
						
					}
	
					finally {
	
						// Disconnects after each row, whether it succeeded or failed, before the
						// next server is tried.
						if (ssh != null) {
							ssh.disconnect();
						}
	
					}
				}
	
			}
	
		} catch (Exception ex) {
			ex.printStackTrace();
			
		}
	}


	
	// returns true if cluster is already added and version is present there , it is used when ssh fails
	private boolean initialiseVerisonMapFromTable(String serverName,String domainName) {
		try {
			// Matches on both NAME and DOMAIN_NAME, and only the first matching row's VERSION is
			// used. Returns false for no row, a null or empty version, or any exception; in those
			// cases the map is left unchanged.
			Criteria criteria=new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "NAME"), serverName, 0);
			Criteria criteria1=criteria.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"), domainName, 0));
			DataObject dataObject=CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", criteria1);
			if(dataObject.isEmpty())
				return false;
			
			Row row = dataObject.getRow("ADSMComputerGeneralDetails");
			String version =(String) row.get("VERSION");
			if(version == null || version.isEmpty())
				return false;
			
			if ((osVersionMap == null)) 
				osVersionMap = new Hashtable<String, String>();
			
			osVersionMap.put(serverName,version);
			logger.log(Level.INFO,"version from table is {0}",row.get("VERSION"));
		
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	// to fetch zoneDetails for zone 
	public void initialiseServerMap() {
		// The new map is swapped in only after every row is read. On an exception setServerMap is
		// never reached, so the previous map stays in use.
		HashMap<String, HashMap<String, HashMap<String, String>>> serMap = new HashMap<String, HashMap<String, HashMap<String, String>>>();
		Connection connection = null;
        DataSet dataSet = null;

		SelectQuery query = new SelectQueryImpl(
				Table.getTable("AUDIsilonZoneDetails"));
		query.addSelectColumn(Column.getColumn(null, "*"));
		Join clusterConfigJoin = new Join("AUDIsilonZoneDetails",
				"AUDSyslogServerDetails", new String[] { "SERVER_ID" },
				new String[] { "SERVER_ID" }, Join.INNER_JOIN);	
		Criteria configuredZone = new Criteria(Column.getColumn("AUDIsilonZoneDetails", "IS_ENABLED"),true, 0);
		query.setCriteria(configuredZone);
		query.addJoin(clusterConfigJoin);
		
		RelationalAPI relationalAPI = RelationalAPI.getInstance();
		try {
			connection = relationalAPI.getConnection();					
			dataSet = relationalAPI.executeQuery(query, connection);

			String serverName = new String();

				while (dataSet.next()) {

					HashMap<String, String> dataMap = new HashMap<String, String>();
					HashMap<String, HashMap<String, String>> idMap = new HashMap<String, HashMap<String, String>>();

					int columncount = dataSet.getColumnCount();
					
					
					
					for (int i = 1; i < columncount; i++) {
						String columnName = dataSet.getColumnName(i);

						// The joined PASSWORD column is left out so that credentials are not held
						// in the cached map.
						if(!columnName.equals("PASSWORD"))
						dataMap.put(columnName, dataSet.getValue(columnName)
								.toString());

					}

					serverName = (String) dataSet.getValue("SERVER_NAME");
					
					String zoneId = (String) dataSet.getValue("ZONE_ID");

					idMap.put(zoneId, dataMap);

					// The first zone of a server stores a fresh inner map, and later zones are
					// added to it. A repeated zone ID for the same server overwrites the earlier
					// row.
					if (serMap.get(serverName) == null) {
						serMap.put(serverName, idMap);

					} else {
						HashMap<String, HashMap<String, String>> temp = new HashMap<String, HashMap<String, String>>();
						temp = serMap.get(serverName);
						temp.put(zoneId, dataMap);

						serMap.put(serverName, temp);
					}
				}

				setServerMap(serMap);
				

		} catch (Exception e) {
			e.printStackTrace();
		}finally {				

			// Each resource is closed in its own try, so a failure closing the data set still lets
			// the connection close.
			try {
				if (dataSet != null)
					dataSet.close();
			} catch (SQLException se) {
				se.printStackTrace();
			}	
			try {
				if (connection != null)
					connection.close();
			} catch (SQLException se) {
				se.printStackTrace();
			}
		}

	}

	/**
	 * Dropping both entries makes the next getOSversion for this server fetch its version again.
	 */
	public void removezones(String server) {

		if (this.serverMap.containsKey(server)) {
			this.serverMap.remove(server);
		}

		if (this.osVersionMap.containsKey(server)) {
			this.osVersionMap.remove(server);
		}

	}

	/**
	 * With a null clusterId no criteria is set, so every row of AUDIsilonZoneDetails is updated. A
	 * status containing "success" anywhere becomes the listening key; any other status is stored
	 * as given. A null status throws inside the try and is only printed.
	 */
	public static void updateisilonzonestatus(String status, Long clusterId) {
		try {
			UpdateQuery u = new UpdateQueryImpl("AUDIsilonZoneDetails");
			Criteria clusterCriteria = null;
			
			if (clusterId != null) {
				clusterCriteria = new Criteria(
				Column.getColumn("AUDIsilonZoneDetails", "SERVER_ID"),
				clusterId, 0);
				u.setCriteria(clusterCriteria);
			}   
			if (status.contains("success"))
				u.setUpdateColumn("FETCHING_STATUS", "adap.common.text.status_msg.listening_syslog");
			else
				u.setUpdateColumn("FETCHING_STATUS", status);
			CommonUtil.getPersistence().update(u);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Entry -1 is never written on its own. For example, {5:"success", -1:"k"} first sets cluster
	 * 5 to the listening key and then overwrites it with "k". The check here uses equals, while
	 * updateisilonzonestatus uses contains.
	 */
	private static void updateErrMessage() {
		Iterator errItr = errMessage.entrySet().iterator();
        while (errItr.hasNext()) {
            final Map.Entry mapElement = (Map.Entry) errItr.next();
            if (!(((Long)mapElement.getKey()).longValue() == -1L)) {
            	updateisilonzonestatus((String)mapElement.getValue(), (Long) mapElement.getKey());
                if(errMessage.containsKey(-1L) && mapElement.getValue().toString().equals("success"))
                updateisilonzonestatus((String)errMessage.get(-1L),(Long)mapElement.getKey());
            }
           
        }
	}

	
	/**
	 * Returns configured servers (IS_CONFIGURED 1) of the two Isilon types. The domain filter is
	 * added only when domainName is non-null.
	 */
	public static DataObject getIsilonDO(String domainName) throws DataAccessException {
		
		Long[] isilonMachineNumbers = {Long.valueOf(16777216L),Long.valueOf(33554432L)};
		SelectQuery query = new SelectQueryImpl(Table.getTable("AUDSyslogServerDetails"));
		Criteria crit3 = null;
		query.addSelectColumn(Column.getColumn(null, "*"));
		final Criteria cri = new Criteria(Column.getColumn("AUDSyslogServerDetails", "IS_CONFIGURED"),Integer.valueOf(1), 0);
		final Criteria crit2 = cri.and(new Criteria(Column.getColumn("AUDSyslogServerDetails", "SERVER_TYPE"), isilonMachineNumbers,8));
		if(domainName != null)
			 crit3 = crit2.and(new Criteria(Column.getColumn("AUDSyslogServerDetails", "DOMAIN_NAME"), domainName, 0));
		query.setCriteria(crit3 != null ? crit3 : crit2);
	
		
		DataObject dbObj=CommonUtil.getPersistence().get(query);
		return dbObj;
	}
	
	/**
	 * Runs for all domains. The old IPs are deleted first, and new ones are added only if the
	 * delete reports "Success" in any case. An exception stops the rest of the loop.
	 */
	public static void updateSyslogIpsSchedule() {
		try {
		
		
		DataObject dbObj = IsilonDataHandler.getIsilonDO(null);
		
		if(!dbObj.isEmpty()){
			 Iterator it = dbObj.getRows("AUDSyslogServerDetails");

		         while (it.hasNext()) {

		     Row r = (Row) it.next();
		     Long clusterId = (Long) r.get("SERVER_ID");

		     // Need to delete old Data and update new set of ipAddresses
		     
		     String message=SyslogDataHandler.deleteIps(clusterId.toString());
		     
		     if(message.equalsIgnoreCase("Success")) {
		    	 
		    	 
		     IsilonHandler.addSyslogIps(clusterId.toString());
		     }
		     

		         }
			
		}
		
	} catch (Exception e) {
		e.printStackTrace();
	}
	
	}
	
	/**
	 * Lists non-deleted computers whose OPERATING_SYSTEM matches OneFS as name and DNS_NAME pairs.
	 * The first pair becomes the default clusterName and clusterDNSName. With no match,
	 * pageInputParams is left untouched.
	 */
	public static void getAvailableClusters(JSONObject pageInputParams, String domainName) {
		try {
			Criteria isilonCriteria = new Criteria(new Column("ADSMComputerGeneralDetails", "OPERATING_SYSTEM"), "OneFS", 2);
			Criteria domainCriteria =  new Criteria(new Column("ADSMComputerGeneralDetails", "DOMAIN_NAME"), domainName, 0);
			domainCriteria = domainCriteria.and(new Criteria(new Column("ADSMComputerGeneralDetails", "IS_DELETED"), Integer.valueOf(0),0));
			DataObject dataObject = null;
			JSONArray retArray = new JSONArray();
			dataObject = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", isilonCriteria.and(domainCriteria));
			for (Iterator<?> iterator = dataObject.getRows("ADSMComputerGeneralDetails"); iterator.hasNext();) {
				Row row = (Row) iterator.next();
				JSONObject jo = new JSONObject();
				jo.put("name", row.get("NAME").toString());
				jo.put("value", row.get("DNS_NAME").toString());  
				retArray.put(jo);
			}

			if (retArray.length() > 0) {

				pageInputParams.put("AvailableClustersList", retArray);
				pageInputParams.put("clusterName", retArray.getJSONObject(0).get("name"));
				pageInputParams.put("clusterDNSName", retArray.getJSONObject(0).get("value"));

			}

		} catch (DataAccessException | JSONException e) {
			e.printStackTrace();

		}
	}
	
	/**
	 * True maps to "success" and false to the No_IpAddress key. setErrMessage then replaces the
	 * whole shared map, which drops earlier entries, including any -1 entry. A null Boolean fails
	 * unboxing and is only printed.
	 */
	public static void updateIsilonMessage(Map<Long, Boolean> hasIp) {
		try {
			Map<Long, String> errMap = new HashMap<Long, String>();
		
			for (Map.Entry mapElement : hasIp.entrySet()) {  
				if((boolean) mapElement.getValue() == true)  
					errMap.put((Long) mapElement.getKey(),"success");  
				else
					errMap.put((Long) mapElement.getKey(),"adap.common.text.status_msg.No_IpAddress");

			}
			setErrMessage(errMap);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	
}
