/*
 * Reads and caches the custom-view (CV) setup that audit reports use, from AUDReportCVMapping,
 * AUDCVConfig, AUDColumnConfiguration and their related tables. A singleton, created lazily, holds
 * two in-memory maps: one from report id to CV id and one from CV id to a list of report ids. The
 * constructor loads both maps, the lookup methods reload a map while it is null, and the add and
 * delete methods patch the maps after the mapping tables change. The other methods query the
 * database directly. They build DataObjects or lists of per-column HashMaps, or write column
 * visibility and order back. Most methods catch every exception, print its stack trace and return
 * whatever they had built so far.
 */
package com.adventnet.sym.adsm.auditing.server.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AUDCustomViewAPI {

    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
   
    /**
     * The one shared instance, set only by getInstance.
     */
    private static AUDCustomViewAPI customViewAPI = null;
    /**
     * Maps a report id to its CV id. getReportCVIds builds it from AUDReportCVMapping joined to
     * AUDMonitorReportMap, addCvIdInMap adds to it and deleteCvIdInMap removes from it.
     */
    private HashMap cvIdMap = null;
    /**
     * Maps a CV id to an ArrayList of report ids. getCvIdReportIds builds it and addCvIdReportId
     * appends to it.
     */
    private HashMap cvIdReportIdsMap = null;

    /**
     * Each loader assigns a new empty map before it queries. A failed query therefore leaves an
     * empty or partly filled map, not null, and the lazy reloads in the lookup methods will not
     * run again for that map.
     */
    private AUDCustomViewAPI() {
        try {
            if (cvIdMap == null) // to bring back in memory 
                getReportCVIds();
            
            if (cvIdReportIdsMap == null)
                getCvIdReportIds();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The first null check skips locking once the instance exists. The second check, inside the
     * lock, makes sure that only one of two racing threads constructs it.
     */
    public static AUDCustomViewAPI getInstance() {
        //DCL Double checked locking.
        if (customViewAPI == null) {
            synchronized (AUDCustomViewAPI.class) {
                if (customViewAPI == null)//Double checking for new instance
                {
                    customViewAPI = new AUDCustomViewAPI();
                }

            }
        }
        return customViewAPI;
    }

    public DataObject getCustomViewDO(Long cvId) {
        // Wraps the single id in an array so both overloads share one query.
        return getCustomViewDO(new Long[] {cvId});        
    }    
   
    /**
     * Fetches the AUDCVConfig rows for all the given CV ids, together with rows from the six
     * related tables named in the second list. Returns null if the fetch throws.
     */
    public DataObject getCustomViewDO(Object[] cvId) {
        DataObject dataObject = null;
        try {
            ArrayList<String> cvTableList = new ArrayList<String>();
            cvTableList.add("AUDCVConfig");
            cvTableList.add("AUDSQLQuery");
            cvTableList.add("AUDUnionQuery");
            cvTableList.add("AUDTableViewConfig");
            cvTableList.add("AUDColumnConfiguration");
            cvTableList.add("AUDGraphOptions");
            cvTableList.add("AUDUnionQueryVsOUPattern");

            ArrayList<String> leftJoinList = new ArrayList<String>();
            leftJoinList.add("AUDSQLQuery");
            leftJoinList.add("AUDUnionQuery");
            leftJoinList.add("AUDTableViewConfig");
            leftJoinList.add("AUDColumnConfiguration");
            leftJoinList.add("AUDGraphOptions");
            leftJoinList.add("AUDUnionQueryVsOUPattern");

            // The whole id array is passed as the criteria value on AUDCVConfig.CV_ID.
            Criteria criteria = new Criteria(Column.getColumn("AUDCVConfig", "CV_ID"), cvId, 8);
            dataObject = CommonUtil.getPersistence().get(cvTableList, leftJoinList, criteria);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataObject;
    }

    /**
     * Reads the database directly, bypassing cvIdMap. Returns null when the report has no mapping
     * row or the query fails. With several rows, only the row that getRow returns is used.
     */
    public Long getReportCVId(Long reportId) {
        Long cvId = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDReportCVMapping", "AUDIT_REPORT_ID"), reportId, 0);
            DataObject dataObject = CommonUtil.getPersistence().get("AUDReportCVMapping", criteria);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getRow("AUDReportCVMapping");
                cvId = (Long) row.get("CV_ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cvId;
    }

    /**
     * Loads the report id to CV id map from the database.
     */
    public void getReportCVIds() {
        // The existing map is replaced, not cleared, so a reader holding the old map keeps its old
        // contents.
        try {
            cvIdMap = new HashMap();
            Table reportCvMapTable = Table.getTable("AUDReportCVMapping");           
            Table monitorMapTable = Table.getTable("AUDMonitorReportMap");

            SelectQuery sq = new SelectQueryImpl(reportCvMapTable);
            // AUDReportCVMapping is joined to AUDMonitorReportMap on AUDIT_REPORT_ID.
            Join monitorReportMapJoin = new Join(reportCvMapTable, monitorMapTable, new String[]{"AUDIT_REPORT_ID"}, new String[]{"AUDIT_REPORT_ID"}, 2);
            sq.addJoin(monitorReportMapJoin);
            // Only AUDReportCVMapping columns are selected, so the loop below reads rows of that
            // table alone.
            sq.addSelectColumn(Column.getColumn("AUDReportCVMapping", "*"));
            DataObject reportCvMapDataObject = CommonUtil.getPersistence().get(sq);
            Iterator reportCvMapIterator = reportCvMapDataObject.getRows("AUDReportCVMapping");

            while (reportCvMapIterator.hasNext()) {
                Row reportCvMapRow = (Row) reportCvMapIterator.next();
                // If a report has several mapping rows, each put overwrites the last, so the last
                // row read wins.
                cvIdMap.put(reportCvMapRow.get("AUDIT_REPORT_ID"), (Long) reportCvMapRow.get("CV_ID"));                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the CV id to report ids map from the database.
     */
    public void getCvIdReportIds() {
        try {
            // Unlike cvIdMap, this map is built from AUDReportCVMapping alone, with no join.
            cvIdReportIdsMap = new HashMap();
            Table reportCvMapTable = Table.getTable("AUDReportCVMapping");          
            
            SelectQuery sq = new SelectQueryImpl(reportCvMapTable);            
            sq.addSelectColumn(Column.getColumn("AUDReportCVMapping", "*"));
            
            DataObject reportCvMapDataObject = CommonUtil.getPersistence().get(sq);
            Iterator reportCvMapIterator = reportCvMapDataObject.getRows("AUDReportCVMapping");

            while (reportCvMapIterator.hasNext()) {
                Row reportCvMapRow = (Row) reportCvMapIterator.next();
                // Groups report ids by CV_ID. For example, rows (r1, cv5), (r2, cv5) and (r3, cv7)
                // give {5: [r1, r2], 7: [r3]}.
                ArrayList reportIds = (ArrayList)cvIdReportIdsMap.get(reportCvMapRow.get("CV_ID"));
                if (reportIds == null)
                    reportIds = new ArrayList();
                
                reportIds.add((Long) reportCvMapRow.get("AUDIT_REPORT_ID"));
                
                // Putting an existing list back is harmless; it matters only when the list was
                // just created.
                cvIdReportIdsMap.put(reportCvMapRow.get("CV_ID"), reportIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Appends reportId to the cached list of every CV it maps to. There is no containment check,
     * so calling this twice for the same report stores the id twice. If cvIdReportIdsMap is still
     * null, the resulting exception is caught and printed.
     */
    public void addCvIdReportId(Long reportId) {
        try{
            DataObject d = DataObjectUtill.getDataObject("AUDReportCVMapping", "AUDIT_REPORT_ID", reportId, 0);
            if(!d.isEmpty()) {                
                Iterator<Row> it = d.getRows("AUDReportCVMapping");
                while(it.hasNext()) {
                    Row r = it.next();
                    Long cvId = r.getLong("CV_ID");
                    ArrayList reportIds = (ArrayList)cvIdReportIdsMap.get(cvId);
                    if (reportIds == null)
                        reportIds = new ArrayList();
                
                    reportIds.add(reportId);
                
                    cvIdReportIdsMap.put(cvId, reportIds);
                }
            }    
        }catch(Exception e){
            e.printStackTrace();
        }        
    }

    /**
     * Returns the CV id for the report from the in-memory map, loading the map
     * if needed. Returns null if the report is not in the map.
     */
    public Long getReportCVIdInMap(Long auditReportId) {
        // Lazy load: runs only while the map is null.
        try {
            if(cvIdMap == null) // to bring back in memory 
                getReportCVIds();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null for a report id that is not a key, including a report that has no monitor
        // mapping.
        return (Long) cvIdMap.get(auditReportId);
    }

    
    /**
     * Returns the report ids for the CV id from the in-memory map, loading the
     * map if needed. Returns null if the CV id is not in the map.
     */
    public ArrayList getReportIdFromCvIdMap(Long cvId) {
        try {
            // Lazy load: runs only while the map is null.
            if(cvIdReportIdsMap == null) // to bring back in memory 
                getCvIdReportIds();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cached list itself is returned, so a caller that changes it also changes the map.
        return (ArrayList) cvIdReportIdsMap.get(cvId);
    }
    
    /**
     * Adds a report only when cvIdMap is already loaded. Otherwise it does nothing, and a later
     * lazy load reads the new mapping from the database.
     */
    public void addCvIdInMap(Long auditReportId) {
        try {
            if (cvIdMap != null) {

                Table reportCvMapTable = Table.getTable("AUDReportCVMapping");
                SelectQuery sq = new SelectQueryImpl(reportCvMapTable);
                Criteria crit = new Criteria(Column.getColumn("AUDReportCVMapping", "AUDIT_REPORT_ID"), auditReportId, 0);

                sq.setCriteria(crit);
                sq.addSelectColumn(Column.getColumn("AUDReportCVMapping", "*"));
                DataObject reportCvMapDataObject = CommonUtil.getPersistence().get(sq);
                Iterator iterator = reportCvMapDataObject.getRows("AUDReportCVMapping");

                // Starts at 0, so a report with no mapping row is still stored, with CV id 0,
                // rather than left out. With several rows the last one wins.
                Long cvId = 0l;
                while (iterator.hasNext()) {
                    Row r = (Row) iterator.next();
                    cvId = (Long) r.get("CV_ID");
                }
                cvIdMap.put(auditReportId, cvId);
                // Keeps the reverse map in step, but only on this path where cvIdMap is loaded.
                addCvIdReportId(auditReportId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Takes a monitor id, resolves it to its report id and removes only that entry from cvIdMap.
     * cvIdReportIdsMap is left unchanged.
     */
    public void deleteCvIdInMap(Long monitorId){
        try {
            if (cvIdMap != null) {
                Long auditReportId = getReportId(monitorId);
                cvIdMap.remove(auditReportId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
        
    /**
     * Returns 0 when the monitor has no row or the query fails. With several rows the last
     * AUDIT_REPORT_ID read wins.
     */
    public Long getReportId(Long monitorId){
        Long reportId = 0l;
        try{
            Table monitorReportMapTable = Table.getTable("AUDMonitorReportMap");
            SelectQuery sq = new SelectQueryImpl(monitorReportMapTable);
            Criteria crit = new Criteria(Column.getColumn("AUDMonitorReportMap", "MONITOR_ID"),monitorId, 0);
            sq.setCriteria(crit);
            sq.addSelectColumn(Column.getColumn("AUDMonitorReportMap", "*"));
            DataObject reportCvMapDataObject = CommonUtil.getPersistence().get(sq);
            Iterator<Row> iterator = reportCvMapDataObject.getRows("AUDMonitorReportMap");
            while (iterator.hasNext()) {
                Row r = iterator.next();
                reportId = (Long)r.get("AUDIT_REPORT_ID");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return reportId;
    }

    /**
     * A narrower form of getCustomViewDO: one CV id and only the config, SQL query and graph
     * option tables. Returns null on failure.
     */
    public DataObject getGraphDO(Long cvId) {
        DataObject dataObject = null;
        try {
            ArrayList<String> cvTableList = new ArrayList<String>();
            cvTableList.add("AUDCVConfig");
            cvTableList.add("AUDSQLQuery");
            cvTableList.add("AUDGraphOptions");

            ArrayList<String> leftJoinList = new ArrayList<String>();
            leftJoinList.add("AUDSQLQuery");
            leftJoinList.add("AUDGraphOptions");

            Criteria criteria = new Criteria(Column.getColumn("AUDCVConfig", "CV_ID"), cvId, 0);
            dataObject = CommonUtil.getPersistence().get(cvTableList, leftJoinList, criteria);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataObject;
    }
   
    /**
     * Passes false for both removeUniqueId and restoreRequestEnabled.
     */
    public ArrayList getVisibleColumnList(Long cvId, Boolean visible, boolean isMandatory, List<String> columnNameList, boolean isAlertThreshold) {
        return getVisibleColumnList(cvId, visible, isMandatory, columnNameList, isAlertThreshold, false, false); 
    }
    
    /**
     * Passes false for restoreRequestEnabled, so removeUniqueId alone decides the UNIQUE_ID
     * filter.
     */
    public ArrayList getVisibleColumnList(Long cvId, Boolean visible, boolean isMandatory, List<String> columnNameList, boolean isAlertThreshold, boolean removeUniqueId) {
        return getVisibleColumnList(cvId, visible, isMandatory, columnNameList, isAlertThreshold, removeUniqueId, false);
    }
    
    /**
     * Builds the CV_ID criteria and a separate criteria1 for visibility, then joins them with
     * and(). Every condition added to criteria1 is therefore grouped apart from the CV_ID
     * condition.
     */
    public ArrayList getVisibleColumnList(Long cvId, Boolean visible, boolean isMandatory, List<String> columnNameList, boolean isAlertThreshold, boolean removeUniqueId, boolean restoreRequestEnabled) {
        ArrayList columnList = new ArrayList();
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDColumnConfiguration", "CV_ID"), cvId, 0);
            Criteria criteria1 = new Criteria(Column.getColumn("AUDColumnConfiguration", "VISIBLE"), visible, 0);
             
            // A MANDATORY condition is added only when isMandatory is false, so passing true
            // leaves mandatory status out of the filter.
            if(!isMandatory){
                criteria1 = criteria1.and(Column.getColumn("AUDColumnConfiguration", "MANDATORY"), isMandatory, 0);
            }
                   
            // For alert thresholds, two COLUMNALIAS conditions, for FORMAT_MESSAGE and REMARKS,
            // are or-ed into criteria1 so those rows can pass next to the VISIBLE condition. A
            // BGCOLUMN condition is also added to the CV_ID side.
            if(isAlertThreshold){
            criteria1 = criteria1.or(Column.getColumn("AUDColumnConfiguration", "COLUMNALIAS"), "FORMAT_MESSAGE", 0);
            criteria1 = criteria1.or(Column.getColumn("AUDColumnConfiguration", "COLUMNALIAS"), "REMARKS", 0);
            criteria = criteria.and(Column.getColumn("AUDColumnConfiguration", "BGCOLUMN"), false, 0);
            }

            Criteria checkCrit = null;
            // The UNIQUE_ID alias condition is built only when removeUniqueId is set and
            // restoreRequestEnabled is not. Otherwise checkCrit stays null.
            if(!restoreRequestEnabled && removeUniqueId) {
                checkCrit = new Criteria(Column.getColumn("AUDColumnConfiguration", "COLUMNALIAS"),"UNIQUE_ID", 1);
            }        
            criteria = criteria.and(criteria1).and(checkCrit);
            Table table = Table.getTable("AUDColumnConfiguration");
            SelectQuery query = new SelectQueryImpl(table);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("AUDColumnConfiguration", "*"));
            // Rows come back ordered by COLUMNINDEX, so the list follows the display order.
            query.addSortColumn(new SortColumn(Column.getColumn("AUDColumnConfiguration", "COLUMNINDEX"), true));
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            if (!dataObject.isEmpty()) {
                Iterator<?> iterator = dataObject.getRows("AUDColumnConfiguration");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();                   
                    
                    // For alert thresholds, a REMARKS row is dropped unless its TABLEALIAS is
                    // null, AUDLOGONINFO or AUDADFSLOGONLOGOFFINFO. For example, a REMARKS row
                    // with alias AUDLOGONINFO is kept.
                    if(isAlertThreshold){
                        String tableName = (String)row.get("TABLEALIAS");
                        if(tableName != null && !tableName.equalsIgnoreCase("AUDLOGONINFO") && !tableName.equalsIgnoreCase("AUDADFSLOGONLOGOFFINFO")){
                            String columnName = (String)row.get("COLUMNALIAS");
                            if(columnName.equalsIgnoreCase("REMARKS")){
                            	continue;
                            }
                        }
                    }
                    HashMap columnDetailsMap = new HashMap();
                    List columnsToAdd;
                    // A non-null columnNameList limits each map to those keys. With null, every
                    // column of the row is copied.
                    if(columnNameList != null ){
                    	columnsToAdd = columnNameList ;
                    }else {
                    	columnsToAdd = row.getColumns() ;
                    }
                    for (Iterator iterator2 = columnsToAdd.iterator(); iterator2.hasNext();) {
                        String columnName = (String) iterator2.next();
                        // A stored DATE_FORMAT of TIMESTAMP, in any letter case, is replaced by
                        // TimeUtil.getDateFormat(). Any other value is passed through as stored.
                        if (columnName.equals("DATE_FORMAT") && row.get(columnName) != null && ((String) row.get(columnName)).equalsIgnoreCase("TIMESTAMP")) {
                            columnDetailsMap.put(columnName, TimeUtil.getDateFormat());
                        } else {
                            columnDetailsMap.put(columnName, row.get(columnName));
                        }
                    }
                    columnList.add(columnDetailsMap);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return columnList;
    }  
    
    /**
     * Passing true for isMandatory means no MANDATORY condition, null means all columns, and no
     * alert-threshold or UNIQUE_ID filtering is applied.
     */
    public ArrayList getVisibleColumnList(Long cvId, Boolean visible) {
        return getVisibleColumnList(cvId, visible, true, null, false, false,false);             
    }

    /**
     * Keeps UNIQUE_ID rows.
     */
    public ArrayList getAllColumns(Long cvId) {
        return getAllColumns(cvId, false);
    }
    
    /**
     * Returns every column configuration of the CV, whatever its visibility, ordered by
     * COLUMNINDEX. It applies the same DATE_FORMAT substitution as getVisibleColumnList and
     * returns an empty list on failure.
     */
    public ArrayList getAllColumns(Long cvId, boolean removeUniqueId) {
        ArrayList columnList = new ArrayList();
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDColumnConfiguration", "CV_ID"), cvId, 0);
            if(removeUniqueId) {
               criteria = criteria.and(new Criteria(Column.getColumn("AUDColumnConfiguration", "COLUMNALIAS"),"UNIQUE_ID", 1));
            }
            Table table = Table.getTable("AUDColumnConfiguration");
            SelectQuery query = new SelectQueryImpl(table);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("AUDColumnConfiguration", "*"));
            query.addSortColumn(new SortColumn(Column.getColumn("AUDColumnConfiguration", "COLUMNINDEX"), true));
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            if (!dataObject.isEmpty()) {
                Iterator<?> iterator = dataObject.getRows("AUDColumnConfiguration");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                
                    HashMap columnDetailsMap = new HashMap();
                    List list = row.getColumns();
                    for (Iterator iterator2 = list.iterator(); iterator2.hasNext();) {
                        String columnName = (String) iterator2.next();
                        if (columnName.equals("DATE_FORMAT") && row.get(columnName) != null && ((String) row.get(columnName)).equalsIgnoreCase("TIMESTAMP")) {
                            columnDetailsMap.put(columnName, TimeUtil.getDateFormat());
                        } else {
                            columnDetailsMap.put(columnName, row.get(columnName));
                        }
                    }
                    columnList.add(columnDetailsMap);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return columnList;
    }    
    
    /**
     * Copies every column of the AUDTableViewConfig row that getRow returns into a map keyed by
     * column name. Returns an empty map when no row exists or the query fails.
     */
    public HashMap<String, Object> getTableViewConfig(Long cvId) {
        HashMap<String, Object> tableViewConfig = new HashMap<String, Object>();
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, 0);
            DataObject dataObject = CommonUtil.getPersistence().get("AUDTableViewConfig", criteria);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getRow("AUDTableViewConfig");
                List columnList = row.getColumns();
                for (Object object : columnList) {
                    String column = (String) object;
                    tableViewConfig.put(column, row.get(column));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tableViewConfig;
    }
    /**
     * Resets the visibility and column index of every column of the custom view
     * to their default values.
     */
    public void setToDefaultColumn(Long cvID) {
        try {
            // toString is called on DEFAULTCOLUMNINDEX and DEFAULTVISIBLE, so a null default in
            // any row throws. Because the update call comes after the loop, nothing is then
            // written at all.
            Criteria c = new Criteria(Column.getColumn("AUDColumnConfiguration", "CV_ID"), cvID, 0);
            DataObject dObj = CommonUtil.getPersistence().get("AUDColumnConfiguration", c);
             // Get rows of the DataObject               
            if (dObj.isEmpty() == false) {
                Iterator it = dObj.getRows("AUDColumnConfiguration", (Criteria) null);//Optional Criteria for rows retrieval
                while (it.hasNext()) {
                    //Get the row of the DataObject                                 
                    Row s = (Row) it.next();
                    //Updating the attribute value of the row
                    int defaultColumnIndexValue = Integer.parseInt(s.get("DEFAULTCOLUMNINDEX").toString());
                    boolean defaultVisible = Boolean.parseBoolean(s.get("DEFAULTVISIBLE").toString());
                    s.set("VISIBLE", defaultVisible);
                    s.set("COLUMNINDEX", defaultColumnIndexValue);
                    //Updating the row in DataObject
                    dObj.updateRow(s);
                }
            }
            // Runs even when no rows were found, so an empty DataObject is passed to update.
            CommonUtil.getPersistence().update(dObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the given columns visible in the given order and places the
     * remaining columns after them, hiding those that are not background
     * columns. With no columns given, all non-mandatory columns are made
     * visible. Always returns false.
     */
    public boolean updateColumnList(Long cvID, Long[] visibleColumns) {
        // Never reassigned.
        boolean updated = false;
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDColumnConfiguration", "CV_ID"), cvID, 0);
            
            //To not consider checkbox as the viewcolumns:
            Criteria ignoreCheckBoxCriteria = (new Criteria(Column.getColumn("AUDColumnConfiguration", "VIEWNAME"), null, 0)).
                    or(new Criteria(Column.getColumn("AUDColumnConfiguration", "VIEWNAME"), "isCheckBox", 1));
            criteria = criteria.and(ignoreCheckBoxCriteria);
            
            if (visibleColumns == null) {
                // Used only when no id list is given: this MANDATORY condition limits which rows
                // get VISIBLE set to true below.
                criteria = criteria.and(new Criteria(Column.getColumn("AUDColumnConfiguration", "MANDATORY"), true, 1));
            }
            DataObject dataObject = CommonUtil.getPersistence().get("AUDColumnConfiguration", criteria);
            if (visibleColumns != null) {
                for (int i = 0; i < visibleColumns.length; i++) {

                    Long columnConfId = visibleColumns[i];//get the column id
                    Criteria columnCriteria = new Criteria(Column.getColumn("AUDColumnConfiguration", "COLUMN_CONF_ID"), columnConfId, 0);
                    // The row is looked up inside the fetched DataObject. An id from another CV,
                    // or from a filtered-out checkbox column, finds nothing and is skipped.
                    Row row = dataObject.getRow("AUDColumnConfiguration", columnCriteria);
                    if (row != null) {
                        // Positions are 1-based and follow the array order. The position of a
                        // skipped id is still used up: for [12, 99, 7] with 99 not found, 12 gets
                        // 1, 7 gets 3 and the rest start at 4.
                        row.set("COLUMNINDEX", i + 1);
                        row.set("VISIBLE", true);
                        dataObject.updateRow(row);
                    }
                }
                // The rest of the columns are numbered after every slot of the array, found or
                // not.
                int j = visibleColumns.length + 1;
                //set the rest of the columns
                Iterator iterator = dataObject.getRows("AUDColumnConfiguration");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    Long columnConfId = (Long) row.get("COLUMN_CONF_ID");
                    Boolean bgcolumn = (Boolean) row.get("BGCOLUMN");
                    // Each row is checked against the whole array by a linear search, so this loop
                    // does rows times ids comparisons.
                    if (!isIdPresent(columnConfId, visibleColumns)) {
                        row.set("COLUMNINDEX", j++);
                        // Background columns keep their current visibility and only move position.
                        // bgcolumn is unboxed here.
                        if (!bgcolumn) {
                            row.set("VISIBLE", false);
                        }
                        dataObject.updateRow(row);
                    }
                }
            } else {
                // Sets VISIBLE on every fetched row at once, without changing any COLUMNINDEX.
                dataObject.set("AUDColumnConfiguration", "VISIBLE", true);
            }

            // A single update call writes all the row changes made above.
            CommonUtil.getPersistence().update(dataObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updated;
    }

    //Checks whether the id is present in the passed array by a linear search.
    public boolean isIdPresent(Long id, Long[] ids) {
        // Throws on a null id or a null array. The loop returns as soon as a match is found.
        boolean present = false;
        for (Long candidateId : ids) {
            if (id.equals(candidateId)) {
                return true;
            }
        }
        return present;
    }
    
    /**
     * Returns the CV ids mapped to the given report, each with its CV name.
     */
    public ArrayList<HashMap<String, Object>> getReportCVIdArray(Long reportId) {
        ArrayList<HashMap<String, Object>> countResultList = new ArrayList<HashMap<String, Object>>();
        // i always equals the list size, so add(i, ...) appends.
        int i = 0;
        Long cvID = 0l;
        String name = null;
        try {
            String tableName = "AUDReportCVMapping";
            SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
            Criteria criteria = new Criteria(Column.getColumn(tableName, "AUDIT_REPORT_ID"), reportId, 0);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn(tableName, "AUDIT_REPORT_ID"));
            query.addSelectColumn(Column.getColumn(tableName, "CV_ID"));
            // Ordered by CV_ID, so the list comes out in CV id order.
            query.addSortColumn(new SortColumn(Column.getColumn(tableName, "CV_ID"), true));

            DataObject dataObject = CommonUtil.getPersistence().get(query);
            if (dataObject.isEmpty() == false) {
                Iterator iterator = dataObject.getRows(tableName);
                while (iterator.hasNext()) {
                    HashMap<String, Object> countMap = new HashMap<String, Object>();
                    Row row = (Row) iterator.next();
                    cvID = (Long) row.get("CV_ID");
                    countMap.put("cvID", cvID);
                    // One getCustomViewDO query per mapping row.
                    DataObject dataObj = getCustomViewDO(cvID);
                    // The map has no "name" key when the CV has no AUDCVConfig row. If
                    // getCustomViewDO returned null, the exception here ends the loop and the list
                    // built so far is returned.
                    if (dataObj.size("AUDCVConfig") > 0) {
                        Row descRow = dataObj.getRow("AUDCVConfig");
                        name = (String) descRow.get("CV_NAME");
                        countMap.put("name", name);
                    }
                    countResultList.add(i, countMap);
                    i++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countResultList;
    }
    
    /**
     * Gives one CV the same single-entry list shape as getReportCVIdArray. This method has no
     * catch of its own.
     */
    public ArrayList<HashMap<String, Object>> getCMReportCvId(Long cvId) throws DataAccessException {
        ArrayList<HashMap<String, Object>> countResultList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> countMap = new HashMap<String, Object>();
        countMap.put("cvID", cvId);
        DataObject dataObj = getCustomViewDO(cvId);
        if (dataObj.size("AUDCVConfig") > 0) {
            Row descRow = dataObj.getRow("AUDCVConfig");
            String name = (String) descRow.get("CV_NAME");
            countMap.put("name", name);
        }
        countResultList.add(0, countMap);
        return countResultList;
    }
     /**
      * Like getAllColumns(cvId, false), but copies DATE_FORMAT as stored, with no TIMESTAMP
      * substitution.
      */
     public ArrayList getColumnList(Long cvId) {
        ArrayList columnList = new ArrayList();
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDColumnConfiguration", "CV_ID"), cvId, 0);
            Table table = Table.getTable("AUDColumnConfiguration");
            SelectQuery query = new SelectQueryImpl(table);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("AUDColumnConfiguration", "*"));
            query.addSortColumn(new SortColumn(Column.getColumn("AUDColumnConfiguration", "COLUMNINDEX"), true));
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            if (dataObject.isEmpty() == false) {
                Iterator iterator = dataObject.getRows("AUDColumnConfiguration");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                                 
                    HashMap columnDetailsMap = new HashMap();
                    List list = row.getColumns();
                    for (Iterator iterator2 = list.iterator(); iterator2.hasNext();) {
                        String columnName = (String) iterator2.next();
                        columnDetailsMap.put(columnName, row.get(columnName));

                    }
                    columnList.add(columnDetailsMap);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return columnList;
    }
}
