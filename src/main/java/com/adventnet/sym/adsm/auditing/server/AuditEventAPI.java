/*
 * Loads audit event configuration from the AUDEventID, AUDExcludeRules, AUDServiceAccountFilter
 * and AUDEvtVarActionMapping tables into static caches and answers lookups against them. When the
 * class loads, it fills the network-logon flag, the JSON event table and the event-to-category
 * map. The single instance made by getInstance then builds the provider-to-event-to-parser map,
 * the per-domain service account lists and the 4769/4776/4688 status fields. parseEvent sends an
 * incoming event map to the parser cached for its source and event code. The enable and disable
 * methods write MACHINE_TYPE values or exclusion-rule rows, and the AUDEventID writers rebuild the
 * parser map afterwards; getAuditEvents turns OS versions and a machine-type mask into the event
 * numbers to collect.
 */
package com.adventnet.sym.adsm.auditing.server;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.parsing.EventParser;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.core.ClientIPConstants;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.common.server.paramtablecache.TableFactory;
import com.adventnet.sym.adsm.common.server.paramtablecache.TableNames;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is static; the private constructor only runs the instance-time loaders, so callers
 * reach parsing and user lists through getInstance.
 */
public final class AuditEventAPI
{
    private static final Logger EVENTLOGGER = Logger.getLogger("EventLogger");

    private static AuditEventAPI eventAPI = null;
    /**
     * Keyed first by PROVIDER_NAME and then by event number; one parser instance is shared by
     * every event configured with the same parser class.
     */
    private static HashMap<String, HashMap<Integer, EventParser>> eventParserMap = null;
    /**
     * Domain name to the logon and SAM account names of the service accounts filtered in that
     * domain.
     */
    private static HashMap<String, ArrayList<String>> serviceAccountMap = null;
    /**
     * Holds one JSON object per AUDEVENTID row, with all four values stored as strings.
     */
    public static JSONArray eventIdTable = new JSONArray();

    /**
     * Each entry is matched against the EVENT_PARSER column, which holds fully qualified class
     * names, so only rows whose parser matches one of these entries get a parser.
     */
    private static String [] eventParserClasses = { "DefaultEventParser", "DSAEventParser", "AccountMgmtParser", "AccountMgmt2k8Parser", "DSChangeParser", "OAEventParser", "DSA2k8EventParser", "AdfsEventParser", "IsilonParser", "SynologyParser", "PowershellEventParser", "HuaweiEventParser", "StartShutdownEventParser", "AFSEventParser", "PrinterEventParser", "QnapParser", "ProcessTrackingParser", "CertificateServiceParser"};
    /**
     * Event id narrowed to int, mapped to the category ids linked to it in AUDEvtVarActionMapping.
     */
    private static HashMap<Integer, ArrayList<Long>> eventCategoryMap = null;

    /**
     * Null means not yet computed; isNetworkLogonTypeAuditEnabled fills it and
     * resetisNetworkLogonEnabled clears it.
     */
    public static Boolean isNetworkLogonEnabled = null;
    private static Boolean isProcessTrackingEnabled = null;
    /**
     * These defaults stand until setEventsEnabledStatus finds the matching AUDEventID rows, which
     * first happens in the constructor.
     */
    public static Boolean is4769EventEnabled = false;
    public static Long is4688EventMCType = 16L;
    public static Long is4776EventMCType = 0L;
    /**
     * Resolved once at class load; the static block below depends on these fields, so it must stay
     * after them.
     */
    public static final Long NETWORK_LOGON_4624_RULE_ID = DBObjectUtil.getUVHValues("AUDExcludeRules", "AUDExcludeRules:RULE_ID:12");
    public static final Long NETWORK_LOGON_4625_RULE_ID = DBObjectUtil.getUVHValues("AUDExcludeRules", "AUDExcludeRules:RULE_ID:13");
    public static final Long DCSYNC_4662_RULE_ID = DBObjectUtil.getUVHValues("AUDExcludeRules", "AUDExcludeRules:RULE_ID:37");
    private static ArrayList<Long> excludeEventList = new ArrayList<Long>();

    static{
        // Runs once when the class loads, before any instance exists, so these three caches are
        // available to static callers without getInstance.
        isNetworkLogonTypeAuditEnabled();
        fillEventIdTable();
        buildEventCategoryMap();
    }

