/*
 * Keeps the workgroup computers audited by the server, one row each in AUDWorkGroupEventRead, and
 * the records tied to each row: an event scheduler, a single WORKGROUP pseudo-domain entry,
 * non-security log entries, file-share monitors and audit policy status. Create, update, enable,
 * disable, convert and delete paths first ask getAdminStatus for a license verdict. Its
 * ADMIN_STATUS and MACHINE_TYPE are written into the row and decide whether the row's scheduler is
 * enabled. Scheduled runs come back through runEventScheduler and runWorkGroup, which either fetch
 * events remotely or hand the host to an agent. Several getWorkGroupProps overloads turn a row or
 * JSON into domain-style Properties, so workgroup hosts can travel through code written for domain
 * members.
 */
package com.adventnet.sym.adsm.common.server;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallTaskUtil;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfig;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.config.ServerEventFetch;
import com.adventnet.sym.adsm.auditing.server.eventcollection.util.EventSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.fileaudit.FileServerHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.sacl.ModifySaclThread;
import com.adventnet.sym.adsm.auditing.server.monitor.AudFileMonitorCriteriaHandler;
import com.adventnet.sym.adsm.auditing.server.monitor.AuditMonitorAPI;
import com.adventnet.sym.adsm.auditing.server.monitor.AuditMonitorHandler;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.auditing.server.util.NonSecurityLogUtil;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.export.AuditGPOCsvWriter;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.adventnet.sym.adsm.common.server.util.SchedulerUtil;
import com.calvodex.ads.fw.service.util.ProductUniqueSeqGenerator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkGroupHandler {

    /**
     * Used as the domain name for every workgroup host. It keys schedulers, log entries, file
     * shares, monitors and the one ADSMDomainConfiguration row that addDomain inserts and
     * deleteWorkgroup removes.
     */
    public static final String WORKGROUP = "WorkGroup";
    /**
     * Table with one row per workgroup computer. Rows are found by COMPUTER_ID, by NAME and, for
     * scheduled runs, by SCHEDULE_ID.
     */
    public static final String WG_TABLE_NAME = "AUDWorkGroupEventRead";

    /**
     * A single static logger shared by every method in the class.
     */
    private static Logger logger = Logger.getLogger("QueryLogger");
    /**
     * Localized messages. handleGetObject fills the placeholders from the String array it is
     * given.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance()
            .getBundle();

    /**
     * Creates rows when the input has no COMPUTER_ID and updates the stored row otherwise. NAME
     * must be a String array and SHARE_DETAILS a non-null JSONArray; MACHINE_TYPE and
     * IS_POLICY_NEEDED are unboxed. The result is the localized success text, a tab, then any
     * license-exceeded text. A duplicate-key failure, or any other Exception, reaches the caller
     * as a RuntimeException that carries only the message.
     */
    public static String addOrModifyWorkgroup(HttpServletRequest request, HashMap<String, Object> inputMap) throws Exception {
        // Arrays.toString renders the names as, for example, "[HOST1, HOST2]". Both branches below
        // replace this text with the localized form.
        String message = "Successfully Configured the WorkGroup : " + Arrays.toString((String[]) inputMap.get("NAME"));
        try {
            String action = "create";
            // A COMPUTER_ID can only come from a stored row, so its presence selects the update
            // branch.
            if (inputMap.get("COMPUTER_ID") != null) {
                action = "update";
            }
            DataObject dObj = null;
            // The license check runs once, before the loop. Every name created in this call
            // therefore gets the same ADMIN_STATUS and MACHINE_TYPE.
            HashMap retMap = getAdminStatus((Long) inputMap.get("MACHINE_TYPE"), "create", 0, null, null, (Long) inputMap.get("COMPUTER_ID"));
            if (action.equals("create")) {
                String[] workGroupNames = (String[]) inputMap.get("NAME");
                // Each name becomes its own row, scheduler and log entries.
                for (int i = 0; i < workGroupNames.length; i++) {
                    addWorkGroupDevice(workGroupNames[i], inputMap, retMap);
                    // addDomain inserts the WORKGROUP domain row only if it is absent, so calling
                    // it on every pass adds it at most once.
                    addDomain(request);
                    // The type comes from the license verdict, not from the request, so the log
                    // entries match the licensed or unlicensed variant that was stored.
                    long machineType = (Long) retMap.get("MACHINE_TYPE");
                    addOrUpdateNonSecurityLog(workGroupNames[i], machineType, false);
                    JSONArray shareArray = (JSONArray) inputMap.get("SHARE_DETAILS");
                    // Monitors and share configuration are set up only when at least one share was
                    // supplied.
                    if (shareArray.length() > 0) {
                        createDefaultMonitors4WorkGroup();
                        // addOrUpdateShareDetails takes its host from the first entry of NAME.
                        addOrUpdateShareDetails(request, inputMap);
                    }
                    setPolicy((Boolean) inputMap.get("IS_POLICY_NEEDED"), workGroupNames[i]);
                    message = rb.handleGetObject("adap.WorkGroupHandler.Successfully_Configured", new String[]{Arrays.toString((String[]) inputMap.get("NAME"))}) + "\t" + (String) retMap.get("MESSAGE");
                }
            } else {
                // updateWGTable also writes the stored NAME back into inputMap as a one-element
                // array. The share step reads that array next.
                dObj = updateWGTable(inputMap, retMap);
                JSONArray shareArray = (JSONArray) inputMap.get("SHARE_DETAILS");
                if (shareArray.length() > 0) {
                    addOrUpdateShareDetails(request, inputMap);
                }
                // On update the name shown in the message is the one stored in the row, because
                // the input has no NAME of its own.
                Row row = dObj.getFirstRow(WG_TABLE_NAME);
                message = rb.handleGetObject("adap.WorkGroupHandler.Successfully_Configured", new String[]{(String) row.get("NAME")}) + "\t" + (String) retMap.get("MESSAGE");
            }
            // Reloads workgroup computer details so later lookups see the new or changed row. The
            // sync call after it then spreads the change.
            EventDataUtil.getWorkgroupComputerDetails(null);
            MSHandler.synchronizeNow("to Sync added WorkGroup Details", false);
        } catch (DataAccessException ex) {
            ex.printStackTrace();
            // ER_DUP_ENTRY is the persistence error string for a unique-key clash, such as
            // configuring a name that is already stored.
            if (ex.getErrorString().equalsIgnoreCase("ER_DUP_ENTRY")) {
                message = rb.handleGetObject("adap.WorkGroupHandler.Already_Configured", new String[]{Arrays.toString((String[]) inputMap.get("NAME"))});
                throw new RuntimeException(message);
            }
        } catch (Exception ex) {
            // The RuntimeException thrown inside the previous catch block is not caught here,
            // because catch clauses do not catch exceptions thrown by sibling handlers.
            ex.printStackTrace();
            message = ex.getMessage();
            throw new RuntimeException(message);
        }
        return message;
    }

    /**
     * Stores the row first, with EVENT_FETCH_MODE 0, and only then queries the remote host for its
     * OS version and machine GUID before updating the same row. If a remote call throws, the host
     * stays saved with fetch mode 0 and the exception reaches the caller.
     */
    private static void addWorkGroupDevice(String serverName, HashMap<String, Object> inputMap, HashMap retMap) throws Exception {
        DataObject dObj = CommonUtil.getPersistence().constructDataObject();
        // These properties describe the scheduler to create. The schedule starts now and repeats
        // every TIME_PERIOD.
        Hashtable dcEventProps = new Hashtable<>();
        dcEventProps.put("domainName", WORKGROUP);
        dcEventProps.put("serverName", serverName);
        Integer adminStatus = (Integer) retMap.get("ADMIN_STATUS");
        dcEventProps.put("adminStatus", adminStatus);
        dcEventProps.put("scheduleStartTime", System.currentTimeMillis());
        dcEventProps.put("timePeriod", (String) inputMap.get("TIME_PERIOD"));
        // The returned id is stored in SCHEDULE_ID. runEventScheduler later uses it to find this
        // row, and deleteWorkgroup uses it to remove the Schedule row.
        Long scheduleId = EventSchedulerUtil.createEventScheduler(dcEventProps, 0x1000000L);
        boolean flag = false;
        // IS_SYNC is optional and defaults to false. It selects which persistence instance
        // getPersistence(flag) returns for both the insert and the update below.
        if (inputMap.containsKey("IS_SYNC")) {
            flag = (Boolean) inputMap.get("IS_SYNC");
        }
        // When the caller gives no SOURCE_PRODUCT, the row is stamped with the current product
        // sequence number.
        String sourceProduct = inputMap.containsKey("SOURCE_PRODUCT") ? (String) inputMap.get("SOURCE_PRODUCT") : ProductUniqueSeqGenerator.getCurrentSeqNumber();
        Row row = new Row(WG_TABLE_NAME);
        long machineType = (Long) retMap.get("MACHINE_TYPE");
        // formRow pairs the names and values by position, so both arrays must keep the same order
        // and length. STATUS takes the license verdict, and UNIT_OF_TIME is fixed at MINUTES.
        ReportUtil.formRow(row, new String[]{"EVENT_FETCH_MODE", "MACHINE_TYPE_LONG", "SCHEDULE_ID", "NAME", "PASSWORD", "USER_NAME", "TIME_PERIOD", "UNIT_OF_TIME", "IS_FIM_ENABLED", "STATUS", "SOURCE_PRODUCT", "ISINHERITED"}, new Object[]{0, machineType, scheduleId, serverName, inputMap.get("PASSWORD"), inputMap.get("USERNAME"), inputMap.get("TIME_PERIOD"), "MINUTES", 0, adminStatus, sourceProduct, inputMap.get("ISINHERITED")});
        dObj.addRow(row);
        CommonUtil.getPersistence(flag).add(dObj);
        String operatingSystem = ADHandler.getComputerVersion(serverName, (String) inputMap.get("USERNAME"), (String) inputMap.get("PASSWORD"), new NativeError());
        row.set("OS_VERSION", operatingSystem);
        String regPath = "SOFTWARE\\Microsoft\\Cryptography";
        // Prefixing "\\" gives the UNC form "\\HOST1" for the remote registry call. The key read
        // is the Windows Cryptography key that holds MachineGuid.
        ArrayList smRegistryDetails = ADHandler.getAgentRegistry("\\\\"+serverName, (String) inputMap.get("USERNAME"), (String) inputMap.get("PASSWORD"),regPath,null);
        // Success is judged from the list's text: no "error" anywhere and a "machineguid" entry,
        // both compared in lower case.
        if (!smRegistryDetails.toString().toLowerCase().contains("error") && smRegistryDetails.toString().toLowerCase().contains("machineguid")) {
            String machineGuid = ((HashMap) smRegistryDetails.get(0)).get("MachineGuid").toString();
            // MACHINE_GUID becomes guid + "_" + host, for example "abc-123_HOST1", or just the
            // host name when the lookup failed. runWorkGroup passes this value to the agent check.
            row.set("MACHINE_GUID", (machineGuid+"_"+serverName));
        }else{
            row.set("MACHINE_GUID", serverName);
        }
        // Fetch mode 2 is set only after the remote lookups have run.
        Integer eventFetchMode = 2;
        row.set("EVENT_FETCH_MODE", eventFetchMode);
        dObj.updateRow(row);
        CommonUtil.getPersistence(flag).update(dObj);
    }

    /**
     * Loads the row by COMPUTER_ID and applies the license verdict and new credentials. It
     * re-reads the OS version, saves the row and rebuilds its log entries, reschedules only when
     * the period changed, and applies policy if asked. TIME_PERIOD must be a numeric string and
     * IS_POLICY_NEEDED a non-null Boolean.
     */
    public static DataObject updateWGTable(HashMap<String, Object> inputMap, HashMap retMap) throws Exception {
        DataObject dObj = CommonUtil.getPersistence().get(WG_TABLE_NAME, new Criteria(Column.getColumn(WG_TABLE_NAME, "COMPUTER_ID"), inputMap.get("COMPUTER_ID"), 0));
        Row row = dObj.getFirstRow(WG_TABLE_NAME);
        // The old period is read before formRow overwrites TIME_PERIOD, because the comparison
        // below needs both values.
        Long oldTimePeriod = (Long) row.get("TIME_PERIOD");
        Long newTimePeriod = Long.parseLong((String) inputMap.get("TIME_PERIOD"));
        // Status 4 disables the row's scheduler and any other status enables it. updateWorkGroup
        // uses the same mapping.
        if ((Integer) retMap.get("ADMIN_STATUS") == 4) {
            SchedulerUtil.enableDisableScheduler((Long) row.get("SCHEDULE_ID"), "Disable");
        } else {
            SchedulerUtil.enableDisableScheduler((Long) row.get("SCHEDULE_ID"), "Enable");
        }
        // MACHINE_TYPE_LONG takes the licensed type from retMap, not the requested one.
        // TIME_PERIOD is stored as the input string.
        ReportUtil.formRow(row, new String[]{"MACHINE_TYPE_LONG","PASSWORD", "USER_NAME", "TIME_PERIOD", "STATUS"}, new Object[]{retMap.get("MACHINE_TYPE"),inputMap.get("PASSWORD"), inputMap.get("USERNAME"), inputMap.get("TIME_PERIOD"), retMap.get("ADMIN_STATUS")});
        String operatingSystem = ADHandler.getComputerVersion((String) row.get("NAME"), (String) inputMap.get("USERNAME"), (String) inputMap.get("PASSWORD"), new NativeError());
        row.set("OS_VERSION", operatingSystem);
        dObj.updateRow(row);
        boolean flag = false;
        if (inputMap.containsKey("IS_SYNC")) {
            flag = (Boolean) inputMap.get("IS_SYNC");
        }
        CommonUtil.getPersistence(flag).update(dObj);
        // Passing true makes addOrUpdateNonSecurityLog delete the computer's existing entries and
        // recreate them for the possibly changed machine type.
        addOrUpdateNonSecurityLog((String) row.get("NAME"), (Long) row.get("MACHINE_TYPE_LONG"), true);
        // The values are compared as longs, not as Long references. For example, a stored 120
        // against an input "60" reschedules the row to 60 minutes, while 120 against "120" leaves
        // the scheduler alone.
        if (oldTimePeriod.longValue() != newTimePeriod.longValue()) {
            HashMap schedulerPropsMap = new HashMap<>();
            schedulerPropsMap.put("SCHEDULE_ID", new Long[]{(Long) row.get("SCHEDULE_ID")});
            schedulerPropsMap.put("TIME_PERIOD", newTimePeriod);
            schedulerPropsMap.put("UNIT_OF_TIME", "Minutes");
            SchedulerUtil.updatePeriodicScheduler(schedulerPropsMap);
        }
        setPolicy((Boolean) inputMap.get("IS_POLICY_NEEDED"), (String) row.get("NAME"));
        // Callers that read NAME after this call, such as the share step and the success message,
        // get the stored name.
        inputMap.put("NAME", new String[]{(String) row.get("NAME")});
        return dObj;
    }

    /**
     * Creates or refreshes the non-security log entries of a workgroup computer.
     */
    public static void addOrUpdateNonSecurityLog(String computerName, long machineType, boolean isAvailable) throws Exception {
        // With isAvailable true, any entries already stored for the computer are deleted and its
        // machine type is updated. If none exist, the flag drops to false so the first entry is
        // created as new. A type that matches neither family below gets no entries. Failures are
        // only printed.
        try {
            // Log ids and their collection flags pair by index, so each id array must keep the
            // same length as its flag array. Every workstation id also appears in the
            // member-server list.
            Integer[] logWSFileIds = {NonSecurityLogUtil.SYSTEM_LOG_ID, NonSecurityLogUtil.POWERSHELL_LOG_ID, NonSecurityLogUtil.WIFI_LOG_ID,NonSecurityLogUtil.SYSMON_LOG_ID};
            boolean[] eventCollectionWSEnabled = {true, true, true, false};
            Integer[] logMSFileIds = {NonSecurityLogUtil.DIRECTORY_SERVICE_LOG_ID, NonSecurityLogUtil.SYSTEM_LOG_ID, NonSecurityLogUtil.POWERSHELL_LOG_ID, NonSecurityLogUtil.WIFI_LOG_ID,NonSecurityLogUtil.SYSMON_LOG_ID};
            boolean[] eventCollectionMSEnabled = {true, true, true, false, false};
            DataObject dObj = null;
            if (isAvailable) {
                dObj = NonSecurityLogUtil.getDataObject(WORKGROUP, computerName, null, null);
                if (dObj.size("AUDNonSecurityLogComputers") > 0) {
                    Row r = dObj.getFirstRow("AUDNonSecurityLogComputers");
                    // The member-server id list is used for deletion because it is a superset of
                    // the workstation list, so it clears entries of either family.
                    NonSecurityLogUtil.deleteLogComputerEntries(WORKGROUP, null, new Integer[]{r.getInt("COMPUTER_ID")}, null, logMSFileIds);
                } else {
                    isAvailable = false;
                }
                NonSecurityLogUtil.updateMachineType(WORKGROUP, computerName, null, null, machineType);
            }
            // Types in the 0x10/0x20 family get the five member-server logs; the 0x1000/0x2000
            // family gets the four workstation logs.
            if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(0x10L, 0x20L))) {
                for (int i = 0; i < logMSFileIds.length; i++) {
                    NonSecurityLogUtil.createLogEntries(WORKGROUP, computerName, computerName, logMSFileIds[i], machineType, isAvailable, eventCollectionMSEnabled[i]);
                    // Only the first createLogEntries call sees the caller's flag. Every later id
                    // in the loop is created with true.
                    isAvailable = true;
                }
            } else if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(0x1000L, 0x2000L))) {
                for (int i = 0; i < logWSFileIds.length; i++) {
                    NonSecurityLogUtil.createLogEntries(WORKGROUP, computerName, computerName, logWSFileIds[i], machineType, isAvailable, eventCollectionWSEnabled[i]);
                    isAvailable = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing unless policy is requested. Otherwise it applies the "Event Audit" policy on
     * the host and records the outcome in GPO_STATUS and POLICY_STATUS. A null flag fails while
     * unboxing inside the try and is only printed.
     */
    public static void setPolicy(Boolean isPolicyNeeded, String workgroupName) {
        try {
            if (isPolicyNeeded) {
                Hashtable ret = ADHandler.getSAPolicyStatus(workgroupName, "Event Audit", "PUT", AuditGPOCsvWriter.getInstance());
                // An "Errors" entry stores false and the error text. Its absence stores true and
                // the localized success text.
                if (ret.get("Errors") != null) {
                    updateWGRow(workgroupName, new String[]{"GPO_STATUS", "POLICY_STATUS"}, new Object[]{false, ret.get("Errors")});
                } else {
                    updateWGRow(workgroupName, new String[]{"GPO_STATUS", "POLICY_STATUS"}, new Object[]{true, rb.getString("adap.domain_settings.policy_status.statusmsg.successfully_configured")});
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the given columns on the first row whose NAME equals wgName, pairing names and values
     * by index, so columnValue needs at least as many entries as columnName. Failures, including a
     * missing row, are only printed.
     */
    public static void updateWGRow(String wgName, String[] columnName, Object[] columnValue) {
        try {
            Criteria crit = new Criteria(Column.getColumn(WG_TABLE_NAME, "NAME"), wgName, 0);
            DataObject dObj = CommonUtil.getPersistence().get(WG_TABLE_NAME, crit);
            Row row = dObj.getFirstRow(WG_TABLE_NAME);
            for (int i = 0; i < columnName.length; i++) {
                row.set(columnName[i], columnValue[i]);
            }
            dObj.updateRow(row);
            CommonUtil.getPersistence().update(dObj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Configures the file shares of a workgroup computer for file auditing.
     * @param request
     * @param inputMap
     * @throws Exception 
     */
    public static void addOrUpdateShareDetails(HttpServletRequest request, HashMap inputMap) throws Exception {
        String message = null;
        String msgType = "info";
        String linkMessage = null;
        String saclMsg = null;
        String actionName = "openHelp";

        try {
            // The host is always the first entry of NAME, whether it came from the caller or was
            // written back by updateWGTable.
            String[] name = (String[]) inputMap.get("NAME");
            JSONArray shareArray = (JSONArray) inputMap.get("SHARE_DETAILS");
            ArrayList<Object> shareLocations = new ArrayList<>();
            // Each share entry is a JSON object whose "value" is the share location, the same
            // shape that getShareDetails produces.
            for (int i = 0; i < shareArray.length(); i++) {
                JSONObject jObj = (JSONObject) shareArray.get(i);
                shareLocations.add(jObj.get("value"));
            }
            Boolean isSACL = (Boolean) inputMap.get("IS_SACL_NEEDED");
            Long machineType = (Long) inputMap.get("MACHINE_TYPE");
            Hashtable<String, Object> fsDetails = new Hashtable<>();
            // OBJECT_GUID and serverName both carry the host name, and the domain is the fixed
            // WORKGROUP name.
            fsDetails.put("OBJECT_GUID", name[0]);
            fsDetails.put("serverName", name[0]);
            fsDetails.put("domainName", WORKGROUP);
            fsDetails.put("SHARE_ACTION", "new");
            fsDetails.put("MACHINE_TYPE", machineType);
            ArrayList conShareList = FileServerHandler.getConfiguredShares((String) fsDetails.get("serverName"), (String) fsDetails.get("domainName"), null);
            // The request holds the full wanted set. Configured shares missing from it are deleted
            // first. For example, configured [A, B] and wanted [B, C] deletes A.
            removeFileShares(conShareList, shareLocations, name[0]);
            // Wanted shares that are already configured are dropped from the add list, so in the
            // example only C is added.
            for (int i = 0; i < conShareList.size(); i++) {
                if (shareLocations.contains(conShareList.get(i))) {
                    shareLocations.remove(conShareList.get(i));
                }
            }
            fsDetails.put("LOCATIONS", shareLocations);
            message = rb.getString("adap.FileServerHandler.File_Shares_are_added_successfully_for_auditing");
            // setSACL is put into fsDetails only after this call, so the monitor criteria step
            // never sees it and the share handlers that follow do.
            AudFileMonitorCriteriaHandler.addFileServersShares(fsDetails, false);
            fsDetails.put("setSACL", isSACL);
            FileServerHandler.addFileShares(fsDetails, false);
            if (isSACL) {
                new ModifySaclThread(fsDetails);
            } else {
                saclMsg = rb.getString("adap.ConfiguredFileServerAction.note_sacl_permissions");
            }
            // A MESSAGE that the share handlers put into fsDetails replaces the default success
            // text.
            if (((String) fsDetails.get("MESSAGE")) != null) {
                message = (String) fsDetails.get("MESSAGE");
            }
            logger.log(Level.INFO, "Adding FS : " + fsDetails);
            FileServerHandler.addFileUpdateDetails(fsDetails, false);
            // Without SACL the policy and permissions note is appended. With SACL, a message
            // containing "error" or "Error" marks the result as a failure.
            if (!isSACL) {
                message += rb.getString("adap.FileServerHandler.Object_Access_policy_and_auditing_permissions");
                msgType = "info";
            } else {
                if (!isSACL) {
                    message += saclMsg;
                    msgType = "info";
                }
                if (message.contains("error") || message.contains("Error")) {
                    msgType = "failure";
                }
            }
            // Writes a user audit entry with the session's CREDENTIAL, the final message and the
            // full fsDetails. request must be non-null for getSession to be called.
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 4, "File Audit", message, 8, 8, "adap.ADAPUserAuditSeverities.audit_name.added_file_shares", rb.handleGetObject("adap.audit_entry_addn.Details", new String[]{fsDetails.toString()})}));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes every configured share that is not in the wanted list, comparing by equals through
     * contains. Nothing happens when either the configured list or the difference is empty.
     * Failures are only printed.
     */
    public static void removeFileShares(ArrayList conShareList, ArrayList toBeConShareList, String hostName) {
        try {
            if (conShareList.size() > 0) {
                ArrayList toBeRemShares = new ArrayList<>();
                for (int index = 0; index < conShareList.size(); index++) {
                    if (!toBeConShareList.contains(conShareList.get(index))) {
                        toBeRemShares.add(conShareList.get(index));
                    }
                }
                if (toBeRemShares.size() > 0) {
                    FileServerHandler.deleteConfiguredShares(toBeRemShares, hostName, WORKGROUP);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
    On MSSQL the input machine type is cast to bigint before the bitwise AND with the stored machine type.
     */
    public static int getEnableWGCount(Long machineType, boolean isAdapOnly, Long computerId) {
        // Counts rows whose MACHINE_TYPE_LONG, ANDed with machineType, equals machineType, meaning
        // every bit of machineType is set. For a query of 0x10, a stored 0x14 counts (0x14 & 0x10
        // = 0x10) and a stored 0x20 does not. A failure leaves the count at 0.
        int count = 0;
        Connection connection = null;
        DataSet dataSet = null;
        try {
            Column updCol = null;
            String dbServerName = CommonUtil.getDBServerName();
            if (dbServerName.equalsIgnoreCase("mssql")) {
                Column bigintType = Column.createFunction("CAST_AS_BIGINT", new Object[]{machineType});
                updCol = Column.createFunction("AND", new Object[]{Column.getColumn(WG_TABLE_NAME, "MACHINE_TYPE_LONG"), bigintType});
            } else {
                updCol = Column.createFunction("AND", new Object[]{Column.getColumn(WG_TABLE_NAME, "MACHINE_TYPE_LONG"), machineType});
            }
            // -5 is java.sql.Types.BIGINT, so the AND result is typed as a long to match the
            // compared value.
            updCol.setType(-5);
            Criteria crit = new Criteria(updCol, machineType, 0);
            // The optional COMPUTER_ID and ISINHERITED conditions are added to the bit test with
            // AND.
            if (computerId != null) {
                crit = crit.and(new Criteria(Column.getColumn(WG_TABLE_NAME, "COMPUTER_ID"), computerId, 1));
            }
            if (isAdapOnly) {
                crit = crit.and(new Criteria(Column.getColumn(WG_TABLE_NAME, "ISINHERITED"), 0, 0));
            }
            // COUNT(*) is aliased so the value can be read back by name below.
            Column function = Column.createFunction("COUNT", new Object[]{"*"});
            function.setDataType("INTEGER");
            function.setColumnAlias("count_alias");
            Table table = Table.getTable(WG_TABLE_NAME);
            SelectQuery sq = new SelectQueryImpl(table);
            sq.setCriteria(crit);
            sq.addSelectColumn(function);
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            dataSet = relationalAPI.executeQuery(sq, connection);
            // The query returns a single row, so the loop reads one value.
            while (dataSet.next()) {
                count = (Integer) dataSet.getValue("count_alias");
            }
            logger.info("Enabled Workgroup Servers for the machine Type " + machineType + " is " + count);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The data set and the connection are closed in separate try blocks, so a failure
            // closing one still lets the other close.
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
            } catch (Exception se) {
                se.printStackTrace();
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException se) {
                se.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Asks InheritedHostHandler whether the product may hold enabledCount hosts. With no eMESSAGE
     * the action is valid. With one, it is valid only if a license slot is free and switching the
     * host to a local one succeeds. For example, total 10 and enabled 10 leave 0 slots, so the
     * result is false.
     */
    private static Boolean checkInheritedHost(String sourceProduct, String hostName, Long machineType, int enabledCount, int totalCount) throws Exception {
        Boolean isValid = false;
        int availableCount = totalCount - enabledCount;
        JSONObject result = InheritedHostHandler.checkISValidAction(sourceProduct, enabledCount, machineType);
        if (result.has("eMESSAGE")) {
            if (availableCount > 0) {
                if (InheritedHostHandler.switchHostAndInheritedHost(WORKGROUP, hostName, sourceProduct, machineType, "TRUE", true)) {
                    isValid = true;
                }
            }
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Checks up to three families of machine types against their license counts, each compared
     * with domain plus non-inherited workgroup hosts already enabled. The map holds ADMIN_STATUS 3
     * or 4, the resulting MACHINE_TYPE, the joined license-exceeded texts and isValid. isValid is
     * the last checkInheritedHost result, or false when hostName is null.
     */
    private static HashMap getAdminStatus(long machineType, String action, long oldMachineType, String hostName, String sourceProduct, Long computerId) throws Exception {
        int configuredCount = 0;
        long retMachineType = 0;
        Boolean isMS = false, isFS = false, isWs = false;
        Boolean isMemberServer = false;
        Boolean isFileServer = false;
        Boolean isWorkStation = false;
        boolean status = false;
        StringBuilder sb = new StringBuilder();
        if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(0x10L, 0x20L))) {
            isMemberServer = true;
            int count = MSHandler.getLicenseCount(0x10L);
            // For example, with a license of 5 and 5 hosts configured, 5 > 5 fails. Unless the
            // inherited-host check succeeds, the host gets 0x20 and the exceeded text.
            configuredCount = MSHandler.getEnabledMSCount(0x10L) + getEnableWGCount(0x10L, true, computerId);
            if (hostName != null) {
                status = checkInheritedHost(sourceProduct, hostName, machineType, configuredCount, count);
            }
            isMS = ((count > configuredCount) || status);
            // On update, a host whose old type already has the 0x10 bit keeps its license, because
            // it is already counted among the configured hosts.
            if (action.equals("update") && ((oldMachineType & 16L) == 16L)) {
                isMS = true;
            }
            retMachineType = isMS ? 0x10L : 0x20L;
            sb.append(isMS ? "" : "Member Server License Exceeds. ");
        }
        if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(0x4L, 0x8L))) {
            isFileServer = true;
            // The file-server count adds configured file servers to workgroup hosts that carry the
            // 0x4 bit.
            configuredCount = FileServerHandler.getConfiguredFileServerCount() + getEnableWGCount(0x4L, true, computerId);
            int count = MSHandler.getLicenseCount(0x4L);
            if (hostName != null) {
                status = checkInheritedHost(sourceProduct, hostName, machineType, configuredCount, count);
            }
            isFS = ((count > configuredCount) || status);
            if (action.equals("update") && ((oldMachineType & 4L) == 4L)) {
                isFS = true;
            }
            // The two verdicts are combined. Licensed member and file server give 0x10 + 4 = 0x14.
            // Neither licensed gives 0x20 + 8 = 0x28. An unlicensed member server with a licensed
            // file server gives 4. A licensed member server with an unlicensed file server stays
            // 0x10.
            if (isMemberServer) {
                if (!isMS) {
                    retMachineType = isFS ? 4L : retMachineType + 8L;
                } else {
                    retMachineType = isFS ? (retMachineType + 4L) : retMachineType;
                }
            } else {
                retMachineType = isFS ? 4L : 0x8L;
            }
            sb.append(isFS ? "" : "File Server License Exceeds.  ");
        }
        // The workstation family overwrites any type set above with 0x1000 or 0x2000. It then
        // clears isMS and isFS, so only the workstation verdict decides the status.
        if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(0x1000L, 0x2000L))) {
            isWorkStation = true;
            int count = MSHandler.getLicenseCount(0x1000L);
            configuredCount = MSHandler.getEnabledWSCount(0x1000L) + getEnableWGCount(0x1000L, true, computerId);
            if (hostName != null) {
                status = checkInheritedHost(sourceProduct, hostName, machineType, configuredCount, count);
            }
            
            isWs = ((count > configuredCount) || status);
            if (action.equals("update") && ((oldMachineType & 0x1000) == 0x1000)) {
                isWs = true;
            }
            retMachineType = isWs ? (0x1000L) : (0x2000);
            sb.append(isWs ? "" : "WorkStation License Exceeds. ");
            isMS = isFS = false;
        }
        HashMap retMap = new HashMap<>();
        retMap.put("ADMIN_STATUS", 3);
        // Status 4 when no family was licensed, 3 otherwise. A type that matches no family also
        // ends with 4 and MACHINE_TYPE 0.
        if (!isMS && !isFS && !isWs) {
            retMap.put("ADMIN_STATUS", 4);
        }
        // Disable forces status 4 and the unlicensed variant of each family present. For example,
        // member and file server give 0x20 + 0x8 = 0x28, while a workstation always ends as
        // 0x2000.
        if (action.equalsIgnoreCase("Disable")) {
            retMap.put("ADMIN_STATUS", 4);
            retMachineType = 0;
            if (isMemberServer) {
                retMachineType = 0x20;
            }
            if (isFileServer) {
                retMachineType += 0x8;
            }
            if (isWorkStation) {
                retMachineType = 0x2000L;
            }
        }
        retMap.put("MACHINE_TYPE", retMachineType);
        retMap.put("MESSAGE", sb.toString());
        retMap.put("isValid", status);
        return retMap;
    }

    /**
     * Copies WindowsDirectory, OSArchitecture, Name and Version from the first result into the row
     * and sets GPO_STATUS to false. Any exception is stored in the row's MESSAGE column instead of
     * being thrown.
     */
    private static void updateWindowsDirectory(Row row, String computerName, String userName, String password) {
        try {
            ArrayList<HashMap<String, Object>> list = getWindowsDirectory(computerName, userName, password);
            if ((list != null) && (list.size() > 0)) {
                HashMap<String, Object> properties = list.get(0);
                ReportUtil.formRow(row, new String[]{"WINDOWS_DIR", "OS_ARCHITECTURE", "OS_NAME", "OS_VERSION", "GPO_STATUS"}, new Object[]{properties.get("WindowsDirectory"), properties.get("OSArchitecture"), properties.get("Name"), properties.get("Version"), false});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            row.set("MESSAGE", ex.getMessage());
        }
    }

    public static ArrayList<HashMap<String, Object>> getWindowsDirectory(String computerName, String userName, String password) throws Exception {
        String[] prop = new String[]{"Name", "WindowsDirectory", "Version", "OSArchitecture"};
        // Runs the WMI query on Win32_OperatingSystem against the host and returns one map per
        // result, holding the listed properties.
        ArrayList<HashMap<String, Object>> list = ADHandler.getWindowsDirectory(computerName, computerName, userName, password, prop, "select * from Win32_OperatingSystem", null, 0L, 0);
        return list;
    }

    /**
     * Returns the Version of the first result, or null when the lookup returned no list. The first
     * entry and its Version must exist, or get and toString throw to the caller.
     */
    public static String getOSVersion(String computerName, String userName, String password) throws Exception {
        String osVersion = null;
        ArrayList<HashMap<String, Object>> list = getWindowsDirectory(computerName, userName, password);
        if (list != null) {
            HashMap<String, Object> properties = list.get(0);
            osVersion = properties.get("Version").toString();
        }
        return osVersion;
    }

    /**
     * Entry point for scheduled runs. It finds the row that owns the schedule and runs it as a
     * scheduled run, not an immediate one.
     */
    public static void runEventScheduler(Long scheduleId) throws Exception {
        DataObject dObj = CommonUtil.getPersistence().get(WG_TABLE_NAME, new Criteria(Column.getColumn(WG_TABLE_NAME, "SCHEDULE_ID"), scheduleId, 0));
        runWorkGroup(dObj.getFirstRow(WG_TABLE_NAME),false);
    }

    /**
     * Chooses between fetching events directly from the host and triggering the host's agent.
     * Failures are only printed, so a scheduled run never throws.
     */
    public static void runWorkGroup(Row row,Boolean isImmediateRun) throws Exception {
        try {
            long machineType = (Long) row.get("MACHINE_TYPE_LONG");
            Integer eventFetchMode = (Integer) row.get("EVENT_FETCH_MODE");
            // Types matching 0x1000000 or 0x400000 are fetched as 0x10.
            machineType = MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(0x1000000l, 0x400000l)) ? 0x10l : machineType;
            // The agent check uses the host name, WORKGROUP and the MACHINE_GUID stored when the
            // row was created.
            boolean isAgent = EventDataUtil.isServerAgent((String) row.get("NAME"), WORKGROUP, (String) row.get("MACHINE_GUID"));
            if (!isAgent) {
                // The direct fetch gets the row's period, its last TIME_READ, OS version, fetch
                // mode and COMPUTER_ID.
                MSHandler.fetchMSData((Long) row.get("TIME_PERIOD"), (Long) row.get("TIME_READ"), WORKGROUP, (String) row.get("NAME"), (String) row.get("OS_VERSION"), WORKGROUP, machineType, eventFetchMode, (Long) row.get("COMPUTER_ID"), isImmediateRun);
            } else if (eventFetchMode != 3) {
                // 4194304 is 0x400000. ORing it in turns 0x10 into 0x400010 before the agent
                // schedule runs.
                machineType |= 4194304l;
                EventDataUtil.runAgentSchedule(WorkGroupHandler.WORKGROUP, (String) row.get("NAME"), machineType);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies one bulk action to the listed COMPUTER_IDs: Enable, Disable, conversion to an
     * inherited or local host, or, for any other action, a fetch-mode and period change. Hosts
     * with installed agents then get their configuration synced on a background thread. Returns
     * the success text, the last license message from Enable, or the fetch-mode result.
     */
    public static String updateWorkGroup(ArrayList computerIdList, String action, Integer fetchMode, String timePeriod, String source_product) throws Exception {
        String message = rb.getString("adap.WorkGroupHandler.Successfully_updated_the_Workgroup_server");
        // All listed rows are loaded once and saved in a single update per branch.
        DataObject dObj = CommonUtil.getPersistence().get(WG_TABLE_NAME, new Criteria(Column.getColumn(WG_TABLE_NAME, "COMPUTER_ID"), computerIdList.toArray(), 8));
        Iterator iter = dObj.getRows(WG_TABLE_NAME);
        if (action.equalsIgnoreCase("Enable")) {
            // flag is never set to true here, so the final update uses the persistence selected by
            // false.
            boolean flag = false;
            boolean isValid = false;
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                Long machineType = (Long) row.get("MACHINE_TYPE_LONG");
                // ISINHERITED is unboxed, so it must not be null. 1 marks an inherited host.
                boolean isInherited = (Integer) row.get("ISINHERITED") == 1;
                String hostName = null;
                String sourceProduct = (String) row.get("SOURCE_PRODUCT");
                // Only inherited rows pass a host name, and only that makes getAdminStatus run the
                // inherited-host check. A missing SOURCE_PRODUCT falls back to the argument.
                if (isInherited) {
                    hostName = (String) row.get("NAME");
                    sourceProduct = sourceProduct == null ? source_product : sourceProduct;
                }
                // The action is "Enable", so the update clause in getAdminStatus that keeps an old
                // license never applies here.
                HashMap adminMap = getAdminStatus(((Long) row.get("MACHINE_TYPE_LONG")), action, machineType, hostName, sourceProduct, row.getLong("COMPUTER_ID"));
                machineType = (Long) adminMap.get("MACHINE_TYPE");
                isValid = (Boolean) adminMap.get("isValid");
                // A successful inherited-host switch turns the row local: ISINHERITED 0 and the
                // current product sequence number.
                if (isValid) {
                    row.set("ISINHERITED", 0);
                    row.set("SOURCE_PRODUCT", ProductUniqueSeqGenerator.getCurrentSeqNumber());
                }
                String msg = adminMap.get("MESSAGE").toString();
                // An empty license text keeps the previous message, so the last non-empty text
                // across the rows is returned.
                message = msg.isEmpty() ? message : msg;
                long serverStatus = Long.parseLong(adminMap.get("ADMIN_STATUS").toString());
                // Status 3 enables the row's scheduler and 4 disables it, matching the STATUS
                // value stored next.
                SchedulerUtil.enableDisableScheduler((Long) row.get("SCHEDULE_ID"), ((serverStatus == 3) ? "Enable" : "Disable"));
                row.set("STATUS", serverStatus);
                row.set("MACHINE_TYPE_LONG", machineType);
                // MACHINE_TYPE and MACHINE_TYPE_LONG are kept equal.
                row.set("MACHINE_TYPE", machineType);
                dObj.updateRow(row);
                // Log entries are rebuilt for each row before the single update below saves the
                // rows.
                addOrUpdateNonSecurityLog((String) row.get("NAME"), (Long) adminMap.get("MACHINE_TYPE"), true);
            }
            CommonUtil.getPersistence(flag).update(dObj);
        } else if (action.equalsIgnoreCase("Disable")) {
            // disableWorkgroupDevices changes rows only in memory, so the update that follows is
            // what saves them.
            disableWorkgroupDevices(dObj);
            CommonUtil.getPersistence().update(dObj);
        } else if (action.equalsIgnoreCase("CONVERTTOINHERITEDHOST") || action.equalsIgnoreCase("CONVERTTOLOCALHOST")) {
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                // Conversion changes only the inheritance flag and SOURCE_PRODUCT. Status, type
                // and scheduler stay as they are.
                row.set("ISINHERITED", action.equalsIgnoreCase("CONVERTTOINHERITEDHOST") ? 1 : 0);
                row.set("SOURCE_PRODUCT", source_product);
                dObj.updateRow(row);
            }
            CommonUtil.getPersistence().update(dObj);
        } else {
            // Every other action, such as "timePeriodChange", goes to updateEventFetchMode, whose
            // text becomes the returned message.
            message = ServerEventFetch.updateEventFetchMode(dObj, timePeriod, 0x400000L, fetchMode, null);
        }
        ArrayList<Long> agentComputerIdList = AgentInstallTaskUtil.checkAgentInstalled(computerIdList, false, true, true);   
        if (!agentComputerIdList.isEmpty()) {
            // Enable and Disable push the general configuration and timePeriodChange pushes the
            // schedule configuration. Conversion actions sync the general configuration without
            // first stamping a new configuration time.
            Long configId = ManageAgentConfig.GENERAL_CONF;
            if (action.equalsIgnoreCase("Enable") || action.equalsIgnoreCase("Disable")) {
                AgentUtil.updateAgentConfigTimeServerBased(agentComputerIdList, false, true, ManageAgentConfig.GENERAL_CONF, System.currentTimeMillis());
                configId = ManageAgentConfig.GENERAL_CONF;
            } else if (action.equalsIgnoreCase("timePeriodChange")) {
                AgentUtil.updateAgentConfigTimeServerBased(agentComputerIdList, false, true, ManageAgentConfig.SCHEDULE_TIME_CONF, System.currentTimeMillis());
                configId = ManageAgentConfig.SCHEDULE_TIME_CONF;
            }
            // Copies held in local variables that are never reassigned, so the anonymous Runnable
            // can capture them.
            Long configIdFinal = configId;
            ArrayList<Long> agentComputerIdListFinal = agentComputerIdList;
            // The sync runs on its own thread, so this method returns without waiting, and sync
            // failures never reach the caller.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    AgentSyncTaskUtil.syncAgentConfiguration(agentComputerIdListFinal, false, true, configIdFinal);
                }
            });
            thread.start();
        }
        return message;
    }

    /**
     * For each row, takes the Disable verdict (status 4 and the unlicensed type variant), disables
     * the scheduler and rebuilds the log entries. The rows are only changed in memory; the caller
     * must save dataObject.
     */
    public static void disableWorkgroupDevices(DataObject dataObject) throws Exception {
        Iterator iter = dataObject.getRows(WG_TABLE_NAME);
        while (iter.hasNext()) {
            Row row = (Row) iter.next();
            HashMap adminMap = getAdminStatus(((Long) row.get("MACHINE_TYPE_LONG")), "Disable", 0, null, null, null);
            SchedulerUtil.enableDisableScheduler((Long) row.get("SCHEDULE_ID"), "Disable");
            // getAdminStatus stores the status as an int, so the cast is to Integer.
            int serverStatus = (Integer) adminMap.get("ADMIN_STATUS");
            row.set("STATUS", serverStatus);
            row.set("MACHINE_TYPE_LONG", adminMap.get("MACHINE_TYPE"));
            row.set("MACHINE_TYPE", adminMap.get("MACHINE_TYPE"));
            dataObject.updateRow(row);
            addOrUpdateNonSecurityLog((String) row.get("NAME"), (Long) adminMap.get("MACHINE_TYPE"), true);
        }
    }

    /**
     * The optional flag marks a sync request when its first element is true. A sync request skips
     * the inherited-host filter and the final synchronizeNow, and the same flag array picks the
     * persistence for the row delete. Errors are returned as the message instead of being thrown.
     */
    public static String deleteWorkgroup(ArrayList computerIdList, HttpServletRequest request, boolean... flag) throws Exception {
        String message = null;
        try {
            // Schedule ids are read from the rows before the rows are deleted below.
            ArrayList<Long> scheduleIdList = getScheduleIds(computerIdList);
            boolean isSyncRequest = flag.length > 0 && flag[0];
            computerIdList = checkNotInherited(computerIdList, isSyncRequest);
            // When every id was filtered out, the exception thrown here is caught below and its
            // message returned.
            if (computerIdList.size() < 1) {
                message = rb.getString("adap.WorkGroupHandler.Inherited_workgroup_server_not_deleted");
                throw new Exception(message);
            }
            Criteria crit = new Criteria(Column.getColumn(WG_TABLE_NAME, "COMPUTER_ID"), computerIdList.toArray(), 8);
            ArrayList<String> serverNameList = new ArrayList<>();
            DataObject dObj = CommonUtil.getPersistence().get(WG_TABLE_NAME, crit);
            Iterator iter = dObj.getRows(WG_TABLE_NAME);
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                serverNameList.add((String) row.get("NAME"));
            }
            // Shares are removed by server name before the rows that hold those names are deleted.
            if (serverNameList.size() > 0) {
                FileServerHandler.deleteSharesForServer(serverNameList.toArray(new String[serverNameList.size()]), WORKGROUP);
            }
            CommonUtil.getPersistence(flag).delete(crit);
            CommonUtil.getPersistence().delete(new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), scheduleIdList.toArray(), 8));
            NonSecurityLogUtil.deleteLogComputerEntries(WORKGROUP, serverNameList.toArray(new String[serverNameList.size()]), null, null, null);
            // When the last workgroup row is gone, the WORKGROUP domain row is dropped and the
            // session's domain list is refreshed.
            DataObject dobj = CommonUtil.getPersistence().get(WG_TABLE_NAME, (Criteria) null);
            if (dobj.size(WG_TABLE_NAME) <= 0) {
                DomainHandler.deleteDomain(WORKGROUP);
                if (request != null) {
                    HttpSession session = request.getSession();
                    ADAPAuthObject authObj = (ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
                    authObj.setConfiguredDomainList((Long) session.getAttribute("ADAP_SESSION_LOGIN_ID"), true);
                    logger.log(Level.INFO, "Successfully update the Workgroup domain details in Auth Session");
                }
            }
            message = rb.getString("adap.WorkGroupHandler.Successfully_deleted");
            EventDataUtil.getComputerDetails(null, null);
            if (!isSyncRequest) {
                MSHandler.synchronizeNow("to sync deleted workgroup", false);
            }
        } catch (Exception ex) {
            message = ex.getMessage();
            ex.printStackTrace();
        }
        return message;
    }

    /**
     * Keeps only ids whose stored row has ISINHERITED 0. An id without a row yields empty
     * Properties and is dropped. Sync requests get the list back unchanged.
     */
    private static ArrayList checkNotInherited(ArrayList computerIdList, boolean isSyncRequest) {
        if (isSyncRequest) {
            return computerIdList;
        }
        ArrayList validList = new ArrayList();
        for (Object computerId : computerIdList) {
            // Parsing through toString accepts ids held as Long or as String.
            Properties properties = getWorkGroupProps(Long.parseLong(computerId.toString()));
            if (properties.containsKey("ISINHERITED") && (Integer) properties.get("ISINHERITED") == 0) {
                validList.add(computerId);
            }
        }
        return validList;
    }

    /**
     * Returns the SCHEDULE_ID of each listed row, or whatever was collected before an error.
     */
    public static ArrayList<Long> getScheduleIds(ArrayList computerIdList) {
        ArrayList<Long> scheduleIdList = new ArrayList<Long>();
        try {
            DataObject dObj = CommonUtil.getPersistence().get(WG_TABLE_NAME, new Criteria(Column.getColumn(WG_TABLE_NAME, "COMPUTER_ID"), computerIdList.toArray(), 8));
            Iterator iter = dObj.getRows(WG_TABLE_NAME);
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                scheduleIdList.add((Long) row.get("SCHEDULE_ID"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return scheduleIdList;
    }

    /**
     * Lookup by computer name. Unlike the COMPUTER_ID overload, DOMAIN_NAME is set to the computer
     * name, not WORKGROUP. On any failure the result is empty, so callers test for COMPUTER_ID to
     * see whether the host exists.
     */
    public static Properties getWorkGroupProps(String computerName) {
        Properties domainDetails = new Properties();
        try {
            DataObject dObj = getComputerDetails(computerName);
            domainDetails = getWorkGroupProps(dObj);
            domainDetails.put("DOMAIN_NAME", computerName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return domainDetails;
    }

    /**
     * Lookup by id. DOMAIN_NAME is set to WORKGROUP, and a failure returns empty Properties.
     */
    public static Properties getWorkGroupProps(Long computerId) {
        Properties domainDetails = new Properties();
        try {
            DataObject dObj = CommonUtil.getPersistence().get(WG_TABLE_NAME, new Criteria(Column.getColumn(WG_TABLE_NAME, "COMPUTER_ID"), computerId, 0));
            domainDetails = getWorkGroupProps(dObj);
            domainDetails.put("DOMAIN_NAME", WORKGROUP);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return domainDetails;
    }

    /**
     * Maps a row to domain-style keys, with the host name standing in for the domain, DNS, flat
     * and naming-context names. Properties extends Hashtable, so every value put here must be
     * non-null or put throws NullPointerException.
     */
    private static Properties getWorkGroupProps(DataObject dObj) throws Exception {
        Properties domainDetails = new Properties();
        Row row = dObj.getFirstRow(WG_TABLE_NAME);
        domainDetails.put("DEVICE_NAME", (String) row.get("NAME"));
        domainDetails.put("USER_DOMAIN_NAME", (String) row.get("NAME"));
        domainDetails.put("USER_DISTINGUISHED_NAME", (String) row.get("USER_NAME"));
        domainDetails.put("USER_NAME", (String) row.get("USER_NAME"));
        // A null password is stored as an empty string, because Properties rejects null values.
        if (row.get("PASSWORD") != null) {
            domainDetails.put("PASSWORD", (String) row.get("PASSWORD"));
        } else {
            domainDetails.put("PASSWORD", "");
        }
        domainDetails.put("DEFAULT_NAMING_CONTEXT", (String) row.get("NAME"));
        domainDetails.put("DOMAIN_DNS_NAME", (String) row.get("NAME"));
        domainDetails.put("DOMAIN_FLAT_NAME", (String) row.get("NAME"));
        domainDetails.put("IS_AUTHENTICATION_REQUIRED", "true");
        domainDetails.put("ROOT_DOMAIN_NAMING_CONTEXT", (String) row.get("NAME"));
        domainDetails.put("TIME_PERIOD", (Long) row.get("TIME_PERIOD"));
        domainDetails.put("MACHINE_TYPE", (Long) row.get("MACHINE_TYPE_LONG"));
        domainDetails.put("ldapSSL","false");
        domainDetails.put("COMPUTER_ID", (Long) row.get("COMPUTER_ID"));
        // A missing SOURCE_PRODUCT reports the current product sequence number.
        if (row.get("SOURCE_PRODUCT") != null) {
            domainDetails.put("SOURCE_PRODUCT", (String) row.get("SOURCE_PRODUCT"));
        } else {
            domainDetails.put("SOURCE_PRODUCT", ProductUniqueSeqGenerator.getCurrentSeqNumber());
        }
        domainDetails.put("ISINHERITED", (Integer) row.get("ISINHERITED"));
        return domainDetails;
    }

    /**
     * Joins monitored shares with their servers on CRITERIA_ID, keeps those of the named server
     * and returns each distinct share name as {name, value}, in first-seen order. That is the
     * shape addOrUpdateShareDetails reads. Failures return an empty array.
     */
    public static JSONArray getShareDetails(String workgroupName) {
        JSONArray shareDetails = new JSONArray();
        try {
            String tableName = "AUDFileMonitorShares";
            SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
            Join join = new Join(tableName, "AUDFileMonitorServers", new String[]{"CRITERIA_ID"}, new String[]{"CRITERIA_ID"}, 2);
            query.addJoin(join);
            Criteria criteria = new Criteria(Column.getColumn("AUDFileMonitorServers", "SERVERNAME"), workgroupName, 0);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn(tableName, "*"));
            query.addSelectColumn(Column.getColumn("AUDFileMonitorServers", "*"));
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            if (!dataObject.isEmpty()) {
                ArrayList list = new ArrayList();
                Iterator iter = dataObject.getRows(tableName);
                while (iter.hasNext()) {
                    Row row = (Row) iter.next();
                    String shareName = (String) row.get("SHARE_NAME");
                    // The same share can appear in several joined rows, so names are deduplicated
                    // before the JSON is built.
                    if (!list.contains(shareName)) {
                        list.add(shareName);
                    }
                }
                for (int index = 0; index < list.size(); index++) {
                    JSONObject json = new JSONObject();
                    json.put("name", list.get(index));
                    json.put("value", list.get(index));
                    shareDetails.put(index, json);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return shareDetails;
    }

    /**
     * Builds the same domain-style keys as the row overload, but from request JSON for a host that
     * is not stored. Missing strings become "" through optString, machineType is required because
     * getLong throws when it is absent, TIME_PERIOD is 0 and no COMPUTER_ID is set.
     */
    public static Properties getWorkGroupProps(JSONObject serversDetails) throws Exception {
        Properties domainDetails = new Properties();
        domainDetails.put("DEVICE_NAME", serversDetails.optString("hostName"));
        domainDetails.put("USER_DOMAIN_NAME", serversDetails.optString("hostName"));
        domainDetails.put("USER_DISTINGUISHED_NAME", serversDetails.optString("userName"));
        domainDetails.put("USER_NAME", serversDetails.optString("userName"));
        domainDetails.put("PASSWORD", serversDetails.optString("password"));
        domainDetails.put("DEFAULT_NAMING_CONTEXT", serversDetails.optString("hostName"));
        domainDetails.put("DOMAIN_DNS_NAME", serversDetails.optString("hostName"));
        domainDetails.put("DOMAIN_FLAT_NAME", serversDetails.optString("hostName"));
        domainDetails.put("IS_AUTHENTICATION_REQUIRED", "true");
        domainDetails.put("ROOT_DOMAIN_NAMING_CONTEXT", serversDetails.optString("hostName"));
        domainDetails.put("TIME_PERIOD", 0l);
        domainDetails.put("MACHINE_TYPE", serversDetails.getLong("machineType"));
        domainDetails.put("SERVER_NAME", serversDetails.optString("hostName"));
        domainDetails.put("ldapSSL","false");
        return domainDetails;
    }

    /**
     * Inserts the WORKGROUP domain row only when none exists. When a request is given, it
     * refreshes the session's configured-domain list so the new domain shows at once. Failures are
     * only printed.
     */
    private static void addDomain(HttpServletRequest request) throws Exception {
        try {
            DataObject dObj = CommonUtil.getPersistence().get("ADSMDomainConfiguration", new Criteria(Column.getColumn("ADSMDomainConfiguration", "DOMAIN_NAME"), WORKGROUP, 0));
            if (dObj.isEmpty()) {
                Row row = new Row("ADSMDomainConfiguration");
                row.set("DOMAIN_NAME", WORKGROUP);
                row.set("DOMAIN_DNS_NAME", WORKGROUP);
                row.set("DOMAIN_FLAT_NAME", WORKGROUP);
                row.set("DEFAULT_NAMING_CONTEXT", WORKGROUP);
                row.set("DOMAIN_TYPE", "WORKGROUP");
                row.set("IS_DEFAULT_DOMAIN", false);
                dObj.addRow(row);
                CommonUtil.getPersistence().add(dObj);
                logger.log(Level.INFO, "WorkGroup added as Domain successfully::: ");
                if (request != null) {
                    HttpSession session = request.getSession();
                    ADAPAuthObject authObj = (ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
                    authObj.setConfiguredDomainList((Long) session.getAttribute("ADAP_SESSION_LOGIN_ID"), true);
                }
                logger.log(Level.INFO, "Successfully update the Workgroup domain details in Auth Session");
            } else {
                logger.log(Level.INFO, "WorkGroup already added as Domain ::: ");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The check and the create run inside one lock on the class, so two concurrent calls cannot
     * both see zero monitors and create the defaults twice.
     */
    public static void createDefaultMonitors4WorkGroup() {
        try {
            synchronized (WorkGroupHandler.class) {
                int monitorsCount = AuditMonitorAPI.getInstance().getMonitorsCountForDomain(WORKGROUP);
                if (monitorsCount < 1) {
                    Properties domainProperties = new Properties();
                    domainProperties.put("DOMAIN_NAME", WORKGROUP);
                    domainProperties.put("DOMAIN_SID", "-");
                    logger.log(Level.INFO, "Going to create Monitors for WorkGroup");
                    AuditMonitorHandler.getInstance().createDefaultMonitors(domainProperties);
                    logger.log(Level.INFO, "Successfully created Monitors for WorkGroup");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports whether a row with this NAME exists, read through the cached persistence. Errors
     * give false.
     */
    public static boolean isWorkGroup(String wgName) {
        boolean status = false;
        try {
            DataObject dObj = CommonUtil.getCachedPersistence().get(WG_TABLE_NAME, new Criteria(Column.getColumn(WG_TABLE_NAME, "NAME"), wgName, 0));
            if (dObj.size(WG_TABLE_NAME) > 0) {
                status = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.INFO, ex.getMessage());
        }
        return status;
    }

    /**
     * Resolves a SID through an account lookup on the named workgroup host. "-" is returned if the
     * lookup throws.
     */
    public static String getMemberNameFromSID(String wgName, String memberSid) {
        String memberName = "-";
        try {
            logger.log(Level.INFO, "Getting Object From WorkGroup , SID is " + memberSid);
            memberName = ADHandler.getLocalLookupAccountSid(WORKGROUP, wgName, memberSid);
            logger.log(Level.INFO, "Getting Object From WorkGroup , User name is:: " + memberName);
        } catch (Exception ex) {
            logger.log(Level.INFO, "Problem while getting Member Name From WorkGroup , Member Sid is:: " + memberSid);
            ex.printStackTrace();
        }
        return memberName;
    }

    /**
     * Counts every workgroup row. A negative size is clamped to 0, and errors give 0.
     */
    public static int getWorkGroupServerCount() {
        int count = 0;
        try {
            DataObject dObj = CommonUtil.getPersistence().get(WG_TABLE_NAME, (Criteria) null);
            count = dObj.size(WG_TABLE_NAME);
            count = (count < 0) ? 0 : count;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }

    /**
     * Re-runs Enable on every stored row, so each row's status, machine type and scheduler are
     * recomputed against the current license counts.
     */
    public static void enableDisableWorkgroup() {
        try {
            DataObject dObj = CommonUtil.getPersistence().get(WG_TABLE_NAME, (Criteria) null);
            if (dObj.size(WG_TABLE_NAME) > 0) {
                ArrayList list = new ArrayList();
                Iterator iter = dObj.getRows(WG_TABLE_NAME);
                while (iter.hasNext()) {
                    Row row = (Row) iter.next();
                    list.add((Long)row.get("COMPUTER_ID"));
                }
                if (list.size() > 0) {
                    updateWorkGroup(list, "Enable", null, null,ProductUniqueSeqGenerator.getCurrentSeqNumber());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the rows with this NAME, or null when the read throws.
     */
    public static DataObject getComputerDetails(String computerName) {
        DataObject dObj = null;
        try {
            dObj = CommonUtil.getPersistence().get(WG_TABLE_NAME, new Criteria(Column.getColumn(WG_TABLE_NAME, "NAME"), computerName, 0));
        } catch (Exception ex) {
            logger.info("Exception in WorkgroupHandler.getComputerDetails : " + ex.getMessage());
        }
        return dObj;
    }

    /**
     * Does nothing unless both USERNAME and PASSWORD are given. A stored host with an operation
     * other than 1 gets its credentials updated in place. Otherwise the host is added or converted
     * as an inherited host, as a 0x1000 type when HOST_TYPE is "301" and as 0x10 otherwise.
     */
    public static void addOrUpdateCustomWorkgroupDevice(Properties hostProperties, int operation) throws Exception {
        String source_product = hostProperties.getProperty("PRODUCT_SEQ_NUMBER");
        String hostName = hostProperties.getProperty("HOST_NAME") != null ? hostProperties.getProperty("HOST_NAME") : hostProperties.getProperty("NAME");
        String userName = hostProperties.getProperty("USERNAME");
        String password = hostProperties.getProperty("PASSWORD");
        Properties props = WorkGroupHandler.getWorkGroupProps(hostName);
        Long computerId = null;
        if (props.containsKey("COMPUTER_ID")) {
            computerId = (Long) props.get("COMPUTER_ID");
        }
        if (userName != null && password != null) {
            if (computerId != null && operation != 1) {
                // The stored period is passed back as a string, so updateWGTable parses the same
                // value and does not reschedule.
                String timePeriod = props.get("TIME_PERIOD").toString();
                HashMap<String, Object> inputMap = new HashMap<String, Object>();
                Long type = (Long) props.get("MACHINE_TYPE");
                ReportUtil.setMap(inputMap, new String[]{"COMPUTER_ID", "USERNAME", "PASSWORD", "IS_POLICY_NEEDED", "MACHINE_TYPE", "TIME_PERIOD", "SHARE_DETAILS", "IS_SACL_NEEDED", "IS_SYNC"}, new Object[]{computerId, userName, password, false, type, timePeriod, null, true, true});
                // With "update" and an old type of 0, the keep-old-license clauses never match,
                // because 0 & 16 and 0 & 4 are both 0.
                HashMap retMap = WorkGroupHandler.getAdminStatus(type, "update", 0, null, null, computerId);
                WorkGroupHandler.updateWGTable(inputMap, retMap);
            } else {
                WorkGroupHandler.logger.info("Adding new workgroup device = " + hostName);
                Long type = hostProperties.containsKey("HOST_TYPE") && "301".equals(hostProperties.getProperty("HOST_TYPE")) ? 0x1000L : 0x10L;
                InheritedHostHandler.addOrConvertInheritedHost(WORKGROUP, hostName, userName, password, type, source_product, true);
            }
        }
    }

    /**
     * Adds a stored host with a fixed 120-minute period and no shares, marking it inherited when
     * isSync is true. A false status forces the disabled form: 0x1000 becomes 0x2000 and any other
     * type becomes 0x20. The steps follow the create path of addOrModifyWorkgroup, without
     * monitors, shares or the final sync.
     */
    public static void addCustomWorkgroupDevice(String hostName, String userName, String password, long machineType, String sourceProduct, boolean isSync, boolean status) throws Exception {
        HashMap<String, Object> inputMap = new HashMap<String, Object>();
        String timePeriod = "120";
        int isInherited = isSync ? 1 : 0;
        ReportUtil.setMap(inputMap, new String[]{"NAME", "USERNAME", "PASSWORD", "IS_POLICY_NEEDED", "MACHINE_TYPE", "TIME_PERIOD", "SHARE_DETAILS", "IS_SACL_NEEDED", "SOURCE_PRODUCT", "ISINHERITED", "IS_SYNC"}, new Object[]{hostName, userName, password, false, machineType, timePeriod, null, true, sourceProduct, isInherited, true});
        HashMap retMap = getAdminStatus(machineType, "create", 0, null, null, null);
        if (!status) {
            long disabledDeviceType = machineType == 0x1000L ? 0x2000 : 0x20;
            retMap.put("ADMIN_STATUS", 4);
            retMap.put("MACHINE_TYPE", disabledDeviceType);
        }
        WorkGroupHandler.addWorkGroupDevice(hostName, inputMap, retMap);
        WorkGroupHandler.addDomain(null);
        // The log entries use the requested machineType, not the possibly overridden type from
        // retMap.
        WorkGroupHandler.addOrUpdateNonSecurityLog(hostName, machineType, false);
        WorkGroupHandler.setPolicy((Boolean)inputMap.get("IS_POLICY_NEEDED"), hostName);
        EventDataUtil.getWorkgroupComputerDetails(null);
    }

    /**
     * Deletes by HOST_NAME when a row exists. Passing true makes deleteWorkgroup treat the call as
     * a sync request, so inherited rows are deleted too and no synchronizeNow follows.
     */
    public static void deleteCustomWorkgroupDevice(Properties hostProperties) throws Exception {
        String hostName = hostProperties.getProperty("HOST_NAME");
        Properties props = WorkGroupHandler.getWorkGroupProps(hostName);
        ArrayList<Object> list = new ArrayList<Object>();
        if (props.containsKey("COMPUTER_ID")) {
            Long computerId = (Long) props.get("COMPUTER_ID");
            list.add(computerId);
            WorkGroupHandler.logger.log(Level.INFO, "Deleting workgroup device - {0}", hostName);
            WorkGroupHandler.deleteWorkgroup(list, null,true);
        } else {
            WorkGroupHandler.logger.log(Level.INFO, "Workgroup device {0} not found for deletion", hostName);
        }
    }

    /**
     * Keeps the listed ids whose row passes the ISINHERITED condition with value 1 below.
     * getInheritedWGCompIdList uses the same condition with a different comparator. Errors return
     * whatever was collected.
     */
    public static ArrayList getWGCompIdList(ArrayList getWGCompIdListId) {
        ArrayList idList = new ArrayList();
        try {
            SelectQuery sql = new SelectQueryImpl(Table.getTable("AUDWorkgroupEventRead"));
            sql.addSelectColumn(Column.getColumn("AUDWorkgroupEventRead", "*"));
            // toArray into a Long array requires every element to be a Long; any other type throws
            // ArrayStoreException, which is caught and printed.
            Criteria crit = new Criteria(Column.getColumn("AUDWorkgroupEventRead", "COMPUTER_ID"), getWGCompIdListId.toArray(new Long[getWGCompIdListId.size()]), 8);
            crit = crit.and(new Criteria(Column.getColumn("AUDWorkgroupEventRead", "ISINHERITED"), 1, 1));
            sql.setCriteria(crit);
            DataObject dataObject = CommonUtil.getPersistence().get(sql);
            if (!dataObject.isEmpty()) {
                Iterator<Row> iter = dataObject.getRows("AUDWorkgroupEventRead");
                while (iter.hasNext()) {
                    Row row = iter.next();
                    idList.add((Long) row.get("COMPUTER_ID"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idList;
    }

    /**
     * Converts string ids to Long and quietly skips entries that fail, for example ["12", "x",
     * "7"] gives [12, 7]. Non-String entries fail the cast and are skipped the same way.
     */
    public static ArrayList getWGCompIdListId(ArrayList guidList) {
        ArrayList idList = new ArrayList();
        try {
            for (int i = 0; i < guidList.size(); i++) {
                try {
                    Long id = Long.parseLong((String) guidList.get(i));
                    idList.add(id);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idList;
    }

    /**
     * Like getWGCompIdList, but with the other ISINHERITED comparator. It also keeps only rows
     * whose machine type is in the same set that getWorkgroupDetails shows as allocated.
     */
    public static ArrayList<Long> getInheritedWGCompIdList(ArrayList getWGCompIdListId) {
        ArrayList<Long> idList = new ArrayList<Long>();
        try {
            SelectQuery sql = new SelectQueryImpl(Table.getTable("AUDWorkgroupEventRead"));
            sql.addSelectColumn(Column.getColumn("AUDWorkgroupEventRead", "*"));
            Criteria crit = new Criteria(Column.getColumn("AUDWorkgroupEventRead", "COMPUTER_ID"), getWGCompIdListId.toArray(new Long[getWGCompIdListId.size()]), 8);
            crit = crit.and(new Criteria(Column.getColumn("AUDWorkgroupEventRead", "ISINHERITED"), 1, 0));
            sql.setCriteria(crit);
            DataObject dataObject = CommonUtil.getPersistence().get(sql);
            if (!dataObject.isEmpty()) {
                Iterator<Row> iter = dataObject.getRows("AUDWorkgroupEventRead");
                while (iter.hasNext()) {
                    Row row = iter.next();
                    Long machineType = (Long) row.get("MACHINE_TYPE_LONG");
                    if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(0x10L, 0x1000L, 0x400L, 0x4L, 0x40L, 0x100L, 0x20000L, 0x80000L))) {
                        idList.add((Long) row.get("COMPUTER_ID"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idList;
    }

    /**
     * Reads one page of rows, sorted by NAME ascending and filtered by the search query. Each row
     * becomes a device JSON object appended to jarr, and the same array is returned. startFrom and
     * limit are cast to int; for example, 20 and 10 read rows 20 onward, at most 10.
     */
    public static JSONArray getWorkgroupDetails(JSONObject searchQuery, Locale locale, long startFrom, long limit,JSONArray jarr) throws DataAccessException {
        HashMap addnParamsMap = new HashMap();
        addnParamsMap.put("startIndex", (int)startFrom);
        addnParamsMap.put("noOfObjects", (int)limit);
        addnParamsMap.put("sortColumn", "NAME");
        addnParamsMap.put("sortOrder", "ASC");
        DataObject wgComputerDetailsDO = ServerConfigAPI.getWGComputerDetailsDO(MSHandler.getSearchCriteria(searchQuery, WG_TABLE_NAME), addnParamsMap);
        if (wgComputerDetailsDO.size(WG_TABLE_NAME) > 0) {
            Iterator  iter = wgComputerDetailsDO.getRows(WG_TABLE_NAME);
           while (iter.hasNext()) {
            Row wgRow = (Row) iter.next();
                JSONObject json = new JSONObject();
                json.put("Devices_DEVICE_ID", wgRow.get("COMPUTER_ID"));
                json.put("Devices_DEVICE_NAME", wgRow.getString("NAME"));
                // Any nonzero ISINHERITED marks the device as inherited and adds the title and
                // icon keys for the list view.
                boolean isInherited = wgRow.getInt("ISINHERITED") != 0;
                json.put("Devices_IS_INHERITED", isInherited);
                long machineType = wgRow.getLong("MACHINE_TYPE_LONG");
                if(isInherited){
                    json.put("Devices_INHERITED_DEVICE_TITLE", "ads.admin.device_allocation.synced_from_ela");
                    json.put("Devices_INHERITED_DEVICE_ICON", "icn-allocate-ela");
                }
                // Types in this set are shown as allocated; every other type is shown as disabled
                // and styled with the lighter text class.
                if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(0x10L, 0x1000L, 0x400L, 0x4L, 0x40L, 0x100L, 0x20000L, 0x80000L))) {
                    json.put("Devices_IS_DISABLED", false);
                    json.put("Devices_SEVERITY", "info");
                    json.put("Devices_STATUS", "log360.device.status.allocated");
                } else {
                    json.put("Devices_IS_DISABLED", true);
                    json.put("Devices_SEVERITY", "info");
                    json.put("Devices_STATUS", "log360.device.status.disabled");
                    json.put("Devices_CLASS","log360-lighter-text");
                }
                jarr.put(json);
            }
        }
        return jarr;
    }

    /**
     * Counts by loading the matching rows. Without a search criteria it falls back to the "all"
     * machine-type criteria, and an empty result gives 0.
     */
    public static int getWGComputerCount(Criteria searchCriteria) throws DataAccessException {
        SelectQuery wgComputerCountQuery = new SelectQueryImpl(Table.getTable(WG_TABLE_NAME));
        wgComputerCountQuery.addSelectColumn(Column.getColumn(WG_TABLE_NAME, "*"));
        if (searchCriteria != null) {
            wgComputerCountQuery.setCriteria(searchCriteria);
        }
        else {
            wgComputerCountQuery.setCriteria(ServerConfigAPI.getMachineTypeCriteria(WG_TABLE_NAME, "all"));
        }
        DataObject wgComputerCountDO = CommonUtil.getPersistence().get(wgComputerCountQuery);
        return wgComputerCountDO.isEmpty() ? 0 : wgComputerCountDO.size( WG_TABLE_NAME);
    }
    /**
     * Returns the stored MACHINE_TYPE_LONG for the id, or 1 when no row exists or the read fails.
     */
    public static long getWGCompMachineType(Long id) {
        long machineType = 1;
        try {
            Criteria crit = new Criteria(Column.getColumn("AUDWorkgroupEventRead", "COMPUTER_ID"), id, 0);
            DataObject dObj = CommonUtil.getPersistence().get("AUDWorkgroupEventRead", crit);
            if (dObj.isEmpty()) {
                return machineType;
            }
            Row row = dObj.getFirstRow("AUDWorkgroupEventRead");
            return (Long) row.get("MACHINE_TYPE_LONG");
        } catch (DataAccessException ex) {
            ex.printStackTrace();
        }
        return machineType;
    }
}
