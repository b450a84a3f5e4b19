/*
 * Builds the JSON that a front-end table widget renders, driven by configuration rows stored in
 * the database. getEmberTableData resolves a view id to its table-view settings and merges them
 * with the request parameters for sorting, page length and search. It then registers the table's
 * group actions, builds one column descriptor per configured column, and hands the caller's rows
 * to getTableDataList. getTableDataList turns each row into a map, converts it per column (dates,
 * resource keys, status classes, row-action toggles) and can pass each cell to a named public
 * transformer method of this class, called by reflection. The action definitions are shared
 * through the static actionsList cache, which is loaded lazily on first use.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.alerts.util.AlertConfigUtil;
import com.adventnet.sym.adsm.asa.common.ASAAccounts;
import com.adventnet.sym.adsm.asa.core.AsaCloudProvider;
import com.adventnet.sym.adsm.asa.core.RegionManager;
import com.adventnet.sym.adsm.asa.policyengine.models.PolicyCategory;
import com.adventnet.sym.adsm.asa.policyengine.models.PolicyClass;
import com.adventnet.sym.adsm.asa.policyengine.models.PolicySeverity;
import com.adventnet.sym.adsm.asa.policyengine.models.PolicyType;
import com.adventnet.sym.adsm.auditing.server.alert.client.AlertProfileHandler;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSConstants;
import com.adventnet.sym.adsm.auditing.server.config.GlobalExcludeConfig;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.filter.FilterSettings;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.threat.constants.ThreatFlyweightConstants;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the static actionsList cache. Every public entry point catches its own
 * exceptions, prints them and returns whatever it has built so far, so callers get partial or
 * empty JSON rather than an exception.
 */
public class EmberTableConfig {
    /**
     * Names of the configuration tables read below. The column-name constants that follow are used
     * with these tables in Criteria, Row.get and map lookups.
     */
    static final String TABLE_COLUMNCONFIG = "AUDColumnConfiguration";
    static final String TABLE_TABLEVIEW = "AUDTableViewConfig";
    static final String TABLE_EMBERACTIONSLIST = "EmberTableActionsList";
    static final String TABLE_EMBERACTIONSMAPPING = "EmberTableActionsMapping";
    static final String TABLE_AUDEVENTREAD = "AUDComputerEventRead";
    static final String COLUMN_CVID = "CV_ID";
    static final String COLUMN_COLINDEX = "COLUMNINDEX";
    static final String COLUMN_TABLE_ID = "TABLE_ID";
    static final String COLUMN_ACTION_ID = "ACTION_ID";
    static final String COLUMN_ACTION_TYPE = "ACTION_TYPE";
    static final String COLUMN_ACTION_NAME = "ACTION_NAME";
    static final String COLUMN_METHOD_VALUE = "METHOD_VALUE";
    static final String COLUMN_TOOLTIP_VALUE = "TOOLTIP_VALUE";
    static final String COLUMN_METHOD_NAME = "METHOD_NAME";
    static final String COLUMN_TOOLTIP_NAME = "TOOLTIP_NAME";
    static final String COLUMN_DEF_METHOD_VALUE = "DEFAULT_METHOD_VALUE";
    static final String COLUMN_DEF_TOOLTIP_VALUE = "DEFAULT_TOOLTIP_VALUE";
    static final String COLUMN_TABLEVIEWID = "TABLE_VIEW_ID";
    static final String COLUMN_SORTORDER = "SORTORDER";
    static final String COLUMN_SORTCOLUMN = "SORTCOLUMN";
    static final String COLUMN_PAGELENGTH = "PAGELENGTH";
    static final String COLUMN_EMPTYTABLEMESSAGE = "EMPTY_TABLE_MESSAGE";
    static final String COLUMN_OBJECT_GUID = "OBJECT_GUID";
    /**
     * Maps ACTION_ID to a JSONObject holding every column of that EmberTableActionsList row as a
     * string, with null values stored as "". It stays null until the first getActionsList call. In
     * this class it is filled only while still null, so rows added later are not seen until the
     * map is reset.
     */
    static HashMap actionsList = null;

    //
    // Singleton Instance creation
    //
    public static volatile EmberTableConfig emberTableConfig = null;

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists. The inner
     * check, made while holding the class lock, ensures that two threads racing past the outer
     * check still create only one instance.
     */
    public static EmberTableConfig getInstance() {
        if (emberTableConfig == null) {
            synchronized (EmberTableConfig.class) {
                if (emberTableConfig == null) {
                    emberTableConfig = new EmberTableConfig();
                }
            }
        }
        return emberTableConfig;
    }

