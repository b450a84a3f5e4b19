/*
 * Manages audited computers in the AUDComputerEventRead table: it adds them from directory
 * listings under a license count, switches their machine-type bits between enabled and disabled,
 * deletes them, and fetches their event logs. In the add, enable, disable and delete paths a type
 * value n is the enabled bit and n * 2 its disabled counterpart, so a change ORs in one bit, masks
 * out the other, and persists the rows through CommonUtil.getPersistence. Adding a computer
 * creates a Task_Input row that schedules its event reads, and removing one deletes that row; both
 * steps then queue a background synchronization when another product is integrated. fetchMSData
 * chooses a native, event-query or WMI fetch from the OS version string, the fetch mode and local
 * DLL availability, guarded by a per-computer busy flag in EventDataHandler.dcStatusP. The
 * remaining methods are lookups, counts and page builders over ADSMComputerGeneralDetails and
 * AUDComputerEventRead.
 */
package com.adventnet.sym.adsm.common.server;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentConfUpdateUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallUninstallUtil;
import com.adventnet.sym.adsm.auditing.server.agent.macos.access.MacOsAccessUtil;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfig;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.auditing.server.config.SERVER_CONFIG_CONSTANTS;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.config.ServerEventFetch;
import com.adventnet.sym.adsm.auditing.server.delegation.GpoHandler;
import com.adventnet.sym.adsm.auditing.server.eventcollection.CustomThreadFactory;
import com.adventnet.sym.adsm.auditing.server.eventcollection.EventCollectionUtil;
import com.adventnet.sym.adsm.auditing.server.eventcollection.EventDataHandler;
import com.adventnet.sym.adsm.auditing.server.eventcollection.FetchMsEventData;
import com.adventnet.sym.adsm.auditing.server.eventcollection.util.EventSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.fileintegrity.FileIntegrityManager;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrintEventData;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrinterEventUtil;
import com.adventnet.sym.adsm.auditing.server.serviceAuditing.ServiceHandler;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.action.SMServerUpdateAction;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.action.SMServerUpdateHandler;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.action.SMServerUpdater;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.auditing.server.util.FileAuditIpResolverUtil;
import com.adventnet.sym.adsm.auditing.server.util.NonSecurityLogUtil;
import com.adventnet.sym.adsm.auditing.server.util.WindowsDirUtil;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.AlertMe;
import com.adventnet.sym.adsm.common.server.autoconfig.AutoConfigHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.objects.ObjectUpdateHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.adventnet.sym.adsm.common.server.util.SchedulerUtil;
import com.calvodex.ads.fw.api.RestAPI;
import com.calvodex.ads.fw.dbsync.DBSyncModulesContainer;
import com.calvodex.ads.fw.dbsync.DBSynchronizer;
import com.calvodex.ads.fw.service.util.ProductUniqueSeqGenerator;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles Member Server configuration
 *
 */
public class MSHandler {
        /**
         * Shared bundle that turns the adap.* keys into the localized status strings that the add
         * and update methods return; handleGetObject fills a count into the license-limit
         * messages.
         */
        private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
        /**
         * ME_AD360 and ME_LOG360 are product names passed to isProductIntegrated and getProductId.
         * ME_LOG360 also gates the Mac license recheck and the per-device status call made while
         * adding computers.
         */
        private static final String ME_AD360 = "CalvoDex AD360";
        public static final String ME_LOG360 = "CalvoDex Log360";

        /**
         * Per-computer audit configuration keyed by OBJECT_GUID: machine-type bits, schedule, task
         * instance, fetch interval and mode, inheritance and source product.
         */
        public static String tableMSName = "AUDComputerEventRead";
        public static String tableWGMSName = "AUDWorkGroupEventRead";
        /**
         * Filled with INSTANCE_ID to OBJECT_GUID on every task removal in the Delete branch and in
         * deleteMSTasks, so the GUID stays recoverable after the Task_Input row is gone; nothing
         * in this class removes entries.
         */
        public static HashMap<Long, String> instanceVsGUIDMap = new HashMap();
        private static Logger logger = Logger.getLogger(MSHandler.class.getName());
        /**
         * Consulted in fetchMSData to decide whether the 16384 bit is added to the machine type
         * handed to the event fetcher.
         */
        private static final FileIntegrityManager FILE_INTEGRITY_MANAGER = FileIntegrityManager.getInstance();
        /**
         * Directory details per computer (name, DNS name, domain, OS, version, role), matched to
         * tableMSName rows through OBJECT_GUID.
         */
        private static String tableComputerName = "ADSMComputerGeneralDetails";

        /**
         * Convenience form with no host filter and no source product, so every computer object of
         * the domain is listed.
         */
        public static void addMemberServers(String domainName, Long machineType, Boolean isNeedADRefresh, boolean... flag) throws Exception {
                addMemberServers(domainName, machineType, isNeedADRefresh, null, null, flag);
        }

