/*
 * Holds the in-memory SIEM forwarding settings and keeps them in step with the
 * AUDSIEMConfiguration, AUDSIEMCategories and SIEMSYSTEMPARAMS tables. The first getInstance call
 * loads the global switch, the categories and the per-forwarder rows into static fields. It then
 * pushes the enabled forwarder settings into the static flags of SplunkAPI, SyslogAPI and
 * ArcSightAPI, measures their temp folders and, when forwarding is on, starts the
 * SIEMFileProcessor worker once. The setters persist edited JSON, replace the cached arrays and
 * rerun that same push, so each change flows from the DB to the static caches to the API flags.
 * Failure handling reads the API counters, sends throttled mails and can temporarily disable a
 * forwarder whose temp folder has passed its size limit.
 */
package com.adventnet.sym.adsm.common.server.siem;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.AlertMe;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mail.SendMailAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * User interface Configuration of SIEM forwarding Contains variables required
 * to forward data to a specified SIEM
 *
 *
 */
public class SIEMConfigUtil {

    /**
     * Global forwarding switch, loaded from the row whose TYPE is adap_siem_forwarder and
     * rewritten by setSIEMConfig. While it is false, setEnabledSiemData enables no forwarder.
     */
    public static Boolean isEnabled = false;

    /**
     * Read once at class load. Boolean.parseBoolean yields false when the parameter row is
     * missing, which turns off folder-size based temporary disabling in resetFailureCount.
     */
    public static Boolean isTempDisable =  Boolean.parseBoolean(getSIEMSystemParams("IS_TEMPORARY_DISABLE"));
    /**
     * The FAILURE_THRESHOLD parameter must exist and hold an integer, because Integer.parseInt
     * throws on null and that would fail class initialization. checkAndUpdateStatus alerts once a
     * forwarder's failure counter reaches this value.
     */
    public static int failureThreshold = Integer.parseInt(getSIEMSystemParams("FAILURE_THRESHOLD"));

    /**
     * Holds every category row as JSON. enabledCategories maps CATEGORY_TABLE to CATEGORY_ALIAS
     * for the enabled rows only.
     */
    private static JSONArray categories = null;
    private static Hashtable<String, String> enabledCategories = null;

    /**
     * Holds one JSON object per forwarder row, excluding the global row. enabledSiemConfig maps
     * TYPE to the enabled entries, and siemLastMailTime holds, for each enabled type, the
     * millisecond time of its last failure mail.
     */
    private static JSONArray siemConfig = null;
    private static HashMap<String, JSONObject> enabledSiemConfig = null;
    private static HashMap<String, Long> siemLastMailTime = null;

    /**
     * Keyed by forwarder type. sendMail and getNotificationMessage print the list for a type in
     * their messages, so an entry must exist before they are called for that type.
     */
    public static HashMap<String, ArrayList> siemFailureServer = new HashMap<>();
    /**
     * The parameter is multiplied by 60, and sendMail compares the result with elapsed whole
     * minutes. A value of 2 therefore allows one failure mail per type every 120 minutes.
     */
    private static Integer failureMailInterval = Integer.parseInt(getSIEMSystemParams("FAILURE_MAIL_INTERVAL")) * 60;

    /**
     * Guards the replacement of enabledSiemConfig and siemLastMailTime in setEnabledSiemData and
     * the read in getEnabledSIEMConfig.
     */
    private static Object enabledSiemConfigLockObj = new Object();

    /**
     * volatile lets the unsynchronized null check in getInstance see the assignment made inside
     * the lock.
     */
    private static volatile SIEMConfigUtil instance = null;

    private static final Logger REPORTLOGGER = Logger.getLogger("ReportLogger");

    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

    /**
     * Double-checked lazy singleton. The instance field is assigned before initVariables runs.
     * This matters because initVariables reaches getEnabledSIEMInstance, which calls getInstance
     * again, and that nested call must see the field already set and return it rather than build a
     * second instance.
     */
    public static SIEMConfigUtil getInstance() {
    	if (instance == null) {
    		synchronized (SIEMConfigUtil.class) {
    			if (instance == null) {
    				instance = new SIEMConfigUtil();
    				instance.initVariables();
    			}
    		}
    	}
        return instance;
    }