    /**
     * Returns the first AUDTableViewConfig row for a view as column name to String.valueOf(value).
     * A null database value therefore appears as the text "null", and a failed lookup yields an
     * empty or partly filled map, because the exception is printed and swallowed.
     */
    public HashMap<String, String> getTableDetails(String cvid) {
        HashMap<String, String> tableDetails = new HashMap<String, String>();
        try {
            // The unique-value-holder key is the view id appended to a fixed prefix; for cvid "12"
            // it is "AUDCVConfig:cv_id:12". getUVHValues turns that key into the numeric CV_ID
            // stored in the view tables.
            String uvhString = "AUDCVConfig:cv_id:" + cvid;
            Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
            Criteria crit = new Criteria(Column.getColumn(TABLE_TABLEVIEW, COLUMN_CVID), cvId, QueryConstants.EQUAL);
            DataObject dob = CommonUtil.getPersistence().get(TABLE_TABLEVIEW, crit);
            // Only the first matching row is read; any further rows for the same CV_ID are
            // ignored.
            Row r = dob.getFirstRow(TABLE_TABLEVIEW);
            List al = r.getColumns();
            for (int i = 0; i < al.size(); i++) {
                String key = String.valueOf(al.get(i));
                String value = String.valueOf(r.get((String) al.get(i)));
                tableDetails.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tableDetails;
    }

    /**
     * Returns the column configuration of a view as a list of maps, one per AUDColumnConfiguration
     * row, in COLUMNINDEX order. Every map key is lowercased, and DISPLAYNAME is replaced by its
     * resource-bundle text. getEmberTableData and getTableDataList both read these maps by the
     * lowercase keys, such as "columnalias", "viewname" and "date_format".
     */
    public ArrayList<HashMap<String, String>> getColumnsList(String cvid, AdventNetResourceBundle rb,
            boolean includeBgcolumn) {
        ArrayList<HashMap<String, String>> retList = new ArrayList<>();
        try {
            String uvhString = "AUDCVConfig:cv_id:" + cvid;
            Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
            Criteria crit = new Criteria(Column.getColumn(TABLE_COLUMNCONFIG, COLUMN_CVID), cvId, QueryConstants.EQUAL);
            // With includeBgcolumn false, rows flagged BGCOLUMN are filtered out in the query
            // itself, so they never reach the column list sent to the client.
            if (!includeBgcolumn) {
                crit = crit.and(
                        new Criteria(Column.getColumn(TABLE_COLUMNCONFIG, "BGCOLUMN"), false, QueryConstants.EQUAL));
            }
            Table table = new Table(TABLE_COLUMNCONFIG);
            SelectQuery sq = new SelectQueryImpl(table);
            sq.setCriteria(crit);
            ArrayList colList = new ArrayList();
            colList.add(Column.getColumn(TABLE_COLUMNCONFIG, "*"));
            sq.addSelectColumns(colList);
            // Ascending sort on COLUMNINDEX; the returned list order becomes the on-screen column
            // order and the order of each row's columnValues array.
            SortColumn sortColumn = new SortColumn(TABLE_COLUMNCONFIG, COLUMN_COLINDEX, true);
            sq.addSortColumn(sortColumn);
            DataObject dob = CommonUtil.getPersistence().get(sq);
            if (!dob.isEmpty()) {
                Iterator<Row> iter = dob.getRows(TABLE_COLUMNCONFIG);
                while (iter.hasNext()) {
                    HashMap rowMap = new HashMap();
                    Row r = iter.next();
                    List al = r.getColumns();
                    for (int i = 0; i < al.size(); i++) {
                        Object key = al.get(i);
                        Object value = null;
                        // Only a non-null display name is translated, and either spelling of the
                        // column name is accepted. A null stays null, and every other column keeps
                        // its raw typed value, unlike the stringified maps built elsewhere in this
                        // class.
                        if ((key.equals("DISPLAYNAME") || key.equals("displayname")) && r.get((String) key) != null) {
                            value = (rb.getString(r.get((String) key).toString()));
                        } else {
                            value = r.get((String) al.get(i));
                        }
                        // Lowercasing makes, for example, "COLUMNALIAS" available as
                        // "columnalias", regardless of the case the persistence layer reports.
                        rowMap.put(key.toString().toLowerCase(), value);
                    }
                    retList.add(rowMap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retList;
    }

    /**
     * Reads every EmberTableActionsList row into a fresh map and publishes it with a single
     * assignment at the end. Concurrent readers therefore see either the old reference or the
     * complete new map, never a half-filled one. On failure actionsList keeps its previous value,
     * which may still be null.
     */
    private static void updateActionsList() {

        try {
            HashMap<Long, Object> list = new HashMap<Long, Object>();
            DataObject dob = CommonUtil.getPersistence().get(TABLE_EMBERACTIONSLIST, (Criteria) null);
            Iterator iter = null;
            iter = dob.getRows(TABLE_EMBERACTIONSLIST);
            while (iter.hasNext()) {
                JSONObject rowMap = new JSONObject();
                Row r = (Row) iter.next();
                List al = r.getColumns();
                Long actionId = (Long) r.get(COLUMN_ACTION_ID);
                for (int i = 0; i < al.size(); i++) {
                    String key = String.valueOf(al.get(i));
                    String value = String.valueOf(r.get((String) al.get(i)));
                    // String.valueOf turns a null column into "null"; it is stored as "" so that
                    // optString and equality checks in getActionsList see an empty default.
                    if (value.equals("null")) {
                        value = "";
                    }
                    rowMap.put(key, value);
                }
                list.put(actionId, rowMap);
            }
            actionsList = list;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the actions mapped to a table whose ACTION_TYPE equals actionType, for example
     * "groupAction" or "rowAction". Each action adds three keys, named by its ACTION_NAME,
     * METHOD_NAME and TOOLTIP_NAME values. For an action with ACTION_NAME a, METHOD_NAME m and
     * DEFAULT_METHOD_VALUE d, whose mapping row has METHOD_VALUE x, the result holds a=true and
     * m=x; with a blank METHOD_VALUE it holds m=d instead.
     */
    public JSONObject getActionsList(Long tableId, String actionType, JSONObject tableInputParams,
            AdventNetResourceBundle rb) {
        JSONObject retMap = new JSONObject();

        try {
            if (actionsList == null) {
                updateActionsList();
            }
            // A null parameter object is replaced by a local empty one, so the writes below still
            // succeed. The caller simply gets none of them, which is how getTableDataList asks for
            // row actions without changing the request parameters.
            tableInputParams = tableInputParams == null ? new JSONObject() : tableInputParams;
            // optBoolean yields false when the key is absent, so only an explicit readOnly=true
            // stops the copies into tableInputParams. The returned map is filled either way.
            Boolean readOnly = tableInputParams.optBoolean("readOnly");
            // Fetch from the Database
            Criteria crit = new Criteria(Column.getColumn(TABLE_EMBERACTIONSMAPPING, COLUMN_TABLE_ID), tableId,
                    QueryConstants.EQUAL);
            DataObject dob = CommonUtil.getPersistence().get(TABLE_EMBERACTIONSMAPPING, crit);
            // Populate data from ActionsList
            if (!dob.isEmpty()) {
                Iterator iter = dob.getRows(TABLE_EMBERACTIONSMAPPING);
                while (iter.hasNext()) {
                    Row mappingRow = (Row) iter.next();
                    Long actionId = (Long) mappingRow.get(COLUMN_ACTION_ID);
                    // Depends on actionsList holding an entry for every ACTION_ID referenced by
                    // the mapping table. The ACTION_TYPE comparison is case-sensitive against the
                    // stringified column value.
                    JSONObject mainMap = (JSONObject) actionsList.get(actionId);
                    String actionType1 = (String) mainMap.get(COLUMN_ACTION_TYPE);
                    if (actionType1.equals(actionType)) {
                        String newMethod = (String) mappingRow.get(COLUMN_METHOD_VALUE);
                        String newTooltipKey = (String) mappingRow.get(COLUMN_TOOLTIP_VALUE);
                        if (newTooltipKey == null) {
                            newTooltipKey = "";
                        }
                        // Defaults from the action definition are written first, so that the
                        // per-table overrides below can replace them key by key.
                        retMap.put((String) mainMap.get(COLUMN_ACTION_NAME), true);
                        retMap.put((String) mainMap.get(COLUMN_METHOD_NAME),
                                (Object) mainMap.get(COLUMN_DEF_METHOD_VALUE));
                        retMap.put((String) mainMap.get(COLUMN_TOOLTIP_NAME),
                                mainMap.optString(COLUMN_DEF_TOOLTIP_VALUE));
                        // The copy placed in tableInputParams carries the tooltip text translated
                        // through the resource bundle, while retMap keeps the raw resource key.
                        // Code reading one or the other therefore sees different forms of the same
                        // tooltip.
                        if ((tableInputParams != null) && (readOnly == null || !readOnly)) {
                            tableInputParams.put((String) mainMap.get(COLUMN_ACTION_NAME), true);
                            tableInputParams.put((String) mainMap.get(COLUMN_METHOD_NAME),
                                    (Object) mainMap.get(COLUMN_DEF_METHOD_VALUE));
                            tableInputParams.put((String) mainMap.get(COLUMN_TOOLTIP_NAME),
                                    (rb.getString(mainMap.optString(COLUMN_DEF_TOOLTIP_VALUE))));
                        }
                        // A method override counts only when it is non-null, not the literal
                        // "null" and not blank; otherwise the default method from the action
                        // definition stays in place.
                        if ((newMethod != null) && (!newMethod.equals("null") && !newMethod.trim().equals(""))) {
                            retMap.put((String) mainMap.get(COLUMN_METHOD_NAME), newMethod);
                            if ((tableInputParams != null) && (readOnly == null || !readOnly)) {
                                tableInputParams.put((String) mainMap.get(COLUMN_METHOD_NAME), newMethod);
                            }
                        }
                        // The tooltip override follows the same rule as the method override.
                        // newTooltipKey was already defaulted to "", so an absent override falls
                        // through here.
                        if ((newTooltipKey != null) && (!newTooltipKey.equals("null") && !newTooltipKey.trim().equals(""))) {
                            retMap.put((String) mainMap.get(COLUMN_TOOLTIP_NAME), newTooltipKey);
                            if ((tableInputParams != null) && (readOnly == null || !readOnly)) {
                                tableInputParams.put((String) mainMap.get(COLUMN_TOOLTIP_NAME),
                                        (rb.getString(newTooltipKey)));
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return retMap;
    }

    /**
     * Lighter variant of getEmberTableData for callers that already hold the rows, the lowercase
     * column maps and the table id. It returns only tableData.tableDataList, without column
     * descriptors, isEmpty or echoed request parameters.
     */
    public JSONObject getEmberTableData1(Long tableId, ArrayList list, ArrayList colLit, JSONObject tableInputParams,
            AdventNetResourceBundle rb) {
        JSONObject retObject = new JSONObject();
        try {
            if (tableId != null) {
                // The return value is ignored. The call is made for its side effect of writing the
                // group-action keys into tableInputParams before the rows are built.
                getActionsList(tableId, "groupAction", tableInputParams, rb);
            }
            JSONObject tableData = new JSONObject();
            JSONArray tableDataList = null;
            tableDataList = getTableDataList(list, tableInputParams, colLit, tableId, rb);
            tableData.put("tableDataList", tableDataList);
            retObject.put("tableData", tableData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retObject;
    }

    /**
     * Main entry point. It reads the view settings, merges them with request parameters, adds
     * group actions and flags to tableInputParams, builds tableColumnList and then the rows. The
     * response is {"tableInputParams":…, "tableData":{"tableColumnList":…, "tableDataList":…,
     * "isEmpty":…}}. Any exception leaves retObject with whatever was added before it.
     */
    public JSONObject getEmberTableData(String cvid, ArrayList list, JSONObject tableInputParams,
            AdventNetResourceBundle rb) {
        JSONObject retObject = new JSONObject();
        try {
            // Fetch the values from TableViewConfig
            String uvhString = "AUDCVConfig:cv_id:" + cvid;
            Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
            Criteria crit = new Criteria(Column.getColumn(TABLE_TABLEVIEW, COLUMN_CVID), cvId, QueryConstants.EQUAL);
            DataObject dob = CommonUtil.getPersistence().get(TABLE_TABLEVIEW, crit);
            HashMap<String, String> tableDetails = new HashMap<String, String>();
            // When no view row exists, tableDetails stays empty and the parseLong below receives
            // null and throws. The method then returns an empty object, because nothing has been
            // put into it yet.
            if (!dob.isEmpty()) {
                Row r = dob.getFirstRow(TABLE_TABLEVIEW);
                List al = r.getColumns();
                // Map for TableView settings
                for (int i = 0; i < al.size(); i++) {
                    String key = String.valueOf(al.get(i));
                    String value = String.valueOf(r.get((String) al.get(i)));
                    tableDetails.put(key, value);
                }
            }
            // TABLE_VIEW_ID is the key used by EmberTableActionsMapping, so the same id later
            // selects the row actions in getTableDataList.
            Long tableId = Long.parseLong(tableDetails.get(COLUMN_TABLEVIEWID));
            // Put actionsList
            getActionsList(tableId, "groupAction", tableInputParams, rb);
            String hideHeader = tableDetails.get("HIDEHEADERANDNAVIG");
            // Only the exact text "true" hides the table options. The values here are
            // String.valueOf results, so a null column arrives as "null" and is ignored.
            if (hideHeader != null && (hideHeader.equals("true"))) {
                tableInputParams.put("hideTableOptions", true);
            }
            // Read sortorder,columnname,pagelength from TableView
            // If tableinputparams has sortorder, sortcolumn, rangevalue as params. else pick from db.
            JSONObject searchData = new JSONObject();
            // PAGELENGTH defaults to 0 when the column is null, which arrives as the text "null".
            // A non-numeric value makes parseInt throw and ends the method.
            String rangeValueStr = tableDetails.get(COLUMN_PAGELENGTH);
            Integer rangeValue = 0;
            if (rangeValueStr != null && !rangeValueStr.equals("null")) {
                rangeValue = Integer.parseInt(rangeValueStr);
            }
            String sortColumn = tableDetails.get(COLUMN_SORTCOLUMN);
            String sortOrder = tableDetails.get(COLUMN_SORTORDER);
            if (tableInputParams != null) {
                // A request sortColumn always brings its own sortOrder, even when sortOrder is
                // absent, which gives null. Page length and search data are overridden
                // independently of the sort fields.
                if (tableInputParams.has("sortColumn")) {
                    sortColumn = (String) tableInputParams.get("sortColumn");
                    sortOrder = (String) tableInputParams.get("sortOrder");
                }
                if (tableInputParams.has("rangeValue")) {
                    rangeValue = tableInputParams.getInt("rangeValue");
                }
                if (tableInputParams.has("searchData")) {
                    searchData = tableInputParams.getJSONObject("searchData");
                }
            }

            // The resolved sort, page length and numeric cvId are written back, so the client
            // receives the effective values whether they came from the request or from the
            // database.
            tableInputParams.put("sortColumn", sortColumn);
            tableInputParams.put("sortOrder", sortOrder);
            tableInputParams.put("rangeValue", rangeValue);
            tableInputParams.put("cvId", cvId);
            String emptyTableMessages = tableDetails.get("EMPTY_TABLE_MESSAGE");
            if (null != emptyTableMessages) {
                // The column may hold one or two resource keys separated by ";". For "k1;k2",
                // emptyTableMessage is the text of k1 and emptyTableMessage2 the text of k2; any
                // further parts are ignored.
                String[] mess = emptyTableMessages.split(";");
                tableInputParams.put("emptyTableMessage", rb.getString(mess[0]));
                if (mess.length > 1) {
                    tableInputParams.put("emptyTableMessage2", rb.getString(mess[1]));
                }
            }

            // The same JSONObject is stored in the response, so flags set on tableInputParams
            // later in this method, such as searchDone, still appear in the output.
            retObject.put("tableInputParams", tableInputParams);
            JSONObject tableData = new JSONObject();

            // Fetch ColumnsList from DB.
            // Display names are replaced by their i18n values.
            ArrayList al = getColumnsList(cvid, rb, false);
            JSONArray tableColumnList = new JSONArray();
            for (int i = 0; i < al.size(); i++) {
                JSONObject col = new JSONObject();
                HashMap colMap = (HashMap) al.get(i);
                String columnAlias = (String) colMap.get("columnalias");
                // Extra type, value and name metadata is added only when the caller asks for
                // getColDataType, and only for columns that have a non-empty tablealias to resolve
                // the database type from.
                if (tableInputParams.has("getColDataType")) {
                    if (!colMap.get("tablealias").toString().isEmpty()) {
                        String colType = Column.getColumn((String) colMap.get("tablealias"), columnAlias).getDataType();
                        // Date-formatted BIGINT columns get their own data type
                        if (colMap.get("date_format") != null && colType.equals("BIGINT")) {
                            col.put("dataType", 1004L);
                        } else {
                            col.put("dataType", FilterSettings.getInstance().getColumnDataType(colType));
                        }
                        col.put("value", colMap.get("column_conf_id"));
                        col.put("name", colMap.get("displayname"));
                    }
                }
                col.put("columnalias", columnAlias);
                col.put("visible", colMap.get("visible"));
                col.put("mandatory", colMap.get("mandatory"));
                col.put("displayname", colMap.get("displayname"));
                col.put("sortenabled", colMap.get("sortenabled"));
                col.put("searchenabled", colMap.get("searchenabled"));
                col.put("column_conf_id", colMap.get("column_conf_id"));
                // viewname becomes a boolean flag on the descriptor, for example "isLink": true,
                // which the client uses to choose the cell rendering.
                if(colMap.get("viewname")!=null) {
                	col.put((String) colMap.get("viewname"), true);
                }
                col.put("tablealias", colMap.get("tablealias"));
                // Marks the active sort column. isSortASC is set only for the exact text "ASC", so
                // any other order leaves it absent and the column reads as descending.
                if (columnAlias.equals(sortColumn)) {
                    col.put("isSortedColumn", true);
                    if (sortOrder.equals("ASC")) {
                        col.put("isSortASC", true);
                    }
                }
                // A column present in searchData receives its search term back as searchValue, and
                // the table is flagged searchDone so the client can show the filtered state.
                if (searchData != null) {
                    if (searchData.has((String) colMap.get("columnalias"))) {
                        col.put("searchValue", (Object) searchData.get((String) colMap.get("columnalias")));
                        tableInputParams.put("searchDone", true);
                    }
                }
                tableColumnList.put(col);
            }
            tableData.put("tableColumnList", tableColumnList);
            if (tableInputParams.has("filterBox")) {
                // Filter details are added only when filterBox is present and true; FilterSettings
                // writes them into tableInputParams.
                if (tableInputParams.getBoolean("filterBox") == true) {
                    FilterSettings.getInstance().setFilterDetails(tableInputParams);
                }
            }
            //Fetch rows from list
            JSONArray tableDataList = getTableDataList(list, tableInputParams, al, tableId, rb);

            tableData.put("tableDataList", tableDataList);
            tableData.put("isEmpty", tableDataList.isEmpty());
            retObject.put("tableData", tableData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retObject;
    }

    /**
     * Turns each input row into a JSON row holding all of the row's raw fields plus a columnValues
     * array with one cell per entry of al, in the same order. Rows may be HashMap, Properties,
     * Hashtable or persistence Row objects. Any other type gives an empty map, so its cells carry
     * no values. An exception ends the loop and returns the rows built so far.
     */
    public JSONArray getTableDataList(ArrayList list, JSONObject tableInputParams, ArrayList al, Long tableId,
            AdventNetResourceBundle rb) {
        JSONArray tableDataList = new JSONArray();
        try {
            // An absent readOnly reads as false, so row actions are written into cells unless the
            // caller sets it to true.
            Boolean readOnly = tableInputParams.optBoolean("readOnly");
            for (int i = 0; i < list.size(); i++) {
                Object obj = list.get(i);
                HashMap rowMap = new HashMap();
                if (obj instanceof HashMap) {
                    // A HashMap row is used as it is, not copied, so changes below, such as the
                    // SHARE_LIST conversion and path masking, are visible in the caller's list.
                    rowMap = (HashMap) obj;
                } else if(obj instanceof Properties){
                    Properties properties = (Properties) obj;
                    for(Object name: properties.keySet()){
                        Object propertyObject = properties.get(name);
                        if(propertyObject instanceof Properties){
                            Properties innerProperties = (Properties) propertyObject;
                            JSONObject innerPropertyObject = new JSONObject();
                           for(Object innerName: innerProperties.keySet()) {
                               innerPropertyObject.put(innerName.toString(), innerProperties.get(String.valueOf(innerName)));
                           }
                           rowMap.put(name, innerPropertyObject);
                        }
                        else {
                            rowMap.put(name, properties.get(String.valueOf(name)));
                        }
                    }
                } else if (obj instanceof Hashtable) {
                    rowMap.putAll((Hashtable) obj);
                } else if (obj instanceof Row) {
                    Row tableDataRow = (Row) obj;
                    for (Object name : tableDataRow.getColumns()) {
                        rowMap.put(name, tableDataRow.get(String.valueOf(name)));
                    }
                }

                // SHARE_LIST must be an ArrayList when present; it is converted so it serializes
                // as a JSON array in the row.
                if (rowMap.get("SHARE_LIST") != null) {
                    rowMap.put("SHARE_LIST", JSONUtil.listToJSONArray((ArrayList) rowMap.get("SHARE_LIST")));
                }
                // Path masking runs before the JSON row is built, so the row carries the masked
                // path, and so do any cells read from rowMap afterwards.
                CheckPathTraversalLocation(rowMap);
                // The row is built from the map's entries at this point. Later changes to rowMap
                // do not reach the row, so TIME_PERIOD_TEXT is written into row explicitly.
                JSONObject row = new JSONObject(rowMap);
                JSONArray colValues = new JSONArray();
                for (int j = 0; j < al.size(); j++) {
                    JSONObject col = new JSONObject();
                    HashMap colMap = (HashMap) al.get(j);

                    // time column
                    String textConversion = (String) colMap.get("date_format");

                    Object columnValue = rowMap.get(colMap.get("columnalias"));

                    String columnAlias = colMap.get("columnalias").toString();
                    col.put("columnalias", columnAlias);

                    // time column
                    if (textConversion != null && textConversion.equals("TIMESTAMP")) {
                        // The raw value is passed through String.valueOf, so a missing value
                        // reaches formatDate as the text "null".
                        columnValue = formatDate(columnAlias, String.valueOf(columnValue), rb);
                    } else if (textConversion != null && textConversion.equals("LANG")) {
                        columnValue = (rb.getString((String) columnValue));
                    } else if (textConversion != null && textConversion.equals("STATUS")) {
                        if (!"null".equals(String.valueOf(columnValue)) && !"".equals(String.valueOf(columnValue))) {
                            columnValue = (rb.getString((String) columnValue));
                        } else {
                            columnValue = "-";
                        }
                        String colClass = "";
                        // With the translated error label E, a value already starting with "E - "
                        // is marked text-danger as it is. Any other value whose computed class is
                        // text-danger gets "E - " prepended, so every danger status shows the same
                        // prefix.
                        String prefix = (rb.getString("adap.domain_settings.view_domain.text.error") + " - ");
                        if (String.valueOf(columnValue).startsWith(prefix)) {
                            colClass = "text-danger";
                        } else {
                            colClass = getStatusCssClass(String.valueOf(columnValue), rb);
                            if (colClass.equals("text-danger")) {
                                columnValue = prefix + columnValue;
                            }
                        }
                        col.put("colClass", colClass);
                    }
                    // To set TIME_PERIOD text
                    if (columnAlias != null && (columnAlias.equals("TIME_PERIOD"))) {
                        // TIME_PERIOD is rebuilt from the raw Long in rowMap, a count of minutes,
                        // into readable text. That text replaces the cell value and is also stored
                        // on the row as TIME_PERIOD_TEXT.
                        columnValue = getTimePeriodText((Long) rowMap.get(colMap.get("columnalias")), rb);
                        row.put("TIME_PERIOD_TEXT", columnValue);
                    }
                    // For the retention display columns, a value starting with "-1" is shown as
                    // "-". The cast means these columns must hold strings at this point.
                    if (columnAlias != null && (columnAlias.contains("LIVE_PERIOD_DISP")||columnAlias.contains("COLD_PERIOD_DISP")||columnAlias.contains("FROZEN_PERIOD_DISP")) && ((String)columnValue).startsWith("-1")) {
                        columnValue = "-";
                    }
                    // Runs after the "-1" rule, so a value that rule has already turned into "-"
                    // is skipped. A frozen period starting with "99999 " is shown as the word
                    // Retained.
                    if (columnAlias != null && (columnAlias.equals("FROZEN_PERIOD_DISP")) && !columnValue.equals("-") && ((String)columnValue).startsWith("99999 ")) {
                        columnValue = "Retained";
                    }
                    // viewname, the rendering mode, is required for every column; it chooses the
                    // branch below and is also set as a boolean flag on the cell.
                    String columnType = (String) colMap.get("viewname");

                    if (columnType.equals("isLink") || columnType.equals("isLinkAndIcon")) {
                        // Hyper Link
                        if (colMap.get("suffix_text") != null) {
                            // suffix_text holds a resource key whose translation becomes the link
                            // label; actionName names the client action the link triggers.
                            col.put("linkText", rb.getString((String) colMap.get("suffix_text")));
                        }
                        col.put("actionName", colMap.get("actionname"));
                    } else if (columnType.equals("isActions")) {
                        // Get ActionList and add the Method.

                        JSONObject actionsObject = getActionsList(tableId, "rowAction", null, rb);
                        Iterator iter = actionsObject.keys();
                        while (iter.hasNext()) {
                            String key = (String) iter.next();
                            String value = String.valueOf(actionsObject.get(key));
                            // To change the enable/disable to ServerMonitor specific one.
                            if(key.toLowerCase().contains("enabledisablesr")){
                                key = (Boolean) rowMap.get("SM_STATUS") ? key.replace("enable","") : key.replace("disable","");
                            }
                            if(value.toLowerCase().contains("enabledisablesr")){
                                value = (Boolean) rowMap.get("SM_STATUS") ? value.replace("enable","") : value.replace("disable","");
                            }
                            if(key.toLowerCase().contains("enabledisablesessionrecording")){
                                key = (Boolean) rowMap.get("SM_STATUS") ? key.replace("enable","") : key.replace("disable","");
                            }
                            if(value.toLowerCase().contains("enabledisablesessionrecording")){
                                // For session-recording values, "Tooltip" is removed along with
                                // the enable or disable part, so the value becomes the plain
                                // resource key of the current state.
                                value = (Boolean) rowMap.get("SM_STATUS") ? StringUtils.replaceEach(value, new String[]{"enable", "Tooltip"},new String[]{"", ""}) : StringUtils.replaceEach(value, new String[]{"disable", "Tooltip"},new String[]{"", ""});
                            }

                            // Mail-notification tokens follow the same pattern as above, but take
                            // their state from the row's EMAIL_NOTIFICATION flag instead of
                            // SM_STATUS.
                            if (key.toLowerCase().contains("enabledisablemn")) {
	                            key = (Boolean) rowMap.get("EMAIL_NOTIFICATION") ? key.replace("enable",""):key.replace("disable", "");
                            }
                            if (value.toLowerCase().contains("enabledisablemn")) {
	                            value = (Boolean) rowMap.get("EMAIL_NOTIFICATION") ? value.replace("enable",""):value.replace("disable", "");
                            }
                            if(key.toLowerCase().contains("enabledisablemailnotification")){
                                key = (Boolean) rowMap.get("EMAIL_NOTIFICATION") ? key.replace("enable","") : key.replace("disable","");
                            }
                            if(value.toLowerCase().contains("enabledisablemailnotification") || value.toLowerCase().contains("enabledisablethreatmail")){
                                value = (Boolean) rowMap.get("EMAIL_NOTIFICATION") ? StringUtils.replaceEach(value, new String[]{"enable", "Tooltip"},new String[]{"", ""}) : StringUtils.replaceEach(value, new String[]{"disable", "Tooltip"},new String[]{"", ""});
                            }
                            // The SM-specific check comes first in an else-if, so a token
                            // containing enabledisablesm never reaches the generic rule. Tokens
                            // already rewritten above have lost part of "enabledisable", so the
                            // generic ServerConfigAPI.isEnabled rule does not apply to them again.
                            if(key.toLowerCase().contains("enabledisablesm")){
                                key = (Boolean) rowMap.get("SM_STATUS") ? key.replace("enable","") : key.replace("disable","");
                            }
                            else if(key.toLowerCase().contains("enabledisable")){
                                key = (ServerConfigAPI.isEnabled(rowMap , tableInputParams)) ? key.replace("enable","") : key.replace("disable","");
                            }
                            if(value.toLowerCase().contains("enabledisablesm")){
                                value = (Boolean) rowMap.get("SM_STATUS") ? value.replace("enable","") : value.replace("disable","");
                            }
                            else if(value.toLowerCase().contains("enabledisable")){
                                value = (ServerConfigAPI.isEnabled(rowMap , tableInputParams)) ? value.replace("enable","") : value.replace("disable","");
                            }
                            if(key.toLowerCase().contains("loadunload")){
                                // A row whose ACTION is "Loaded", compared case-insensitively,
                                // turns "loadunload" into "unload"; any other state removes
                                // "unload". "loadunloadX" thus becomes "unloadX" or "loadX".
                                key = (rowMap.get("ACTION").toString()).equalsIgnoreCase("Loaded") ? key.replace("loadunload","unload") : key.replace("unload","");
                            }
                            if(value.toLowerCase().contains("loadunload")){
                                value = (rowMap.get("ACTION").toString()).equalsIgnoreCase("Loaded") ? value.replace("loadunload","unload") : value.replace("unload","");
                            }
                            if(key.toLowerCase().contains("installuninstallagent")){
                                // replaceFirst removes a single occurrence. With the agent
                                // installed, "installUninstallAgent" becomes "UninstallAgent";
                                // otherwise it becomes "installAgent". The capital U matters for
                                // the second case.
                                key = (ServerConfigAPI.isAgentInstalled(rowMap , tableInputParams)) ? key.replaceFirst("install","") : key.replaceFirst("Uninstall","");
                            }
                            if(value.toLowerCase().contains("installuninstallagent")){
                                value = (ServerConfigAPI.isAgentInstalled(rowMap , tableInputParams)) ? value.replaceFirst("install","") : value.replaceFirst("Uninstall","");
                            }
                            // Handles the all-lowercase resource-key form. When the agent is not
                            // installed, the rule above finds no "Uninstall" and leaves the value
                            // unchanged, so here "adap.agent.actions.installuninstallagent"
                            // becomes "adap.agent.actions.installagent".
                            if(value.toLowerCase().contains("adap.agent.actions.installuninstallagent")){
                                value = (ServerConfigAPI.isAgentInstalled(rowMap , tableInputParams)) ? value.replaceFirst("install","") : value.replaceFirst("uninstall","");
                            }
                            if(value.toLowerCase().contains("startstopagent")){
                                // A running agent service removes the first "start", for example
                                // "startStopAgent" becoming "StopAgent"; a stopped one removes
                                // "Stop", giving "startAgent".
                                value = (ServerConfigAPI.isAgentServiceRunning(rowMap , tableInputParams)) ? value.replaceFirst("start","") : value.replaceFirst("Stop","");
                            }
                            if(key.toLowerCase().contains("startstopagent")){
                                key = (ServerConfigAPI.isAgentServiceRunning(rowMap , tableInputParams)) ? key.replaceFirst("start","") : key.replaceFirst("Stop","");
                            }
                            // Migration actions are blanked for rows whose CDSTYPE_ID does not
                            // match the types listed. The tenant check comes first in an else-if
                            // because "tenantmigrateaction" also contains "migrateaction" and must
                            // not reach the generic rule.
                            if(key.toLowerCase().contains("tenantmigrateaction")) {
                                if(!rowMap.get("CDSTYPE_ID").equals(CDSConstants.azureADCDSTypeId) && !rowMap.get("CDSTYPE_ID").equals(CDSConstants.microsoftAPICDSTypeId)) {
                                    value="";
                                }               
                            }
                            else if(key.toLowerCase().contains("migrateaction")) {
                                if(!rowMap.get("CDSTYPE_ID").equals(CDSConstants.o365CDSTypeId)) {
                                    value="";
                                }
                            }
                            
                            // For the CDS type tested here, the tenant revert action stays only
                            // when PLAN_ID equals CDSConstants.DEFAULT_PLAN; both fields must be
                            // Long values.
                            if(key.toLowerCase().contains("tenantrevert") && ((Long)rowMap.get("CDSTYPE_ID")).equals(CDSConstants.microsoftAPICDSTypeId)) {
                                if(!((Long)rowMap.get("PLAN_ID")).equals(CDSConstants.DEFAULT_PLAN)) {
                                	value="";
                                }
                            }
                            // Pick Lang
                            if (value.startsWith("adap.actions.") || value.startsWith("adap.agent.actions.") || value.startsWith("adap.sm.")) {
                                value = rb.getString(value);
                            }
                            // If read only, the row actions are not added to the column.
                            if (readOnly == null || readOnly == false) {
                                col.put(key, value);
                                // Width uses integer arithmetic on the number of returned keys.
                                // Each action contributes three keys, so two actions give 26*6/3 =
                                // 52px, about 26px per action, blanked values included.
                                col.put("widthstyle",
                                        "min-width:" + (int) ((26) * (actionsObject.length()) / 3) + "px");
                            }

                        }
                    } else if (columnType.equals("isComponent")) {
                        col.put("componentName", colMap.get("actionname"));
                    } else if (columnType.equals("isTrimText")) {
                        // The full value is kept as hover text; the displayed value is cut to 25
                        // characters plus "..", so a 30-character value shows its first 25 and
                        // "..".
                        col.put("columnHover", columnValue);
                        // show "..at end" if length exceeds 25
                        if (String.valueOf(columnValue).length() > 25) {
                            columnValue = String.valueOf(columnValue).substring(0, 25) + "..";
                        }
                    }
                    // If the param is given in prefix_text. get the value from rowMap and set
                    // to the param
                    String hiddenParameter = (String) colMap.get("prefix_text");
                    if (hiddenParameter != null) {
                        col.put("param", rowMap.get(hiddenParameter));
                    }
                    col.put("visible", colMap.get("visible"));
                    col.put("escapehtml", colMap.get("escape_html"));
                    col.put(columnType, true);
                    col.put("columnValue", columnValue);
                    String colTransformer = (String) colMap.get("transformer");
                    // && binds tighter than ||, so this holds for isBreadCrumbLink columns using
                    // inventoryBreadCrumbTransformer, and for every column whose transformer is
                    // policyTransformer. The alias and icon set here are read back by
                    // inventoryBreadCrumbTransformer.
                    if (columnType.equals("isBreadCrumbLink") && colTransformer.equals("inventoryBreadCrumbTransformer") || colTransformer.equals("policyTransformer")) {
                        col.put("columnAlias", columnAlias);
                        col.put("icn", colMap.get("icon"));
                    }
                    // The transformer name must be a public method of this class, static or
                    // instance, taking (JSONObject, HashMap, resource bundle) and returning JSON
                    // text. The text is parsed into a new cell, so a transformer may return a
                    // different object. Any failure, including an exception thrown inside the
                    // transformer, is printed and the cell is kept as it was before the call.
                    if (colTransformer != null
                            && !colTransformer.equals("com.adventnet.client.components.table.web.DefaultTransformer")) {
                        try {
                            Class[] argTypes = new Class[] { JSONObject.class, HashMap.class,
                                AdventNetResourceBundle.class };
                            Method method = this.getClass().getMethod(colTransformer, argTypes);
                            Object arglist[] = new Object[3];
                            arglist[0] = col;
                            arglist[1] = rowMap;
                            arglist[2] = rb;
                            String colStr = (String) method.invoke(this, arglist);
                            col = new JSONObject(colStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    colValues.put(col);
                }
                row.put("columnValues", colValues);
                tableDataList.put(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tableDataList;
    }

    /**
     * Replaces PATH with CommonUtil's canonical-path mask unless it is "-". EVENT_LOG_PATH is
     * masked only when the row has no PATH key at all. The change is made in rowMap itself.
     */
    private void CheckPathTraversalLocation(HashMap rowMap) throws IOException {
        if(rowMap.containsKey("PATH")) {
            if(!rowMap.get("PATH").toString().equals("-")) {
                String location =  CommonUtil.getCanonicalPathMask(rowMap.get("PATH").toString());
                rowMap.put("PATH",location);
            }
        }
        else if(rowMap.containsKey("EVENT_LOG_PATH")) {
            String location =  CommonUtil.getCanonicalPathMask(rowMap.get("EVENT_LOG_PATH").toString());
            rowMap.put("EVENT_LOG_PATH",location);
            }
        }
    
    /**
     * Input is a count of minutes and must not be null, because dividing a null Long throws. 45
     * gives "every 45 minutes", 120 gives "every 2 hours" and 90 gives "every 1 hours and 30
     * minutes", with each word taken from the resource bundle.
     */
    public String getTimePeriodText(Long msTimePeriod, AdventNetResourceBundle rb) {
        String msTimePeriodText = null;
        Long msHour = msTimePeriod / 60;
        Long msMinute = 0L;
        if (msHour == 0L) {
            msTimePeriodText = (rb.getString("adap.common.text.every")) + " " + msTimePeriod + " "
                + (rb.getString("adap.common.text.minutes"));
        } else {
            msMinute = msTimePeriod % 60;
            msTimePeriodText = (rb.getString("adap.common.text.every")) + " " + msHour + " "
                + (rb.getString("adap.common.text.hours"));
            if (msMinute != 0) {
                msTimePeriodText = msTimePeriodText + " " + (rb.getString("adap.common.text.and")) + " "
                    + msMinute + " " + (rb.getString("adap.common.text.minutes"));
            }
        }
        return msTimePeriodText;
    }


    /**
     * Thin static wrappers, so date formatting and status classes follow ReportUtil's rules for
     * every table.
     */
    public static String formatDate(String columnAlias, String timeStamp, AdventNetResourceBundle rb) {
        return ReportUtil.formatDate(columnAlias, timeStamp, rb, null);
    }

    public static String getStatusCssClass(String columnValue, AdventNetResourceBundle rb) {
        return ReportUtil.getStatusCssClass(columnValue, rb);
    }

    /**
     * An enabled schedule always gets the edit link to changeEventFetch, and real-time ones also
     * show "Real-Time". A disabled schedule shows "-". A missing IS_ENABLED fails unboxing; that
     * is caught and the cell is returned unchanged.
     */
    public static String scheduleTypeTransformer(JSONObject col, HashMap rowMap, AdventNetResourceBundle rb) {
        try {
            if ((Boolean) rowMap.get("IS_ENABLED")) {
                if ((Boolean) rowMap.get("IS_REALTIME")) {
                    col.put("columnValue", "Real-Time");
                }
                col.put("linkText", "[edit]");
                col.put("actionName", "changeEventFetch");

            }else
				col.put("columnValue", "-");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return col.toString();
    }

    /**
     * Shows the row's NAME with an icon class for user, group or organizationalUnit, compared
     * case-insensitively; any other class gets no icon.
     */
    public static String objectClassificationTransformer(JSONObject col, HashMap rowMap, AdventNetResourceBundle rb) {
        try {
            col.put("columnValue", rowMap.get("NAME"));
            if (rowMap.get("OBJECT_CLASS").toString().equalsIgnoreCase("user")) {
                col.put("iconClass", "adap-icon icn-user");
            } else if (rowMap.get("OBJECT_CLASS").toString().equalsIgnoreCase("group")) {
                col.put("iconClass", "adap-icon icn-group");
            } else if (rowMap.get("OBJECT_CLASS").toString().equalsIgnoreCase("organizationalUnit")) {
                col.put("iconClass", "adap-icon icn-ou");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return col.toString();
    }

    /**
     * The run-now link is added only when the import's STATUS is false. Nothing is set when it is
     * true, so the cell keeps whatever the column configuration gave it.
     */
    public static String importEvtRunNowTransformer(JSONObject col, HashMap rowMap, AdventNetResourceBundle rb) {
        try {
            if (!(Boolean) rowMap.get("STATUS")) {
                col.put("linkText", "[" + rb.getString("adap.AUDColumnConfiguration.displayname.Schedule_Now") + "]");
                col.put("actionName", "runEvtImport");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return col.toString();
    }

    /**
     * For inherited rows (ISINHERITED "1"), the value becomes table-cell markup holding the
     * HTML-encoded computer name followed by an inheritance icon.
     */
    public static String inheritedMemberServerTransformer(JSONObject col, HashMap rowMap, AdventNetResourceBundle rb) {
        try {
            if (rowMap.get("ISINHERITED").toString().equals("1")) {
                col.put("columnValue", "<td>" + IAMEncoder.encodeHTML(String.valueOf(rowMap.get("COMPUTER_NAME"))) + "   <i class='inherit-host-icon inherit-host-pos'></i>  </td>");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return col.toString();
    }

    /**
     * The run link is blanked for disabled schedules and for real-time or IS_MAC rows; null checks
     * let those two flags be absent.
     */
    public static String runEventFetchTransformer(JSONObject col, HashMap rowMap, AdventNetResourceBundle rb) {
        try {
            if (!(Boolean) rowMap.get("IS_ENABLED")) {
                col.put("linkText", "");
            }
            else if (((rowMap.get("IS_REALTIME") != null) && ((Boolean) rowMap.get("IS_REALTIME")))
                    || ((rowMap.get("IS_MAC") != null) && (Boolean) rowMap.get("IS_MAC"))) {
                col.put("linkText", "");
            }
            // This block is entered only when LISTENING is true, so listening alone blanks the
            // link here. ENABLED is still unboxed and must be present.
            if ((rowMap.get("LISTENING") != null) && (Boolean) rowMap.get("LISTENING")) {
                Boolean listening = (Boolean) rowMap.get("LISTENING");
                boolean enabled = (Boolean) rowMap.get("ENABLED");
                if (listening || !enabled) {
                    col.put("linkText", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return col.toString();
    }

    /**
     * Sets a fixed link label on every row.
     */
    public static String runSMTransformer(JSONObject col, HashMap rowMap, AdventNetResourceBundle rb) {
        try
        {
            col.put("linkText", "Sessions");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return col.toString();
    }

    /**
     * Chooses the update or configure label, depending on whether the alert profile has E-Mail
     * notification enabled.
     */
    public static String updateAlertEMailText(JSONObject json, HashMap row, AdventNetResourceBundle rb) {
        try {
            Long alertProfileId = (Long) row.get("ALERT_PROFILE_ID");
            boolean isMailEnabled = AlertProfileHandler.isNotificationEnabled(alertProfileId, "E-Mail");
            if (isMailEnabled) {
                json.put("linkText", rb.getString("adap.common.button.update"));
            } else {
                json.put("linkText", rb.getString("adap.common.text.configure"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * The category display name becomes the link and the plain value is emptied, so the cell shows
     * only the link.
     */
    public static String archiveCategoryTransformer(JSONObject json, HashMap row, AdventNetResourceBundle rb) {
        try {
        	json.put("linkText",row.get("CATEGORY_DISPLAY_NAME"));
        	json.put("columnValue", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
	 /**
	  * Same labelling as the e-mail case, but it checks ticket notification and also empties the
	  * plain value. The profile name is read but not used in the output.
	  */
	 public static String updateTicketConfigText(JSONObject json, HashMap row, AdventNetResourceBundle rb) {
        try {
            Long alertProfileId = (Long) row.get("ALERT_PROFILE_ID");
            String alertProfileName = (String) row.get("ALERT_PROFILE_NAME");
            boolean isTicketConfigured = AlertProfileHandler.isTicketNotificationEnabled(alertProfileId);
            json.put("columnValue","");
            if (isTicketConfigured) {
                json.put("linkText", rb.getString("adap.common.button.update"));
            } else {
                json.put("linkText", rb.getString("adap.common.text.configure"));
            }
        }catch (Exception e) {
            e.printStackTrace();    
        }
        return json.toString();
    }
    /**
     * SMS counterpart of updateAlertEMailText, using the "SMS" notification type.
     */
    public static String updateAlertSMSText(JSONObject json, HashMap row, AdventNetResourceBundle rb) {
        try {
            Long alertProfileId = (Long) row.get("ALERT_PROFILE_ID");
            boolean isSMSEnabled = AlertProfileHandler.isNotificationEnabled(alertProfileId, "SMS");
            if (isSMSEnabled) {
                json.put("linkText", rb.getString("adap.common.button.update"));
            } else {
                json.put("linkText", rb.getString("adap.common.text.configure"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }


/**
 * ALERT_COUNT is parsed from its text, so a Long or a numeric String both work. A nonzero count
 * becomes the link label with the plain value cleared; zero leaves the plain value. A missing
 * count throws outside any try, and the reflective caller keeps the cell unchanged.
 */
public static String updateASAAlertCountText(JSONObject jsonObject, HashMap row, AdventNetResourceBundle rb) {
    Long count = Long.parseLong(row.get("ALERT_COUNT").toString());
    if(count!=0)
    {
    	jsonObject.put("linkText", count.toString());
        jsonObject.put("columnValue", "");
        
    }
    return jsonObject.toString();
}

/**
 * Chooses between the update and configure labels from AlertConfigUtil.isMailEnabled for the
 * "EMAIL" channel. Only DataAccessException is caught here; the profile id is read before the try.
 */
public static String updateASAAlertEmailText(JSONObject jsonObject, HashMap row, AdventNetResourceBundle rb) {
    Long alertProfileId = (Long) row.get("ALERT_PROFILE_ID");
	try {
		boolean isMailEnabled = AlertConfigUtil.isMailEnabled(alertProfileId, "EMAIL");
	    if(!isMailEnabled) {
	        jsonObject.put("linkText", rb.getString("adap.common.button.update"));
	    } else {
	        jsonObject.put("linkText", rb.getString("adap.common.text.configure"));
	    }
	} catch (DataAccessException e) {
		e.printStackTrace();
	}
    return jsonObject.toString();
}

/**
 * Same structure as the e-mail variant, querying the same helper with the "SMS" channel.
 */
public static String updateASAAlertSMSText(JSONObject jsonObject, HashMap row, AdventNetResourceBundle rb) {
	Long alertProfileId = (Long) row.get("ALERT_PROFILE_ID");
	try {
		boolean isSMSEnabled;
		isSMSEnabled = AlertConfigUtil.isMailEnabled(alertProfileId, "SMS");
	    if(!isSMSEnabled) {
	        jsonObject.put("linkText", rb.getString("adap.common.button.update"));
	    } else {
	        jsonObject.put("linkText", rb.getString("adap.common.text.configure"));
	    }
	} catch (DataAccessException e) {
		e.printStackTrace();
	}
    return jsonObject.toString();
}
	 /**
	  * SCRIPT_CONFIGURED must be a non-null Boolean; a missing value fails unboxing, which is
	  * caught, and the cell is returned without a label.
	  */
	 public static String updateAlertScriptText(JSONObject json, HashMap row, AdventNetResourceBundle rb) {
        try {
            boolean isScriptEnabled = (Boolean) row.get("SCRIPT_CONFIGURED");
            if (isScriptEnabled) {
                json.put("linkText", rb.getString("adap.common.button.update"));
            } else {
                json.put("linkText", rb.getString("adap.common.text.configure"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Looks up the numeric operator id in GlobalExcludeConfig's parallel operatorIds and
     * operatorStrings arrays and shows the matching string. An id with no match keeps its number.
     * A value that is not numeric makes getInt throw, which is caught.
     */
    public String excludeOperatorTransformer(JSONObject col ,HashMap rowMap,AdventNetResourceBundle rb){
        try{
            Integer operatorId=col.getInt("columnValue");
            for(int i=0;i<GlobalExcludeConfig.getInstance().operatorStrings.length;i++) {
                if(operatorId.equals(GlobalExcludeConfig.getInstance().operatorIds[i])) {
                    col.put("columnValue",GlobalExcludeConfig.getInstance().operatorStrings[i]);
                    break;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return col.toString();
    }

    public static String manageAgentTransformer(JSONObject col , HashMap rowMap, AdventNetResourceBundle rb){
        try{
            if(rowMap.containsKey("IS_AGENT_INSTALLED") && !(Boolean) rowMap.get("IS_AGENT_INSTALLED")){
                col.put("linkText", "");
            }
            if ((rowMap.containsKey("ISINHERITED")) && rowMap.get("ISINHERITED").toString().equals("1")) {
                String name = rowMap.containsKey("COMPUTER_NAME") ? (String) rowMap.get("COMPUTER_NAME") : (String) rowMap.get("NAME");
                col.put("isInherited", true);
                col.put("columnValue", name);
                col.put("iconClass", "inherit-host-icon inherit-host-pos");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return col.toString();
    }

    /**
     * Treats the value as a bit mask. Each configured id whose bits are all set adds its label,
     * joined by commas; with ids 1, 2 and 4 and a value of 5, the labels of 1 and 4 are listed. A
     * result longer than 25 characters is shortened like isTrimText cells, with the full text kept
     * as hover text.
     */
    public String machineTypeTransformer(JSONObject col ,HashMap rowMap,AdventNetResourceBundle rb) {
        try{
            String machineTypeString="";
            Long machineTypeId=col.getLong("columnValue");
            for(int i=0;i<GlobalExcludeConfig.getInstance().machineTypeStrings.length;i++) {
                if((machineTypeId&GlobalExcludeConfig.getInstance().machineTypeIds[i])==GlobalExcludeConfig.getInstance().machineTypeIds[i]) {
                    if(machineTypeString.length()>0)
                        machineTypeString= machineTypeString+ ",";
                    machineTypeString= machineTypeString+ GlobalExcludeConfig.getInstance().machineTypeStrings[i];
                }
            }
            col.put("columnValue",machineTypeString);
            if (String.valueOf(machineTypeString).length() > 25) {
                col.put("columnHover", machineTypeString);
                col.put("isTrimText", true);
                col.put("isData", false);
                String tempMachineTypeString = String.valueOf(machineTypeString).substring(0, 25) + "..";
                col.put("columnValue", tempMachineTypeString);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return col.toString();
    }

    /**
     * The link is blanked only for the three status message keys listed; any other message, or
     * none, leaves it in place.
     */
    public String startNowSyslogTransformer(JSONObject col ,HashMap rowMap,AdventNetResourceBundle rb) throws JSONException {
        String message = rowMap.get("MESSAGE") != null ? rowMap.get("MESSAGE").toString() : null;
        if(message != null) {
            switch (message) {
                case "adap.common.text.status_msg.listening_syslog": //Listening
                case "adap.common.text.status_msg.InvalidCredentials": //Invalid Credentials
                case "adap.common.text.status_msg.No_IpAddress": //IP Address not found
                    col.put("linkText", "");
                    break;
            }
        }
        return col.toString();
    }

    /**
     * Percentage is PASS_COUNT/TOTAL_COUNT*100, rounded. 9 of 10 gives 90 (success), 5 of 10 gives
     * 50 (warning) and 4 of 10 gives 40 (danger, since the tests are strict). With 0 of 0 the
     * float division gives NaN, which Math.round turns into 0, so the class is danger. The cell
     * value becomes the pass count.
     */
    public String coverageTransformer(JSONObject column, HashMap<?, ?> row, AdventNetResourceBundle rb) {
        long passCount = Long.parseLong(row.get("PASS_COUNT").toString());
        long totalCount = Long.parseLong(row.get("TOTAL_COUNT").toString());
        float passPercentage = (passCount / (float) totalCount) * 100;
        passPercentage = Math.round(passPercentage);

        String classCss = "danger";
        if (passPercentage > 80) {
            classCss = "success";
        } else if (passPercentage > 40) {
            classCss = "warning";
        }
        column.put("coverage", new JSONObject().put("class", classCss).put("value", passPercentage));
        column.put("columnValue", passCount);
        return column.toString();
    }

    /**
     * Turns the cell into a breadcrumb link whose label is the HTML-encoded value, with the icon
     * class stored as icn placed before it. Count columns pass 0, 1 or 2 as actionParamEx. A
     * column named after a PolicySeverity constant other than NULL links to navigateToAlerts with
     * that severity's id instead. UNIQUE_ID must parse as a long.
     */
    public String inventoryBreadCrumbTransformer(JSONObject column, HashMap<?, ?> row, AdventNetResourceBundle rb) {
        String columnAlias = column.optString("columnAlias");
        Object columnValue = column.get("columnValue");
        Object icnClass = column.opt("icn");
        Object valueWithIcon = columnValue instanceof String ? IAMEncoder.encodeHTML((String) columnValue) : columnValue;
        if (icnClass != null && !icnClass.toString().isEmpty()) {
            valueWithIcon ="<i class=\"adap-inline-icon " + icnClass + " adap-valign-middle adap-mt-m2 adap-mr-4 adap-ml-m4\"></i>" + IAMEncoder.encodeHTML(String.valueOf(columnValue));
        }
        switch(columnAlias) {
            case "TOTAL_COUNT" :
                column.put("actionParamEx", new JSONArray().put(0));
                break;
            case "PASS_COUNT" :
                column.put("actionParamEx", new JSONArray().put(1));
                break;
            case "FAIL_COUNT" :
                column.put("actionParamEx", new JSONArray().put(2));
                break;
            case "CLOUD_PROVIDER_NAME":
                // Provider names get an icon class built from the lowercased name, and the label
                // shows the name in upper case; both parts are HTML-encoded.
                valueWithIcon = "<i class=\"adap-inline-icon icn-"+IAMEncoder.encodeHTML(columnValue.toString().toLowerCase())+" adap-valign-middle adap-mt-m2 adap-mr-4 adap-ml-m4\"></i>"+IAMEncoder.encodeHTML(columnValue.toString().toUpperCase());
                break;
        }
        // columnAlias was only a temporary input set by getTableDataList for this method, so it is
        // removed before the cell is returned.
        column.remove("columnAlias");
        column.put("linkText", valueWithIcon);
        boolean forAlert=false;
        for(PolicySeverity value:PolicySeverity.values()) {
            if(!value.equals(PolicySeverity.NULL) && value.name().equals(columnAlias)) {
                column.put("actionParamEx", value.id());
                column.put("actionName", "navigateToAlerts");
                forAlert=true;
                break;
            }
        }
        if(!forAlert) {
            column.put("actionName", "doBreadCrumbFlow");
        }
        column.put("isBreadCrumbLink", true);
        column.put("linkInput", Long.parseLong(row.get("UNIQUE_ID").toString()));
        return column.toString();
    }

    /**
     * Accepts a numeric provider id, resolved through AsaCloudProvider to its constant name, or a
     * provider name. Three names are replaced by icon markup and any other name keeps its value.
     * Other value types throw, and the reflective caller then keeps the cell unchanged.
     */
    public static String CloudIconTransformer(JSONObject col, HashMap rowMap, AdventNetResourceBundle rb) {
        Object value = col.get("columnValue");
        String cloudProvider;
        if(value instanceof Long || value instanceof Integer) {
            cloudProvider = AsaCloudProvider.get((Long)value).name();
        }
        else if (value instanceof String) {
            cloudProvider = (String) value;
        }
        else {
            throw new RuntimeException("CloudIconTransformer: unexpected value " +  value + "(" + value.getClass() +").");
        }
        switch(cloudProvider.toLowerCase()){
            case "aws":
                col.put("columnValue", "<i class=\"adap-inline-icon icn-aws\"></i>");
                break;
            case "gcp":
                col.put("columnValue","<i class=\"adap-inline-icon icn-gcp\"></i>");
                break;
            case "azure":
                col.put("columnValue", "<i class=\"adap-inline-icon icn-azure\"></i>");     
                break;
        }
        return col.toString();
    }

    /**
     * For the four aliases listed, the full text becomes titleText and values over 12 characters
     * show their first 10, encoded, plus "..."; a 15-character name shows 10 characters and "...".
     * The link id is POLICY_ID when that key exists, otherwise UNIQUE_ID, and a null id throws.
     */
    public static String hyperlinkPolicyOrResourceNameAndCountTransformer(JSONObject col, HashMap rowMap, AdventNetResourceBundle rb) {
        String columnName = col.getString("columnalias");
        switch(columnName.toUpperCase()) {
            case "ALERT_COUNT":
            case "POLICY_NAME":
            case "ALERT_NAME":
            case "RESOURCE_NAME":
                String colVal = col.get("columnValue").toString();
                col.put("titleText", colVal);
                if(colVal.length()>12) {
                    col.put("columnValue", IAMEncoder.encodeHTML(colVal.substring(0,10))+"...");
                }
                Object linkInput = rowMap.getOrDefault("POLICY_ID",rowMap.get("UNIQUE_ID"));
                if(linkInput==null) {
                    throw new RuntimeException("hyperlinkPolicyOrResourceNameAndCountTransformer: missing id for linking.");
                }
                col.put("linkInput", linkInput);
                break;
            default:
                /* Ignore otherwise */
        }
        return col.toString();
    }
    /**
     * Resolves the numeric policy attributes to their enum's display text. Severity also gets a
     * coloured circle icon named after its lowercased text, with informational mapped to
     * light-blue. Any other alias shows "-".
     */
    public static String policyParamsNameTransformer(JSONObject col, HashMap rowMap, AdventNetResourceBundle rb) {
        String colValue = "-";
        String columnName = col.getString("columnalias");
        switch(columnName.toUpperCase()) {
            case "POLICY_TYPE":
                colValue =PolicyType.get(col.getLong("columnValue")).getI18NString();
                break;
            case "POLICY_SEVERITY":
                String icon = PolicySeverity.get(col.getLong("columnValue")).getI18NString().toLowerCase();
                if(icon.equals("informational")) {
                    icon="light-blue";
                }
                colValue="<i class=\"adap-inline-icon icn-circle-"+icon+" adap-mt-m2 adap-mr-4 adap-valign-middle adap-mt-m1 adap-ml-m3\"></i>";
                colValue+=PolicySeverity.get(col.getLong("columnValue")).getI18NString();
                break;
            case "POLICY_CATEGORY":
                colValue =PolicyCategory.get(col.getLong("columnValue")).getI18NString();
                break;
            case "POLICY_CLASS":
                colValue =PolicyClass.get(col.getLong("columnValue")).getI18NString();
                break;
            default:
                /* Ignore otherwise */
        }
        col.put("columnValue", colValue);
        return col.toString();
    }
    /**
     * Like policyParamsNameTransformer, but the icon name comes from each enum's getIcon and is
     * placed before the text. Policy type text longer than 12 characters is cut to 12 plus "...".
     */
    public static String CloudPolicyTransformer(JSONObject col, HashMap rowMap, AdventNetResourceBundle rb) {
        String icon = null;
        String colValue = "-";
        String columnName = col.getString("columnalias");
        switch(columnName.toUpperCase()) {
            case "POLICY_TYPE":
                colValue =PolicyType.get(col.getLong("columnValue")).getI18NString();
                icon=PolicyType.get(col.getLong("columnValue")).getIcon();
                if(colValue.length()>12) {
                    colValue=colValue.substring(0, 12)+"...";
                }
                break;
            case "POLICY_SEVERITY":
                icon=PolicySeverity.get(col.getLong("columnValue")).getIcon();
                colValue =PolicySeverity.get(col.getLong("columnValue")).getI18NString();
                break;
            case "POLICY_CATEGORY":
                icon=PolicyCategory.get(col.getLong("columnValue")).getIcon();
                colValue =PolicyCategory.get(col.getLong("columnValue")).getI18NString();
                break;
            case "POLICY_CLASS":
                colValue =PolicyClass.get(col.getLong("columnValue")).getI18NString();
                icon=PolicyClass.get(col.getLong("columnValue")).getIcon();
                break;
            default:
                /* Ignore otherwise */
        }
        colValue="<i class=\"adap-inline-icon icn-circle-"+icon+" adap-mt-m2 adap-mr-4 adap-valign-middle adap-mt-m1 adap-ml-m3\"></i>"+colValue;
        col.put("columnValue", colValue);
        return col.toString();
    }
    public static String cloudRegionTransformer(JSONObject col, HashMap rowMap, AdventNetResourceBundle rb) {
        // The region code is resolved for the row's CLOUD_PROVIDER_ID, which must be a Long.
        col.put("columnValue", RegionManager.getRegion(col.getString("columnValue"), ((Long) rowMap.get("CLOUD_PROVIDER_ID")).longValue()));
        return col.toString();
    }

    /**
     * An id column is chosen for only three alias and action pairs; any other pair gets no
     * linkInput. In every case the value is HTML-encoded into linkText and the plain value is
     * emptied.
     */
    public static String valueAsLinkTransformer(JSONObject col, HashMap<?, ?> rowMap, AdventNetResourceBundle rb) {
        String columnAlias=col.optString("columnalias");
        String actionName=col.optString("actionName");
        String inputColumn=null;
        if(columnAlias.equals("POLICY_NAME") && actionName.equals("viewPolicy")) {
            inputColumn="POLICY_ID";
        }
        else if(columnAlias.equals("RESOURCE_NAME") && actionName.equals("getAssetDetails")){
            inputColumn="UNIQUE_ID";
        }
        else if(columnAlias.equals("ALERT_NAME") && actionName.equals("viewAlert")){
            inputColumn="UNIQUE_ID";
        }
        if(inputColumn!=null) {
            col.put("linkInput", rowMap.get(inputColumn));
        }
        String columnValue = col.get("columnValue").toString();    
        columnValue = IAMEncoder.encodeHTML(columnValue);
        col.put("linkText", columnValue);
        col.put("columnValue", "");
        return col.toString();
    }

    /**
     * Copies the cell into a map and turns it into a "Threat Details" link to
     * getRelatedThreatDetails. Its input is [threatId, cvId], where cvId is looked up in
     * ThreatCommonUtil.categoryCvMap by the row's threat name.
     */
    public String relatedThreatTransformer(JSONObject col,HashMap rowMap,AdventNetResourceBundle rb){
        HashMap<String,Object> map=(HashMap) col.toMap();
        String threatId=rowMap.get(ThreatFlyweightConstants.threatId).toString();
        JSONArray clickInput= new JSONArray();
        Long cvId=(Long) ThreatCommonUtil.categoryCvMap.get(rowMap.get(ThreatFlyweightConstants.threatName).toString());
        clickInput.put(threatId);
        clickInput.put(cvId);
        map.put(ThreatFlyweightConstants.isLink, true);
        map.put(ThreatFlyweightConstants.actionName, "getRelatedThreatDetails");
        map.put(ThreatFlyweightConstants.linkInput, clickInput);
        map.put(ThreatFlyweightConstants.isData, false);
        map.put(ThreatFlyweightConstants.columnValue,"");
        map.put(ThreatFlyweightConstants.bgColumn,false);
        map.put(ThreatFlyweightConstants.columnAlias,"THREAT_ID");
        map.put(ThreatFlyweightConstants.linkText,"Threat Details");
        map.put("linkClass","badge thread-badge adap-mr-10 cursor-pointer");
        JSONObject col2=new JSONObject(map);
        return col2.toString();
    }
    /**
     * Turns the cell into a details link to showScript, carrying the raw process command line
     * under "Value". The plain value is set to a single space.
     */
    public String threatPowershellTransformScript (JSONObject col,HashMap rowMap,AdventNetResourceBundle rb){
        HashMap<String,Object> map=(HashMap) col.toMap();
        map.put("isLink",true);
        map.put("actionName","showScript");
        map.put("isData",false);
        String value = rowMap.get("PROCESS_COMMAND_LINE").toString();
        map.put("linkText", rb.getString("adap.common.text.details"));
        map.put("Value",value);
        map.put("columnValue"," ");
        JSONObject col2=new JSONObject(map);
        return col2.toString();
    }
    /**
     * Rows whose attribute value reports no security-descriptor change are returned unchanged.
     * Otherwise the cell becomes a showPermissions link with input [correlationId,
     * "userAttribute", value, domain].
     */
    public String aceTransformer(JSONObject col,HashMap rowMap,AdventNetResourceBundle rb){
        HashMap<String,Object> map=(HashMap) col.toMap();
        JSONArray clickInput= new JSONArray();
        String value = rowMap.get(ThreatFlyweightConstants.objectAttributeValue).toString();
        if (value.contains("No changes on the Security Descriptor"))
        	return col.toString();
        String correlation=rowMap.get(ThreatFlyweightConstants.correlationId).toString();
        clickInput.put(correlation);
        clickInput.put("userAttribute");
        clickInput.put(value);
        String domain=rowMap.get(ThreatFlyweightConstants.eventMachineDomain).toString();
        clickInput.put(domain);
        map.put(ThreatFlyweightConstants.isLink, true);
        map.put(ThreatFlyweightConstants.actionName, "showPermissions");
        map.put(ThreatFlyweightConstants.linkInput, clickInput);
        map.put(ThreatFlyweightConstants.isData, false);
        map.put(ThreatFlyweightConstants.linkText,rb.getString("adap.common.text.more"));
        map.put(ThreatFlyweightConstants.columnValue,"ACE(s) Modified");
        JSONObject col2=new JSONObject(map);
        return col2.toString();
    }

    /**
     * The value must be a JSON array of entries holding steps, para or code. Numbering runs across
     * all entries, and code blocks are not numbered.
     * [{"steps":[{"value":"a"},{"value":"b"}]},{"code":"c"},{"para":"d"}] gives "<p>1. a<br>2.
     * b<br><code>c</code><br>3. d<br></p>". An empty value shows "-".
     */
    public static String remediationStepsTransformer(JSONObject col, HashMap rowMap, AdventNetResourceBundle rb) {
        String value=col.optString("columnValue");
        if(value.isEmpty()){
            col.put("columnValue","-");
            return col.toString();
        }
        JSONArray remediationStep = new JSONArray(value);
        String stepStr="<p>";
        int stepNumber=1;
        for(int i=0;i<remediationStep.length();i++){
            JSONObject remedy=remediationStep.getJSONObject(i);
            if(remedy.has("steps")){
                JSONArray steps=remedy.getJSONArray("steps");
                for(int j=0;j<steps.length();j++){
                    if(steps.getJSONObject(j).optBoolean("isLink")){
                        // In steps flagged isLink, every http or https URL is wrapped in an anchor
                        // that opens in a new tab; the regex stops each URL at the first
                        // whitespace.
                        stepStr+=(stepNumber++) + ". "+steps.getJSONObject(j).getString("value").replaceAll("https?://\\S+", "<a class=\"link\" target=\"_blank\" href=\"$0\">$0</a>")+"<br>";
                    }else{
                        stepStr+=(stepNumber++) + ". "+steps.getJSONObject(j).getString("value")+"<br>";
                    }
                }
            }else if(remedy.has("para")){
                stepStr+=(stepNumber++) + ". "+remedy.getString("para")+"<br>";
            }else if(remedy.has("code")){
                stepStr+="<code>"+remedy.getString("code")+"</code><br>";
            }
        }
        col.put("columnValue",stepStr+"</p>");
        return col.toString();
    }

	public static String addRunNowLink(JSONObject col, HashMap rowMap, AdventNetResourceBundle rb) {
		// Boolean.TRUE.equals treats a missing or null IS_ENABLED as false, so the run-now link is
		// added only for rows explicitly enabled.
		if(Boolean.TRUE.equals(rowMap.get("IS_ENABLED"))) {
			col.put("linkText", String.format("[%s]", rb.getString("adap.AUDColumnConfiguration.displayname.Schedule_Now")));
			col.put("actionName", "runAccount");
		}
		return col.toString();
	}

	public static String accountNameTransformer(JSONObject col, HashMap rowMap, AdventNetResourceBundle rb) {
		// Replaces the cell value with the account name for the row's ACCOUNT_ID, which must be a
		// Long.
		col.put("columnValue", ASAAccounts.getAccountName(((Long) rowMap.get("ACCOUNT_ID")).longValue()));
		return col.toString();
	}
}
