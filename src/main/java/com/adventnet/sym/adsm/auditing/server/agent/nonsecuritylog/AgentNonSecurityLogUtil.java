/*
 * Records how far an agent has read each Windows event log by copying the latest reported event
 * time and record id into read-tracking rows and persisting them. updateNonSecurityLogEventRead
 * loads one computer by object GUID together with its per-log read rows, matches each row's
 * LOG_FILE_ID to a log-name key in the agent's JSON, lets updateRecentEventTime fill the row, and
 * then saves every row in one update. updateAgentSecurityLogEventRead handles only the "Security"
 * key and picks the read tables by machine type. For the DC table it then calls
 * updateScheduleStatus, which rewrites a warning message when the fetch mode is 3. Every method
 * catches its own exceptions, reporting failure as false or not at all.
 */
package com.adventnet.sym.adsm.auditing.server.agent.nonsecuritylog;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.util.NonSecurityLogUtil;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AgentNonSecurityLogUtil {
	/**
	 * Resolves the message keys whose text is matched against, and sometimes written into, MESSAGE
	 * columns.
	 */
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	private static Logger agentlogger = Logger.getLogger("AgentLogger");
	
	/**
	 * The result is the status of the last row that matched a log key. It is false when nothing
	 * matched, when the GUID finds no computer, or when anything throws, even though the in-memory
	 * rows may already have been changed.
	 */
	public static boolean updateNonSecurityLogEventRead(JSONObject eventreadobj, String objectGuid){
		boolean insertstatus = false;
		try{
			Criteria criteria=DataObjectUtill.generateCriteria("AUDNonSecurityLogComputers","OBJECT_GUID",objectGuid,0);
			// The join on COMPUTER_ID lets a single query return the computer row along with all
			// of its per-log read rows.
			Join join = new Join("AUDNonSecurityLogComputers","AUDNonSecurityLogEventRead",new String[]{"COMPUTER_ID"},new String[]{"COMPUTER_ID"},2);
			Table table = Table.getTable("AUDNonSecurityLogComputers");
			SelectQuery sequery = new SelectQueryImpl(table);
			sequery.addJoin(join);
			sequery.setCriteria(criteria);
			sequery.addSelectColumn(Column.getColumn("AUDNonSecurityLogComputers", "*"));	
			sequery.addSelectColumn(Column.getColumn("AUDNonSecurityLogEventRead", "*"));		
			DataObject dObj = CommonUtil.getPersistence().get(sequery);		
			// log file id of the PowerShell log
			Long uvhLogFileId = DBObjectUtil.getUVHValues("AUDNonSecurityLogDetails", "AUDNonSecurityLogDetails:LOG_FILE_ID:4");
			// If no computer has this GUID, nothing is written and false is returned.
			if(!dObj.isEmpty()){
				Iterator<?> iterator = dObj.getRows("AUDNonSecurityLogEventRead");
				Row eventRow = null;
				// Only the first computer row is used, for the log line in updateRecentEventTime,
				// so the GUID is expected to select one computer.
				Row computerRow = dObj.getRow("AUDNonSecurityLogComputers");
				while(iterator.hasNext()){
					eventRow = (Row)iterator.next();					
					// A row is updated only when its LOG_FILE_ID equals a known log id and the
					// JSON carries that log's name. The PowerShell branch compares intValue
					// because its id comes back as a Long, and Integer.equals(Long) is always
					// false. A null LOG_FILE_ID throws here and the method returns false.
					if(((Integer)eventRow.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.TERMINAL_SERVER_LOG_ID) && eventreadobj.has("Microsoft-Windows-TerminalServices-Gateway/Operational")){
						insertstatus  = updateRecentEventTime(eventRow, computerRow, eventreadobj.getJSONObject("Microsoft-Windows-TerminalServices-Gateway/Operational"), "Microsoft-Windows-TerminalServices-Gateway/Operational");
					}else if(((Integer)eventRow.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.SYSTEM_LOG_ID) && eventreadobj.has("System")){	
						insertstatus  = updateRecentEventTime(eventRow, computerRow, eventreadobj.getJSONObject("System"), "System");
					}else if(((Integer)eventRow.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.DIRECTORY_SERVICE_LOG_ID) && eventreadobj.has("Directory Service")){	
						insertstatus  = updateRecentEventTime(eventRow, computerRow, eventreadobj.getJSONObject("Directory Service"), "Directory Service");
					}else if(((Integer)eventRow.get("LOG_FILE_ID")).intValue() == uvhLogFileId.intValue() && eventreadobj.has("Microsoft-Windows-PowerShell/Operational")){
						insertstatus  = updateRecentEventTime(eventRow, computerRow, eventreadobj.getJSONObject("Microsoft-Windows-PowerShell/Operational"), "Microsoft-Windows-PowerShell/Operational");
					}else if(((Integer)eventRow.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.AZURE_PASSWORD_PROTECTION_LOG_ID) && eventreadobj.has("Microsoft-AzureADPasswordProtection-DCAgent/Admin")){	
						insertstatus  = updateRecentEventTime(eventRow, computerRow, eventreadobj.getJSONObject("Microsoft-AzureADPasswordProtection-DCAgent/Admin"), "Microsoft-AzureADPasswordProtection-DCAgent/Admin");
					}else if(((Integer)eventRow.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.DNS_SERVER_LOG_ID) && eventreadobj.has("DNS Server")){	
						insertstatus  = updateRecentEventTime(eventRow, computerRow, eventreadobj.getJSONObject("DNS Server"), "DNS Server");
					}else if(((Integer)eventRow.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.DETAILED_DNS_SERVER_LOG_ID) && eventreadobj.has("Microsoft-Windows-DNSServer/Audit")){
						insertstatus  = updateRecentEventTime(eventRow, computerRow, eventreadobj.getJSONObject("Microsoft-Windows-DNSServer/Audit"), "Microsoft-Windows-DNSServer/Audit");
					}else if(((Integer)eventRow.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.SYSMON_LOG_ID) && eventreadobj.has("Microsoft-Windows-Sysmon/Operational")){
						insertstatus  = updateRecentEventTime(eventRow, computerRow, eventreadobj.getJSONObject("Microsoft-Windows-Sysmon/Operational"), "Microsoft-Windows-Sysmon/Operational");
					}else if(((Integer)eventRow.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.PRINTER_LOG_ID) && eventreadobj.has("Microsoft-Windows-PrintService/Operational")){
						insertstatus  = updateRecentEventTime(eventRow, computerRow, eventreadobj.getJSONObject("Microsoft-Windows-PrintService/Operational"), "Microsoft-Windows-PrintService/Operational");
					}
					// Every row is marked updated, including rows that no branch changed.
					dObj.updateRow(eventRow);
				}
				// One update call persists all rows. If it fails, the method returns false for the
				// whole batch.
				CommonUtil.getPersistence().update(dObj);
			}
		}catch(Exception e){
			e.printStackTrace();
			insertstatus = false;
		}
		return insertstatus;
	}
	
	/**
	 * Reached from the DC branch of updateAgentSecurityLogEventRead. Only fetch mode 3 changes the
	 * row; other modes leave it as it is.
	 */
	public static void updateScheduleStatus(Integer mode, Long domainController){
		try{
			Criteria criteria = DataObjectUtill.generateCriteria("ADSMDCConfiguration", "DOMAIN_CONTROLLER_ID", domainController, 0);
			// Narrows the DC's configuration rows by MESSAGE against the resolved
			// HTTP-communication warning text, so only a DC still showing that warning is touched.
			criteria = criteria.and(DataObjectUtill.generateCriteria("ADSMDCConfiguration", "MESSAGE", rb.getString("adap.config.manage_agent.warning.agent_HTTP_communication"), 12));
			DataObject dObj = DataObjectUtill.getDataObjectFromCriteria("ADSMDCConfiguration", criteria);
			if(!dObj.isEmpty()){
				Row row = dObj.getRow("ADSMDCConfiguration");
				if(mode.intValue() == 3){
					row.set("MESSAGE", "adap.common.text.status_msg.listening");
					dObj.updateRow(row);
					CommonUtil.getPersistence().update(dObj);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true once a matching read row is found, whether or not its time moved forward.
	 * Returns false when "Security" is absent or an exception comes before a row is found.
	 */
	public static boolean updateAgentSecurityLogEventRead(JSONObject eventreadobj, ComputerAgent serveragent, Long machineType) {
		boolean insertstatus = false;
		if (eventreadobj.has("Security")) {
			try {
				JSONObject recentaccessobj = eventreadobj.getJSONObject("Security");
				Long log_time = 0l;
				// Machine types 1 and 2 update both the DC read table and the computer read table
				// for the same GUID.
				if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[] { 1L, 2L }))) {
					DataObject dObj = DataObjectUtill.getDataObject("AUDDCEventRead", "OBJECT_GUID", serveragent.getServerObjectGuid(), 0);
					Row uadrow = null;
					if (!dObj.isEmpty()) {
						uadrow = dObj.getRow("AUDDCEventRead");
						log_time = (Long) uadrow.get("RECENT_EVENT_TIME");
						// optString yields an empty string when TIME_MILLIS is missing.
						// Long.parseLong then throws, and the outer catch leaves insertstatus
						// unchanged.
						Long timemillis = Long.parseLong(recentaccessobj.optString("TIME_MILLIS"));
						// Example: stored 1000 and reported 1500 advances the row, while reported
						// 900 leaves it untouched but still counts as success. Equal times pass
						// here, so the record id is rewritten.
						if (log_time <= timemillis) {
							uadrow.set("RECENT_EVENT_TIME", recentaccessobj.get("TIME_MILLIS"));
							uadrow.set("EVENT_READ", recentaccessobj.get("RECORD_ID"));
							Integer fetchMode = (Integer)uadrow.get("EVENT_FETCH_MODE");
							Long domainController = (Long)uadrow.get("DOMAIN_CONTROLLER_ID");
							dObj.updateRow(uadrow);
							CommonUtil.getPersistence().update(dObj);
							// Called only after the DC row has been persisted, using that row's
							// fetch mode and DC id.
							updateScheduleStatus(fetchMode, domainController);
						}
						insertstatus = true;
					}
					// Uses a strict comparison, so an equal time does not rewrite the computer
					// row, unlike the DC table.
					dObj = DataObjectUtill.getDataObject("AUDComputerEventRead", "OBJECT_GUID", serveragent.getServerObjectGuid(), 0);
					if (!dObj.isEmpty()) {
						uadrow = dObj.getRow("AUDComputerEventRead");
						log_time = (Long) uadrow.get("RECENT_EVENT_TIME");
						Long timemillis = Long.parseLong(recentaccessobj.optString("TIME_MILLIS"));
						if (log_time < timemillis) {
							uadrow.set("RECENT_EVENT_TIME", recentaccessobj.get("TIME_MILLIS"));
							uadrow.set("EVENT_READ", recentaccessobj.get("RECORD_ID"));
							String message = (String)uadrow.get("MESSAGE");
							// A null MESSAGE throws here and is caught by the outer handler after
							// the DC table may already have been saved.
							if(message.contains(rb.getString("adap.config.manage_agent.warning.agent_HTTP_communication"))){
								Integer fetchMode = (Integer)uadrow.get("EVENT_FETCH_MODE");
								if(fetchMode.intValue() == 3){
									uadrow.set("MESSAGE", rb.getString("adap.common.text.status_msg.listening"));
								}
							}
							dObj.updateRow(uadrow);
							CommonUtil.getPersistence().update(dObj);
						}
						insertstatus = true;
					}
				} else if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[] { 4194304L, 8388608L }))) {
					DataObject personsdo = DataObjectUtill.getDataObject("AUDWorkGroupEventRead", "MACHINE_GUID", serveragent.getServerObjectGuid(), 0);
					Row uadrow = null;
					if (!personsdo.isEmpty()) {
						uadrow = personsdo.getRow("AUDWorkGroupEventRead");
						log_time = (Long) uadrow.get("RECENT_EVENT_TIME");
						Long timemillis = Long.parseLong(recentaccessobj.optString("TIME_MILLIS"));
						if (log_time <= timemillis) {
							uadrow.set("RECENT_EVENT_TIME", recentaccessobj.get("TIME_MILLIS"));
							uadrow.set("EVENT_READ", recentaccessobj.get("RECORD_ID"));
							personsdo.updateRow(uadrow);
							CommonUtil.getPersistence().update(personsdo);
						}
						insertstatus = true;
					}
				} else {
					// Every other machine type updates only the computer read table.
					DataObject personsdo = DataObjectUtill.getDataObject("AUDComputerEventRead", "OBJECT_GUID", serveragent.getServerObjectGuid(), 0);
					Row uadrow = null;
					if (!personsdo.isEmpty()) {
						uadrow = personsdo.getRow("AUDComputerEventRead");
						log_time = (Long) uadrow.get("RECENT_EVENT_TIME");
						Long timemillis = Long.parseLong(recentaccessobj.optString("TIME_MILLIS"));
						if (log_time <= timemillis) {
							uadrow.set("RECENT_EVENT_TIME", recentaccessobj.get("TIME_MILLIS"));
							uadrow.set("EVENT_READ", recentaccessobj.get("RECORD_ID"));
							String message = (String)uadrow.get("MESSAGE");
							if(message.contains(rb.getString("adap.config.manage_agent.warning.agent_HTTP_communication"))){
								Integer fetchMode = (Integer)uadrow.get("EVENT_FETCH_MODE");
								if(fetchMode.intValue() == 3){
									uadrow.set("MESSAGE", "adap.common.text.status_msg.listening");
								}
							}
							personsdo.updateRow(uadrow);
							CommonUtil.getPersistence().update(personsdo);
						}
						insertstatus = true;
					}
				}
				// Reached only if no earlier step threw. A missing RECORD_ID or TIME throws here
				// after the rows were saved, leaving insertstatus true.
				agentlogger.log(Level.INFO, " ServerName = " + serveragent.getServerName() + " :: MachineType = " + serveragent.getServerMachineType() + " :: Recent_Event_Time = " + recentaccessobj.optString("TIME_MILLIS") + " :: EventRecordID = " + recentaccessobj.get("RECORD_ID") + " :: Time = " + recentaccessobj.get("TIME") + " :: LogName = Security");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The whole JSON is logged so a missing Security entry can be seen, and false is
			// returned.
			agentlogger.log(Level.INFO, "NONSECLOG : Security Not Found :" + serveragent.getServerName() + " : Details : " + eventreadobj);
		}
		return insertstatus;
	}
	
	/**
	 * Only changes the row in memory; the caller marks it updated and persists it. RECORD_ID must
	 * be a string, so a numeric JSON value throws ClassCastException and returns false. If that
	 * happens, RECENT_EVENT_TIME is already set and is still saved by the caller.
	 */
	private static boolean updateRecentEventTime(Row eventRow, Row computerRow, JSONObject eventObj, String logType){
		boolean flag = true;
		try{
			eventRow.set("RECENT_EVENT_TIME", eventObj.get("TIME_MILLIS"));
			eventRow.set("EVENT_READ", Long.parseLong(((String)eventObj.get("RECORD_ID"))));
			// TIME_READ is stored in seconds; for example, 1700000000123 milliseconds becomes
			// 1700000000.
			eventRow.set("TIME_READ",(System.currentTimeMillis()/1000));
			agentlogger.log(Level.INFO,"NONSECLOG ::ServerName = " + computerRow.get("COMPUTER_NAME")+" :: MachineType = " + computerRow.get("MACHINE_TYPE")+ " :: Recent_Event_Time = " + eventObj.get("TIME_MILLIS")+ " :: EventRecordID = " + eventObj.get("RECORD_ID") + " :: Time = " + eventObj.get("TIME") + " :: Log = " + logType);
		}catch(Exception e){
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}
}
