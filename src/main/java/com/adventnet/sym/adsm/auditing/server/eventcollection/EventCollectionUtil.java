/*
 * Builds Security-log event queries for WMI and for Windows event XML query lists, and reads or
 * writes settings rows in the SystemParams table keyed by PARAM_NAME. The query builders join the
 * given event codes with OR and add a time or record-number bound. The settings methods handle
 * USE_LOCAL_MSG_DLL, LOCAL_WIN_DIR and WORKER_THREAD_COUNT. They catch their own exceptions, print
 * them, and return a default value or the exception message.
 */
package com.adventnet.sym.adsm.auditing.server.eventcollection;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.AuditEventAPI;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class EventCollectionUtil 
	{    
	
	    /**
	     * Logger.getLogger returns the same logger for the same name, so these messages go
	     * wherever "EventLogger" is configured.
	     */
	    private static Logger  logger = Logger.getLogger("EventLogger");
		/**
		 * Fetches the event codes for the "6" list from AuditEventAPI and ORs them. For example,
		 * codes {10, 20} with recordNumber 100 give "... (EventCode = 10 or EventCode = 20) and
		 * RecordNumber >= 100". The array must hold at least one code, because element 0 is read
		 * unconditionally.
		 */
		public static String getWMIQueryFor2k8(final Long recordNumber, long machineType) 
		{
			String query = null;
			final int[] event2k8 = AuditEventAPI.getInstance().getAuditEvents(new String[]{"6"}, machineType);
			query = "select * from Win32_NTLogEvent where LogFile = 'Security' and (EventCode = "+ event2k8[0];
			for(int i=1; i<event2k8.length; i++)
			{
				query = query+ " or EventCode = " + event2k8[i];
			}
			query = query + ") and RecordNumber >= "+ recordNumber;
			logger.log(Level.INFO,"2k8 Query -> "+ query);
			return query;
		}
		
		/**
		 * An osVersion starting with "5." selects the "5" code list, and anything else selects
		 * "6". A null osVersion throws, since nothing here catches it. The time bound is strict,
		 * so an event generated exactly at cimDateTime is excluded.
		 */
		public static String getWMIQueryFor2k8(final String cimDateTime, long machineType, String osVersion) { 
			String query = null;
			int[] event2k8 = null;
			if(osVersion.startsWith("5.")) {
				event2k8 = AuditEventAPI.getInstance().getAuditEvents(new String[]{"5"}, machineType);
			} else {
				event2k8 = AuditEventAPI.getInstance().getAuditEvents(new String[]{"6"}, machineType);
			}
			query = "select * from Win32_NTLogEvent where LogFile = 'Security' and (EventCode = "+ event2k8[0];
			for(int i=1; i<event2k8.length; i++) {
				query = query+ " or EventCode = " + event2k8[i];
			}
			query = query + ") and TimeGenerated > '"+ cimDateTime + "'";
			logger.log(Level.INFO,"2k8 Query -> "+ query);
			return query;
					
		}
		
		/**
		 * Unlike the other WMI builders, both time bounds are inclusive and the caller supplies
		 * the codes; eventCode must be non-empty.
		 */
		public static String getWMIQueryForGPO(final String fromDateTime, final String toDateTime, final int[] eventCode) { 
			
				String query = null;
				query = "select * from Win32_NTLogEvent where LogFile = 'Security' and (EventCode = " + eventCode[0];
				for(int i=1; i<eventCode.length; i++) {
					query = query+ " or EventCode = " + eventCode[i];
				}
				query = query + ") and TimeGenerated >= '"+ fromDateTime + "' and TimeGenerated <= '"+ toDateTime+"'";
				logger.log(Level.INFO,"WMIQuery for GPO AUDIT -> "+ query);
				return query;
						
		}
		
		/**
		 * Matches one event ID within an inclusive time range, on events whose ObjectDN is the
		 * policy object's DN. For gpoName "{A}" and naming context "DC=x,DC=y", the DN is
		 * "CN={A},CN=POLICIES,CN=SYSTEM,DC=x,DC=y".
		 */
		public static String getEVTQueryForGPO(final String fromDateTime, final String toDateTime, final int eventCode, final String gpoName, final String domainName) { 
			 String query = null;
			 
			 String eventIds = null;
			 StringBuilder dnBuilder = new StringBuilder();
			 dnBuilder.append("CN=");
			 dnBuilder.append(gpoName);
			 dnBuilder.append(",CN=POLICIES,CN=SYSTEM,");
 		     dnBuilder.append(DomainDetailsAPI.getDefaultNamingContext(domainName));
 		     // The comparison operators sit inside XML, so >= and <= must be written as &gt;= and
 		     // &lt;=.
 		     query = "<QueryList> <Query Id=\"0\" Path=\"Security\"><Select Path=\"Security\">*[System[ (EventID="+eventCode+") and TimeCreated[@SystemTime &gt;= '"+fromDateTime+"'] and TimeCreated[@SystemTime &lt;= '"+toDateTime+"']]] "+" and *[EventData[Data[@Name='ObjectDN'] = '"+dnBuilder.toString()+"']]</Select></Query></QueryList>";
				logger.log(Level.INFO,"EVTQuery for GPO AUDIT -> "+ query);
				return query;
		}
		/**
		 * Switches back to the remote message resource by deleting the USE_LOCAL_MSG_DLL row,
		 * which useLocalMessageDLL then reads as false. It returns an empty string if no row
		 * existed, a confirmation if the row was deleted, or the exception message.
		 */
		public static String useRemoteMessageDLL()
		{
			String message = "";
			try
			{
				final Criteria criteria = new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), "USE_LOCAL_MSG_DLL", 0);
				final DataObject dataObject = CommonUtil.getPersistence().get("SystemParams", criteria);
				if(!dataObject.isEmpty())
				{
					CommonUtil.getPersistenceLite().delete(criteria);
					message = "AD AuditPlus is now using remote message resource";
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				message = e.getMessage();
			}
			return message;
			
		}
		/**
		 * Upserts USE_LOCAL_MSG_DLL as "true". The fixed success message is returned unless an
		 * exception replaces it with its own message.
		 */
		public static String useOwnMsgDll()
		{
                String message = "ADAudit Plus is now using its own message resources";
                try{
                	final Criteria criteria = new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), "USE_LOCAL_MSG_DLL", 0);
        			DataObject symParamDO = CommonUtil.getPersistence().get("SystemParams", criteria);
        			// With no existing row, a new row is added to the same fetched DataObject and
        			// persisted with add.
        			if(symParamDO.isEmpty())
        			{
        				Row symParamRow = new Row("SystemParams");
						symParamRow.set("PARAM_NAME", "USE_LOCAL_MSG_DLL");
						symParamRow.set("PARAM_VALUE", "true");
						symParamDO.addRow(symParamRow);
						CommonUtil.getPersistence().add(symParamDO);
						
					}
        			else
        			{
        				// An existing row has its value overwritten in place and is saved with
        				// update.
        				Row symParamRow = symParamDO.getFirstRow("SystemParams");
        				symParamRow.set("PARAM_VALUE", "true");
						symParamDO.updateRow(symParamRow);
						CommonUtil.getPersistence().update(symParamDO);
					}
                }catch(Exception ex)
            {
                ex.printStackTrace();
                message = ex.getMessage();
            }
			return message;
		}
		/**
		 * Records the local system directory under LOCAL_WIN_DIR only when that row is missing,
		 * then makes sure a USE_LOCAL_MSG_DLL row exists. The message stays null when
		 * LOCAL_WIN_DIR was already stored and nothing failed.
		 */
		public static String useLocalMessage(final Properties domainDetails)
		{
			DataObject dataObject = null, constructDataObject = null;
			 //Local windows Directory
			 String localWindowsDir = "";
			 //Local system Directory
			 String localSystemDir = "";
			 String message = null;
			 //System Properties
			 String osName = null;
			 String osArch = null;
			 String userName = null, passwd = null;
		        
			 String[] prop = {"Name", "WindowsDirectory", "Version", "OSArchitecture"};
			 String domainName = domainDetails.getProperty("DOMAIN_NAME");

			 HashMap<String, Object>properties = null; 
			try
			{
				Criteria criteria = new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), "LOCAL_WIN_DIR", 0);
				dataObject = CommonUtil.getPersistence().get("SystemParams", criteria);
				if(dataObject.isEmpty())
				{
					// Queries Win32_OperatingSystem on localhost with null credentials for the
					// four properties listed in prop.
					ArrayList<HashMap<String, Object>> list = ADHandler.getWindowsDirectory("localhost", domainName, userName, passwd, prop, "select * from Win32_OperatingSystem", null, 0L, 0);
					// If the lookup returns no rows, properties stays null and the next get
					// throws; the catch then returns that exception's message.
					if(list != null && list.size() > 0){
						 properties = list.get(0);
					}
					logger.log(Level.INFO,"Local Windows Properties "+properties);
					localWindowsDir = properties.get("WindowsDirectory").toString();
					osArch = properties.get("OSArchitecture").toString();
					osName = properties.get("Name").toString();
					// OSArchitecture decides first: a value containing "64" gives the syswow64
					// folder, and one containing "32" gives system32. Only when it contains
					// neither is the OS Name checked for "x64". For example, "C:\Windows" with
					// "64-bit" yields "C:\Windows\syswow64".
					if(osArch != null && (osArch.contains("64") || osArch.contains("32"))) {
						if(osArch.contains("64"))
							localSystemDir = localWindowsDir.concat("\\syswow64");
						else if(osArch.contains("32"))
							localSystemDir = localWindowsDir.concat("\\system32");
					}
					else if(osName.contains("x64"))
						localSystemDir = localWindowsDir.concat("\\syswow64");
					else
						localSystemDir = localWindowsDir.concat("\\system32"); 
							
					constructDataObject = CommonUtil.getPersistence().constructDataObject();
					Row row = new Row("SystemParams");
					row.set("PARAM_NAME", "LOCAL_WIN_DIR");
					row.set("PARAM_VALUE", localSystemDir);
					constructDataObject.addRow(row);
					CommonUtil.getPersistence().add(constructDataObject);
					message = "AD AuditPlus is now using \""+localSystemDir+"\" for message resource"; 
				}
				// Runs even when LOCAL_WIN_DIR already existed, but an existing USE_LOCAL_MSG_DLL
				// row is left with its current value.
				criteria = new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), "USE_LOCAL_MSG_DLL", 0);
				dataObject = CommonUtil.getPersistence().get("SystemParams", criteria);
				if(dataObject.isEmpty())
				{
					Row row = new Row("SystemParams");
					row.set("PARAM_NAME", "USE_LOCAL_MSG_DLL");
					row.set("PARAM_VALUE", "true");
					dataObject.addRow(row);
					CommonUtil.getPersistence().add(dataObject);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				message = e.getMessage();
			}
			// localWindowsDir is still empty here when the directory row was already stored,
			// because it is only filled on the lookup path.
			logger.log(Level.INFO,"Local windows Dir "+localWindowsDir);
			return message;
		}
		
		/**
		 * Defaults to 1 when the row is missing, its value is not a valid integer, or the read
		 * fails.
		 */
		public static Integer getWorkerThreads() {
			Integer workerThreads = 1;
			try
			{
				final Criteria criteria = new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), "WORKER_THREAD_COUNT", 0);
				final DataObject dataObject = CommonUtil.getPersistence().get("SystemParams", criteria);
				if (!dataObject.isEmpty()) {
					Row row  = dataObject.getRow("SystemParams");
					String workerThreadSting = (String)row.get("PARAM_VALUE");
					workerThreads = Integer.parseInt(workerThreadSting);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return workerThreads;
		}
		
		/**
		 * Expects the WORKER_THREAD_COUNT row to already exist, because nothing here creates it.
		 * Any failure is only printed, so callers get no signal that the count was not saved.
		 */
		public static void updateWorkerThreads(Integer threadCount) {
			try
			{
				final Criteria criteria = new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), "WORKER_THREAD_COUNT", 0);
				final DataObject dataObject = CommonUtil.getPersistence().get("SystemParams", criteria);
				Row row  = dataObject.getRow("SystemParams");
				row.set("PARAM_VALUE", threadCount.toString());
				dataObject.updateRow(row);
				CommonUtil.getPersistence().update(dataObject);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * Returns true only when the row exists and its value equals "true", ignoring case. A
		 * missing row or any exception, including one from a null value, gives false.
		 */
		public static boolean useLocalMessageDLL()
		{
			boolean useLocalMsgDll = false;
			try
			{
				final Criteria criteria = new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), "USE_LOCAL_MSG_DLL", 0);
				final DataObject dataObject = CommonUtil.getPersistence().get("SystemParams", criteria);
				if(!dataObject.isEmpty())
				{
					Row row  = dataObject.getRow("SystemParams");
					String useLocalMessageDLL = (String)row.get("PARAM_VALUE");
					if(useLocalMessageDLL.equalsIgnoreCase("true")){
						useLocalMsgDll = true;
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return useLocalMsgDll;
		}		
	}