    public static AuditEventAPI getInstance()
    {
        if (eventAPI == null)
        {
            // The second null check inside the lock stops two threads that both saw null from
            // building two instances.
            synchronized (AuditEventAPI.class)
            {
                if (eventAPI == null)
                {
                    eventAPI = new AuditEventAPI();
                }
            }
        }
        return eventAPI;
    }
    private AuditEventAPI()
    {
        // Order matters only loosely: the parser map must exist before parseEvent, and the status
        // fields are read from AUDEventID on the same pass.
        getAuditEventParserMap();
        getServiceAccountDetails();
        setEventsEnabledStatus();
        excludeEventList.add(562L);
        excludeEventList.add(500000L);
        excludeEventList.add(500001L);
        excludeEventList.add(500002L);
        excludeEventList.add(500003L);
    }

    /**
     * Replaces the whole parser map with a fresh one on every call. For example, rows (4624,
     * Microsoft-Windows-Security-Auditing, ...DefaultEventParser) and (4625, same provider, same
     * parser) give {Microsoft-Windows-Security-Auditing: {4624: p, 4625: p}}, where p is one
     * shared instance. An exception is only printed, so the map can be left holding just the
     * parsers built so far.
     */
    public static void getAuditEventParserMap()
    {
        try
        {
            eventParserMap = new HashMap<String, HashMap<Integer, EventParser>>();
            HashMap<Integer, EventParser> eventIdParserMap = null;
            // Reads the whole AUDEventID table once; the loop below filters it in memory for each
            // parser name.
            DataObject dataObject = CommonUtil.getPersistence().get("AUDEventID", (Row)null);
            for(int i = 0; i < eventParserClasses.length; i++)
            {
                // rows whose configured parser matches this parser class name
                Criteria criteria = new Criteria(Column.getColumn("AUDEventID", "EVENT_PARSER"), eventParserClasses[i], 11);
                EventParser parserClass = null;
                Iterator<?> iterator = dataObject.getRows("AUDEventID", criteria);
                while(iterator.hasNext())
                {
                    Row row = (Row)iterator.next();
                    Long eventNumber = (Long)row.get("EVENT_NUMBER");
                    String eventSource = (String)row.get("PROVIDER_NAME");
                    String parserClassName = (String)row.get("EVENT_PARSER");

                    // The parser is built from the first matching row's full class name and reused
                    // for the rest of that group, so reflection runs at most once per entry in
                    // eventParserClasses.
                    if(parserClass == null)
                    {
                        Class classToInvoke = Class.forName(parserClassName.trim());
                        parserClass = (EventParser)classToInvoke.newInstance();
                    }
                    // Reuses the inner map when a provider has already been seen, so events of one
                    // provider handled by different parsers end up together.
                    if(eventParserMap.containsKey(eventSource))
                    {
                        eventIdParserMap = eventParserMap.get(eventSource);
                    }
                    else
                    {
                        eventIdParserMap = new HashMap<Integer, EventParser>();
                    }
                    eventIdParserMap.put(eventNumber.intValue(), parserClass);
                    eventParserMap.put(eventSource, eventIdParserMap);
                }
            }
            EVENTLOGGER.log(Level.FINE,"Parser Map : "+eventParserMap);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns a copy one slot longer, with 4648 at the end; for example [4740] becomes [4740,
     * 4648] and an empty array becomes [4648]. The input array is left unchanged.
     */
    public static int[] accountLockoutEventAdd(int[] eventIDArray)
    {
        int eventIDs[] = new int[eventIDArray.length + 1];
        for(int i = 0; i < eventIDArray.length; i++)
        {
            eventIDs[i] = eventIDArray[i];
        }
        eventIDs[eventIDArray.length] = 4648;
        return eventIDs;
    }

    /**
     * Only rows matching both the event numbers and the given EVENT_ID values are considered. If
     * none exist, one Security / Account Logon row is inserted per event id, taking version[i] and
     * eventType[i], so both arrays must be at least as long as eventIds. If any exist, only their
     * MACHINE_TYPE is overwritten and nothing is inserted. Success rebuilds the parser map;
     * failure returns false without rebuilding it.
     */
    public static boolean addEventsForAudit(Long[] eventIds, String[] version, Boolean isNTLM, Integer[] eventType, Long machineType, Long [] uvhValues)
    {
        try
        {
            Criteria criteria = new Criteria(Column.getColumn("AUDEventID", "EVENT_NUMBER"), eventIds, 8);
            criteria = criteria.and(new Criteria(Column.getColumn("AUDEventID", "EVENT_ID"), uvhValues, 8));
            DataObject dataObject = CommonUtil.getPersistence().get("AUDEventID", criteria);
            if(dataObject.isEmpty()){
                for(int i = 0; i < eventIds.length; i++)
                {
                    Row row = ReportUtil.formRow("AUDEventID", new String[] { "SOURCE", "CATEGORY", "EVENT_NUMBER", "Description", "EVENT_PARSER", "OS_VERSION", "EVENT_TYPE", "MACHINE_TYPE" }, new Object[] { "Security", "Account Logon", eventIds[i],"CREDENTIAL VALIDATION", "com.adventnet.sym.adsm.auditing.server.parsing.DefaultEventParser", version[i], eventType[i], machineType });
                    dataObject.addRow(row);
                }
            }
            else
            {
                Iterator iterator = dataObject.getRows("AUDEventID");
                while(iterator.hasNext())
                {
                    Row eventIdRow = (Row)iterator.next();
                    eventIdRow.set("MACHINE_TYPE", machineType);
                    dataObject.updateRow(eventIdRow);
                }
            }
            CommonUtil.getPersistence().update(dataObject);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
        // Rebuilt so that newly inserted events get a parser entry straight away.
        getAuditEventParserMap();
        return true;
    }

    /**
     * Builds the map lazily if it has not been built yet. An unknown channel, or an unknown event
     * within a known channel, falls back to the parser registered for event 4768 under
     * Microsoft-Windows-Security-Auditing. That entry must exist, or the fallback lookup throws
     * NullPointerException.
     */
    private EventParser getEventParser(Integer eventNumber, String eventChannel){
        if(eventParserMap == null)
        {
            getAuditEventParserMap();
        }
        EventParser eventParser = (eventParserMap.containsKey(eventChannel)) ? eventParserMap.get(eventChannel).get(eventNumber) : null;
        eventParser = (eventParser==null) ? eventParserMap.get("Microsoft-Windows-Security-Auditing").get(4768) : eventParser;
        return eventParser;
    }

    /**
     * EventCode must hold an Integer, or the cast throws ClassCastException. When the SourceName
     * key is present it wins even if its value is null: {EventCode: 4624, SourceName: null,
     * EventSource: "X"} uses the default Security-Auditing source, and "X" is never read.
     */
    public HashMap<String, Object> parseEvent(Map<String, Object> data) throws Exception {
        Integer eventNumber = (Integer) data.get("EventCode");
        String srcKey = data.containsKey("SourceName") ? "SourceName" : "EventSource";
        String eventSrc = (data.get(srcKey) != null) ? (String) data.get(srcKey) : "Microsoft-Windows-Security-Auditing";
        EventParser eventParser = getEventParser(eventNumber, eventSrc);
        return eventParser.parseEvent(eventNumber, data);
    }

    /**
     * Synchronized because getUsersList can call it again to reload. The map is replaced before
     * the query runs, so an exception, for example a filter row with no matching user row, leaves
     * only the domains gathered before that row.
     */
    public static synchronized void getServiceAccountDetails()
    {
        EVENTLOGGER.log(Level.FINE,"AM HERE");
        try{
            serviceAccountMap = new HashMap<String, ArrayList<String>>();
            DataObject dObj = null;
            SelectQuery query = new SelectQueryImpl(Table.getTable("AUDServiceAccountFilter"));
            Join userJoin = new Join("AUDServiceAccountFilter", "ADSMUserGeneralDetails", new String[] { "OBJECT_GUID" }, new String[] { "OBJECT_GUID" }, 2);
            query.addJoin(userJoin);
            query.addSelectColumn(Column.getColumn("AUDServiceAccountFilter", "*"));
            query.addSelectColumn(Column.getColumn("ADSMUserGeneralDetails", "*"));
            dObj = CommonUtil.getPersistence().get(query);
            if(!dObj.isEmpty()){
                ArrayList<String> usersList = new ArrayList<String>();

                Iterator<?> iter = dObj.getRows("AUDServiceAccountFilter");
                while (iter.hasNext())
                {
                    Row row = (Row)iter.next();
                    String domainName = (String)row.get("DOMAIN_NAME");
                    Criteria crit = new Criteria(Column.getColumn("ADSMUserGeneralDetails", "OBJECT_GUID"), (String)row.get("OBJECT_GUID"), 0);
                    Row userRow = dObj.getRow("ADSMUserGeneralDetails", crit);
                    // Accounts that belong to the same domain are added to one shared list rather
                    // than replacing it.
                    if(serviceAccountMap.get(domainName) == null){
                        usersList = new ArrayList<String>();
                    }
                    else{
                        usersList = serviceAccountMap.get(domainName);
                    }
                    Object logonName = userRow.get("LOGON_NAME");
                    Object samAccountName = userRow.get("SAM_ACCOUNT_NAME");
                    // LOGON_NAME is optional and added only when present; SAM_ACCOUNT_NAME is
                    // always added, so one account can contribute two names.
                    if(logonName != null){
                        usersList.add(logonName.toString());
                    }
                    usersList.add(samAccountName.toString());
                    serviceAccountMap.put(domainName, usersList);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * A domain missing from a non-empty map triggers one full reload. If the domain is still
     * absent, an empty list is stored so later calls skip the reload: with {"A": [...]}, asking
     * for "B" reloads and then returns []. When the map is empty, nothing is reloaded and null is
     * returned.
     */
    public ArrayList<String> getUsersList(String domainName){
        if((!serviceAccountMap.isEmpty()) && (serviceAccountMap.get(domainName) == null)){
            getServiceAccountDetails();
            if(serviceAccountMap.get(domainName) == null){
                serviceAccountMap.put(domainName, new ArrayList<String>());
            }
        }
        return serviceAccountMap.get(domainName);
    }

    /**
     * The map is replaced before the query runs, so a failure leaves it empty or partial. Because
     * of GROUP BY, each (event, category) pair arrives once, so no category is repeated within an
     * event's list.
     */
    public static void buildEventCategoryMap()
    {
        eventCategoryMap = new HashMap<Integer, ArrayList<Long>>();

        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;

        try {
            connection = RelationalAPI.getInstance().getConnection();
            statement = connection.createStatement();
            String query = "SELECT EVENT_ID, CATEGORY_ID FROM AUDEvtVarActionMapping GROUP BY EVENT_ID, CATEGORY_ID";
            resultSet = QueryUtil.executeQuery("Grouping Category Based Events",statement,query);
            while (resultSet.next()) {
                // EVENT_ID is read as a long and narrowed to int so the key matches the Integer
                // lookups in getCategoriesForEventId.
                Integer eventId = Long.valueOf(resultSet.getLong("EVENT_ID")).intValue();
                ArrayList<Long> categoryList = eventCategoryMap.get(eventId);

                if (categoryList == null) {
                    categoryList = new ArrayList<Long>();
                }
                categoryList.add(resultSet.getLong("CATEGORY_ID"));

                eventCategoryMap.put(eventId, categoryList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            // Each close sits in its own try, so a failure closing the result set still lets the
            // statement and connection close.
            try {
                if(resultSet != null)
                    resultSet.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if(statement != null)
                    statement.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if(connection != null)
                    connection.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        EVENTLOGGER.log(Level.INFO, "Event Category Map:" + eventCategoryMap);
    }

    /**
     * Builds the same event-to-category map through the query API instead of raw SQL, grouping on
     * EVENT_ID and CATEGORY_ID. Rows whose EVENT_ID is null are left out by the criteria, so the
     * Long cast below never sees null.
     */
    public static void buildEventCategoryMapDO()
    {
        eventCategoryMap = new HashMap<Integer, ArrayList<Long>>();

        try {
            String tableName = "AUDEvtVarActionMapping";
            Table table = Table.getTable(tableName);

            SelectQuery query = new SelectQueryImpl(table);
            query.addSelectColumn(Column.getColumn(tableName, "EVENT_ID"));
            query.addSelectColumn(Column.getColumn(tableName, "CATEGORY_ID"));
            query.addSelectColumn(Column.getColumn(tableName, "MAP_ID"));
            List <Object> groupByColumns = new ArrayList<Object>();
            groupByColumns.add("EVENT_ID");
            groupByColumns.add("CATEGORY_ID");
            GroupByClause groupByClause = new GroupByClause(groupByColumns);
            query.setGroupByClause(groupByClause);
            Criteria criteria = new Criteria(Column.getColumn(tableName, "EVENT_ID"), null, 1);
            query.setCriteria(criteria);
            EVENTLOGGER.log(Level.INFO, "Query is " + query);
            RelationalAPI.getInstance().getSelectSQL(query);
            EVENTLOGGER.log(Level.INFO, "Select SQL is " + query);
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            EVENTLOGGER.log(Level.INFO, "Event Category Map DO is " + dataObject);
            Iterator<?> rowIterator = dataObject.getRows(tableName);
            while(rowIterator.hasNext())
            {
                Row row = (Row)rowIterator.next();
                Integer eventId = ((Long) row.get("EVENT_ID")).intValue();
                ArrayList<Long> categoryList = eventCategoryMap.get(eventId);

                if (categoryList == null) {
                    categoryList = new ArrayList<Long>();
                }
                categoryList.add((Long) row.get("CATEGORY_ID"));

                eventCategoryMap.put(eventId, categoryList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static HashMap<Integer, ArrayList<Long>> getEventCategoryMap()
    {
        return eventCategoryMap;
    }

    /**
     * Returns null for an event id with no mapped categories.
     */
    public static ArrayList<Long> getCategoriesForEventId(Integer eventId){
        return eventCategoryMap.get(eventId);
    }

    /**
     * Adds or enables 4776 with OS version "6" and 680 with "5", both with event type 5 and the
     * given machine type, restricted to the EVENT_ID values resolved from the UVH key.
     */
    public static boolean addNTLMEventsForAudit(){
        Long [] uvhValues = DBObjectUtil.getUVHValues("AUDEventID", new String [] {"AUDEventID:event_id:1403"});
        return addEventsForAudit(new Long [] {4776L,680L}, new String [] {"6","5"}, true, new Integer []{5,5}, 4113L, uvhValues);
    }

    public static boolean deleteNTLMEventsForAudit(){
        // Sets MACHINE_TYPE to 0 on the same two events, which isNTLMEnabled then reports as
        // disabled.
        Long [] uvhValues = DBObjectUtil.getUVHValues("AUDEventID", new String [] {"AUDEventID:event_id:1403"});
        return deleteEventsForAudit(new Long [] {4776L,680L}, true, uvhValues);
    }

    public static boolean isNTLMEnabled() {
        // True when either 4776 or 680 has a non-zero MACHINE_TYPE in any row, whatever its
        // EVENT_ID.
        return isEventsEnabled(new Long [] {4776L,680L});
    }

    /**
     * Inserts the two default exclusion rules that match Logon_Type value "3" for events 4624 and
     * 4625. Each row is added only if its RULE_ID is not already stored, so repeated calls create
     * no duplicates. The cached isNetworkLogonEnabled flag is not touched, so callers must call
     * resetisNetworkLogonEnabled to see the change.
     */
    public static boolean deleteNetworkLogonTypeEventsAudit() {
        try{

            Row row4624 = ReportUtil.formRow("AUDExcludeRules", new String[] {"RULE_ID", "EVENT_NUMBER", "VARIABLE_NAME", "VALUE", "OPERATOR", "OS_VERSION", "MACHINE_TYPE","MACHINE_TYPE_LONG","IS_DEFAULT_RULE"}, new Object[] {DBObjectUtil.getUVHValues("AUDExcludeRules", "AUDExcludeRules:RULE_ID:12"), 4624, "adap.AUDRuleVariables."+"variable_name"+".Logon_Type", "3", 1, 6, 4113, 4113, 1});
            Row row4625 = ReportUtil.formRow("AUDExcludeRules", new String[] {"RULE_ID", "EVENT_NUMBER", "VARIABLE_NAME", "VALUE", "OPERATOR", "OS_VERSION", "MACHINE_TYPE","MACHINE_TYPE_LONG","IS_DEFAULT_RULE"}, new Object[] {DBObjectUtil.getUVHValues("AUDExcludeRules", "AUDExcludeRules:RULE_ID:13"), 4625, "adap.AUDRuleVariables."+"variable_name"+".Logon_Type", "3", 1, 6, 4113, 4113, 1});

            DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
            Criteria crit = new Criteria(Column.getColumn("AUDExcludeRules","RULE_ID"), NETWORK_LOGON_4624_RULE_ID, 0);
            DataObject dObj = CommonUtil.getPersistence().get("AUDExcludeRules", crit);
            if(dObj.isEmpty()){
                dataObject.addRow(row4624);
            }
            crit = new Criteria(Column.getColumn("AUDExcludeRules","RULE_ID"), NETWORK_LOGON_4625_RULE_ID, 0);
            dObj = CommonUtil.getPersistence().get("AUDExcludeRules", crit);
            if(dObj.isEmpty()){
                dataObject.addRow(row4625);
            }

            CommonUtil.getPersistence().add(dataObject);
        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Disables events by setting MACHINE_TYPE to 0 rather than deleting rows, so a later
     * addEventsForAudit finds the rows and takes its update branch. The parser map is rebuilt only
     * on success.
     */
    public static boolean deleteEventsForAudit(Long [] eventIds, Boolean isNTLM, Long [] uniqueId){
        try{
            Criteria crit = new Criteria(Column.getColumn("AUDEventID", "EVENT_NUMBER"), eventIds, 8);
            crit = crit.and(new Criteria(Column.getColumn("AUDEventID", "EVENT_ID"), uniqueId, 8));
            DataObject dataObject = CommonUtil.getPersistence().get("AUDEventID", crit);
            if(!dataObject.isEmpty()){
                Iterator iterator = dataObject.getRows("AUDEventID");
                while(iterator.hasNext()){
                    Row row = (Row)iterator.next();
                    row.set("MACHINE_TYPE", 0L);
                    dataObject.updateRow(row);
                }
            }
            CommonUtil.getPersistence().update(dataObject);
        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }
        getAuditEventParserMap();
        return true;
    }

    public static boolean isEventsEnabled(Long [] eventIds){
        try{
            Criteria crit = new Criteria(Column.getColumn("AUDEventID", "EVENT_NUMBER"), eventIds, 8);
            // A MACHINE_TYPE of 0 is what deleteEventsForAudit writes, so any row with a non-zero
            // mask counts as enabled.
            crit = crit.and(new Criteria(Column.getColumn("AUDEventID", "MACHINE_TYPE"), 0L, 1));
            DataObject dObj = CommonUtil.getPersistence().get("AUDEventID", crit);
            if(!dObj.isEmpty()){
                return true;
            }
        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Deletes both Logon_Type exclusion rules in a single criteria delete. After
     * resetisNetworkLogonEnabled, isNetworkLogonTypeAuditEnabled then reports true.
     */
    public static boolean addNetworkLogonTypeEventsForAudit(){
        try
        {

            Long [] ids = DBObjectUtil.getUVHValues("AUDExcludeRules", new String [] {"AUDExcludeRules:RULE_ID:12","AUDExcludeRules:RULE_ID:13"});

            CommonUtil.getPersistence().delete(new Criteria(Column.getColumn("AUDExcludeRules", "RULE_ID"), ids, 8));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    public int[] getAuditEvents(String[] version, long machineType)
    {
        return getAuditEvents(version,machineType,"Security");
    }

    /**
     * Mutates the caller's array: a version[0] of "6.2" is rewritten to "6" and marks the query as
     * Windows Server 2012. On DataAccessException the error is printed and only the extra events
     * added below are returned.
     */
    public int[] getAuditEvents(String[] version, long machineType , String sourceName)
    {
        boolean is2k12 = false;
        SelectQuery query = new SelectQueryImpl(Table.getTable("AUDEVENTID"));
        query.addSelectColumn(Column.getColumn("AUDEVENTID","*"));
        if(version[0].equals("6.2")){
            is2k12 = true;
            version[0] = "6";
        }
        Criteria criteria = new Criteria(Column.getColumn("AUDEVENTID", "OS_VERSION"), version, 8);
        // MACHINE_TYPE is a bit mask; keep events whose mask overlaps the given machine type
        Column machineTYpe;
        // On MSSQL the machine type is cast to BIGINT before the bitwise AND, so both operands are
        // 64-bit.
        if(CommonUtil.getDBServerName().equals("mssql")) {
            Column bigintType = Column.createFunction("CAST_AS_BIGINT",new Object[] {machineType});
            machineTYpe = Column.createFunction("AND",new Object[] {Column.getColumn("AUDEVENTID", "MACHINE_TYPE"),bigintType});
        } else {
            machineTYpe = Column.createFunction("AND",new Object[] {Column.getColumn("AUDEVENTID", "MACHINE_TYPE"),machineType});
        }
        // -5 is java.sql.Types.BIGINT, the type given to the result of the AND expression.
        machineTYpe.setType(-5);
        criteria = criteria.and(machineTYpe,0,1);
        if(sourceName.equalsIgnoreCase("Security")){
            criteria = criteria.and(new Criteria(Column.getColumn("AUDEVENTID","SOURCE"),new String[]{sourceName,"Syslog","Auditing","Share"},8));

            // Japanese locale: also include events with EVENT_TYPE 0
            Locale locale = Locale.getDefault();
            String countryCode = locale.getCountry();
            if(countryCode.equalsIgnoreCase("JP")){
                // This OR wraps the whole criteria built so far, so every row with EVENT_TYPE 0 is
                // returned whatever its version, mask or source.
                criteria = criteria.or(new Criteria(Column.getColumn("AUDEVENTID", "EVENT_TYPE"), 0, 0));
            }
        }
        else{
            criteria = criteria.and(new Criteria(Column.getColumn("AUDEVENTID","SOURCE"),sourceName,0));
        }
        if(is2k12 && sourceName.equals("Security")){
            // Likewise an OR over everything before it: on 2012 every EVENT_TYPE 8 row is
            // included.
            criteria = criteria.or(new Criteria(Column.getColumn("AUDEVENTID", "EVENT_TYPE"), 8, 0));
        }
        DataObject dataObject = null;
        List<Integer> l = new ArrayList<>();
        try{
            query.setCriteria(criteria);
            dataObject = CommonUtil.getPersistence().get(query);
            Iterator<?> iterator = dataObject.getRows("AUDEVENTID");
            while(iterator.hasNext()){
                Row row = (Row)iterator.next();
                Long eventNumber = (Long)row.get("EVENT_NUMBER");
                l.add(eventNumber.intValue());
            }
        }catch(DataAccessException e){
            e.printStackTrace();
        }
        if(!ClientIPConstants.useLuceneIndexer && ClientIPConstants.clientIpUpdateStatus){
            l.add(4634);
        }

        // When threat detection is on and the machine type includes 1, events 4769, 4776 and 4688
        // are added for Security, with each one skipped if it is already present.
        if (ThreatCommonUtil.isThreatEnabled && MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(1L)) && sourceName.equalsIgnoreCase("Security")){
            List<Integer> events = Arrays.asList(4769,4776,4688);
            for(Integer event:events){
                if(!l.contains(event)){
                    l.add(event);
                }
            }
        }
        EVENTLOGGER.log(Level.INFO, "Machine Type :  "+machineType+" Source Name "+sourceName+"\n"+l+"\n");

        int [] eventIds = ArrayUtils.toPrimitive(l.toArray(new Integer[0]));
        return eventIds;
    }

    /**
     * Computed once and cached. It is false only when both exclusion rules exist, and true when
     * none or just one exists; for example, a single 4624 rule gives size 1 and so true. An
     * exception caches false until the next reset.
     */
    public static boolean isNetworkLogonTypeAuditEnabled(){
        try{
            if(isNetworkLogonEnabled == null){
                Criteria crit = new Criteria(Column.getColumn("AUDExcludeRules","RULE_ID"), NETWORK_LOGON_4624_RULE_ID, 0);
                crit = crit.or(new Criteria(Column.getColumn("AUDExcludeRules","RULE_ID"), NETWORK_LOGON_4625_RULE_ID, 0));
                DataObject dObj = CommonUtil.getPersistence().get("AUDExcludeRules", crit);
                if(!dObj.isEmpty() && dObj.size("AUDExcludeRules") == 2){
                    isNetworkLogonEnabled = false;
                }
                else{
                    isNetworkLogonEnabled=true;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
            isNetworkLogonEnabled = false;
        }

        return isNetworkLogonEnabled;
    }

    /**
     * Returns a new array one slot longer; for example [5] with 8 gives [5, 8]. The input array is
     * left unchanged.
     */
    public static Integer [] appendEventTypes(Integer [] eventTypes, int newEventType){
        eventTypes = Arrays.copyOf(eventTypes,eventTypes.length+1);
        eventTypes[eventTypes.length-1] = newEventType;
        return eventTypes;
    }

    /**
     * The next isNetworkLogonTypeAuditEnabled call queries AUDExcludeRules again.
     */
    public static void resetisNetworkLogonEnabled(){
        isNetworkLogonEnabled = null;
    }

    public static void resetIsProcessTrackingEnabled(){
        isProcessTrackingEnabled = null;
    }

    public Boolean getIsPowershellEnabled() {
        // Boolean.parseBoolean gives false for null or for any value other than "true", ignoring
        // case.
        return Boolean.parseBoolean(TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("READ_EVENT_FROM_DC"));
    }

    /**
     * Stores the flag as a string under READ_EVENT_FROM_DC; a null argument throws
     * NullPointerException at toString.
     */
    public void setIsPowershellEnabled(Boolean isPowershellEnabled) throws Exception {
        TableFactory.getCache(TableNames.EVENTCONFIGPARAM).set("READ_EVENT_FROM_DC", isPowershellEnabled.toString(), true);
    }

    /**
     * Appends to the existing array without clearing it, so each further call adds another copy of
     * every row. Only DataAccessException is caught; a null column value would throw
     * NullPointerException from toString and stop the load.
     */
    public static void fillEventIdTable(){
        try{
            DataObject dobj = CommonUtil.getPersistenceLite().get("AUDEVENTID",(Criteria) null);
            Iterator itr = dobj.getRows("AUDEVENTID");
            while (itr.hasNext()){
                JSONObject jsonObject = new JSONObject();
                Row row = (Row)itr.next();
                jsonObject.put("EVENT_NUMBER", row.get("EVENT_NUMBER").toString());
                jsonObject.put("PROVIDER_NAME", row.get("PROVIDER_NAME").toString());
                jsonObject.put("OS_VERSION", row.get("OS_VERSION").toString());
                jsonObject.put("MACHINE_TYPE", row.get("MACHINE_TYPE").toString());

                eventIdTable.put(jsonObject);
            }
            EVENTLOGGER.log(Level.INFO,"Event Id Table : "+eventIdTable);
            EVENTLOGGER.log(Level.INFO,"Event ID XML Array  successfully Created");
        } catch (DataAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only rows for 4769, 4688 and 4776, so the final else can only be 4688. If an event has
     * several rows, the last one read wins; missing events keep the defaults set in the field
     * declarations.
     */
    public static void setEventsEnabledStatus(){
      try{
          Criteria crit = new Criteria(Column.getColumn("AUDEventID", "EVENT_NUMBER"), new int[] {4769, 4688, 4776}, 8);
          DataObject dObj = CommonUtil.getPersistence().get("AUDEventID", crit);
          if(!dObj.isEmpty()){
              Iterator itr = dObj.getRows("AUDEventID");
              while(itr.hasNext()){
                  Row row = (Row)itr.next();
                  Long eventNumber = (Long)row.get("EVENT_NUMBER");
                  Long mcType = (Long)row.get("MACHINE_TYPE");
                  // The Long is unboxed against the long literal, so this compares values, not
                  // references.
                  if(eventNumber == 4769L){
                    is4769EventEnabled = MachineTypeUtil.checkMachineTypeExists(mcType, Arrays.asList(1L));
                  }
                  else if(eventNumber == 4776L){
                      is4776EventMCType = mcType;
                  }
                  else{
                      is4688EventMCType = mcType;
                  }
              }
          }
      }catch(Exception e){
          e.printStackTrace();
      }
    }

}
