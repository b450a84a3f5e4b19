/*
 * Helpers for Wake-on-LAN data. They compute the timezone offsets of the server and of stored
 * computers. They keep each resource's WakeOnResource address row and WakeOnNowResource marker in
 * step with adapter data, and read WolParams settings. They also remove or suspend the scheduled
 * WOL task linked to a collection. updateConnectedAdapterInfo chains the others: it upserts the
 * address row, ensures the marker row, then reads IS_AUTO_UPDATE to decide on a second,
 * change-only pass. The row and parameter methods catch and log errors and return normally, while
 * the two task methods declare Exception and let failures reach the caller.
 */
package com.me.dc.tools.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.me.dc.configuration.api.v1.util.ConfigurationUtilCore;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WakeOnLANCoreUtil {
    /**
     * Protected, so instances come only from getInstance or from subclasses.
     */
    protected WakeOnLANCoreUtil() {
    }

    /**
     * Created by the first getInstance call and reused by every later call.
     */
    protected static WakeOnLANCoreUtil wakeOnLANCoreUtil = null;
    private static final Logger LOGGER = Logger.getLogger("WakeonLanLogger");


    public static WakeOnLANCoreUtil getInstance() {
        if (wakeOnLANCoreUtil == null) {
            wakeOnLANCoreUtil = new WakeOnLANCoreUtil();
        }
        return wakeOnLANCoreUtil;
    }


    //Get Server Time Zone offset in minutes
    public static String getServerOffsetTime() {
        Calendar calendar = new GregorianCalendar();
        TimeZone timezone = calendar.getTimeZone();
        Date date = new Date();
        // The offset is in milliseconds and includes any daylight saving in effect now. Integer
        // division then truncates toward zero, so +05:30 gives 19800000 ms, then 19800 s, then
        // "330", while -05:00 gives "-300".
        int offSet = timezone.getOffset(date.getTime()); //Current Date
        int offSetSec = offSet / 1000;
        int offSetMin = offSetSec / 60;
        return String.valueOf(offSetMin);
    }

    //Distinct timezone offsets of the given computers; "--" is replaced by the server offset
    public static ArrayList<String> getComputersOffSetValues(Long[] resIdList) throws SQLException {

        ArrayList<String> uniTimezoneOffset = new ArrayList<String>();
        Connection conn = null;
        try {

            final String COMPUTER = "Computer";
            SelectQuery sq = new SelectQueryImpl(Table.getTable(COMPUTER));
            Criteria crit = new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), resIdList, 8);
            sq.addSelectColumn(Column.getColumn(COMPUTER, "TIMEZONE_OFFSET"));
            sq.setCriteria(crit);
            // DISTINCT removes repeats in the query, but a "--" row can still map to an offset
            // already in the list, hence the contains checks below.
            sq.setDistinct(true);
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            DataSet ds = relapi.executeQuery(sq, conn);
            String offsetTime;
            while (ds.next()) {
                offsetTime = (String) ds.getValue(1);
                if (!uniTimezoneOffset.contains(offsetTime)) {
                    // Example: rows "330" and "--" on a server at +05:30 yield just ["330"],
                    // because the substituted "330" is already present.
                    if (offsetTime.equals("--")) {
                        offsetTime = getServerOffsetTime();
                        if (!uniTimezoneOffset.contains(offsetTime)) {
                            uniTimezoneOffset.add(offsetTime);
                        }
                    } else {
                        uniTimezoneOffset.add(offsetTime);
                    }
                }

            }
            ds.close();

        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "getComputersOffSetValues method throws exception =", ex);
        } finally {
            if (conn != null) {
                conn.close();

            }
        }

        return uniTimezoneOffset;
    }

    /**
     * Does nothing when wmiDO is null or empty. Otherwise the address row and the marker row are
     * written first. A second pass then runs unless IS_AUTO_UPDATE is "false", ignoring case and
     * surrounding spaces; a missing parameter counts as enabled.
     */
    public static void updateConnectedAdapterInfo(final Long resourceId, final DataObject wmiDO) {
        final String sourceMethod = "updateConnectedAdapterInfo";
        LOGGER.log(Level.INFO, "{0} Updating adapter info in wake on lan...", new Object[]{sourceMethod});
        
        try {

            if (wmiDO != null && !wmiDO.isEmpty()) {
                updateWakeOnResourceTable(resourceId, wmiDO);
                addWakeOnNowResource(resourceId);
                final String updateFlag = getWOLParamsValue("IS_AUTO_UPDATE");
                boolean updFlg = Boolean.TRUE;
                if (updateFlag != null && updateFlag.trim().equalsIgnoreCase("false")) {
                    updFlg = Boolean.FALSE;
                }
                if (updFlg) {
                    final Criteria crt = new Criteria(new Column("WakeOnResource", "RESOURCE_ID"), resourceId, 0);
                    DataObject addressData = SyMUtil.getPersistence().get("WakeOnResource", crt);
                    // Only the first ResourceMACIP row is used, the same row that
                    // updateWakeOnResourceTable copies.
                    final Iterator resItr = wmiDO.getRows("ResourceMACIP");
                    if (resItr.hasNext()) {
                        Row resRow = (Row) resItr.next();
                        String ipAddress = (String) resRow.get("IP_ADDRESS");
                        String subnetAddress = (String) resRow.get("SUBNET_MASK");
                        String macAddress = (String) resRow.get("MAC_ADDRESS");
                        String bcAddress = (String) resRow.get("BROADCAST_ADDRESS");
                        LOGGER.log(Level.INFO, "Updating wol - updateAddressDetails...");
                        boolean isChanged = false;
                        if (addressData == null || addressData.isEmpty()) {
                            //                          no address data. skip the update
                        } else {
                            Row addressRow = addressData.getRow("WakeOnResource");
                            String tempAddress = (String) addressRow.get("IP_ADDRESS");
                            // Each field is written only when the new value is non-null and
                            // differs, so a null from the adapter data keeps the stored value;
                            // SUBNET_MASK feeds the SUBNET_ADDRESS column.
                            if (ipAddress != null && (tempAddress == null || !tempAddress.equals(ipAddress))) {
                                addressRow.set("IP_ADDRESS", ipAddress);
                                isChanged = true;
                            }

                            tempAddress = (String) addressRow.get("SUBNET_ADDRESS");
                            if (subnetAddress != null && (tempAddress == null || !tempAddress.equals(subnetAddress))) {
                                addressRow.set("SUBNET_ADDRESS", subnetAddress);
                                isChanged = true;
                            }

                            tempAddress = (String) addressRow.get("BROADCAST_ADDRESS");
                            if (bcAddress != null && (tempAddress == null || !tempAddress.equals(bcAddress))) {
                                addressRow.set("BROADCAST_ADDRESS", bcAddress);
                                isChanged = true;
                            }

                            tempAddress = (String) addressRow.get("MAC_ADDRESS");
                            if (macAddress != null && (tempAddress == null || !tempAddress.equals(macAddress))) {
                                addressRow.set("MAC_ADDRESS", macAddress);
                                isChanged = true;
                            }

                            // The row is persisted once, and only when at least one field changed.
                            if (isChanged) {
                                addressData.updateRow(addressRow);
                                SyMUtil.getPersistence().update(addressData);

                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            // Any exception is logged with the method name and swallowed, so callers cannot tell
            // whether the update happened.
            LOGGER.log(Level.WARNING, "{0} Exception in updateConnectedAdapterInfo... {1}", new Object[]{sourceMethod, ex});
        }
    }

    /**
     * Returns PARAM_VALUE of the first WolParams row whose PARAM_NAME matches paramKey, untrimmed.
     * Returns null when no row matches or the lookup fails.
     */
    public static String getWOLParamsValue(final String paramKey) {
        final String sourceMethod = "getWOLParamsValue";
        String paramValue = null;
        try {

            final Column col = Column.getColumn("WolParams", "PARAM_NAME");
            final Criteria criteria = new Criteria(col, (Object) paramKey, 0, false);
            final Persistence persistance = SyMUtil.getPersistence();
            final DataObject dobj = persistance.get("WolParams", criteria);
            if (!dobj.isEmpty()) {
                final Row wolrow = dobj.getFirstRow("WolParams");
                paramValue = (String) wolrow.get("PARAM_VALUE");
                LOGGER.log(Level.INFO, "{0} : Value returned from getWolParameter for {1} : {2}", new Object[]{sourceMethod, paramKey, paramValue});
            }
        } catch (final Exception ex) {
            LOGGER.log(Level.SEVERE, "{0} : Exception while retrieving wol Parameter : {1} from DB. {2}", new Object[]{sourceMethod, paramKey, ex});
        }
        return paramValue;
    }

    /**
     * Inserts or updates the WakeOnResource row for resourceID from the first ResourceMACIP row of
     * resultDO. Unlike the change-only pass in updateConnectedAdapterInfo, it overwrites all four
     * address columns, even with null values. resultDO must be non-null, and only
     * DataAccessException is caught, so other runtime errors propagate.
     */
    public static void updateWakeOnResourceTable(final Long resourceID, final DataObject resultDO) {
        final String sourceMethod = String.format("%s::%s - ", "WakeOnLANCoreUtil", "updateWakeOnResourceTable");
        try {

            if (!resultDO.isEmpty()) {
                final Criteria crt = new Criteria(new Column("WakeOnResource", "RESOURCE_ID"), resourceID, 0);
                final Persistence persistence = SyMUtil.getPersistence();
                final DataObject wakeOnResourceDObj = persistence.get("WakeOnResource", crt);
                final Iterator it = resultDO.getRows("ResourceMACIP");
                if (it.hasNext()) {
                    final Row row = (Row) it.next();
                    final String broadCastAddr = (String) row.get("BROADCAST_ADDRESS");
                    final String ipAddress = (String) row.get("IP_ADDRESS");
                    final String macAddress = (String) row.get("MAC_ADDRESS");
                    final String subnetMask = (String) row.get("SUBNET_MASK");
                    final Row newRow;
                    final boolean isAddRow;
                    // With no existing row, a new one keyed by RESOURCE_ID is added; otherwise the
                    // existing row is modified in place and updated.
                    if (wakeOnResourceDObj.isEmpty()) {
                        newRow = new Row("WakeOnResource");
                        newRow.set("RESOURCE_ID", resourceID);
                        isAddRow = true;
                    } else {
                        newRow = wakeOnResourceDObj.getRow("WakeOnResource");
                        isAddRow = false;
                    }
                    newRow.set("BROADCAST_ADDRESS", broadCastAddr);
                    newRow.set("IP_ADDRESS", ipAddress);
                    newRow.set("MAC_ADDRESS", macAddress);
                    // The SUBNET_MASK value is stored in the SUBNET_ADDRESS column.
                    newRow.set("SUBNET_ADDRESS", subnetMask);
                    if (isAddRow) {
                        wakeOnResourceDObj.addRow(newRow);
                        persistence.add(wakeOnResourceDObj);
                    } else {
                        wakeOnResourceDObj.updateRow(newRow);
                        persistence.update(wakeOnResourceDObj);
                    }
                    LOGGER.log(Level.FINEST, "{0} -> WakeOnResource row : {1}", new Object[]{sourceMethod, newRow});
                }
            }
        } catch (final DataAccessException ex) {
            LOGGER.log(Level.WARNING, "{0} --> Exception while getting updateWakeOnResourceTable {1}", new Object[]{sourceMethod, ex});
        }
    }

    /**
     * Adds a WakeOnNowResource row for resourceId only if none exists, so repeat calls leave a
     * single row; a DataAccessException is logged and swallowed.
     */
    public static void addWakeOnNowResource(final Long resourceId) {
        final String sourceMethod = String.format("%s::%s - ", "WakeOnLANCoreUtil", "addWakeOnNowResource");
        try {
            final Criteria cri = new Criteria(new Column("WakeOnNowResource", "RESOURCE_ID"), resourceId, 0);
            final DataObject dataObject = SyMUtil.getPersistence().get("WakeOnNowResource", cri);
            if (dataObject.isEmpty()) {
                final Row wakeOnNowResRow = new Row("WakeOnNowResource");
                wakeOnNowResRow.set("RESOURCE_ID", resourceId);
                dataObject.addRow(wakeOnNowResRow);
                LOGGER.log(Level.FINEST, "{0} WakeOnNowResource row : {1}", new Object[]{sourceMethod, wakeOnNowResRow});
                SyMUtil.getPersistence().add(dataObject);
            }
        } catch (final DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "{0} Exception while adding WakeOnNowResource row {1}", new Object[]{sourceMethod, ex});
        }
    }

    /**
     * Removes the schedule of the WOL task linked to collectionID. With no link it does nothing,
     * and when several links exist only the first row's task is handled. Lookup and scheduler
     * errors reach the caller.
     */
    public static void deleteWOLTasks(long collectionID) throws Exception {
    	final String TASK_ID="TASK_ID";
    	Criteria crit=new Criteria(Column.getColumn("CollnToWOLTaskRel","COLLECTION_ID"),collectionID,0);
    	DataObject wolDobj=SyMUtil.getPersistence().get("CollnToWOLTaskRel",crit);
    	if (!wolDobj.isEmpty()) {
            Row wolRow=wolDobj.getFirstRow("CollnToWOLTaskRel");
            // TASK_ID is unboxed into a long, so the column must hold a non-null value.
            long taskId=(Long)wolRow.get(TASK_ID);
            SchedulerInfo.getInstance().removeScheduleForTask(taskId);
    	}

    }
    /**
     * Unlike deleteWOLTasks, this is an instance method, and it keeps the schedule but disables
     * the task's scheduler class, which it finds from the task ID.
     */
    public void suspendWOLTasks(long collnId) throws Exception {
    	Criteria crit=new Criteria(Column.getColumn("CollnToWOLTaskRel","COLLECTION_ID"),collnId,0);
    	DataObject wolDobj=SyMUtil.getPersistence().get("CollnToWOLTaskRel",crit);
    	if (!wolDobj.isEmpty()) {
            Row wolRow=wolDobj.getFirstRow("CollnToWOLTaskRel");
            long taskId=(Long)wolRow.get("TASK_ID");
            Long schedulerClassID=ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(taskId);
            ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, schedulerClassID);
            LOGGER.log(Level.WARNING, "Below WOL task supended :  task id => "+taskId+", collectionID ==> "+collnId);
    	}
        // Runs whether or not a WOL link was found. For an APD collection, it removes the schedule
        // of the task that ConfigurationUtilCore maps to the collection, and it skips a null task
        // ID.
        boolean isAPDCollection = new ConfigurationUtilCore().isAPDCollection(collnId);
        if (isAPDCollection) {
            Long taskID = new ConfigurationUtilCore().getScheduleTaskIdFromCollectionId(collnId);
            if(taskID != null){
            	SchedulerInfo.getInstance().removeScheduleForTask(taskID);
            }
        		
	}
    }
}
