/*
 * Builds the JSON that the archive admin screens render, and moves the archive task's daily run
 * time. getGraphData turns a size map into chart points. categoryInfoTableCreator and
 * deleteSummaryTableCreator each return an array of tab objects; every tab holds tabInputParams
 * plus tabData, whose rows are lists of cells built by columnMap, and both methods take their
 * period lists from getTimeMap. getSchedulerRunTime and updateSchedulerInterval read and write
 * TIME_OF_DAY on the Calendar row of one schedule found through the same fixed lookup key. All
 * visible text comes from the shared static bundle RB.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin.preserve.archive;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.reports.customreport.CustomReportUtil;
import com.adventnet.sym.adsm.common.server.admin.DiskSpaceAnalysis;
import com.adventnet.sym.adsm.common.server.dataengine.DEStatusTask;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mysql.tools.ChangeDBServer;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.adventnet.sym.adsm.common.server.util.SchedulerUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.adventnet.taskengine.util.ScheduleUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance fields; every method works only from its arguments, the database and the
 * static bundle RB.
 */
public class ArchiveUtil
{
    /**
     * Loaded once when the class initialises. Every label, message and column display name below
     * is resolved through it.
     */
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
    private static Logger logger = Logger.getLogger(ArchiveUtil.class.getSimpleName());
   
    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches this nested class, and
     * JVM class initialisation runs that creation only once.
     */
    private static class InstanceHolder
    {
        public static final ArchiveUtil INSTANCE = new ArchiveUtil();
    }

