/*
 * Routes each incoming audit event map to the monitors set up for its domain and categories, and
 * hands every matching result to storage and SIEM forwarding. process has filterEvents build the
 * list of category ids that apply. filterEvents then lets isProcessEvents prune that list, using
 * flags read once when the class loads. process looks up the domain's category-to-monitor map,
 * lets each monitor evaluate the event, tags each result with category, monitor and domain, and
 * passes it to addEventRows. The side steps (client IP updates, file-audit IP records, threat
 * rows) read the same mutable map that the monitors later receive. The remaining helpers fetch
 * sequence generators, build a load statement and query monitor-related tables.
 */
package com.adventnet.sym.adsm.auditing.server;

import com.adventnet.db.persistence.SequenceGenerator;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.SequenceGeneratorRepository;
import com.adventnet.sym.adsm.auditing.server.category.EventCategoryListener;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSManager;
import com.adventnet.sym.adsm.auditing.server.monitor.AuditCatgoryAPI;
import com.adventnet.sym.adsm.auditing.server.monitor.Category;
import com.adventnet.sym.adsm.auditing.server.monitor.Monitor;
import com.adventnet.sym.adsm.auditing.server.monitor.MonitorManager;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.core.ClientIPConstants;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.core.ClientIPResolverCore;
import com.adventnet.sym.adsm.auditing.server.threat.processing.ThreatProcessManager;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.auditing.server.util.FileAuditIpResolverUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.model.ObjectClass;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.paramtablecache.TableFactory;
import com.adventnet.sym.adsm.common.server.paramtablecache.TableNames;
import com.adventnet.sym.adsm.common.server.siem.SIEMForwarder;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProcessMonitor {
    private static final Logger EVENTLOGGER = Logger.getLogger("EventLogger");
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
    /**
     * Category ids are resolved once at class load through the AUDCategories lookups. filterEvents
     * compares them against per-event category lists, so their values are fixed for the life of
     * the class.
     */
    private static final Long ACCOUNT_CREATION_CATEGORY_ID = DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:2");
    private static final Long DEFAULT_USER_MGMT_CATEGORY_ID = DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:3");
    private static final Long DEFAULT_COMPUTER_MGMT_CATEGORY_ID = DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:4");
    private static final Long DEFAULT_GROUP_MGMT_CATEGORY_ID = DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:5");
    private static final Long DOMAIN_POLICY_CHANGES_CATEGORY_ID = DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:6");
    private static final Long LOCAL_ACCOUNT_MGMT_CATEGORY_ID = DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:33");
    private static final Long FILE_AUDIT_CATEGORY_ID = DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:20");
    private static final Long ADFS_CATEGORY_ID = DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:16");
    /**
     * Event codes that keep every one of their categories for machines carrying machine-type flag
     * 16, whatever the domain or category (see the last clause of the filter in filterEvents).
     */
    private static final ArrayList<Integer> MS_EVENTS_LIST = new ArrayList<Integer>();
    /**
     * Read once at class load. When true, 5140 events on IPC$ shares also reach the file-audit IP
     * resolver.
     */
    private static Boolean read5140FromIPCShare = Boolean.parseBoolean(ADSMPersUtil.getSyMParameter("Read5140FromIPC$"));
    /**
     * Single-entry category list used in place of the per-event category lookup for event code
     * 562.
     */
    private static ArrayList<Long> fileAuditCategoris = new ArrayList<Long>();
    /**
     * Default locale country, fixed at class load. When it is JP, 4769 events are kept even if
     * that event is not enabled.
     */
    private static String countryCode = Locale.getDefault().getCountry();
    /**
     * These flags are read once from the EVENTCONFIGPARAM cache, so later changes to the cache are
     * not seen here. Boolean.parseBoolean returns false for null, so a missing entry means
     * disabled.
     */
    private static Boolean isPsEnabledForDC = Boolean.parseBoolean(TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("READ_EVENT_FROM_DC"));
	private static Boolean forWorkstation = (TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("READ_EVENT_FROM_WS") != null) ? Boolean.parseBoolean(TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("READ_EVENT_FROM_WS")) : false;
    private static Boolean issysmonEnabledForMS = Boolean.parseBoolean(TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("READ_SYSMON_EVENT_FROM_MS"));
    private static Boolean issysmonEnabledForWS = Boolean.parseBoolean(TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("READ_SYSMON_EVENT_FROM_WS"));
    private static Boolean issysmonEnabledForDC = Boolean.parseBoolean(TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("READ_SYSMON_EVENT_FROM_DC"));

    static {
        // The static initialiser fills the list before any call can reach filterEvents. An
        // exception is only printed, which can leave the lists partly filled.
        try {
        	MS_EVENTS_LIST.add(5136);
            MS_EVENTS_LIST.add(5137);
            MS_EVENTS_LIST.add(5138);
            MS_EVENTS_LIST.add(5139);
            MS_EVENTS_LIST.add(5141);
            MS_EVENTS_LIST.add(4798);
            MS_EVENTS_LIST.add(4799);
            
            
            /* file audit category ids */
      
            fileAuditCategoris.add(FILE_AUDIT_CATEGORY_ID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    
    /**
     * The event map must hold EventCode and DomainName. filterEvents runs even when no monitors
     * exist, so its IP-resolver side effects still happen for every event.
     */
    public static void process(HashMap<String, Object> eventTable) throws Exception {
        ConcurrentHashMap<String, HashMap<Long, LinkedHashMap<Long, Monitor>>> monitorMap = MonitorManager.getInstance().getMonitorMap();
        ArrayList<Long> categoryList = new ArrayList<Long>();
        filterEvents(eventTable, categoryList);
        if(!monitorMap.isEmpty()){
        String domainName = (String) eventTable.get("DomainName");
        // Cloud events are matched against monitors by tenant name instead of domain. Threat data
        // is added only for non-cloud events outside WorkGroup, before any monitor touches the
        // map.
        if(eventTable.containsKey("CDS_TYPE_ID")){
            domainName = (String) eventTable.get("tenantName");
        }
        else if(!domainName.equalsIgnoreCase("WorkGroup"))
        {
        addThreatData(eventTable);
        }
        // Nested maps are keyed by category id and then monitor id. Monitors in the inner
        // LinkedHashMap are evaluated in its insertion order.
        HashMap<Long, LinkedHashMap<Long, Monitor>> domainMap = monitorMap.get(domainName);
        if (domainMap != null) {
            Iterator<Long> iterator = categoryList.iterator();
            while (iterator.hasNext()) {
                Long categoryId = iterator.next();
                HashMap<Long, Monitor> categoryMap = domainMap.get(categoryId);
                if (categoryMap != null) {
                    Set<Long> categorySet = categoryMap.keySet();
                    Iterator<Long> categoryIterator = categorySet.iterator();
                    while (categoryIterator.hasNext()) {
                        Long monitorId = categoryIterator.next();
                        Monitor monitor = categoryMap.get(monitorId);
                        HashMap<String, Object> procesedEventTable = null;
                        Long machineType = (Long)eventTable.get("MachineType");
                        int monitorType = monitor.getMonitorType();
                        // For monitor types 2 and 3, when checkAllMachineTypeExists accepts flags
                        // 4 and 16384, the monitor gets a shallow HashMap clone. Changes it makes
                        // to top-level entries then do not reach later monitors; nested objects
                        // are still shared.
                        if ((monitorType == 2 || monitorType == 3) && MachineTypeUtil.checkAllMachineTypeExists(machineType, Arrays.asList((Long)4L,(Long)16384L))){
                        	HashMap<String, Object> clonedEventTable = (HashMap<String, Object>)eventTable.clone();
                        	procesedEventTable = monitor.evaluate(clonedEventTable,monitor);
                        }
                        else{
                        	// The other monitors share the original map, so any change one of them
                        	// makes is visible to the monitors evaluated after it.
                        	procesedEventTable = monitor.evaluate(eventTable,monitor);
                        }
                        // A null result means the monitor did not match. Only non-null results are
                        // tagged with the three keys that addEventRows reads back.
                        if (procesedEventTable != null) {
                            procesedEventTable.put("CategoryId", categoryId);
                            procesedEventTable.put("MonitorId", monitorId);
                            procesedEventTable.put("monitorDomainName", domainName);
                            addEventRows(procesedEventTable);
                        }
                    }
                }
            }

        }
     
        }
 
        
    }

    /**
     * Fills the caller's empty categoryList through one of three branches: account events
     * 685/4781, cloud events 500000-500002, or everything else. Post-filters then run on the
     * result.
     */
    private static void filterEvents(HashMap<String, Object> eventTable, ArrayList<Long> categoryList) throws Exception {
        Integer eventId = (Integer) eventTable.get("EventCode");
        // EventCode must be a non-null Integer, since comparing it with int literals unboxes it.
        if (eventId == 685 || eventId == 4781) {
            // Uses the target account SID and falls back to the Security ID. A value wrapped as
            // %{...} loses its first two and last characters, so "%{S-1-5-21-7}" becomes
            // "S-1-5-21-7".
            String SID = (String) eventTable.get(RB.getString("adap.AUDRuleVariables.variable_name.Target_Account_ID"));
            if(SID == null) {
                SID = (String) eventTable.get(RB.getString("adap.AUDRuleVariables.variable_name.Security_ID"));
            }
            String domainName = (String) eventTable.get("DomainName");
            if (SID.startsWith("%{")) {
                SID = SID.substring(2, SID.length() - 1);
            }
            if (!domainName.equalsIgnoreCase("WorkGroup")) {
                // The object class from the global catalog picks one of three management
                // categories. Any other class, or a WorkGroup domain, leaves the list empty.
                String objClass = ADAPObjectCacheAPI.getInstance().getObjectClassFromSIDGC(domainName, SID);
                if (objClass.equalsIgnoreCase("user")) {
                    categoryList.add(DEFAULT_USER_MGMT_CATEGORY_ID);
                } else if (objClass.equalsIgnoreCase("computer")) {
                    categoryList.add(DEFAULT_COMPUTER_MGMT_CATEGORY_ID);
                } else if (objClass.equalsIgnoreCase("group")) {
                    categoryList.add(DEFAULT_GROUP_MGMT_CATEGORY_ID);
                }
            }
        }
        else if((eventId == 500000 || eventId == 500001 || eventId == 500002)) {
        	// Cloud events get their categories from the API id, which is added directly into
        	// categoryList.
        	CDSManager.getInstance().getCategoryIdFromApiId((Long)eventTable.get("APIID"), categoryList);
        }
        else {
            ArrayList<Long> categories = null;
            if(eventId == 562) {
                categories = fileAuditCategoris;
            }
            else {           
                categories = AuditEventAPI.getCategoriesForEventId(eventId);
            }

            Long machineType = (Long) eventTable.get("MachineType");
            String domainName = (String) eventTable.get("DomainName");
            // A category is kept when any one clause holds: no machine type at all; flag 1 and not
            // local-account management; flag 65536 and not local-account management; flag 16 in
            // WorkGroup and not local-account management; flag 16 with the event code in
            // MS_EVENTS_LIST; or no flag 1 and the category is none of the five domain categories.
            for (int i = 0; i < categories.size(); i++) {
                // && binds tighter than ||, so the unbracketed MS_EVENTS_LIST clause forms its own
                // alternative. Example: with flag 16 only, in domain "corp", event 5136 keeps all
                // its categories. An event outside the list drops user-management but keeps
                // local-account management through the last clause.
                if (machineType == null || (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList((Long)1L)) && categories.get(i).compareTo(LOCAL_ACCOUNT_MGMT_CATEGORY_ID) != 0) || (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList((Long)65536L)) && categories.get(i).compareTo(LOCAL_ACCOUNT_MGMT_CATEGORY_ID) != 0) || (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList((Long)16L)) && categories.get(i).compareTo(LOCAL_ACCOUNT_MGMT_CATEGORY_ID) != 0 && domainName.equalsIgnoreCase("WorkGroup")) || MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList((Long)16L)) && MS_EVENTS_LIST.contains(eventId) || (!MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList((Long)1L)) && categories.get(i).compareTo(ACCOUNT_CREATION_CATEGORY_ID) != 0 && categories.get(i).compareTo(DEFAULT_USER_MGMT_CATEGORY_ID) != 0 && categories.get(i).compareTo(DEFAULT_COMPUTER_MGMT_CATEGORY_ID) != 0 && categories.get(i).compareTo(DEFAULT_GROUP_MGMT_CATEGORY_ID) != 0 && categories.get(i).compareTo(DOMAIN_POLICY_CHANGES_CATEGORY_ID) != 0)) {
                    categoryList.add(categories.get(i));
                }
            }

        }
        // For further filtering only on Member Account Name ex: 4732
        if (eventId == 4732 && !categoryList.isEmpty() && categoryList.get(0).equals(DEFAULT_GROUP_MGMT_CATEGORY_ID)) {
            // Member names not in CN= form are moved from group management to local-account
            // management. remove receives a Long, so it removes that value and not an index. Only
            // the first list entry is checked.
            String memberName = (String) eventTable.get("Member Account Name");
            if (memberName != null && !memberName.startsWith("CN=")) {
                categoryList.remove(DEFAULT_GROUP_MGMT_CATEGORY_ID);
                categoryList.add(LOCAL_ACCOUNT_MGMT_CATEGORY_ID);
            }
        }
        
        // Share Name must be present for 5140 events. IPC$ shares are recorded only when
        // read5140FromIPCShare is true.
        if(eventId == 5140){
            String shareName = (String)eventTable.get("Share Name");
            if(!(shareName.contains("IPC$")) || (read5140FromIPCShare)){
                FileAuditIpResolverUtil.getInstance().insertOrUpdateIp(eventTable);
            }
        }
        
        // Runs last so that its checks can empty whatever the branches above selected.
        isProcessEvents(eventTable,categoryList, eventId);
         
    }

  /**
   * Queues the event for threat processing only when threat handling is enabled globally. A null
   * map is ignored.
   */
  public static void addThreatData(HashMap<String, Object> procesedEventTable){
	if(procesedEventTable != null)
	{
	if(ThreatCommonUtil.isThreatEnabled){
    ThreatProcessManager.getInstance().addEventRow(procesedEventTable);
	     }
      }
  }
    