        /**
         * Lists the domain's computer objects through DirectoryObjectAPI, keeps at most the
         * licensed number of them, and passes them to addORUpdateServers with userSelection "no"
         * (no GPO filtering) and Mac agents not allowed. Only one flag reaches addORUpdateServers,
         * so its flag[1] handling never applies here and Mac hosts are skipped there. Every
         * exception, including a NumberFormatException from getLicenseCount, is logged and
         * swallowed, so callers cannot tell a failed add from a successful one.
         */
        public static void addMemberServers(String domainName, Long machineType,
                Boolean isNeedADRefresh, String hostName, String source_Product, boolean... flag)
                throws Exception {
                try {
                        logger.log(Level.INFO, " Add MemberServers..... " + domainName);
                        // A null isNeedADRefresh fails on unboxing with a NullPointerException,
                        // which the catch below only logs.
                        if (isNeedADRefresh) {
                                //Refresh AD if the domain object is being added first time
                                Criteria criteria = new Criteria(Column.getColumn(tableComputerName, "DOMAIN_NAME"), domainName, 0);
                                DataObject dataObject = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", criteria);
                                if (dataObject.isEmpty()) {
                                        // No computers known for the domain yet, so run the daily report to fetch the domain information
                                        ArrayList reportIds = new ArrayList();
                                        Hashtable reportTable = new Hashtable();
                                        reportTable.put("report_id", 210);
                                        reportIds.add(reportTable);
                                        ObjectUpdateHandler.runDailyReport(domainName, new Long(1), reportIds);
                                }
                        }
                        String defaultNamingContext = DomainDetailsAPI.getDefaultNamingContext(domainName);
                        // cvId is handed to getObjects below; for machine type 4096 it comes from
                        // a different AUDCVConfig entry than for every other type.
                        Long cvId = (Long) DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:4");
                        if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.<Long>asList(4096L))) {
                                cvId = (Long) DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:55107");
                        }
                        boolean isInherited = false;
                        // An empty flag array leaves isInherited false; only a true flag[0] sets
                        // it, and an inherited add is then not capped by the license count in the
                        // copy loop below.
                        if (flag.length > 0) {
                                if (flag[0]) {
                                        isInherited = true;
                                }
                        }
                        // A license with no count surfaces from getLicenseCount as a
                        // NumberFormatException, which ends the method in the catch below without
                        // adding anything.
                        Integer addCount = getLicenseCount(machineType);
                        logger.log(Level.INFO, "License Count:" + addCount + "for MachineType:" + machineType);
                        ArrayList list = null;
                        // With hostName null every computer object under the default naming
                        // context is listed; otherwise hostName is passed as the filter argument
                        // of the same call.
                        if (hostName == null) {
                                logger.log(Level.INFO, "Getting Computer details from DirectoryObjectAPI");
                                list = DirectoryObjectAPI.getInstance().getObjects(domainName, defaultNamingContext, "computer", null, -1, 0, cvId, 0L);
                        } else {
                                //The call is from Inherite modal
                                logger.log(Level.INFO, "Getting  Computer details from given List");
                                list = DirectoryObjectAPI.getInstance().getObjects(domainName, defaultNamingContext, "computer", hostName, -1, 0, cvId, 0L);
                        }
                        // An empty listing, or a non-positive license count for a non-inherited
                        // add, ends the method silently with no rows written and nothing reported
                        // to the caller.
                        if (list.size() > 0) {
                                if (addCount > 0 || isInherited) {
                                        ArrayList addedList = new ArrayList();
                                        // Copies entries until addCount of them are taken.
                                        // Example: addCount 3 and five computers give entries 0, 1
                                        // and 2, breaking when i reaches 2. For an inherited add
                                        // with addCount 0 the test i == -1 never holds, so the
                                        // whole list is copied.
                                        for (int i = 0; i < list.size(); i++) {
                                                addedList.add(list.get(i));
                                                if (i == addCount - 1) {
                                                        break;
                                                }
                                        }
                                        // Any machineType that does not equal 16 is added as 4096,
                                        // whatever other bits it carries.
                                        if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.<Long>asList(16L))) {
                                                addORUpdateServers(domainName, addedList, "no", 16L, source_Product, false, isInherited);
                                        } else {
                                                addORUpdateServers(domainName, addedList, "no", 4096L, source_Product, false, isInherited);
                                        }
                                        // the log message has to be displayed once the following get completed.
                                        logger.log(Level.INFO, "Successfully configured Member Server in domain " + domainName);
                                        // ServiceHandler is told about the domain's machines only
                                        // when its schedule status is nonzero.
                                        if (ServiceHandler.checkScheduleStatus() != 0) {
                                                ServiceHandler.addAllMachines(tableMSName, domainName);
                                        }
                                        // addORUpdateServers already makes this same call in its
                                        // finally block when flag[1] is absent, as it is on this
                                        // path, so it runs twice after a successful add.
                                        EventDataUtil.getComputerDetails(null, null);
                                } // else nothing to do
                        } 
                } catch (Exception ex) {
                        logger.log(Level.INFO, "Exception while configuring Member Server in domain " + domainName);
                        ex.printStackTrace();
                } 
        }
        //Adding MemberServers 
        public static String addORUpdateServers(String domainName, ArrayList list, String userSelection, long mType, boolean isMacAgentallowed, boolean... flag) {
                return addORUpdateServers(domainName, list, userSelection, mType, null, isMacAgentallowed, flag);
        }

        /**
         * Adds new tableMSName rows, each with a Task_Input schedule row, for computers not yet
         * configured, and ORs mType into the bits of rows that already exist, charging each
         * against the free license slots. list holds HashMaps carrying OBJECT_GUID. flag[0] marks
         * an inherited add and is overwritten for each new row with the result of the
         * device-status call; flag[1], when present, is the auto-configure-on-agent-install
         * switch. All new rows are written in one add and all existing rows in one update after
         * the loop, and the returned message is replaced by a license-limit message when any
         * computer ran out of slots.
         */
        public static String addORUpdateServers(String domainName, ArrayList list, String userSelection, long mType, String source_Product, boolean isMacAgentallowed, boolean... flag) {
                logger.log(Level.INFO, "MachineType from Client is " + mType);
                String message = "";
                Boolean disabledAdd = false;
                ArrayList<Long> agentInstalledServerList = new ArrayList<>();
                boolean syncAgent = false;
                // Default result by type, kept when userSelection is null and no license message
                // arises; 16, 1024 and every other type get separate keys.
                if (MachineTypeUtil.machineTypeEquals(mType, Arrays.<Long>asList(16L))) {
                        message = rb.getString("adap.MSHandler.Successfully_configured_the_Member_Servers");
                } else if (MachineTypeUtil.machineTypeEquals(mType, Arrays.<Long>asList(1024L))) {
                        message = rb.getString("adap.MSHandler.Successfully_configured_the_Event_Collectors");
                } else {
                        message = rb.getString("adap.MSHandler.Successfully_configured_the_work_stations");
                }
                String msg = null;
                String gpoStatus = "";
                Integer count = 0;
                // Held as an int because it is stored as-is in the ISINHERITED column of new rows.
                int isInherited = 0;
                if (flag.length > 0) {
                        if (flag[0]) {
                                isInherited = 1;
                        }
                }
                // When flag[1] is present and false, disabledAdd starts true, so every new task
                // row in this call is created with ADMIN_STATUS 4 even while slots remain.
                // disabledAdd is also set true by the first new computer that finds no slot and is
                // never cleared in the call, so every later new task row is likewise created with
                // ADMIN_STATUS 4.
                if (flag.length > 1) {
                        disabledAdd = !flag[1];
                }
                String guid = null;
                ArrayList<String> macGuidList = new ArrayList<>();
                boolean statusAddedInLog360 = false;
                // True only when a flag[1] of true is passed; it lets Mac hosts through when Mac
                // agents are not allowed and skips the computer-details refresh in the finally
                // block.
                boolean isAutoConfigOnAgentInstall = flag.length > 1 ? flag[1] : false;
                try {
                        // Type 4096 uses its own schedule and thread pool name; every other type,
                        // including 1024, shares the default pair.
                        Long scheduleId = (Long) DBObjectUtil.getUVHValues("Schedule", "Schedule:schedule_id:UVH@3484");
                        // Minimum fetch interval for mType, stored as TIME_PERIOD in minutes on
                        // each new row.
                        Long timePeriod = ServerEventFetch.getMinTime(mType, false);
                        String threadPoolName = "MemberServerThreadPool";
                        if (MachineTypeUtil.machineTypeEquals(mType, Arrays.<Long>asList(4096L))) {
                                threadPoolName = "WorkStationThreadPool";
                                scheduleId = (Long) DBObjectUtil.getUVHValues("Schedule", "Schedule:schedule_id:UVH@3483");
                        }
                        Long poolId = null;
                        SelectQuery query = new SelectQueryImpl(Table.getTable("ThreadPool"));
                        Criteria threadCriteria = new Criteria(Column.getColumn("ThreadPool", "THREADPOOL_NAME"), threadPoolName, 0);
                        query.setCriteria(threadCriteria);
                        query.addSelectColumn(Column.getColumn("ThreadPool", "*"));
                        DataObject poolObj = CommonUtil.getPersistence().get(query);

                        // If no pool row has that name, poolId stays null and each Task_Input row
                        // is created with a null POOL_ID.
                        if (!poolObj.isEmpty()) {
                                Row row = poolObj.getRow("ThreadPool");
                                poolId = (Long) row.get("THREADPOOL_ID");
                        }

                        /* Getting Enabled servers */
                        int enabledSchedulers;
                        // Devices already counted against the license: enabled domain devices plus
                        // enabled workgroup devices of the same family, 4096 or 16.
                        if (MachineTypeUtil.machineTypeEquals(mType, Arrays.<Long>asList(4096L))) {
                                enabledSchedulers = getEnabledWSCount(mType) + WorkGroupHandler.getEnableWGCount(4096L, true, null);
                        } else {
                                enabledSchedulers = getEnabledMSCount(mType) + WorkGroupHandler.getEnableWGCount(16L, true, null);
                        }
                        Integer totalCount = getLicenseCount(new Long(mType));

                        // Free slots, negative when more are enabled than licensed. Example:
                        // license 10 with 7 enabled domain servers and 1 workgroup server gives 2,
                        // so the first two new non-inherited computers are enabled and the third
                        // is stored with the disabled bit mType * 2.
                        int availableCount = totalCount - enabledSchedulers;
                        // Holds only what is new: Task_Input rows and new tableMSName rows,
                        // written together after the loop.
                        DataObject dataObj = CommonUtil.getPersistence().constructDataObject(); // adding list

                        // Every OBJECT_GUID in the list is collected first so that both tables are
                        // read with one query each rather than once per computer inside the loop.
                        String[] objectGuids = new String[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                                HashMap computerMap = (HashMap) list.get(i);
                                objectGuids[i] = (String) computerMap.get("OBJECT_GUID");
                        }
                        Criteria guidCriteria = new Criteria(Column.getColumn(tableMSName, "OBJECT_GUID"), objectGuids, 8);
                        // Existing rows are changed in place in this DataObject and written by a
                        // single update after the loop.
                        DataObject existingServersDO = CommonUtil.getPersistence().get(tableMSName, guidCriteria);
                        // Every listed GUID needs a row here: a missing one leaves compRow null,
                        // the get below throws, and the outer catch returns the error message
                        // without writing any batched row.
                        DataObject compDetailsDO = CommonUtil.getPersistence().get(tableComputerName, new Criteria(Column.getColumn(tableComputerName, "OBJECT_GUID"), objectGuids, 8));
                        // Base start time for new task rows; it moves forward one minute per group
                        // of new computers, as traced at the count check below.
                        Long scheduleStartTime = System.currentTimeMillis();
                        boolean isUpdatePresent = false;
                        for (int size = 0; size < list.size(); size++) {
                                HashMap computerMap = (HashMap) list.get(size);
                                guid = (String) computerMap.get("OBJECT_GUID");
                                Criteria criteria = new Criteria(Column.getColumn(tableMSName, "OBJECT_GUID"), guid, 0);
                                Criteria crit = new Criteria(Column.getColumn(tableComputerName, "OBJECT_GUID"), guid, 0);
                                Row compRow = compDetailsDO.getRow(tableComputerName, crit);
                                Row msRow = existingServersDO.getRow(tableMSName, criteria);
                                // For Mac hosts, when Mac agents are allowed the GUID is queued
                                // for agent installation and, if the ME_LOG360 product is
                                // integrated, availableCount is replaced by AutoConfigHandler's
                                // 4096 count, discarding what the loop had consumed so far. When
                                // Mac agents are not allowed and the auto-configure switch is off,
                                // the host is skipped entirely: no row, no update, no collector
                                // entry.
                                if ((compRow.get("OPERATING_SYSTEM") != null) && MacOsAccessUtil.isMacOS(compRow.get("OPERATING_SYSTEM").toString())) {
                                        if (isMacAgentallowed) {
                                                //mac addition check for license
                                                macGuidList.add(compRow.get("OBJECT_GUID").toString());
                                                if (com.calvodex.ads.fw.util.CommonUtil.isProductIntegrated(ME_LOG360)) {
                                                        availableCount = AutoConfigHandler.getInstance().checkLicenseCount(4096L);
                                                }
                                        } else if (!isAutoConfigOnAgentInstall) {
                                                continue;
                                        }
                                }
                                boolean isUpdate = false;
                                // A GUID with no tableMSName row becomes a new row. The
                                // print-server bump below gives it at least one slot;
                                // getEnabledMSCount adds ServerConfigAPI.getPrintServerCount into
                                // the enabled total that availableCount came from. Example:
                                // availableCount 0 or -2 becomes 1, and 3 becomes 4.
                                if (msRow == null) {
                                        if (MachineTypeUtil.checkMachineTypeExists(mType, Arrays.<Long>asList(16L))) {
                                                if (ServerConfigAPI.isConfiguredPrintServer(guid)) {
                                                        if (availableCount <= 0) {
                                                                availableCount = 1;
                                                        } else {
                                                                availableCount += 1;
                                                        }
                                                }
                                        }

                                        // The server doesn't exists in DataBase
                                        msRow = new Row(tableMSName);
                                        isUpdate = false; // setting as false tag as new
                                        // Type 1024 is always stored enabled with no license
                                        // check; other types fall back to the disabled bit when no
                                        // slot remains.
                                        msRow.set("MACHINE_TYPE_LONG", mType);
                                        if (MachineTypeUtil.machineTypeEquals(mType, Arrays.<Long>asList(1024L))) {
                                                msRow.set("MACHINE_TYPE_LONG", mType);
                                        } else {
                                                // Inherited rows keep the enabled bit even without a
                                                // slot. Example: a local row with mType 16 and
                                                // availableCount 0 stores 32, the disabled
                                                // counterpart.
                                                if (availableCount <= 0 && isInherited == 0) {
                                                        msRow.set("MACHINE_TYPE_LONG", (mType * 2));
                                                        disabledAdd = true; //Disabled adding hosts

                                                        // A positive license total yields the limit message
                                                        // carrying that total; a zero total, such as
                                                        // getLicenseCount gives for an R or T license past
                                                        // its window, yields the license-type message
                                                        // instead.
                                                        if (totalCount > 0) {
                                                                if (MachineTypeUtil.machineTypeEquals(mType, Arrays.<Long>asList(16L))) {
                                                                        msg = rb.handleGetObject("adap.MSHandler.License_Level_Exceed_You_can_enable_only_limited_Member_Servers", new String[]{Integer.toString(totalCount)});
                                                                } else {
                                                                        msg = rb.handleGetObject("adap.MSHandler.License_Level_Exceed_You_can_enable_only_limited_work_stations", new String[]{Integer.toString(totalCount)});

                                                                }
                                                        } else {
                                                                msg = rb.getString("adap.LicenseUpgradeAction.You_are_using__licenseType");
                                                        }
                                                }
                                        }
                                        // Staggers task start times. count rises only for new rows
                                        // and is tested before the increment, so new rows 1 to 51
                                        // share scheduleStartTime, rows 52 to 102 start one minute
                                        // later, and so on in groups of 51.
                                        if (count > 50) { // if count is greater than 50 scheduleStartTime will increase by 1 minute
                                                scheduleStartTime += 60 * 1000;
                                                count = 0;
                                        }
                                        msRow.set("SCHEDULE_ID", scheduleId);
                                        // The task row is only built here; it joins dataObj before
                                        // its INSTANCE_ID is copied into msRow, and both reach the
                                        // database through the single add after the loop.
                                        Row taskInputRow = addTaskInstanceID(scheduleId, scheduleStartTime, poolId);
                                        // ADMIN_STATUS 4 is the value disableDevices writes when a
                                        // computer has no audited type left; enabling writes 3.
                                        if (disabledAdd) {
                                                taskInputRow.set("ADMIN_STATUS", 4);
                                        }
                                        dataObj.addRow(taskInputRow);
                                        msRow.set("INSTANCE_ID", taskInputRow.get("INSTANCE_ID"));
                                        msRow.set("TIME_PERIOD", timePeriod);
                                        msRow.set("UNIT_OF_TIME", "Minutes");
                                        msRow.set("MESSAGE",rb.getString("adap.common.text.status_msg.yet_to_fetch_event_data")); 
                                        // A missing, empty or "-" VERSION is treated as "0" before
                                        // the event-query capability test.
                                        String serverWinVer = (String) compRow.get("VERSION");
                                        if ((serverWinVer != null) && (serverWinVer.length() != 0) &&
                                                !serverWinVer.equals("-")) {
                                                
                                        } else {
                                                serverWinVer = "0";
                                        }

                                        // here we have to get the Local Machines Windows Version
                                        String localWinVer = System.getProperty("os.version");
                                        // EVENT_FETCH_MODE 2 needs both the remote version and
                                        // this server's os.version to pass
                                        // CommonUtil.isEvtQueryAble; otherwise the row starts in
                                        // mode 0, and fetchMSData later chooses its fetch path
                                        // from this value.
                                        if (CommonUtil.isEvtQueryAble(serverWinVer)
                                                && CommonUtil.isEvtQueryAble(localWinVer)) {
                                                msRow.set("EVENT_FETCH_MODE", 2);
                                        } else {
                                                msRow.set("EVENT_FETCH_MODE", 0);
                                        }
                                        msRow.set("ISINHERITED", isInherited);
                                        // The device-status call is made for every new row,
                                        // inherited or not, when the ME_LOG360 product is
                                        // integrated; its result is kept in statusAddedInLog360
                                        // for the error path in the catch block.
                                        if (com.calvodex.ads.fw.util.CommonUtil.isProductIntegrated(ME_LOG360)) {
                                                // Report the device to Log360; the returned status tells whether the device may be added here
                                                statusAddedInLog360 = updateDeviceStatusInLog360(1, guid);
                                        }
                                        // Inherited rows keep the caller's source product and use
                                        // up no slot, and the device-status result is written back
                                        // into the caller's flag[0]. A local row uses up one slot
                                        // and is stamped with this product's current sequence
                                        // number.
                                        if (isInherited == 1) {
                                                msRow.set("SOURCE_PRODUCT", source_Product);
                                                flag[0] = statusAddedInLog360;
                                        } else {
                                                availableCount--;
                                                msRow.set("SOURCE_PRODUCT", ProductUniqueSeqGenerator.getCurrentSeqNumber());
                                        }
                                        count++;
                                } else { 
                                        // Existing row. Agent hosts are collected whether or not
                                        // their bits change, so their agent configuration is
                                        // resynced after the update; a null IS_AGENT would throw
                                        // on unboxing.
                                        boolean isAgent = (Boolean) msRow.get("IS_AGENT");
                                        if (isAgent) {
                                                syncAgent = true;
                                                agentInstalledServerList.add((Long) msRow.get("COMPUTER_ID"));
                                        }
                                        long machineType = (Long) msRow.get("MACHINE_TYPE_LONG");
                                        // Nothing changes when every bit of mType is already
                                        // present. Example: stored 16 with mType 16 is left alone,
                                        // while stored 32 gives 32 & 16 = 0 and enters the branch.
                                        // The row is still sent to updateRow either way.
                                        if ((machineType & mType) != mType) {

                                                // Type 1024 is ORed in with no license check; the
                                                // scheduler and admin-status steps depend on the
                                                // bits tested in mType.
                                                if (MachineTypeUtil.machineTypeEquals(mType, Arrays.<Long>asList(1024L))) {
                                                        machineType = machineType | mType;
                                                        if (MachineTypeUtil.checkMachineTypeExists(mType, Arrays.<Long>asList(8L, 128L))) {
                                                                EventSchedulerUtil.enableDisableScheduler((Long) msRow.get("SCHEDULE_ID"), "Enable");
                                                        }
                                                        if (MachineTypeUtil.checkMachineTypeExists(mType, Arrays.<Long>asList(32L))) {
                                                                updateAdminStatus((Long) msRow.get("INSTANCE_ID"), 3);
                                                        }
                                                        msRow.set("MACHINE_TYPE_LONG", machineType);
                                                } else {
                                                        if (MachineTypeUtil.checkMachineTypeExists(mType, Arrays.<Long>asList(16L))) {
                                                                if (ServerConfigAPI.isConfiguredPrintServer(guid)) {
                                                                        if (availableCount <= 0) {
                                                                                availableCount = 1;
                                                                        } else {
                                                                                availableCount += 1;
                                                                        }
                                                                }
                                                        }

                                                        // With a slot the enabled bit is set and the
                                                        // disabled bit cleared. Example: stored 32 with
                                                        // mType 16 gives 32 | 16 = 48, then 48 & ~32 = 16.
                                                        if (availableCount > 0) {
                                                                machineType = machineType | mType;
                                                                if ((machineType & (mType * 2)) == (mType * 2)) {
                                                                        machineType = machineType & (~(mType * 2));
                                                                }
                                                                if (MachineTypeUtil.checkMachineTypeExists(mType, Arrays.<Long>asList(8L, 128L))) {
                                                                        EventSchedulerUtil.enableDisableScheduler((Long) msRow.get("SCHEDULE_ID"), "Enable");
                                                                }
                                                                if (MachineTypeUtil.checkMachineTypeExists(mType, Arrays.<Long>asList(2048L))) {
                                                                        updateAdminStatus((Long) msRow.get("INSTANCE_ID"), 3);
                                                                }
                                                        } else {
                                                                // Without a slot the disabled bit is added instead.
                                                                // Example: stored 4 with mType 16 gives 4 | 32 = 36,
                                                                // leaving the other type's bit intact.
                                                                machineType = machineType | (mType * 2);
                                                                if (totalCount > 0) {
                                                                        if (MachineTypeUtil.machineTypeEquals(mType, Arrays.<Long>asList(16L))) {
                                                                                msg = rb.handleGetObject("adap.MSHandler.License_Level_Exceed_You_can_enable_only_limited_Member_Servers", new String[]{Integer.toString(totalCount)});
                                                                        } else {
                                                                                msg = rb.handleGetObject("adap.MSHandler.License_Level_Exceed_You_can_enable_only_limited_work_stations", new String[]{Integer.toString(totalCount)});
                                                                        }
                                                                } else {
                                                                        msg = rb.getString("adap.LicenseUpgradeAction.You_are_using__licenseType");
                                                                }
                                                        }
                                                        msRow.set("MACHINE_TYPE_LONG", machineType);
                                                        // The slot count drops for every existing row that
                                                        // reaches here, whether it was enabled or given the
                                                        // disabled bit.
                                                        availableCount--;
                                                }
                                        }
                                        isUpdate = true;
                                }
                                msRow.set("OBJECT_GUID", guid);
                                if (isUpdate) {
                                        existingServersDO.updateRow(msRow);
                                        isUpdatePresent = true;
                                } else {
                                        if(!MachineTypeUtil.machineTypeEquals(mType, Arrays.<Long>asList(1L, 16L))) {
                                            /*The FIM scan on organizational unit should by default be unticked.
                                            When the Organizational unit is ticked, scan would be by default be ticked and thereby affecting the devices */
                                            msRow.set("IS_FIM_ENABLED",0);
                                        }
                                        dataObj.addRow(msRow); // add row
                                }
                                // Collector details are registered for every processed GUID whose
                                // mType contains 1024, new or existing.
                                if (MachineTypeUtil.checkMachineTypeExists(mType, Arrays.<Long>asList(1024L))) {
                                        EventCollectorHandler.addCollectorDetails(guid);
                                }
                        } // for loop
                        logger.log(Level.FINE, "list is " + dataObj);
                        logger.log(Level.FINE, "existingServersDO is " + existingServersDO);
                        // New task and server rows are written together; the caller's flag array
                        // is forwarded to getPersistence.
                        CommonUtil.getPersistence(flag).add(dataObj); // add mem servers
                        // Terminal-server details are refreshed on a separate named thread for
                        // every listed GUID, including Mac hosts skipped above; the method does
                        // not wait for it, and its failures are only printed.
                        if (MachineTypeUtil.checkMachineTypeExists(mType, Arrays.<Long>asList(16L, 32L))) {
                                class TerminalServer extends Thread {

                                        String objectGUID[];
                                        String domainName;

                                        public TerminalServer(String domain, String guid[]) {
                                                super("TerminalGatewayServerUpdate");
                                                objectGUID = guid;
                                                domainName = domain;
                                        }

                                        public void run() {

                                                try {
                                                        EventDataUtil.updateTerminalServerDetails(domainName, objectGUID);
                                                } catch (Exception e) {
                                                        e.printStackTrace();
                                                }
                                        }
                                }
                                new TerminalServer(domainName, objectGuids).start();
                        }
                        // Existing rows are written only when at least one was reached; the agent
                        // resync then runs on its own thread with final copies of the collected
                        // computer ids and config id.
                        if (isUpdatePresent) {
                                CommonUtil.getPersistence(flag).update(existingServersDO); // update mem servers
                                if (syncAgent) {
                                        Long configIdFinal = ManageAgentConfig.GENERAL_CONF;
                                        ArrayList<Long> agentComputerIdListFinal = agentInstalledServerList;
                                        Thread thread = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                        AgentSyncTaskUtil.syncAgentConfiguration(agentComputerIdListFinal, false, false, configIdFinal);
                                                }
                                        });
                                        thread.start();
                                }
                        }
                        // Adds the required entries in the Non Security Log details
                        NonSecurityLogUtil.addOrUpdateNonSecurityLogDetails(domainName, compDetailsDO, existingServersDO, dataObj);
                        // "yes" starts GPO security filtering for every listed GUID and uses the
                        // singular success message joined with the GPO note; any other non-null
                        // answer resets to the type's plural message; null keeps the default
                        // chosen at the top.
                        if (userSelection != null) {
                                if (userSelection.equalsIgnoreCase("yes")) {
                                        if (objectGuids.length > 0) {
                                                GpoHandler.createGpoApplySecurityFilterThread(domainName, null, objectGuids, mType);
                                                if (MachineTypeUtil.machineTypeEquals(mType, Arrays.<Long>asList(16L))) {
                                                        message = rb.getString("adap.MSHandler.Successfully_configured_the_Member_Server");
                                                } else {
                                                        message = rb.getString("adap.MSHandler.Successfully_configured_the_work_station");
                                                }
                                                message += " " + rb.getString("adap.common.text.and") + " " + rb.getString("adap.Server.gpo_settings_being_configured");
                                        }
                                } else if (MachineTypeUtil.machineTypeEquals(mType, Arrays.<Long>asList(16L))) {
                                        message = rb.getString("adap.MSHandler.Successfully_configured_the_Member_Servers");
                                } else if (MachineTypeUtil.machineTypeEquals(mType, Arrays.<Long>asList(1024L))) {
                                        message = rb.getString("adap.MSHandler.Successfully_configured_the_Event_Collectors");
                                } else {
                                        message = rb.getString("adap.MSHandler.Successfully_configured_the_work_stations");
                                }
                        }
                        // A license-limit message from any computer replaces the success text,
                        // even when other computers were added normally.
                        if (msg != null) {
                                message = msg;
                        }
                        // Queued after the writes so that an integrated product receives the new
                        // hosts; it does nothing when no product is integrated.
                        synchronizeNow("to Sync added Host Details", false);
                        // Only new rows live in dataObj, so agents are installed only for Mac
                        // hosts added in this call, not for Mac hosts that already had a row.
                        if (!macGuidList.isEmpty()) {
                                installMacAgents(dataObj, macGuidList);
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                        // Types 16 and 1024 share the server error message; every other type gets
                        // the workstation one.
                        if (MachineTypeUtil.machineTypeEquals(mType, Arrays.<Long>asList(16L, 1024L))) {
                                message = rb.getString("adap.ConfigureComputerAction.Error_While_Adding_Member_Servers");
                        } else {
                                message = rb.getString("adap.ConfigureComputerAction.Error_While_Adding_work_stations");
                        }
                        if (statusAddedInLog360) {
                                logger.log(Level.SEVERE, "Inherited device addition failed, removing status from log360");
                                boolean status = updateDeviceStatusInLog360(1, guid);
                                logger.log(Level.SEVERE, "removing status from log360, retVal:"+status);
                        }

                } finally {
                        try {
                                // Skipped when the auto-configure switch is on; otherwise it runs
                                // after success and failure alike, and its own errors are only
                                // printed.
                                if (!isAutoConfigOnAgentInstall) {
                                    EventDataUtil.getComputerDetails(null, null);
                                }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                }
                return message;
        }

        
        /**
         * Runs on a thread named "Mac Agent installation" and returns at once. It maps the queued
         * GUIDs to COMPUTER_ID through the tableMSName rows in dataObj, read after the add has
         * run, and asks AgentInstallUninstallUtil to install with type "4096"; failures are only
         * printed.
         */
        private static void installMacAgents(final DataObject dataObj,final ArrayList<String> macGuidList){
            Thread thread = new Thread(new Runnable() {
            @Override
                public void run() {
                try{
                    ArrayList<Long> computerIdList = new ArrayList<>();
                    Iterator iter = dataObj.getRows(tableMSName);
                    while(iter.hasNext()){
                            Row row = (Row)iter.next();
                            String objectGuid = (String) row.get("OBJECT_GUID");
                            if(macGuidList.contains(objectGuid)){
                                computerIdList.add((Long)row.get("COMPUTER_ID"));
                            }
                        }
                    AgentInstallUninstallUtil.installUninstallAgent(computerIdList, "4096","installAgent");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
            thread.setName("Mac Agent installation");
            thread.start();
        }
        /**
         * Counts configured type-16 servers and, when mType carries 16, adds print servers and
         * subtracts print servers already configured as type 16 so none is counted twice. Example:
         * 5 configured, 2 print servers, 1 of them also configured gives 5 + 2 - 1 = 6.
         */
        public static int getEnabledMSCount(long mType) {
                int enabledSchedulers = ServerConfigAPI.getConfiguredServerCount(new long[]{16L});
                if (MachineTypeUtil.checkMachineTypeExists(mType, Arrays.<Long>asList(16L))) {
                        enabledSchedulers += ServerConfigAPI.getPrintServerCount();
                        enabledSchedulers -= ServerConfigAPI.getPrintMemberServerCount(16L, false);//For Excluding PrintEnabledMachine count 
                }
                return enabledSchedulers;
        }

        /**
         * Counts configured servers of exactly the given type, with no print-server adjustment.
         */
        public static int getEnabledWSCount(long mType) {
                int enabledSchedulers = ServerConfigAPI.getConfiguredServerCount(new long[]{mType});
                return enabledSchedulers;
        }

        /**
         * Counts tableMSName rows with ISINHERITED 1; an empty result or any exception yields 0.
         */
        public static int getInheritedHostcount() {
                try {
                        SelectQueryImpl query = new SelectQueryImpl(Table.getTable(MSHandler.tableMSName));
                        query.addSelectColumn(Column.getColumn(MSHandler.tableMSName, "ISINHERITED"));
                        query.setCriteria(new Criteria(Column.getColumn(MSHandler.tableMSName, "ISINHERITED"), new Integer(1), 0));
                        DataObject obj = CommonUtil.getPersistence().get(query);
                        if (obj.isEmpty()) {
                                return 0;
                        } else {
                                return obj.size(MSHandler.tableMSName);
                        }
                } catch (Exception exp) {
                        exp.printStackTrace();
                }
                return 0;
        }

        /**
         * Disables every inherited row: rows carrying 16 or 32 are disabled as type 16, rows
         * matching 8192 or 4096 as type 4096, and other rows are left unchanged. All changes are
         * written in one update; the result is the localized success text, or null if anything
         * throws.
         */
        public static String disableInheritedDevices() {
                String result = null;
                try {
                        Criteria criteria = new Criteria(Column.getColumn("AUDComputerEventRead", "ISINHERITED"), Integer.valueOf(1), 0);
                        DataObject dataObject = CommonUtil.getPersistence().get("AUDComputerEventRead", criteria);
                        ArrayList<String> objectGuidList = new ArrayList<String>();
                        Iterator iter = dataObject.getRows("AUDComputerEventRead");
                        while (iter.hasNext()) {
                                Row row = (Row) iter.next();
                                long machineType = (long) row.get("MACHINE_TYPE_LONG");
                                if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(32L, 16L))){
                                    machineType = 16L; 
                                }
                                else if(MachineTypeUtil.machineTypeEquals(machineType, Arrays.<Long>asList(8192L, 4096L))){
                                    machineType = 4096L;
                                }
                                else{
                                    continue;
                                }
                                disableDevices(dataObject, objectGuidList, row, machineType, true);
                        }
                        CommonUtil.getPersistence(true).update(dataObject);
                        result = rb.getString("adap.MSHandler.Successfully_Disabled");
                } catch (Exception e) {
                       logger.info("Exception while disabling devices - "+e);
                }
                return result;
        }

        /**
         * Moves a row from the enabled bit mType to the disabled bit mType * 2 and applies the
         * side effects. Example: stored 20 (4 | 16) with mType 16 gives 20 | 32 = 52, then 52 &
         * ~16 = 36. The new value drives the scheduler and admin-status checks even when
         * needMachineTypeUpdate is false and the column keeps its old value. The row is only
         * marked in dataObject; the caller persists it.
         */
        public static void disableDevices(DataObject dataObject, ArrayList objectGuidList, Row row, long mType, boolean needMachineTypeUpdate) throws Exception {
                

                long machineType = (long) row.get("MACHINE_TYPE_LONG");
                machineType = machineType | (mType * 2);
                machineType = machineType & (~mType);
                // A row with SM_STATUS on loses it once none of 4, 64, 4096 or 16 remains; its
                // GUID is collected so the caller can notify the session-monitor servers. A null
                // SM_STATUS would throw on unboxing.
                if (needMachineTypeUpdate) {
                        row.set("MACHINE_TYPE_LONG", machineType);
                        Boolean smStatus = (Boolean) row.get("SM_STATUS");
                        if (smStatus && !MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(4L, 64L, 4096L, 16L))) {
                                objectGuidList.add((String) row.get("OBJECT_GUID"));
                                row.set("SM_STATUS", false);
                        }
                }
                // The event scheduler is disabled when 8 or 128 is present after the change.
                if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(8L, 128L))) {
                        EventSchedulerUtil.enableDisableScheduler((Long) row.get("SCHEDULE_ID"), "Disable");
                }
                dataObject.updateRow(row);

                // When none of the listed types remains, the Task_Input row is set to ADMIN_STATUS
                // 4 and written at once, separately from and before the caller's update of
                // dataObject.
                if (!MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(4L, 8L, 64L, 128L, 16L, 1024L, 68719476736L))) {
                        updateAdminStatus((Long) row.get("INSTANCE_ID"), 4);
                }
        }      
        /*
        Flag Information
        flag[0] : deleteInherited
        flag[1] : needMachineTypeUpdate
        flag[2] : persistenceFlag
        */
        public static String updateMemberServers(String domainName, String action, ArrayList<?> msIDs, String timePeriodText, 
                Long mType, int fetchMode, boolean... flag) throws Exception {
                // Overload with no source product.
                return updateMemberServers(domainName, action, msIDs, timePeriodText, null, mType, fetchMode, flag);
        }
        /**
         * Splits msIDs into local rows (ISINHERITED 0) and inherited rows (ISINHERITED 1), loads
         * each group joined with its details, and runs the action on each through the DataObject
         * overload. Local rows run with its boolean false, inherited rows with true, except an
         * allowed delete of inherited rows, which passes persistenceFlag. The message of the last
         * group processed is returned, or null when neither group has rows.
         */
        public static String updateMemberServers(String domainName, String action, ArrayList<?> msIDs, String timePeriodText, 
                String source_product, Long mType, int fetchMode, boolean... flag) throws Exception {
                String message = null;
                boolean needMachineTypeUpdate= true;
                boolean deleteInherited = false;
                boolean persistenceFlag = true;
                if(flag.length > 0) {
                    if(flag[0]){
                        deleteInherited = true;
                    }
                }
                if(flag.length >= 2) {
                        needMachineTypeUpdate = flag[1];
                }
                if(flag.length >= 3) {
                        persistenceFlag = flag[2];
                }
                logger.info("persistence flag = "+persistenceFlag);
                ArrayList<String> tableList = new ArrayList();
                tableList.add(tableComputerName);
                tableList.add(tableMSName);
                // msIDs must hold Long values; toArray into a Long array fails on any other
                // element type.
                Criteria criteria = new Criteria(Column.getColumn(tableMSName, "COMPUTER_ID"), msIDs.toArray(new Long[msIDs.size()]), 8);
                Criteria adapHost = new Criteria(Column.getColumn(tableMSName, "ISINHERITED"), new Integer(0), 0);
                Criteria elaHost = new Criteria(Column.getColumn(tableMSName, "ISINHERITED"), new Integer(1), 0);
                DataObject dataObj = CommonUtil.getPersistence().get(tableList, criteria.and(adapHost));
                if(!dataObj.isEmpty()) {
                        message = updateMemberServers(dataObj, domainName, action, msIDs, timePeriodText, source_product, mType, fetchMode, false, needMachineTypeUpdate);
                        // The OS is read from the first details row only; when it is a Mac OS and
                        // the action is Enable, the local group is run a second time with the
                        // inherited-mode boolean true, and that message replaces the first.
                        String os = (String)dataObj.getRow("ADSMComputerGeneralDetails").get("OPERATING_SYSTEM");
                        if(MacOsAccessUtil.isMacOS(os) && action.equals("Enable")){
                                message = updateMemberServers(dataObj, domainName, action, msIDs, timePeriodText, source_product, mType, fetchMode, true, needMachineTypeUpdate);
                        }
                }
                dataObj = CommonUtil.getPersistence().get(tableList, criteria.and(elaHost));
                if(!dataObj.isEmpty()) {
                        // Deleting inherited rows of types other than 1024 and 2048 needs flag[0];
                        // without it the error text is returned, after the local group has already
                        // been processed above.
                        if(action.equalsIgnoreCase("Delete") && !MachineTypeUtil.checkMachineTypeExists(mType, Arrays.<Long>asList(1024L, 2048L))){
                                if(!deleteInherited){
                                        return rb.getString("adap.MSHandler.inherited.host.delete.error.message");
                                }
                                message = updateMemberServers(dataObj, domainName, action, msIDs, timePeriodText, source_product, mType, fetchMode, persistenceFlag, needMachineTypeUpdate);
                        }
                        else {
                        message = updateMemberServers(dataObj, domainName, action, msIDs, timePeriodText, source_product, mType, fetchMode, true, needMachineTypeUpdate);
                        }
                }
                return message;
        }
        
        /**
         * The boolean flag serves twice: it is the persistence flag for getPersistence and, for
         * Enable, selects the inherited-host rules instead of the local license count. Action
         * names match case-insensitively; an unrecognized action changes nothing and returns null
         * after the details refresh at the end.
         */
        public static String updateMemberServers(DataObject dataObj, String domainName, String action, ArrayList<?> msIDs, String timePeriodText, String source_product, Long mType, int fetchMode, boolean flag, boolean needMachineTypeUpdate) throws Exception {
                String message = null;

                if (action.equalsIgnoreCase("Enable")) {
                        // for enabling the servers the count should be less than the License count
                        int licenseCount = getLicenseCount(mType);
                        int enableCount = 0;
                        int tempCount = licenseCount;
                        int SourceCount = 0;
                        SourceCount = getsourceCount(mType);
                        if (!flag) {
                            enableCount = SourceCount;
                        }
                        
                        for (int i = 0; i < msIDs.size(); i++) {
                                Criteria enableCrit = new Criteria(new Column(tableMSName, "COMPUTER_ID"), msIDs.get(i), 0);
                                Row enableRow = dataObj.getRow(tableMSName, enableCrit);
                                boolean isvalid = false;
                                if (enableRow != null) {
                                        // For type 16, enabling a local computer that is already
                                        // an enabled print server lowers enableCount by one, never
                                        // below zero, freeing a slot, since getEnabledMSCount
                                        // counts print servers.
                                        if (MachineTypeUtil.checkMachineTypeExists(mType, Arrays.<Long>asList(16L))) {
                                                if (!flag) {
                                                        if (ServerConfigAPI.isEnabledPrintServer(msIDs.get(i))) {
                                                                if (enableCount > 0) {
                                                                        enableCount -= 1;
                                                                }
                                                        }
                                                }
                                        }
                                        // Inherited rows: enableCount becomes the configured
                                        // inherited count for the row's source product and
                                        // InheritedHostHandler.checkISValidAction decides, while a
                                        // null source product is allowed unchecked. A refusal with
                                        // eMESSAGE may still pass if a local slot is free and the
                                        // host can be switched to a local host, which uses up one
                                        // slot; otherwise the message is kept and the row skipped.
                                        // A result with neither STATUS true nor eMESSAGE skips the
                                        // row silently.
                                        if(flag){
                                            enableCrit = new Criteria(new Column(tableMSName,"OBJECT_GUID"),enableRow.get("OBJECT_GUID"),0);
                                            Row generalDetails = dataObj.getRow(tableComputerName,enableCrit);
                                            String sourceProduct = (String)enableRow.get("SOURCE_PRODUCT");
                                            enableCount = ServerConfigAPI.getConfiguredInheritedHostCount(new long[]{mType},sourceProduct);
                                            JSONObject result = null;
                                            if(sourceProduct == null){
                                                    logger.info("WARNING : Request processed based on Old Eventlog request  updateMemberServers");
                                                    result = new JSONObject();
                                                    result.put("STATUS", true);
                                            }
                                            else{
                                                    result = InheritedHostHandler.checkISValidAction(sourceProduct,enableCount,mType); 
                                            }
                                            if(result.has("STATUS") && result.getBoolean("STATUS")){
                                                    isvalid = true;
                                            }
                                            else if(result.has("eMESSAGE")){
                                                    // Example: license 10 with SourceCount 8 allows two
                                                    // switches; after them tempCount is 8, no longer
                                                    // above 8, and later refusals keep their message.
                                                    if (tempCount > 0 && tempCount > SourceCount) {
                                                        if (!switchHostAndInheritedHost(generalDetails, sourceProduct, enableCount, mType, enableRow)) {
                                                            message = rb.getString(result.optString("eMESSAGE"));
                                                            continue;
                                                        } else {
                                                            isvalid = true;
                                                            tempCount -= 1;
                                                        }
                                                    } else {
                                                            message = rb.getString(result.optString("eMESSAGE"));
                                                            continue;
                                                    }
                                            }
                                            else {
                                                    continue;
                                            }
                                        }
                                        else {
                                                isvalid = (tempCount > enableCount);
                                        }
                                        // Type 1024 is enabled whatever isvalid says, so
                                        // collectors never reach the license check.
                                        if(MachineTypeUtil.machineTypeEquals(mType, Arrays.<Long>asList(1024L))){
                                                long machineType = (long)enableRow.get("MACHINE_TYPE_LONG");
                                                machineType = machineType | mType;
                                                machineType = machineType & ~(mType*2);
                                                if(needMachineTypeUpdate){
                                                        enableRow.set("MACHINE_TYPE_LONG", machineType);
                                                }
                                                dataObj.updateRow(enableRow);
                                                message = rb.getString("adap.MSHandler.Successfully_enabled");
                                                updateAdminStatus((Long) enableRow.get("INSTANCE_ID"), 3);
                                                if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(8L, 128L))){
                                                    EventSchedulerUtil.enableDisableScheduler((Long) enableRow.get("SCHEDULE_ID"), "Enable");
                                                }
                                        }
                                        else if(isvalid){     // If tempCount>enableCount(Currrent enabled server count):we can enable
                                            // Inherited rows are written after each enable; local
                                            // rows use up a slot and are written once after the
                                            // loop.
                                            message = checkAndEnableServer(dataObj, enableRow, mType, needMachineTypeUpdate);
                                            if(!flag){
                                                tempCount--;
                                            }
                                            else{
                                                CommonUtil.getPersistence(flag).update(dataObj);
                                            }
                                        }
                                        else if (licenseCount >0) { //Here there are some server enabled more than license
                                                if (MachineTypeUtil.machineTypeEquals(mType, Arrays.<Long>asList(16L))) {
                                                        message = rb.handleGetObject("adap.MSHandler.License_Level_Exceed_You_can_enable_only_limited_Member_Servers", new String[]{Integer.toString(licenseCount)});
                                                } else {
                                                        message = rb.handleGetObject("adap.MSHandler.License_Level_Exceed_You_can_enable_only_limited_work_stations", new String[]{Integer.toString(licenseCount)});
                                                }
                                        } else {
                                                message = rb.getString("adap.LicenseUpgradeAction.You_are_using__licenseType");
                                        }
                                }
                        }
                        if(!flag){
                            CommonUtil.getPersistence(flag).update(dataObj);
                        }
                } else if (action.equalsIgnoreCase("Disable")) {
                        //for disabling servers no need to check the count
                        ArrayList<String> objectGuidList = new ArrayList();
                        int i=0;;
                        Iterator iter = dataObj.getRows("AUDComputerEventRead");
                        while (iter.hasNext()) {
                                Row row = (Row) iter.next();
                                disableDevices(dataObj, objectGuidList, row, mType, needMachineTypeUpdate);
                        }
                        CommonUtil.getPersistence(flag).update(dataObj);
                        if (objectGuidList.size() > 0) {
                                SMServerUpdater smServerUpdater = new SMServerUpdater(objectGuidList, null, domainName, SMServerUpdateAction.DISABLE_SM, mType, 0L);
                                SMServerUpdateHandler.updateSMServers(smServerUpdater);
                        }
                        message = rb.getString("adap.MSHandler.Successfully_Disabled");

                } else if (action.equalsIgnoreCase("Delete")) {
                    //The server configuration will be deleted
                    ArrayList<String> objectGuids = new ArrayList<>();
                    ArrayList<String> deletedRow = new ArrayList<String>();
                    ArrayList<String> deletedTask = new ArrayList<String>();
                    ArrayList<String> evntCollectors = new ArrayList<String>();
                    ArrayList<Long> deleteComputerList = new ArrayList<>();
                    int deletedCount = 0, i = 0;
                    Iterator iter = dataObj.getRows("AUDComputerEventRead");
                    while (iter.hasNext()) {
                        Row row = (Row) iter.next();
                        long machineType;
                        machineType = (long) row.get("MACHINE_TYPE_LONG");
                        // Both bits of mType are cleared. Example: stored 52 (4 | 16 | 32) with
                        // mType 16 gives 52 & ~16 = 36, then 36 & ~32 = 4.
                        machineType = machineType & (~mType);
                        machineType = machineType & (~(mType * 2));
                        if (needMachineTypeUpdate) {
                                row.set("MACHINE_TYPE_LONG", machineType);
                        }

                        // Three cases keep the row as an update: other audited types still
                        // present, whose GUID also goes to the non-security log and GPO filter
                        // removal; a type-16 delete on a row that also carries 1024 or 2048; and a
                        // type-1024 delete on a row carrying 16 or 32.
                        boolean isUpdate = false;
                        if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(4L, 8L, 64L, 128L, 137438953472L, 68719476736L))) {
                                //The computer is still configured for other auditing, so update instead of delete.
                                logger.log(Level.INFO, "The server is configured as Cluster Node /File server");
                                dataObj.updateRow(row);
                                objectGuids.add((String) row.get("OBJECT_GUID"));
                                isUpdate = true;
                        } else if (MachineTypeUtil.machineTypeEquals(mType, Arrays.<Long>asList(16L)) && MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(1024L, 2048L))) {
                               dataObj.updateRow(row);
                                isUpdate = true;
                        } else if (MachineTypeUtil.machineTypeEquals(mType, Arrays.<Long>asList(1024L)) && MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(16L, 32L))) {
                                //The Event Collector is deleted but the computer stays configured as a member server,
                                //so only the machine type is changed
                                dataObj.updateRow(row);
                                isUpdate = true;
                        }

                        // A row kept by none of the cases is not updated; its GUID, computer id
                        // and task instance are queued for removal, and the instance-to-GUID
                        // mapping is recorded.
                        if (!isUpdate) {
                               deletedRow.add((String) row.get("OBJECT_GUID"));
                                if (ServiceHandler.checkScheduleStatus() != 0) {
                                        ServiceHandler.deleteComputers(row.get("OBJECT_GUID").toString());
                                }
                               deleteComputerList.add((Long) row.get("COMPUTER_ID"));
                               objectGuids.add((String) row.get("OBJECT_GUID"));
                               deletedTask.add(Long.toString((Long) row.get("INSTANCE_ID")));
                                logger.log(Level.INFO, "[MEMBER_SERVER_EVENTS_SCHEDULER] [MSHandler:756] Delete InstanceId: " + (Long) row.get("INSTANCE_ID"));
                               instanceVsGUIDMap.put((Long) row.get("INSTANCE_ID"), (String) row.get("OBJECT_GUID"));
                        }
                        
                       evntCollectors.add((String) row.get("OBJECT_GUID"));
                        deletedCount++;
                        // remove the task entries in batches of 100
                        if (deletedCount >= 100) {
                               removeTaskInstanceID(deletedTask);
                               deletedTask.clear();
                                deletedCount = 0;
                        }
                    }
                    // Order after the loop: write the row changes, remove non-security log
                    // entries, uninstall or resync agents, delete session-monitor entries, remove
                    // the remaining task rows, remove collector details for type 1024, and finally
                    // drop the GUIDs from the GPO security filter.
                    CommonUtil.getPersistence(flag).update(dataObj);
                    NonSecurityLogUtil.deleteComputerLogEntries(domainName, null, null, objectGuids.toArray(new String[objectGuids.size()]));
                    //setting mtype as 16 , all the attached agents along with sync agents to be uninstalled & configuration to be set to Default
                    AgentConfUpdateUtil.uninstallOrSyncUpdatedServers((ArrayList)msIDs,deleteComputerList, "uninstallAgent",16L);
                    SMServerUpdater smServerUpdater = new SMServerUpdater(objectGuids, null, domainName, SMServerUpdateAction.DELETE_SM, mType, 0L);
                    SMServerUpdateHandler.deleteSMServer(smServerUpdater);
                   removeTaskInstanceID(deletedTask, false);
                    if (MachineTypeUtil.machineTypeEquals(mType , Arrays.<Long>asList(1024L))) {
                           EventCollectorHandler.deleteEvntCollectorDetails(evntCollectors.toArray(new String[deletedRow.size()]));
                    }
                   
                    message = rb.getString("adap.MSHandler.Successfully_deleted");
                    String gpoName = "";
                    // Type 4096 uses the workstation GPO name; every other type uses
                    // GpoHandler.gpoForFs.
                    if (MachineTypeUtil.machineTypeEquals(mType , Arrays.<Long>asList(4096L))) {
                        gpoName = GpoHandler.gpoForWs;
                    } else {
                        gpoName = GpoHandler.gpoForFs;
                    }
                    GpoHandler.removeSecurityFilter(domainName, gpoName, objectGuids.toArray(new String[objectGuids.size()]));
               }else if (action.equalsIgnoreCase("timePeriodChange")) {
                       // Interval and fetch-mode changes are delegated whole, together with the
                       // persistence flag.
                       message = ServerEventFetch.updateEventFetchMode(dataObj, timePeriodText, mType, fetchMode, flag);
                } else if (action.equalsIgnoreCase("CONVERTTOINHERITEDHOST")) {
                        // Conversion only rewrites SOURCE_PRODUCT and ISINHERITED; machine-type
                        // bits and tasks are untouched, and the write always uses
                        // getPersistence(true) whatever flag was passed.
                        Iterator iter = dataObj.getRows("AUDComputerEventRead");
                        while (iter.hasNext()) {
                                Row row = (Row) iter.next();
                                row.set("SOURCE_PRODUCT",source_product);
                                row.set("ISINHERITED", Integer.valueOf(1));
                                dataObj.updateRow(row);
                        }
                        CommonUtil.getPersistence(true).update(dataObj);
                        message = rb.getString("adap.MSHandler.Successfully_enabled");
                } else if (action.equalsIgnoreCase("CONVERTTOLOCALHOST")) {
                        Iterator iter = dataObj.getRows("AUDComputerEventRead");
                        while (iter.hasNext()) {
                                Row row = (Row) iter.next();
                                // Converting to a local host stamps this product's current
                                // sequence number as the source.
                                row.set("SOURCE_PRODUCT",ProductUniqueSeqGenerator.getCurrentSeqNumber());
                                row.set("ISINHERITED", Integer.valueOf(0));
                                dataObj.updateRow(row);
                        }
                        CommonUtil.getPersistence(true).update(dataObj);
                        message = rb.getString("adap.MSHandler.Successfully_enabled");
                } else if (action.equalsIgnoreCase("enableSessionRecording")) {
                    // Mac hosts are left out and session monitoring is requested for the rest. The
                    // returned text comes from the updater's result, or a fixed English text when
                    // only Mac hosts were given.
                    ArrayList<String> objectGuidList = new ArrayList<String>();
                    ArrayList<Long> computerIdList = new ArrayList();
                    Iterator iter = dataObj.getRows("AUDComputerEventRead");
                    while (iter.hasNext()) {
                            Row row = (Row) iter.next();
                            Row generalrow= dataObj.getRow("ADSMComputerGeneralDetails", new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"), (String) row.get("OBJECT_GUID"), 0));
                            if(!MacOsAccessUtil.isMacOS(generalrow.get("OPERATING_SYSTEM").toString())){
                                objectGuidList.add((String) row.get("OBJECT_GUID"));
                                computerIdList.add((Long)row.get("COMPUTER_ID"));
                                dataObj.updateRow(row);
                            }
                    }
                    CommonUtil.getPersistence().update(dataObj);
                    if(!objectGuidList.isEmpty()){
                    SMServerUpdater smServerUpdater = new SMServerUpdater(objectGuidList, null, domainName, SMServerUpdateAction.ENABLE_SM, mType, 0L);
                    SMServerUpdateHandler.updateSMServers(smServerUpdater);
                    message = smServerUpdater.getResultObject().getString("message");}
                    else message = "Not available for MAC computers";
                } else if (action.equalsIgnoreCase("disableSessionRecording")){
                    // Mac hosts are left out and SM_STATUS is cleared on the rest before the
                    // updater is told to disable monitoring; unlike enable, the updater runs even
                    // when no GUID remains.
                    ArrayList<String> objectGuidList = new ArrayList<String>();
                    Iterator iter = dataObj.getRows("AUDComputerEventRead");
                    while (iter.hasNext()) {
                            Row row = (Row) iter.next();
                            Row generalrow= dataObj.getRow("ADSMComputerGeneralDetails", new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"), (String) row.get("OBJECT_GUID"), 0));
                            if(!MacOsAccessUtil.isMacOS(generalrow.get("OPERATING_SYSTEM").toString())){
                            boolean smStatus = (Boolean) row.get("SM_STATUS");
                            objectGuidList.add((String) row.get("OBJECT_GUID"));
                            row.set("SM_STATUS", false);
                            dataObj.updateRow(row);
                            }
                    }
                    CommonUtil.getPersistence().update(dataObj);
                    SMServerUpdater smServerUpdater = new SMServerUpdater(objectGuidList, null, domainName, SMServerUpdateAction.DISABLE_SM, mType, 0L);
                    SMServerUpdateHandler.updateSMServers(smServerUpdater);
                message = smServerUpdater.getResultObject().getString("message");
                }
                // Runs after every action, including unrecognized ones.
                EventDataUtil.getComputerDetails(null, null);
                return message;
        }

        /**
         * Sets IS_MANUALLY_DISABLED_DELETED on the details rows of the given GUIDs in one update
         * query: false for "Enable" or "add", true for any other action. guidList must hold
         * Strings; failures are only printed.
         */
        public static void setManuallyDisabledDeleted(ArrayList<Object> guidList, String action, boolean... flag) {
                try {
                        String[] guids = guidList.toArray(new String[guidList.size()]);
                        Boolean manuallyDisabledDeleted = true;
                        if (action.equalsIgnoreCase("Enable") || action.equalsIgnoreCase("add")) {
                                manuallyDisabledDeleted = false;
                        }
                        Criteria crit = new Criteria(Column.getColumn(MSHandler.tableComputerName, "OBJECT_GUID"), guids, 8);
                        UpdateQuery query = new UpdateQueryImpl(MSHandler.tableComputerName);
                        query.setCriteria(crit);
                        query.setUpdateColumn("IS_MANUALLY_DISABLED_DELETED", manuallyDisabledDeleted);
                        CommonUtil.getPersistence(flag).update(query);
                } catch (Exception e) {
                       e.printStackTrace();
                }
        }

        /**
         * Sets the enabled bit, clears the disabled one and marks the row updated. Example: stored
         * 32 with mType 16 gives 48 and then 16. The Task_Input row is switched to ADMIN_STATUS 3
         * and written at once, and the scheduler is enabled when 8 or 128 is present.
         */
        private static String checkAndEnableServer(DataObject dataObj, Row enableRow, long mType, boolean needMachineTypeUpdate) throws Exception
        {
                String message = null;
                long machineType = (long)enableRow.get("MACHINE_TYPE_LONG");
                machineType = machineType | mType;
                machineType = machineType & ~(mType*2);
                if(needMachineTypeUpdate){
                        enableRow.set("MACHINE_TYPE_LONG", machineType);
                }
                dataObj.updateRow(enableRow);
                message = rb.getString("adap.MSHandler.Successfully_enabled");
                updateAdminStatus((Long) enableRow.get("INSTANCE_ID"), 3);
                if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(8L, 128L))){
                    EventSchedulerUtil.enableDisableScheduler((Long) enableRow.get("SCHEDULE_ID"), "Enable");
                }
                return message;
        }

        /**
         * Reads and writes the Task_Input row of one instance in its own persistence calls,
         * outside any DataObject the caller holds. A missing task row leaves eRow null and the set
         * throws.
         */
        public static void updateAdminStatus(Long instanceId, int adminStatus) throws Exception {
                Criteria eCrit = new Criteria(new Column("Task_Input", "INSTANCE_ID"), instanceId, 0);
                DataObject eDo = CommonUtil.getPersistence().get("Task_Input", eCrit);
                Row eRow = eDo.getRow("Task_Input", eCrit);
                eRow.set("ADMIN_STATUS", adminStatus);
                eDo.updateRow(eRow);
                CommonUtil.getPersistence().update(eDo);
        }

        /**
         * Scheduled entry for one task instance: loads the non-agent row and its details under the
         * OPERATING_SYSTEM condition on the two Mac OS names, then runs the interval-gated fetch.
         * Only the first row of each table is used, and nothing happens when no row matches.
         */
        public static void fetchMSData(Long instanceId) throws Exception {
                Criteria criteria = new Criteria(new Column("AUDComputerEventRead", "INSTANCE_ID"), instanceId, 0);
                criteria = criteria.and(new Criteria(new Column("AUDComputerEventRead", "IS_AGENT"), false, 0));
                criteria = criteria.and(new Criteria(new Column("ADSMComputerGeneralDetails", "OPERATING_SYSTEM"), new String[]{"macOS", "Mac OS X"}, 9));
                ArrayList list = new ArrayList();
                list.add("ADSMComputerGeneralDetails");
                list.add("AUDComputerEventRead");
                DataObject dataObject = CommonUtil.getPersistence().get(list, criteria);
                if (!dataObject.isEmpty()) {
                        Row row = dataObject.getRow("ADSMComputerGeneralDetails");
                        Row eventRow = dataObject.getRow("AUDComputerEventRead");
                        String domainName =(String) row.get("DOMAIN_NAME");
                        String computerName = (String) row.get("NAME");
                        String osVersion = (String) row.get("VERSION");
                        String objectGuid = (String) row.get("OBJECT_GUID");
                        Long machineType = (Long) eventRow.get("MACHINE_TYPE_LONG");
                        Integer eventFetchMode = (Integer) eventRow.get("EVENT_FETCH_MODE");
                        Long timePeriod = (Long) eventRow.get("TIME_PERIOD");
                        // isImmediateRun is false, so the fetch runs only after TIME_PERIOD
                        // minutes have passed since TIME_READ.
                        fetchMSData(timePeriod, (Long)eventRow.get("TIME_READ"), domainName, computerName, osVersion, objectGuid, machineType, eventFetchMode, (Long) eventRow.get("COMPUTER_ID"), false);
                        // Printer events are read separately when the type equals 68719476736, the
                        // print fetch mode is 2 or 4, and the last print read is older than
                        // TIME_PERIOD minutes. Example: TIME_PERIOD 10 needs now minus 600000 ms
                        // to be later than the print read time.
                        if(!(Boolean) eventRow.get("IS_AGENT") && MachineTypeUtil.machineTypeEquals(machineType, Arrays.<Long>asList(68719476736L)))
                        {
                            Long readTime=PrinterEventUtil.getPrintEventReadTime(computerName, domainName);
                            int fetchMode = PrinterEventUtil.getPrintFetchMode(computerName, domainName);
                            if(((System.currentTimeMillis()) - (timePeriod*60*1000)) > readTime && (fetchMode == 2 || fetchMode == 4)){
                                    PrintEventData.readPrinterEvents(objectGuid, domainName);
                            }}
                }
        }

        /**
         * Runs one event fetch for a computer when its interval has elapsed or isImmediateRun is
         * true, choosing among FetchMsEventData's native, event-query and WMI paths. It refuses to
         * start while EventDataHandler's status map shows a fetch for the same computer name,
         * throwing the localized busy message. Errors inside the fetch are caught, logged, raised
         * through AlertMe and stored as the computer's status text instead of being thrown.
         */
        public static void fetchMSData(Long timePeriod, Long timeRead, String domainName, String computerName, String osVersion, String objectGuid, Long machineType, Integer eventFetchMode, Long computerId, Boolean isImmediateRun) throws Exception {
                // if the timePeriod time is completed then only it will go for fetching the data 
                Properties props = new Properties();
                props.put("TIME_PERIOD", timePeriod);
                props.put("TIME_READ", timeRead);
                props.put("OBJECT_GUID", objectGuid);
                // For collector rows without 4, EventCollectorHandler.getCollectorDetails receives
                // props; the gate below reads TIME_PERIOD and TIME_READ back from props, so any
                // value it puts there wins over the arguments.
                if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(1024L))
                        && !MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(4L))){
                        EventCollectorHandler.getCollectorDetails(props);
                        logger.log(Level.INFO , "props after event collector"+props);
                }
                // Only machine types holding one of these bits are fetched; any other type returns
                // without work.
                if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(16L, 4L, 1024L, 4096L, 16777216L))) {
                logger.log(Level.FINE,"Computer name :: "+computerName);
                // Example: TIME_PERIOD 15 fetches only when now minus 900000 ms is later than
                // TIME_READ. A null TIME_PERIOD or TIME_READ throws on unboxing before
                // isImmediateRun is consulted.
                if(((System.currentTimeMillis()) - (((Long)props.get("TIME_PERIOD")) * 60 * 1000)) > (Long)props.get("TIME_READ") || isImmediateRun){
                    Properties domainDetails = null;
                    // Credentials come from the workgroup record by computer id for the literal
                    // domain "WorkGroup", and from the domain's configured values otherwise.
                    if (domainName.equalsIgnoreCase("WorkGroup")) {
                        domainDetails = WorkGroupHandler.getWorkGroupProps(computerId);
                        //Creatting Monitor for Workgroup
                        WorkGroupHandler.createDefaultMonitors4WorkGroup();
                    } else {
                        domainDetails = DomainHandler.getConfiguredValues(domainName, 1L);
                    }
                    // Busy flag per computer name, 1 while fetching. A missing map or entry is set
                    // to 1; an entry already at 1 aborts with an exception before any fetch. This
                    // method puts 0 back only in its catch block.
                    if (EventDataHandler.getInstance().dcStatusP == null) {
                        EventDataHandler.getInstance().dcStatusP = new Hashtable();
                        logger.log(Level.FINE, "Initializing for DC -> " + computerName);
                        EventDataHandler.getInstance().dcStatusP.put(computerName, 1);
                    } else {
                        if (EventDataHandler.getInstance().dcStatusP.get(computerName) == null) {
                            EventDataHandler.getInstance().dcStatusP.put(computerName, 1);
                        } else {
                            Integer state = (Integer) EventDataHandler.getInstance().dcStatusP.get(computerName);
                            if (state == 1) {
                                logger.log(Level.INFO, "Event fetching is already on for " + computerName);
                                throw new Exception(rb.handleGetObject("adap.EventDataHandler.Fetching_data_for_", new String[]{computerName}));
                            }
                        }
                    }
                    EventDataHandler.getInstance().dcStatusP.put(computerName, 1);
                        try {
                            Long recordNumber = EventDataUtil.getRecordNumber(computerName, domainName);
                            Long timeGenerated = EventDataUtil.getEventTime(computerName, domainName);
                            boolean isLocalDll = EventCollectionUtil.useLocalMessageDLL();
                            EventDataUtil.updateEventLogMessage("adap.common.text.status_msg.event_collection_scheduled", computerName, domainName);
                            Integer isFIMEnabled = EventDataUtil.isFIMEnabled(computerName, domainName);
                            // The 16384 bit is added only when FIM is on for this computer, its
                            // domain and its machine type; the widened value reaches
                            // FetchMsEventData, the file-audit check below and the alert in the
                            // catch.
                            if (isFIMEnabled == 1 && FILE_INTEGRITY_MANAGER.isFIMEnabledInDomain(domainName)
                                    && FILE_INTEGRITY_MANAGER.isFIMEnabledForMachineType(domainName, machineType))
                            {
                                machineType = machineType + 16384L;
                                logger.log(Level.FINE, "FIM Enabled for:" + computerName);
                            }
                        // In event-query mode, computers carrying 4, 64 or 16384 get
                        // FileAuditIpResolverUtil's table count check before fetching.
                        if(eventFetchMode == 2 && MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(4L, 64L, 16384L))){
                            FileAuditIpResolverUtil.getInstance().tableCountCheck(domainName, computerName);
                        }
                        // A missing version is looked up in the directory and, for workgroup hosts
                        // that still lack one, queried with the workgroup credentials.
                        if (osVersion == null || osVersion.equals("")) {
                            osVersion = DirectoryObjectAPI.getInstance().getObjectOsVersion(domainName, objectGuid, computerName,"computer");
                        }
                        if(osVersion == null && domainName.equalsIgnoreCase("WorkGroup")) {
                            osVersion = WorkGroupHandler.getOSVersion(computerName, domainDetails.getProperty("USER_NAME"), (String)domainDetails.get("PASSWORD"));
                        }
                        // for Win2KEventMessageDLL - Native Mode
                        if(osVersion != null && !osVersion.startsWith("5.0") && eventFetchMode != null && eventFetchMode == 1 && isLocalDll) {
                            FetchMsEventData fetchEventData = new FetchMsEventData(domainDetails, computerName, recordNumber, timeGenerated, null, machineType, osVersion, objectGuid, isLocalDll, eventFetchMode);
                            logger.log(Level.FINE,"Native mode with local dll");
                            fetchEventData.fetchEventData();
                        }
                        //Event Log Query Pulling - windows 2008 or Above - Local Machin dll should be accessible
                        else if(osVersion != null && (osVersion.startsWith("6.") || osVersion.startsWith("10."))&& !osVersion.startsWith("5.0") && eventFetchMode == 2 && isLocalDll) {
                            FetchMsEventData fetchEventData = new FetchMsEventData(domainDetails, computerName, recordNumber, timeGenerated, null, machineType, osVersion, objectGuid, isLocalDll, eventFetchMode);
                            logger.log(Level.FINE,"evt query with local dll");
                            fetchEventData.fetchEventData();
                        }
                        //Native mode using LocalMachine dll and for OS version > 6
                        else if(osVersion != null && (osVersion.startsWith("6.") || osVersion.startsWith("10."))&& !osVersion.startsWith("5.0") && isLocalDll) {
                            FetchMsEventData fetchEventData = new FetchMsEventData(domainDetails, computerName, recordNumber, timeGenerated, null, machineType, osVersion, objectGuid, isLocalDll, 1);
                            logger.log(Level.FINE,"native mode for os version 6 and above with local dll");
                            fetchEventData.fetchEventData();
                        }
                        //WMI 
                        else {
                            // Here the version and fetch mode reported by WindowsDirUtil replace
                            // the stored ones, and a 5.0 host never uses the local DLL. Order: 6.0
                            // without the local DLL goes to WMI; 5.x, 6.x or 10.x in mode 0 goes
                            // to WMI; 6.x or 10.x in mode 2 uses the event query; everything else
                            // runs native. Example: "6.1" in mode 2 without the DLL takes the
                            // event query.
                            HashMap<String,Object> windowsProps = WindowsDirUtil.getWindowsDirectory(computerName, domainDetails);
                            osVersion = windowsProps.get("Version").toString();
                            eventFetchMode = Integer.parseInt(windowsProps.get("EventFetchMode").toString());
                                if (osVersion.startsWith("5.0")) {
                                        isLocalDll = false;
                                }
                            if(osVersion.startsWith("6.0") &&!isLocalDll){
                                FetchMsEventData fetchEventDataWmi = new FetchMsEventData(domainDetails, computerName, recordNumber, timeGenerated, windowsProps, machineType, osVersion, objectGuid, isLocalDll, 0);
                                fetchEventDataWmi.fetchEventDataWMI();
                                logger.log(Level.FINE,"going to wmi for osversion 6.0");
                            }
                            //WMI when the event fetch mode is 0
                            else if((osVersion.startsWith("5.") || osVersion.startsWith("6.") || osVersion.startsWith("10.")) && eventFetchMode == 0) {
                                FetchMsEventData fetchEventDataWmi = new FetchMsEventData(domainDetails, computerName, recordNumber, timeGenerated, windowsProps, machineType, osVersion, objectGuid, isLocalDll, 0);
                                fetchEventDataWmi.fetchEventDataWMI();
                                logger.log(Level.FINE, "wmi without local dll");
                            }
                            //Windows 2008 or above native log query -non native
                            else if((osVersion.startsWith("6.") || osVersion.startsWith("10.")) && eventFetchMode == 2) {
                                FetchMsEventData fetchEventData = new FetchMsEventData(domainDetails, computerName, recordNumber, timeGenerated, windowsProps, machineType, osVersion, objectGuid, isLocalDll, 2);
                                logger.log(Level.FINE, "evt query without local dll");
                                fetchEventData.fetchEventData();
                            }
                            //Native mode for all remaining cases
                            else {
                                logger.log(Level.FINE, "Going to Native:" + computerName);
                                FetchMsEventData fetchEventData = new FetchMsEventData(domainDetails, computerName, recordNumber, timeGenerated, windowsProps, machineType, osVersion, objectGuid, isLocalDll, 1);
                                logger.log(Level.FINE, "all conditions unsatisfied. Therefore going to native");
                                fetchEventData.fetchEventData();

                            }
                        }
                    } catch (Exception ex) {
                        // A failure logs its message, or the stack trace when there is none,
                        // passes it to AlertMe.updateThreshold with the possibly widened machine
                        // type, sets the busy flag to 0, and stores the message as the computer's
                        // status text.
                        if (ex.getMessage() != null) {
                            logger.log(Level.INFO, "Error while fetching event from [{0}] is [{1}]", new Object[]{computerName, ex.getMessage()});
                        } else {
                            ex.printStackTrace();
                        }
                        AlertMe.updateThreshold((String) domainDetails.get("DOMAIN_NAME"), computerName, ex.getMessage(), machineType, false);
                        EventDataHandler.getInstance().dcStatusP.put(computerName, 0);
                        EventDataUtil.updateEventLogMessage(ex.getMessage(), computerName, domainName);
                    }
                } 
                }
        }

        /**
         * Resolves how many computers of the given type the license allows. The license property
         * for the type's family is read first. For license type R or T with no count, a family
         * default applies while getTimeDifference reports the family's SystemParams entry as under
         * 30 days old, and 0 after that. License type F gives 0 for every type without 4096, and
         * 50 for 4096 on a build whose default locale is ja_JP.
         */
        public static Integer getLicenseCount(Long machineType) throws Exception {
                String licenseType = LicenseUtil.getLicenseType();
                String licensedServers = "0";
                try {
                        if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(4L, 64L))) {
                                licensedServers = LicenseUtil.getLicenseProperty("FileServer", "NumberOfFileServers");
                        } else if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(16L, 1024L))) {
                                licensedServers = LicenseUtil.getLicenseProperty("MemberServer", "NumberOfMemberServers");
                        } else if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(256L, 131072L, 524288L, 16777216L, 536870912L, 4294967296L, 17179869184L, 274877906944L, 4398046511104L, SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED))) {
                                licensedServers = LicenseUtil.getLicenseProperty("CIFSServer", "NumberOfCIFSServers");
                                // A zero CIFS count becomes null for these types so that an R or T
                                // license can fall back to its default; 4398046511104 on its own
                                // is absent from this list and keeps 0.
                                if (licensedServers != null && licensedServers.equals("0") && MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(256L, 131072L, 524288L, 16777216L, 536870912L, 4294967296L, 17179869184L, 274877906944L, SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED))) {
                                    licensedServers = null;
                                }
                        } else if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(4096L))) {
                                licensedServers = LicenseUtil.getLicenseProperty("WorkStation", "NumberOfWorkStations");
                        }
                } catch (NullPointerException ex) {
                        licensedServers = null;
                }
                Properties buildProperties = com.calvodex.ads.fw.util.CommonUtil.getProductDetails();
                boolean isJPbuild = buildProperties.containsKey("product.default_locale") && ("ja_JP".equalsIgnoreCase(buildProperties.getProperty("product.default_locale")));
                // Example: license R, type 16, no count, SystemParams entry 10 days old:
                // getTimeDifference is true and the count is "10"; at 31 days it is "0".
                if ((licenseType != null && (licenseType.equals("R") || licenseType.equals("T"))) && licensedServers == null) {
                        boolean status = getTimeDifference(machineType);
                        if (status) {
                                //you are using  trial/ retail version.
                                if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(16L, 1024L))) {
                                        licensedServers = "10";
                                } else if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(4L, 64L))) {
                                        licensedServers = "2";
                                } else if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(256L, 131072L, 524288L, 16777216L, 536870912L, 4294967296L, 17179869184L, 274877906944L, 4398046511104L, SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED))) {
                                        licensedServers = "1";
                                } else if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(4096L))) {
                                        licensedServers = "100";
                                }
                        } else {
                                licensedServers = "0";
                        }
                } else if ((licenseType != null && licenseType.equals("F")) &&
                        (!MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(4096L)))) {
                        licensedServers = "0";
                }else if ((licenseType != null && licenseType.equals("F")) &&
                         ((machineType & 4096L) == 4096L)&& isJPbuild) {
                        licensedServers = "50";
                }
                // licensedServers is null here only when the licence lacks the count and no branch
                // above set one; parseInt then throws NumberFormatException to the caller.
                Integer totalCount = Integer.parseInt(licensedServers);
                return totalCount;
        }

        /**
         * True while the SystemParams value for the type's family, a start time in seconds, is
         * less than 2592000 seconds (30 days) old. Example: a value 10 days before now gives
         * 864000, so true. Types outside the four families, including several that getLicenseCount
         * treats as CIFS, find no entry and give false, as do a missing row and an unparsable
         * value.
         */
        private static boolean getTimeDifference(Long machineType) {

                boolean status = false;
                Long currentTime = System.currentTimeMillis();
                Long startingTime = new Long(0);
                Criteria criteria = null;
                try {
                        SelectQuery query = new SelectQueryImpl(Table.getTable("SystemParams"));
                        if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(16L, 1024L))) {
                                criteria = new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), "MemberServerAdded", 0);
                        } else if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(4L, 64L))) {
                                criteria = new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), "FileServerAdded", 0);
                        } else if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(131072L, 524288L, 256L, 16777216L, 536870912L, 17179869184L))){
                                criteria = new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), "CIFSServerAdded", 0);
                        } else if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(4096L))) {
                                criteria = new Criteria(new Column("SystemParams", "PARAM_NAME"), "WorkStationAdded", 0);
                        }
                        if (criteria != null) {
                                query.setCriteria(criteria);
                                query.addSelectColumn(Column.getColumn("SystemParams", "*"));
                                DataObject dataObj = CommonUtil.getPersistence().get(query);
                                if (!dataObj.isEmpty()) {
                                        Row row = dataObj.getRow("SystemParams");
                                        startingTime = Long.parseLong((String) row.get("PARAM_VALUE"));
                                        Long timeDiff = ((currentTime / 1000) - startingTime);
                                        // trial period of 30 days in seconds
                                        if (timeDiff < 2592000L) {
                                                status = true;
                                        }
                                }
                        }
                } catch (Exception ex) {
                       ex.printStackTrace();
                }
                return status;
        }

        /**
         * Adds one select column per index, pairing tableName[i] with columnName[i]; columnName
         * must be at least as long as tableName.
         */
        private static void setSelectedColumn(SelectQuery query, String[] tableName, String[] columnName) throws Exception {

                for (int i = 0; i < tableName.length; i++) {
                        query.addSelectColumn(Column.getColumn(tableName[i], columnName[i]));
                }
        }

        // this method will return the machine types accroding to the selected tile.
        public static long[] getMachineTypes(String selectedTile, String action) {
                long machineTypes[] = new long[0];
                if (selectedTile.equalsIgnoreCase("listofMS")) {
                        if (action.equalsIgnoreCase("Enable")) {
                                machineTypes = new long[]{16L};
                        } else if (action.equalsIgnoreCase("Disable")) {
                                machineTypes = new long[]{32L};
                        } else {
                                machineTypes = new long[]{16L, 32L};
                        }
                } else if (selectedTile.equalsIgnoreCase("listofEC")) {
                        if (action.equalsIgnoreCase("Enable")) {
                                machineTypes = new long[]{1024L};
                        } else if (action.equalsIgnoreCase("Disable")) {
                                machineTypes = new long[]{2048L};
                        } else {
                                machineTypes = new long[]{1024L, 2048L};
                        }
                } else if (selectedTile.equalsIgnoreCase("listofWS")) {
                        if (action.equalsIgnoreCase("Enable")) {
                                machineTypes = new long[]{4096L};
                        } else if (action.equalsIgnoreCase("Disable")) {
                                machineTypes = new long[]{8192L};
                        } else {
                                machineTypes = new long[]{4096L, 8192L};
                        }
                } else if (selectedTile.equalsIgnoreCase("16")) {
                        if (action.equalsIgnoreCase("Enable")) {
                                machineTypes = new long[]{16L};
                        } else if (action.equalsIgnoreCase("Disable")) {
                                machineTypes = new long[]{32L};
                        } else {
                                machineTypes = new long[]{16L, 32L};
                        }
                } else if (selectedTile.equalsIgnoreCase("1024")) {
                        if (action.equalsIgnoreCase("Enable")) {
                                machineTypes = new long[]{1024L};
                        } else if (action.equalsIgnoreCase("Disable")) {
                                machineTypes = new long[]{2048L};
                        } else {
                                machineTypes = new long[]{1024L, 2048L};
                        }
                } else if (selectedTile.equalsIgnoreCase("4096")) {
                        if (action.equalsIgnoreCase("Enable")) {
                                machineTypes = new long[]{4096L};
                        } else if (action.equalsIgnoreCase("Disable")) {
                                machineTypes = new long[]{8192L};
                        } else {
                                machineTypes = new long[]{4096L, 8192L};
                        }
                } else if (selectedTile.equalsIgnoreCase("4")) {
                        if (action.equalsIgnoreCase("Enable")) {
                                machineTypes = new long[]{4L};
                        } else if (action.equalsIgnoreCase("Disable")) {
                                machineTypes = new long[]{8L};
                        } else {
                                machineTypes = new long[]{4L, 8L};
                        }
                } else if (selectedTile.equalsIgnoreCase("256")) {// changes done for NAS
                        if (action.equalsIgnoreCase("Enable")) {
                                machineTypes = new long[]{256L, 524288L};
                        } else if (action.equalsIgnoreCase("Disable")) {
                                machineTypes = new long[]{512L, 1048576L};
                        } else {
                                machineTypes = new long[]{256L, 524288L, 512L, 1048576L};
                        }
                } else if(selectedTile.equalsIgnoreCase("131072")){
                        if (action.equalsIgnoreCase("Enable")) {
                                machineTypes = new long[]{131072L};
                        } else if (action.equalsIgnoreCase("Disable")) {
                                machineTypes = new long[]{262144L};
                        } else {
                                machineTypes = new long[]{131072L, 262144L};
                        }
                }
                // These later tiles use separate if statements; no earlier branch matches their
                // strings, so the outcome is the same as in an else chain.
                if(selectedTile.equalsIgnoreCase("64")){
                        if (action.equalsIgnoreCase("Enable")) {
                                machineTypes = new long[]{64L};
                        } else if (action.equalsIgnoreCase("Disable")) {
                                machineTypes = new long[]{128L};
                        } else {
                                machineTypes = new long[]{64L, 128L};
                        }
                }
                if(selectedTile.equalsIgnoreCase("524288")){
                        if (action.equalsIgnoreCase("Enable")) {
                                machineTypes = new long[]{524288L};
                        } else if (action.equalsIgnoreCase("Disable")) {
                                machineTypes = new long[]{1048576L};
                        } else {
                                machineTypes = new long[]{524288L, 1048576L};
                        }
                }
                if(selectedTile.equalsIgnoreCase("17179869184")){
                        if (action.equalsIgnoreCase("Enable")) {
                                machineTypes = new long[]{17179869184L};
                        } else if (action.equalsIgnoreCase("Disable")) {
                                machineTypes = new long[]{34359738368L};
                        } else {
                                machineTypes = new long[]{17179869184L, 34359738368L};
                        }
                }
                return machineTypes;
        }

        /**
         * Wraps one instance id for the list form; a null instanceID fails on unboxing in
         * Long.toString.
         */
        public static void removeTaskInstanceID(Long instanceID, boolean... flag) throws Exception {
                logger.log(Level.INFO, "Before Removing INSTANCE_ID :: " + instanceID);
                ArrayList<String> deletedTask = new ArrayList<String>();
                logger.log(Level.INFO, "[MEMBER_SERVER_EVENTS_SCHEDULER] [MSHandler:1223] Removing InstanceId: " + instanceID);
                deletedTask.add(Long.toString(instanceID));
                removeTaskInstanceID(deletedTask, flag);
            }

            /**
             * Deletes the Task_Input rows whose INSTANCE_ID matches the ids, passed as strings,
             * and queues a synchronization on every call, so batched deletion queues one per
             * batch.
             */
            private static void removeTaskInstanceID(ArrayList deletedTask, boolean... flag) throws Exception {
                Criteria taskCrit = new Criteria(Column.getColumn("Task_Input", "INSTANCE_ID"), deletedTask.toArray(new String[deletedTask.size()]), 8);
                CommonUtil.getPersistence(flag).delete(taskCrit);
            synchronizeNow("to Sync deleted Host Details", false);
            }

        //create task entry

        public static Row addTaskInstanceID(Long scheduleId, Long scheduleStartTime, Long poolId) throws Exception {
                Row taskInputRow = new Row("Task_Input");
                taskInputRow.set("SCHEDULE_ID", scheduleId);
                taskInputRow.set("TASK_ID", SchedulerUtil.getTaskID("MSEventUpdate"));
                taskInputRow.set("SCHEDULE_TIME", new Timestamp(scheduleStartTime));
                taskInputRow.set("POOL_ID", poolId);
                return taskInputRow;
        }

        /**
         * Removes the task rows of every tableMSName computer in the domain that uses either
         * events scheduler, 100 ids per batch and the remainder with flag true, recording each
         * instance's GUID first. After exactly 200 rows the last call receives an empty list.
         * Errors are only printed.
         */
        public static void deleteMSTasks(String domainName) {
                try {
                        String[] schduleNames = new String[]{"Work_Station_Events_Scheduler", "Member_Server_Events_Scheduler"};
                        Criteria deleteMSSchedulers = new Criteria(Column.getColumn("Schedule", "SCHEDULE_NAME"), schduleNames, 8);
                        DataObject dataObj = CommonUtil.getPersistence().get("Schedule", deleteMSSchedulers);
                        ArrayList<Long> deletedSchedule = new ArrayList<Long>();
                        Iterator iterator = dataObj.getRows("Schedule");
                        while (iterator.hasNext()) {
                                Row row = (Row) iterator.next();
                                deletedSchedule.add((Long) row.get("SCHEDULE_ID"));
                        }
                        logger.log(Level.INFO, "MS & WS ScheduleIDs" + deletedSchedule);
                        Criteria criteria = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"), domainName, 0);
                        criteria = criteria.and(new Criteria(Column.getColumn("AUDComputerEventRead", "SCHEDULE_ID"), deletedSchedule.toArray(new Long[deletedSchedule.size()]), 8));
                        Join join = new Join("ADSMComputerGeneralDetails", "AUDComputerEventRead", new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, 2);
                        Table baseTable = Table.getTable("ADSMComputerGeneralDetails");
                        SelectQuery query = new SelectQueryImpl(baseTable);
                        query.addJoin(join);
                        query.setCriteria(criteria);
                        query.addSelectColumn(Column.getColumn("AUDComputerEventRead", "*"));
                        DataObject dataObject = CommonUtil.getPersistence().get(query);
                        ArrayList<String> deletedTask = new ArrayList<String>();
                        int deletedCount = 0;
                        if (dataObject.size("AUDComputerEventRead") > 0) {
                                Iterator iterator1 = dataObject.getRows("AUDComputerEventRead");
                                while (iterator1.hasNext()) {
                                        Row row = (Row) iterator1.next();
                                        deletedTask.add(Long.toString((Long) row.get("INSTANCE_ID")));
                                        deletedCount++;
                                        instanceVsGUIDMap.put((Long) row.get("INSTANCE_ID"), (String) row.get("OBJECT_GUID"));
                                        if (deletedCount >= 100) {
                                                MSHandler.removeTaskInstanceID(deletedTask);
                                                deletedTask.clear();
                                                deletedCount = 0;
                                        }
                                }
                                MSHandler.removeTaskInstanceID(deletedTask, true);
                        }
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
        }

        /**
         * True when a details row matches hostName by NAME or DNS_NAME, has an OPERATING_SYSTEM
         * matched against "Windows Server*" with caseSensitivity false, and has ROLE "WorkStation
         * or Server"; errors give false.
         */
        public static boolean isMemberServer(String hostName) {
                boolean memberServer = false;
                boolean caseSensitivity = false;
                try {
                        Criteria crit1 = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "NAME"), hostName, 0);
                        Criteria crit2 = crit1.or(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DNS_NAME"), hostName, 0));
                        Criteria crit3 = crit2.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OPERATING_SYSTEM"), "Windows Server*", 2, caseSensitivity));
                        Criteria criteria = crit3.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "ROLE"), "WorkStation or Server", 0));
                        DataObject dataObject = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", criteria);
                        if (!dataObject.isEmpty()) {
                                memberServer = true;
                        }
                } catch (Exception e) {
                       e.printStackTrace();
                }
                return memberServer;
        }
        /** Returns a machineType for specified host belonging to given domain. Checks 
         * for a DC or Windows_Server/Windows_Workstation in ADSMComputerGeneralDetails
         * @param hostName
         * @param domainName
         * @return machineType or null 
         */
        public static Long getMachineType(String hostName, String domainName) {
                Long machineType = null;
                try {
                    Criteria criteria = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "NAME"), hostName, 0);
                    criteria = criteria.or(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DNS_NAME"), hostName, 0));
                    criteria = criteria.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"), domainName, 2));
                    criteria = criteria.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "IS_DELETED"), 0, 0));
                    Criteria dcCriteria =  new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "ROLE"), "DomainController", 0);
                    Criteria deviceCriteria = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "ROLE"), "WorkStation or Server", 0).
                            and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OPERATING_SYSTEM"), "", 1)).
                            and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OPERATING_SYSTEM"), null, 1));
                    criteria = criteria.and(dcCriteria.or(deviceCriteria));
                    DataObject dataObject = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", criteria);
                    
                    if (!dataObject.isEmpty()) {
                            String role = (String) dataObject.getFirstValue("ADSMComputerGeneralDetails", "ROLE");
                            if("DomainController".equalsIgnoreCase(role)){
                                    machineType = 1L;
                            }
                            else{
                                    String operatingSystem = (String) dataObject.getFirstValue("ADSMComputerGeneralDetails", "OPERATING_SYSTEM");
                                    if(operatingSystem.toUpperCase().contains("WINDOWS") && operatingSystem.toUpperCase().contains("SERVER")){
                                            machineType = 16L;
                                    }
                                    else if(operatingSystem.toUpperCase().contains("WINDOWS") || MacOsAccessUtil.isMacOS(operatingSystem)){
                                            // Windows hosts that are not servers and macOS hosts are treated as workstations
                                            machineType = 4096L;
                                    }
                                    else{
                                            logger.log(Level.FINE, "Neither Member Server nor Workstation host name - {0} | domain - {1} ", new Object[]{hostName, domainName});
                                    }
                            }   
                    }   
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception while getting machine type for machine - {0}; domain - {1}; exception - {2}", new Object[]{hostName, domainName, e});
                }
                logger.log(Level.INFO, "Hostname - {0}; MachineType - {1}", new Object[]{hostName, machineType});
                return machineType;
        }
        /**
         * Same test as the single-argument form, additionally matching DOMAIN_NAME against
         * domainName with caseSensitivity false.
         */
        public static boolean isMemberServer(String hostName,String domainName) {
                boolean memberServer = false;
                boolean caseSensitivity = false;
                try {
                        Criteria crit1 = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "NAME"), hostName, 0);
                        Criteria crit2 = crit1.or(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DNS_NAME"), hostName, 0));
                        Criteria crit3 = crit2.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OPERATING_SYSTEM"), "Windows Server*", 2, caseSensitivity));
                        Criteria crit4 = crit3.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"), domainName, 2, caseSensitivity));
                        Criteria criteria = crit4.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "ROLE"), "WorkStation or Server", 0));
                        DataObject dataObject = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", criteria);
                        if (!dataObject.isEmpty()) {
                                memberServer = true;
                        }
                } catch (Exception e) {
                   e.printStackTrace();
                }
                return memberServer;
        }
        
        /**
         * Returns the DOMAIN_NAME of the first row matching hostName by NAME or DNS_NAME; null
         * when none matches or the lookup throws.
         */
        public static String getDomainNamefromHost(String hostName) {
                String domainName = null;
                try {
                        Criteria criteria = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "NAME"), hostName, 0);
                        criteria = criteria.or(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DNS_NAME"), hostName, 0));
                        DataObject dataObject = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", criteria);
                        if (!dataObject.isEmpty()) {
                                Row row = dataObject.getRow("ADSMComputerGeneralDetails");
                                domainName = (String) row.get("DOMAIN_NAME");
                        }
                } catch (Exception e) { 
                     e.printStackTrace();
                }
                return domainName;
        }

        /**
         * Keeps the first count inherited rows of source reqSource_seqNumber whose type contains
         * every bit of machineType and disables the rest through updateMemberServers. Returns rows
         * minus count, negative when fewer exist. Example: count 3 with 5 rows skips 3, disables 2
         * and returns 2; count 3 with 2 rows returns -1 and disables nothing. The kept rows are
         * whichever the query yields first, as it sets no order.
         */
        public static int checkAndUpdateServers(int count, long machineType, String reqSource_seqNumber) throws Exception {
                int rowCount = 0;
                int requestedMachines=0;
                ArrayList<Long> computerList = new ArrayList<Long>();
                try {
                        String dbServerName = CommonUtil.getDBServerName();
                        SelectQuery query = new SelectQueryImpl(Table.getTable("AUDComputerEventRead"));
                        query.addSelectColumn(Column.getColumn("AUDComputerEventRead", "*"));
                        Column updCol = null;

                        // On a database server named mssql the constant goes through
                        // CAST_AS_BIGINT before the AND; other servers use it directly, and the
                        // result column is typed BIGINT for the comparison.
                        if (dbServerName.equalsIgnoreCase("mssql")) {
                                Column bigintType = Column.createFunction("CAST_AS_BIGINT", new Object[]{machineType});
                                updCol = Column.createFunction("AND", new Object[]{Column.getColumn("AUDComputerEventRead", "MACHINE_TYPE_LONG"), bigintType});
                        } else {
                                updCol = Column.createFunction("AND", new Object[]{Column.getColumn("AUDComputerEventRead", "MACHINE_TYPE_LONG"), machineType});
                        }
                        updCol.setType(java.sql.Types.BIGINT);
                        Criteria cri = new Criteria(updCol, machineType, 0);
                        cri = cri.and(new Criteria(Column.getColumn("AUDComputerEventRead", "ISINHERITED"), 1, 0));
                        cri = cri.and(new Criteria(Column.getColumn("AUDComputerEventRead", "SOURCE_PRODUCT"), reqSource_seqNumber, 0));
                        query.setCriteria(cri);
                        DataObject dataObject = CommonUtil.getPersistence().get(query);
                        if (dataObject.containsTable("AUDComputerEventRead")) {
                                Iterator iterator = dataObject.getRows("AUDComputerEventRead");
                                while (iterator.hasNext() && rowCount < count) {
                                        rowCount++;
                                        iterator.next();
                                }
                                while (iterator.hasNext()) {
                                        rowCount++;
                                        Row row = (Row) iterator.next();
                                        computerList.add(row.getLong("COMPUTER_ID"));
                                }
                                requestedMachines = rowCount-count;
                                if (rowCount > count) {
                                        updateMemberServers(null, "Disable", computerList, null, machineType, 0, true);
                                }
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return requestedMachines;

        }

        /**
         * Matches NAME and DOMAIN_NAME with caseSensitivity false and returns the first row's
         * GUID; when no row matches, the null row throws, the error is printed and the initial
         * value is returned.
         */
        public static String getComputerGuid(String computerName, String domainName) {
                String objectGuid = "";
                try {
                        Criteria criteria = new Criteria(Column.getColumn(tableComputerName, "NAME"), computerName, 0, false);
                        criteria = criteria.and(new Criteria(Column.getColumn(tableComputerName, "DOMAIN_NAME"), domainName, 0, false));
                        DataObject dataObject = CommonUtil.getPersistence().get(tableComputerName, criteria);
                        Row row = dataObject.getRow(tableComputerName);
                        objectGuid = (String) row.get("OBJECT_GUID");

                } catch (Exception e) {
                      e.printStackTrace();
                }
                return objectGuid;
        }
        /**
         * Single worker created lazily under the class lock by both sync methods, so queued
         * synchronizations run one at a time in submission order; nothing here shuts it down.
         */
        private static ExecutorService synchronizer = null;

        /**
         * Queues DBSynchronizer.syncWithSubscribers when any product is integrated and returns at
         * once; message is only logged.
         */
        public synchronized static void synchronizeNow(final String message, final boolean isDirectCall) {
                try {
                        if (com.calvodex.ads.fw.util.CommonUtil.isProductIntegrated()) {
                                logger.log(Level.INFO, "Calling Synchronize , "+message);
                                if (synchronizer == null) {
                                        synchronizer = Executors.newFixedThreadPool(1, new CustomThreadFactory("log360Synchronize"));
                                }

                                synchronizer.execute(new Runnable() {
                                        @Override
                                        public void run() {

                                                DBSynchronizer.syncWithSubscribers();
                                        }
                                });
                        }
                } catch (Exception exp) {
                        exp.printStackTrace();
                }
        }

        /**
         * Queues a full republish: for each of the two named products that is integrated, reset
         * subscription and distribution, publish its existing data, then sync. It returns true
         * once queued or when no product is integrated, and false only if queuing throws; the
         * outcome of the queued work is not reported.
         */
        public synchronized static boolean synchronizeExistingData(final String message, final boolean isDirectCall) {
                try {
                        if (com.calvodex.ads.fw.util.CommonUtil.isProductIntegrated()) {
                                if (synchronizer == null) {
                                        synchronizer = Executors.newFixedThreadPool(1, new CustomThreadFactory("log360Synchronize"));
                                }
                                synchronizer.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                                ArrayList<Long> productIDs = new ArrayList<Long>();
                                                if (com.calvodex.ads.fw.util.CommonUtil.isProductIntegrated(ME_AD360)) {
                                                        productIDs.add(com.calvodex.ads.fw.util.CommonUtil.getProductId(ME_AD360));
                                                }
                                                if (com.calvodex.ads.fw.util.CommonUtil.isProductIntegrated(ME_LOG360)) {
                                                        productIDs.add(com.calvodex.ads.fw.util.CommonUtil.getProductId(ME_LOG360));
                                                }
                                                DBSyncModulesContainer.resetSubscription(productIDs);
                                                DBSyncModulesContainer.resetDistribution(productIDs);
                                                logger.log(Level.INFO, "Publishing existing data");
                                                for (int i = 0; i < productIDs.size(); i++) {
                                                        DBSyncModulesContainer.publishExistingData(productIDs.get(i), new String[]{});
                                                }
                                                logger.log(Level.INFO, "Syncing with Subscribers");
                                                DBSynchronizer.syncWithSubscribers();
                                        }
                                });
                        }
                        return true;
                } catch (Exception exp) {
                        exp.printStackTrace();
                        return false;
                }
        }

        /**
         * Classifies a GUID from its details row: an OS containing "server" in any case gives 16,
         * other Windows or Mac OS names give 4096, and anything else, including no row, gives 1. A
         * null OPERATING_SYSTEM throws out of the method, since only DataAccessException is
         * caught.
         */
        public static long getMachineType(String objectGuid) {
                long machineType = 1;
                try {
                        Criteria crit = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"), objectGuid, 0);
                        DataObject dObj = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", crit);
                        if (!dObj.isEmpty()) {
                                Row row = dObj.getFirstRow("ADSMComputerGeneralDetails");
                                String os = (String) row.get("OPERATING_SYSTEM");
                                if (os.toLowerCase().contains("server")) {
                                        machineType = 16L;
                                } else if (os.toLowerCase().contains("windows") || MacOsAccessUtil.isMacOS(os)) {
                                        machineType = 4096L;
                                }
                        }
                } catch (DataAccessException ex) {
                        ex.printStackTrace();
                }
                return machineType;
        }

        /**
         * Returns the stored MACHINE_TYPE_LONG for the computer id, or 1 when there is no row or
         * the read fails.
         */
        public static long getCompMachineType(Long id) {
                long machineType = 1;
                try {
                        Criteria crit = new Criteria(Column.getColumn("AUDComputerEventRead", "COMPUTER_ID"), id, 0);
                        DataObject dObj = CommonUtil.getPersistence().get("AUDComputerEventRead", crit);
                        if (dObj.isEmpty()) {
                                return machineType;
                        } else {
                                Row row = dObj.getFirstRow("AUDComputerEventRead");
                                return (long) row.get("MACHINE_TYPE_LONG");
                        }
                } catch (DataAccessException ex) {
                        ex.printStackTrace();
                }
                return machineType;
        }
        
        /**
         * Enabled count used as SourceCount in the Enable path: the 4096 count for 4096,
         * getEnabledMSCount for types containing 16, the configured 16 count otherwise, plus
         * enabled workgroup devices of mType.
         */
        public static int getsourceCount(Long mType){
            int sourceCount = 0;
            if(MachineTypeUtil.machineTypeEquals(mType, Arrays.<Long>asList(4096L))){
                sourceCount = getEnabledWSCount(mType);
            }else if (MachineTypeUtil.checkMachineTypeExists(mType, Arrays.<Long>asList(16L))){
                sourceCount = getEnabledMSCount(mType);
            }else{
                sourceCount = ServerConfigAPI.getConfiguredServerCount(new long[]{16L});
            }
            sourceCount +=  WorkGroupHandler.getEnableWGCount(mType,true,null);
            return sourceCount;
        }
        
     /**
      * Asks InheritedHostHandler to switch the host named in computerDetails; on success enableRow
      * is rewritten in memory as a local row (current sequence number, ISINHERITED 0) for the
      * caller to persist. Null details leave host and domain null and are still passed on; any
      * exception gives false.
      */
     public static boolean switchHostAndInheritedHost(Row computerDetails, String sourceProduct, int enableCount, long mtype, Row enableRow) {
        String hostName = null;
        String domainName = null;
        try {
            if (computerDetails != null) {
                if(computerDetails.get("NAME") != null){
                    hostName = (String)computerDetails.get("NAME");
                }
                if(computerDetails.get("DOMAIN_NAME") != null){
                    domainName = (String)computerDetails.get("DOMAIN_NAME");
                }  
            }
            if (!InheritedHostHandler.switchHostAndInheritedHost(domainName, hostName, sourceProduct, mtype, "TRUE", true)) {
                return false;
            }
            enableRow.set("SOURCE_PRODUCT", ProductUniqueSeqGenerator.getCurrentSeqNumber());
            enableRow.set("ISINHERITED", Integer.valueOf(0));
            return true;
        } catch (Exception e) {
            logger.info("Exception in switchhostandinherited for hostname "+hostName+" Reason : "+e);
            return false;
        }
    }
     
    /**
     * Groups GUIDs by getMachineType, one query per GUID. Example: GUIDs A with a server OS, B
     * with a Windows desktop OS and C with no row give {16: [A], 4096: [B], 1: [C]}.
     */
    public static HashMap<Long,ArrayList<String>> getMachineTypeListMap(ArrayList<String> list) {
        HashMap<Long, ArrayList<String>> map = new HashMap<Long, ArrayList<String>>();
        for (String guid : list) {
            Long machineType = MSHandler.getMachineType(guid);
            if (map.containsKey(machineType)) {
                ArrayList<String> temp = map.get(machineType);
                temp.add(guid);
                map.put(machineType, temp);
            } else {
                ArrayList<String> temp = new ArrayList<String>();
                temp.add(guid);
                map.put(machineType, temp);
            }
        }
        return map;
    }
        
    /**
     * Get the computer ids from the guid list and returns the id list of
     * hosts that are not inherited.
     * guidList contains objectguids
     */
    public static ArrayList<Long> getCompIdList(ArrayList guidList) {
        ArrayList idList = new ArrayList();
        try {
            SelectQuery sql = new SelectQueryImpl(Table.getTable("AUDComputerEventRead"));
            sql.addSelectColumn(Column.getColumn("AUDComputerEventRead", "*"));
            Criteria crit = new Criteria(Column.getColumn("AUDComputerEventRead", "OBJECT_GUID"), guidList.toArray(new String[guidList.size()]), 8);
            crit = crit.and(new Criteria(Column.getColumn("AUDComputerEventRead", "ISINHERITED"), Integer.valueOf(1), 1));
            sql.setCriteria(crit);
            DataObject dataObject = CommonUtil.getPersistence().get(sql);
            if (!dataObject.isEmpty()) {
                Iterator<Row> iter = dataObject.getRows("AUDComputerEventRead");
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
    * Get the inherited hosts ids from the guid list which is associated with 
    * inherited modal machine types
    * guidList contains objectguids
    */
    public static ArrayList<Long> getInheritedCompIdList(ArrayList guidList) {
        ArrayList idList = new ArrayList();
        try {
            SelectQuery sql = new SelectQueryImpl(Table.getTable("AUDComputerEventRead"));
            sql.addSelectColumn(Column.getColumn("AUDComputerEventRead", "*"));
            Criteria crit = new Criteria(Column.getColumn("AUDComputerEventRead", "OBJECT_GUID"), guidList.toArray(new String[guidList.size()]), 8);
            crit = crit.and(new Criteria(Column.getColumn("AUDComputerEventRead", "ISINHERITED"), Integer.valueOf(1), 0));
            sql.setCriteria(crit);
            DataObject dataObject = CommonUtil.getPersistence().get(sql);
            if (!dataObject.isEmpty()) {
                Iterator<Row> iter = dataObject.getRows("AUDComputerEventRead");
                while (iter.hasNext()) {
                    Row row = iter.next();
                    Long machineType = (Long)row.get("MACHINE_TYPE_LONG");
                    if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(16L, 4096L, 1024L, 4L, 64L, 256L, 131072L, 524288L))){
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
     * Builds one page of device rows for a table view: domain devices from ServerConfigAPI sorted
     * by NAME, then workgroup devices to fill the page unless categoryType is "domain". totalCount
     * is domain plus workgroup for "ALL", domain only for "DOMAIN", and workgroup only otherwise.
     * When the details query returns null, the result is an empty object.
     */
    public static JSONObject getComputerDetails(String categoryName, String categoryType, JSONObject searchQuery, Locale locale, long startFrom, long limit) throws DataAccessException {
        JSONObject retJson = new JSONObject(); 
        JSONArray jarr = new JSONArray();
        int totalCount = 0;
        int compCount = getComputerCount(categoryName, getSearchCriteria(searchQuery, tableMSName));
        int wgCompCount = WorkGroupHandler.getWGComputerCount(getSearchCriteria(searchQuery, tableWGMSName));
        if(null!=categoryType && categoryType.equalsIgnoreCase("ALL")){
            totalCount = wgCompCount+compCount;
         }else if(null!=categoryType && categoryType.equalsIgnoreCase("DOMAIN")){
            totalCount = compCount;
         }else{
            totalCount = wgCompCount;
         }
        HashMap addnParamsMap = new HashMap();
        addnParamsMap.put("startIndex", (int) startFrom);
        addnParamsMap.put("noOfObjects", (int) limit);
        addnParamsMap.put("sortColumn", "NAME");
        addnParamsMap.put("sortOrder", "ASC");

        DataObject computerDetailsDO =  ServerConfigAPI.getComputerDetailsDO(categoryName, getSearchCriteria(searchQuery, tableMSName), addnParamsMap);
        if (computerDetailsDO != null) {
            Iterator audComputerEventReadItr = computerDetailsDO.getRows(tableMSName);
            Iterator adsmComputerGeneralDetailsItr = computerDetailsDO.getRows(tableComputerName);
            // The two iterators advance together, so the nth event row is paired with the nth
            // details row; this relies on the DataObject returning both tables in the same order
            // and count.
            while (audComputerEventReadItr.hasNext()) {
                Row computerEventRow = (Row) audComputerEventReadItr.next();
                Row computerDetailsRow = (Row) adsmComputerGeneralDetailsItr.next();
                JSONObject json = new JSONObject();
                json.put("Devices_DEVICE_ID", computerDetailsRow.getString("OBJECT_GUID"));
                json.put("Devices_DEVICE_NAME", computerDetailsRow.getString("NAME"));
                boolean isInherited = computerEventRow.getInt("ISINHERITED") != 0;
                json.put("Devices_IS_INHERITED", isInherited);
                long machineType = computerEventRow.getLong("MACHINE_TYPE_LONG");
                if(isInherited) {
                        json.put("Devices_INHERITED_DEVICE_TITLE", "ads.admin.device_allocation.synced_from_ela");
                        json.put("Devices_INHERITED_DEVICE_ICON", "icn-allocate-ela");
    }
                // Any of the listed enabled bits marks the device allocated; otherwise it is shown
                // as disabled with lighter text.
                if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.<Long>asList(16L, 4096L, 1024L, 4L, 64L, 256L, 131072L, 524288L))){
                    json.put("Devices_IS_DISABLED",false);
                    json.put("Devices_SEVERITY","info");
                    json.put("Devices_STATUS","log360.device.status.allocated");
                }
                else{
                   json.put("Devices_IS_DISABLED",true);
                   json.put("Devices_SEVERITY","info");
                   json.put("Devices_STATUS","log360.device.status.disabled");
                   json.put("Devices_CLASS","log360-lighter-text");
                }

                jarr.put(json);
            }
            //allocate from WG if limit is not satisfied
            if(!categoryType.equalsIgnoreCase("domain")){
                int wgLimit = 25;
                int wgStartFrom = 1;
                int domainCompCount = jarr.length();
                if(domainCompCount < limit){
                    wgLimit = (int)limit - domainCompCount;
                    if(startFrom> compCount){
                        wgStartFrom = (int)(startFrom - compCount);
                    }
                    jarr= WorkGroupHandler.getWorkgroupDetails(searchQuery, locale, wgStartFrom, wgLimit, jarr);
                }   
            }
            retJson.put("tableData", jarr);
            retJson.put("totalCount", totalCount);
        }
        return retJson;
    }
    
    /**
     * Each recognized key overwrites searchCri, so only the last one the iterator yields takes
     * effect; unknown keys are ignored and no key gives null. device_name filters NAME on the
     * details table for tableMSName and on the given table otherwise; status 2 selects disabled, 0
     * enabled, and anything else all.
     */
    public static Criteria getSearchCriteria(JSONObject searchQuery, String tableName) {
        Criteria searchCri = null;
        Iterator<?> iter = searchQuery.keys();
        while (iter.hasNext()) {
            String key = String.valueOf(iter.next());
            JSONObject details = searchQuery.getJSONObject(key);

            Object val = details.get("VALUE");
            if (key.equalsIgnoreCase("device_name")) {
                if (tableName.equalsIgnoreCase(tableMSName)) {
                    searchCri = new Criteria(Column.getColumn(tableComputerName, "NAME"), val, 2);
                } else {
                    searchCri = new Criteria(Column.getColumn(tableName, "NAME"), val, 2);
                }

            } else if (key.equalsIgnoreCase("status")) {
                Long statusCode = Long.valueOf(val.toString());
                if (statusCode == 2L) {
                    searchCri = ServerConfigAPI.getMachineTypeCriteria(tableName, "disable");
                } else if (statusCode == 0L) {
                    searchCri = ServerConfigAPI.getMachineTypeCriteria(tableName, "enable");
                } else {
                    searchCri = ServerConfigAPI.getMachineTypeCriteria(tableName, "all");
                }
            }
        }
        return searchCri;
    } 
    
    /**
     * Counts tableMSName rows joined to their details, limited to domainName unless it is null or
     * "All"; without a search criteria the "all" machine-type criteria applies.
     */
    public static int getComputerCount(String domainName, Criteria searchCriteria) throws DataAccessException {
        SelectQuery computerCountQuery =  new SelectQueryImpl(Table.getTable(tableMSName));
        Criteria joinCriteria = new Criteria(Column.getColumn(tableMSName, "OBJECT_GUID"), Column.getColumn(tableComputerName, "OBJECT_GUID"), 0);
        if (null != domainName && !domainName.equalsIgnoreCase("All")) {
            Criteria domainCriteria =  new Criteria(Column.getColumn(tableComputerName, "DOMAIN_NAME"), domainName, 0);
            joinCriteria = joinCriteria.and(domainCriteria);
        } 
        computerCountQuery.addJoin(new Join(Table.getTable(tableMSName), Table.getTable(tableComputerName), joinCriteria, 2));
        computerCountQuery.addSelectColumn(Column.getColumn(tableMSName, "*"));
        
        if (searchCriteria != null) {
            computerCountQuery.setCriteria(searchCriteria);
        } else {
            computerCountQuery.setCriteria(ServerConfigAPI.getMachineTypeCriteria(tableMSName, "all"));
        }
        DataObject computerCountDO = CommonUtil.getPersistence().get(computerCountQuery);
        return computerCountDO.isEmpty() ? 0 : computerCountDO.size(tableMSName);
    }
    
    /**
     * Reports the count across all domains with the default criteria under
     * DETAILS.WINDOWS_DEVICE_COUNT.
     */
    public static JSONObject getServerDetails() throws JSONException, DataAccessException 
    {
        JSONObject retJson = new JSONObject();
        JSONObject details = new JSONObject();
        int totalCount = MSHandler.getComputerCount(null, null);
        details.put("WINDOWS_DEVICE_COUNT", totalCount);
        retJson.put("DETAILS", details);
        return retJson;
    }

        // Sends the device status to Log360 and returns the STATUS of its response
        public static boolean updateDeviceStatusInLog360(int operation, String guid){
                boolean retVal = false;
                try {
                        Properties prop = DomainHandler.getDNSName(guid);
                        
                        JSONObject deviceDetails = new JSONObject();
                        deviceDetails.put("OPERATION", operation);
                        deviceDetails.put("OBJECT_GUID", guid);
                        deviceDetails.put("DEVICE_NAME", prop.getProperty("NAME"));
                        deviceDetails.put("DNS_NAME", prop.getProperty("DNS_NAME"));
                        deviceDetails.put("CATEGORY_TYPE", "DOMAIN");
                        deviceDetails.put("CATEGORY_NAME", prop.getProperty("DOMAIN_NAME"));
                        deviceDetails.put("PRODUCT_NAME", com.calvodex.ads.fw.common.util.CommonUtil.getProductName());
                        
                        logger.log(Level.INFO, "updateDeviceStatusInLog360::starts, device:"+prop.getProperty("NAME")+" | domain:"+prop.getProperty("DOMAIN_NAME"));
                        Properties props = new Properties();
                        props.setProperty("params", deviceDetails.toString());
                        
                        Long log360ProductId = com.calvodex.ads.fw.util.CommonUtil.getProductId(ME_LOG360);
                        RestAPI restAPI = new RestAPI();
                        restAPI.execute(log360ProductId, "UPDATE_DEVICE_STATUS", props);
                        JSONObject respJson = restAPI.getResponseJSON();
                        retVal = respJson.getBoolean("STATUS");
                        
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
                logger.log(Level.INFO, "updateDeviceStatusInLog360::ends, retVal:"+retVal);
                return retVal;
        }
}
