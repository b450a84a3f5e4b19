/*
 * Collects GPO change work for domains and turns each item into a generated GPO report, whose
 * version row is stored and, when asked, compared with the previous version. Items reach a shared
 * static queue through addInQueue, which starts one Action thread that waits a configurable delay
 * before each item. Items also reach a private queue built by addGPONameInQueue, which a
 * ProcessThread drains. Both paths call the synchronized process method, which writes results
 * through updateGPOXMLDetails. File watcher rows decide per domain whether a FileWatcherThread
 * watches the GPO path natively or an agent does, and setGpoWatcherDetails pushes that choice to
 * agents.
 */
package com.adventnet.sym.adsm.auditing.server.gpo;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfig;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 *This class acts as a common point for all gpo event listeners
 *it will process one event at a time,save the data to db & create xml 
 *
 */
public class GPOManagementListener {
	
	private static final Logger EVENT_LOGGER = Logger.getLogger("EventLogger");
	private static AdventNetResourceBundle rb=ResourceBundleMgr.getInstance().getBundle();
	/**
	 * Single instance returned by getInstance; created on the first call.
	 */
	private static GPOManagementListener gpoManagementListener=null; 
	private static HashMap gpoMap = null;
	/**
	 * Queue shared between addInQueue, which appends entry maps, and the Action thread, which
	 * removes and processes them in arrival order.
	 */
	public static Queue gpoQueue  = null;
	/**
	 * The one Action thread; startAction creates and starts it only while this is null, so later
	 * entries reuse the running thread.
	 */
	public static Action action = null;
	/**
	 * Milliseconds the Action thread waits before each queued entry; the constructor may replace
	 * this default of 60000 from the GPO_XML_GENERATION_WAIT_TIME parameter.
	 */
	private static long gpoXMLGenerationWaitTime = 60000L; 
	