    /**
     * Gets instance.
     * @return the instance
     */
    public static ArchiveUtil getInstance()
    {
        return InstanceHolder.INSTANCE;
    }
    /**
     * Emits one chart point per map entry, in the map's iteration order, so a LinkedHashMap keeps
     * the caller's slice order. The key's prefix picks the colour and the localized label: keys
     * starting with "Live Data" or "Active Archive" get their own, and any other key is treated as
     * deep archive.
     */
    public JSONArray getGraphData(LinkedHashMap<String,Object> sizeData,Long totalSize)
    {
        JSONArray seriesData = new JSONArray();
        try
        {
            for(Map.Entry<String,Object> sizeEntry : sizeData.entrySet())
            {
                JSONObject dataPoint = new JSONObject();
                String color ;
                String name = sizeEntry.getKey();
                // Each value must be a Long. Any other type throws ClassCastException, which the
                // catch below swallows, so the caller gets only the points built before that
                // entry.
                Long pointLabel=(Long)sizeEntry.getValue();
               
                if(name.startsWith("Live Data"))
                {
                    color = "#0b295c";
                    name = RB.getString("adap.admin.archive.chart.live_data");
                }
                else if(name.startsWith("Active Archive"))
                {
                    color = "#87b4e7";
                    name = RB.getString("adap.admin.archive.chart.active_archive");
                }
                else
                {
                    color = "#c5c5c5";
                    name = RB.getString("adap.admin.archive.chart.deep_archive");
                }
                dataPoint.put("color", color);      
                // The label is the localized name plus the formatted size, e.g. the deep-archive
                // name, " - ", then CommonUtil.getSizeStr(2048) for 2048 bytes. y keeps the raw
                // byte count for the chart to scale by.
                dataPoint.put("name", name +" - " + CommonUtil.getSizeStr(pointLabel));
                dataPoint.put("y", pointLabel);
                seriesData.put(dataPoint);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return seriesData;
    }
        /**
         * Returns TIME_OF_DAY from the first Calendar row of the archive schedule. It returns null
         * when that schedule has no Calendar row, and 0 when any step throws, including the id
         * lookup or the parse.
         */
        public Long getSchedulerRunTime(){
        try{
                      
            Long scheduleId =  (Long) DBObjectUtil.getUVHValues("Schedule","Schedule:schedule_id:UVH@3577");
                    Criteria crit = new Criteria(Column.getColumn("Calendar", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL);
                    DataObject dataObject = CommonUtil.getPersistence().get("Calendar", crit);
                    if(dataObject.isEmpty())
                    {
                        return null;
                    }
                    Row row = dataObject.getFirstRow("Calendar");
                    // The stored value is converted through toString and parsed, so any numeric
                    // type the row returns works. A non-numeric value throws and ends in the 0
                    // return.
                    return Long.parseLong(row.get("TIME_OF_DAY").toString());
                
             }
        catch (Exception e){
                e.printStackTrace();
             }
                    return 0l;
                }
        
     /**
      * Pairs the clientList and serverList from CustomReportUtil by index into items with name,
      * serverValue, start and end (the FROM and TO bounds from TimeUtil.getTimePeriod, as strings)
      * and isCustomPeriod false. serverList must be at least as long as the range walked. On any
      * exception the items built so far are returned.
      */
     public JSONArray getTimeMap(boolean future){
         JSONArray periodValues=new JSONArray();
        try{
            
            HashMap<String, Object> timeMap = CustomReportUtil.getTimePeriodsEmber(RB,future);
            ArrayList<String> clientValues = (ArrayList<String>) timeMap.get("clientList");
            ArrayList<String> serverValues = (ArrayList<String>) timeMap.get("serverList");

            // In future mode every entry is used; in past mode the first and last entries are
            // skipped. For five entries, past mode emits indices 1, 2 and 3 and future mode emits
            // 0 to 4. A past list with one entry or none yields an empty array.
            for(int i=future?0:1;i<(future?clientValues.size():clientValues.size()-1);i++){
           
                JSONObject jo=new JSONObject();
                jo.put("name",clientValues.get(i));
                jo.put("serverValue",serverValues.get(i));
                HashMap<String,Long> periodMap=TimeUtil.getTimePeriod(serverValues.get(i));
                jo.put("start",periodMap.get("FROM").toString());
                jo.put("end",periodMap.get("TO").toString());
                jo.put("isCustomPeriod",false);
                periodValues.put(jo);
                
            }
           
            
        } catch (Exception e) {
            e.printStackTrace();
        }
         return periodValues;
    }
      /**
       * Writes a new TIME_OF_DAY onto the archive schedule's calendar and recomputes the task's
       * next run time. The Schedule, Calendar and Task_Input data are all fetched for one schedule
       * id, and rows are changed only when all three are non-empty. Any exception is printed and
       * swallowed, so the method returns normally either way.
       */
      public  void updateSchedulerInterval(long hourOfDays) {
        try{
            
            // Uses the same lookup key as getSchedulerRunTime, so the value written here is the
            // value that method reads back.
            Long scheduleId =  (Long) DBObjectUtil.getUVHValues("Schedule","Schedule:schedule_id:UVH@3577");
             Criteria scheduleCriteria = new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL);
             DataObject scheduleDO = CommonUtil.getPersistence().get("Schedule", scheduleCriteria);
             
                    Criteria crit = new Criteria(Column.getColumn("Calendar", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL);
                    DataObject dataObject = CommonUtil.getPersistence().get("Calendar", crit);
                    
                    Criteria taskInputCrit = new Criteria(Column.getColumn("Task_Input", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL);
                    DataObject taskInputDO = CommonUtil.getPersistence().get("Task_Input", taskInputCrit);
                    
                    if( !scheduleDO.isEmpty() && !dataObject.isEmpty() && !taskInputDO.isEmpty() )
                    {
                        //update Calendar
                        Row calendarRow = dataObject.getFirstRow("Calendar");
                        calendarRow.set("TIME_OF_DAY", hourOfDays);
                        dataObject.updateRow(calendarRow);
                        // The edited calendar row is also added to scheduleDO, the object passed
                        // to calculateNextScheduleTime below, so the next run is computed from the
                        // new time of day rather than the stored one.
                        scheduleDO.addRow(calendarRow);
                        
                        //update Task_Input
                        Row taskInputRow = taskInputDO.getFirstRow("Task_Input");
                        // The input row is tied to this schedule and to the task id registered for
                        // ArchiveEventsTask before its run time is set.
                        taskInputRow.set("SCHEDULE_ID", scheduleId);
                        taskInputRow.set("TASK_ID", SchedulerUtil.getTaskID("ArchiveEventsTask"));
                        
                        //calculate and update schedule time
                        Long time = ScheduleUtil.calculateNextScheduleTime(scheduleDO, -1L, false);
                        taskInputRow.set("SCHEDULE_TIME", new Timestamp(time));
                        taskInputDO.updateRow(taskInputRow);
                    
                    }
                    // Only the Calendar and Task_Input objects are written back. scheduleDO serves
                    // only as input to the time calculation.
                    CommonUtil.getPersistence().update(dataObject);
                    CommonUtil.getPersistence().update(taskInputDO);
                    
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
      
      
       /**
     * Generate datatype for category info table creator.
     * @param categoryMap the json for table creation
     */
    public void categoryInfoTableCreator(JSONObject categoryMap) {
        try
        {
            Long dbSizeINBytes = DiskSpaceAnalysis.getCurrentDBSize().getSizeINBytes();
            
            HashMap<String, Object> dbSizMap = new HashMap<>();
            String dbServer = CommonUtil.getDBServerName();
            HashMap dbdetail = ChangeDBServer.getDBDetails(dbServer);
            dbSizMap.put("db_name",dbdetail.get("DATABASE"));
            dbSizMap.put("db_size",CommonUtil.getSizeStr(dbSizeINBytes));
            JSONArray tablist = categoryInfoTableCreator(categoryMap,dbSizMap);
            categoryMap.put("category_table_info", tablist);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Generate datatype for category info table creator.
     *
     * @param categoryData map of category data
     * @param dbSizMap map of DB size
     * @return data of the category
     * @throws Exception the exception {@link Exception}
     */
    private JSONArray categoryInfoTableCreator(JSONObject categoryData, Map<String, Object> dbSizMap) throws Exception {
        
        
        // The result holds up to two tabs in order: the category tab, which is always added, and
        // the General tab, which is added only when it has rows. Any exception propagates to the
        // public overload.
        JSONArray tabList = new JSONArray();
        
        //Create Category table
        //Create the base of the table
        String uvhString = "AUDCVConfig:cv_id:55032"; //NoI18N
        // The category tab's columns come from the view config found by this fixed key. Its
        // visible columns become tableColumnList.
        Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString); //NoI18N
        String message = RB.getString("adap.ChartUtil.No_Data_Available");

        ArrayList<HashMap<String, Object>> tableAllColumnList = ReportUtil.getInstance().getVisibleColumnList(cvId, Boolean.valueOf(true), true, true, null, null, RB);
        JSONObject tabMap = new JSONObject();
        JSONObject catgInputParams = new JSONObject();
        // The tab ids embed cvId, but the cvId parameter here is the literal 1, while the General
        // tab passes cvId2.
        catgInputParams.put("cvId", 1);
        catgInputParams.put("tabId", "tabId_1_" + cvId);
        catgInputParams.put("tabIdh", "#tabId_1_" + cvId);
        catgInputParams.put("tabName", "tabName_1_" + cvId);
        catgInputParams.put("tabDisplayName", RB.getString("adap.archive.category")+" : "+categoryData.get("category_name"));
        JSONArray rowList = new JSONArray();
            catgInputParams.put("startDate", categoryData.get("startDate"));
            catgInputParams.put("endDate", categoryData.get("endDate"));
            catgInputParams.put("chosenTime", categoryData.get("chosenTime"));
            catgInputParams.put("showDate", true);
            // getTimeMap(false) offers the past periods, without the first and last entries of the
            // period list.
            catgInputParams.put("timeList",getTimeMap(false));
            catgInputParams.put("timeString", categoryData.get("timeString"));
            catgInputParams.put("tableHeight", 381);

        // Each table_data entry carries table_name, fromTime, toTime and table_size and becomes
        // one four-cell row: name, start, end, and a size cell rendered as a link.
        if(categoryData.get("table_data") != null)
        {
            JSONArray tblList = (JSONArray)categoryData.get("table_data");
            int siz = tblList.length();
            Boolean isImportTable = false;
            for(int i=0;i<siz;i++)
            {
                JSONObject tbl = (JSONObject) tblList.get(i);
                JSONObject rowMap = new JSONObject();
                JSONArray columnList = new JSONArray();
                String tableName = (String) tbl.get("table_name");
                // One table name ending in _0 anywhere in the list sets isImportTable. It is never
                // cleared, so it decides how the total row's size cell is built.
                if(tableName.endsWith("_0"))
                {
                    isImportTable = true;
                }
               
                JSONObject columnMap = columnMap(true,false,true,(String)tbl.get("table_name"),"Table Name",null);
                JSONObject columnMap1 = columnMap(true,false,true,(String)tbl.get("fromTime"),"StartTime",null);
                JSONObject columnMap2 = columnMap(true,false,true,(String)tbl.get("toTime"),"EndTime",null);
                JSONObject columnMap3;
                    // The link input comes from tbl itself. columnMap uses the overall range if
                    // tbl has overAllminTime, and otherwise the table's own fromTime and toTime.
                    columnMap3 = columnMap(false,true,true,(String)tbl.get("table_size"),"Table Size",tbl);
               
               
                columnList.put(columnMap);
                columnList.put(columnMap1);
                columnList.put(columnMap2);
                columnList.put(columnMap3);
                rowMap.put("columnValues", columnList);
                rowList.put(rowMap);
            }
            // A total row is added only for two or more table rows; a single table shows no total.
            // Its start and end are the category-wide overAllminTime and overAllmaxTime.
            if(rowList.length() > 1)
            {
                JSONObject rowMap = new JSONObject();
                JSONArray columnList = new JSONArray();
                JSONObject columnMap = columnMap(true,false,true,RB.getString("adap.archive.total_size"),"Table Name",null);
                JSONObject columnMap1 = columnMap(true,false,true,(String)categoryData.get("overAllminTime"),"StartTime",null);
                JSONObject columnMap2 = columnMap(true,false,true,(String)categoryData.get("overAllmaxTime"),"EndTime",null);
                // When isImportTable is set, the total size is plain text. Otherwise it is a link
                // built from categoryData, which holds overAllminTime, so its link input spans the
                // whole range with the flag true.
                JSONObject columnMap3 = columnMap(isImportTable,!isImportTable,true,(String)categoryData.get("category_size"),"Table Size",categoryData);
                columnList.put(columnMap);
                columnList.put(columnMap1);
                columnList.put(columnMap2);
                columnList.put(columnMap3);
                rowMap.put("columnValues", columnList);
                rowList.put(rowMap);
            }
        }
        // With no rows the tab is still returned, carrying the localized no-data text under
        // emptyTableMessage.
        if( rowList.length() == 0 )
        {
            catgInputParams.put("emptyTableMessage", message);
        }
        for( HashMap<String, Object> ite : tableAllColumnList )
        {
            // Each column's displayname holds a bundle key and is replaced in place by its
            // localized text before the list is converted to JSON.
            ite.put("displayname", RB.getString((String)ite.get("displayname")));
        }
        JSONObject tableData = new JSONObject();
        tableData.put("tableDataList", rowList);
        tableData.put("tableColumnList",JSONUtil.listToJSONArray(tableAllColumnList));
        tabMap.put("tabData", tableData);
        tabMap.put("tabInputParams", catgInputParams);
        tabList.put(tabMap); 

        //Creating General table
        String uvhString2 = "AUDCVConfig:cv_id:55033"; //NoI18N
        Long cvId2 = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString2); //NoI18N

        ArrayList<HashMap<String, Object>> tableAllColumnList2 = ReportUtil.getInstance().getVisibleColumnList(cvId2, Boolean.valueOf(true), true, true, null, null, RB);
        JSONObject tabMap2 = new JSONObject();
        JSONArray rowList1 = new JSONArray();
        JSONObject genInputParams = new JSONObject();
        // The General tab uses the second view config, and here both the cvId parameter and the
        // tab ids use cvId2.
        genInputParams.put("cvId", cvId2);
        genInputParams.put("tabId", "tabId_" + cvId2);
        genInputParams.put("tabIdh", "#tabId_" + cvId2);
        genInputParams.put("tabName", "tabName_" + cvId2);
        genInputParams.put("tabDisplayName", RB.getString("adap.FolderAttributes.General"));
        genInputParams.put("tableHeight", 381);
        // General rows are added in a fixed order: the database row, then (with
        // show_category_percentage) total audit size, then the category row, then (again with the
        // flag) the percentage row. With table data and the flag set there are four rows; without
        // the flag there are two.
        if(dbSizMap != null)
        {
            JSONArray columnList = new JSONArray();
            JSONObject rowMap = new JSONObject();
            JSONObject columnMap = columnMap(true,false,true,RB.getString("adap.archive.db"),"TYPE",null);
            JSONObject columnMap1 = columnMap(true,false,true,(String)dbSizMap.get("db_name"),"NAME",null);
            JSONObject columnMap2 = columnMap(true,false,true,(String)dbSizMap.get("db_size"),"SIZE",null);
            columnList.put(columnMap);
            columnList.put(columnMap1);
            columnList.put(columnMap2);
            rowMap.put("columnValues", columnList);
            rowList1.put(rowMap);
        }
        if(categoryData.get("table_data") != null)
        {
            // getBoolean throws when show_category_percentage is absent or not boolean-like. This
            // aborts the build, and through the public overload it leaves category_table_info
            // unset.
            if((categoryData.getBoolean("show_category_percentage")))
            {
                JSONObject rowMap1 = new JSONObject();
                JSONArray columnList1 = new JSONArray();
                JSONObject columnMap3 = columnMap(true,false,true,"","TYPE",null);
                JSONObject columnMap4 = columnMap(true,false,true,RB.getString("adap.archive.total_audit_size"),"NAME",null);
                JSONObject columnMap5 = columnMap(true,false,true,(String)categoryData.get("total_audit_and_import_size"),"SIZE",null);
                columnList1.put(columnMap3);
                columnList1.put(columnMap4);
                columnList1.put(columnMap5);
                rowMap1.put("columnValues", columnList1);
                rowList1.put(rowMap1);
            }

            JSONArray columnList = new JSONArray();
            JSONObject rowMap = new JSONObject();
            JSONObject columnMap = columnMap(true,false,true,RB.getString("adap.archive.category"),"TYPE",null);
            JSONObject columnMap1 = columnMap(true,false,true,(String)categoryData.get("category_name"),"NAME",null);
            JSONObject columnMap2 = columnMap(true,false,true,(String)categoryData.get("category_size"),"SIZE",null);
            columnList.put(columnMap);
            columnList.put(columnMap1);
            columnList.put(columnMap2);
            rowMap.put("columnValues", columnList);
            rowList1.put(rowMap);

           if((categoryData.getBoolean("show_category_percentage")))
            {
                JSONObject rowMap1 = new JSONObject();
                JSONArray columnList1 = new JSONArray();
                JSONObject columnMap3 = columnMap(true,false,true,"","TYPE",null);
                JSONObject columnMap4 = columnMap(true,false,true,RB.getString("adap.archive.percent"),"NAME",null);
                JSONObject columnMap5 = columnMap(true,false,true,(String)categoryData.get("category_percentage"),"SIZE",null);
                columnList1.put(columnMap3);
                columnList1.put(columnMap4);
                columnList1.put(columnMap5);
                rowMap1.put("columnValues", columnList1);
                rowList1.put(rowMap1);
            }


        }
        

        
        // The General tab is left out only when it has no rows. The public overload always passes
        // a non-null dbSizMap, so the database row is always present there.
        if( rowList1.length() != 0 )
        {
            for( HashMap<String, Object> ite : tableAllColumnList2 )
            {
                ite.put("displayname", RB.getString((String)ite.get("displayname")));
            }
            JSONObject tableData2 = new JSONObject();
            tableData2.put("tableDataList", rowList1);
            tableData2.put("tableColumnList",JSONUtil.listToJSONArray(tableAllColumnList2));
            tabMap2.put("tabData", tableData2);
            tabMap2.put("tabInputParams", genInputParams);
            tabList.put(tabMap2);
        }
        return tabList;
    }

    /**
     * Generate  JSON of Column.
     * @param isData data present in column
     * @param isLink Column have link
     * @param isvisible Column is visible
     * @param colValue column value
     * @param colalis column alias
     * @param tbl column link parameters
     * @return JSON of the column
     */
    private JSONObject columnMap(boolean isData, boolean isLink, boolean isvisible, String colValue, String colalis,JSONObject tbl)
    {
        
        // Builds one table cell. A link cell carries actionName viewSummary, linkText and a
        // four-element linkInput; any other cell carries columnValue. tbl is read only for link
        // cells, so plain cells pass null. Exceptions are printed and the partly filled map is
        // returned.
        JSONObject columnMap = new JSONObject();
        try{
        columnMap.put("isData", isData);
        columnMap.put("isLink", isLink);
        if(isLink)
        {
            columnMap.put("actionName", "viewSummary");
            columnMap.put("linkText",colValue);
            JSONArray clickInput = new JSONArray();
            // The last element records which range was used: true for overAllminTime and
            // overAllmaxTime, false for the row's own range. A per-table row without
            // overAllminTime gives [table_name, fromTime, toTime, false].
            if(tbl.has("overAllminTime"))
            {
                clickInput.put(tbl.get("table_name"));
                clickInput.put(tbl.get("overAllminTime"));
                clickInput.put(tbl.get("overAllmaxTime"));
                clickInput.put(true);
            }
            else
            {
                clickInput.put(tbl.get("table_name"));
                clickInput.put(tbl.get("fromTime"));
                clickInput.put(tbl.get("toTime"));
                clickInput.put(false);
            }
            
            columnMap.put("linkInput",clickInput);
        }
        else
                columnMap.put("columnValue", colValue);
        columnMap.put("visible", isvisible);
        columnMap.put("columnalias", colalis);
        }
      catch(Exception e){
          e.printStackTrace();
      }
      return columnMap;
    }

   
    
    
    
    
    /**
     * Always returns two tabs. The first is the deletion history, built from deletedData with past
     * periods. The second is the deletion schedule, built from toBeDeletedData with future
     * periods. startValue, rangeList, totalCount and rangeValue are copied through from each input
     * unchanged, and any exception, such as a non-numeric date, reaches the caller.
     */
    public JSONArray deleteSummaryTableCreator(JSONObject deletedData,JSONObject toBeDeletedData) throws Exception {
        JSONArray tabList = new JSONArray();
        
        String uvhString = "AUDCVConfig:cv_id:56032"; //NoI18N
        Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString); //NoI18N
        String message = RB.getString("adap.ChartUtil.No_Data_Available");

        ArrayList<HashMap<String, Object>> tableAllColumnList = ReportUtil.getInstance().getVisibleColumnList(cvId, Boolean.valueOf(true), true, true, null, null, RB);
        JSONObject tabMap = new JSONObject();
        
        JSONArray rowList = new JSONArray();
        JSONObject deletedInputParams = new JSONObject();
        deletedInputParams.put("cvId", 1);
        deletedInputParams.put("tabId", "tabId_1_" + cvId);
        deletedInputParams.put("tabIdh", "#tabId_1_" + cvId);
        deletedInputParams.put("tabName", "tabName_1_" + cvId);
        deletedInputParams.put("tabDisplayName", RB.getString("adap.admin.archive.delete_history"));
        deletedInputParams.put("startDate", deletedData.get("startDate"));
        deletedInputParams.put("endDate", deletedData.get("endDate"));
        deletedInputParams.put("chosenTime", deletedData.get("chosenTime"));
        deletedInputParams.put("showDate", true);
        deletedInputParams.put("timeList",getTimeMap(false));
        deletedInputParams.put("showCaution", true);
        deletedInputParams.put("startValue", deletedData.get("startValue"));
        deletedInputParams.put("rangeList", deletedData.get("rangeList"));
        deletedInputParams.put("totalCount",deletedData.get("totalCount"));
        deletedInputParams.put("rangeValue",deletedData.get("rangeValue"));
        deletedInputParams.put("tableHeight", 381);
        // startDate and endDate are epoch seconds multiplied by 1000 before formatting, so a
        // startDate of 60 is formatted from 60000 ms. The two formatted dates fill the localized
        // from-to template.
        String timeString = RB.handleGetObject("adap.Reports.AuditReports.From_Time_To_Time", new String[]{TimeUtil.formatDate(Long.parseLong(deletedData.get("startDate").toString()) * 1000),TimeUtil.formatDate(Long.parseLong(deletedData.get("endDate").toString()) * 1000)});
        deletedInputParams.put("timeString",timeString);
        
        
        if(deletedData.get("table_data") != null)
        {
            JSONArray tblList = (JSONArray)deletedData.get("table_data");
            int siz = tblList.length();
            // Each entry needs block_name plus numeric range_from, range_to and deleted_time in
            // seconds. It yields a five-cell plain row whose Deleted By cell is always the literal
            // SYSTEM.
            for(int i=0;i<siz;i++)
            {
                JSONObject tbl = (JSONObject) tblList.get(i);
                JSONObject rowMap = new JSONObject();
                JSONArray columnList = new JSONArray();
                
                String from = TimeUtil.getSimpleDateFormat(new Date((tbl.getLong("range_from") * 1000)));
                String to = TimeUtil.getSimpleDateFormat(new Date((tbl.getLong("range_to") * 1000)));
                String deleted = TimeUtil.getSimpleDateFormat(new Date((tbl.getLong("deleted_time") * 1000)));
                JSONObject columnMap = columnMap(true,false,true,(String)tbl.get("block_name"),"Table Name",null);
                JSONObject columnMap1 = columnMap(true,false,true,from,"Start Time",null);
                JSONObject columnMap2 = columnMap(true,false,true,to,"End Time",null);
                JSONObject columnMap3;
                    columnMap3 = columnMap(true,false,true,deleted,"Deleted On",null);
                JSONObject columnMap4 = columnMap(true,false,true,"SYSTEM","Deleted By",null);
                columnList.put(columnMap);
                columnList.put(columnMap1);
                columnList.put(columnMap2);
                columnList.put(columnMap3);
                columnList.put(columnMap4);
                rowMap.put("columnValues", columnList);
                rowList.put(rowMap);
            }
            
        }
        if( rowList.length() == 0 )
        {
            deletedInputParams.put("emptyTableMessage", message);
        }
        for( HashMap<String, Object> ite : tableAllColumnList )
        {
            ite.put("displayname", RB.getString((String)ite.get("displayname")));
        }
        JSONObject tableData = new JSONObject();
        tableData.put("tableDataList", rowList);
        tableData.put("tableColumnList",JSONUtil.listToJSONArray(tableAllColumnList));
        tabMap.put("tabData", tableData);
        tabMap.put("tabInputParams", deletedInputParams);
        tabList.put(tabMap); 
        
        String uvhString2 = "AUDCVConfig:cv_id:56033"; //NoI18N
        Long cvId2 = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString2); //NoI18N

        ArrayList<HashMap<String, Object>> tableAllColumnList2 = ReportUtil.getInstance().getVisibleColumnList(cvId2, Boolean.valueOf(true), true, true, null, null, RB);
        JSONObject tabMap2 = new JSONObject();
        
        JSONArray rowList1 = new JSONArray();
        JSONObject toDeleteInputParams = new JSONObject();
        toDeleteInputParams.put("cvId", cvId2);
        toDeleteInputParams.put("tabId", "tabId_" + cvId2);
        toDeleteInputParams.put("tabIdh", "#tabId_" + cvId2);
        toDeleteInputParams.put("tabName", "tabName_" + cvId2);
        toDeleteInputParams.put("tabDisplayName", RB.getString("adap.admin.archive.deletion_schedule"));
        toDeleteInputParams.put("startDate", toBeDeletedData.get("startDate"));
        toDeleteInputParams.put("endDate", toBeDeletedData.get("endDate"));
        toDeleteInputParams.put("chosenTime", toBeDeletedData.get("chosenTime"));
        toDeleteInputParams.put("showDate", true);
        // getTimeMap(true) keeps every period. minDate is the current time in whole seconds, so
        // 1500 ms becomes "1".
        toDeleteInputParams.put("timeList",getTimeMap(true));
        toDeleteInputParams.put("startValue", toBeDeletedData.get("startValue"));
        toDeleteInputParams.put("rangeList", toBeDeletedData.get("rangeList"));
        toDeleteInputParams.put("totalCount",toBeDeletedData.get("totalCount"));
        toDeleteInputParams.put("rangeValue",toBeDeletedData.get("rangeValue"));
        toDeleteInputParams.put("showLastNInput", false);
        toDeleteInputParams.put("minDate", Long.toString(System.currentTimeMillis()/1000));
        toDeleteInputParams.put("tableHeight", 381);
        String timeString1 = RB.handleGetObject("adap.Reports.AuditReports.From_Time_To_Time", new String[]{TimeUtil.formatDate(Long.parseLong(toBeDeletedData.get("startDate").toString()) * 1000),TimeUtil.formatDate(Long.parseLong(toBeDeletedData.get("endDate").toString()) * 1000)});
        toDeleteInputParams.put("timeString",timeString1);
        
        
        // Besides the null check, an empty table_data array also skips the loop, which leaves
        // rowList1 empty and sets the no-data message.
        if(toBeDeletedData.get("table_data") != null && !(toBeDeletedData.getJSONArray("table_data").isEmpty()))
        {
            JSONArray tblList = (JSONArray)toBeDeletedData.get("table_data");
            int siz = tblList.length();
            for(int i=0;i<siz;i++)
            {
                JSONObject tbl = (JSONObject) tblList.get(i);
                JSONObject rowMap = new JSONObject();
                JSONArray columnList = new JSONArray();
                
                String from = TimeUtil.getSimpleDateFormat(new Date((tbl.getLong("range_from") * 1000)));
                String to = TimeUtil.getSimpleDateFormat(new Date((tbl.getLong("range_to") * 1000)));
                // deleted_time is shown under Deletion Scheduled On, and size is taken as an
                // already formatted string for Current Size.
                String deleted = TimeUtil.getSimpleDateFormat(new Date((tbl.getLong("deleted_time") * 1000)));
                JSONObject columnMap = columnMap(true,false,true,(String)tbl.get("block_name"),"Table Name",null);
                JSONObject columnMap1 = columnMap(true,false,true,from,"Start Time",null);
                JSONObject columnMap2 = columnMap(true,false,true,to,"End Time",null);
                JSONObject columnMap3;
                 
                 columnMap3 = columnMap(true,false,true,(String)tbl.get("size"),"Current Size",null);
                 JSONObject columnMap4 = columnMap(true,false,true,deleted,"Deletion Scheduled On",null);
                 columnList.put(columnMap);
                 columnList.put(columnMap1);
                 columnList.put(columnMap2);
                 columnList.put(columnMap3);
                 columnList.put(columnMap4);
                 rowMap.put("columnValues", columnList);
                 rowList1.put(rowMap);
            }
            
        }
        if( rowList1.length() == 0 )
        {
            toDeleteInputParams.put("emptyTableMessage", message);
        }
        for( HashMap<String, Object> ite : tableAllColumnList2 )
        {
            ite.put("displayname", RB.getString((String)ite.get("displayname")));
        }
        JSONObject tableData2 = new JSONObject();
        tableData2.put("tableDataList", rowList1);
        tableData2.put("tableColumnList",JSONUtil.listToJSONArray(tableAllColumnList2));
        tabMap2.put("tabData", tableData2);
        tabMap2.put("tabInputParams", toDeleteInputParams);
        tabList.put(tabMap2);
        return tabList;
    }
   
     /**
      * True only when the health reported for REALTIME equals RED in any letter case. Because the
      * literal is the receiver of equalsIgnoreCase, a null health gives false rather than an
      * exception.
      */
     public boolean isDEDown()
     {
        String deHealth = DEStatusTask.getDEHealth("REALTIME");
        return "RED".equalsIgnoreCase(deHealth);
     }
}
