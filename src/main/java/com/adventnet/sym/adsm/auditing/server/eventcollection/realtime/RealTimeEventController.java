/*
 * Singleton that starts, tracks and signals RealTimeEventCollector threads. runRealTimeEventFetch
 * starts one collector per configured domain controller. start refuses a computer whose dcStatus
 * is 1; otherwise it loads the last record number, event time and OS version, registers the
 * collector under its unique id and starts its thread. The remaining methods look up a running
 * collector by that id to request shutdown, read its shutdown flag, reset its retry count or set
 * its status message back to listening.
 */
package com.adventnet.sym.adsm.auditing.server.eventcollection.realtime;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrinterEventUtil;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RealTimeEventController {

	/**
	 * Keyed by computer name: 1 while a collector is running, set back to 0 by the collector when
	 * it ends.
	 */
	public Map<String,Integer> dcStatus = null;
	/**
	 * Computers that have already been sent an error alert; filled by
	 * RealTimeEventCollector.sendErrorMail.
	 */
	public Map<String,Boolean> mailDetailsMap = null;
	private static volatile RealTimeEventController realTimeEventController = null ;
	private static final Logger EVENT_LOGGER = Logger.getLogger("EventLogger");
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	/**
	 * Running collectors keyed by unique id, which is a "dc" or "ps" prefix followed by an id. It
	 * is a concurrent map because collector threads remove their own entries.
	 */
	public  Map<String,RealTimeEventCollector> realTimeEventCollectors = null ;
	  
    private	RealTimeEventController(){
		try {
			dcStatus = new HashMap<String,Integer>();
			mailDetailsMap = new HashMap<String,Boolean>();
			realTimeEventCollectors = new  ConcurrentHashMap<String,RealTimeEventCollector>();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Double-checked lazy creation; the volatile field makes the fully built instance visible to
	 * other threads.
	 */
	public static RealTimeEventController getInstance(){
		if( realTimeEventController == null )
		{	
			synchronized(RealTimeEventController.class)
			{	
				if( realTimeEventController == null )
				{
					realTimeEventController = new RealTimeEventController() ;
				}
			}
		}
		return realTimeEventController;
	} 
	
	 /**
	  * Each configured server is started as a "dc" collector. One try surrounds the loop, so an
	  * exception from any start ends the loop for the servers after it.
	  */
	 public void runRealTimeEventFetch() {
	        try {
	            ArrayList<HashMap<String, Object>> list = RealTimeEventUtil.getInstance().getConfiguredServers();
	            for (Object map1 : list) {
	                HashMap<String, Object> map = (HashMap<String, Object>) map1;
	                Long uniqueId = (Long) map.get("DOMAIN_CONTROLLER_ID");
	                Long machineType = (Long) map.get("MACHINE_TYPE");
	                String computerName = map.get("DOMAIN_CONTROLLER_NAME").toString();
	                Properties domainProp = (Properties) map.get("DOMAIN_DETAILS");
	                start(domainProp, "dc" + uniqueId.toString(), computerName, machineType );
	                
	            }
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
	    }
	 
	/**
	 * Throws when this computer is already marked running (status 1). The status is set to 1
	 * before the lookups below.
	 */
	public void start(Properties domainDetails, String uniqueId,
			String computerName, long machineType) throws Exception {

		if(dcStatus.get(computerName)!= null && dcStatus.get(computerName) == 1){
			EVENT_LOGGER.log(Level.INFO,"Event fetching is already on for in RealTimeEventController: "+computerName);
            throw new Exception (rb.handleGetObject("adap.EventDataHandler.Fetching_data_for_", new String[]{computerName}));
		}
		
		this.dcStatus.put(computerName, 1);
		EVENT_LOGGER.log(Level.INFO,"Initializing RealTime EventFetch in RealTimeEventController-> "+computerName);
		Long recordNumber = 0L;
        Long timeGenerated = 0l;
        String domainName = domainDetails.get("DOMAIN_NAME").toString() ;
        // Print ids start from the stored print record number and time; all other ids start from
        // the event log values.
        if(uniqueId!= null && uniqueId.startsWith("ps")){
        	recordNumber = PrinterEventUtil.getPrintRecordNumber(computerName,domainName);
            timeGenerated = PrinterEventUtil.getPrintEventTime(computerName,domainName);
        }else{
	        recordNumber = EventDataUtil.getRecordNumber(computerName,domainName);
	        timeGenerated = EventDataUtil.getEventTime(computerName,domainName);
        }
	    String osVersion = EventDataUtil.getComputerOsVersion(computerName,domainName);
	    // Falls back to the directory lookup when the stored OS version is null or empty.
	    if(osVersion == null || osVersion.equals("")){
	    	osVersion = DirectoryObjectAPI.getInstance().getComputerOsVersion(domainName, null, computerName, "computer");
	    }
	    
	    // Without an id, the domain controller row is found by domain and computer name, and its
	    // id gets the "dc" prefix: id 7 becomes "dc7".
	    if(uniqueId == null){
	    	TreeMap<Object,Object> map = new TreeMap<Object,Object>();
			map.put("DOMAIN_NAME", domainName);
			map.put("DOMAIN_CONTROLLER_NAME",computerName);
			Row row = RealTimeEventUtil.getInstance().getDCRow(map);
			uniqueId = "dc"+((Long)row.get("DOMAIN_CONTROLLER_ID")).toString();
	    }
	    
		RealTimeEventCollector collector = new RealTimeEventCollector(domainDetails,computerName,recordNumber,timeGenerated,machineType,osVersion,uniqueId);
		// Registered before the thread starts, so the thread's own removal at the end of run finds
		// the entry.
		this.realTimeEventCollectors.put(uniqueId,collector);
		collector.start();
	} 
	
	/**
	 * Only sets flags; the collector acts on them after its current fetch attempt returns. Unknown
	 * or null ids are ignored.
	 */
	public void stop(String uniqueId,boolean shutDownOnly) {
		try {
			if(!this.realTimeEventCollectors.isEmpty() && uniqueId!=null) {
			   RealTimeEventCollector collector = (RealTimeEventCollector)realTimeEventCollectors.get(uniqueId);
				 if (collector != null) {
					collector.shutDown();
					collector.shutDownOnly(shutDownOnly);
				 } 
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the collector's shutDown flag. The result is false when there are no collectors or
	 * the id is null, and a lookup failure is logged and also gives false.
	 */
	public boolean getDCStatus(String uniqueId) {
 	   boolean b =false ;
		try {
			if(!this.realTimeEventCollectors.isEmpty() && uniqueId!=null) {
			   RealTimeEventCollector collector = (RealTimeEventCollector)realTimeEventCollectors.get(uniqueId);
					 b = collector.shutDown;
			}
		}catch(Exception ex) {
			EVENT_LOGGER.log(Level.INFO,"Realtime event-collection not running for domain controller : "+uniqueId);
			ex.printStackTrace();
		}
		return b;
	}
	
	/**
	 * Returns true only when a nonzero retry count was cleared. Clearing it also restarts the
	 * back-off from waitTime.
	 */
	public boolean resetRetryCount(String uniqueId)  {
		boolean b = false ;
		try {
			if(!this.realTimeEventCollectors.isEmpty() && uniqueId!=null) {
				RealTimeEventCollector collector = (RealTimeEventCollector)realTimeEventCollectors.get(uniqueId);
				EVENT_LOGGER.log(Level.FINE,"RetryCount value   :: "+collector.retryCount);
				if(collector.retryCount !=0 ){
					collector.retryCount = 0 ;
					b = true ;
				}
				EVENT_LOGGER.log(Level.FINE,"RetryCount value  after :: "+collector.retryCount);	
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return b;
	}
		
	/**
	 * Sets the shown status back to listening, using the message key for "dc" ids and the
	 * looked-up text otherwise, as RealTimeEventCollector.updateEventMessage does. Returns true
	 * once the update has run.
	 */
	public boolean updateDCMessage(String uniqueId)  {
		boolean b = false ;
		try {
			if(!this.realTimeEventCollectors.isEmpty() && uniqueId!=null) {
				RealTimeEventCollector collector = (RealTimeEventCollector)realTimeEventCollectors.get(uniqueId);
				if(uniqueId.startsWith("dc")){
					EventDataUtil.updateEventLogMessage("adap.common.text.status_msg.listening", collector.getComputerName(), collector.getDomainName());
				} else {
					PrinterEventUtil.updateStatusMessage(rb.getString("adap.common.text.status_msg.listening"), collector.getDomainName(), collector.getComputerName());
				}
				EVENT_LOGGER.log(Level.FINE,"Update Domaincontroller Id :: "+uniqueId);	
				b = true ;
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return b;
	}
}
