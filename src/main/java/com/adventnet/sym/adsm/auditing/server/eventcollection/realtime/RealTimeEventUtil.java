/*
 * Drives real-time event collection for domain controllers and member servers by reading and
 * updating fetch-mode and scheduler rows through the persistence layer. getConfiguredServers and
 * startEventFetchAddedDC select controllers whose AUDDCEventRead fetch mode is 3 and whose
 * scheduled task ADMIN_STATUS is 3, and either describe them or start collection through
 * RealTimeEventController under the key "dc" plus the controller id. changeDcFetchMode writes a
 * new fetch mode, mirrors it into the matching Task_Input ADMIN_STATUS and, for agent controllers,
 * into the linked AUDComputerEventRead row through changeFetchModeForServer. checkAndUpdate
 * combines these with a start or stop, and each method other than getInstance catches its own
 * exceptions and prints the stack trace instead of propagating them.
 */
package com.adventnet.sym.adsm.auditing.server.eventcollection.realtime;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.config.ServerEventFetch;
import com.adventnet.sym.adsm.auditing.server.eventcollection.EventDataHandler;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.DCHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

public class RealTimeEventUtil {

    /**
     * Lazily created single instance handed out by getInstance.
     */
    private static RealTimeEventUtil realTimeEventUtil = null;

    public static RealTimeEventUtil getInstance() {
        if (realTimeEventUtil == null) {
            synchronized (RealTimeEventUtil.class) {
                realTimeEventUtil = new RealTimeEventUtil();
            }
        }
        return realTimeEventUtil;
    }

