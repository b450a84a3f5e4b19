/*
 * Starts, schedules and stops printer event log collection for print servers. Scheduled reads go
 * through a FetchEventData task handed to EventFetchThreadPool, while on-demand reads call
 * FetchMsEventData directly. Real-time collection is handed to RealTimeEventController under a key
 * made of "ps" plus the computer's COMPUTER_ID from AUDNonSecurityLogComputers. A stop only finds
 * the collector when its key matches the key used at start.
 */
package com.adventnet.sym.adsm.auditing.server.printAudit;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.eventcollection.EventFetchThreadPool;
import com.adventnet.sym.adsm.auditing.server.eventcollection.FetchEventData;
import com.adventnet.sym.adsm.auditing.server.eventcollection.FetchMsEventData;
import com.adventnet.sym.adsm.auditing.server.eventcollection.realtime.RealTimeEventController;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.auditing.server.util.NonSecurityLogUtil;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class PrintEventData {

		/**
		 * Shared bundle for the status texts posted through PrinterEventUtil.updateStatusMessage.
		 */
		private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
		/**
		 * Posts the scheduled status and then queues the fetch task, so the method returns before
		 * any events are read. The domain configuration is looked up by domainName and passed
		 * along with the printer log id and the type constant 68719476736L.
		 */
		public static void scheduleReadPrinterEvents(String computerName,String domainName,String version)throws Exception{
			  Properties domainDetails = DomainHandler.getConfiguredValues(domainName, Long.valueOf(1L));
			  PrinterEventUtil.updateStatusMessage(rb.getString("adap.common.text.status_msg.event_collection_scheduled"),domainName, computerName);
			  EventFetchThreadPool eventFetchThreadPool = EventFetchThreadPool.getInstance(2);
			  FetchEventData fetchEventData =  new FetchEventData(domainDetails,version,computerName,NonSecurityLogUtil.PRINTER_LOG_ID,Long.valueOf(68719476736L));
			  eventFetchThreadPool.runTask(fetchEventData);
		}
		
		/**
		 * Reads in the caller's thread: getPrintServerDetails supplies the server's VERSION and
		 * NAME, and the log is fetched from that NAME; exceptions reach the caller.
		 */
		public static void readPrinterEvents(String resourceId,String machineName)throws Exception{
			  HashMap<String,String> psDetails = PrinterEventUtil.getPrintServerDetails(resourceId);
			  Properties domainDetails = DomainHandler.getConfiguredValues(machineName, Long.valueOf(1L));
			  
			  FetchMsEventData fetchMSEventData = new FetchMsEventData(domainDetails,psDetails.get("VERSION"));
			  fetchMSEventData.fetchEventLogFromLogFileId(psDetails.get("NAME"), NonSecurityLogUtil.PRINTER_LOG_ID,68719476736L);
		}
		
		
		/**
		 * Starts real-time collection for each printer-log computer row that passes the
		 * machine-type check, has an OS version not starting with 6.0 or 6.1, has fetch mode 3 and
		 * is not a server agent. Each row has its own catch, so one failing computer does not stop
		 * the rest.
		 */
		public static void startRealTimePrintEvent(){
			try {
				 DataObject dObj = NonSecurityLogUtil.getDataObject(null, null, null,NonSecurityLogUtil.PRINTER_LOG_ID);
				  if(!dObj.isEmpty()){
						  Iterator<Row> eventRows = dObj.getRows("AUDNonSecurityLogEventRead", (Criteria)null);
						  while(eventRows.hasNext()){
								 try{
									  Row row = eventRows.next();
									  
									  
									  Integer compId = (Integer)row.get("COMPUTER_ID");
									  // The event-read row is joined to its computer row by
									  // COMPUTER_ID inside the same DataObject; that row's
									  // DOMAIN_NAME is the domain used for every later lookup.
									  Row compRow = dObj.getRow("AUDNonSecurityLogComputers", new Criteria(Column.getColumn("AUDNonSecurityLogComputers", "COMPUTER_ID"), compId, 0));
									  String machineName = (String)compRow.get("DOMAIN_NAME");
									  String resourceId = (String)compRow.get("OBJECT_GUID");
									  
									  HashMap<String,String> psDetails = PrinterEventUtil.getPrintServerDetails(resourceId);
									  String hostName = psDetails.get("NAME");
									  
									  //Only handle computers of the print server machine type
									  Long mcType = PrinterEventUtil.getPSMachineType(hostName,machineName);
									  if (MachineTypeUtil.checkMachineTypeExists(mcType,Arrays.asList(new Long[]{68719476736L}))) {
	
										  int fetchMode = PrinterEventUtil.getPrintFetchMode(hostName,machineName);
										  
										  String version = EventDataUtil.getOSversion(hostName,machineName);
										  // Unsupported versions get a status message, and
										  // continue skips to the next row so no collector starts
										  // for them.
										  if(version.startsWith("6.0") || version.startsWith("6.1")){
											  PrinterEventUtil.updateStatusMessage(rb.getString("adap.common.text.status_msg.printer_event_collection_not_supported"),machineName,hostName);
											  continue;
										  }
										  
										  if(fetchMode == 3 && !EventDataUtil.isServerAgent(null,machineName,resourceId)){
											  Properties domainDetails = DomainHandler.getConfiguredValues((String)compRow.get("DOMAIN_NAME"), Long.valueOf(1L));
											  // The key for computer 12 is ps12;
											  // stopRealTimePrintEventFetch builds the same key to
											  // stop it.
											  RealTimeEventController.getInstance().start(domainDetails,"ps"+compId.toString(),hostName,68719476736L);//No i18n
										  }
									  }

								}catch(Exception e){
									 e.printStackTrace();
								}
							}
					  }
			 }
			catch(Exception e){
				  e.printStackTrace();
			}
		}
		
		/**
		 * Starts collection for one host after the same version check, using the first computer
		 * row for its object GUID. Unlike startRealTimePrintEvent, this path does not check
		 * machine type, fetch mode or agent status.
		 */
		public static void runRealTimePrintEvent(String hostName,String machineName){
			try{
				String version = EventDataUtil.getOSversion(hostName,machineName);
                if (version.startsWith("6.0") || version.startsWith("6.1")) {
                	PrinterEventUtil.updateStatusMessage(rb.getString("adap.common.text.status_msg.printer_event_collection_not_supported"),machineName,hostName);
                    return;
                }
                String resourceId = EventDataUtil.getObjectGuid(machineName,hostName);
				DataObject dObj = NonSecurityLogUtil.getDataObject(machineName,null,resourceId,NonSecurityLogUtil.PRINTER_LOG_ID);
				if(!dObj.isEmpty()){
					  Row compRow = dObj.getFirstRow("AUDNonSecurityLogComputers");
					  Properties domainDetails = DomainHandler.getConfiguredValues(machineName, Long.valueOf(1L));
					  RealTimeEventController.getInstance().start(domainDetails,"ps"+((Integer)compRow.get("COMPUTER_ID")).toString(),hostName,68719476736L);//No i18n
				  }
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		/**
		 * Stops the collector keyed "ps" plus the first matching COMPUTER_ID; does nothing when no
		 * printer-log row is found.
		 */
		public static void stopRealTimePrintEventFetch(String hostName,String machineName,String resourceId){
			try {
				DataObject dObj = NonSecurityLogUtil.getDataObject(machineName,null,resourceId,NonSecurityLogUtil.PRINTER_LOG_ID);
				if(!dObj.isEmpty()){
					  Row compRow = dObj.getFirstRow("AUDNonSecurityLogComputers");
					  RealTimeEventController.getInstance().stop("ps"+((Integer)compRow.get("COMPUTER_ID")).toString(),true);//No i18n
				}
			}catch(Exception e){
				  e.printStackTrace();
			}
		}
}