    /**
     * Fetches Categories and SIEM configurations information from DB to get
     * siem config and category details
     *
     */
    private void initVariables() {
        try {
            // The row with TYPE adap_siem_forwarder holds only the global switch. Every other row
            // of the table is a forwarder configuration, loaded further down with the opposite
            // criteria.
            Criteria crit = new Criteria(Column.getColumn("AUDSIEMConfiguration", "TYPE"), "adap_siem_forwarder",
                    QueryConstants.EQUAL);
            DataObject dob = CommonUtil.getPersistence().get("AUDSIEMConfiguration", crit);

            // getFirstRow assumes the global row exists. Any exception here goes to the catch
            // below, and on a first load the remaining caches stay null.
            isEnabled = (Boolean) dob.getFirstRow("AUDSIEMConfiguration").get("IS_ENABLED");

            SelectQuery sq = new SelectQueryImpl(Table.getTable("AUDSIEMCategories"));
            // Sorting by CATEGORY_ID keeps the order of the categories array the same between
            // loads.
            SortColumn sortColumn = new SortColumn("AUDSIEMCategories", "CATEGORY_ID", true);
            sq.addSortColumn(sortColumn);
            sq.addSelectColumn(Column.getColumn("AUDSIEMCategories", "*"));
            DataObject dob1 = CommonUtil.getPersistence().get(sq);

            Iterator iter = dob1.getRows("AUDSIEMCategories");

            categories = new JSONArray();
            enabledCategories = new Hashtable<String, String>();

            while (iter.hasNext()) {
                Row r = (Row) iter.next();
                JSONObject ob = new JSONObject();

                // CATEGORY_NAME is a resource key, so the category label is the translated text,
                // while table and alias are copied unchanged.
                ob.put("category", RB.getString((String) r.get("CATEGORY_NAME")));
                ob.put("table", r.get("CATEGORY_TABLE"));
                ob.put("isEnabled", r.get("IS_ENABLED"));
                ob.put("alias", r.get("CATEGORY_ALIAS"));

                categories.put(ob);

                // Only enabled categories go into enabledCategories, which setCategories later
                // uses to decide which rows actually changed.
                if ((boolean) r.get("IS_ENABLED")) {
                    enabledCategories.put((String)r.get("CATEGORY_TABLE"), (String)r.get("CATEGORY_ALIAS"));
                }
            }

            SelectQuery sq2 = new SelectQueryImpl(Table.getTable("AUDSIEMConfiguration"));

            Criteria crit2 = new Criteria(Column.getColumn("AUDSIEMConfiguration", "TYPE"), "adap_siem_forwarder",
                    QueryConstants.NOT_EQUAL);
            sq2.setCriteria(crit2);

            SortColumn sortColumn2 = new SortColumn("AUDSIEMConfiguration", "ID", true);
            sq2.addSortColumn(sortColumn2);
            sq2.addSelectColumn(Column.getColumn("AUDSIEMConfiguration", "*"));

            DataObject dob2 = CommonUtil.getPersistence().get(sq2);

            Iterator iter2 = dob2.getRows("AUDSIEMConfiguration");

            siemConfig = new JSONArray();

            while (iter2.hasNext()) {
                Row r = (Row) iter2.next();
                JSONObject jo = new JSONObject();

                jo.put("id", r.get("ID"));
                jo.put("name", r.get("NAME"));
                jo.put("isEnabled", r.get("IS_ENABLED"));
                jo.put("TYPE", r.get("TYPE"));
                jo.put("CONFIG_1", r.get("CONFIG_1"));
                jo.put("CONFIG_2", r.get("CONFIG_2"));
                jo.put("CONFIG_3", r.get("CONFIG_3"));
                jo.put("CONFIG_4", r.get("CONFIG_4"));
                jo.put("STATUS", r.get("STATUS"));
                jo.put("FOLDER_SIZE", r.get("FOLDER_SIZE"));

                // For syslog rows, CONFIG_4 stores the data format as one encoded token.
                // SyslogAPI.getSyslogVariables expands it into the data_format object, and
                // setSIEMConfig encodes it back. For splunk rows, the JSON CONFIG_4 is filled from
                // the SPLUNK_AUTH_TOKEN column instead.
                if (r.get("TYPE").equals("syslog")) {
                    String token = (String) r.get("CONFIG_4");
                    jo.put("data_format", SyslogAPI.getSyslogVariables(token));
                }else if(r.get("TYPE").equals("splunk")){
                    jo.put("CONFIG_4",r.get("SPLUNK_AUTH_TOKEN"));
                }
                siemConfig.put(jo);
            }

            //to initialize hashmap
            setEnabledSiemData();
            // Order matters here: setEnabledSiemData sets the per-type enabled flags that
            // getFolderSize checks, so folders are measured only for the forwarders just enabled.
            getFolderSize();

            // isThreadStarted keeps the worker and the shutdown hook from being registered twice
            // when configuration is reloaded. Nothing starts while the global switch is off.
            if (!SIEMFileProcessor.isThreadStarted && isEnabled) {
                SIEMFileProcessor.startWorkerThread();
                SIEMUtil.siemShutdownHook();
            }
            
            
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONArray getCategories() {
        return categories;
    }

    public JSONArray getSIEMConfig() {
        return siemConfig;
    }

    /**
     * Returns the live map reference. The lock only ensures the caller gets whichever map
     * setEnabledSiemData last installed as a whole. The map is null until the first
     * setEnabledSiemData call, and getEnabledSIEMInstance treats null as forwarding not enabled.
     */
    public HashMap<String, JSONObject> getEnabledSIEMConfig() {

        synchronized (enabledSiemConfigLockObj) {
            return enabledSiemConfig;
        }
    }

    public Hashtable<String, String> getEnabledCategories() {
        return enabledCategories;
    }

    /**
     * Updates Categories configuration of siem forwarding and updates DB
     *
     * @param data contains category details to be modified
     */
    public void setCategories(JSONObject data) throws Exception {
        JSONArray siemCategories = data.getJSONArray("SIEMCategories");

        for (int i = 0; i < siemCategories.length(); i++) {
            JSONObject category = siemCategories.getJSONObject(i);
            String change = null;

            // Detects changes by comparing the requested flag with membership in
            // enabledCategories, not with the cached array. Example: table T with isEnabled true
            // and absent from the map gives "enable", one UPDATE sets IS_ENABLED true, and T is
            // added with its alias; if T is already present, no query runs. A missing isEnabled
            // makes getBoolean throw, leaving earlier updates already written.
            if (category.getBoolean("isEnabled") && !enabledCategories.containsKey(category.optString("table"))) {
                change = "enable";
            } else if (!category.getBoolean("isEnabled") && enabledCategories.containsKey(category.optString("table"))) {
                change = "disable";
            }

            if (change != null) {

                UpdateQuery u = new UpdateQueryImpl("AUDSIEMCategories");
                Criteria c = new Criteria(new Column("AUDSIEMCategories", "CATEGORY_TABLE"),
                        category.optString("table"), QueryConstants.EQUAL);

                u.setCriteria(c);
                u.setUpdateColumn("IS_ENABLED", change.equals("enable"));

                CommonUtil.getPersistence().update(u);

                if (change.equals("enable")) {
                    enabledCategories.put(category.optString("table"), category.optString("alias"));
                } else {
                    enabledCategories.remove(category.optString("table"));
                }
            }
        }
        // The request array replaces categories as it is, so getCategories returns whatever the
        // caller sent, including fields that are not stored in the table.
        categories = siemCategories;

        REPORTLOGGER.log(Level.INFO, "Updating SIEMCategories");
        REPORTLOGGER.log(Level.INFO, "SIEMCategories : categories " + categories);
        REPORTLOGGER.log(Level.INFO, "SIEMCategories : enabledCategories " + enabledCategories);
    }

    /**
     * Updates SIEM configuration variables of siem forwarding
     *
     * @param data contains siem details and siem data to be modified
     *
     */
    public void setSIEMConfig(JSONObject data) throws Exception {
        try {
            JSONArray siemConfig2 = data.getJSONArray("SIEMConfig");

            Boolean oneEnabled = false;

            SelectQuery sq = new SelectQueryImpl(Table.getTable("AUDSIEMConfiguration"));
            // Reads every row, including the global adap_siem_forwarder row, in descending ID
            // order. That order decides which matched rows have already set oneEnabled by the time
            // an unmatched row is reached.
            SortColumn sortColumn = new SortColumn("AUDSIEMConfiguration", "ID", false);
            sq.addSortColumn(sortColumn);
            sq.addSelectColumn(Column.getColumn("AUDSIEMConfiguration", "*"));
            DataObject dob = CommonUtil.getPersistence().get(sq);

            Iterator iter = dob.getRows("AUDSIEMConfiguration");

            while (iter.hasNext()) {
                Row r = (Row) iter.next();
                JSONObject jo = null;

                for (int i = 0; i < siemConfig2.length(); i++) {
                    JSONObject temp = siemConfig2.getJSONObject(i);
                    // Ids are compared as strings, so a JSON id of 3 or "3" both match a row whose
                    // ID is 3.
                    if (temp.optString("id").equals(String.valueOf(r.get("ID")))) {
                        jo = temp;
                        break;
                    }
                }

                if (jo != null) {

                    r.set("NAME", jo.opt("name"));
                    r.set("IS_ENABLED", jo.opt("isEnabled"));

                    if ((Boolean) jo.getBoolean("isEnabled")) {
                        oneEnabled = true;
                    }

                    // CONFIG_1 holds comma-separated servers, and three or more commas are
                    // rejected. "h1,h2,h3" has two commas and passes; "h1,h2,h3,h4" throws. A
                    // throw here happens before the final update, so row changes made so far exist
                    // only in the DataObject and are not persisted.
                    int count=StringUtils.countMatches((String) jo.opt("CONFIG_1"), ",");
                    if(count >= 3){
                        throw new Exception("siem_servers_count_of_same_category_exceeds_three");
                    }
                    // For splunk, CONFIG_4 must hold one token per server in the same comma
                    // layout. "h1,h2" with "t1,t2" passes; "h1,h2" with "t1" gives one comma
                    // against zero and throws.
                    if(jo.optString("TYPE").equals("splunk")&&count!=StringUtils.countMatches((String) jo.opt("CONFIG_4"), ",")){
                        throw new Exception("splunk_server_and_token_count_mismatch");
                    } 
                    r.set("CONFIG_1", jo.opt("CONFIG_1"));
                    r.set("CONFIG_2", jo.opt("CONFIG_2"));
                    r.set("CONFIG_3", jo.opt("CONFIG_3"));
                    r.set("TYPE", jo.opt("TYPE"));

                    // Clearing STATUS in both the JSON and the row lets checkAndUpdateStatus treat
                    // the next reported status as a change and write it.
                    jo.put("STATUS", "");
                    r.set("STATUS", jo.opt("STATUS"));

                    // The syslog data_format object is encoded back into CONFIG_4 text. The splunk
                    // token goes into SPLUNK_AUTH_TOKEN, and the CONFIG_4 column is left unchanged
                    // for splunk rows.
                    if (jo.optString("TYPE").equals("syslog")) {
                        String format = SyslogAPI.getSyslogDataFormat(jo.getJSONObject("data_format"));
                        jo.put("CONFIG_4", format);
                    }else if(jo.optString("TYPE").equals("splunk")){
                        r.set("SPLUNK_AUTH_TOKEN",jo.opt("CONFIG_4"));
                    }
                    
                    if(!jo.optString("TYPE").equals("splunk")){
                        r.set("CONFIG_4", jo.opt("CONFIG_4"));
                    }
                    r.set("FOLDER_SIZE", jo.opt("FOLDER_SIZE"));
                } else { //row without a matching entry in the given config                 

                    // Any row with no matching entry, which includes the global row when the
                    // request does not list its id, takes the requested global switch. That value
                    // is forced to false unless a matched row read earlier in this loop was
                    // enabled, and the static isEnabled follows the same value.
                    r.set("IS_ENABLED", data.getBoolean("isSIEMEnabled"));
                    isEnabled = data.getBoolean("isSIEMEnabled");

                    if (!oneEnabled) {
                        r.set("IS_ENABLED", false);
                        isEnabled = false;
                    }
                }

                dob.updateRow(r);
            }
            // One persistence update writes all the modified rows together after the loop.
            CommonUtil.getPersistence().update(dob);

            REPORTLOGGER.log(Level.INFO, "SIEMConfiguration : siemConfig dataObject " + dob);
            // The request array becomes the cache before setEnabledSiemData reads it, so the API
            // flags reflect the new configuration.
            siemConfig = siemConfig2;

            //Initialize HashMap setting siem's isEnabled
            setEnabledSiemData();
            getFolderSize();

            if (!SIEMFileProcessor.isThreadStarted && isEnabled) {
                SIEMFileProcessor.startWorkerThread();
                SIEMUtil.siemShutdownHook();
            }
            
        } catch (Exception e) {
        	e.printStackTrace();
            // Rethrown so callers see validation messages such as the server count errors. The log
            // line and counter reset below run only on success.
            throw e;
        }

        REPORTLOGGER.log(Level.INFO, "Updated SIEMConfiguration");
        // Passing null clears every forwarder's failure counter and temporary-disable flag, so a
        // fresh configuration starts without leftover failures.
        getInstance().resetFailureCount(null);
    }

    /**
     * reads the AUDSIEMColumnConfiguration table and obtains the table name and
     * COLUMN_NAME in the external siem and groups the columns(ADS/MDM)
     * separately using tablename as index and column name as key for inner
     * hashtable returns hashtable of hashtable
     *
     */
    public Hashtable<String, Hashtable<String, Hashtable<String, String>>> updateColumnConfiguration(String mappingTableName) throws Exception {

        // The result maps TABLE_NAME to source COLUMN_NAME to a map of COLUMN_NAME (the name from
        // the mapping table) and COLUMN_OPERATION. Example: table T, column c, mapped to "dst"
        // with operation "x", gives result.get("T").get("c") = {COLUMN_NAME=dst,
        // COLUMN_OPERATION=x}.
        Hashtable<String, Hashtable<String, Hashtable<String, String>>> syslogColumnConfiguration = new Hashtable<String, Hashtable<String, Hashtable<String, String>>>();
        SelectQuery sq = new SelectQueryImpl(Table.getTable("AUDSIEMColumnConfiguration"));

        // Inner join on COLUMN_ID, so only columns with a row in mappingTableName appear. That
        // table must have COLUMN_ID, COLUMN_NAME and COLUMN_OPERATION columns.
        Join join = new Join("AUDSIEMColumnConfiguration", mappingTableName, new String[]{"COLUMN_ID"}, new String[]{"COLUMN_ID"}, Join.INNER_JOIN);
        sq.addJoin(join);

        sq.addSelectColumn(Column.getColumn("AUDSIEMColumnConfiguration", "*"));
        sq.addSelectColumn(Column.getColumn(mappingTableName, "*"));
        DataObject dob = CommonUtil.getPersistence().get(sq);
        Iterator iter = dob.getRows("AUDSIEMColumnConfiguration", (Criteria) null);

        while (iter.hasNext()) {
            Row r = (Row) iter.next();
            int columnId = (int) r.get("COLUMN_ID");
            String tableName = (String) r.get("TABLE_NAME");
            String columnName = (String) r.get("COLUMN_NAME");
            // Finds the joined mapping row for this COLUMN_ID; only one mapping row is used per
            // column.
            Row mappingRow = dob.getRow(mappingTableName, new Criteria(Column.getColumn(mappingTableName, "COLUMN_ID"), columnId, QueryConstants.EQUAL));
            String convertedColumnName = (String) mappingRow.get("COLUMN_NAME");
            String operation = (String) mappingRow.get("COLUMN_OPERATION");

            // The first column seen for a table creates that table's inner map.
            Hashtable<String, Hashtable<String, String>> tableInfo = syslogColumnConfiguration.get(tableName);

            if (tableInfo == null) {
                tableInfo = new Hashtable<String, Hashtable<String, String>>();
                syslogColumnConfiguration.put(tableName, tableInfo);
            }
            Hashtable<String, String> columnInfo = new Hashtable<String, String>();
            // Hashtable rejects null values, so a null mapped name or operation throws
            // NullPointerException and the method fails.
            columnInfo.put("COLUMN_NAME", convertedColumnName);
            columnInfo.put("COLUMN_OPERATION", operation);
            // If the same source column name appears twice for a table, the later row replaces the
            // earlier one.
            tableInfo.put(columnName, columnInfo);
        }
        return syslogColumnConfiguration;
    }

    private static void setEnabledSiemData() {
        synchronized (enabledSiemConfigLockObj) {
            try {
                // Every type is first marked disabled and stopped. A type switched off, or all
                // types when isEnabled is false, therefore ends up not forwarding; the loop below
                // turns back on only the enabled entries.
                ArcSightAPI.isArcsightEnabled = SyslogAPI.isSyslogEnabled = SplunkAPI.isSplunkEnabled = false;
                ArcSightAPI.isArcsightStopForward = SyslogAPI.isSyslogStopForward = SplunkAPI.isSplunkStopForward = true;

                enabledSiemConfig = new HashMap<>();
                // Rebuilt on every call, with 0 stored for each enabled type. The elapsed time in
                // sendMail is then large, so the first failure mail after a reconfiguration is not
                // throttled.
                siemLastMailTime = new HashMap<>();

                // When the global switch is off, the isEnabled condition skips the whole loop,
                // leaving the map empty rather than null.
                for (int i = 0; isEnabled && i < siemConfig.length(); i++) {
                    JSONObject jo = siemConfig.getJSONObject(i);
                    if (jo.getBoolean("isEnabled")) {

                        // Keyed by TYPE. Two enabled entries of the same type leave only the later
                        // one in the map, though both run their branch below.
                        enabledSiemConfig.put(jo.optString("TYPE"), jo);

                        if (jo.optString("TYPE").equalsIgnoreCase("splunk")) {
                            // At this point CONFIG_4 holds the splunk tokens, because
                            // initVariables and setSIEMConfig keep the token there in the JSON.
                            SplunkAPI.setServerDetails(jo.optString("CONFIG_1"), jo.optString("CONFIG_4"));

                            // Called to create the API singleton; the result is discarded. It
                            // cannot throw the not-enabled exception here because
                            // enabledSiemConfig was assigned above.
                            getEnabledSIEMInstance("splunk");
                            SplunkAPI.isSplunkEnabled = true;
                            SplunkAPI.isSplunkStopForward = false;
                            // FOLDER_SIZE times 1024 gives the threshold in the unit of
                            // folderSize, which getFolderSize stores in whole megabytes.
                            // FOLDER_SIZE 2 gives 2048, which resetFailureCount treats as exceeded
                            // once folderSize is above 2048.
                            SplunkAPI.folderSizeThreshold = jo.getLong("FOLDER_SIZE") * 1024L;

                            siemLastMailTime.put(jo.optString("TYPE"), 0L);

                            REPORTLOGGER.info("Splunk folderSizeThreshold: " + SplunkAPI.folderSizeThreshold);

                        } else if (jo.optString("TYPE").equalsIgnoreCase("syslog")) {
                            SyslogAPI.setServerDetails(jo.optString("CONFIG_1"));

                            getEnabledSIEMInstance("syslog");
                            SyslogAPI.isSyslogEnabled = true;
                            SyslogAPI.isSyslogStopForward = false;
                            SyslogAPI.folderSizeThreshold = jo.getLong("FOLDER_SIZE") * 1024L;

                            siemLastMailTime.put(jo.optString("TYPE"), 0L);

                            REPORTLOGGER.info("Syslog folderSizeThreshold: " + SyslogAPI.folderSizeThreshold);
                        } else if (jo.optString("TYPE").equalsIgnoreCase("arcsight")) {
                            ArcSightAPI.setServerDetails(jo.optString("CONFIG_1"));

                            getEnabledSIEMInstance("arcsight");
                            ArcSightAPI.isArcsightEnabled = true;
                            ArcSightAPI.isArcsightStopForward = false;
                            ArcSightAPI.folderSizeThreshold = jo.getLong("FOLDER_SIZE") * 1024L;

                            siemLastMailTime.put(jo.optString("TYPE"), 0L);

                            REPORTLOGGER.info("ArcSight folderSizeThreshold: " + ArcSightAPI.folderSizeThreshold);
                        }
                    }
                }
            } catch (Exception e) {
                // An exception stops the loop, so entries after the failing one stay disabled. The
                // not-enabled case is logged briefly; any other exception prints its trace.
                if(e.getMessage()!=null && e.getMessage().equals("SIEMForwarding_NOT_ENABLED")){
                    REPORTLOGGER.info(e.toString());
                }else{
                    e.printStackTrace();
                }
            }
        }
    }

    // check if the siem type is enabled & return instance object.
    public static SIEMAPI getEnabledSIEMInstance(String type) throws Exception {
        //if getInstance().getEnabledSIEMConfig() is null then throw exception
        if (getInstance().getEnabledSIEMConfig() == null) {
            // A null map means setEnabledSiemData has not run yet. The type is matched
            // case-insensitively, and an unknown type throws the same message.
            throw new Exception("SIEMForwarding_NOT_ENABLED");
        }
        if (type.equalsIgnoreCase("syslog")) {

            return SyslogAPI.getInstance();
        } else if (type.equalsIgnoreCase("splunk")) {

            return SplunkAPI.getInstance();
        } else if (type.equalsIgnoreCase("arcsight")) {

            return ArcSightAPI.getInstance();
        } else {
            throw new Exception("SIEMForwarding_NOT_ENABLED");
        }
    }

    // update status in the DB.
    public void checkAndUpdateStatus(String type, String status) {
        // With a null type, every enabled entry gets the status; otherwise every entry of that
        // type gets it, enabled or not. The DB is written only when the status differs from the
        // cached one. The UPDATE matches by TYPE, so all rows of that type receive it.
        try {
            //no type given: loop through all enabled
            if (type == null) {
                //if getInstance().getEnabledSIEMConfig() is null then throw exception
                if (getInstance().getEnabledSIEMConfig() == null) {
                    throw new Exception("SIEMForwarding_NOT_ENABLED");
                }
                for (int i = 0; i < siemConfig.length(); i++) {

                    if (siemConfig.getJSONObject(i).getBoolean("isEnabled")) {
                        String currentStatus = siemConfig.getJSONObject(i).optString("STATUS");

                        if (currentStatus == null || !currentStatus.equals(status)) {
                            siemConfig.getJSONObject(i).put("STATUS", status);

                            UpdateQuery u = new UpdateQueryImpl("AUDSIEMConfiguration");
                            Criteria c = new Criteria(new Column("AUDSIEMConfiguration", "TYPE"), siemConfig.getJSONObject(i).optString("TYPE"), QueryConstants.EQUAL);

                            u.setCriteria(c);
                            u.setUpdateColumn("STATUS", status);
                            CommonUtil.getPersistence().update(u);
                        }
                    }
                }
            } else {
                for (int i = 0; i < siemConfig.length(); i++) {
                    if (siemConfig.getJSONObject(i).optString("TYPE").equals(type)) {
                        String currentStatus = siemConfig.getJSONObject(i).optString("STATUS");

                        if (currentStatus == null || !currentStatus.equals(status)) {
                            siemConfig.getJSONObject(i).put("STATUS", status);

                            UpdateQuery u = new UpdateQueryImpl("AUDSIEMConfiguration");
                            Criteria c = new Criteria(new Column("AUDSIEMConfiguration", "TYPE"), type, QueryConstants.EQUAL);

                            u.setCriteria(c);
                            u.setUpdateColumn("STATUS", status);
                            CommonUtil.getPersistence().update(u);
                        }
                    }
                }
            }

            // Escalation needs a concrete type and a status that does not contain "success".
            // Example: failureThreshold 5 and SyslogAPI.failureCount 5 after a failure status
            // makes AlertMe send "siemfailure" for syslog, then resetFailureCount("syslog") zeroes
            // the counter and may temporarily disable syslog. An unknown type keeps the count at
            // 0.
            if (type != null && status != null && !status.contains("success")) {
                Integer failureCount = 0;

                if (type.equalsIgnoreCase("splunk")) {
                    failureCount = SplunkAPI.failureCount;
                } else if (type.equalsIgnoreCase("syslog")) {
                    failureCount = SyslogAPI.failureCount;
                } else if (type.equalsIgnoreCase("arcsight")) {
                    failureCount = ArcSightAPI.failureCount;
                }

                if (failureCount >= failureThreshold) {
                    AlertMe.getInstance().sendMail("siemfailure", type);
                    resetFailureCount(type);
                }
            }
        } catch (Exception e) {
        	// The not-enabled case, raised when no map exists yet, is logged briefly instead of
        	// printing a trace.
        	if(e.getMessage()!=null && e.getMessage().equals("SIEMForwarding_NOT_ENABLED")){
                    REPORTLOGGER.info(e.toString());
                }else{
                    e.printStackTrace();
                }
        }
    }

    /**
     * Returns true unless an exception occurs, so true also covers a null address or a throttled
     * mail that was never queued. toAddress is split on commas into separate recipients.
     */
    public static Boolean sendMail(String toAddress, String mailType, String siemType) {
        Boolean b = false;
        try {
            HashMap<String, Object> map = new HashMap<>();

            if (toAddress != null) {
                String[] toAddressArray = toAddress.split(",");
                if (mailType.equalsIgnoreCase("siemfailure")) {
                    // siemLastMailTime must have an entry for siemType, and setEnabledSiemData
                    // creates one only for enabled types; otherwise the exception path returns
                    // false. Example: failureMailInterval 120 with the last mail 90 minutes ago
                    // gives 90 > 120 false, so nothing is sent. At 121 minutes the mail is queued
                    // and the time is refreshed.
                    Long timeDiff = System.currentTimeMillis() - siemLastMailTime.get(siemType);
                    timeDiff = TimeUnit.MILLISECONDS.toMinutes(timeDiff);

                    if (timeDiff > failureMailInterval) {
                        String subject;
                        String sendMessage;

                        // While the type is temporarily disabled, the subject and text report the
                        // disable rather than a plain connection failure. Both versions include
                        // the siemFailureServer list.
                        if (getTempDisabledStatus(siemType)) {
                            subject = RB.handleGetObject("adap.MailAddressConfig.Failure_Siem_Disable", new String[]{siemType});
                            sendMessage = RB.handleGetObject("adap.MailAddressConfig.siem_failure_disable_message", new String[]{siemFailureServer.get(siemType).toString(), siemType});
                        } else {
                            subject = RB.handleGetObject("adap.MailAddressConfig.Siem_Connection_Failure", new String[]{siemType});
                            sendMessage = RB.handleGetObject("adap.MailAddressConfig.Siem_Connection_Failure_Message", new String[]{siemFailureServer.get(siemType).toString(), siemType});
                        }

                        REPORTLOGGER.info("Going to send " + siemType + " Failure mail");

                        map.put("subject", subject);
                        map.put("message", sendMessage);
                        map.put("toAddress", toAddressArray);

                        Vector<HashMap<String, Object>> inQ = new Vector<>();
                        inQ.add(map);

                        SendMailAPI.getInstance().addSendMailInQue(inQ);

                        // The time is stamped only after queueing, so throttling counts from the
                        // last mail actually queued.
                        siemLastMailTime.put(siemType, System.currentTimeMillis());
                    }
                } else {
                    // Any other mailType, such as "siemDisable" from resetFailureCount, is queued
                    // at once without throttling and always uses the disable wording.
                    String subject = RB.handleGetObject("adap.MailAddressConfig.Failure_Siem_Disable", new String[]{siemType});
                    String sendMessage = RB.handleGetObject("adap.MailAddressConfig.siem_failure_disable_message", new String[]{siemFailureServer.get(siemType).toString(), siemType});

                    map.put("subject", subject);
                    map.put("message", sendMessage);
                    map.put("toAddress", toAddressArray);

                    Vector<HashMap<String, Object>> inQ = new Vector<>();
                    inQ.add(map);

                    SendMailAPI.getInstance().addSendMailInQue(inQ);
                }
            }
            b = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return b;
    }

    /**
     * Marks every cached entry disabled in place and runs the entries through setSIEMConfig with
     * the global switch off, so the DB, the static isEnabled, the API flags and the failure
     * counters all follow one path. The global row is then tagged DISABLED_BY_ALERTME.
     * setSIEMConfig validates the entries again, and a validation error aborts before the tag is
     * written.
     */
    public static void disableSiemForwarding() throws Exception {
        for (int i = 0; i < siemConfig.length(); i++) {
            JSONObject jo = siemConfig.getJSONObject(i);

            jo.put("isEnabled", false);
            siemConfig.put(i, jo);
        }

        JSONObject data = new JSONObject();
        data.put("SIEMConfig", siemConfig);
        data.put("isSIEMEnabled", false);

        getInstance().setSIEMConfig(data);

        getInstance().updateStatusMessage(true);
    }

    /**
     * Updates status message based on type of disable(disabled by alertme or
     * failure) from user
     *
     * @param setDisabledStatus true- corresponding setDisabledStatus is
     * disabled by alertme
     *
     */
    public void updateStatusMessage(boolean setDisabledStatus) {
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("AUDSIEMConfiguration"));
            sq.addSelectColumn(Column.getColumn("AUDSIEMConfiguration", "*"));
            Criteria crit2 = new Criteria(Column.getColumn("AUDSIEMConfiguration", "TYPE"), "adap_siem_forwarder",
                    QueryConstants.EQUAL);
            sq.setCriteria(crit2);

            DataObject dob = CommonUtil.getPersistence().get(sq);
            // Assumes the global row exists; if it does not, the exception is printed and nothing
            // is written.
            Row row = dob.getRow("AUDSIEMConfiguration");

            // true stores DISABLED_BY_ALERTME in the global row's STATUS; false clears it to null,
            // as updateSIEMviaIntegration does after re-enabling.
            String statusMessage = setDisabledStatus ? "DISABLED_BY_ALERTME" : null;

            row.set("STATUS", statusMessage);

            dob.updateRow(row);
            CommonUtil.getPersistence().update(dob);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Adds one to the caller's count for each forwarder that is both enabled and temporarily
     * disabled, and fills in its flag and message. Example: count 3 with splunk and syslog
     * disabled returns 5. If siemFailureServer lacks that type, the count and flag are already
     * set, the message is skipped, and later types are not checked.
     */
    public static int getNotificationMessage(JSONObject notificationDetails, int notificationCount, AdventNetResourceBundle rb) {
        try {
            if (SplunkAPI.isSplunkEnabled && SplunkAPI.isSplunkDisable) {
                notificationCount = notificationCount + 1;
                notificationDetails.put("showSplunkDisabledNotification", true);
                notificationDetails.put("splunkDisableMessage", rb.handleGetObject("adap.siem.notification.splunk_disabled_temporarily", new String[]{siemFailureServer.get("splunk").toString()}));
            }

            if (SyslogAPI.isSyslogEnabled && SyslogAPI.isSyslogDisable) {
                notificationCount = notificationCount + 1;
                notificationDetails.put("showSyslogDisabledNotification", true);
                notificationDetails.put("syslogDisableMessage", rb.handleGetObject("adap.siem.notification.syslog_disabled_temporarily", new String[]{siemFailureServer.get("syslog").toString()}));
            }

            if (ArcSightAPI.isArcsightEnabled && ArcSightAPI.isArcsightDisable) {
                notificationCount = notificationCount + 1;
                notificationDetails.put("showArcSightDisabledNotification", true);
                notificationDetails.put("arcSightDisableMessage", rb.handleGetObject("adap.siem.notification.arcsight_disabled_temporarily", new String[]{siemFailureServer.get("arcsight").toString()}));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return notificationCount;
    }

    // resets failure counters; with a type, also checks the temp folder threshold for that siem
    public void resetFailureCount(String type) {
        // With a type: the counter is zeroed and stop-forward is set to true. The type is then
        // marked disabled and one "siemDisable" mail is sent only when temporary disabling is on,
        // folderSize is above the threshold, and the type is not already disabled; that last check
        // stops repeated resets from mailing again. Example: threshold 2048 with folderSize 3000
        // disables the type.
        if (type != null) {
            if (type.equalsIgnoreCase("splunk")) {
                SplunkAPI.failureCount = 0;
                SplunkAPI.isSplunkStopForward = true;

                if (isTempDisable && SplunkAPI.folderSize > SplunkAPI.folderSizeThreshold && !SplunkAPI.isSplunkDisable) {
                    SplunkAPI.isSplunkDisable = true;

                    REPORTLOGGER.log(Level.INFO, "Reached Splunk temp folder threshold, So disabling Splunk temporarily");
                    AlertMe.getInstance().sendMail("siemDisable", type);
                }
            } else if (type.equalsIgnoreCase("syslog")) {
                SyslogAPI.failureCount = 0;
                SyslogAPI.isSyslogStopForward = true;

                if (isTempDisable && SyslogAPI.folderSize > SyslogAPI.folderSizeThreshold && !SyslogAPI.isSyslogDisable) {
                    SyslogAPI.isSyslogDisable = true;

                    REPORTLOGGER.log(Level.INFO, "Reached Syslog temp folder threshold, So disabling Syslog temporarily");
                    AlertMe.getInstance().sendMail("siemDisable", type);
                }
            } else if (type.equalsIgnoreCase("arcsight")) {
                ArcSightAPI.failureCount = 0;
                ArcSightAPI.isArcsightStopForward = true;

                if (isTempDisable && ArcSightAPI.folderSize > ArcSightAPI.folderSizeThreshold && !ArcSightAPI.isArcsightDisable) {
                    ArcSightAPI.isArcsightDisable = true;

                    REPORTLOGGER.log(Level.INFO, "Reached ArcSight temp folder threshold, So disabling ArcSight temporarily");
                    AlertMe.getInstance().sendMail("siemDisable", type);
                }
            }
        } else {
            // Without a type, the counters and temporary-disable flags of all three forwarders are
            // cleared, while their stop-forward flags are left as they are.
            SplunkAPI.failureCount = 0;
            SplunkAPI.isSplunkDisable = false;

            SyslogAPI.failureCount = 0;
            SyslogAPI.isSyslogDisable = false;

            ArcSightAPI.failureCount = 0;
            ArcSightAPI.isArcsightDisable = false;
        }
    }

    public static void updateSIEMviaIntegration(String elaHost) throws Exception {
        JSONObject getData = new JSONObject();
        
        // Ensures initVariables has run, so isEnabled below holds the loaded switch.
        getInstance();
        getData.put("isSIEMEnabled", isEnabled);
        // getCategories and getSIEMConfig return the cached arrays themselves, so the edits below
        // change cached state directly. setCategories still detects the changes because it
        // compares against enabledCategories.
        getData.put("SIEMCategories", getInstance().getCategories());
        getData.put("SIEMConfig", getInstance().getSIEMConfig());

        REPORTLOGGER.log(Level.INFO, "SIEM Integration data initially obtained : " + getData);

        JSONArray siemCategories = getData.getJSONArray("SIEMCategories");
        for (int i = 0; i < siemCategories.length(); i++) {
            JSONObject category = siemCategories.getJSONObject(i);

            if (!category.getBoolean("isEnabled")) {
                category.put("isEnabled", true);
            }
            siemCategories.put(i, category);
        }

        JSONArray siemConfig = getData.getJSONArray("SIEMConfig");
        for (int i = 0; i < siemConfig.length(); i++) {
            JSONObject temp = siemConfig.getJSONObject(i);

            // Only the entry named exactly "Syslog" is enabled and pointed at elaHost on port 514
            // over udp; every other entry is disabled. A data_format version of "1" becomes "0"
            // before setSIEMConfig encodes it.
            if (temp.optString("name").equals("Syslog")) {
                temp.put("isEnabled", true);
                temp.put("CONFIG_1", elaHost);
                temp.put("CONFIG_2", "514");
                temp.put("CONFIG_3", "udp");
                temp.put("CONFIG_4", "110;;0;;;; [ ;; = ;; ] ;;");

                JSONObject dateFormat = temp.getJSONObject("data_format");
                if (dateFormat.optString("version").equals("1")) {
                    dateFormat.put("version", "0");
                }
                temp.put("data_format", dateFormat);

            } else {
                temp.put("isEnabled", false);
            }
            siemConfig.put(i, temp);
        }

        getData.put("SIEMCategories", siemCategories);
        getData.put("SIEMConfig", siemConfig);
        // The global switch is forced on. Categories are saved first, then the configurations,
        // then the status tag is cleared.
        getData.put("isSIEMEnabled", true);

        getInstance().setCategories(getData);
        getInstance().setSIEMConfig(getData);
        getInstance().updateStatusMessage(false);

        REPORTLOGGER.log(Level.INFO, "SIEM Integration data to be send after modification : : " + getData);
    }

    /**
     * For each enabled type, measures its temp folder and stores the size in whole megabytes by
     * integer division, so 5,000,000 bytes gives 4. When the folder holds bytes and
     * getTempArraylistCount for that type is 0, readTmpFileList is called on the folder. Any
     * exception skips the types after it.
     */
    public static void getFolderSize() {
        try {
            Long size = 0l;

            if (SplunkAPI.isSplunkEnabled) {
                File folder = new File(SplunkAPI.tempFolderPath);
                size = FileUtils.sizeOfDirectory(folder);
                SplunkAPI.folderSize = size / (1024 * 1024);

                REPORTLOGGER.log(Level.INFO, "Splunk size in bytes: " + size + " In mb: " + SplunkAPI.folderSize);

                if (size > 0 && SIEMFileProcessor.getTempArraylistCount("splunk") == 0) {
                    SIEMFileProcessor.getInstance().readTmpFileList(SplunkAPI.tempFolderPath, "splunk");
                }
            }

            if (SyslogAPI.isSyslogEnabled) {
                File folder = new File(SyslogAPI.tempFolderPath);
                size = FileUtils.sizeOfDirectory(folder);
                SyslogAPI.folderSize = size / (1024 * 1024);

                REPORTLOGGER.log(Level.INFO, "Syslog size in bytes: " + size + " In mb: " + SyslogAPI.folderSize);

                if (size > 0 && SIEMFileProcessor.getTempArraylistCount("syslog") == 0) {
                    SIEMFileProcessor.getInstance().readTmpFileList(SyslogAPI.tempFolderPath, "syslog");
                }
            }

            if (ArcSightAPI.isArcsightEnabled) {
                File folder = new File(ArcSightAPI.tempFolderPath);
                size = FileUtils.sizeOfDirectory(folder);
                ArcSightAPI.folderSize = size / (1024 * 1024);

                REPORTLOGGER.log(Level.INFO, "ArcSight size: " + size + " In mb: " + ArcSightAPI.folderSize);

                if (size > 0 && SIEMFileProcessor.getTempArraylistCount("arcsight") == 0) {
                    SIEMFileProcessor.getInstance().readTmpFileList(ArcSightAPI.tempFolderPath, "arcsight");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //to get temp disabled status
    public static boolean getTempDisabledStatus(String type) {
        // An unrecognised type reports false.
        boolean isDisable = false;
        if (type.equalsIgnoreCase("splunk")) {
            isDisable = SplunkAPI.isSplunkDisable;
        } else if (type.equalsIgnoreCase("syslog")) {
            isDisable = SyslogAPI.isSyslogDisable;
        } else if (type.equalsIgnoreCase("arcsight")) {
            isDisable = ArcSightAPI.isArcsightDisable;
        }
        return isDisable;
    }
    
    /**
     * Returns PARAM_VALUE of the matching SIEMSYSTEMPARAMS row, or null when no row matches or the
     * lookup throws. Only one matching row is read.
     */
    public static String getSIEMSystemParams(String critParamName){
    	String paramValue = null;
    	
    	try{
    		DataObject dataObject = DataObjectUtill.getDataObject("SIEMSYSTEMPARAMS", "PARAM_NAME", critParamName, QueryConstants.EQUAL);
    		
    		if(!dataObject.isEmpty()){
    			Row systemParamRow = dataObject.getRow("SIEMSYSTEMPARAMS");
    			paramValue = (String)systemParamRow.get("PARAM_VALUE");
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	return paramValue;
    }
    
    /**
     * Returns a snapshot of the three temporary-disable flags; later flag changes are not
     * reflected in the returned object.
     */
    public static JSONObject getDisabledSIEM(){
    	JSONObject disableConfig = new JSONObject();
    	
    	try{
    		disableConfig.put("isSplunkDisable", SplunkAPI.isSplunkDisable);
    		disableConfig.put("isSyslogDisable", SyslogAPI.isSyslogDisable);
    		disableConfig.put("isArcSightDisable", ArcSightAPI.isArcsightDisable);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	return disableConfig;
    }
    
}