    /**
     * Returns one map per domain controller that has fetch mode 3, IS_AGENT false, and a scheduled
     * task whose ADMIN_STATUS is 3. Each map carries MACHINE_TYPE 1L, the domain name and its
     * configured Properties, the controller id and the controller name. An exception anywhere ends
     * the scan, and the servers gathered so far are returned.
     */
    public ArrayList<HashMap<String, Object>> getConfiguredServers() {
        ArrayList<HashMap<String, Object>> configuredServers = new ArrayList<HashMap<String, Object>>();
        try {
            Table eventConfigReadTable = Table.getTable("ADSMDCConfiguration");
            SelectQuery query = new SelectQueryImpl(eventConfigReadTable);
            Criteria configEventReadType = new Criteria(Column.getColumn("AUDDCEventRead", "EVENT_FETCH_MODE"), Integer.valueOf(3), 0);
            configEventReadType = configEventReadType.and(new Criteria(Column.getColumn("AUDDCEventRead", "IS_AGENT"), false, 0));
            // Joins controller configuration to event-read rows on DOMAIN_CONTROLLER_ID so the
            // criteria on AUDDCEventRead columns filter which configuration rows come back.
            Join join = new Join("ADSMDCConfiguration", "AUDDCEventRead",
                    new String[]{"DOMAIN_CONTROLLER_ID"},
                    new String[]{"DOMAIN_CONTROLLER_ID"}, 2);
            query.addJoin(join);
            query.setCriteria(configEventReadType);
            query.addSelectColumn(Column.getColumn("ADSMDCConfiguration", "*"));
            query.addSelectColumn(Column.getColumn("AUDDCEventRead", "*"));
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            Iterator<?> itr = dataObject.getRows("ADSMDCConfiguration");
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                // The id is parsed from its string form, so any numeric type stored in the column
                // yields a Long.
                Long dcId = new Long(row.get("DOMAIN_CONTROLLER_ID").toString());
                ArrayList<Long> dcList = new ArrayList<Long>();
                dcList.add(dcId);
                // The scheduler query is built per controller with a one-element list, so there is
                // one extra database read for each configured controller.
                SelectQuery selectQuery = DCHandler.getDCEventSchedulerDO(dcList, false);
                DataObject scheduleDO = CommonUtil.getPersistence().get(selectQuery);
                Row taskRow = scheduleDO.getRow("Scheduled_Task");
                // A missing Scheduled_Task row or a null ADMIN_STATUS throws here; the catch sits
                // outside the loop, so that ends the scan.
                Integer status = (Integer) taskRow.get("ADMIN_STATUS");
                if (status == 3) {
                    HashMap<String, Object> server = new HashMap<String, Object>();
                    String domainName = row.get("DOMAIN_NAME").toString();
                    // Domain settings are looked up with type 1L, the same value stored under
                    // MACHINE_TYPE.
                    Properties domainDetails = DomainHandler.getConfiguredValues(domainName, 1L);
                    server.put("MACHINE_TYPE", 1L);
                    server.put("DOMAIN_NAME", domainName);
                    server.put("DOMAIN_DETAILS", domainDetails);
                    server.put("DOMAIN_CONTROLLER_ID", dcId);
                    server.put("DOMAIN_CONTROLLER_NAME", row.get("DOMAIN_CONTROLLER_NAME").toString());
                    configuredServers.add(server);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configuredServers;
    }

    /**
     * Builds one criterion per map entry on the ADSMDCConfiguration column named by the key and
     * ANDs them, walking keys in the TreeMap's sorted order; for example {DOMAIN_CONTROLLER_ID=7}
     * selects the controller with id 7. Returns the row the result holds for that table, or null
     * when the lookup throws. With an empty map crit stays null and is passed to the lookup as is.
     */
    public Row getDCRow(TreeMap<Object, Object> selectColumns) {
        Row dcRow = null;
        try {
            Criteria crit = null;
            Set<Object> keySet = selectColumns.keySet();
            Iterator<?> keyIt = keySet.iterator();
            while (keyIt.hasNext()) {
                Object col = keyIt.next();
                Object val = selectColumns.get(col);
                if (crit == null) {
                    crit = new Criteria(Column.getColumn("ADSMDCConfiguration", col.toString()), val, 0);
                } else {
                    crit = crit.and(new Criteria(Column.getColumn("ADSMDCConfiguration", col.toString()), val, 0));
                }
            }
            DataObject dataObject = CommonUtil.getPersistence().get("ADSMDCConfiguration", crit);
            dcRow = dataObject.getRow("ADSMDCConfiguration");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dcRow;
    }

    /**
     * Looks up the event-read row whose SCHEDULE_ID is scheduleId and whose fetch mode is 3, and
     * stops the collector registered as "dc" plus its controller id, e.g. "dc12"; addtoDB is
     * passed straight to RealTimeEventController.stop. Nothing happens when no such row exists.
     */
    public void stopRealTimeCollection(Long scheduleId, boolean addtoDB) {
        try {
            Criteria crit = new Criteria(Column.getColumn("AUDDCEventRead", "SCHEDULE_ID"), scheduleId, 0);
            crit = crit.and(new Criteria(Column.getColumn("AUDDCEventRead", "EVENT_FETCH_MODE"), Integer.valueOf(3), 0));
            DataObject dataObject = CommonUtil.getPersistence().get("AUDDCEventRead", crit);
            Row row = dataObject.getRow("AUDDCEventRead");
            if (row != null) {
                Long dcId = (Long) row.get("DOMAIN_CONTROLLER_ID");
                RealTimeEventController.getInstance().stop("dc" + dcId.toString(), addtoDB);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets EVENT_FETCH_MODE on the controller's event-read row and saves it, then aligns its
     * Task_Input through updateTaskInput. When the row has an OBJECT_GUID and IS_AGENT is true,
     * the same mode goes to the computer event-read row with that GUID, the print-server fetch
     * mode is updated from that row, and computer details are fetched for the matching
     * ADSMComputerGeneralDetails entry. A null dcId or a missing row leaves everything unchanged.
     */
    public void changeDcFetchMode(Long dcId, Integer status) {
        try {
            if (dcId != null) {               
                Criteria crit = new Criteria(Column.getColumn("AUDDCEventRead", "DOMAIN_CONTROLLER_ID"), dcId, 0);
                DataObject dataObject = CommonUtil.getPersistence().get("AUDDCEventRead", crit);
                Row row = dataObject.getRow("AUDDCEventRead");
                Long scheduleId = 0L;
                if (row != null) {
                    scheduleId = (Long) row.get("SCHEDULE_ID");
                    row.set("EVENT_FETCH_MODE", status);
                    dataObject.updateRow(row);
                    CommonUtil.getPersistence().update(dataObject);
                    // Runs only after the new fetch mode is persisted; the schedule id comes from
                    // the same row.
                    updateTaskInput(scheduleId, status);
                    if (row.get("OBJECT_GUID") != null && (Boolean) row.get("IS_AGENT")) {
                        Criteria crit1 = new Criteria(Column.getColumn("AUDComputerEventRead", "OBJECT_GUID"), (String) row.get("OBJECT_GUID"), 0);
                        DataObject dobj = CommonUtil.getPersistence().get("AUDComputerEventRead", crit1);
                        Row compRow = dobj.getRow("AUDComputerEventRead");
                        if (compRow != null) {
                            Long compId = (Long) compRow.get("COMPUTER_ID");
                            changeFetchModeForServer(compId, status, "AUDComputerEventRead");
                            ServerEventFetch.updatePrintServerFetchMode(compRow, status);
                            Criteria compCrit = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"), (String) row.get("OBJECT_GUID"), 0);
                            DataObject compDObj = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", compCrit);
                            Row cRow = compDObj.getRow("ADSMComputerGeneralDetails");
                            if (cRow != null) {
                                // Looked up by the computer's domain name and name; the returned
                                // value is not used here.
                                EventDataUtil.getComputerDetails((String) cRow.get("DOMAIN_NAME"), (String) cRow.get("NAME"));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the fetch mode to the Task_Input ADMIN_STATUS for this schedule: fetch mode 3 gives 4
     * and any other mode gives 3, e.g. fetchMode 1 sets 3. A null scheduleId does nothing.
     */
    public void updateTaskInput(Long scheduleId, Integer fetchMode) {
        try {
            if (scheduleId != null) {               
                Criteria crit = new Criteria(Column.getColumn("Task_Input", "SCHEDULE_ID"), scheduleId, 0);
                DataObject dataObject = CommonUtil.getPersistence().get("Task_Input", crit);
                Row row = dataObject.getRow("Task_Input");
                if (row != null) {
                    // fetchMode is unboxed here, so a null mode throws and is caught below.
                    row.set("ADMIN_STATUS", fetchMode == 3 ? 4 : 3);
                }
                dataObject.updateRow(row);
                CommonUtil.getPersistence().update(dataObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the controller's event-read row already has fetch mode equal to status. It
     * rewrites the mode through changeDcFetchMode, then starts collection for status 3 and stops
     * it with addtoDB true for any other status. A start happens only when the controller is not
     * an agent and its entry in EventDataHandler's dcStatusP table is absent or 0; a nonzero entry
     * skips the start.
     */
    public void checkAndUpdate(Long dcId, Integer status) {
        try { 
            Criteria crit = new Criteria(Column.getColumn("AUDDCEventRead", "DOMAIN_CONTROLLER_ID"), dcId, 0);
            crit = crit.and(new Criteria(Column.getColumn("AUDDCEventRead", "EVENT_FETCH_MODE"), status, 0));
            DataObject dataObject = CommonUtil.getPersistence().get("AUDDCEventRead", crit);
            Row row = dataObject.getRow("AUDDCEventRead");
            boolean isAgent = false;
            if (row != null) {
                changeDcFetchMode(dcId, status);
                if (status == 3) {
                    TreeMap<Object, Object> map = new TreeMap<Object, Object>();
                    map.put("DOMAIN_CONTROLLER_ID", dcId);
                    Row dcRow = getDCRow(map);
                    String dcName = dcRow.get("DOMAIN_CONTROLLER_NAME").toString();
                    String domainName = dcRow.get("DOMAIN_NAME").toString();
                    Properties domainProp = DomainHandler.getConfiguredValues(domainName, 1L);
                    isAgent = EventDataUtil.isServerAgent(dcName, domainName, null);
                    if (!isAgent) {
                        // dcStatusP is shared state on the EventDataHandler singleton and is
                        // created here on first use, so the lookup below always has a table to
                        // read.
                        if (EventDataHandler.getInstance().dcStatusP == null) {
                            EventDataHandler.getInstance().dcStatusP = new Hashtable<String, Integer>();
                        }
                        Integer objVal = EventDataHandler.getInstance().dcStatusP.get(dcName);
                        if (objVal == null || objVal.intValue() == 0) {
                            RealTimeEventController.getInstance().start(domainProp, "dc" + dcId.toString(), dcName, 1L);
                        }
                    }
                } else {
                    RealTimeEventController.getInstance().stop("dc" + dcId.toString(), true);                    
                }
            }          
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This function will perform the domain event initialization.
     * @param dataObject
     */
    public static void startEventFetchAddedDC(DataObject dataObject) {
        // For each ADSMDCConfiguration row in the given DataObject, starts real-time collection
        // when the controller's scheduled task ADMIN_STATUS is 3 and its event-read fetch mode is
        // 3, using the key "dc" plus the id and machine type 1L. Unlike checkAndUpdate it does not
        // consult dcStatusP or the agent check. An exception on one row ends the loop for the
        // rest.
        try {
            Iterator<?> iterator = dataObject.getRows("ADSMDCConfiguration");
            while (iterator.hasNext()) {
                Row dcRow = (Row) iterator.next();
                Long dcId = (Long) dcRow.get("DOMAIN_CONTROLLER_ID");
                ArrayList<Long> dcList = new ArrayList<Long>();
                dcList.add(dcId);
                SelectQuery selectQuery = DCHandler.getDCEventSchedulerDO(dcList, false);
                DataObject schedulerDO = CommonUtil.getPersistence().get(selectQuery);
                Row scheduleRow = schedulerDO.getRow("Scheduled_Task");
                Row eventReadRow = schedulerDO.getRow("AUDDCEventRead");
                // When no Scheduled_Task row exists the short-circuit skips both casts and the
                // controller is not started.
                if (scheduleRow != null && ((Integer) scheduleRow.get("ADMIN_STATUS")).intValue() == 3 && ((Integer) eventReadRow.get("EVENT_FETCH_MODE")).intValue() == 3) {
                    Properties domainDetails = DomainHandler.getConfiguredValues(dcRow.get("DOMAIN_NAME").toString(), 1L);
                    RealTimeEventController.getInstance().start(domainDetails, "dc" + dcId.toString(), dcRow.get("DOMAIN_CONTROLLER_NAME").toString(), 1L);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This function will perform in the domain deletion.
     * @param dcList
     */
    public void stopRealTimeDeletedDomain(Long[] dcList) {
        // Each array element goes to stopRealTimeCollection with addtoDB false. A null array does
        // nothing, and because each call catches its own errors, one failure does not stop the
        // loop.
        try {
            if (dcList != null) {
                for (Long dcId : dcList) {
                    this.stopRealTimeCollection(dcId, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This function will change the event fetch mode for the servers.
     * @param computerId
     * @param fetchMode
     */
    public void changeFetchModeForServer(Long computerId, Integer fetchMode, String tableName) {
        // Sets EVENT_FETCH_MODE on the row of tableName whose COMPUTER_ID is computerId, then
        // updates the matching Task_Input. AUDComputerEventRead rows (name compared ignoring case)
        // are keyed by INSTANCE_ID through updateTaskInputForServer, and any other table by
        // SCHEDULE_ID through updateTaskInputForWG. tableName is used for both the column and the
        // fetch, so it must name a table with these columns.
        try {
            if (computerId != null) {               
                Criteria crit = new Criteria(Column.getColumn(tableName, "COMPUTER_ID"), computerId, 0);
                DataObject dataObject = CommonUtil.getPersistence().get(tableName, crit);
                Row row = dataObject.getRow(tableName);
                if (row != null) {
                    row.set("EVENT_FETCH_MODE", fetchMode);
                    dataObject.updateRow(row);
                    CommonUtil.getPersistence().update(dataObject);
                    if (tableName.equalsIgnoreCase("AUDComputerEventRead")) {
                        Long instanceId = (Long) row.get("INSTANCE_ID");
                        updateTaskInputForServer(instanceId, fetchMode);
                    } else {
                        Long scheduleId = (Long) row.get("SCHEDULE_ID");
                        updateTaskInputForWG(scheduleId, fetchMode);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This function will perform scheduler stop and start while updating event fetch mode.
     * @param instanceId
     * @param fetchMode
     */
    public void updateTaskInputForServer(Long instanceId, Integer fetchMode) {
        // Like updateTaskInput but keyed by INSTANCE_ID, and fetch modes 3 and 5 both give
        // ADMIN_STATUS 4; e.g. mode 5 sets 4 and mode 1 sets 3. A null instanceId does nothing.
        try {
            if (instanceId != null) {               
                Criteria crit = new Criteria(Column.getColumn("Task_Input", "INSTANCE_ID"), instanceId, 0);
                DataObject dataObject = CommonUtil.getPersistence().get("Task_Input", crit);
                Row row = dataObject.getRow("Task_Input");
                if (row != null) {
                    row.set("ADMIN_STATUS", (fetchMode == 3 || fetchMode == 5) ? 4 : 3);
                }
                dataObject.updateRow(row);
                CommonUtil.getPersistence().update(dataObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same mapping as updateTaskInput for the Task_Input row with this SCHEDULE_ID: mode 3 gives
     * ADMIN_STATUS 4 and other modes give 3. changeFetchModeForServer calls it for tables other
     * than AUDComputerEventRead.
     */
    public void updateTaskInputForWG(Long scheduleId, Integer fetchMode) {
        try {
            if (scheduleId != null) {               
                Criteria crit = new Criteria(Column.getColumn("Task_Input", "SCHEDULE_ID"), scheduleId, 0);
                DataObject dataObject = CommonUtil.getPersistence().get("Task_Input", crit);
                Row row = dataObject.getRow("Task_Input");
                if (row != null) {
                    row.set("ADMIN_STATUS", fetchMode == 3 ? 4 : 3);
                }
                dataObject.updateRow(row);
                CommonUtil.getPersistence().update(dataObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
