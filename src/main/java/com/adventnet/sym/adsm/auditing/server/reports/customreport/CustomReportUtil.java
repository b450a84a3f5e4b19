/*
 * Loads custom-report metadata from persistence tables and turns user filter input into query
 * fragments. When the class loads, a static block fills shared static maps: sub module to table
 * and column-selection id, view to modules, module details, chart details, and the sub module
 * rows. Later lookups read those maps without touching the database again. The remaining methods
 * run their own queries for report lists, categories, time periods and column lists. They also
 * build SQL IN/LIKE conditions, or field:value search strings, from an operation code and a value,
 * with ${OBJECTREPLACE and {{OBJECT_GUID placeholders passed through for later substitution.
 */
package com.adventnet.sym.adsm.auditing.server.reports.customreport;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.queryparser.classic.QueryParser;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has only static members; the static block below runs once when the class is first used, so every
 * static getter sees data loaded at that moment and nothing reloads it by itself.
 */
public class CustomReportUtil {

    private static Logger logger = Logger.getLogger("QueryLogger");
    /**
     * Read once at class load; the string builders compare it with "mssql" to choose CAST(... AS
     * VARCHAR(MAX)) forms.
     */
    private static String dbName = CommonUtil.getDBServerName();
    /**
     * Keyed by REPORT_VIEW; each value maps MODULE_ID to MODULE_DISPLAY_NAME in the order the
     * modules were read, which is ascending MODULE_ID.
     */
    private static HashMap<Long, LinkedHashMap> moduleIdVsviewIdMap = null;
    private static HashMap<Long, String> subModuleIdVsTableName = null;
    /**
     * SUB_MODULE_ID to COLUMN_SELECTION_ID; the column-selection lookups use it to turn chosen sub
     * modules into selection ids.
     */
    private static HashMap<Long, Long> subModuleIdVsColSelId = null;
    /**
     * MODULE_ID to a map holding MODULE_NAME, MODULE_DISPLAY_NAME and COLUMN_SELECTION_ID, filled
     * by getModulesVsView.
     */
    private static HashMap<Long, HashMap> moduleDetails = null;
    private static LinkedHashMap<Integer, HashMap<String, String>> chartDetails = null;
    /**
     * SUB_MODULE_ID to the raw sub module row; every tree-building method, plain or Ember, puts
     * each row it visits here, so later calls add to or overwrite entries.
     */
    public static LinkedHashMap<Long, Row> subModuleDetails = null;
    public static Long elementId = null;

    static {
        // Each loader catches its own exceptions, so a failing query leaves its map empty rather
        // than null, and the remaining loaders still run. getSubModuleMap must follow none of the
        // others but has to run after its map exists, which it creates itself.
        getSubModuleVsTableNames();
        getModulesVsView();
        setChartDetails();
        getSubModuleMap();
        // The looked-up value is compared by convertColumnsToVarchar with a column's ELEMENT_ID.
        elementId = DBObjectUtil.getUVHValues("AUDElement","AudElement:element_id:510");
    }