/**
 * Clearing categoryList suppresses every monitor for the event. PowerShell events survive only
 * with the DC flag and machine flag 1 or 16, or with the workstation flag and flag 4096. Sysmon
 * events survive only with the matching MS (16), WS (4096) or DC (1) flag.
 */
public static void isProcessEvents(HashMap<String, Object> eventTable, ArrayList<Long> categoryList, Integer eventId){
    try{
	Object eventSrc = eventTable.get("EventSource");
		if(eventSrc != null ){
	        if(eventSrc.toString().equalsIgnoreCase("Microsoft-Windows-PowerShell")){
	        	Long machineType = (Long) eventTable.get("MachineType");
	            if (!(isPsEnabledForDC && MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList((Long)1L,(Long)16L))) && !(forWorkstation && MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList((Long)4096L)))) {
	            	categoryList.clear();
	            }
	        }else if(eventSrc.toString().equalsIgnoreCase("Microsoft-Windows-Sysmon")){
	            Long machineType = (Long) eventTable.get("MachineType");
	            if (!(issysmonEnabledForMS && MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList((Long)16L))) && !(issysmonEnabledForWS && MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList((Long)4096L))) && !(issysmonEnabledForDC && MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList((Long)1L)))) {
	            	categoryList.clear();
	            }
	        }
        }
            
                // Logoff events update the client IP record and are then always dropped, unless
                // the Lucene indexer is in use.
                if(eventId == 4634 && ClientIPConstants.clientIpUpdateStatus && !ClientIPConstants.useLuceneIndexer){
                    ClientIPResolverCore.updateClientIP(eventTable, false);
                    categoryList.clear();
                }
                // Logons update the client IP only for account names not ending in $. A missing
                // Account Name throws, which is caught below and skips the remaining checks inside
                // the try.
                if(eventId == 4624 && ClientIPConstants.clientIpUpdateStatus && !((String)eventTable.get("Account Name")).endsWith("$")){
                   ClientIPResolverCore.updateClientIP(eventTable, true);
                }
                // Logon Type is compared as the string "3". Such logon and failed-logon events are
                // dropped while network logon auditing is disabled.
                if(((eventId == 4624) || (eventId == 4625)) && (!AuditEventAPI.isNetworkLogonEnabled) && (eventTable.get("Logon Type").equals("3"))){
                  categoryList.clear(); 
                }
            

        // 4769 is dropped unless the locale country is JP or the event is enabled. 4776 is dropped
        // unless the machine type matches the configured type set.
        if((((eventId == 4769) && !countryCode.equalsIgnoreCase("JP") &&!AuditEventAPI.is4769EventEnabled)) || (((eventId == 4776) && !MachineTypeUtil.checkIfMachineTypeExist((Long)eventTable.get("MachineType"),AuditEventAPI.is4776EventMCType)))){
		categoryList.clear();
		}
        // 4688 is kept only for machine types in the configured set.
        if((eventId == 4688) && !MachineTypeUtil.checkIfMachineTypeExist((Long)eventTable.get("MachineType"),AuditEventAPI.is4688EventMCType)){
            categoryList.clear();
            }
        if(eventId == 4662){
        	// 4662 is dropped for one exact Object Type string or when EventType is 16. Object
        	// Type must be present, or the cast and equals throw into the catch.
        	if((((String)eventTable.get("Object Type")).equals("%{19195a5b-6da0-11d0-afd3-00c04fd930c9}")) || (((Integer)eventTable.get("EventType")).equals(16))){
        		categoryList.clear(); 
        	}
        	
        }
        
    } catch(Exception e){
        // Any exception above is printed, and the list is left as it stood at that point.
        e.printStackTrace();
    }
    
    // This check sits outside the try, so it still runs after an exception. A missing Class Name
    // keeps the list, while any class other than DiskDrive empties it.
    if( eventId == 6416){
        if((eventTable.get("Class Name")) != null){
            if(!(((String)eventTable.get("Class Name")).equals("DiskDrive"))){
            categoryList.clear(); 
            }
        }
    }


}

    /**
     * Without CategoryId, category 0 with a null domain and monitor 0 is looked up. Every failure
     * is logged and swallowed, so one bad event never stops the caller's loop.
     */
    public static void addEventRows(HashMap<String, Object> procesedEventTable) {
        try {
            if (procesedEventTable != null) {
                Long catgId = 0L;
                Long processMonitorId = 0L;
                String domainName = null;
                if (procesedEventTable.get("CategoryId") != null) {
                    catgId = (Long) procesedEventTable.get("CategoryId");
                    processMonitorId = (Long) procesedEventTable.get("MonitorId");
                    domainName = (String) procesedEventTable.get("monitorDomainName");
                }
                Category category = AuditCatgoryAPI.getInstance().getCategoryObject(catgId);
                EventCategoryListener eventCategoryListener = category.getCategoryListener();
                ObjectClass objectClass = category.getResultObjectClass();
                ArrayList<Row> rowList = null;
                try {
                    // The category's listener turns the event into rows for the category's result
                    // object class. If it throws, rowList stays null and nothing is stored.
                    rowList = eventCategoryListener.getEventRowList(domainName, procesedEventTable, processMonitorId,objectClass.getObjectClass(), catgId);
                } catch (Exception exception) {
                    EVENTLOGGER.warning("Exception in getting ColumnValue for::"+ procesedEventTable + "::Row Value::" + rowList);
                    exception.printStackTrace();
                }
                // Rows are stored through EventManager first and only then sent to the SIEM
                // forwarder. An empty row list skips both.
                if (rowList != null && !rowList.isEmpty() ) {
                    EventManager.getInstance().addEventRows(rowList, domainName, procesedEventTable);
                    SIEMForwarder.getInstance().sendToSIEMTool(rowList);
                }
            }

        } catch (Exception ex) {
            EVENTLOGGER.warning("Exception in addEventRows: " + procesedEventTable);
            ex.printStackTrace();
        }
    }
    /**
     * Returns the cached generator when one exists. Otherwise it resolves the table definition by
     * name and delegates to the overload below.
     */
    public static SequenceGenerator getSequenceGenerator(String generatorName, String tableName) throws Exception{
      SequenceGenerator gen = SequenceGeneratorRepository.get(generatorName);
       if(gen != null){
            return gen;
       }
       return getSequenceGenerator(generatorName, MetaDataUtil.getTableDefinitionByName(tableName));
     }

    /**
     * On a cache miss it initialises the generator values for the whole table and reads the cache
     * again. The result can still be null if the name is not among them. Initialisation errors are
     * wrapped in DataAccessException with the table name.
     */
    public static SequenceGenerator getSequenceGenerator(String generatorName, TableDefinition td) throws DataAccessException{
       SequenceGenerator gen = SequenceGeneratorRepository.get(generatorName);
       if(gen == null){
         try{
            SequenceGeneratorRepository.initGeneratorValues(td);
            gen = SequenceGeneratorRepository.get(generatorName);
         }
         catch(Exception e){
            throw new DataAccessException("Problem in initializing the SequenceGenerator for the tableName : "+td.getTableName(), e);
         }
       }
       return gen;
     }

   /**
     * Builds a LOAD DATA statement for the given data file; the statement is not executed.
     * @param filename File to be loaded into DB.
     * @param tableName Table Where to insert
     */
   public static void loadDataToDB(String filename,String tableName,int linesToIgnore,List colNames)throws Exception{
        // Backslashes in the path are doubled for the quoted literal. The regex matches one
        // backslash and the replacement writes two, so C:\data\a.csv becomes C:\\data\\a.csv.
        StringBuilder query=new StringBuilder("LOAD DATA LOCAL INFILE '");
        query.append(filename.replaceAll("\\\\", "\\\\\\\\")).append("' INTO TABLE ")
              .append(tableName)
              .append(" FIELDS TERMINATED BY ','  ENCLOSED BY '\"' IGNORE ")
              .append(linesToIgnore)
              .append(" LINES");
        // A null column list adds no list. Otherwise names are comma-joined, so [A, B] appends "
        // (A,B)" and an empty list appends " ()".
        if(colNames!=null){
            query.append(" (");
            int j=colNames.size();
            for(int i=0;i<j;i++){
                if(i>0){
                    query.append(',');
                }
                query.append(colNames.get(i));
            }
            query.append(')');
        }
   }
    
    /**
     * Selects all AUDMonitorGenDetails rows whose MONITOR_ID matches the given row, using criteria
     * comparator 0. It returns the first row's MONITOR_GEN_ID.
     */
    private Long getMonitorGenID(Row monitorRow) throws DataAccessException {
        Long monitorGenID = 0L;
        String tblName = "AUDMonitorGenDetails";
        Long monitorID = (Long) monitorRow.get("MONITOR_ID");
        EVENTLOGGER.log(Level.FINE, "DBG:: Monitor ID -> " + monitorID);
        SelectQuery q = new SelectQueryImpl(Table.getTable(tblName));
        Criteria c = new Criteria(Column.getColumn(tblName, "MONITOR_ID"), monitorID, 0);
        q.addSelectColumn(Column.getColumn(tblName, "*"));
        q.setCriteria(c);
        DataObject genDO = CommonUtil.getPersistence().get(q);
        EVENTLOGGER.log(Level.FINE, "DBG:: MonitorGenDO -> " + genDO);
        monitorGenID = (Long) genDO.getFirstValue(tblName, "MONITOR_GEN_ID");
        return monitorGenID;
    }
    
    /**
     * Fetches every AUDEvtVarActionMapping row for the event id as one DataObject, using the same
     * comparator 0 criteria.
     */
    private DataObject getVariableListFromEventID(Integer eventID) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("AUDEvtVarActionMapping"));
        Criteria c = new Criteria(Column.getColumn("AUDEvtVarActionMapping", "EVENT_ID"), eventID, 0);
        query.addSelectColumn(Column.getColumn("AUDEvtVarActionMapping", "*"));
        query.setCriteria(c);
        DataObject varDO = CommonUtil.getPersistence().get(query);
        EVENTLOGGER.log(Level.FINE, "DBG:: Var DO -> " + varDO);
        return varDO;
    }
}
