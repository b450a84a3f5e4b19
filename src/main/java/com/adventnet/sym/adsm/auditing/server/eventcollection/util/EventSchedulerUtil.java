/*
 * Creates, toggles, counts, deletes and runs the periodic schedules that drive event collection
 * from domain controllers, workgroup machines, file servers, NAS devices and cloud sources.
 * createEventScheduler turns machine-specific properties into a generic property map and passes it
 * to createScheduler, which builds a Schedule row plus Periodic (through createPeriodicScheduler)
 * or Calendar, Scheduled_Task and Task_Input rows in one DataObject and persists them together.
 * The schedule name suffix chosen at creation is what fetchData later matches to pick the handler
 * that collects events. The remaining methods query or delete those rows by schedule id, domain or
 * admin status. Almost every method catches its own exceptions and returns a default such as 0,
 * null, false or an empty collection.
 */
package com.adventnet.sym.adsm.auditing.server.eventcollection.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSEventFetch;
import com.adventnet.sym.adsm.auditing.server.config.SERVER_CONFIG_CONSTANTS;
import com.adventnet.sym.adsm.auditing.server.config.ServerEventFetch;
import com.adventnet.sym.adsm.auditing.server.eventcollection.realtime.RealTimeEventUtil;
import com.adventnet.sym.adsm.auditing.server.fileaudit.FileServerHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.amazonfsx.AmazonHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.huawei.HuaweiHandler;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.DCHandler;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.WorkGroupHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.adventnet.sym.adsm.common.server.util.SchedulerUtil;
import com.adventnet.taskengine.util.ScheduleUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventSchedulerUtil {
    private static Logger logger = Logger.getLogger("ADMangLogger");
    /**
     * Task name resolved to a task id through SchedulerUtil.getTaskID; createEventScheduler tags
     * new schedules with it, and the list queries filter Scheduled_Task rows by the same id.
     */
    private static final String EVENT_TASK_NAME    = "EventUpdate";

    /**
     * Returns the new schedule id, or 0 when anything fails, including a missing SCHEDULE_TYPE,
     * which raises a NullPointerException that the catch below swallows.
     */
    public static Long createScheduler(HashMap schedulerPropsMap) {
        boolean creationStatus = false;
        Long scheduleId = 0L;
        try {
            DataObject schDo = CommonUtil.getPersistence().constructDataObject();
            Row schRow = new Row("Schedule");
            logger.info("Schedule Name :: " + schedulerPropsMap.get("SCHEDULE_NAME"));
            schRow.set("SCHEDULE_NAME", schedulerPropsMap.get("SCHEDULE_NAME"));
            schRow.set("DESCRIPTION", schedulerPropsMap.get("DESCRIPTION"));
            schDo.addRow(schRow);
            // "hourly" takes the Periodic path. Any other value builds a Calendar row. A value
            // other than daily, weekly or monthly leaves REPEAT_FREQUENCY unset on that row.
            String scheduleType = (String) schedulerPropsMap.get("SCHEDULE_TYPE");
            if (scheduleType.equalsIgnoreCase("hourly")) {
                // Periodic, Scheduled_Task and Task_Input rows are added to the same DataObject,
                // so one add call persists the whole schedule.
                schDo = createPeriodicScheduler(schDo, schedulerPropsMap);
                schDo = CommonUtil.getPersistence().add(schDo);
                scheduleId = (Long) schRow.get("SCHEDULE_ID");
            } else {
                Row calendarRow = new Row("Calendar");
                // Each child row copies SCHEDULE_ID from schRow before anything is stored, so all
                // rows in schDo carry the Schedule row's key value.
                calendarRow.set("SCHEDULE_ID", schRow.get("SCHEDULE_ID"));
                calendarRow.set("TIME_OF_DAY", schedulerPropsMap.get("TIME_PERIOD"));
                calendarRow.set("UNIT_OF_TIME", schedulerPropsMap.get("UNIT_OF_TIME"));
                if (scheduleType.equalsIgnoreCase("daily")) {
                    calendarRow.set("REPEAT_FREQUENCY", "Daily");
                } else if (scheduleType.equalsIgnoreCase("weekly")) {
                    calendarRow.set("DAY_OF_WEEK", schedulerPropsMap.get("DAY_OF_WEEK"));
                    calendarRow.set("REPEAT_FREQUENCY", "Weekly");
                } else if (scheduleType.equalsIgnoreCase("monthly")) {
                    calendarRow.set("DATE_OF_MONTH", schedulerPropsMap.get("DATE_OF_MONTH"));
                    calendarRow.set("REPEAT_FREQUENCY", "Monthly");
                }
                schDo.addRow(calendarRow);
                Row taskRow = new Row("Scheduled_Task");
                taskRow.set("ADMIN_STATUS", schedulerPropsMap.get("ADMIN_STATUS"));
                taskRow.set("AUDIT_FLAG", true);
                taskRow.set("SCHEDULE_ID", schRow.get("SCHEDULE_ID"));
                // The task id is looked up from the map's EVENT_TASK_NAME, not the class constant,
                // so a caller can attach a schedule to a different task.
                taskRow.set("TASK_ID", SchedulerUtil.getTaskID((String) schedulerPropsMap.get("EVENT_TASK_NAME")));
                taskRow.set("TRANSACTION_TIME", -1);
                schDo.addRow(taskRow);
                Row task_input_row = new Row("Task_Input");
                task_input_row.set("SCHEDULE_ID", schRow.get("SCHEDULE_ID"));
                task_input_row.set("TASK_ID", SchedulerUtil.getTaskID((String) schedulerPropsMap.get("EVENT_TASK_NAME")));
                // The next run time is computed from the rows already in schDo, which is why the
                // Calendar and Scheduled_Task rows are added before this call.
                Long time = ScheduleUtil.calculateNextScheduleTime(schDo, -1L, false);
                logger.info("Next Schedule Time :: " + new Timestamp(time));
                task_input_row.set("SCHEDULE_TIME", new Timestamp(time));
                schDo.addRow(task_input_row);
                schDo = CommonUtil.getPersistence().add(schDo);
                // The id is read from schRow after the DataObject has been persisted.
                scheduleId = (Long) schRow.get("SCHEDULE_ID");
            }
            creationStatus = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scheduleId;
    }

    /**
     * Adds the rows a periodic schedule needs to schDo and returns it without persisting. schDo
     * must already hold a Schedule row, or schRow stays null and the first get throws.
     */
    public static DataObject createPeriodicScheduler(DataObject schDo, HashMap schedulerPropsMap) throws Exception {
        // If several Schedule rows are present, the loop leaves schRow on the last one, and every
        // added row is keyed to it.
        Iterator schIterator = schDo.getRows("Schedule");
        Row schRow = null;
        while (schIterator.hasNext()) { 
           schRow = (Row)schIterator.next();
        }
        Row periodicRow = new Row("Periodic");
        periodicRow.set("SCHEDULE_ID", schRow.get("SCHEDULE_ID"));
        periodicRow.set("TIME_PERIOD", schedulerPropsMap.get("TIME_PERIOD"));
        periodicRow.set("UNIT_OF_TIME", schedulerPropsMap.get("UNIT_OF_TIME"));
        // START_DATE and SKIP_MISSED_SCHEDULE are optional. When absent, the column is left unset
        // rather than stored as null.
        if(schedulerPropsMap.get("START_DATE") != null){
            periodicRow.set("START_DATE", schedulerPropsMap.get("START_DATE"));
        }
        schDo.addRow(periodicRow);
        Row taskRow = new Row("Scheduled_Task");
        taskRow.set("ADMIN_STATUS", schedulerPropsMap.get("ADMIN_STATUS"));
        taskRow.set("AUDIT_FLAG", true);
        taskRow.set("SCHEDULE_ID", schRow.get("SCHEDULE_ID"));
        taskRow.set("TASK_ID", SchedulerUtil.getTaskID((String) schedulerPropsMap.get("EVENT_TASK_NAME")));
        taskRow.set("TRANSACTION_TIME", -1);
        if (schedulerPropsMap.get("SKIP_MISSED_SCHEDULE") != null) {
            taskRow.set("SKIP_MISSED_SCHEDULE", schedulerPropsMap.get("SKIP_MISSED_SCHEDULE"));
        }
        schDo.addRow(taskRow);
        Row task_input_row = new Row("Task_Input");
        task_input_row.set("SCHEDULE_ID", schRow.get("SCHEDULE_ID"));
        task_input_row.set("TASK_ID", SchedulerUtil.getTaskID((String) schedulerPropsMap.get("EVENT_TASK_NAME")));
        // Computed only after the Periodic and Scheduled_Task rows are in schDo, so the start date
        // and interval just added feed the next run time.
        Long time = ScheduleUtil.calculateNextScheduleTime(schDo, -1L, false);
        task_input_row.set("SCHEDULE_TIME", new Timestamp(time));
        schDo.addRow(task_input_row);
        return schDo;        
    }

    /**
     * Any status other than "Disable" (case-insensitive) is handled as an enable.
     */
    public static void enableDisableScheduler(Long schedulerId, String status) throws Exception {
        try {
            logger.log(Level.INFO, status + " the scheduler id " + schedulerId);
            SchedulerUtil.enableDisableScheduler(schedulerId, status);
            if (!status.equalsIgnoreCase("Disable")) {
                // On enable, the Periodic row's time is reset to now and fetchData runs once
                // immediately, so collection resumes at once instead of waiting a full interval.
                DataObject dataObject = CommonUtil.getPersistence().get("Periodic", new Criteria(Column.getColumn("Periodic", "SCHEDULE_ID"), schedulerId, 0));
                SchedulerUtil.updateTime(dataObject, schedulerId, System.currentTimeMillis());
                fetchData(schedulerId);
            } else {
                // On disable, real-time collection for this schedule is stopped as well as the
                // scheduled task.
                RealTimeEventUtil.getInstance().stopRealTimeCollection(schedulerId, true);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Runs on every path, including after a caught failure above. An exception from this call
        // is the one that can leave the method through its throws clause.
        EventDataUtil.getComputerDetails(null, null);
    }

    /**
     * Returns the status SchedulerUtil reports for the DC's schedule id, or null if the lookup
     * throws.
     */
    public static String getDCSchedulerStatus(String dcName, String domainName) {
        String status = null;
        Long ret = 0L;
        try {
            Criteria criteria = new Criteria(Column.getColumn("ADSMDCConfiguration", "DOMAIN_CONTROLLER_NAME"), dcName, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("ADSMDCConfiguration", "DOMAIN_NAME"), domainName, 0));
            DataObject dataObject = CommonUtil.getPersistence().get("AUDDCEventRead", criteria);
            // When no row matches, ret stays 0, and the status is still requested for id 0.
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getRow("AUDDCEventRead");
                ret = (Long) row.get("SCHEDULE_ID");
            }
            status = SchedulerUtil.getStatus(ret);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return status;
    }
    
    public static int getEnabledEventSchedulerCount() {
        int count = 0;
        try {
            SchedulerUtil.getTaskID(EVENT_TASK_NAME);
            // Counts AUDDCEventRead rows whose Scheduled_Task has ADMIN_STATUS 3, which the log
            // line below reports as enabled schedulers. File, NAS and cloud schedules have no
            // AUDDCEventRead row, so they are not counted.
            String query = "select count(*) from auddceventread join scheduled_task on auddceventread.SCHEDULE_ID = scheduled_task.SCHEDULE_ID where scheduled_task.ADMIN_STATUS = 3";
            count = QueryUtil.getRowsCount(query);
            logger.log(Level.INFO, "Count of Enabled Schedulers :" + count);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public static boolean deleteDCEventSchedulers(String domainName){
        boolean flag = false;
        try{
            // A null array skips the delete entirely. Otherwise every schedule id in the array
            // goes into one criteria and one delete call.
            Long[] schedulers = DCHandler.getDCEventSchedulers(domainName);
            if(schedulers != null){
                Criteria criteria = new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), schedulers, 8);
                CommonUtil.getPersistenceLite().delete(criteria);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Looks up the schedule for one domain controller id and deletes its Schedule row. A failed
     * lookup or delete is only printed.
     */
    public static boolean deleteDCEventScheduler(Long dcID){
        boolean flag = false;
        try{
            Criteria criteria = new Criteria(Column.getColumn("AUDDCEventRead", "DOMAIN_CONTROLLER_ID"), dcID, 0);
            DataObject dataObject = CommonUtil.getPersistence().get("AUDDCEventRead", criteria);
            Row row = dataObject.getRow("AUDDCEventRead");
            Long scheduleId = (Long)row.get("SCHEDULE_ID");
            Criteria deleteCriteria = new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), scheduleId , 0);
            CommonUtil.getPersistenceLite().delete(deleteCriteria);
        }catch(Exception e){
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Returns the created schedule id, or 0 on failure. A missing adminStatus or scheduleStartTime
     * throws while unboxing, and the catch turns that into 0.
     */
    public static Long createEventScheduler(Hashtable dcEventProps, long machineType){
        Long scheduleId = 0L;
        try{
            String machineName = "";
            String domainName = (String) dcEventProps.get("domainName");
            int adminStatus = (Integer) dcEventProps.get("adminStatus");
            Long scheduleStartTime = (Long) dcEventProps.get("scheduleStartTime");
            String schedulerName = "_Events_Scheduler";
            String machineTypeString = "domain controller";
            // Each branch picks the name property, the schedule name suffix and the description
            // wording. Any type not matched here falls to the file server branch. Example: domain
            // "corp", dcName "dc1" and type 1 give the name "corp_dc1_Events_Scheduler".
            if(MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(new Long[]{1L}))) {
                machineName = (String) dcEventProps.get("dcName");
            } else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(new Long[]{16777216L}))) {
                machineName = (String) dcEventProps.get("serverName");
                schedulerName = "_WorkGroup_Scheduler";
                machineTypeString = "work group";
            } else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(new Long[]{17179869184L}))) {
                machineName = (String) dcEventProps.get("serverName");
                schedulerName = "_HuaweiOceanstor_Scheduler";
                machineTypeString = "NAS";
            } else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(new Long[]{274877906944L}))) {
                machineName = (String) dcEventProps.get("serverName");
                schedulerName = "_AmazonFSX_Scheduler";
                machineTypeString = "NAS";
            } else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(new Long[]{SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED}))) {
                machineName = (String) dcEventProps.get("serverName");
                schedulerName = "_AzureFileShare_Scheduler";
			    machineTypeString = "File Share";
			} else {
                machineName = (String) dcEventProps.get("serverName");
                schedulerName = "_File_Audit_Scheduler";
                machineTypeString = "file server";
            }
            String timePeriod = (String) dcEventProps.get("timePeriod");
            HashMap schedulerPropsMap = new HashMap();
            schedulerPropsMap.put("SCHEDULE_NAME", domainName + "_" + machineName + schedulerName);
            schedulerPropsMap.put("DESCRIPTION", "Scheduler for getting events from " + machineTypeString + " "+ machineName);
            // Always "hourly", so createScheduler takes the Periodic path. Because of that,
            // DATE_OF_MONTH and DAY_OF_WEEK below are not read by createPeriodicScheduler.
            schedulerPropsMap.put("SCHEDULE_TYPE", "hourly");
            // Without a timePeriod property, the interval defaults to ServerEventFetch.getMinTime
            // for this machine type.
            if(timePeriod == null){
                timePeriod = ServerEventFetch.getMinTime(machineType, false).toString();
            }
            Long timePeriodLong = Long.parseLong(timePeriod);
            // File server and NAS types carry their own interval in the props
            if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{256L, 131072L, 524288L, 17179869184L, 274877906944L}))){
                // For these types, a missing TIME_PERIOD entry leaves timePeriodLong null, and the
                // multiplication below then throws, so those callers must supply it.
                timePeriodLong = (Long) dcEventProps.get("TIME_PERIOD");
            }
            schedulerPropsMap.put("TIME_PERIOD", timePeriodLong);
            schedulerPropsMap.put("UNIT_OF_TIME", "Minutes");
            schedulerPropsMap.put("DATE_OF_MONTH", 0);
            schedulerPropsMap.put("DAY_OF_WEEK", 0);
            schedulerPropsMap.put("ADMIN_STATUS", adminStatus);
            // The first run is one interval after the given start time. Example: a start of
            // 1,000,000 ms and a 15-minute period give 1,000,000 + 15*60*1000 = 1,900,000 ms.
            schedulerPropsMap.put("START_DATE", new Timestamp(scheduleStartTime + timePeriodLong * 60 * 1000));
            schedulerPropsMap.put("SKIP_MISSED_SCHEDULE", true);
            schedulerPropsMap.put("EVENT_TASK_NAME", EVENT_TASK_NAME);
            scheduleId = createScheduler(schedulerPropsMap);
            logger.log(Level.INFO, "Created Scheduler for {0} {1} of domain {2}.", new Object[]{machineTypeString,machineName, domainName});
            logger.log(Level.INFO, "Schedule Id is {0} and Start Date is {1}", new Object[]{scheduleId, new Date(scheduleStartTime)});
        }catch(Exception e){
            e.printStackTrace();
        }
        return scheduleId;
    }

    /**
     * Runs one collection pass for the schedule by matching the end of its stored name against the
     * suffixes set in createEventScheduler and elsewhere.
     */
    public static void fetchData(Long scheduleId){
        try{
            Criteria schedulecriteria = new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), scheduleId, 0);
            DataObject scheduleDataObject = CommonUtil.getPersistence().get("Schedule", schedulecriteria);
            // If no Schedule row exists for the id, reading from the missing row throws, and the
            // catch logs a warning naming the id.
            Row scheduleRow = scheduleDataObject.getRow("Schedule");
            String scheduleName = (String) scheduleRow.get("SCHEDULE_NAME");
            if(scheduleName.endsWith("Events_Scheduler")){
                DCHandler.runDCEventScheduler(scheduleId);
            }else if(scheduleName.endsWith("File_Audit_Scheduler")){
                FileServerHandler.runEventScheduler(scheduleId);
            }else if(scheduleName.endsWith("WorkGroup_Scheduler")){
                WorkGroupHandler.runEventScheduler(scheduleId);
            } else if(scheduleName.endsWith("cdsSchedule")){
                CDSEventFetch.getInstance().fetchCloudLogs(scheduleId);
            } else if(scheduleName.endsWith("_HuaweiOceanstor_Scheduler")) {
                HuaweiHandler.runEventScheduler(scheduleId);
            } else if(scheduleName.endsWith("_AmazonFSX_Scheduler")) {
                AmazonHandler.runEventScheduler(scheduleId);
            }
            else{
                MSHandler.fetchMSData(scheduleId);
            }
        }catch(Exception e){
            logger.log(Level.WARNING, "Error happened while querying for scheduleId: " + scheduleId);
            e.printStackTrace();
        }
    }

    /**
     * Returns schedule ids whose Scheduled_Task has the given admin status and the EventUpdate
     * task id, whose name matches "Events_Scheduler" and which have an AUDDCEventRead row. The
     * list is empty if none match or the query fails.
     */
    public static ArrayList getEventSchedulers(int enabledOrDisabled){
        ArrayList enabledEventSchedulers = new ArrayList();
        try{
            Long taskId = SchedulerUtil.getTaskID(EVENT_TASK_NAME);
            Criteria criteria = new Criteria(Column.getColumn("Scheduled_Task", "ADMIN_STATUS"), enabledOrDisabled, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("Scheduled_Task", "TASK_ID"), taskId, 0));
            criteria = criteria.and(new Criteria(Column.getColumn("Schedule", "SCHEDULE_NAME"), "Events_Scheduler", 11));
            Table table = new Table("Schedule");
            SelectQuery sq = new SelectQueryImpl(table);
            sq.setCriteria(criteria);
            Join join = new Join("Schedule", "Scheduled_Task", new String[] { "SCHEDULE_ID" }, new String[] { "SCHEDULE_ID" }, 2);
            sq.addJoin(join);
            join = new Join("Schedule", "AUDDCEventRead", new String[] { "SCHEDULE_ID" }, new String[] { "SCHEDULE_ID" }, 2);
            sq.addJoin(join);
            ArrayList colList = new ArrayList();			
            colList.add(Column.getColumn("Schedule", "*"));
            colList.add(Column.getColumn("Scheduled_Task","*"));
            sq.addSelectColumns(colList);
            // Sort on AUDDCEventRead.RECENT_EVENT_TIME. The result list is filled in the order
            // getRows returns the Scheduled_Task rows.
            SortColumn sortColumn = new SortColumn("AUDDCEventRead", "RECENT_EVENT_TIME", false);
            sq.addSortColumn(sortColumn);
            DataObject dataObject = CommonUtil.getPersistence().get(sq);
            Iterator iterator = dataObject.getRows("Scheduled_Task");
            while(iterator.hasNext()){
                Row row = (Row)iterator.next();
                enabledEventSchedulers.add(row.get("SCHEDULE_ID"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return enabledEventSchedulers;
    }

    /**
     * Same selection as getEventSchedulers, but for names matching "_cdsSchedule" that have an
     * AUDCDSConfiguration row, with no sort column.
     */
    public static ArrayList getEventCloudSchedulers(int enabledOrDisabled){
        ArrayList enabledEventSchedulers = new ArrayList();
        try{
            Long taskId = SchedulerUtil.getTaskID(EVENT_TASK_NAME);
            Criteria criteria = new Criteria(Column.getColumn("Scheduled_Task", "ADMIN_STATUS"), enabledOrDisabled, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("Scheduled_Task", "TASK_ID"), taskId, 0));
            criteria = criteria.and(new Criteria(Column.getColumn("Schedule", "SCHEDULE_NAME"), "_cdsSchedule", 11));
            Table table = new Table("Schedule");
            SelectQuery sq = new SelectQueryImpl(table);
            sq.setCriteria(criteria);
            Join join = new Join("Schedule", "Scheduled_Task", new String[] { "SCHEDULE_ID" }, new String[] { "SCHEDULE_ID" }, 2);
            sq.addJoin(join);
            join = new Join("Schedule", "AUDCDSConfiguration", new String[] { "SCHEDULE_ID" }, new String[] { "SCHEDULE_ID" }, 2);
            sq.addJoin(join);
            ArrayList colList = new ArrayList();    
            colList.add(Column.getColumn("Schedule", "*"));
            colList.add(Column.getColumn("Scheduled_Task","*"));
            sq.addSelectColumns(colList);
            DataObject dataObject = CommonUtil.getPersistence().get(sq);
            Iterator iterator = dataObject.getRows("Scheduled_Task");
            while(iterator.hasNext()){
                Row row = (Row)iterator.next();
                enabledEventSchedulers.add(row.get("SCHEDULE_ID"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return enabledEventSchedulers;
    }

    /**
     * With isDCId true, dcId is treated as a domain controller id and read from AUDDCEventRead.
     * Otherwise it is treated as a computer id and read from AUDComputerEventRead.
     */
    public static HashMap getSchedulerDetailsFromId(Long dcId, boolean isDCId) {
        HashMap dcSchedulerMap = new HashMap();
        long schedulerId = 0;
        int fetchMode = 0;
        try {
            if (isDCId) {
                DataObject dObj =  DataObjectUtill.getDataObject("AUDDCEventRead", "DOMAIN_CONTROLLER_ID",dcId,0);
                if (!dObj.isEmpty()) {
                    Row row = dObj.getRow("AUDDCEventRead");
                    schedulerId = (Long)row.get("SCHEDULE_ID");
                    fetchMode = (Integer)row.get("EVENT_FETCH_MODE");
                }
            } else {
                DataObject dObj =  DataObjectUtill.getDataObject("AUDComputerEventRead", "COMPUTER_ID",dcId,0);
                if (!dObj.isEmpty()) {
                    Row row = dObj.getRow("AUDComputerEventRead");
                    schedulerId = (Long)row.get("SCHEDULE_ID");
                    fetchMode = (Integer)row.get("EVENT_FETCH_MODE");
                }
            }
            // A schedule id of 0 means no row was found, and the map is returned empty. Example:
            // an id with an event-read row but no Periodic row yields a map holding only
            // FETCH_MODE.
            if (schedulerId != 0) {
                dcSchedulerMap.put("FETCH_MODE", fetchMode);
                DataObject dObj =  DataObjectUtill.getDataObject("Periodic", "SCHEDULE_ID",schedulerId,0);
                if (!dObj.isEmpty()) {
                    Row row = dObj.getRow("Periodic");
                    dcSchedulerMap.put("TIME_PERIOD", row.get("TIME_PERIOD"));
                    dcSchedulerMap.put("UNIT_OF_TIME", row.get("UNIT_OF_TIME"));
                }
            }	
        } catch(Exception e) {
            e.printStackTrace();
        }
        return dcSchedulerMap;
    }

    /**
     * Counts the domain's DC event schedules whose Scheduled_Task has ADMIN_STATUS 3 by building a
     * COUNT(*) select and running its generated SQL on a raw connection.
     */
    public static int getEnabledEventSchedulerCountForDomain(String domainName){
        Long[] schedulers = DCHandler.getDCEventSchedulers(domainName);
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Scheduled_Task"));
        Column countColumn = Column.createFunction("COUNT", new Object[] { "*" });
        countColumn.setDataType("INTEGER");
        // The alias lets the count be read by name from the DataSet below.
        countColumn.setColumnAlias("count_alias");     
        RelationalAPI relationalAPI = RelationalAPI.getInstance();
        Connection connection = null;
        int count = 0;
        try{
            Criteria criteria = DataObjectUtill.generateCriteria("Scheduled_Task", "ADMIN_STATUS", 3, 0);
            criteria = criteria.and(DataObjectUtill.generateCriteria("Scheduled_Task", "SCHEDULE_ID", schedulers, Integer.valueOf(8)));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(countColumn);
            String query = relationalAPI.getSelectSQL(selectQuery);
            connection = relationalAPI.getConnection();
            DataSet dataSet = relationalAPI.executeQuery(query, connection);
            // With no result row, count stays 0. The count is read as a Long and narrowed to int.
            if (dataSet.next()) {
                count = dataSet.getAsLong("count_alias").intValue();
            }
            // The DataSet is closed only when no exception occurs. The connection is always closed
            // in the finally block.
            dataSet.close();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(connection != null){
                try{
                    connection.close();
                }catch(SQLException e){
                    e.printStackTrace();
                }
            }			
        }
        return count;
    }
}
