/*
 * Discovers the instances of an Oracle RAC cluster and collects cluster-level attributes over a
 * JDBC connection supplied in the properties, and returns everything as one text block plus a map
 * of collection errors. getData first reads each instance's listener settings and emits one
 * child-resource row for every instance with no existing monitor. It can also map existing
 * instance monitors under the RAC resource and register cluster hosts as nodes. It then appends
 * key=value attributes through executeQuery and a per-node CPU and memory table.
 * updateServiceNameForExistingInstances, checkInManagedObject and checkAndAddOracleRACNodes query
 * and update the product's own tables through AMConnectionPool, not the monitored database.
 */
package com.adventnet.appmanager.server.oracle.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.Discovery;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.IPV6Util;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.topodb.Node;
import com.calvodex.appmanager.util.OracleDBConnectionUtil;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class OracleRACMonitoring {
	/**
	 * Keys used in the dcErrors map; executeQuery writes them and the caller reads them from the
	 * "dcErrors" entry of the returned map.
	 */
	public static final String DBNOTOPENERROR = "DBNOTOPENERROR";
	public static final String DBSOCKETREADTIMEOUT = "DBSOCKETREADTIMEOUT";
	public static final String DBSQLTIMEOUT = "DBSQLTIMEOUT";
	
	/**
	 * Builds the result in two parts: "toReturn" holds the sectioned text (child-resource rows,
	 * attribute lines, the RACInstanceHostDetails table or error lines) and "dcErrors" holds error
	 * keys. The connection in props is closed before returning, so the caller must not reuse it.
	 */
	public Map<String, Object> getData(Properties props) {
		Map<String, Object> retOutput = new HashMap<String, Object>();
		Map<String, String> dcErrors = new HashMap<String, String>();
		long dcStartTime = System.currentTimeMillis();
		// resourceid and port must be numeric; a missing or non-numeric value throws here, before
		// the try block, so the exception reaches the caller.
		int resourceid = Integer.parseInt(props.getProperty("resourceid"));
		String serviceName = props.getProperty("instance");
		int oracleRACPort = Integer.parseInt(props.getProperty("port"));
		String discoverOracleRACNodes = props.getProperty("discoverOracleRACNodes");
		// Only a case-insensitive "true" enables the TCPS filter applied to listener strings
		// below.
		boolean isSSLEnabled = "true".equalsIgnoreCase(props.getProperty("SSLEnabled")) ? true : false;
		ResultSet rs = null;
		Statement stmt = null;
		Connection con = null;
		StringBuffer toReturn = new StringBuffer();
		boolean queryPermissionError = false;
		String queryPermissionErrorMessage = "Unable to execute the below Queries as the user specified does not have proper privileges :";
		try {
			// A null connection selects the error branch at the end, which reports props "error"
			// instead of collecting data.
			con = (Connection) props.get("Connection");
			if(con != null){
				stmt =con.createStatement();
				// Maps inst_id to that instance's listener_networks value with all spaces removed;
				// both listener loops use it to drop listener entries already listed there.
				Map<Integer, String> listenerMap = new HashMap<>();
				try {
					//Getting the listener information map		   
					rs = stmt.executeQuery("select inst_id,value from gv$parameter where name='listener_networks'");
					while (rs.next()){
						String temp = rs.getString("value");
						if(temp != null){
							listenerMap.put(rs.getInt("inst_id"), temp.replaceAll(" ", ""));
						}
					}
					rs.close();
					// Reusing the same Statement for the next query is valid only because the
					// previous ResultSet was closed just above. Joins each instance's host name
					// with its LOCAL LISTENER address string.
					rs = stmt.executeQuery("SELECT a.inst_id, a.host_name, b.value as listenerconfigstr FROM (select inst_id, host_name from gv$instance)a, (select inst_id, value from GV$LISTENER_NETWORK where TYPE='LOCAL LISTENER')b where a.INST_ID=b.INST_ID");					
					//childresource having ORACLE-DB-server
					toReturn.append("<--childresource ORACLE-DB-server starts-->\n");
					// Header of the pipe-separated child rows; each row appended below must keep
					// exactly this column order and count.
					toReturn.append("Resource Name|Display Name|@Argument-host|@Argument-netmask|@Argument-resolveDNS|@Argument-port|@Argument-CredentialDetails|@Argument-cmValue|@Argument-username|@Argument-password|@Argument-instance|@Argument-SSLEnabled|@Argument-discoverPDB|@Argument-oracleSocketTimeout|@Argument-oracleQueryTimeout|@Argument-isCDB|@Argument-allowEdit\n");
					// Accepts any value Boolean.valueOf treats as true, or "Yes" in any case.
					boolean mapExistingMonitors = (Boolean.valueOf(props.getProperty("mapExistingOracleInstances")) || "Yes".equalsIgnoreCase(props.getProperty("mapExistingOracleInstances"))) ? true : false;
					List<Long> existingResIDs = new ArrayList<Long>();
					// One candidate child monitor per listener row; a row is skipped when its
					// listener string is null, lacks TCPS while SSL is on, or is contained in that
					// instance's listener_networks value.
					while (rs.next()) {
						int instId = rs.getInt("inst_id");
						String nodeIPOrHost = rs.getString("host_name");
						String listenerMapConfig = listenerMap.get(instId);
						String listenerConfigString = rs.getString("listenerconfigstr");
						if(listenerConfigString == null){
							AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] Listener config string is null for the resourceid : "+resourceid+", hostName : "+props.getProperty("host")+", user : "+props.getProperty("username")+", instanceName : "+props.getProperty("instance")+", port : "+oracleRACPort);
							continue; //If Listener config string itself is null, skip add entry
						}else if((isSSLEnabled && listenerConfigString.indexOf("TCPS") == -1) || ((listenerMapConfig != null) && listenerMapConfig.contains(listenerConfigString))){//listenerMapConfig.contains(listenerConfigString) is to skip duplicate Listener entries            	
							continue;
						}
						// Spaces are removed so that the "HOST=" and "PORT=" searches match
						// strings written with spaces around the equals sign.
						listenerConfigString = listenerConfigString.replaceAll(" ", "");
						
						String listenerConfigStringPort = listenerConfigString;
						
						// Drop everything before HOST= and PORT= so that their values can be read
						String firstNchars = listenerConfigString.indexOf("HOST=") != -1 ? listenerConfigString.substring(0, listenerConfigString.indexOf("HOST=")) : "";
						String firstNcharsPort = listenerConfigStringPort.indexOf("PORT=") != -1 ? listenerConfigStringPort.substring(0, listenerConfigStringPort.indexOf("PORT=")) : "";
						listenerConfigString = StringUtils.removeStart(listenerConfigString,firstNchars);
						int startIndex = listenerConfigString.indexOf("HOST=");
						// After the prefix is removed, the string begins with "HOST=", so the
						// first ")" ends the host value: "HOST=node1-vip)..." gives endIndex 14.
						int endIndex = listenerConfigString.indexOf(")");
						String nodeVIP = null;
						if(startIndex != -1 && endIndex != -1) {
							// Skips the five characters of "HOST="; in the example, substring(5,
							// 14) is "node1-vip".
							nodeVIP = listenerConfigString.substring(startIndex+5, endIndex);
							listenerConfigStringPort = StringUtils.removeStart(listenerConfigStringPort,firstNcharsPort);
							startIndex = listenerConfigStringPort.indexOf("PORT=");
							endIndex = listenerConfigStringPort.indexOf(")");
							int oracleInstancePort = -1;
							if(startIndex != -1 && endIndex != -1) {
								// Same cut for the port: "PORT=1521))" gives substring(5, 9),
								// which is "1521". A non-numeric value throws, and the catch below
								// abandons the rest of the child section.
								oracleInstancePort = Integer.parseInt(listenerConfigStringPort.substring(startIndex+5, endIndex));
							}else{
								AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] Unable to parse the port from the local listener configuration : " 
									+ listenerConfigString +  " for the resourceid : " + resourceid+", hostName : "+props.getProperty("host")+", user : "+props.getProperty("username")+", instanceName : "+serviceName+", port : "+oracleRACPort );
								continue;
							}
							if(oracleInstancePort == -1) {
								continue;
							}
							AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] Oracle instance details for the resourceid : " + resourceid + " => inst_id: " + instId 
									+ ", nodeIPOrHost: "+ nodeIPOrHost + ", nodeVIP: "+ nodeVIP + ", oracleInstancePort: "+ oracleInstancePort);
							
							// True when a child of this RAC resource already has this host and
							// either the RAC port or the instance port; that child's instance name
							// is also updated there if it differs.
							boolean isMonitorExistsInRAC = updateServiceNameForExistingInstances(resourceid, nodeVIP, serviceName, oracleRACPort, oracleInstancePort);
							if(!isMonitorExistsInRAC) {
								// instanceProps is the same object as props, so host and port are
								// overwritten in props itself and stay changed for later rows, log
								// lines and the rows built from props.
								Properties instanceProps = props;
								instanceProps.put("host",nodeVIP);
								instanceProps.put("port",String.valueOf(oracleInstancePort));
								instanceProps.put("instance",props.getProperty("instance"));
								
								//To check if any monitor already exixts with same host and port and oracle instance name combination
								boolean existAsOracleMonitor = NewMonitorUtil.checkIfMonitorAlreadyExists(instanceProps, "Oracle", false, true, -1,false,false);
								if(!existAsOracleMonitor){
									AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] Adding Oracle RAC instance for the resourceid : " + resourceid 
											+ " => " + resourceid+" with the details: inst_id: " + instId + ", nodeIPOrHost: "+ nodeIPOrHost + ", nodeVIP: "+ nodeVIP + ", port: "+ oracleInstancePort);
									
									// Display name is "<nodeVIP>_<instance>", and host and port
									// come from the listener string. Every other column is copied
									// from props, and allowEdit is always "false".
									toReturn.append((props.getProperty("resourcename"))).append("|")
									.append(nodeVIP).append("_").append(props.getProperty("instance")).append("|")
									.append(nodeVIP).append("|").append(props.getProperty("netmask")).append("|")
									.append(props.getProperty("resolveDNS")).append("|").append(oracleInstancePort).append("|")
									.append(props.getProperty("CredentialDetails")).append("|").append(props.getProperty("cmValue")).append("|")
									.append(props.getProperty("username")).append("|").append(props.getProperty("password")).append("|")
									.append(props.getProperty("instance")).append("|").append(props.getProperty("SSLEnabled")).append("|")
									.append(props.getProperty("discoverPDB")).append("|").append(props.getProperty("oracleSocketTimeout")).append("|")
									.append(props.getProperty("oracleQueryTimeout")).append("|")
									.append(props.getProperty("isCDB")).append("|")
									.append("false").append("|")
									//allowEdit
									.append("\n");
								}else if(mapExistingMonitors) {
									//The Oracle instance already exists as an individual monitor, so map it as a child of the Oracle RAC monitor
									
									int existingResID = Integer.parseInt(props.getProperty("EXISTING-RESID"));									
									// EXISTING-RESID is parsed from props; if it is absent,
									// parseInt throws and the outer catch ends the child section
									// without its end marker. Each id is also kept for the
									// oldest-monitor lookup after the loop.
									existingResIDs.add((long) existingResID);
									// Mapping and dependency setup run only once per parent and
									// child pair, so repeated collections add no duplicate
									// mappings.
									if(!DBUtil.isParentChildMapped(resourceid, existingResID)) {
										DBUtil.insertParentChildMapper(resourceid, existingResID);
										AMAttributesDependencyAdder attributesDependencyAdder=new AMAttributesDependencyAdder();
										attributesDependencyAdder.addDependentAttributes(resourceid, existingResID);
									}									
								}
							}
							
							// Runs for every parsed instance, whether or not it was added as a
							// child, so cluster hosts are registered even when their instance
							// monitors already exist.
							checkAndAddOracleRACNodes(discoverOracleRACNodes, nodeIPOrHost, resourceid);
						}else{
							AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] Unable to parse the hostName from the local listener configuration : " 
									+ listenerConfigString +  " for the resourceid : " + resourceid+", hostName : "+props.getProperty("host")+", user : "+props.getProperty("username")+", instanceName : "+serviceName+", port : "+oracleRACPort );
						}
					}
					
					// After the loop, picks one of the mapped existing monitors through
					// OracleDBConnectionUtil; an empty id list is passed unchanged.
					if(mapExistingMonitors) {
						OracleDBConnectionUtil oracleConnectionUtil = new OracleDBConnectionUtil();
						long resourceIDFromMap = oracleConnectionUtil.getOldestRACTypeOracleResID(con, existingResIDs);
						
						//Map theCommonDataContainerID of existing Oracle monitor to Oracle RAC monitor
						if(resourceIDFromMap != 0l) {
							// A returned id of 0 is treated as no match; otherwise that monitor's
							// resource id is passed to checkAndUpdateCommonDataContainerResID.
							oracleConnectionUtil.checkAndUpdateCommonDataContainerResID((int)resourceIDFromMap, false, false);
							AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] Existing Oracle monitor::resourceid "+resourceIDFromMap
									+" is mapped to its ORACLE-RAC monitor::resourceid "+resourceid
									+", hostName : "+props.getProperty("host")+", user : "+props.getProperty("username")+", instanceName : "+props.getProperty("instance")+", port : "+oracleRACPort );
						}
					}
					
					// The end marker is written only if the whole child section completed; any
					// exception above leaves the section unterminated.
					toReturn.append("<--childresource ORACLE-DB-server ends-->\n");
				} catch (Exception e) {
					AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] Error while adding Oracle instance of the RAC, resourceid : "+resourceid+", hostName : "+props.getProperty("host")+", user : "+props.getProperty("username")+", port : "+oracleRACPort+", Message => "+e.getMessage());
					if(e.getMessage() != null && e.getMessage().equalsIgnoreCase("ORA-009422: table or view does not exist")){
						dcErrors.put("QUERYPERMISSIONERROR",e.getMessage());
					}
					e.printStackTrace();
				}finally {
					// Closes the instance-list result set here because rs is reassigned by the
					// host-details query further down.
					if(rs != null) {
						try {
							rs.close();
						}catch (Exception e) {
							e.printStackTrace();
						}						
					}
				}
				
				//For ORACLE RAC monitor attributes
				String sql = "SELECT value as RemoteListener FROM gv$parameter WHERE name LIKE '%remote_listener%'";
				// Each call appends at most one "name=value" line and shares dcErrors, so a socket
				// timeout in one call suppresses every later call in this run.
				executeQuery(resourceid, stmt, sql, "RemoteListener", toReturn, dcErrors, queryPermissionError, queryPermissionErrorMessage, props);
				
				sql = "select count(inst_id) as NodeCount from gv$instance";
				executeQuery(resourceid, stmt, sql, "NodeCount", toReturn, dcErrors, queryPermissionError, queryPermissionErrorMessage, props);
				
				sql = "SELECT COUNT(NAME) SharedDisksCount FROM V$ASM_DISKGROUP";
				executeQuery(resourceid, stmt, sql, "SharedDisksCount", toReturn, dcErrors, queryPermissionError, queryPermissionErrorMessage, props);
				
				sql = "SELECT BANNER as OracleVersion FROM V$VERSION";
				executeQuery(resourceid, stmt, sql, "OracleVersion", toReturn, dcErrors, queryPermissionError, queryPermissionErrorMessage, props);
				
				sql = "SELECT GLOBAL_NAME as GlobalDBName FROM GLOBAL_NAME";
				executeQuery(resourceid, stmt, sql, "GlobalDBName", toReturn, dcErrors, queryPermissionError, queryPermissionErrorMessage, props);
				
				sql = "SELECT SUM(TOTAL_SIZE)/(1024*1024) as PluggableDBSize FROM v$pdbs";
				executeQuery(resourceid, stmt, sql, "PluggableDBSize", toReturn, dcErrors, queryPermissionError, queryPermissionErrorMessage, props);
				
				sql = "select SYS_CONTEXT('USERENV','ORACLE_HOME') as OracleHome from dual";
				executeQuery(resourceid, stmt, sql, "OracleHome", toReturn, dcErrors, queryPermissionError, queryPermissionErrorMessage, props);
				
				try {
					// Computes a CPU busy percentage from BUSY_TIME and IDLE_TIME (busy 300 and
					// idle 700 give 30) and a memory percentage from the PHYSICAL_MEMORY_BYTES and
					// FREE_MEMORY_BYTES rows, grouped per interconnect address, container,
					// instance and host, then joins the two on those keys.
					String sqlQuery = "SELECT distinct row1.cpu_utilization, row2.memory_utilization, row1.ip_address, row1.value as listenerconfigstr, row1.inst_id,row1.host_name FROM (SELECT (SUM(busy.value) / (SUM(busy.value) + SUM(idle.value))) * 100 AS cpu_utilization, li.value, c.con_id, li.inst_id, ip_address, inst.host_name FROM gv$osstat busy JOIN gv$osstat idle ON busy.con_id = idle.con_id JOIN gv$cluster_interconnects c ON busy.con_id = c.con_id JOIN gv$listener_network li ON c.inst_id = li.inst_id AND li.type = 'LOCAL LISTENER' join gv$instance inst on li.inst_id=inst.inst_id WHERE busy.stat_name = 'BUSY_TIME' AND idle.stat_name = 'IDLE_TIME' GROUP BY ip_address, c.con_id, li.value, li.inst_id,inst.host_name) row1 JOIN (SELECT (SUM(used.value) / SUM(total.value)) * 100 AS memory_utilization, li.value, c.con_id, li.inst_id, ip_address,inst.host_name FROM gv$osstat total JOIN gv$osstat used ON total.con_id = used.con_id JOIN gv$cluster_interconnects c ON c.con_id = used.con_id JOIN gv$listener_network li ON c.inst_id = li.inst_id AND li.type = 'LOCAL LISTENER' join gv$instance inst on li.inst_id=inst.inst_id WHERE total.stat_name = 'PHYSICAL_MEMORY_BYTES' AND used.stat_name = 'FREE_MEMORY_BYTES' GROUP BY ip_address, c.con_id, li.value, li.inst_id,inst.host_name) row2 ON row1.ip_address = row2.ip_address AND row1.con_id = row2.con_id AND row1.inst_id = row2.inst_id AND row1.host_name=row2.host_name";
					rs = stmt.executeQuery(sqlQuery);
					// The table header and rows use tab plus pipe as separators; the header's
					// column order must match the five values appended per row.
					toReturn.append("<--table RACInstanceHostDetails starts-->\n");
					toReturn.append("CPUUtilization\t|MemoryUtilization\t|InterconnectIP\t|NodeName\t|NodeIPOrHostName\n");
					while (rs.next()) {
						// A per-row try keeps one bad row from stopping the table; the outer catch
						// covers failures of the query itself, which leave the table without its
						// end marker.
						try{
							int instId = rs.getInt("inst_id");
							String nodeIPOrHost = rs.getString("host_name");
							String listenerMapConfig = listenerMap.get(instId);
							String listenerConfigString = rs.getString("listenerconfigstr");
							if(listenerConfigString == null){
								AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] RACInstanceHostDetails => Listener config string is null for the resourceid : "+resourceid+", hostName : "+props.getProperty("host")+", user : "+props.getProperty("username")+", instanceName : "+props.getProperty("instance")+", port : "+oracleRACPort);
								continue; //If Listener config string itself is null, skip add entry
							}else if((isSSLEnabled && listenerConfigString.indexOf("TCPS") == -1) || ((listenerMapConfig != null) && listenerMapConfig.contains(listenerConfigString))){//listenerMapConfig.contains(listenerConfigString) is to skip duplicate Listener entries            	
								continue;
							}
							listenerConfigString = listenerConfigString.replaceAll(" ", "");							
							// Drop everything before HOST= so that its value can be read
							String firstNchars = listenerConfigString.indexOf("HOST=") != -1 ? listenerConfigString.substring(0, listenerConfigString.indexOf("HOST=")) : "";
							listenerConfigString = StringUtils.removeStart(listenerConfigString,firstNchars);
							int startIndex = listenerConfigString.indexOf("HOST=");
							int endIndex = listenerConfigString.indexOf(")");
							String nodeVIP = null;
							if(startIndex != -1 && endIndex != -1) {
								nodeVIP = listenerConfigString.substring(startIndex+5, endIndex);
								AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] RACInstanceHostDetails => resourceid : "+resourceid+", rs.getFloat(\"cpu_utilization\") : "+rs.getFloat("cpu_utilization")+", rs.getFloat(\"memory_utilization\") : "+rs.getFloat("memory_utilization")+", rs.getString(\"ip_address\") : "+rs.getString("ip_address")+", nodeVIP : "+nodeVIP);
								// Row columns are CPU, memory, interconnect IP, the host parsed
								// from the listener string (the VIP) and the instance's host_name.
								toReturn.append(rs.getFloat("cpu_utilization"));
								toReturn.append("\t");
								toReturn.append("|");
								toReturn.append(rs.getFloat("memory_utilization")+"");
								toReturn.append("\t");
								toReturn.append("|");
								toReturn.append(rs.getString("ip_address"));
								toReturn.append("\t");
								toReturn.append("|");
								toReturn.append(nodeVIP); //VIP
								toReturn.append("\t");
								toReturn.append("|");
								toReturn.append(nodeIPOrHost);
								toReturn.append("\n");
							}else{
								AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] RACInstanceHostDetails => Unable to parse the hostName from the local listener configuration : " 
										+ rs.getString("listenerconfigstr") +  " for the resourceid : " + resourceid+", hostName : "+props.getProperty("host")+", user : "+props.getProperty("username")+", instanceName : "+props.getProperty("instance")+", port : "+oracleRACPort );
							}
						} catch (Exception e) {
							// The row is dropped and the loop continues with the next row.
							AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] : Some Problem in parsing RACInstanceHostDetails for ORACLE-RAC ResourceID :" + resourceid  + " with error message " + e.getMessage());
							e.printStackTrace();
						}
					}
					toReturn.append("<--table RACInstanceHostDetails ends-->\n");
				} catch (Exception e) {
					AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] : Some Problem in collecting RACInstanceHostDetails for ORACLE-RAC ResourceID :" + resourceid  + " with error message " + e.getMessage());
					e.printStackTrace();
				}
				
				if(queryPermissionError){
					toReturn.append("script_message="+queryPermissionErrorMessage+"\n");
				}
			}else{
				// With no connection, the props "error" text is reported as both script and custom
				// collection error, each with code "error".
				toReturn.append("script_message=" + props.getProperty("error")+ "\n");
				toReturn.append("script_code=error" + "\n");
	
				toReturn.append("custom_dc_error_message=" + props.getProperty("error")+ "\n");
				toReturn.append("custom_dc_error_code=error" + "\n");

				// An extra "error=" line is added only when authentication is "failed" and
				// availability is "0"; both are compared as objects, so they must be stored as
				// strings.
				if("failed".equals(props.get("authentication"))&& "0".equals(props.get("availability"))){
					toReturn.append("error="+props.getProperty("error")+"<br>\n");
				}
				AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] DataCollection returned when connection is null for Id::"+resourceid);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.logOracleMonitorError(ApplnMonitorUtil.getString(" ERROR FROM ORACLE DATA COLLECTOR for " + resourceid + " running at port "+oracleRACPort), ex);
		} finally {
			// Closes the result set, statement and the caller's connection in that order; a
			// failure closing one skips the rest.
			try {
				if(rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if(con != null){
					con.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		long dcEndTime = System.currentTimeMillis();
		AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] DataCollection for " + resourceid + " running at port "+oracleRACPort+" started @ "+FormatUtil.formatDT(String.valueOf(dcStartTime))+" completed @"+FormatUtil.formatDT(String.valueOf(dcEndTime))+" and took "+(dcEndTime - dcStartTime)+" ms");
		// Both entries are always present, even when collection failed early.
		retOutput.put("toReturn", toReturn.toString());
		retOutput.put("dcErrors", dcErrors);
		return retOutput;
	}
	
	/**
	 * Runs one single-value query and appends "attrName=value" from the first row, where attrName
	 * must also be the column alias. No row appends nothing. ORA errors are translated into
	 * dcErrors keys.
	 */
	private void executeQuery(int resourceid, Statement stmt, String sql, String attrName, StringBuffer toReturn, Map<String, String> dcErrors, boolean queryPermissionError, String queryPermissionErrorMessage, Properties props){
		// A recorded socket read timeout turns every later call into a no-op for this collection
		// run.
		if(dcErrors.get(DBSOCKETREADTIMEOUT) == null){
			long beforequery = System.currentTimeMillis();
			ResultSet rs = null;
			try {
				rs = stmt.executeQuery(sql);
				long querytime = (System.currentTimeMillis() - beforequery);
				// Queries slower than 10000 ms are logged at debug level, others at info; the
				// seconds shown are whole seconds, so 9999 ms prints 0.
				if(querytime > 10000){
					AMLog.logOracleMonitorDebug("[OracleRACMonitoring executeQuery] Query execution in the oracle server took "+(querytime/1000)+" seconds for the oracle running in "+props.getProperty("host")+" at port: "+props.getProperty("port")+" while using the instance name: "+props.getProperty("instancename")+" for user name: "+props.getProperty("username")+" with ResourceID "+resourceid +" while excuting this query: "+sql);
				}else{
					AMLog.logOracleMonitorInfo("[OracleRACMonitoring executeQuery] Query execution in the oracle server took "+(querytime/1000)+" seconds for the oracle running in "+props.getProperty("host")+" at port: "+props.getProperty("port")+" while using the instance name: "+props.getProperty("instance")+" for user name: "+props.getProperty("username")+" with ResourceID "+resourceid +" while excuting this query: "+sql);
				}
				// Only the first row is read; a null column prints as "attrName=null".
				if (rs.next()){
					toReturn.append(attrName+"=" + rs.getString(attrName) + "\n");
				}
			} catch (Exception e) {
				e.printStackTrace();
				String error = e.getMessage();
				AMLog.logOracleMonitorDebug("[OracleRACMonitoring executeQuery] Query execution failed for oracle running in "+props.getProperty("host")+" at port: "+props.getProperty("port")+" while using the instance name: "+props.getProperty("instance")+" for user name: "+props.getProperty("username")+" with ResourceID "+resourceid +" while excuting this query: "+sql+" with an error message: "+error);
				// ORA-01219 is recorded under DBNOTOPENERROR. ORA-00942 changes only the local
				// copies of the flag and message, and the error text becomes "<br>" plus the
				// query.
				if(error.indexOf("ORA-01219") != -1){
					dcErrors.put(DBNOTOPENERROR,DBNOTOPENERROR);
				}else if(error.indexOf("ORA-00942") != -1){
					queryPermissionError = true;
					error = "<br>"+sql;
					queryPermissionErrorMessage = queryPermissionErrorMessage+error;
				}
				// The value is the query that timed out; later timeouts cannot occur because the
				// guard above then skips further calls.
				if(error.indexOf("Socket read timed out") != -1){
					long querytime = (System.currentTimeMillis() - beforequery);
					dcErrors.put(DBSOCKETREADTIMEOUT,sql);
					AMLog.logOracleMonitorDebug("[OracleRACMonitoring executeQuery] :: DBSOCKETREADTIMEOUT :: Query execution socket read timed out after "+(querytime/1000)+" seconds with resourceid:"+resourceid+" while excuting this query: "+sql);
				}
				// Counted only when the message has ORA-01013 and the exception is a
				// SQLTimeoutException; the timed-out queries build up as a comma-separated list,
				// such as "q1,q2".
				if((error.indexOf("ORA-01013") != -1) && (e.toString().indexOf("java.sql.SQLTimeoutException") != -1)){
					long querytime = (System.currentTimeMillis() - beforequery);
					dcErrors.put(DBSQLTIMEOUT,dcErrors.get(DBSQLTIMEOUT) == null ? sql : dcErrors.get(DBSQLTIMEOUT)+","+sql);
					AMLog.logOracleMonitorDebug("[OracleRACMonitoring executeQuery] :: DBSQLTIMEOUT :: Query execution timed out after "+(querytime/1000)+" seconds with resourceid:"+resourceid+" while excuting this query: "+sql);
				}
			}finally{
				try {
					if(rs != null){
						rs.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns true if any managed object whose name equals either argument is a server type or a
	 * Node; it returns false on no match or any exception.
	 */
	private boolean checkInManagedObject(String hostName, String ip) {
		ResultSet result = null;
		PreparedStatement ps = null;
		try {
			// Constants.serverTypes is concatenated into the SQL as a ready-made IN list; the two
			// names are bound as parameters.
			String query= "SELECT RESOURCEID FROM AM_ManagedObject where RESOURCENAME IN (?,?) AND (TYPE IN " + Constants.serverTypes +" OR TYPE='Node')";
			AMLog.logOracleMonitorInfo("[OracleRACMonitoring checkInManagedObject] hostName---->"+hostName+", ip---->"+ip+", query---->"+query);
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, hostName);
			ps.setString(2, ip);
			result = AMConnectionPool.executeQuery(ps);
			// Only whether a row exists matters; the RESOURCEID value itself is not read.
			if(result.next()){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(result, ps);
		}
		return false;
	}
	
	/**
	 * Finds a child of this RAC resource with the given host and port. If its stored instance name
	 * differs from serviceName, ignoring case, that stored name is replaced. Returns whether such
	 * a child exists.
	 */
	private boolean updateServiceNameForExistingInstances(int resourceid,
			String nodeVIP, String serviceName, int oracleRACPort,int oracleInstancePort) {
		String existingServiceName = null;
		boolean instanceNameUpdateRequired = false;
		boolean isMonitorExistsInRAC = false;
		PreparedStatement ps= null;
		ResultSet instanceRs=null;
		// The argument table name is built from the ORACLE-DB-server base id, so this lookup
		// depends on that type's table existing.
		int baseid= NewMonitorUtil.getBaseId("ORACLE-DB-server");
		long instanceResID = -1l;
		try {
			AMLog.logOracleMonitorDebug("[OracleRACMonitoring updateServiceNameForExistingInstances] Oracle-RAC resourceid: "+resourceid+", nodeVIP: "+nodeVIP+
												", serviceName: "+serviceName+", oracleRACPort: "+oracleRACPort+", oracleInstancePort: "+oracleInstancePort);
			
			// Host is compared in lower case on both sides. The two ports are bound as strings and
			// either may match, so a child stored with the cluster port or the instance port
			// counts.
			ps=AMConnectionPool.getPreparedStatement("SELECT RESOURCEID,INSTANCE FROM AM_ARGS_"+baseid+" ARG JOIN AM_PARENTCHILDMAPPER PC ON ARG.RESOURCEID=PC.CHILDID AND PC.PARENTID=? AND LOWER(HOST)=? AND ARG.PORT IN(?,?)");
			ps.setInt(1,resourceid);
			ps.setString(2,nodeVIP.toLowerCase());
			ps.setString(3,String.valueOf(oracleRACPort));
			ps.setString(4,String.valueOf(oracleInstancePort));
			instanceRs=ps.executeQuery();
			
			// Only the first matching child is considered even if several match.
			if (instanceRs.next()) {
				isMonitorExistsInRAC = true;
				instanceResID = instanceRs.getLong("RESOURCEID");
				existingServiceName = instanceRs.getString("INSTANCE");
				AMLog.logOracleMonitorDebug("[OracleRACMonitoring updateServiceNameForExistingInstances] Oracle-RAC resourceid: "+resourceid+", Found existing instance: "+existingServiceName+" with resourceid: "+instanceResID);
				
				// A case-only difference such as "ORCL" versus "orcl" does not trigger an update.
				if (!serviceName.equalsIgnoreCase(existingServiceName)) {
					instanceNameUpdateRequired = true;
					AMLog.logOracleMonitorDebug("[OracleRACMonitoring updateServiceNameForExistingInstances] Oracle-RAC resourceid: "+resourceid+", Service name update required from "+existingServiceName+" to "+serviceName);
				}
			}
			
			if (instanceNameUpdateRequired) {
				// The name is embedded as a SQL literal with each single quote doubled, so "a'b"
				// is written as 'a''b'.
				String updateQuery = "UPDATE AM_ARGS_" + baseid + " SET INSTANCE = '"+serviceName.replace("'", "''")+"' WHERE RESOURCEID="+instanceResID;
				AMConnectionPool.executeUpdateStmt(updateQuery);
				AMLog.logOracleMonitorDebug("[OracleRACMonitoring updateServiceNameForExistingInstances]  Oracle-RAC resourceid: "+resourceid+", Updated service name for oracle resourceid: "+instanceResID+" to "+serviceName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(instanceRs, ps);
		}
		// Stays true once a match is found, even if the update afterwards throws.
		return isMonitorExistsInRAC;	
	}
	
	/**
	 * Registers an instance's host as a Node, but only when discovery is enabled and no managed
	 * object matches it by host name or by IP address.
	 */
	private void checkAndAddOracleRACNodes(String discoverOracleRACNodes, String nodeIPOrHost, int resourceid) {
		String ip = null;
		try{
			// Only a case-insensitive "true" enables node discovery; any other value, including
			// null, does nothing.
			if("true".equalsIgnoreCase(discoverOracleRACNodes)) {
				String hostName = nodeIPOrHost;
				// A first check by name alone, with an empty IP, avoids a DNS lookup when the host
				// is already managed.
				boolean ifNodeAlreadyExists = checkInManagedObject(hostName, "");
				if (!ifNodeAlreadyExists) {
					try	{
						// An address literal keeps the address as the IP and gets a
						// reverse-resolved canonical name; a name is forward-resolved to its
						// address. If resolution fails, ip may stay null.
						if(IPV6Util.isValidAddressFormat(hostName)) {
							ip = hostName;
							hostName = InetAddress.getByName(hostName).getCanonicalHostName();
						}else {
							ip = InetAddress.getByName(hostName).getHostAddress();
						}
					}catch (Exception e) {
						AMLog.logOracleMonitorDebug("[OracleRACMonitoring checkAndAddOracleRACNodes] Problem in getting ip address for the host "+ip+" \n");
						e.printStackTrace();
					}
					// Rechecks with both the resolved name and the IP, so a node stored under
					// either one prevents a duplicate.
					ifNodeAlreadyExists = checkInManagedObject(hostName,ip);
					if (!ifNodeAlreadyExists) {
						Properties credentialsProps = new Properties();
						credentialsProps.put("DisplayName", hostName);
						credentialsProps.put("IpAddress", ip);
						credentialsProps.put("DeviceType", "Node");
						// Adds the node through the discovery code with name, IP and the Node
						// device type; exceptions from this step are caught and logged below.
						Node addedNode = new Discovery().addServersForAD(credentialsProps);
						AMLog.logOracleMonitorDebug("[OracleRACMonitoring checkAndAddOracleRACNodes] - Node for Oracle RAC instance added from Oracle RAC Monitor with resource id : "+resourceid+". hostName : "+hostName+", ip : "+ip+", Node name is : "+addedNode.getName());
					}			
				}
			}
		}catch (Exception e1) {
			e1.printStackTrace();
			AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] Problem in adding the RAC node for the host "+ nodeIPOrHost+", IP : "+ip+" \n");
		}
	}

}