	private GPOManagementListener() {
		try {
			// These assign the static fields, so creating the instance replaces any queue built
			// earlier by addInQueue with an empty one.
			this.gpoMap = new HashMap();
			this.gpoQueue = new LinkedList();
			
			String waitTimeFromDB = ADSMPersUtil.getSyMParameter("GPO_XML_GENERATION_WAIT_TIME");
			if (waitTimeFromDB != null) {
				// A value that does not parse throws into the catch below, leaving the 60000
				// default; the maps are already created by then.
				gpoXMLGenerationWaitTime = Long.parseLong(waitTimeFromDB);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	public static GPOManagementListener getInstance(){
			
		//Initializing gpo events listening
		if (gpoManagementListener == null) {
			// The instance is built inside the class lock; callers after the first get the stored
			// object without locking.
			synchronized (GPOManagementListener.class) {
				gpoManagementListener = new GPOManagementListener();
			}
		}
		return gpoManagementListener;
	}
	
	/**
	 * Queues the GPOs of the domain whose XML has to be generated or compared.
	 * @param domainName
	 */
	public void addGPONameInQueue(String domainName) {
		try {
			// Nothing is queued unless LicenseUtil.isProfEdn() returns true.
			if (LicenseUtil.isProfEdn()) {
				Criteria crit = new Criteria(Column.getColumn("ADSMGPODetails", "DOMAIN_NAME"), domainName, 0);
				crit.and(Column.getColumn("ADSMGPODetails", "IS_DELETED"), false, 0);
				DataObject dataObj = CommonUtil.getPersistence().get("ADSMGPODetails", crit);
				if (!dataObj.isEmpty()) {
					boolean isFirstFetch = false;
					int xmlCount = GPODetailsAPI.getInstance().getXMLCount(domainName);
					// No stored XML for the domain means every GPO needs its first report, so none
					// is compared.
					isFirstFetch = (xmlCount <= 0);

					boolean isRegenerateXML = false;
					String regenerateXml = ADSMPersUtil.getSyMParameter("REGENERATE_XML");
					EVENT_LOGGER.info("regenerateXml : " + regenerateXml);
					if (regenerateXml != null && regenerateXml.equalsIgnoreCase("true")) {
						isRegenerateXML = true;
					}
					// Loads the domain's GPO details before the per-GPO maps read below.
					GPODetailsAPI.getInstance().setAllGPODetails(domainName);
					Iterator iterator = dataObj.getRows("ADSMGPODetails");
					// A local queue, separate from the static gpoQueue, handed as a whole to a new
					// ProcessThread, so these entries skip the Action thread's wait.
					Queue gpoQueue = new LinkedList();
					while (iterator.hasNext()) {
						Row row = (Row) iterator.next();
						if (row != null) {
							HashMap<String, Object> objectHashMap = GPODetailsAPI.getInstance().getGPODetailsMap(domainName, row.get("OBJECT_GUID").toString());
							int userVersion = (int) objectHashMap.get("USER_VERSION");
							int computerVersion = (int) objectHashMap.get("COMPUTER_VERSION");
							Long xmlVersion = (Long) objectHashMap.get("VERSION");
							String gpoName = (String) row.get("GPO_NAME");

							// First fetch or forced regeneration queues every non-deleted GPO
							// without comparison; otherwise only GPOs whose version is ahead of
							// the stored XML are queued, with comparison.
							if (isFirstFetch || isRegenerateXML) {
								gpoQueue.add(getGPOMap(domainName, gpoName, false));
							} else if (isXMLNeeded(userVersion, computerVersion, xmlVersion)) {
								gpoQueue.add(getGPOMap(domainName, gpoName, true));
							}

						}
					}

					if (isFirstFetch) {
						EVENT_LOGGER.info("Initial generation of all GPOs for domain : " + domainName);
					} else if (isRegenerateXML) {
						EVENT_LOGGER.info("Regeneration of all GPO XMLs for domain : " + domainName);
						// Clears the flag once the entries are queued, so the next call falls back
						// to version comparison.
						CommonUtil.setSysParams("REGENERATE_XML", "false");
					} else {
						EVENT_LOGGER.info("Comparing info for " + gpoQueue.size() + " GPOs in domain " + domainName);
						EVENT_LOGGER.info("Comparing info for guids " + gpoQueue);
					}

					// An empty queue starts no thread.
					startProcessThread(gpoQueue);
				}
			}

		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds a queue entry for the given GPO.
	 * @param domainName
	 * @param gpoName
	 * @param compare
	 */
	private HashMap getGPOMap(String domainName, String gpoName, boolean compare) {
		HashMap queueMap = new HashMap();
		
		queueMap.put("DomainName", domainName);
		queueMap.put("GPOGuID", gpoName.toLowerCase());
		queueMap.put("isCompare", compare);
		return queueMap;
	}
	
	/**
	 * Combines both counters as userVersion * 65536 + computerVersion and compares with the stored
	 * XML version. Example: user 2, computer 3 gives 131075; with a stored version of 131074 a new
	 * XML is needed, with 131075 it is not.
	 */
	public boolean isXMLNeeded(int userVersion,int computerVersion,Long xmlVersion) {
		boolean isNeeded=false;
		Long gpoVersion=Long.valueOf((userVersion * 0x10000) + computerVersion);
		if(gpoVersion>xmlVersion) {
			isNeeded=true;
		}
		return isNeeded;
		
	}
	
	/**
	 * This method will start gpo filewatcher
	 */
	public void startFileWatcher(Boolean b){
		try{
			String domainName = "";
			if (LicenseUtil.isProfEdn()) {
				SelectQuery query = new SelectQueryImpl(Table.getTable("AUDGPOFileWatcherDetails"));

				Criteria criteria = null;
				if (!b) {
					criteria = new Criteria(Column.getColumn("AUDGPOFileWatcherDetails", "STATUS"), b, 0);
					query.setCriteria(criteria);
				}
				query.addSelectColumn(Column.getColumn("AUDGPOFileWatcherDetails", "*"));
				DataObject obj = CommonUtil.getPersistence().get(query);
				Row row = null;
				if (!obj.isEmpty()) {
					Iterator<Row> iterator = obj.getRows("AUDGPOFileWatcherDetails");
					while (iterator.hasNext()) {
						row = iterator.next();
						domainName = (String) row.get("DOMAIN_NAME");
						// Domains watched via an agent get no native watcher thread, and disabled
						// watchers are skipped.
						if (!(boolean) row.get("WATCH_VIA_AGENT")) {
							if ((boolean) row.get("IS_WATCHER_ENABLED"))
								startFileWatcherThread(domainName);
						}
					}
				} else if (b) {
					// Runs only when b is true and no watcher row exists: each known domain gets a
					// success row and a native watcher.
					ArrayList domainList = DomainHandler.getDomainList();
					Properties domainNameProp = null;
					for (Object object : domainList) {
						domainNameProp = (Properties) object;
						domainName = domainNameProp.getProperty("DOMAIN_NAME");
						HashMap rowDataMap = new HashMap();
						rowDataMap.put("DOMAIN_NAME", domainName);
						rowDataMap.put("MESSAGE", "Success");
						rowDataMap.put("STATUS", true);
						getInstance().updateGPOFileWatcherDetails(rowDataMap);
						startFileWatcherThread(domainName);
					}
				}
			}

		}catch(Exception ex) {
			ex.printStackTrace();
		}	
	}
	
	/**
	 * Takes either a ready entry map or a Hashtable carrying FileName and DomainName, from which
	 * the GPO GUID is derived. A Hashtable lacking either value, or whose file name yields no
	 * GUID, leaves the map empty and nothing is queued.
	 */
	public synchronized void addInQueue(Object object){
		try{
			
			HashMap queueMap=new HashMap();
			String fileName=null;
			String domainName=null;
			String gpoGuId=null;
			
			if(gpoQueue==null){
				gpoQueue = new LinkedList();
			}
				
			if(object instanceof HashMap){
					queueMap=(HashMap) object;
				}else{
					Hashtable hashtable=(Hashtable)object;
					fileName = (String)hashtable.get("FileName");
					domainName = (String)hashtable.get("DomainName");
					if(fileName != null) {
						gpoGuId = GPOUtil.getGPONameGUID(fileName);
					}
					if(gpoGuId!=null && domainName!=null){				
						queueMap.put("DomainName",domainName);
						queueMap.put("GPOGuID",gpoGuId.toLowerCase());
						queueMap.put("isCompare",true);
					}
					
				}
							
			if(!queueMap.isEmpty()){
				
				Long startTime=0L;
				if(gpoQueue!=null){
					// Entry maps compare by content, so an identical entry still waiting is not
					// queued twice; a map carrying extra keys such as agent data counts as
					// different.
					if(!gpoQueue.contains(queueMap)){
							// adding new record in queue
						gpoQueue.add(queueMap);
						EVENT_LOGGER.info("GPO Queue Map : "+queueMap);
						startAction();
					}
				}
				
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Starts the consumer thread lazily on the first queued entry.
	 */
	public void startAction(){
		try{
			if(action==null){
				action = new Action();
				action.start();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}	
	}
	
	public void startProcessThread(Queue queue) {
		try {
			if(!queue.isEmpty()) {
			ProcessThread processThread=new ProcessThread(queue);
			processThread.start();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Processes one queued GPO event: resolves the object GUID of the GPO
	 * (refreshing the GPO details when it is not known yet), gets the XML report,
	 * compares it with the previous version when requested and stores the result.
	 */
public synchronized void process(HashMap queueMap,boolean nativeFlag){
		
		// True generates the report here through ADHandler; false expects the report result under
		// the "result" key of the entry.
		boolean isNative=nativeFlag;
		String status = "adap.common.text.status_msg.success";
		String absoluteFileName = null;
		String targetPath = null;
		String fileName = null;
		String objectGUID = null;
		
		HashMap xmlDetailsMap=new HashMap(); // will have data to store in AudGPOXMLDetails
		HashMap gpoAuditInfoMap=new HashMap();
		try{
			HashMap domainObjectGUIDMap=null;
				
					
					EVENT_LOGGER.info("QueueMap :" + queueMap);
					String gpoGuId = (String) queueMap.get("GPOGuID");
					String domainName = (String) queueMap.get("DomainName");
					// The map translates the lowercased GPO GUID into the object GUID that keys
					// the stored XML rows.
					domainObjectGUIDMap = GPODetailsAPI.getInstance().getGPOObjectGUIDMap(domainName);
					EVENT_LOGGER.info("domainObjectGUIDMap size:" + domainObjectGUIDMap.size());
					EVENT_LOGGER.fine("domainObjectGUIDMap :" + domainObjectGUIDMap);
					boolean updateGPO = true;
					if (domainObjectGUIDMap != null) {
						if (domainObjectGUIDMap.get(gpoGuId) != null) {
							objectGUID = (String) domainObjectGUIDMap.get(gpoGuId);
							if (objectGUID != null && GPOUtil.isValidObjectGuid(objectGUID)) {
								updateGPO = false;
								xmlDetailsMap.put("OBJECT_GUID", objectGUID);
								gpoAuditInfoMap.put("OBJECT_GUID", objectGUID);
							}
						}
					}
					// An unknown or invalid object GUID triggers a refresh of this GPO's details,
					// then a 2 second pause before the map is read again; the second lookup is
					// used even if it still yields null.
					if (updateGPO) {
						GPODetailsAPI.getInstance().updateGPO(domainName, gpoGuId);
						Thread.sleep(2000);
						domainObjectGUIDMap = GPODetailsAPI.getInstance().getGPOObjectGUIDMap(domainName);
						if (domainObjectGUIDMap != null) {
							objectGUID = (String) domainObjectGUIDMap.get(gpoGuId);
							xmlDetailsMap.put("OBJECT_GUID", objectGUID);
							gpoAuditInfoMap.put("OBJECT_GUID", objectGUID);
						}
					}
					Hashtable result = null;
					if (isNative) {
						String gpoXmlDir = GPOUtil.getGPOXMLDir(domainName, gpoGuId);
						result = (Hashtable) ADHandler.generateGpoReport(domainName, gpoGuId, gpoXmlDir);
					} else {
						// Removing the result keeps the report data out of the entry map once it
						// is consumed.
						result = (Hashtable) queueMap.remove("result");
					}
				
				if(result!=null){
					targetPath=(String) result.get("GPO_TARGET_PATH");
					fileName = (String)result.get("VER_FILE_NAME");
					xmlDetailsMap.put("FILE_NAME",fileName);
					xmlDetailsMap.put("FILE_LOCATION",targetPath);
					Integer gpoVersion=(Integer)result.get("GPO_VERSION");
					// The report version is an Integer but the AudGPOXMLDetails lookup matches
					// VERSION as a Long, so it is widened here.
					Long gpoV=gpoVersion.longValue();
					xmlDetailsMap.put("VERSION",gpoV);
					EVENT_LOGGER.info("Version from GPO XML : "+gpoV);
					String isHtmlGenerated=(String)result.get("IS_HTML_GENERATED");
					Boolean htmlGenerated=Boolean.valueOf(isHtmlGenerated);
					xmlDetailsMap.put("IS_HTML_GENERATED",htmlGenerated);
					boolean isCompare = (boolean) queueMap.get("isCompare");
					// Comparison fills the audit map with caller, extension errors, change details
					// and link changes. Without comparison the audit map is set to null, so only
					// the XML row itself is stored.
					if(isCompare){
						GPOUtil.setCallerUserName(result, domainName, objectGUID, gpoGuId, gpoAuditInfoMap);
						absoluteFileName=targetPath + File.separator+fileName;
						Map<String, List<String>> errorMap = XMLParserUtil.getExtnErrors(absoluteFileName);	
						EVENT_LOGGER.log(Level.INFO,"Started Comparing xmls for GPO :"+objectGUID);
						if(errorMap!=null){
							xmlDetailsMap.put("ERROR_DETAILS", errorMap);
						}
						// Looks up the previously stored XML of this GPO, which compareGPO and
						// compareGPOForLink both diff against the new file.
						String previousVersionFile=GPOUtil.getFileInfo(objectGUID,null, "xml", true, domainName, gpoGuId);
						EVENT_LOGGER.info("Previous Version file available :"+previousVersionFile);
						HashMap changeMap=GPOComparator.getInstance().compareGPO(absoluteFileName,previousVersionFile, domainName);
						xmlDetailsMap.put("CHANGE_DETAILS", changeMap);
						EVENT_LOGGER.info("Finished comparing xml details");
						
						EVENT_LOGGER.info("Started comparing Link changes");
						ArrayList LinkMapList =GPOComparator.getInstance().compareGPOForLink(absoluteFileName,previousVersionFile);
						if(!LinkMapList.isEmpty()){
							gpoAuditInfoMap.put("LINK_ENABLED", Arrays.toString(LinkMapList.toArray(new  String[LinkMapList.size()])));
						}
						EVENT_LOGGER.info("Finished comparing Link changes");
					} else{
						gpoAuditInfoMap=null;
					}
				
				}
			
			
			Long systemCurrentTime=System.currentTimeMillis();
			// Stored in whole seconds: 5432 ms becomes 5.
			Long calSystemCurrentTime=systemCurrentTime/1000;
			xmlDetailsMap.put("XML_CREATION_TIME", calSystemCurrentTime);	
			xmlDetailsMap.put("ZIP_STATUS", false);
		}catch(Exception ex){
			// On failure the exception message becomes the stored status. A failure after the file
			// name was read still writes the row, now carrying that message.
			status=ex.getMessage();
			if(status!=null){
				EVENT_LOGGER.log(Level.INFO, "Error while generating gpo xml file:"+status);
			}else{
				ex.printStackTrace();
			}
			
		}finally{
			
			try{
				xmlDetailsMap.put("STATUS", status);
				// A row is written only when a report result supplied a file name; otherwise the
				// collected details are only logged.
				if(fileName!=null){
					EVENT_LOGGER.info("xmlDetailsMap :"+xmlDetailsMap);
					EVENT_LOGGER.info("gpoAuditInfoMap :"+gpoAuditInfoMap);
					this.updateGPOXMLDetails(xmlDetailsMap,gpoAuditInfoMap);
				}else{
					EVENT_LOGGER.info("File name is null : "+xmlDetailsMap+". No proper data");
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
		}
	}

	
	/**
	 * Adds or updates the AudGPOXMLDetails row of the GPO version.
	 * @param rowDataMap
	 * @param gpoAuditInfoMap
	 */
	public  void updateGPOXMLDetails(HashMap rowDataMap,HashMap gpoAuditInfoMap){
		try{
		    boolean add = false;
		    String tableName="AudGPOXMLDetails";
			String objectGuId=(String) rowDataMap.get("OBJECT_GUID");
			Long gpoVersion=(Long) rowDataMap.get("VERSION");
			Criteria criteria = new Criteria(Column.getColumn(tableName, "OBJECT_GUID"), objectGuId, 0);
			criteria =criteria.and(new Criteria(Column.getColumn(tableName, "VERSION"), gpoVersion, 0));
			DataObject dataObject = CommonUtil.getPersistence().get(tableName, criteria);
			Row row = dataObject.getRow(tableName);
			EVENT_LOGGER.info("GPO XML version details from DB :"+row);
			if(row == null){
				row = new Row(tableName);			
				add = true;
			}
			GPOUtil.setRowValues(rowDataMap,dataObject,row,add,gpoAuditInfoMap);
			
	}catch(Exception ex){
		ex.printStackTrace();
	}	
}
	
	/**
	 * Adds or updates the file watcher row of the domain.
	 * @param rowDataMap
	 */
	public  void updateGPOFileWatcherDetails(HashMap rowDataMap){
		try{
		    boolean add = false;
		    String tableName="AUDGPOFileWatcherDetails";
			String domainName = (String) rowDataMap.get("DOMAIN_NAME");
			Criteria criteria = null;
			// Without DOMAIN_NAME the criteria stays null, the same form getGpoWatcherDetails uses
			// to read the whole table.
			if (domainName != null){
				criteria = new Criteria(Column.getColumn(tableName, "DOMAIN_NAME"), domainName, 0);
			}
			DataObject dataObject = CommonUtil.getPersistence().get(tableName, criteria);
			Row row = dataObject.getRow(tableName);
			if(row == null){
				row = new Row(tableName);			
				add = true;
			}
			GPOUtil.setRowValues(rowDataMap,dataObject,row,add,null);
			
	}catch(Exception ex){
		ex.printStackTrace();
	}	
}
	
	/**
	 * To start the FileWatcherThread 
	 * @param domainName
	 */
	public void startFileWatcherThread(String domainName) {
		try {
			FileWatcherThread fileWatcherThread=new FileWatcherThread(domainName);
			fileWatcherThread.start();
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Consumer of the static gpoQueue, started once by startAction. It loops until shutDown is
	 * called, sleeping 30 seconds when the queue is empty.
	 */
	class Action extends Thread {
		private boolean shutDown = false;

		public Action(){
			super("GPOManagementListener-Action");
		}

		public void run() {
			try {
				while (!shutDown) {
					if (gpoQueue.size() > 0) {
						while(gpoQueue.size() > 0) {
							// The bound is re-read after each removal, so one pass handles about
							// half the entries: with 4 queued, two are processed before i reaches
							// the shrunken size. The enclosing while repeats passes until the
							// queue is empty.
							for(int i = 0; i < gpoQueue.size(); i++) {
								waitForUpdate(gpoXMLGenerationWaitTime);
								HashMap queueMap = (HashMap)gpoQueue.remove();
								// Entries flagged as agent data carry their own report result, so
								// they are processed without native generation.
								boolean nativeFlag = !queueMap.containsKey("isAgentData"); 
								process(queueMap,nativeFlag);
							}	
						}
					} else {
						waitForUpdate(30000L);
						
					}
				}
			} catch (Exception e) {
			e.printStackTrace();
			}
		}
	
		public void shutDown() {
			shutDown = true;
		}
	
		/**
		 * Waits on this thread object for up to t milliseconds; notifyThread can end the wait
		 * early.
		 */
		public synchronized void waitForUpdate(long t) {
			try {
				super.wait(t);			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		public synchronized void notifyThread() {
			try {
				super.notify();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs ADHandler.watchGpoFilePath for one domain; the thread ends when that call returns or
	 * throws.
	 */
	class FileWatcherThread extends Thread {
		private boolean shutDown = false;
		private String domainName=null;
	
		public FileWatcherThread(String domainName){
			super.setName("GPOManagementListener-FileWatcherThread");
			this.domainName=domainName;
		}
			/**
			 * 
			 * watching for gpo file path
			 */
	
			public void run() {
				try {
					ADHandler.watchGpoFilePath(domainName);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
	
		public void shutDown() {
			shutDown = true;
		}
	
		public synchronized void waitForUpdate(long t) {
			try {
				super.wait(t);			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Processes a private queue once and then ends; entries are always treated as native, so each
	 * report is generated here.
	 */
	class ProcessThread extends Thread {
		private boolean shutDown = false;
		Queue queue=null;
		public ProcessThread(Queue queue){
			super.setName("GPOManagementListener-ProcessThread");
			this.queue=queue;
		}	
		public void run() {
			try {
				if (queue.size() > 0) {
					// Counts down from the starting size, so each entry present at start is
					// removed and processed exactly once.
					for(int j = queue.size(); j > 0; j--) {
						HashMap gpoMap =(HashMap)queue.remove();
						process(gpoMap,true);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}	
		public void shutDown() {
			shutDown = true;
		}
		public synchronized void waitForUpdate(long t) {
			try {
				super.wait(t);			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * True only when the domain has a watcher row not marked for agent watching; no row or a
	 * failed lookup gives false.
	 */
	public static boolean isWatchViaNative(String domainName) {
		boolean isNative=false;
		try{    
			Criteria gpoCrit = new Criteria(Column.getColumn("AUDGPOFileWatcherDetails", "DOMAIN_NAME"), domainName,0);
			gpoCrit = gpoCrit.and(new Criteria(Column.getColumn("AUDGPOFileWatcherDetails", "WATCH_VIA_AGENT"), false,0));
		    DataObject gpoDobj = CommonUtil.getPersistence().get("AUDGPOFileWatcherDetails", gpoCrit);
		    if(gpoDobj!=null && !gpoDobj.isEmpty()) {
		    	isNative=true;
		    }
		}catch (Exception e) {
			e.printStackTrace();
		}
		return isNative;
	}
	
	/**
	 * Returns {"domainListArray":[{"name":domain,"value":watchViaAgent},...]}, with an empty array
	 * when the table has no rows.
	 */
	public static JSONObject getGpoWatcherDetails(){
		JSONObject watcherDetails = new JSONObject();
		JSONArray domainListArray = new JSONArray();
		try{
			DataObject gpoDobj = CommonUtil.getPersistence().get("AUDGPOFileWatcherDetails", (Criteria)null);
			if(gpoDobj!=null && !gpoDobj.isEmpty()) {
				Iterator<Row> iterator = gpoDobj.getRows("AUDGPOFileWatcherDetails");
			    while(iterator.hasNext()) {
			    	Row row = iterator.next();
					JSONObject jobj = new JSONObject();
					jobj.put("name",(String)row.get("DOMAIN_NAME"));
					jobj.put("value",(Boolean)row.get("WATCH_VIA_AGENT"));
			    	domainListArray.put(jobj);
			    }
			}
			watcherDetails.put("domainListArray", domainListArray);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return watcherDetails;
	}
	
	/**
	 * Marks each watcher row for agent watching when its domain is among the selected names and
	 * clears the mark otherwise, then saves all rows together. Agents on the affected domain
	 * controllers get a new configuration time and are synced on a separate thread, so this call
	 * does not wait for the sync. Errors are printed and rethrown.
	 */
	public static void setGpoWatcherDetails(JSONArray selectedDomains) throws Exception{
		try {
			ArrayList<String> selectedDomainList = new ArrayList<>();
			for(int i=0; i<selectedDomains.length(); i++) {
				selectedDomainList.add(selectedDomains.get(i).toString());
			}
			DataObject dObj = DataAccess.get("AUDGPOFileWatcherDetails", (Criteria) null);
			if (!dObj.isEmpty()) {
				ArrayList<Long> dcIds = new ArrayList<Long>();
				Row row = null;
				for (Iterator iter = dObj.getRows("AUDGPOFileWatcherDetails"); iter.hasNext();) {
					row = (Row) iter.next();
					if(selectedDomainList.contains((String)row.get("DOMAIN_NAME"))) {
						row.set("WATCH_VIA_AGENT", true);
						
					}
					else {
						row.set("WATCH_VIA_AGENT", false);
						
					}
					dObj.updateRow(row);
					// Every domain controller is collected, whether its flag was set or cleared,
					// so agents that must stop watching are synced too.
					dcIds.add((Long) row.get("DOMAIN_CONTROLLER_ID"));
				}
				DataAccess.update(dObj);
				// Keeps only the listed servers that have an agent installed; with none, no
				// configuration is pushed.
				ArrayList<Long> agentComputerIdList = (ArrayList<Long>)(ArrayList)AgentUtil.getAgentInstalledServersFromServerList(dcIds, true, false, new ArrayList<>(), false);
				EVENT_LOGGER.log(Level.INFO,"Going to sync dcIds "+agentComputerIdList);
		
				if (!agentComputerIdList.isEmpty()) {
					AgentUtil.updateAgentConfigTimeServerBased(agentComputerIdList, true, false, ManageAgentConfig.GENERAL_CONF, System.currentTimeMillis());
					final Long configIdFinal = ManageAgentConfig.GENERAL_CONF;
					final ArrayList<Long> agentComputerIdListFinal = agentComputerIdList;
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							AgentSyncTaskUtil.syncAgentConfiguration(agentComputerIdListFinal, true, false, configIdFinal);
						}
					});
					thread.start();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	
	}
	
}