    /**
     * The maps are created only when null, so a second call adds to or overwrites the existing
     * entries instead of starting over.
     */
    private static void getSubModuleVsTableNames() {
        try {
            if (subModuleIdVsTableName == null) {
                subModuleIdVsTableName = new HashMap<Long, String>();
                subModuleIdVsColSelId = new HashMap<Long, Long>();
            }
            // A null Criteria reads every row of the sub module table.
            DataObject dObj = CommonUtil.getPersistence().get("AUDCustomReportSubModule", (Criteria) null);
            Iterator iterator = dObj.getRows("AUDCustomReportSubModule");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                subModuleIdVsTableName.put((Long) row.get("SUB_MODULE_ID"), (String) row.get("TABLE_NAME"));
                subModuleIdVsColSelId.put((Long) row.get("SUB_MODULE_ID"), (Long) row.get("COLUMN_SELECTION_ID"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a fresh map on each call, in ascending REPORT_VIEW order, holding the raw
     * DISPLAY_NAME and DESCRIPTION values without resource-bundle translation.
     */
    public static LinkedHashMap getViewTypeMap() throws Exception {
        LinkedHashMap<Long, HashMap> viewTypeMap = new LinkedHashMap<Long, HashMap>();
        SelectQuery query = new SelectQueryImpl(Table.getTable("AUDCustomReportView"));
        query.setCriteria((Criteria) null);
        query.addSelectColumn(Column.getColumn("AUDCustomReportView", "*"));
        query.addSortColumn(new SortColumn(Column.getColumn("AUDCustomReportView", "REPORT_VIEW"), true));
        DataObject dObj = CommonUtil.getPersistence().get(query);
        Iterator iter = dObj.getRows("AUDCustomReportView");
        while (iter.hasNext()) {
            Row row = (Row) iter.next();
            HashMap<String, String> details = new HashMap<String, String>();
            details.put("DISPLAY_NAME", (String) row.get("REPORT_VIEW_DISPLAY_NAME"));
            details.put("DESCRIPTION", (String) row.get("REPORT_VIEW_DESCRIPTION"));
            viewTypeMap.put((Long) row.get("REPORT_VIEW"), details);
        }
        return viewTypeMap;
    }

    /**
     * Returns null for a view id that had no module rows at load time.
     */
    public static LinkedHashMap<Long, String> getModuleMap(Long viewType) throws Exception {
        return moduleIdVsviewIdMap.get(viewType);
    }

    /**
     * Recreates subModuleDetails before refilling it, so entries from earlier calls are dropped;
     * the tree returned by the overload is discarded and only the side effect on subModuleDetails
     * is kept.
     */
    public static void getSubModuleMap() {
        try {
            subModuleDetails = new LinkedHashMap<Long, Row>();
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
            getSubModuleMap(rb);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns MODULE_ID mapped to that module's sub module tree. Outside the professional edition,
     * only rows whose module or sub module LICENSE_TYPE equals 1 are read.
     */
    public static HashMap getSubModuleMap( AdventNetResourceBundle rb) throws Exception {
        HashMap<Long, HashMap> moduleMap = new HashMap<Long, HashMap>();
        SelectQuery query = new SelectQueryImpl(Table.getTable("AUDCustomReportSubModule"));
        Join leftJoin = new Join("AUDCustomReportSubModule", "AUDCustomReportModule", new String[]{"MODULE_ID"}, new String[]{"MODULE_ID"}, 1);
        Criteria crit = null;
        if(!LicenseUtil.isProfEdn()) {
            crit = new Criteria( Column.getColumn("AUDCustomReportModule","LICENSE_TYPE"), Integer.valueOf(1), 0) ;
            crit = crit.or( new Criteria( Column.getColumn("AUDCustomReportSubModule","LICENSE_TYPE"), Integer.valueOf(1), 0) );
        }
        query.setCriteria(crit);
        query.addJoin(leftJoin);
        query.addSelectColumn(Column.getColumn("AUDCustomReportSubModule", "*"));
        query.addSelectColumn(Column.getColumn("AUDCustomReportModule", "*"));
        query.addSortColumn(new SortColumn(Column.getColumn("AUDCustomReportSubModule", "SUB_MODULE_ID"), true));
        DataObject dObj = CommonUtil.getPersistence().get(query);
        // Iterating module rows from the joined result gives one entry per module; each module's
        // sub modules are then picked from the same DataObject in memory, with no further queries.
        Iterator iter = dObj.getRows("AUDCustomReportModule");
        while (iter.hasNext()) {
            Row row = (Row) iter.next();
            moduleMap.put((Long) row.get("MODULE_ID"), getSubModule(dObj, (Long) row.get("MODULE_ID")));
        }
        return moduleMap;
    }

    /**
     * Collects the rows of one module in ascending SUB_MODULE_ID order, copies the listed columns,
     * and nests each row's children under the key INNER_SUB_MODULE_ID.
     */
    private static LinkedHashMap getSubModule(DataObject dObj, Long moduleId) throws Exception {
        LinkedHashMap<Long, HashMap> subModuleMap = new LinkedHashMap<Long, HashMap>();
        Iterator iter = dObj.getRows("AUDCustomReportSubModule", new Criteria(Column.getColumn("AUDCustomReportSubModule", "MODULE_ID"), moduleId, 0));
        while (iter.hasNext()) {
            Row row = (Row) iter.next();
            HashMap<String, Object> innerSubModule = new HashMap<String, Object>();
            String[] columns = new String[]{"TABLE_NAME", "CRITERIA_DATA_TYPE", "CRITERIA_VALUE", "CRITERIA_COLUMN", "MODULE_ID", "SUB_MODULE_DISPLAY_NAME", "SUB_MODULE_NAME", "SUB_MODULE_ID"};
            insertMapValues(innerSubModule, row, columns);
            innerSubModule.put("INNER_SUB_MODULE_ID", getInnerSubModules(dObj, (Long) row.get("SUB_MODULE_ID")));
            subModuleMap.put((Long) row.get("SUB_MODULE_ID"), innerSubModule);
            subModuleDetails.put((Long) row.get("SUB_MODULE_ID"), row);
        }
        return subModuleMap;
    }

    /**
     * Children are the rows whose INNER_SUB_MODULE_ID equals the given id. Any row found this way
     * has a non-null parent link, so the check below always recurses. Recursion stops when no row
     * points to the id, which assumes the parent links form a tree without cycles.
     */
    private static LinkedHashMap getInnerSubModules(DataObject dObj, Long subModuleId) throws Exception {
        LinkedHashMap<Long, HashMap> subModMap = new LinkedHashMap<Long, HashMap>();
        Iterator iter = dObj.getRows("AUDCustomReportSubModule", new Criteria(Column.getColumn("AUDCustomReportSubModule", "INNER_SUB_MODULE_ID"), subModuleId, 0));
        while (iter.hasNext()) {
            Row row = (Row) iter.next();
            HashMap<String, Object> innerSubModMap = new HashMap<String, Object>();
            String[] columns = new String[]{"TABLE_NAME", "CRITERIA_DATA_TYPE", "CRITERIA_VALUE", "CRITERIA_COLUMN", "MODULE_ID", "SUB_MODULE_DISPLAY_NAME", "SUB_MODULE_NAME", "SUB_MODULE_ID"};
            insertMapValues(innerSubModMap, row, columns);
            if (row.get("INNER_SUB_MODULE_ID") != null) {
                innerSubModMap.put("INNER_SUB_MODULE_ID", getInnerSubModules(dObj, (Long) row.get("SUB_MODULE_ID")));
            }
            subModuleDetails.put((Long) row.get("SUB_MODULE_ID"), row);
            subModMap.put((Long) row.get("SUB_MODULE_ID"), innerSubModMap);
        }
        return subModMap;
    }

    /**
     * Copies each named column of the row into the map under the same key, including null values.
     */
    private static void insertMapValues(HashMap<String, Object> map, Row row, String[] columns) throws Exception {
        for (int i = 0; i < columns.length; i++) {
            map.put(columns[i], row.get(columns[i]));
        }
    }

    /**
     * Fills both moduleIdVsviewIdMap and moduleDetails from one query over modules and their view
     * mapping. Outside the professional edition, only modules with LICENSE_TYPE 1 are read.
     */
    private static void getModulesVsView() {
        try {
            if (moduleIdVsviewIdMap == null) {
                moduleIdVsviewIdMap = new HashMap<Long, LinkedHashMap>();
            }
            if (moduleDetails == null) {
                moduleDetails = new HashMap<Long, HashMap>();
            }
            SelectQuery query = new SelectQueryImpl(Table.getTable("AUDCustomReportModule"));
            Join join = new Join("AUDCustomReportModule", "AUDCustomReportModuleViewMap", new String[]{"MODULE_ID"}, new String[]{"MODULE_ID"}, 2);
            query.addJoin(join);
            Criteria crit = null;
            if(!LicenseUtil.isProfEdn()) {
                crit = new Criteria( Column.getColumn("AUDCustomReportModule","LICENSE_TYPE"), Integer.valueOf(1), 0);
            }
            query.setCriteria(crit);
            query.addSelectColumn(Column.getColumn("AUDCustomReportModule", "*"));
            query.addSelectColumn(Column.getColumn("AUDCustomReportModuleViewMap", "*"));
            query.addSortColumn(new SortColumn(Column.getColumn("AUDCustomReportModule", "MODULE_ID"), true));
            DataObject dObj = CommonUtil.getPersistence().get(query);
            LinkedHashMap<Long, String> moduleMap = null;
            // Iterates the mapping rows, so a module mapped to several views appears under each
            // view; its moduleDetails entry is simply rewritten with the same values.
            Iterator iter = dObj.getRows("AUDCustomReportModuleViewMap");
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                Long viewId = (Long) row.get("REPORT_VIEW");
                // Reuses the existing inner map for a view already seen, so all modules of one
                // view gather in one ordered map.
                moduleMap = moduleIdVsviewIdMap.get(viewId) != null ? moduleIdVsviewIdMap.get(viewId) : new LinkedHashMap<Long, String>();
                // Takes the module row for this mapping from the same DataObject to read its names
                // and COLUMN_SELECTION_ID.
                Row row1 = dObj.getRow("AUDCustomReportModule", new Criteria(Column.getColumn("AUDCustomReportModule", "MODULE_ID"), row.get("MODULE_ID"), 0));
                moduleMap.put((Long) row1.get("MODULE_ID"), (String) row1.get("MODULE_DISPLAY_NAME"));
                HashMap<String, Object> moduleDetail = new HashMap<String, Object>();
                moduleDetail.put("MODULE_NAME", (String) row1.get("MODULE_NAME"));
                moduleDetail.put("MODULE_DISPLAY_NAME", (String) row1.get("MODULE_DISPLAY_NAME"));
                moduleDetail.put("COLUMN_SELECTION_ID", (Long) row1.get("COLUMN_SELECTION_ID"));
                moduleDetails.put((Long) row1.get("MODULE_ID"), moduleDetail);
                moduleIdVsviewIdMap.put(viewId, moduleMap);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds chartDetails from scratch in ascending CHART_ID order; on failure the map stays
     * empty.
     */
    public static void setChartDetails() {
        try {
            chartDetails = new LinkedHashMap<Integer, HashMap<String, String>>();
            SelectQuery query = new SelectQueryImpl(Table.getTable("AUDCustomReportChartDetails"));
            query.setCriteria((Criteria) null);
            query.addSelectColumn(Column.getColumn("AUDCustomReportChartDetails", "*"));
            query.addSortColumn(new SortColumn(Column.getColumn("AUDCustomReportChartDetails", "CHART_ID"), true));
            DataObject dObj = CommonUtil.getPersistence().get(query);
            Iterator iter = dObj.getRows("AUDCustomReportChartDetails");
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                HashMap<String, String> detailsMap = new HashMap<String, String>();
                detailsMap.put("CHART_TYPE", (String) row.get("CHART_TYPE"));
                detailsMap.put("CHART_DISPLAY_NAME", (String) row.get("CHART_DISPLAY_NAME"));
                chartDetails.put((Integer) row.get("CHART_ID"), detailsMap);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static HashMap<String, String> getChartDetails(Integer chartId) throws Exception {
        return chartDetails.get(chartId);
    }

    /**
     * Returns the shared static map itself, so a caller that changes it changes it for every later
     * caller.
     */
    public static LinkedHashMap<Integer, HashMap<String, String>> getChartDetails() throws Exception {
        return chartDetails;
    }

    /**
     * Returns null for a module that was not loaded; callers that read COLUMN_SELECTION_ID from
     * the result then throw NullPointerException.
     */
    public static HashMap getModuleDetail(Long moduleId) throws Exception {
        return moduleDetails.get(moduleId);
    }

    /**
     * Picks one column-selection id and loads the report columns for it. With no sub modules
     * chosen, the module's own id is used. Otherwise the distinct ids of the chosen sub modules
     * are gathered: exactly one is used as is, and several are settled by getSelectionId. For
     * example, sub modules mapping to 4, 4 and 8 give the list [4, 8], which goes to
     * getSelectionId.
     */
    public static ArrayList<Object> getColumnList(Long moduleId, String subModuleIds, AdventNetResourceBundle rb ) throws Exception {
        HashMap moduleDetail = getModuleDetail(moduleId);
        ArrayList selectedSM = getSelectedSubModule(subModuleIds);
        Long columnSelectionId = (Long) moduleDetail.get("COLUMN_SELECTION_ID");
        if (selectedSM.size() > 0) {
            ArrayList<Long> colSelIdList = new ArrayList<Long>();
            for (int i = 0; i < selectedSM.size(); i++) {
                // A sub module missing from subModuleIdVsColSelId adds null to the list once.
                if (!colSelIdList.contains(subModuleIdVsColSelId.get((Long)selectedSM.get(i)))) {
                    colSelIdList.add(subModuleIdVsColSelId.get((Long)selectedSM.get(i)));
                }
            }
            columnSelectionId = colSelIdList.size() == 1 ? colSelIdList.get(0) : getSelectionId(columnSelectionId, colSelIdList);
            logger.log(Level.INFO, "Column Selection Id list is " + colSelIdList);
        }
        // COLUMN_SELECTION_ID&id compared with id keeps the columns whose selection value contains
        // every bit of id; for id 4, a value of 12 passes (12&4=4) and 8 does not. The inner query
        // then keeps the highest COLUMN_ID per COLUMN_NAME, so each column name appears once.
        String query = queryBuilder(new String[]{"SELECT a.COLUMN_ID, COLUMN_NAME,COLUMN_DATA_TYPE,COLUMN_DISPLAY_NAME,COLUMN_SELECTION_ID,ELEMENT_ID,VISIBLE,SEARCHENABLED,SORTENABLED,DATE_FORMAT,TRANSFORMER,MANDATORY,BGCOLUMN,ESCAPE_HTML,EXPECTED_OBJECT_CLASS FROM AUDReportColumns a, (SELECT MAX(COLUMN_ID) AS COLUMN_ID FROM AUDReportColumns WHERE COLUMN_SELECTION_ID&", columnSelectionId.toString(), "=", columnSelectionId.toString(), " GROUP BY COLUMN_NAME) as b WHERE a.COLUMN_ID=b.COLUMN_ID ORDER BY a.COLUMN_ID"});
        return getColumnList(query, rb);
    }

    /**
     * Concatenates the parts in order with nothing between them; callers supply all spaces and
     * punctuation.
     */
    public static String queryBuilder(String[] queryStrs) throws Exception {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < queryStrs.length; i++) {
            sb.append(queryStrs[i]);
        }
        return sb.toString();
    }

    private static DataObject getSubModules(String tableName, Criteria crit) throws Exception {
        return CommonUtil.getPersistence().get(tableName, crit);
    }

    /**
     * StringTokenizer treats each ';' as a separate delimiter and skips empty tokens, so "3;;;7"
     * and "3;7" both give [3, 7]. A null argument gives an empty list, and a non-numeric token
     * throws NumberFormatException.
     */
    public static ArrayList<Long> getSelectedSubModule(String subModuleIds) throws Exception {
        ArrayList<Long> selectedSM = new ArrayList<Long>();
        if (subModuleIds != null) {
            StringTokenizer strings = new StringTokenizer(subModuleIds, ";;;");
            while (strings.hasMoreElements()) {
                selectedSM.add(Long.parseLong(strings.nextElement().toString()));
            }
        }
        logger.log(Level.INFO, "Selected Sub Module List is " + selectedSM);
        return selectedSM;
    }

    /**
     * Runs the raw SQL on its own connection and turns each result row into a map with the fifteen
     * listed keys. COLUMN_DISPLAY_NAME holds a resource key and is replaced by its translation.
     * Any exception is printed, and the rows gathered up to that point are returned.
     */
    public static ArrayList<Object> getColumnList(String query,  AdventNetResourceBundle rb){
        ArrayList<Object> columnsList = new ArrayList<Object>();
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            statement = connection.createStatement();
            resultSet = QueryUtil.executeQuery("Get Column Details for Custom Reports", statement, query);
            while (resultSet.next()) {
                columnsList.add(ReportUtil.formMap(new String[]{"COLUMN_ID", "COLUMN_NAME", "COLUMN_DATA_TYPE", "COLUMN_DISPLAY_NAME", "COLUMN_SELECTION_ID","ELEMENT_ID","VISIBLE","SEARCHENABLED","SORTENABLED" ,"DATE_FORMAT" ,"TRANSFORMER" ,"MANDATORY" ,"BGCOLUMN"  ,"ESCAPE_HTML" ,"EXPECTED_OBJECT_CLASS"}, new Object[]{resultSet.getLong("COLUMN_ID"), resultSet.getString("COLUMN_NAME"), resultSet.getInt("COLUMN_DATA_TYPE"), rb.getString(resultSet.getString("COLUMN_DISPLAY_NAME")),resultSet.getLong("COLUMN_SELECTION_ID"),resultSet.getLong("ELEMENT_ID"),resultSet.getBoolean("VISIBLE"),resultSet.getBoolean("SEARCHENABLED") , resultSet.getBoolean("SORTENABLED") ,resultSet.getString("DATE_FORMAT"),resultSet.getString("TRANSFORMER"),resultSet.getBoolean("MANDATORY"),resultSet.getBoolean("BGCOLUMN"),resultSet.getBoolean("ESCAPE_HTML"),resultSet.getString("EXPECTED_OBJECT_CLASS")}));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each resource is closed in its own try, so a failing close of the result set or
            // statement does not keep the connection open.
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return columnsList;
    }

    /**
     * Rows come in descending TIME_PERIOD_ID order. Position i of clientValues, the translated
     * display name, belongs with position i of serverValues, the raw TIME_PERIOD.
     */
    public static HashMap<String, String[]> getTimePeriods( AdventNetResourceBundle rb) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("AUDCustomReportTimePeriodLists"));
        query.setCriteria((Criteria) null);
        query.addSelectColumn(Column.getColumn("AUDCustomReportTimePeriodLists", "*"));
        query.addSortColumn(new SortColumn(Column.getColumn("AUDCustomReportTimePeriodLists", "TIME_PERIOD_ID"), false));
        DataObject dObj = CommonUtil.getPersistence().get(query);
        LinkedHashMap<Long, String> moduleMap = null;
        int size = dObj.size("AUDCustomReportTimePeriodLists");
        String[] clientValues = new String[size];
        String[] serverValues = new String[size];
        int i = 0;
        Iterator iter = dObj.getRows("AUDCustomReportTimePeriodLists");
        while (iter.hasNext()) {
            Row row = (Row) iter.next();
            clientValues[i] = rb.getString((String) row.get("TIME_DISPLAY_NAME"));
            serverValues[i] = (String) row.get("TIME_PERIOD");
            i++;
        }
        HashMap<String, String[]> timeMap = new HashMap<String, String[]>();
        timeMap.put("clientValues", clientValues);
        timeMap.put("serverValues", serverValues);
        return timeMap;
    }

    /**
     * Selects report categories joined to their reports, ordered by REPORT_CATEGORY_ID and then
     * PRIORITY. With a login id, the login filter is combined with a fixed list of category ids,
     * and category 7 is added through or. Without one, isCloudReport changes only the comparator
     * applied to the list 41 to 53.
     */
    public static DataObject getReportCategoriesDO(Long loginId, boolean isCloudReport) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("AUDReportCategories"));
        Join innerJoin = new Join(Table.getTable("AUDReportCategories"), Table.getTable("AUDReports"), new String[]{"REPORT_CATEGORY_ID"}, new String[]{"REPORT_CATEGORY_ID"}, 1);
        if (loginId != null) {
            Criteria crit = new Criteria(Column.getColumn("AUDReports", "LOGIN_ID"), loginId, 0);
            crit = crit.and(new Criteria(Column.getColumn("AUDReportCategories", "REPORT_CATEGORY_ID"), new Long[]{1l, 2l, 3l, 4l, 5l, 6l, 8l, 9l, 16l, 10l, 11l, 12l, 13l, 14l, 15l, 17l, 18l, 19l, 20l, 21l, 31l, 33l, 40l, 50l, 22l, 61l, 62l, 63l, 64l, 65l, 66l, 67l, 68l, 69l, 70l, 71l, 800l, 801l, 802l, 803l, 804l, 805l, 806l, 37l}, 9));
            crit = crit.or(new Criteria(Column.getColumn("AUDReportCategories", "REPORT_CATEGORY_ID"), 7l, 0));
            query.setCriteria(crit);
        } else {
            Criteria crit = new Criteria(Column.getColumn("AUDReportCategories", "REPORT_CATEGORY_ID"), (long) 1, 1);
            crit = crit.and(new Criteria(Column.getColumn("AUDReportCategories", "REPORT_CATEGORY_ID"), new Long[]{1l, 61l, 62l, 63l, 64l, 65l, 66l, 67l, 68l, 69l, 800l, 801l, 802l, 803l, 804l, 805l, 806l, 37l}, 9));
            if(isCloudReport){
                crit = crit.and(new Criteria(Column.getColumn("AUDReportCategories","REPORT_CATEGORY_ID"), new Long[] {41l, 42l, 43l, 44l, 45l, 46l, 47l, 48l, 49l, 52l, 53l}, 8));
            } else {
                crit = crit.and(new Criteria(Column.getColumn("AUDReportCategories", "REPORT_CATEGORY_ID"), new Long[]{41l, 42l, 43l, 44l, 45l, 46l, 47l, 48l, 49l, 52l, 53l}, 9));   
            }
            query.setCriteria(crit);
        }
        query.addJoin(innerJoin);
        query.addSelectColumn(Column.getColumn("AUDReportCategories", "*"));
        query.addSortColumn(new SortColumn(Column.getColumn("AUDReportCategories", "REPORT_CATEGORY_ID"), true), 0);
        query.addSortColumn(new SortColumn(Column.getColumn("AUDReportCategories", "PRIORITY"), true), 1);
        DataObject dObj = CommonUtil.getPersistence().get(query);
        return dObj;
    }

    /**
     * Calls getReportCategoriesDO without the cloud flag and returns two parallel arrays:
     * translated category names under clientValues and the matching ids under serverValues, in the
     * query's sort order.
     */
    public static HashMap<String, Object[]> getReportCategories( AdventNetResourceBundle rb,Long loginId) throws Exception {
        HashMap<String, Object[]> categoryMap = new HashMap<String, Object[]>();
        DataObject dObj = getReportCategoriesDO(loginId, false);
        int size = dObj.size("AUDReportCategories");
        String[] clientValues = new String[size];
        Long[] serverValues = new Long[size];
        int i = 0;
        Iterator iter = dObj.getRows("AUDReportCategories");
        while (iter.hasNext()) {
            Row row = (Row) iter.next();
            clientValues[i] = rb.getString((String) row.get("NAME"));
            serverValues[i] = (Long) row.get("REPORT_CATEGORY_ID");
            i++;
        }
        categoryMap.put("clientValues", clientValues);
        categoryMap.put("serverValues", serverValues);
        return categoryMap;
    }

    /**
     * Same as the five-argument form with no sort parameters, so reports are ordered by TITLE
     * ascending.
     */
    public static ArrayList getReportsList( AdventNetResourceBundle rb,String domainName,Long loginId,Boolean isEmber) {
        return getReportsList( rb, domainName, loginId, isEmber, null);
    } 
        
    /**
     * Lists the custom reports that are public or owned by loginId, optionally limited to one
     * domain. Each report is returned as a detail map built by getReportDetails. Any exception,
     * including a failed query, is printed, and the list built so far is returned.
     */
    public static ArrayList getReportsList( AdventNetResourceBundle rb,String domainName,Long loginId,Boolean isEmber,JSONObject reportInputParams) {
        ArrayList<HashMap> reportsList = new ArrayList<HashMap>();
        try {
            // Translated view labels indexed by REPORT_VIEW minus one, so a Tabular key sits at 0
            // and a Pivotal key at 3; getReportDetails relies on REPORT_VIEW being 1 to 4.
            String[] viewTypes = { rb.getString("adap.AUDCustomReportView.report_view_display_name.Tabular"), rb.getString("adap.AUDCustomReportView.report_view_display_name.Graphical"), rb.getString("adap.AUDCustomReportView.report_view_display_name.Summary"), rb.getString("adap.AUDCustomReportView.report_view_display_name.Pivotal")};
            SelectQuery query = new SelectQueryImpl(Table.getTable("AUDCustomReports"));
            Join innerJoin2 = new Join(Table.getTable("AUDCustomReports"), Table.getTable("AUDReports"), new String[]{"AUDIT_REPORT_ID"}, new String[]{"AUDIT_REPORT_ID"}, 2);
            Join innerJoin3 = new Join(Table.getTable("AUDReports"), Table.getTable("AUDReportCategories"), new String[]{"REPORT_CATEGORY_ID"}, new String[]{"REPORT_CATEGORY_ID"}, 2);
            query.addJoin(innerJoin2);
            query.addJoin(innerJoin3);
            Criteria crit = new Criteria(Column.getColumn("AUDCustomReports", "IS_PUBLIC"), true, 0);
            crit = crit.or(new Criteria(Column.getColumn("AUDCustomReports", "LOGIN_ID"), new Long[]{loginId}, 8));
            if (domainName != null) {
                crit = crit.and(new Criteria(Column.getColumn("AUDCustomReports", "DOMAIN_NAME"), domainName, 0));
            }
            query.setCriteria(crit);
            query.addSelectColumn(Column.getColumn("AUDCustomReports", "*"));
            query.addSelectColumn(Column.getColumn("AUDReports", "*"));
            query.addSelectColumn(Column.getColumn("AUDReportCategories", "*"));
            String columnName = null;
            Boolean isSortAsc = true;
            // JSONObject.get throws when COLUMN_NAME is absent, and the outer catch then returns
            // an empty list. TABLE_NAME and COLUMN_NAME from the caller are used as the sort
            // column as given.
            if(reportInputParams != null && reportInputParams.get("COLUMN_NAME") != null){
                String sortOrder = reportInputParams.optString("sortOrder");
                isSortAsc = sortOrder.equalsIgnoreCase("ASC");
                columnName = reportInputParams.optString("COLUMN_NAME");
                query.addSortColumn(new SortColumn(Column.getColumn(reportInputParams.optString("TABLE_NAME"), columnName),
                    isSortAsc));
            } else {
                query.addSortColumn(new SortColumn(Column.getColumn("AUDReports", "TITLE"),isSortAsc));
            }
            DataObject dObj = CommonUtil.getPersistence().get(query);
            // A sort by REPORT_VIEW is redone in memory by taking the rows view by view. The order
            // 2, 4, 3, 1 follows the key suffixes Graphical, Pivotal, Summary, Tabular
            // alphabetically, and the descending order reverses it. Rows whose REPORT_VIEW is not
            // among these four are left out in this branch.
            if (columnName != null && columnName.equalsIgnoreCase("REPORT_VIEW")) {
                Long[] viewType = { 2l, 4l, 3l, 1l };
                if (!isSortAsc) {
                    viewType = new Long[] { 1l, 3l, 4l, 2l };
                }
                for (int i = 0; i < viewType.length; i++) {
                    Criteria criteria = new Criteria(Column.getColumn("AUDCustomReports", "REPORT_VIEW"), viewType[i], 0);
                    Iterator iter = dObj.getRows("AUDCustomReports", criteria);
                    while (iter.hasNext()) {
                        Row row = (Row) iter.next();
                        reportsList.add(getReportDetails(row, dObj, isEmber, rb, viewTypes));
                    }
                }
            } else {
                Iterator iter = dObj.getRows("AUDCustomReports");
                while (iter.hasNext()) {
                    Row row = (Row) iter.next();
                    reportsList.add(getReportDetails(row, dObj, isEmber, rb, viewTypes));
                }
            }
            logger.log(Level.INFO, "The List of Custom Reports : " + reportsList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return reportsList;
    }

    /**
     * Flattens one custom report row, its AUDReports row and its category row into one map. In
     * Ember mode REPORT_VIEW becomes the translated label; otherwise it stays the numeric id. FROM
     * and TO are added only for a customPeriod default period, and a null DEFAULT_REPORT_PERIOD
     * throws NullPointerException.
     */
    private static HashMap getReportDetails(Row row, DataObject dObj, boolean isEmber,  AdventNetResourceBundle rb, String[] viewTypes ) throws Exception {
        HashMap<String, Object> reportDetails = new HashMap<String, Object>();
        reportDetails.put("CUSTOM_REPORT_ID", row.get("CUSTOM_REPORT_ID"));
        reportDetails.put("DOMAIN_NAME", row.get("DOMAIN_NAME"));
        if (isEmber) {
            reportDetails.put("REPORT_VIEW", viewTypes[((Long) row.get("REPORT_VIEW")).intValue() - 1]);
        } else {
            reportDetails.put("REPORT_VIEW", row.get("REPORT_VIEW"));
        }
        String defaultReportPeriod = (String) row.get("DEFAULT_REPORT_PERIOD");
        reportDetails.put("DEFAULT_REPORT_PERIOD", defaultReportPeriod);
        if (defaultReportPeriod.equalsIgnoreCase("customPeriod")) {
            reportDetails.put("FROM", row.get("FROM_TIME"));
            reportDetails.put("TO", row.get("TO_TIME"));
        }
        // The joined rows are found in the same DataObject by matching ids, so no further query is
        // made per report.
        Row reportsRow = dObj.getRow("AUDReports", new Criteria(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"), row.get("AUDIT_REPORT_ID"), 0));
        Row categoryRow = dObj.getRow("AUDReportCategories", new Criteria(Column.getColumn("AUDReportCategories", "REPORT_CATEGORY_ID"), reportsRow.get("REPORT_CATEGORY_ID"), 0));
        reportDetails.put("REPORT_NAME", reportsRow.get("AUDIT_REPORT_NAME"));
        reportDetails.put("REPORT_CATEGORY_NAME", rb.getString(categoryRow.get("NAME").toString()));
        reportDetails.put("AUDIT_REPORT_ID", reportsRow.get("AUDIT_REPORT_ID"));
        reportDetails.put("DESCRIPTION", reportsRow.get("DESCRIPTION"));
        reportDetails.put("routeName","analytics.customreports.report");
        return reportDetails;
    }

    /**
     * Settles several column-selection ids into one. If the module's id is 256 and the list holds
     * any of 4, 8 or 32, 256 is returned. If it holds none of them, 16 is returned. For any other
     * module id, that id is returned unchanged. For example, module 256 with [16, 64] returns 16.
     */
    private static Long getSelectionId(Long moduleColSelId, ArrayList<Long> colSelIdList) throws Exception {
        if (moduleColSelId == 256L) {
            if (colSelIdList.contains(4L) || colSelIdList.contains(8L) || colSelIdList.contains(32L)) {
                if ((colSelIdList.contains(4L) && colSelIdList.contains(8L) && colSelIdList.contains(32L) && colSelIdList.contains(16L)) || (!colSelIdList.contains(32L) && !colSelIdList.contains(16L)) || (!(colSelIdList.contains(16L) && (colSelIdList.contains(4L) || colSelIdList.contains(16L)))) || (!(colSelIdList.contains(4L) && (colSelIdList.contains(4L) || colSelIdList.contains(8L))))) {
                    return moduleColSelId;
                }
                return moduleColSelId;
            }
            return 16l;
        }
        return moduleColSelId;
    }

    /**
     * Checks run in order: chartId -1 or view 3 or 4 gives TABLE, then view 2 gives GRAPH, and
     * anything else gives BOTH. So view 2 with chartId -1 gives TABLE. A null argument throws
     * NullPointerException on unboxing.
     */
    public static String getDisplayType(Long viewType, Integer chartId) throws Exception {
        String dispType = "BOTH";
        if (chartId == -1 || viewType == 3l || viewType == 4l) {
            dispType = "TABLE";
        } else if (viewType == 2l) {
            dispType = "GRAPH";
        }
        return dispType;
    }

    /**
     * Only view 4 yields matrix; every other view, including 3, yields report.
     */
    public static String getTileType(Long viewType) throws Exception {
        String tileType = "report";
        if (viewType == 3l) {
            tileType = "report";
        } else if (viewType == 4l) {
            tileType = "matrix";
        }
        return tileType;
    }

    /**
     * Turns a single value with '*' wildcards into a pattern operation code, and leaves the code
     * unchanged for comma lists or other codes. With code 1, "*ab*" gives 13, "*ab" gives 8 and
     * "ab*" gives 7. Code 2 maps the same shapes to 14, 10 and 9. An empty value with code 1 or 2
     * throws StringIndexOutOfBoundsException at charAt(0), because "".split(",") still has length
     * 1.
     */
    public static int setOperation(int operation, String value) throws Exception {
        int size = value.split(",").length;
        int newOperation = operation;
        if (size == 1) {
            int strLength = value.length();
            if(operation == 1) {
                if ( value.charAt(0) == '*' && value.charAt(strLength-1) == '*' ) {
                    newOperation = 13;
                } else if ( value.charAt(0) == '*' && value.charAt(strLength-1) != '*' ) {
                    newOperation = 8;
                } else if ( value.charAt(0) != '*' && value.charAt(strLength-1) == '*' ) {
                    newOperation = 7;
                } else {
                    newOperation = operation;
                }
            } else if ( operation == 2 ) {
                if ( value.charAt(0) == '*' && value.charAt(strLength-1) == '*' ) {
                    newOperation = 14;
                } else if ( value.charAt(0) == '*' && value.charAt(strLength-1) != '*' ) {
                    newOperation = 10;
                } else if ( value.charAt(0) != '*' && value.charAt(strLength-1) == '*' ) {
                    newOperation = 9;
                } else {
                    newOperation = operation;
                }
            } else {
                newOperation = operation;
            }
        } else {
            newOperation = operation;
        }
        return newOperation;
    }

    /**
     * Builds a field:value search string for each ';'-separated value. The parts are joined with
     * OR for codes 1, 7, 8, 11 and 13, and with AND for the rest. For example, code 1, "a b;c" and
     * column X give X:("a\ b") OR X:("c"). A code outside the switch resets the text on every
     * value, so the result is empty.
     */
    public static String formDEStringValues(Integer relOper, String value, String columnName) throws Exception {
        String[] values = value.split(";");
        String val = "";
        for (int j = 0; j < values.length; j++) {
            if (j != 0) {
                if (relOper == 1 || relOper == 13 || relOper == 11 || relOper == 7 || relOper == 8) {
                    val = val + " OR ";
                } else {
                    val = val + " AND ";
                }
            }
            // Values starting with "{{" are the GUID placeholders from the map overload and are
            // left as they are. Others get Lucene QueryParser escaping, and each space gets a
            // backslash so the value stays one term.
            if(values[j].indexOf("{{") != 0) {
                values[j] = QueryParser.escape(values[j]);
                values[j] = values[j].contains(" ") ? values[j].replaceAll(" ", "\\\\ ") : values[j];
            }
            int operation = relOper;
            // For equality codes, UNC_NAME gets a trailing '*' as a prefix match, and other
            // columns are wrapped in quotes by addDEQuotes. The value holds no ';' any more, so
            // addDEQuotes yields one quoted term in parentheses.
            if ((operation == 1 || operation == 2) && values[j].indexOf("{{") != 0) {
                if(columnName.equalsIgnoreCase("UNC_NAME")){
                    values[j] = values[j] + "*";
                }else{
                    values[j] = addDEQuotes(values[j], ";");
                }
            }
            switch (operation) {
            case 1:
                val = val + columnName + ":" + values[j];
                break;
            case 2:
                val = val + "NOT " + columnName + ":" + values[j];
                break;
            case 7:
                val = val + columnName + ":" + values[j] + "*";
                break;
            case 8:
                val = val + columnName + ":*" + values[j];
                break;
            case 9:
                val = val + "NOT " + columnName + ":" + values[j] + "*";
                break;
            case 10:
                val = val + "NOT " + columnName + ":*" + values[j];
                break;
            case 11:
            case 13:
                val = val + columnName + ":*" + values[j] + "*";
                break;
            case 12:
            case 14:
                val = val + "NOT " + columnName + ":*" + values[j] + "*";
                break;
            default:
                val = "";
                break;
            }
        }
        return val;
    }

    /**
     * Combines two inputs into one search string. A GUID or custom value becomes one
     * {{OBJECT_GUID:}}...{{:OBJECT_GUID}} token carrying column, code, object classes, input, GUID
     * or {none}, and the custom value when present. A STRING_VALUE becomes quoted terms for codes
     * 1 and 2 only. With both, the result is the string part, " OR ", then the token; with one,
     * only that part is returned.
     */
    public static String formDEStringValues(Integer relOper, HashMap hMap, String columnName) throws Exception {
        String val = "";
        String guidVal = "";
        String strVal = "";
        String guidValue = (String) hMap.get("GUID_VALUE");
        String customVal = (String) hMap.get("customVal");
        if ((guidValue != null && !guidValue.isEmpty()) || (customVal != null && !customVal.isEmpty())) {
            String temp;
            if (guidValue == null || guidValue.isEmpty()) {
                guidValue = "{none}";
            }
            temp = "{{OBJECT_GUID:}}" + columnName + ";;;" + relOper + ";;;" + (String) hMap.get("OBJECT_CLASS") + ";;;" + (String) hMap.get("EXP_OBJ_CLASS") + ";;;" + (String) hMap.get("INPUT_VALUE") + ";;;" + guidValue;
            if (hMap.containsKey("customVal")) {
                temp = temp + ";;;" + customVal;
            }
            temp = temp + "{{:OBJECT_GUID}}";
            guidVal = temp;
        }
        if (hMap.get("STRING_VALUE") != null && (!"".equals((String) hMap.get("STRING_VALUE")))) {
            int operation = relOper;
            String temp = (String) hMap.get("STRING_VALUE");
            // STRING_VALUE is comma-separated, as getCriteriaValues produces it, so "a,b" becomes
            // ("a" OR "b") before spaces are escaped.
            temp = addDEQuotes(temp, ",");
            temp = temp.contains(" ") ? temp.replaceAll(" ", "\\\\ ") : temp;
            switch (operation) {
            case 1:
               strVal = columnName + ":" + temp;
                break;
            case 2:
                strVal = "NOT " + columnName + ":" + temp;
                break;
            default:
                strVal = "";
                break;
            }
        }
        val = strVal == "" ? guidVal : strVal + (guidVal == "" ? guidVal : " OR " + guidVal);
        return val;
    }
    /**
     * Splits on any character of tokenizer and quotes each token, so "a;b" with ";" gives ("a" OR
     * "b"). An input with no tokens yields the text (null), because outputStr is never set.
     */
    public static String addDEQuotes(String inputString, String tokenizer) throws Exception {
        StringTokenizer st = new StringTokenizer(inputString, tokenizer);
        String outputStr = null;
        while (st.hasMoreTokens()) {
            outputStr = outputStr != null ? outputStr + " OR \"" + st.nextToken() + "\"" : "\"" + st.nextToken() + "\"";
        }
        return "(" + outputStr + ")";
    }

    /**
     * Builds a SQL condition from a code and a value. The value is escaped first unless isEscape
     * is true, and then the code is refined from its '*' wildcards by setOperation. Codes 1 and 2
     * become IN and NOT IN lists, wrapped in CAST(... AS VARCHAR(MAX)) on mssql; codes 7 to 14
     * become LIKE or NOT LIKE patterns. For example, code 1 with "ad*" becomes 7, the '*' is
     * stripped, and the result is col LIKE 'ad%'.
     */
    public static String formStringValues(Integer relOper, String value, String columnName, boolean isEscape) throws Exception {
        if (!isEscape) {
            value = EscapeUtil.escSplCharsAsSQLForLike(value);
        }
        int operation = relOper;
        operation = setOperation(operation, value);
        // A ${OBJECTREPLACE placeholder skips quoting even for codes 1 and 2 and takes the branch
        // below, where it is left alone because it neither starts nor ends with '*'.
        if ((operation == 1 || operation == 2) && value.indexOf("${OBJECTREPLACE") != 0) {
            value = ReportUtil.addQuotes(value, ";");
            value = ReportUtil.replacePercentage(value);
        } else {
            // Strips one leading and one trailing '*', because the LIKE prefix and suffix chosen
            // below put in the '%' wildcards themselves.
            value = (value.charAt(0) == '*') ? value.substring(1, value.length()) : value;
            value = (value.charAt(value.length()-1) == '*') ? value.substring(0, value.length()-1) : value;
        }
        String val = "";
        switch (operation) {
            case 1:
                if(dbName.equalsIgnoreCase("mssql")){
                    val = "CAST("+columnName +" AS VARCHAR(MAX))"+" IN" + " (" + value + " )";
                }
                else{    
                    val = columnName + " IN"+	" (" + value + " )" ;
                }
                break;
            case 2:
                if(dbName.equalsIgnoreCase("mssql")){
                    val = "CAST("+columnName +" AS VARCHAR(MAX))"+" NOT IN" + " (" + value + " )";
                }
                else{    
                    val = columnName + " NOT IN"	+ " (" + value + " )" ;
                }
                break;
            case 7:
                val = formStringValues(columnName, " LIKE '", value, "%'");
                break;
            case 8:
                val = formStringValues(columnName, " LIKE '%", value, "'");
                break;
            case 9:
                val = formStringValues(columnName, " NOT LIKE '", value, "%'");
                break;
            case 10:
                val = formStringValues(columnName, " NOT LIKE '%", value, "'");
                break;
            case 11:
                val = formStringValues(columnName, " LIKE '%", value, "%'");
                break;
            case 12:
                val = formStringValues(columnName, " NOT LIKE '%", value, "%'");
                break;
            // Codes 11 and 13, and 12 and 14, produce the same contains and not-contains patterns;
            // 13 and 14 are the codes setOperation returns for "*value*".
            case 13:
                val = formStringValues(columnName, " LIKE '%", value, "%'");
                break;
            case 14:
                val = formStringValues(columnName, " NOT LIKE '%", value, "%'");
                break;
            default:
                val = "";
                break;
        }
        return val;
    }

    /**
     * Combines two inputs into one SQL condition. A GUID or custom value becomes a
     * ${OBJECTREPLACE:class;;;expected class;;;input;;;GUID or {none}[;;;custom]} placeholder. For
     * codes 1 and 2 that placeholder becomes an IN or NOT IN list. Other codes wrap it in a
     * $OBJECTCONDREPLACE marker. A STRING_VALUE becomes a quoted IN or NOT IN list for codes 1 and
     * 2. With both, the result joins them with " OR ".
     */
    public static String formStringValues(Integer relOper, HashMap hMap, String columnName) throws Exception {
        String val = "";
        String guidVal = "";
        String strVal = "";
        String guidValue = (String) hMap.get("GUID_VALUE");
        String customVal = (String) hMap.get("customVal");
        if ((guidValue != null && !guidValue.isEmpty()) || (customVal != null && !customVal.isEmpty())) {
            String temp;
            temp = "${OBJECTREPLACE:" + (String) hMap.get("OBJECT_CLASS") + ";;;" + (String) hMap.get("EXP_OBJ_CLASS") + ";;;" + (String) hMap.get("INPUT_VALUE");
            if (guidValue != null && !guidValue.isEmpty()) {
                temp = temp + ";;;" + guidValue;
            } else {
                temp = temp + ";;;{none}";
            }
            if (hMap.containsKey("customVal")) {
                temp = temp + ";;;" + customVal;
            }
            temp = temp + "}";
            if ((relOper == 1 || relOper == 2)) {
                // The placeholder is escaped only when OBJECT_CLASS is "share"; for other classes
                // isEscape is true and escaping is skipped.
                guidVal = formStringValues(relOper, (String)temp, columnName, !"share".equals((String) hMap.get("OBJECT_CLASS")));
            } else {
                guidVal = "$OBJECTCONDREPLACE:" + columnName + ";;;;String;;;;" + relOper.toString() + ";;;;" + temp + ":OBJECTCONDREPLACE";
            }
        }
        if (hMap.get("STRING_VALUE") != null && (!"".equals((String) hMap.get("STRING_VALUE")))) {
            int operation = relOper;
            String temp = (String) hMap.get("STRING_VALUE");
            temp = ReportUtil.addQuotes(temp, ";");
            switch (operation) {
            case 1:
                if(dbName.equalsIgnoreCase("mssql")){
                    strVal = "CAST("+columnName +" AS VARCHAR(MAX))"+" IN" + " (" + temp + " )";
                }
                else{    
                    strVal = columnName + " IN" + " (" + temp + " )";
                }
                break;
            case 2:
                if(dbName.equalsIgnoreCase("mssql")){
                    strVal = "CAST("+columnName +" AS VARCHAR(MAX))"+" NOT IN" + " (" + temp + " )";
                }
                else{    
                    strVal = columnName + " NOT IN" + " (" + temp + " )";
                }
                break;
            default:
                strVal = "";
                break;
            }
        }
        val = strVal == "" ? guidVal : strVal + (guidVal == "" ? guidVal : " OR " + guidVal);
        return val;
    }
    /**
     * Joins column, prefix, value and suffix. When the value is a ${OBJECTREPLACE placeholder, the
     * LIKE form is replaced by an IN list. A prefix containing NOT IN or NOT LIKE gives NOT IN,
     * and any other prefix gives IN.
     */
    private static String formStringValues(String columnName, String prefix, String value, String suffix) throws Exception {
        String retVal = columnName + prefix + value + suffix;
        if(value.indexOf("${OBJECTREPLACE") == 0) {
            retVal = columnName + " NOT IN"	+ " (" + value + " )" ;
            if (prefix.indexOf("NOT IN") == -1 && prefix.indexOf("NOT LIKE") == -1) {
                retVal = columnName + " IN"	+ " (" + value + " )" ;
            }
        }
        return retVal;
    }

    /**
     * Maps codes 1 to 6 to field:value, NOT field:value, and the :<, :<=, :> and :>= range forms;
     * any other code gives an empty string. The value is used without validation.
     */
    public static String formDENumericValues(Integer relOper, String value, String columnName) throws Exception {
        int operation = relOper;
        String val = "";
        switch (operation) {
        case 1:
            val = columnName + ":" + value;
            break;
        case 2:
            val = "NOT " + columnName + ":" + value;
            break;
        case 3:
            val = columnName + ":<" + value;
            break;
        case 4:
            val = columnName + ":<=" + value;
            break;
        case 5:
            val = columnName + ":>" + value;
            break;
        case 6:
            val = columnName + ":>=" + value;
            break;
        default:
            val = "";
            break;
        }
        return val;
    }

    /**
     * Validates every plain value as a number before building the condition, so a non-numeric part
     * throws NumberFormatException and no SQL text is produced. For codes 1 and 2, ';' becomes ','
     * for the IN list, so "1;2" with code 1 gives col IN (1,2). Codes 3 to 6 give comparisons, and
     * other codes give an empty string.
     */
    public static String formNumericValues(Integer relOper,String value,String columnName) throws Exception {
        int operation = relOper;
        String val = "";
        if (value.indexOf("${OBJECTREPLACE") != 0) {
            checkNumericValues(value);
        }
        if (operation == 1 || operation == 2) {
            if(value.indexOf("${OBJECTREPLACE") != 0) {
                value = value.replaceAll(";", ",");
            }
        }
        switch(operation) {
        case 1:
            val = columnName + " IN " + "(" + value + ")";
            break;
        case 2:
            val = columnName + " NOT IN " + "(" + value + ")";
            break;
        case 3:
            val = columnName + " < " + value;
            break;
        case 4:
            val = columnName + " <= " + value;
            break;
        case 5:
            val = columnName + " > " + value;
            break;
        case 6:
            val = columnName + " >= " + value;
            break;
        default:
            val = "";
            break;
        }
        return val;
    }

    /**
     * Splits on ';' or ',', trims each part and parses it as a BigDecimal only to throw on bad
     * input; an empty part such as the middle of "1;;2" also throws.
     */
    private static void checkNumericValues(String value) {
        String[] parts = value.split("[;,]");
        for (int i = 0; i < parts.length; i++) {
            new BigDecimal(parts[i].trim());
        }
    }

    /* Converting the DateAndTime and Text Columns to VARCHAR on the basis of Database  */
    public static String convertColumnsToVarchar(HashMap<String,Object> columnMap,String dbName,Boolean isCountRplc,Boolean isGroupBy) throws Exception{
        // The first matching branch wins. A column whose ELEMENT_ID equals elementId is cast for
        // count replacement on any database but mysql. On mssql, count replacement casts
        // TIME_GENERATED, and text columns use CONVERT. Outside group-by, the CONVERT keeps its
        // alias with "as column". A null IS_TEXT_COLUMN or ELEMENT_ID throws NullPointerException
        // when its branch is reached.
        String columnName=(String)columnMap.get("COLUMN_NAME");
        Boolean isTextColumn=(Boolean)columnMap.get("IS_TEXT_COLUMN");
        Long elemId=(Long)columnMap.get("ELEMENT_ID");
        if(elemId.longValue()==elementId.longValue() && isCountRplc && !dbName.equalsIgnoreCase("mysql")){
            columnName="CAST("+columnName+" as VARCHAR)";
        }else if(dbName.equalsIgnoreCase("mssql") && columnName.equalsIgnoreCase("TIME_GENERATED") && isCountRplc){
            columnName="CAST("+columnName+" as VARCHAR)";
        }
        else if(isTextColumn && dbName.equalsIgnoreCase("mssql") && isCountRplc){
            columnName="CONVERT(VARCHAR(max) , "+columnName+")";
        }
        else if(!isGroupBy && isTextColumn && dbName.equalsIgnoreCase("mssql")){
            columnName="CONVERT(VARCHAR(max) , "+columnName+") as "+columnName;
        }
        else if(isGroupBy && isTextColumn && dbName.equalsIgnoreCase("mssql")){
            columnName="CONVERT(VARCHAR(max) , "+columnName+")";
        }
        return columnName;
    }
    
     /**
      * Returns one map per view in ascending REPORT_VIEW order, with translated name and
      * description under both upper-case and camel-case keys. A CSS-style class is set only for
      * view ids 1 to 4.
      */
     public static ArrayList<HashMap<Object, Object>> getViewTypeMapEmber(AdventNetResourceBundle rb) throws Exception {
        ArrayList<HashMap<Object, Object>> l1 = new ArrayList<HashMap<Object, Object>>();
        SelectQuery query = new SelectQueryImpl(Table.getTable("AUDCustomReportView"));
        query.setCriteria((Criteria) null);
        query.addSelectColumn(Column.getColumn("AUDCustomReportView", "*"));
        query.addSortColumn(new SortColumn(Column.getColumn("AUDCustomReportView", "REPORT_VIEW"), true));
        DataObject dObj = CommonUtil.getPersistence().get(query);
       Iterator iter = dObj.getRows("AUDCustomReportView");
        while (iter.hasNext()) {
            Row row = (Row) iter.next();
            HashMap<Object, Object> details = new HashMap<Object, Object>();
            Long reportTypeId = (Long)row.get("REPORT_VIEW");
            details.put("DISPLAY_NAME", rb.getString((String) row.get("REPORT_VIEW_DISPLAY_NAME")));
            details.put("DESCRIPTION", rb.getString((String) row.get("REPORT_VIEW_DESCRIPTION")));
             details.put("displayName", rb.getString((String) row.get("REPORT_VIEW_DISPLAY_NAME")));
            details.put("description", rb.getString((String) row.get("REPORT_VIEW_DESCRIPTION")));
            details.put("reportTypeId", (Long) row.get("REPORT_VIEW"));
            if(reportTypeId.equals(1L)) {
             details.put("class", "tabular");
            }else if(reportTypeId.equals(2L)){
             details.put("class", "graphical");
            }else if(reportTypeId.equals(3L)){
             details.put("class", "summary");
            }else if(reportTypeId.equals(4L)){    
             details.put("class", "pivotal");
           }
            l1.add(details);  
        }
        return l1;
    }

    /**
     * Returns one entry per module row with translated name, id, and a tab id built as
     * MODULE_NAME_MODULE_ID, plus the same id with '#'. The query filter applied is IS_CLOUD equal
     * to the text "true" or "false" from isCloud, or REPORT_TYPE equal to
     * "Domain;Workgroup;Cloud".
     */
    public static ArrayList<HashMap<String, Object>> getModulesEmber(AdventNetResourceBundle rb,boolean isCloud) throws Exception{
        SelectQuery query = new SelectQueryImpl(Table.getTable("AUDCustomReportSubModule"));
        Join leftJoin = new Join("AUDCustomReportSubModule", "AUDCustomReportModule", new String[]{"MODULE_ID"}, new String[]{"MODULE_ID"}, 1);
        Criteria crit = null;
        if(!LicenseUtil.isProfEdn()) {
            crit = new Criteria( Column.getColumn("AUDCustomReportModule","LICENSE_TYPE"), Integer.valueOf(1), 0) ;
            crit = crit.or( new Criteria( Column.getColumn("AUDCustomReportSubModule","LICENSE_TYPE"), Integer.valueOf(1), 0) );
        }
        query.setCriteria(crit);
	String isCloudEnabled = String.valueOf(isCloud);
	Criteria criteria = new Criteria(Column.getColumn("AUDCustomReportModule", "IS_CLOUD"), isCloudEnabled, 0);
	criteria = criteria.or(new Criteria(Column.getColumn("AUDCustomReportModule", "REPORT_TYPE"), "Domain;Workgroup;Cloud", 0));
	query.setCriteria(criteria);
        query.addJoin(leftJoin);
        query.addSelectColumn(Column.getColumn("AUDCustomReportSubModule", "*"));
        query.addSelectColumn(Column.getColumn("AUDCustomReportModule", "*"));
        query.addSortColumn(new SortColumn(Column.getColumn("AUDCustomReportSubModule", "SUB_MODULE_ID"), true));
        DataObject dObj = CommonUtil.getPersistence().get(query);
        ArrayList<HashMap<String, Object>> l1=new ArrayList<HashMap<String, Object>>();
        Iterator iter = dObj.getRows("AUDCustomReportModule");
        while (iter.hasNext()) {
            Row row = (Row) iter.next();
            HashMap<String, Object> map1 = new HashMap<String,Object>();
            map1.put("id", (Long) row.get("MODULE_ID"));
             map1.put("name", rb.getString((String) row.get("MODULE_DISPLAY_NAME")));
             map1.put("tabId", (String) row.get("MODULE_NAME")+"_"+(Long) row.get("MODULE_ID"));
             map1.put("tabIdh", "#"+(String) row.get("MODULE_NAME")+"_"+(Long) row.get("MODULE_ID"));
            l1.add(map1);
        }
        return l1;
    }

    /**
     * Builds the module list like getModulesEmber, but filters on the sub module table's IS_CLOUD
     * and REPORT_TYPE, and attaches each module's sub module tree under list.
     */
    public static ArrayList<HashMap<String, Object>> getSubModuleMapEmber(AdventNetResourceBundle rb,boolean isCloud) throws Exception{
        ArrayList<HashMap<String, Object>> l1 = new ArrayList<HashMap<String, Object>>();
        SelectQuery query = new SelectQueryImpl(Table.getTable("AUDCustomReportSubModule"));
        Join leftJoin = new Join("AUDCustomReportSubModule", "AUDCustomReportModule", new String[]{"MODULE_ID"}, new String[]{"MODULE_ID"}, 1);
        Criteria crit = null;
        if(!LicenseUtil.isProfEdn()) {
            crit = new Criteria( Column.getColumn("AUDCustomReportModule","LICENSE_TYPE"), Integer.valueOf(1), 0) ;
            crit = crit.or( new Criteria( Column.getColumn("AUDCustomReportSubModule","LICENSE_TYPE"), Integer.valueOf(1), 0) );
        }
        query.setCriteria(crit);
	String isCloudEnabled = String.valueOf(isCloud);
	Criteria criteria = new Criteria(Column.getColumn("AUDCustomReportSubModule", "IS_CLOUD"), isCloudEnabled, 0);
	criteria = criteria.or(new Criteria(Column.getColumn("AUDCustomReportSubModule", "REPORT_TYPE"), "Domain;Workgroup;Cloud", 0));
	query.setCriteria(criteria);
	query.addJoin(leftJoin);
        query.addSelectColumn(Column.getColumn("AUDCustomReportSubModule", "*"));
         query.addSelectColumn(Column.getColumn("AUDCustomReportModule", "*"));
        query.addSortColumn(new SortColumn(Column.getColumn("AUDCustomReportSubModule", "SUB_MODULE_ID"), true));
        DataObject dObj = CommonUtil.getPersistence().get(query);
        Iterator iter = dObj.getRows("AUDCustomReportModule");
        while (iter.hasNext()) {
            Row row = (Row) iter.next();
            HashMap<String,Object> map= new HashMap<String,Object>();
              map.put("name", rb.getString((String) row.get("MODULE_DISPLAY_NAME")));
              map.put("id", (Long) row.get("MODULE_ID"));
            map.put("tabId", (String) row.get("MODULE_NAME")+"_"+(Long) row.get("MODULE_ID"));
            map.put("tabIdh", "#"+(String) row.get("MODULE_NAME")+"_"+(Long) row.get("MODULE_ID"));
            map.put("list", getSubModuleEmber(dObj, (Long) row.get("MODULE_ID"),rb));
            l1.add(map);
        }
        return  l1;
    }
    
    /**
     * Returns the module's sub modules as a list of maps with translated display names. A sub
     * module that has children gets hasDropdown true and its children under list, and each row
     * visited is recorded in subModuleDetails.
     */
    private static ArrayList getSubModuleEmber(DataObject dObj, Long moduleId, AdventNetResourceBundle rb) throws Exception {
        LinkedHashMap<Long, HashMap> subModuleMap = new LinkedHashMap<Long, HashMap>();
        ArrayList l1 = new ArrayList();
        Iterator iter = dObj.getRows("AUDCustomReportSubModule", new Criteria(Column.getColumn("AUDCustomReportSubModule", "MODULE_ID"), moduleId, 0));
        while (iter.hasNext()) {
            Row row = (Row) iter.next();
            HashMap<String, Object> innerSubModule = new HashMap<String, Object>();
            String[] columns = new String[]{"TABLE_NAME", "CRITERIA_DATA_TYPE", "CRITERIA_VALUE", "CRITERIA_COLUMN", "MODULE_ID", "SUB_MODULE_DISPLAY_NAME", "SUB_MODULE_NAME", "SUB_MODULE_ID"};
            insertMapValuesEmber(innerSubModule, row, columns,rb);
            ArrayList l2 = getInnerSubModulesEmber(dObj, (Long) row.get("SUB_MODULE_ID"),rb);
            if(l2.size() > 0) {
                innerSubModule.put("hasDropdown",true);
                innerSubModule.put("list", l2);
            }
            l1.add(innerSubModule);
            subModuleMap.put((Long) row.get("SUB_MODULE_ID"), innerSubModule);
            subModuleDetails.put((Long) row.get("SUB_MODULE_ID"), row);
        }
        return l1;
    }

    /**
     * Recursive form of the child lookup. Children are returned both under INNER_SUB_MODULE_ID
     * and, when there are any, under list with hasDropdown true. Like the non-Ember version, it
     * assumes the parent links contain no cycle.
     */
    private static ArrayList getInnerSubModulesEmber(DataObject dObj, Long subModuleId, AdventNetResourceBundle rb ) throws Exception {
        ArrayList l1 = new ArrayList();
        LinkedHashMap<Long, HashMap> subModMap = new LinkedHashMap<Long, HashMap>();
        Iterator iter = dObj.getRows("AUDCustomReportSubModule", new Criteria(Column.getColumn("AUDCustomReportSubModule", "INNER_SUB_MODULE_ID"), subModuleId, 0));
        while (iter.hasNext()) {
            Row row = (Row) iter.next();
            HashMap<String, Object> innerSubModMap = new HashMap<String, Object>();
            String[] columns = new String[]{"TABLE_NAME", "CRITERIA_DATA_TYPE", "CRITERIA_VALUE", "CRITERIA_COLUMN", "MODULE_ID", "SUB_MODULE_DISPLAY_NAME", "SUB_MODULE_NAME", "SUB_MODULE_ID"};
            ArrayList l2=null;
            insertMapValuesEmber(innerSubModMap, row, columns,rb);
            if (row.get("INNER_SUB_MODULE_ID") != null) {
                l2 = getInnerSubModulesEmber(dObj, (Long) row.get("SUB_MODULE_ID"),rb);
                innerSubModMap.put("INNER_SUB_MODULE_ID", l2);
            }
            if(l2 != null && l2.size() > 0) {
                innerSubModMap.put("hasDropdown",true);
                innerSubModMap.put("list", l2);
            }
            subModuleDetails.put((Long) row.get("SUB_MODULE_ID"), row);
            subModMap.put((Long) row.get("SUB_MODULE_ID"), innerSubModMap);
            l1.add(innerSubModMap);
        }
        return l1;
    }

     /**
      * Copies the named columns as insertMapValues does, but replaces SUB_MODULE_DISPLAY_NAME with
      * its resource-bundle translation.
      */
     private static void insertMapValuesEmber(HashMap<String, Object> map, Row row, String[] columns, AdventNetResourceBundle rb) throws Exception {
        for (int i = 0; i < columns.length; i++) {
            if(columns[i].equals("SUB_MODULE_DISPLAY_NAME")){
                map.put(columns[i], rb.getString((String)row.get(columns[i])));
            }else{
             map.put(columns[i], row.get(columns[i]));
            }
        }
    }
      /**
       * Reads the future or the regular time-period table in descending TIME_PERIOD_ID order. The
       * same entries are returned in three shapes: parallel arrays, parallel lists, and name/value
       * maps under timeList. Index i in the arrays and lists refers to the same row.
       */
      public static HashMap<String, Object> getTimePeriodsEmber(AdventNetResourceBundle rb,boolean future) throws Exception {
        String selectedTable = future ? "AUDFutureTimePeriodLists":"AUDCustomReportTimePeriodLists";
        SelectQuery query = new SelectQueryImpl(Table.getTable(selectedTable));
        query.setCriteria((Criteria) null);
        query.addSelectColumn(Column.getColumn(selectedTable, "*"));
        query.addSortColumn(new SortColumn(Column.getColumn(selectedTable, "TIME_PERIOD_ID"), false));
        DataObject dObj = CommonUtil.getPersistence().get(query);
        int size = dObj.size(selectedTable);
        String[] clientValues = new String[size];
        String[] serverValues = new String[size];
        ArrayList<String> clientList=new ArrayList<String>();
        ArrayList<String> serverList=new ArrayList<String>();
         int i = 0;
        ArrayList<HashMap<String,String>> timeList=new ArrayList<HashMap<String,String>>();
        Iterator iter = dObj.getRows(selectedTable);
        while (iter.hasNext()) {
            Row row = (Row) iter.next();
            HashMap<String,String> map1=new HashMap<String,String>();
            clientValues[i] = rb.getString((String) row.get("TIME_DISPLAY_NAME"));
            serverValues[i] = (String) row.get("TIME_PERIOD");
            clientList.add(rb.getString((String) row.get("TIME_DISPLAY_NAME")));
            serverList.add((String) row.get("TIME_PERIOD"));
            map1.put("name", rb.getString((String) row.get("TIME_DISPLAY_NAME")));
            map1.put("value", rb.getString((String) row.get("TIME_PERIOD")));
            timeList.add(map1);
            i++;
        }
        HashMap<String, Object> timeMap = new HashMap<String, Object>();
        timeMap.put("clientValues", clientValues);
        timeMap.put("serverValues", serverValues);
        timeMap.put("clientList", clientList);
        timeMap.put("serverList", serverList);
        timeMap.put("timeList", timeList);
        return timeMap;
    }

    /**
     * Resolves the selection id from the module and the chosen sub modules, then loads the
     * matching columns with the BIGINT-cast query.
     */
    public static ArrayList<Object> getColumnListEmber(Long moduleId, ArrayList selectedSM, AdventNetResourceBundle rb ) throws Exception {
       
       Long columnSelectionId =  getColumnSelectionId(moduleId, selectedSM);
       return getColumnListEmber(columnSelectionId , rb);
    }
    /**
     * Loads one custom report with its sub module mapping rows and resolves the selection id from
     * the report's MODULE_ID and those sub modules. A report id with no matching row leaves
     * customRow null, and reading it throws NullPointerException.
     */
    public static Long getColumnSelectionId(Long customReportId, AdventNetResourceBundle rb) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("AUDCustomReports"));
        query.setCriteria(new Criteria(Column.getColumn("AUDCustomReports","CUSTOM_REPORT_ID"),customReportId,0));
        Join innerJoin = new Join("AUDCustomReports", "AUDCustomReportSubModuleMap", new String[]{"CUSTOM_REPORT_ID"}, new String[]{"CUSTOM_REPORT_ID"}, 2);
        query.addJoin(innerJoin);
        query.addSelectColumn(Column.getColumn("AUDCustomReports","*"));
        query.addSelectColumn(Column.getColumn("AUDCustomReportSubModuleMap","*"));
        DataObject dObj = CommonUtil.getPersistence().get(query);
        Row customRow = dObj.getRow("AUDCustomReports");
        ArrayList selectedSM = new ArrayList();
        Iterator iter = dObj.getRows("AUDCustomReportSubModuleMap");
        while (iter.hasNext()) {
            Row row = (Row) iter.next();
            selectedSM.add((Long) row.get("SUB_MODULE_ID"));
        }
        return getColumnSelectionId((Long) customRow.get("MODULE_ID"), selectedSM);
    }
    
    /**
     * Same resolution as in getColumnList. Entries may be of any type whose toString parses as a
     * long, so Long and String ids both work. An unloaded module id makes moduleDetail null and
     * throws NullPointerException.
     */
    public static Long getColumnSelectionId(Long moduleId, ArrayList selectedSM ) throws Exception {
       HashMap moduleDetail = getModuleDetail(moduleId);
       Long columnSelectionId = (Long)moduleDetail.get("COLUMN_SELECTION_ID");
       if( selectedSM.size() > 0) {
           ArrayList<Long> colSelIdList = new ArrayList<Long>(); 
           for ( int i=0; i < selectedSM.size(); i++ ) {
                if ( !colSelIdList.contains((Long)subModuleIdVsColSelId.get(Long.valueOf(selectedSM.get(i).toString())))) {
                    colSelIdList.add((Long)subModuleIdVsColSelId.get(Long.valueOf(selectedSM.get(i).toString())));
                }
            }
            columnSelectionId = (colSelIdList.size() == 1) ? (colSelIdList.get(0)) : getSelectionId(columnSelectionId,colSelIdList);
            logger.log( Level.INFO, "Column Selection Id list is " + colSelIdList );
        }
        return columnSelectionId;     
    }

    /**
     * Returns every column-mapping row stored for the given custom report.
     */
    public static DataObject getColumnMapDO(Long customReportId) throws Exception {
        DataObject dObj = CommonUtil.getPersistence().get("AUDCustomReportColumnsMapping", new Criteria(Column.getColumn("AUDCustomReportColumnsMapping", "CUSTOM_REPORT_ID"), customReportId, 0));
        return dObj;
    }

    public static ArrayList<Object> getColumnListEmber(Long columnSelectionId, AdventNetResourceBundle rb) throws Exception {
        // Same column filter as in getColumnList, except that both sides of the bit test are cast
        // to BIGINT, so the selection id is compared as a 64-bit integer.
        String query = queryBuilder(new String[]{"SELECT a.COLUMN_ID, COLUMN_NAME,COLUMN_DATA_TYPE,COLUMN_DISPLAY_NAME,COLUMN_SELECTION_ID,ELEMENT_ID,VISIBLE,SEARCHENABLED,SORTENABLED,DATE_FORMAT,TRANSFORMER,MANDATORY,BGCOLUMN,ESCAPE_HTML,EXPECTED_OBJECT_CLASS FROM AUDReportColumns a, (SELECT MAX(COLUMN_ID) AS COLUMN_ID FROM AUDReportColumns WHERE COLUMN_SELECTION_ID&CAST(", columnSelectionId.toString(),  " AS BIGINT)=CAST(", columnSelectionId.toString(), " AS BIGINT) GROUP BY COLUMN_NAME) as b WHERE a.COLUMN_ID=b.COLUMN_ID ORDER BY a.COLUMN_ID"});
        return getColumnList(query, rb);    
    }
    
     /**
      * Returns the SUB_MODULE_ID of every mapping row in the DataObject, in iteration order; an
      * object with no mapping rows gives an empty array.
      */
     public static JSONArray getSubModulesEmber(DataObject dObj) throws Exception {
        String subModuleIds=null;
        StringBuilder sb = new StringBuilder();
        JSONArray selectedSubModules = new JSONArray();
        if (dObj.size("AUDCustomReportSubModuleMap") > 0) {
            int i = 0;
            Iterator iterator = dObj.getRows("AUDCustomReportSubModuleMap");
            Row row;
            while (iterator.hasNext()) {
                row = (Row) iterator.next();
                if (i != 0) {
                    sb.append(";;;");
                }
                sb.append((Object) row.get("SUB_MODULE_ID"));
                selectedSubModules.put((Object) row.get("SUB_MODULE_ID"));
                i++;
            }
           subModuleIds= sb.toString();
        }
      return selectedSubModules;
    }
     
    /**
     * Returns translated name and id pairs for the matching categories. As a side effect, when a
     * row's name key is the My_Reports key, its id is stored in reportData under selectedFolder,
     * so reportData must not be null if that row can appear.
     */
    public static ArrayList<HashMap<String, Object[]>> getReportCategoriesEmber(AdventNetResourceBundle rb, Long loginId, JSONObject reportData) throws Exception {
        HashMap<String, Object[]> categoryMap = new HashMap<String, Object[]>();
        SelectQuery query = new SelectQueryImpl(Table.getTable("AUDReportCategories"));
        Join join = new Join(Table.getTable("AUDReportCategories"), Table.getTable("AUDReports"), new String[]{"REPORT_CATEGORY_ID"}, new String[]{"REPORT_CATEGORY_ID"}, 1);
        Criteria criteria = new Criteria(Column.getColumn("AUDReportCategories", "ACTION_ID"), null, 0);
        criteria = criteria.and(new Criteria(Column.getColumn("AUDReportCategories", "REPORT_CATEGORY_ID"), new Long[]{61l,69l},15));
        if (loginId != null) {
            criteria=criteria.and(new Criteria(Column.getColumn("AUDReports", "LOGIN_ID"), loginId, 0));
        }
        // Category 7 is added through or after the other conditions.
        criteria = criteria.or(new Criteria(Column.getColumn("AUDReportCategories", "REPORT_CATEGORY_ID"), Integer.valueOf(7), 0));
        query.addJoin(join);
        query.setCriteria(criteria);
        query.addSelectColumn(Column.getColumn("AUDReportCategories", "*"));
        DataObject dObj = CommonUtil.getPersistence().get(query);
        int size = dObj.size("AUDReportCategories");
        String[] clientValues = new String[size];
        Long[] serverValues = new Long[size];
        int i = 0;
        ArrayList<HashMap<String,Object[]>> reportCategoryList=new ArrayList<HashMap<String,Object[]>>();
        Iterator iter = dObj.getRows("AUDReportCategories");
        while (iter.hasNext()) {
            Row row = (Row) iter.next();
            HashMap map1=new HashMap();
            clientValues[i] = rb.getString((String) row.get("NAME"));
            serverValues[i] = (Long) row.get("REPORT_CATEGORY_ID");
            map1.put("name", rb.getString((String) row.get("NAME")));
            map1.put("value", (Long) row.get("REPORT_CATEGORY_ID"));
            if( row.get("NAME").toString().equals("adap.AUDReportCategories.name.My_Reports") ) {
                reportData.put("selectedFolder", serverValues[i]);
            }
            reportCategoryList.add(map1);
            i++;
        }
        categoryMap.put("clientValues", clientValues);
        categoryMap.put("serverValues", serverValues);
        return reportCategoryList;
    }

     /**
      * Sorts ';'-separated tokens into two groups. Tokens containing '{' go to GUID_VALUE, joined
      * with ';', and the others go to STRING_VALUE, joined with ','. For example, "a;b;{x}" gives
      * STRING_VALUE "a,b" and GUID_VALUE "{x}". This is the map shape the map-based condition
      * builders above read.
      */
     public static HashMap<String, Object> getCriteriaValues(String inputValStr) throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        String[] values = inputValStr.split(";");
        String temp = "";
        String guidStr = "";
        String valStr = "";         
        for (int i = 0; i < values.length; i++) {
            temp = values[i];
            if (temp.indexOf("{") == -1) {
                valStr = valStr == "" ? temp : valStr + "," + temp;
            } else {
                guidStr = guidStr == "" ? temp : guidStr + ";" + temp;
            }
        }
        map.put("GUID_VALUE", guidStr);
        map.put("STRING_VALUE", valStr);
        return map;
     }
    
}
