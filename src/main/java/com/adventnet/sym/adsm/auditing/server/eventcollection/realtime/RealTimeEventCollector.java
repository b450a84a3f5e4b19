/*
 * Runs one background thread per monitored machine that keeps fetching real-time audit events. Ids
 * starting with "ps" read the print service operational log, and all other ids read the Security
 * log. run marks the status as listening, then loops over watchEventLog. Each attempt reloads the
 * domain settings, picks the event id list, calls ADHandler.watch2k8EventLog and saves the
 * returned record number and time. A failure raises retryCount and backs off; the fifth failure,
 * or a shutDown flag set by RealTimeEventController, sets stopThread. When the loop ends, the
 * thread clears its entries in the controller's dcStatus and realTimeEventCollectors maps.
 */
package com.adventnet.sym.adsm.auditing.server.eventcollection.realtime;

import com.adventnet.sym.adsm.auditing.server.AuditEventAPI;
import com.adventnet.sym.adsm.auditing.server.eventcollection.EventDataHandler;
import com.adventnet.sym.adsm.auditing.server.fileintegrity.FileIntegrityManager;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrinterEventUtil;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.AlertMe;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RealTimeEventCollector extends Thread { 
	
	private static final FileIntegrityManager FILE_INTEGRITY_MANAGER = FileIntegrityManager.getInstance() ;
	
	private String uniqueId =  null ;
	/**
	 * Failed attempts so far. It sets the back-off delay and stops the thread at 5.
	 * RealTimeEventController.resetRetryCount may set it back to 0 from another thread.
	 */
	public  int	   retryCount = 0 ;  
	/**
	 * Base back-off in milliseconds, multiplied by retryCount: the third failure sleeps 30000 * 3
	 * = 90000 ms.
	 */
	private Long   waitTime   = 30000l ;
	private Long   recordNumber = 0L ;
	private Long   timeGenerated = 0L ;
	private Long   machineType = 0L ;
	/**
	 * Set through shutDown() by the controller and checked only in watchEventLog's finally block,
	 * so it takes effect after the current fetch returns.
	 */
	public  boolean shutDown = false ;
	/**
	 * When true along with shutDown, the thread stops without changing the fetch mode or sending
	 * the success alert.
	 */
	public  boolean shutDownOnly = false;
	private String domainName = null;
	/**
	 * Once true, run no longer pushes this collector back after a failed attempt.
	 */
	public  boolean stopThread = false;
	private String   computerName = null;	
	private String windowsVersion = null;
	private Properties domainDetails = null;
	private final Logger event_logger = Logger.getLogger("EventLogger");
	private AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	
	public RealTimeEventCollector(Properties domainDetails , String computerName  ,Long recordNumber,Long timeGenerated , Long machineType , String windowsVersion,String uniqueId) {
		super("RealTimeThread ::  "+computerName);
		this.uniqueId = uniqueId;
		this.machineType = machineType;
		this.recordNumber  = recordNumber;
		this.computerName = computerName;
		this.timeGenerated = timeGenerated;
	    this.domainDetails = domainDetails;
	    this.windowsVersion = windowsVersion;
	    // domainDetails must hold DOMAIN_NAME; without that key, calling toString here throws.
	    this.domainName = domainDetails.get("DOMAIN_NAME").toString();
	}
	
	/**
	 * Returns machineType plus 16384 when FIM is enabled for the computer (flag 1), for the domain
	 * and for this machine type, so 4 becomes 16388. A lookup error is printed and the unchanged
	 * type is returned.
	 */
	private Long getMcType(){
		Long mcType = this.machineType;
		try{
			Integer isFIMEnabled = EventDataUtil.isFIMEnabled(this.computerName,this.domainName);
			if (isFIMEnabled == 1 &&  FILE_INTEGRITY_MANAGER.isFIMEnabledInDomain(this.domainName) && 
					FILE_INTEGRITY_MANAGER.isFIMEnabledForMachineType(this.domainName,mcType)){
				mcType  = mcType+16384L;
			}
		}catch(Exception e){
		    e.printStackTrace();	
		}
		return mcType;
	}
	
	/**
	 * Makes one fetch attempt and returns true only when no exception occurred and the result held
	 * no errorMessage. The finally block runs on every path, so the stop checks and status update
	 * happen even after an exception.
	 */
	private Boolean watchEventLog(){
		
		 Boolean retVal = true ;
		 String message=null ;
		 HashMap<String,Object> resultMap = new HashMap<String,Object>();
	
		 try
		 {
			 String osVersion = CommonUtil.getOSVersion(this.windowsVersion);
			 String eventVersion = CommonUtil.getEventVersion(osVersion);
			 Long mcType = getMcType();
			 event_logger.log(Level.INFO,"Started real time event fetch from the machine:{0},RecordNumber:{1},TimeGeneratd:{2},OsVersion:{3},MachineType:{4}, uniqueId:{5}",new Object[]{this.computerName,this.recordNumber,this.timeGenerated,osVersion,mcType,this.uniqueId});
			
			int[] eventIDList = null;
			String logName = "Security";
			// The domain settings are reloaded on every attempt and replace those passed to the
			// constructor, so changed settings apply on the next retry.
			this.domainDetails = DomainHandler.getConfiguredValues(domainName,1L);
			
			EventDataHandler.getInstance().checkDomainMonitorCount(domainName);
			
			// An id starting with "ps" reads the print service log from the stored print time. Any
			// other id reads the Security log from the time kept by EventDataUtil.
			if(uniqueId.startsWith("ps")){
				 this.timeGenerated = PrinterEventUtil.getPrintEventTime(this.computerName, this.domainName);
				 eventIDList = AuditEventAPI.getInstance().getAuditEvents(new String[]{eventVersion},mcType,"Microsoft-Windows-PrintService/Operational");
				 logName = "Microsoft-Windows-PrintService/Operational";
			} else{
				 this.timeGenerated = EventDataUtil.getEventTime(this.computerName, this.domainName);
				 eventIDList = AuditEventAPI.getInstance().getAuditEvents(new String[]{eventVersion},mcType);
			}
			
			// With no event ids for this OS version and machine type, no fetch is made and
			// resultMap stays empty. Neither branch below then runs, and the attempt counts as a
			// success.
			if (eventIDList != null && eventIDList.length > 0) {
				resultMap = ADHandler.watch2k8EventLog(this.domainDetails,this.computerName,this.recordNumber,eventIDList,mcType,osVersion,timeGenerated,uniqueId,logName);
            }
			
			event_logger.log(Level.INFO,"Finished real time event fetching from computerName:"+computerName+" ReturnValue:"+resultMap);
			
			if( resultMap.containsKey("errorMessage")) {
				retVal = false;
				retryCount++;
				// Linear back-off: sleeps waitTime times the new retryCount before the attempt
				// returns to run.
				Thread.sleep(this.waitTime*this.retryCount);
				message = (String)resultMap.get("errorMessage");
			} else if(resultMap.containsKey("result")) {
				// The result table carries the last TimeWritten and RecordNumber. They are saved,
				// and RealTimeEventController.start reads them back as the next starting point.
				Hashtable table = (Hashtable)resultMap.get("result");
				Integer timeWritten = (Integer)table.get("TimeWritten");
				if (uniqueId.startsWith("ps")) {
					PrinterEventUtil.updatePrintRecentEventTime(Long.valueOf(timeWritten), (Long)table.get("RecordNumber"), this.computerName, this.domainName);	 
				} else{
					EventDataUtil.updateRecordNumber(Long.valueOf(timeWritten), (Long)table.get("RecordNumber"), this.computerName, this.domainName);
				}
				// A StopRealTime value of "true" ends the collector with a success status message.
				if(table != null &&  table.get("StopRealTime") != null && (Boolean.valueOf(table.get("StopRealTime").toString())).equals(true)){
					message = "adap.common.text.status_msg.success";
					event_logger.log(Level.INFO,"RealTimeEventCollector.watchEventLog - else is called thread stoped"+this.computerName);
					this.stopThread = true ;
				}
			}
		 }catch(Exception ex)
		 {
			 retVal = false ;
			 retryCount++;
			 // Default text for an exception that has no message; the exception's own message
			 // replaces it when present.
			 message="Nullpointerexception";
			 if(ex.getMessage() !=null){
				 message = ex.getMessage();
			 }
			 ex.printStackTrace();
		 }
		// after every fetch attempt: stop on too many retries or shutdown, then update the status message
		 finally
		 {
			 try {	
				 // Collection ends when retryCount reaches exactly 5 or a shutdown was requested.
				 // shutDownOnly skips the mode change and the success alert.
				 if(this.retryCount==5 || this.shutDown){
					 	if(!this.shutDownOnly){
					 		changeEventFetchMode();
					 		if(message!=null && message.equalsIgnoreCase("adap.common.text.status_msg.success")){
					 			AlertMe.updateThreshold(domainName,this.computerName,message,machineType,true);
					 	}
				 }
				 EventDataUtil.getComputerDetails(this.domainName, this.computerName);
				 stopThread = true;
			 }
			 // Runs after every attempt and writes whatever message was set above.
			 updateEventMessage(message);
			 }catch(Exception ex) {
				 ex.printStackTrace();
			 }
		 }
		return retVal ;
	}
	 
	/**
	 * Mail state lives in the controller's mailDetailsMap, keyed by computer name. An entry is
	 * stored only when AlertMe.updateThreshold returns true.
	 */
	public void sendErrorMail(String errorMessage) {
		try {
			if(RealTimeEventController.getInstance().mailDetailsMap.get(this.computerName)==null){
				// Send the alert only once per computer; remember it in the mail details map.
				Boolean b = AlertMe.updateThreshold(domainName,this.computerName,errorMessage,machineType,false);
				if(b){
					RealTimeEventController.getInstance().mailDetailsMap.put(this.computerName,true);
				}
			}	
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Ids starting with "dc" store the message key through EventDataUtil. Other ids store the text
	 * looked up in the resource bundle, through PrinterEventUtil.
	 */
	public void updateEventMessage(String message){
		if(uniqueId.startsWith("dc")){
			EventDataUtil.updateEventLogMessage(message, this.computerName,this.domainName);
		} else {
			PrinterEventUtil.updateStatusMessage(rb.getString(message), this.domainName,this.computerName);
		}
	}
	
	/**
	 * Sets the fetch mode to 4 for this source. For "dc" ids, the digits after the prefix are the
	 * controller id: "dc12" gives 12.
	 */
	public void changeEventFetchMode() {
		try{
			if (uniqueId.startsWith("dc")) {
				RealTimeEventUtil.getInstance().changeDcFetchMode(Long.parseLong(uniqueId.substring(2)), 4);
			} else {
				PrinterEventUtil.updatePrintFetchMode(this.domainName, this.computerName, 4);
				EventDataUtil.getComputerDetails(this.domainName, this.computerName);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The loop uses a one-element stack. The collector is pushed back only when an attempt failed
	 * and stopThread is still false, so a successful attempt or a stop ends the loop.
	 */
	public void run() {
		try {
			
			String message = "adap.common.text.status_msg.listening" ;
			updateEventMessage(message);
			Stack<RealTimeEventCollector> stack = new Stack<RealTimeEventCollector>();
			stack.push(this);
			while(stack.isEmpty()==false)
			{
				RealTimeEventCollector collector = (RealTimeEventCollector)stack.pop() ;
				
				// call for next record
				
				if( collector.watchEventLog() == false  && collector.checkAndProcess() == false ) {
						event_logger.log(Level.FINE,"RealTimeEventCollector run method - readEvents failed");
						stack.push(collector);
				}
			}
			// Status 0 lets RealTimeEventController.start launch a new collector for this
			// computer. Removing the map entry means stop and the status methods no longer find
			// this collector.
			RealTimeEventController.getInstance().dcStatus.put(this.computerName, 0);
			if (RealTimeEventController.getInstance().realTimeEventCollectors.get(uniqueId) != null) {
            	RealTimeEventController.getInstance().realTimeEventCollectors.remove(uniqueId);
            }
			event_logger.log(Level.INFO,"RealTimeEventCollector run method - ends"+this.computerName);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void shutDown() {
		shutDown = true ;
	}
	
	public void shutDownOnly(boolean val){
	 this.shutDownOnly = val; 	
	}
	
	public boolean checkAndProcess() {
		return this.stopThread;
	}
	
	/**
	 * Waits on this collector's monitor for up to t milliseconds. The method is synchronized
	 * because Object.wait requires the caller to hold the monitor.
	 */
	public synchronized void waitForUpdate(long t) {
		try {
			super.wait(t);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public String getDomainName() {
		return domainName;
	}


	public String getComputerName() {
		return computerName;
	}
}
