/*
 * Takes events from collector callbacks and hands them to a pool of dispatcher threads through one
 * shared queue. The queue is backed by a BufferedQueue under the server directory. The static
 * initializer builds the queue, starts one EventDispatcher per configured worker count, and loads
 * a domain-to-DNS-name map. Each dispatcher removes an event and normalizes its numeric fields. It
 * routes the event through the print, Azure, parse and AADDS-exclusion steps, adds the DNS name,
 * optionally archives it and passes it to ProcessMonitor. The remaining static methods forward
 * collector callbacks to other handlers, logging or printing their exceptions instead of throwing
 * them.
 */
package com.adventnet.sym.adsm.auditing.server;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.azure.core.AzureProcessor;
import com.adventnet.sym.adsm.auditing.azure.core.AzureProcessorManager;
import com.adventnet.sym.adsm.auditing.azure.core.adds.globalexcluder.AADDSGlobalExcluder;
import com.adventnet.sym.adsm.auditing.server.eventcollection.EventCollectionUtil;
import com.adventnet.sym.adsm.auditing.server.eventcollection.realtime.RealTimeEventController;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp.NetAppVserverDBHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp.NetappFilerHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.sacl.SaclUtil;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrinterAuditingListener;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.EventCollectorHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.preserve.archive.DataArchiver;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventDataAdapter {

	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	private static Logger logger = Logger.getLogger("EventLogger");
	/**
	 * The single queue shared by the producers notify, wmiNotify and audit and by every dispatcher
	 * thread.
	 */
	private static EventQueue eventQueue;
	/**
	 * Read once when the class loads; when true, each dispatched event is archived before
	 * ProcessMonitor sees it.
	 */
	private static boolean needToArchive = false;

	/**
	 * One dispatcher thread is started per unit of this count, so it fixes how many events are
	 * processed in parallel.
	 */
	private static int workerThreads = 1;
        /**
         * Maps DOMAIN_NAME to DOMAIN_DNS_NAME and is read by every dispatcher thread; entries are
         * added or overwritten but never removed.
         */
        public static HashMap<String, String> domainDNSNameMapping = new HashMap<>();
        
	/**
	 * The queue is created before the dispatchers start because they block on it at once. The map
	 * is loaded after the threads start, so an event dispatched before it is filled falls back to
	 * its plain domain name.
	 */
	static
	{
		needToArchive = DataArchiver.getInstance().isNeedToArchive();
		eventQueue = new EventQueue();
		workerThreads = EventCollectionUtil.getWorkerThreads();
		
		logger.info("Worker Threads Count : "+workerThreads);

		for(int i=0;i<workerThreads;i++){
			
			// Threads are named EvTempProcessing0 up to count minus one and loop forever.
			new EventDispatcher(eventQueue,"EvTempProcessing"+i).start();
		}

		updateDomainDNSNameMapping();
	}

        /**
         * Reads every ADSMDomainConfiguration row (null criteria) into the map. On an exception
         * the map keeps whatever rows were put before the failure.
         */
        public static void updateDomainDNSNameMapping()
        {
            DataObject dataObject;
            try {
                dataObject = DataObjectUtill.getDataObjectFromCriteria("ADSMDomainConfiguration", (Criteria) null);
                if(!dataObject.isEmpty()){
                Iterator<Row> iterator = dataObject.getRows("ADSMDomainConfiguration");
                    while (iterator.hasNext()) {
                        Row row = iterator.next();
                        domainDNSNameMapping.put((String)row.get("DOMAIN_NAME"), (String) row.get("DOMAIN_DNS_NAME"));
                    }}
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            
        }
	/**
	 * Has no work of its own; calling it loads the class, which runs the static initializer that
	 * starts the dispatchers.
	 */
	public static boolean initialize()
	{
		return true;
	}

	/**
	 * Logs the finished collection and delegates the bookmark; a failure is logged with the DC and
	 * domain and not rethrown.
	 */
	public static void updateRecordNumber(long timeGenerated, long recordNumber, String dcName, String domainName) {
		try {
			logger.log(Level.INFO ,"Finished Data Collection for domainController [{0}] of domain [{1}]: ",new Object[]{dcName,domainName});
			logger.log(Level.INFO , "Record Number is [{0}] and event time is [{1}]", new Object[]{recordNumber,timeGenerated});
			EventDataUtil.updateRecordNumber(timeGenerated, recordNumber, dcName, domainName);
		} catch (Exception e) {
			e.printStackTrace();
			logger.log(Level.WARNING, "Error while updating recordnumber from native for domain controller [{0}] of domain [{1}]", new Object[]{dcName,domainName});
		}
	}

	public static void updateStringSD(Object data)
	{
		try
		{
			SaclUtil.updateSaclStatusForShare(data);

		}catch(Exception ex)
		{
			logger.log(Level.WARNING, ex.toString());
			ex.printStackTrace();
		}
	}
	
	/**
	 * The argument must be a Hashtable; a ClassCastException or handler failure is only printed.
	 */
	public static void bookMarkEvents(Object collectorData){
		try
		{
			Hashtable data = (Hashtable)collectorData;
			EventCollectorHandler.updateRecordNumber(data);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}

	/**
	 * The argument must be a Map; a failed cast or add is logged at INFO with the event and
	 * dropped.
	 */
	public static void notify(Object data)
	{
		try
		{
			eventQueue.add((Map) data);
		}catch(Exception ex)
		{
			logger.log(Level.INFO,"Unable to send event :"+data);
			ex.printStackTrace();
		}
	}

	/**
	 * Treats the argument as seconds; for 10 it passes 10001 ms to TimeUtil. A null argument
	 * throws, because nothing here catches it.
	 */
	public static String evtQuertTime(Object data)
	{
		Long EventTime = ((Number) data).longValue();
         
		//Seconds to milliseconds, plus 1 ms
		String evetTime = TimeUtil.getEVTQueryEventTime((EventTime*1000)+1);
		return evetTime;
	}

	/**
	 * Swaps PRIORITY_ID between the named DC and the DC now at priority 1 in the same domain. For
	 * example, if B holds 3 and A holds 1, A gets 3 and B gets 1. The two rows are written by two
	 * separate update calls, so an exception between them leaves only the first change saved.
	 */
	public static void updateDCPriorityId( String domainControllerName, String domainName){
		Long changePriorityID = 0L;
        try {
            Criteria crit = new Criteria(Column.getColumn("ADSMDCConfiguration", "DOMAIN_CONTROLLER_NAME"), domainControllerName, QueryConstants.EQUAL);
			Criteria crit1 = new Criteria( Column.getColumn("ADSMDCConfiguration", "DOMAIN_NAME"), domainName ,QueryConstants.EQUAL);
			Criteria crit2 = crit.and(crit1);
            DataObject listObj = CommonUtil.getPersistence().get("ADSMDCConfiguration", crit2);
            Row rw = listObj.getRow("ADSMDCConfiguration");
            changePriorityID = (Long)rw.get("PRIORITY_ID");

			// Selects the domain's current priority-1 DC, which receives the requested DC's old
			// priority.
			crit = new Criteria( Column.getColumn("ADSMDCConfiguration", "PRIORITY_ID"), 1L,QueryConstants.EQUAL);
			crit1 = new Criteria( Column.getColumn("ADSMDCConfiguration", "DOMAIN_NAME"), domainName ,QueryConstants.EQUAL);
			crit2 = crit.and(crit1);
    		DataObject listObj1 = CommonUtil.getPersistence().get("ADSMDCConfiguration", crit2);
            Row rw1 = listObj1.getRow("ADSMDCConfiguration");
			rw1.set("PRIORITY_ID", changePriorityID);
            listObj1.updateRow(rw1);

			CommonUtil.getPersistence().update(listObj1);

			rw = listObj.getRow("ADSMDCConfiguration");
			rw.set("PRIORITY_ID", 1L);
			listObj.updateRow(rw);

			CommonUtil.getPersistence().update(listObj);
        }catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Matches Type case-insensitively against the localized audit success and failure strings. A
	 * match gives EventType 8 or 16; any other value keeps 0. A null Type throws and the event is
	 * logged and dropped.
	 */
	public static void wmiNotify(Object data)
	{
		try
		{
			Map<String, Object> hashtable = (Map) data;
			String type = (String) hashtable.get("Type");
			Integer eventType = 0;

			if (type.equalsIgnoreCase(rb.getString("adap.EventDataAdapter.Audit_Success")))
			{
				eventType = 8;
			} else
			if (type.equalsIgnoreCase(rb.getString("adap.EventDataAdapter.Audit_Failure")))
			{
				eventType = 16;
			}
			hashtable.put("EventType", eventType);
			// Replaces the TimeGenerated string with TimeUtil's converted value before the event
			// enters the queue.
			hashtable.put("TimeGenerated", TimeUtil.getEventTime((String) hashtable.get("TimeGenerated")));
			eventQueue.add(hashtable);
		} catch (Exception ex)
		{
			ex.printStackTrace();
			logger.log(Level.INFO, "Unable to send event :" + data);
		}
	}

	/**
	 * Wraps a description as a Hashtable event with TIME as a millisecond string and CATEGORY
	 * "Fos". It goes through the same queue and dispatch path as collected events; a null
	 * description is ignored.
	 */
	public static void audit(String desc){
		if(desc == null){
			return;
		}
		Hashtable data = new Hashtable();
		data.put("TIME", ""+System.currentTimeMillis());
		data.put("CATEGORY", "Fos");
		data.put("DESCRIPTION", desc);

		EventDataAdapter.notify(data);
	}

	/**
	 * Falls back to false when the lookup fails.
	 */
	public static boolean useLocalMessageDLL()
	{
		boolean useLocalMsgDll = false;
		try
		{
			useLocalMsgDll = EventCollectionUtil.useLocalMessageDLL();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return useLocalMsgDll;
	}
	
	/**
	 * Keyed by uniqueId.toString(); returns false on any exception, including a null id, as do the
	 * next two wrappers.
	 */
	public static boolean getDCStatus(Object uniqueId) {
		boolean b = false;
		try {
			b = RealTimeEventController.getInstance().getDCStatus(uniqueId.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return b;
	}
          public static boolean resetRetryCount(Object uniqueId) {
          	boolean b = false;
          	try {
          		b = RealTimeEventController.getInstance().resetRetryCount(uniqueId.toString());
          	} catch (Exception ex) {
          		ex.printStackTrace();
          	}
          	return b;
          }
	  
	  
	  public static boolean updateDCMessage(Object uniqueId) {
	    boolean b = false;
	    try {
	      b = RealTimeEventController.getInstance().updateDCMessage(uniqueId.toString());
	    } catch (Exception ex) {
	      ex.printStackTrace();
	    }
	    
	    return b;
	  }
	  
	  /**
	   * Machine type 256 is checked first and goes to NetappFilerHandler; otherwise 524288 goes to
	   * NetAppVserverDBHandler. Any other type updates nothing.
	   */
	  public static void bookmarkNetAppEvtFileTime(String filerGuid, String evtFileTime, Long machineType) {
	    try {
			logger.log(Level.INFO,"In bookmarkNetAppEvtFileTime FileTime->"+evtFileTime+"::Object GUID->"+filerGuid+"::Machine Type->"+machineType);
			if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{256L})))
	      NetappFilerHandler.updateLastReadEvtFileTime(filerGuid, evtFileTime);
			else if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{524288L})))
	      NetAppVserverDBHandler.updateLastReadEvtFileTime(filerGuid, evtFileTime);
		}
		catch (Exception ex) {
			logger.log(Level.INFO, ex.toString());
			ex.printStackTrace();
        }  
	  }
	
		static class EventDispatcher extends Thread{
	
			private EventQueue queue;
			public EventDispatcher(EventQueue queue)
			{
				this.queue = queue;
			}
	
			public EventDispatcher(EventQueue queue,String name)
			{
				super(name);
				this.queue = queue;
			}
			
			@Override
			public void run()
			{
				while(true)
				{
					// Blocks while the queue is empty but can still return null, which the check
					// below skips.
					Map<String, Object> data = queue.remove();
					HashMap<String, Object> modData=null;
					try
					{
						if (data == null)
						{
							continue;
						}
						// Print-listener events leave the pipeline here. A flag that is not a
						// Boolean fails the cast and is handled by the catch below.
						if(data.containsKey("IsPrintListenerEvent") && (boolean)(data.get("IsPrintListenerEvent"))){
							PrinterAuditingListener.getInstance().addInQueue1(data);
							continue;
						}
						// Normalize an Integer machine type to Long
						Object MachineTypeObject = data.get("MachineType");
						if(MachineTypeObject instanceof Integer){
							Integer mType = (Integer)(data.get("MachineType"));
							data.put("MachineType", (mType.longValue()));
							}
						// and a record number, which an agent's JSON gives as an Integer when it is small
						if(data.get("RecordNumber") instanceof Integer){
							data.put("RecordNumber", ((Integer) data.get("RecordNumber")).longValue());
						}
						// The Azure processor may replace the map; a null result means the event
						// is dropped.
						if(AzureProcessor.isAzureEvent(data)){
								data = AzureProcessorManager.processEvent(data);
							if(data==null){
								continue;
							}
								}
						// Comparing via toString accepts both a Boolean true and the string
						// "true". Pre-parsed events must be HashMaps, and when RecordNumber is
						// present, TempRecNo must be present too. Each of these numbers is coerced
						// to Long.
						if (data.containsKey("IsParsedEvent") && Boolean.parseBoolean(data.get("IsParsedEvent").toString()))
						{
							modData = (HashMap) data;
							if (modData.containsKey("RecordNumber")) {
								modData.put("RecordNumber", ((Number) modData.get("RecordNumber")).longValue());
								modData.put("TempRecNo", ((Number) modData.get("TempRecNo")).longValue());
							}
							modData.put("MachineType", ((Number) modData.get("MachineType")).longValue());
						} else
						{
							// Unparsed events go through AuditEventAPI, whose result may be null;
							// a null result skips every later step.
							modData = AuditEventAPI.getInstance().parseEvent(data);
						}
						
						if(modData!=null){
							if(modData.containsKey("AzureADDSEvent"))
							{
								// An Azure AD DS event that the global excluder rejects is
								// discarded by nulling the parsed map.
								if(!AADDSGlobalExcluder.ProcessEvent(modData))
								modData=null;
							}
							
						}
						
						// adding domain dns name in event
						if(modData != null)
						{
							// Falls back to the plain domain name when no mapping exists; for
							// DomainName "CORP" with no entry, DomainDnsName becomes "CORP".
							modData.put("DomainDnsName", domainDNSNameMapping.get(modData.get("DomainName")) != null ? domainDNSNameMapping.get(modData.get("DomainName")): modData.get("DomainName"));
						
							if(needToArchive){
								DataArchiver.getInstance().archiveEvent(modData);
							}
							
							ProcessMonitor.process(modData);
						}
						
						
					}catch(Exception exp){
						logger.info("Unable to send event : "+data);
						logger.info("Parsed Data :"+ modData);
						exp.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * Adds wait/notify signalling on a private lock around the BufferedQueue so that idle
		 * dispatchers sleep instead of polling.
		 */
		static class EventQueue
		{
			private String storingDir = (System.getProperty("server.dir") + File.separator + "eventdata" + File.separator + "raw");
			private BufferedQueue bq;
			private Object lock;
			private int waitingThreads;
	
			public EventQueue()
			{
				// The directory comes from the server.dir system property; the "ev" prefix and
				// 5000 are passed to BufferedQueue unchanged.
				this.bq = new BufferedQueue(this.storingDir, "ev", 5000);
				this.lock = new Object();
				this.waitingThreads = 0;
			}
	
			public void add(Map<String, Object> obj)
			{
				this.bq.add(obj);
				synchronized (this.lock)
				{
					// Wakes at most one waiting dispatcher for each added event.
					this.lock.notify();
				}
			}
	
			/**
			 * Tries once, waits once on the lock if the queue is empty, then tries once more. It
			 * can therefore return null, for example when another dispatcher took the event first.
			 */
			public Map<String, Object> remove()
			{
				Map<String, Object> obj = this.bq.get();
				if (obj == null)
				{
					synchronized (this.lock)
					{
						try
						{
							++this.waitingThreads;
							this.lock.wait();
						} catch (InterruptedException e)
						{
							// Clears the interrupt flag so the dispatcher goes on looping instead
							// of leaving the interrupt set.
							Thread.interrupted();
						}
						--this.waitingThreads;
					}
				}
				if (obj == null)
				{
					obj = this.bq.get();
				}
				return obj;
			}
		}
		
	
	}
