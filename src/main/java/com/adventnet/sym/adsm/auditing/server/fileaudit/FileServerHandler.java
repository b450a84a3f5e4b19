/*
 * Configures computers as audited file servers and manages their shares. Adding a server goes
 * through addFileServer or addFileServerEmber, which choose a path by what the computer is already
 * configured as. They build or update its AUDComputerEventRead row through getFileServerRow, which
 * does the license check, sets the machine-type bits and creates the scheduler. They then register
 * the shares for monitoring, record them in AUDShareSaclDetails and the folder sync table, and
 * optionally apply SACLs and audit policy. A Hashtable of details carries server, domain, GUID,
 * locations, schedule ID and any license message between these steps, and several steps rewrite
 * its lists in place.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentConfUpdateUtil;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfig;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.auditing.server.config.SERVER_CONFIG_CONSTANTS;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.config.ServerEventFetch;
import com.adventnet.sym.adsm.auditing.server.delegation.GpoHandler;
import com.adventnet.sym.adsm.auditing.server.eventcollection.EventDataHandler;
import com.adventnet.sym.adsm.auditing.server.eventcollection.util.EventSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.fileaudit.sacl.ModifySaclThread;
import com.adventnet.sym.adsm.auditing.server.fileaudit.sacl.SaclUtil;
import com.adventnet.sym.adsm.auditing.server.monitor.AudFileMonitorCriteriaHandler;
import com.adventnet.sym.adsm.auditing.server.monitor.AuditMonitorAPI;
import com.adventnet.sym.adsm.auditing.server.monitor.MonitorManager;
import com.adventnet.sym.adsm.auditing.server.monitor.ObjectAccessMonitor;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.action.SMServerUpdateAction;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.action.SMServerUpdateHandler;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.action.SMServerUpdater;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.toggle.SMDisabler;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.WorkGroupHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.ntfs.FileSystemAPI;
import com.adventnet.sym.adsm.common.server.ntfs.NTFSTableUtil;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.adventnet.taskengine.util.PersistenceUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class FileServerHandler {

    private static Logger logger = Logger.getLogger("ReportLogger");

    /**
     * Supplies the localized texts that the add and update methods return as user messages.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    /**
     * Adds each discovered server only when it has at least one share and a directory computer
     * object is found; a server failing either check is skipped without notice. Each server is
     * added with userSelection "no". With that choice addFileServer starts no GPO or SACL work and
     * appends the object-access note to a message that this method discards.
     */
    public static void addFileServers(String domainName, ArrayList<String> serverList) throws Exception {
        System.out.println("serverList from Auto discover : " + serverList);
        for (String serverName : serverList) {
            Hashtable fsDetails = new Hashtable();
            // The share rows only feed the SHARE_ID list; an empty result ends the work for this
            // server before any directory lookup.
            ArrayList<Row> rowList = FileSystemAPI.getInstance().getSharesForServer(domainName, serverName, "true");
            if (!rowList.isEmpty()) {
                fsDetails.put("serverName", serverName);
                fsDetails.put("domainName", domainName);

                ArrayList shareIDList = new ArrayList();
                for (Row row : rowList) {
                    Long shareId = (Long) row.get("SHARE_ID");
                    shareIDList.add(shareId);
                }

                if (!shareIDList.isEmpty()) {
                    fsDetails.put("SHARE_IDS", shareIDList);
                    // The GUID of the directory computer object is the key that addFileServer uses
                    // to find or create the server's event-read row.
                    Row computerRow = DirectoryObjectAPI.getInstance().getObjectRow(domainName, serverName, "NAME", "computer");
                    if (computerRow != null) {
                        fsDetails.put("OBJECT_GUID", computerRow.get("OBJECT_GUID"));
                        addFileServer(fsDetails, "no");
                    }
                }
            }
        }
    }

    /**
     * Prepares the event-read row for a server being configured as the given type and leaves
     * persisting it to the caller. It reuses the row in dataObj when there is one, otherwise it
     * starts a new row with no machine-type bits. It counts the license slots already used by
     * servers of the same family and sets the type's own bit when a slot is free, or its partner
     * bit when none is. It then creates the scheduler for the resulting type and writes the
     * schedule and task instance IDs into the row. It also puts TIME_PERIOD, adminStatus,
     * scheduleStartTime, SCHEDULE_ID and, when no slot is free, MESSAGE into fsDetails.
     */
    public static Row getFileServerRow(DataObject dataObj, Hashtable fsDetails, Long fileServerType) throws Exception {
        Object scheduleId = 0L;
        String msg = null;
        int enabledSchedulers = 0;

        Integer totalCount = 0;
        // TIME_PERIOD is put into fsDetails first because the row copies it from there below and
        // the scheduler reads the same table.
        fsDetails.put("TIME_PERIOD", ServerEventFetch.getMinTime(fileServerType, false));
        int eventFetchMode = 0;
        // There are two license families. Types 4 and 64 share one count that also includes
        // enabled workgroup servers. The longer type list shares another count, which adds
        // getConfiguredIsilonCount and starts with event fetch mode 1. A type in neither list
        // leaves both counts at zero, so availableCount is zero and the no-slot branch runs with
        // the license-type message.
        if (MachineTypeUtil.checkMachineTypeExists(fileServerType, Arrays.asList(new Long[]{4L, 64L}))) {
            enabledSchedulers = ServerConfigAPI.getConfiguredServerCount(new long[]{4L, 64L}, false);
            enabledSchedulers += WorkGroupHandler.getEnableWGCount(4L, false, null);
            totalCount = MSHandler.getLicenseCount(fileServerType);
        } else if (MachineTypeUtil.checkMachineTypeExists(fileServerType, Arrays.asList(new Long[]{256L, 131072L, 524288L, 4294967296L, 17179869184L, 274877906944L, SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED}))) {
            enabledSchedulers = ServerConfigAPI.getConfiguredServerCount(new long[]{256L, 131072L, 524288L, 4294967296L, 17179869184L, 274877906944L, SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED.longValue()}, false);
            enabledSchedulers += ServerConfigAPI.getConfiguredIsilonCount();
            totalCount = MSHandler.getLicenseCount(fileServerType);
            eventFetchMode = 1;
        }

        // Free slots. For example, totalCount 10 with 9 enabled gives 1, so the own bit is set.
        // With 10 enabled the result is 0, and the server takes the partner bit and a license
        // message. The result goes negative when more are enabled than licensed, which also takes
        // the no-slot branch.
        Integer availableCount = totalCount - enabledSchedulers;
        Long scheduleStartTime = System.currentTimeMillis();

        // adminStatus starts at 3 and changes to 4 only in the no-slot branch; the scheduler is
        // created from fsDetails after that choice is made.
        fsDetails.put("adminStatus", 3);
        fsDetails.put("scheduleStartTime", scheduleStartTime);

        Row fsRow;
        // A non-empty dataObj supplies the server's existing row, so bits it already carries are
        // kept and only extended by the OR below. A new row starts at 0, so it ends up with only
        // the one bit chosen here.
        if (!dataObj.isEmpty()) {
            fsRow = dataObj.getRow(MSHandler.tableMSName);
        } else {
            fsRow = new Row(MSHandler.tableMSName);
            fsRow.set("MACHINE_TYPE_LONG", 0L);
        }

        fsRow.set("OBJECT_GUID", (String) fsDetails.get("OBJECT_GUID"));
        fsRow.set("TIME_PERIOD", (Long) fsDetails.get("TIME_PERIOD"));
        fsRow.set("UNIT_OF_TIME", "Minutes");
        // Event fetch mode becomes 2 only when both the server's recorded version and the local
        // os.version pass CommonUtil.isEvtQueryAble; a missing, empty or "-" server version counts
        // as "0". A failure in this lookup is printed, and the mode chosen above is kept.
        try {
            Criteria c = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"), (String) fsDetails.get("OBJECT_GUID"), 0);
            DataObject d = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", c);
            if (!d.isEmpty()) {
                Row r = d.getFirstRow("ADSMComputerGeneralDetails");
                String serverWinVer = (String) r.get("VERSION");
                if (serverWinVer == null || serverWinVer.length() == 0 || serverWinVer.equals("-")) {
                    serverWinVer = "0";
                }
                String localWinVer = System.getProperty("os.version");
                if (CommonUtil.isEvtQueryAble(serverWinVer) && CommonUtil.isEvtQueryAble(localWinVer)) {
                    eventFetchMode = 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        fsRow.set("EVENT_FETCH_MODE", eventFetchMode);
        // Exactly one bit is added, from the first type that matches in the chain, so a
        // fileServerType with several bits is handled as the earliest one listed. For example,
        // type 4 with a free slot turns an existing row type of 16 into 20.
        long machineType = (Long) fsRow.get("MACHINE_TYPE_LONG");
        if (availableCount > 0) {
            if (MachineTypeUtil.checkMachineTypeExists(fileServerType, Arrays.asList(new Long[]{4L}))) {
                machineType |= 4L;
            } else if (MachineTypeUtil.checkMachineTypeExists(fileServerType, Arrays.asList(new Long[]{64L}))) {
                machineType |= 0x40L;
            } else if (MachineTypeUtil.checkMachineTypeExists(fileServerType, Arrays.asList(new Long[]{256L}))) {
                machineType |= 0x100L;
            } else if (MachineTypeUtil.checkMachineTypeExists(fileServerType, Arrays.asList(new Long[]{131072L}))) {
                machineType |= 0x20000L;
            } else if (MachineTypeUtil.checkMachineTypeExists(fileServerType, Arrays.asList(new Long[]{524288L}))) {
                machineType |= 0x80000L;
            } else if ((fileServerType & 0x100000000L) == 4294967296L) {
                machineType |= 0x100000000L;
            } else if ((fileServerType & 0x400000000L) == 17179869184L) {
                machineType |= 0x400000000L;
            } else if ((fileServerType & SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED.longValue()) == SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED.longValue()) {
                machineType |= SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED;
            } else if ((fileServerType & 0x4000000000L) == 274877906944L) {
                machineType |= 0x4000000000L;
            }
        } else {
            // With no free slot the partner bit is set instead. These are the same pairs that
            // updateFileServers swaps on enable and disable: 4 with 8, 64 with 128, and 524288
            // with 1048576, plus the Azure enabled and disabled constants.
            fsDetails.put("adminStatus", 4);
            if (MachineTypeUtil.checkMachineTypeExists(fileServerType, Arrays.asList(new Long[]{4L}))) {
                machineType |= 8L;
            } else if (MachineTypeUtil.checkMachineTypeExists(fileServerType, Arrays.asList(new Long[]{64L}))) {
                machineType |= 0x80L;
            } else if (MachineTypeUtil.checkMachineTypeExists(fileServerType, Arrays.asList(new Long[]{256L}))) {
                machineType |= 0x200L;
            } else if (MachineTypeUtil.checkMachineTypeExists(fileServerType, Arrays.asList(new Long[]{131072L}))) {
                machineType |= 0x40000L;
            } else if (MachineTypeUtil.checkMachineTypeExists(fileServerType, Arrays.asList(new Long[]{524288L}))) {
                machineType |= 0x100000L;
            } else if ((fileServerType & 0x100000000L) == 4294967296L) {
                machineType |= 0x200000000L;
            } else if ((fileServerType & 0x400000000L) == 17179869184L) {
                machineType |= 0x800000000L;
            } else if ((fileServerType & SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED.longValue()) == SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED.longValue()) {
                machineType |= SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_DISABLED;
            } else if ((fileServerType & 0x4000000000L) == 274877906944L) {
                machineType |= 0x8000000000L;
            }
            // The message depends on the family and on whether any license exists. A positive
            // count reports the limit; a limit of 5 fills the bundle text with "5". A count of
            // zero gives the license-type text. The text goes back through fsDetails MESSAGE and
            // later replaces the caller's message.
            if (totalCount > 0) {
                if (MachineTypeUtil.checkMachineTypeExists(fileServerType, Arrays.asList(new Long[]{256L, 131072L, 524288L, 4294967296L, 17179869184L, 274877906944L, SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED}))) {
                    msg = rb.handleGetObject("adap.EMCHandler.License_Level_Exceed_You_can_enable_only_limited_EMC_Server", new String[]{Integer.toString(totalCount)});
                } else {
                    msg = rb.handleGetObject("adap.MSHandler.License_Level_Exceed_You_can_enable_only_limited_File_Servers", new String[]{Integer.toString(totalCount)});
                }
            } else {
                msg = rb.getString("adap.LicenseUpgradeAction.You_are_using__licenseType");
            }
        }
        // The scheduler is created only after the bits are final, so it sees the enabled or
        // disabled type. getInstanceId then looks up the Task_Input row for the new schedule and
        // gives 0 if none exists yet.
        scheduleId = EventSchedulerUtil.createEventScheduler(fsDetails, machineType);
        logger.log(Level.INFO, "Schedule ID is ::: " + scheduleId);
        fsRow.set("MACHINE_TYPE_LONG", machineType);
        fsRow.set("SCHEDULE_ID", scheduleId);
        fsRow.set("INSTANCE_ID", getInstanceId(scheduleId));
        // Callers pass this SCHEDULE_ID to runEventScheduler after they have saved the row.
        fsDetails.put("SCHEDULE_ID", scheduleId);
        if (msg != null) {
            fsDetails.put("MESSAGE", msg);
        }

        return fsRow;
    }

    /**
     * Maps each share LOCATION still listed in fsDetails to its LOCAL_PATH and records a folder
     * sync entry for each one. When this runs after addFileShares, LOCATIONS holds only the shares
     * that were newly inserted, because addFileShares trims that same list in place.
     */
    public static void addFileUpdateDetails(Hashtable fsDetails, boolean isClusterCap) throws Exception {
        String serverName = (String) fsDetails.get("serverName");
        String domainName = (String) fsDetails.get("domainName");
        ArrayList shareNameList = (ArrayList) fsDetails.get("LOCATIONS");
        
        logger.log(Level.INFO,"Get Share Local Path for server : "+serverName);
        // A location with no ADSMShareGeneralDetails row is left out of the properties and gets no
        // sync entry, and a repeated location collapses to one key.
        Criteria criteria = new Criteria(Column.getColumn("ADSMShareGeneralDetails", "LOCATION"), shareNameList.toArray(new Object[shareNameList.size()]), 8);
        DataObject dataObject = CommonUtil.getPersistence().get("ADSMShareGeneralDetails", criteria);
        Properties properties = new Properties();
        Iterator<?> rowIterator = dataObject.getRows("ADSMShareGeneralDetails");
        while (rowIterator.hasNext()) {
            Row shareRow = (Row) rowIterator.next();
            properties.setProperty((String) shareRow.get("LOCATION"), (String) shareRow.get("LOCAL_PATH"));
        }
        logger.log(Level.INFO,"After Getting Share Local Path for server : "+dataObject);
        addFolderSyncStatusEntry(domainName, serverName, properties);

        logger.log(Level.INFO, "Started fetching folders and files for server :"+serverName);
        logger.log(Level.INFO, "Finished fetching folders and files for server :"+serverName);
    }

    /**
     * Configures the computer named by OBJECT_GUID as a file server and returns a user message. An
     * existing file server only gets its new shares. A cluster server has its bits adjusted. A
     * member server or event collector has its row converted by getFileServerRow, and any other
     * computer gets a new or updated row. Each path then registers the shares, records them
     * through addFileShares, handles the user's SACL and policy choice, and adds folder sync
     * entries. A license MESSAGE replaces the whole text built here, including any GPO status.
     */
    public static String addFileServer(Hashtable fsDetails, String userSelection) throws Exception {
        String message = "";
        String gpoStatus = "";

        String objectGuid = (String) fsDetails.get("OBJECT_GUID");
        String[] guidArray = new String[]{objectGuid};
        DataObject msObj = null;
        boolean isMemberServer = ServerConfigAPI.isConfiguredMemberServer(objectGuid, false);
        boolean isFileServer = ServerConfigAPI.isConfiguredFileServer(objectGuid, false);
        boolean isClusterServer = ServerConfigAPI.isConfiguredClusterServer(objectGuid);
        boolean isEvntCollector = ServerConfigAPI.isConfiguredEvntCollector(objectGuid);
        // msObj is loaded once and shared by the branches below; it can be empty when the computer
        // has no event-read row yet.
        Criteria criteria = new Criteria(Column.getColumn("AUDComputerEventRead", "OBJECT_GUID"), objectGuid, 0);
        msObj = CommonUtil.getPersistence().get("AUDComputerEventRead", criteria);
        // For an existing file server, locations that getConfiguredShares already reports are
        // taken out of LOCATIONS, so only new ones continue. The list in fsDetails is changed in
        // place before it is put back.
        if (isFileServer) {

            ArrayList shareNameList = (ArrayList) fsDetails.get("LOCATIONS");
            ArrayList conShareList = getConfiguredShares((String) fsDetails.get("serverName"), (String) fsDetails.get("domainName"), null);
            for (int i = 0; i < conShareList.size(); i++) {
                if (shareNameList.contains(conShareList.get(i))) {
                    shareNameList.remove(conShareList.get(i));
                }
            }
            fsDetails.put("LOCATIONS", shareNameList);
            message = rb.getString("adap.FileServerHandler.File_Shares_are_added_successfully_for_auditing");

        } else if (isClusterServer) {
            Row fsRow = msObj.getRow(MSHandler.tableMSName);
            long machineType = (Long) fsRow.get("MACHINE_TYPE_LONG");
            if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{64L}))) {
                machineType |= 4L;
            } else if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{128L}))) {
                machineType |= 8L;
            } else {
                machineType = 128L;
            }
            fsRow.set("MACHINE_TYPE_LONG", machineType);
            msObj.updateRow(fsRow);
            CommonUtil.getPersistence().update(msObj);
            message = rb.getString("adap.FileServerHandler.Successfully_configured_File_Server");
        } else if (isMemberServer || isEvntCollector) {
            Row row = msObj.getRow("AUDComputerEventRead");
            Long instanceId = (Long) row.get("INSTANCE_ID");
            Row fsRow = getFileServerRow(msObj, fsDetails, 4L);
            msObj.updateRow(fsRow);
            logger.log(Level.INFO, "Row is " + fsRow);
            CommonUtil.getPersistence().update(msObj);
            long fsMachineType = ((Number) fsRow.get("MACHINE_TYPE_LONG")).longValue();

            // IS_AGENT must be non-null, because unboxing null throws. Agent-based servers are not
            // polled here; their general agent configuration is synced on a new thread so the
            // caller does not wait. Other servers fetch events at once only when getFileServerRow
            // granted bit 4, which happens when a license slot was free.
            boolean isAgent = (boolean) fsRow.get("IS_AGENT");
            if (isAgent) {
                //get COMPUTER_ID from row and call AgentSyncTaskUtil to sync agent conf
                ArrayList<Long> agentServerList = new ArrayList<Long>();
                agentServerList.add((Long) fsRow.get("COMPUTER_ID"));
                final Long configIdFinal = ManageAgentConfig.GENERAL_CONF;
                final ArrayList<Long> agentComputerIdListFinal = agentServerList;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AgentSyncTaskUtil.syncAgentConfiguration(agentComputerIdListFinal, false, false, configIdFinal);
                    }
                });
                thread.start();
            } else {
                if (MachineTypeUtil.checkMachineTypeExists(fsMachineType, Arrays.asList(new Long[]{4L}))) {
                    runEventScheduler((Long) fsDetails.get("SCHEDULE_ID"));
                }
            }
            MSHandler.removeTaskInstanceID(instanceId);
            message = rb.getString("adap.FileServerHandler.Successfully_configured_File_Server");
        } else {
            // For a computer with no prior role, an empty or null msObj means a new row is
            // inserted with add; otherwise the existing row is updated. Both cases run the
            // scheduler only when bit 4 was granted.
            if (msObj == null || msObj.isEmpty()) {
                DataObject dataObj = CommonUtil.getPersistence().constructDataObject();
                Row fsRow = getFileServerRow(dataObj, fsDetails, 4L);
                dataObj.addRow(fsRow);
                CommonUtil.getPersistence().add(dataObj);
                long fsMachineType = (Long) fsRow.get("MACHINE_TYPE_LONG");
                if (MachineTypeUtil.checkMachineTypeExists(fsMachineType, Arrays.asList(new Long[]{4L}))) {
                    runEventScheduler((Long) fsDetails.get("SCHEDULE_ID"));
                }
                message = rb.getString("adap.FileServerHandler.Successfully_configured_File_Server");
            } else {
                Row fsRow = getFileServerRow(msObj, fsDetails, 4L);
                msObj.updateRow(fsRow);
                CommonUtil.getPersistence().update(msObj);
                long fsMachineType = (Long) fsRow.get("MACHINE_TYPE_LONG");
                if (MachineTypeUtil.checkMachineTypeExists(fsMachineType, Arrays.asList(new Long[]{4L}))) {
                    runEventScheduler((Long) fsDetails.get("SCHEDULE_ID"));
                }
                message = rb.getString("adap.FileServerHandler.Successfully_configured_File_Server");
            }
        }
        // An existing file server registers only its trimmed LOCATIONS, while every other path
        // hands the whole details table to the monitor criteria handler.
        if (isFileServer) {
            AudFileMonitorCriteriaHandler.addFileServersShares((String) fsDetails.get("domainName"), (String) fsDetails.get("serverName"), (ArrayList) fsDetails.get("LOCATIONS"), false);
        } else {
            AudFileMonitorCriteriaHandler.addFileServersShares(fsDetails, false);
        }
        // setSACL carries the user's selection into addFileShares, which stores it in the SET_SACL
        // column of each share row.
        fsDetails.put("setSACL", userSelection);
        addFileShares(fsDetails, false);

        // A null selection adds no text. "yes" in any case creates the audit GPO with a security
        // filter for this single GUID and starts SACL modification. Any other value appends the
        // note about object access policy and auditing permissions. The GPO status is compared
        // with the remote-domain text so that the localized version can be used in its place.
        if (userSelection != null) {
            if (userSelection.equalsIgnoreCase("yes")) {
                gpoStatus = GpoHandler.createGpoAndApplySecurityFilter((String) fsDetails.get("domainName"), null, guidArray, 4L);
                if (gpoStatus.equalsIgnoreCase("Configuring audit policy for remote domain is currently not supported")) {
                    message += rb.getString("adap.FileServerHandler.Configuring_audit_policy_for_remote_domain_is_currently_not_supported");
                } else {
                    message += "," + gpoStatus;
                }

                new ModifySaclThread(fsDetails);

            } else {
                message += rb.getString("adap.FileServerHandler.Object_Access_policy_and_auditing_permissions");
            }
        }
        if ((String) fsDetails.get("MESSAGE") != null) {
            message = (String) fsDetails.get("MESSAGE");
        }
        logger.log(Level.INFO, "Adding FS : " + fsDetails);
        // This runs after addFileShares, so the folder sync entries cover only the LOCATIONS that
        // addFileShares left in fsDetails.
        addFileUpdateDetails(fsDetails, false);
        EventDataUtil.getComputerDetails(null, null);
        return message;
    }

    /**
     * Inserts or updates one AUDServerFolderSyncStatus row per property name for this server. Each
     * row gets UPDATE_COUNT 1 and LATEST_CREATED_FILE_TIME set to the current time, converted by
     * TimeUtil.millisToFiletime. Existing rows are matched by server name and then by share name.
     * Errors are printed and swallowed, so the caller continues even when nothing was saved.
     */
    public static void addFolderSyncStatusEntry(String domainName, String serverName, Properties properties) {

        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDServerFolderSyncStatus", "SERVERNAME"), serverName, 0);
            DataObject dataObject = CommonUtil.getPersistence().get("AUDServerFolderSyncStatus", criteria);
            for (Enumeration enumeration = properties.propertyNames(); enumeration.hasMoreElements();) {
                String shareName = (String) enumeration.nextElement();
                // The share lookup searches the rows already fetched for this server, so there is
                // no extra query per share.
                Row row = dataObject.getRow("AUDServerFolderSyncStatus", new Criteria(Column.getColumn("AUDServerFolderSyncStatus", "SHARE_NAME"), shareName, 0));
                if (row == null) {
                    row = new Row("AUDServerFolderSyncStatus");
                    row.set("SERVERNAME", serverName);
                    row.set("DOMAIN_NAME", domainName);
                    row.set("SHARE_NAME", shareName);
                    row.set("UPDATE_COUNT", 1L);
                    row.set("LATEST_CREATED_FILE_TIME", TimeUtil.millisToFiletime(System.currentTimeMillis()));
                    dataObject.addRow(row);
                } else {
                    row.set("UPDATE_COUNT", 1);
                    row.set("LATEST_CREATED_FILE_TIME", TimeUtil.millisToFiletime(System.currentTimeMillis()));
                    dataObject.updateRow(row);
                }
            }

            // One update saves both the added and the changed rows; with empty properties the data
            // object is saved unchanged.
            CommonUtil.getPersistence().update(dataObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the LOCATIONS in fsDetails to share rows for the same host and domain. It then
     * replaces LOCATIONS with the locations that matched and stores the share names under
     * SHARE_NAMES, with the two lists aligned by index. Locations with no row drop out, and the
     * order follows the query result. On an MSSQL database each name is escaped by EscapeUtil
     * first, so later criteria and rows built from SHARE_NAMES use the escaped form.
     */
    public static void getShareNames(Hashtable fsDetails) throws Exception {
        ArrayList<String> shareNameList = new ArrayList();
        ArrayList<String> locations = new ArrayList();
        DataObject dataObj = CommonUtil.getPersistence().constructDataObject();
        SelectQuery query = new SelectQueryImpl(Table.getTable("ADSMShareGeneralDetails"));
        Column column = Column.getColumn("ADSMShareGeneralDetails", "*");
        query.addSelectColumn(column);
        Criteria criteria = new Criteria(Column.getColumn("ADSMShareGeneralDetails", "HOST_COMPUTER"), (String) fsDetails.get("serverName"), 0);
        Criteria criteria1 = new Criteria(Column.getColumn("ADSMShareGeneralDetails", "LOCATION"), ((ArrayList) fsDetails.get("LOCATIONS")).toArray((Object[]) new Object[(((ArrayList) fsDetails.get("LOCATIONS")).size())]), 8);
        Criteria criteria2 = new Criteria(Column.getColumn("ADSMShareGeneralDetails", "DOMAIN_NAME"), (String) fsDetails.get("domainName"), 0);
        criteria = criteria.and(criteria1);
        criteria = criteria.and(criteria2);
        query.setCriteria(criteria);
        dataObj = CommonUtil.getPersistence().get(query);
        String dbName = CommonUtil.getDBServerName();
        for (Iterator iter = dataObj.getRows("ADSMShareGeneralDetails"); iter.hasNext();) {

            Row shareRow = (Row) iter.next();
            String shareName = (String) shareRow.get("SHARE_NAME");
            if (dbName.equalsIgnoreCase("mssql")) {
                shareName = EscapeUtil.escSplCharsAsMSSQL(shareName);
            }
            shareNameList.add(shareName);
            locations.add((String) shareRow.get("LOCATION"));
        }
        logger.log(Level.INFO, "shareNameList in FileServerHandler is " + shareNameList);
        fsDetails.put("SHARE_NAMES", shareNameList);
        fsDetails.put("LOCATIONS", locations);
    }

    /**
     * Applies one bulk action, matched without regard to case, to the event-read rows of the given
     * computer IDs and returns the message of the last outcome. When msIDs is null, the criteria
     * compares COMPUTER_ID with null instead of an ID list, and id stays null. When no rows match,
     * the empty-data-object message is returned and nothing changes. An unknown action leaves the
     * message null.
     */
    public static String updateFileServers(String domainName, String action, ArrayList msIDs, String timePeriodText, int fetchMode) throws Exception {
        String message = null;
        Criteria criteria = null;
        Long[] id = null;
        if (msIDs == null) {
            criteria = new Criteria(Column.getColumn("AUDComputerEventRead", "COMPUTER_ID"), null, 1);
        } else {
            id = new Long[msIDs.size()];
            for (int i = 0; i < id.length; i++) {
                id[i] = (Long) msIDs.get(i);
            }
            criteria = new Criteria(Column.getColumn("AUDComputerEventRead", "COMPUTER_ID"), id, 8);
        }
        DataObject dataObj = CommonUtil.getPersistence().get("AUDComputerEventRead", criteria);
        if (!dataObj.isEmpty()) {
            // Enable walks msIDs in order and grants a slot while licenseCount exceeds the running
            // enableCount, the same count getFileServerRow uses for types 4 and 64. Each granted
            // server is saved and its scheduler enabled at once, so earlier servers stay enabled
            // when later ones hit the limit. For example, licenseCount 3 and enableCount 2 with
            // three IDs: the first is enabled, and the other two get the limit message.
            if (action.equalsIgnoreCase("Enable")) {
                Integer licenseCount = MSHandler.getLicenseCount(4L);
                System.out.println("licenseCount is " + licenseCount);
                int enableCount = ServerConfigAPI.getConfiguredServerCount(new long[]{4L, 64L}, false);
                enableCount += WorkGroupHandler.getEnableWGCount(4L, false, null);
                logger.info("enableCount is " + enableCount);
                for (int i = 0; i < msIDs.size(); i++) {
                    Criteria enableCrit = new Criteria(Column.getColumn("AUDComputerEventRead", "COMPUTER_ID"), msIDs.get(i), 0);
                    Row enableRow = dataObj.getRow("AUDComputerEventRead", enableCrit);
                    if (licenseCount > enableCount) {
                        // A granted row swaps 128 for 64 or 1048576 for 524288 when it has either,
                        // and always swaps 8 for 4.
                        long machineType = (Long) enableRow.get("MACHINE_TYPE_LONG");
                        if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{128L}))) {
                            machineType |= 0x40L;
                            machineType &= ~0x80L;
                        } else if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{1048576L}))) {
                            machineType |= 0x80000L;
                            machineType &= ~0x100000L;
                        }
                        machineType |= 4L;
                        machineType &= ~8L;
                        enableRow.set("MACHINE_TYPE_LONG", machineType);
                        message = rb.getString("adap.MSHandler.Successfully_enabled");
                        dataObj.updateRow(enableRow);
                        enableCount++;
                        // The whole data object is saved for each granted server, so a later
                        // failure does not undo earlier enables.
                        CommonUtil.getPersistence().update(dataObj);
                        EventSchedulerUtil.enableDisableScheduler((Long) enableRow.get("SCHEDULE_ID"), "Enable");
                    } else if (licenseCount > 0) {
                        message = rb.handleGetObject("adap.MSHandler.License_Level_Exceed_You_can_enable_only_limited_File_Servers", new String[]{Integer.toString(licenseCount)});
                    } else {
                        message = rb.getString("adap.LicenseUpgradeAction.You_are_using__licenseType");
                    }
                }
            } else if (action.equalsIgnoreCase("Disable")) {
                ArrayList<String> objectGuidList = new ArrayList<String>();
                for (Iterator iter = dataObj.getRows("AUDComputerEventRead"); iter.hasNext();) {
                    Row row = (Row) iter.next();
                    long machineType = (Long) row.get("MACHINE_TYPE_LONG");
                    if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{64L}))) {
                        machineType |= 0x80L;
                        machineType &= ~0x40L;
                    } else if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{524288L}))) {
                        machineType |= 0x100000L;
                        machineType &= ~0x80000L;
                    }
                    machineType |= 8L;
                    machineType &= ~4L;
                    row.set("MACHINE_TYPE_LONG", machineType);
                    Boolean smStatus = ((Boolean) row.get("SM_STATUS")).booleanValue();
                    Long dcId = ComputerAgentUtil.getDcIdFromGuid((String) row.get("OBJECT_GUID"));
                    if (smStatus && !dcId.equals(0L) && !MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{16L}))) {
                        objectGuidList.add((String) row.get("OBJECT_GUID"));
                    }
                    dataObj.updateRow(row);
                    if (!MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{16L, 1024L, 68719476736L}))) {
                        EventSchedulerUtil.enableDisableScheduler((Long) row.get("SCHEDULE_ID"), "Disable");
                    }
                }
                CommonUtil.getPersistence().update(dataObj);
                if (objectGuidList.size() > 0) {

                    // The collected GUIDs pass through SMDisabler.getDisabledDCs, and the disable
                    // request is sent only when at least one GUID was collected.
                    SMServerUpdater smServerUpdater = new SMServerUpdater(SMDisabler.getDisabledDCs(objectGuidList), null, domainName, SMServerUpdateAction.DISABLE_SM, 4L, 0L);
                    SMServerUpdateHandler.updateSMServers(smServerUpdater);
                }
                message = rb.getString("adap.MSHandler.Successfully_Disabled");
            } else if (action.equalsIgnoreCase("Delete")) {
                ArrayList<String> objectGuids = new ArrayList<String>();
                ArrayList<Long> deletedSchedule = new ArrayList<Long>();
                ArrayList<Long> deletedComputerList = new ArrayList<Long>();
                ArrayList<Long> dcAgentList = new ArrayList<Long>();
                ArrayList<Long> computerIdList = msIDs;
                boolean isDCAgent = false;
                boolean isUpdate = false;
                for (Iterator iter = dataObj.getRows("AUDComputerEventRead"); iter.hasNext();) {
                    Row row = (Row) iter.next();
                    long machineType = (Long) row.get("MACHINE_TYPE_LONG");
                    String objectGUID = (String) row.get("OBJECT_GUID");
                    // For rows without bits 16 or 32 that are not domain controllers, the
                    // instance-to-GUID pair is put into MSHandler.instanceVsGUIDMap before the row
                    // changes.
                    if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{16L, 32L})) || MachineTypeUtil.checkIsDomainController(domainName, objectGUID)) {
                        logger.fine("MachineType is a work station or domain controller");
                    } else {
                        Long instanceId = (Long) row.get("INSTANCE_ID");
                        logger.fine("Adding to instanceVsGUIDMap- instanceId:" + instanceId);
                        MSHandler.instanceVsGUIDMap.put(instanceId, objectGUID);
                    }
                    // For example, a type of 68 (4 plus 64) becomes 64 and takes the keep branch,
                    // while a type of 4 becomes 0 and falls through to full removal.
                    machineType &= ~4L;
                    machineType &= ~8L;
                    logger.log(Level.INFO, "machineType:" + machineType);

                    /* If machine type has file cluster cap or file cluster disabled cap, dont delete the object.
                     * Update the machine type to cluster and cluster disabled and continue
                     */
                    if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{64L, 128L}))) {
                        isUpdate = true;
                        row.set("MACHINE_TYPE_LONG", machineType);
                        dataObj.updateRow(row);
                    } else if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{16L, 32L, 1024L, 2048L, 68719476736L, 68719476736L}))) {
                        deletedSchedule.add((Long) row.get("SCHEDULE_ID"));
                        logger.log(Level.INFO, "[MEMBER_SERVER_EVENTS_SCHEDULER] [FileServerHandler:562] Delete ScheduleId: " + (Long) row.get("SCHEDULE_ID"));
                        isUpdate = true;
                        // The row gets a new schedule reference from DBObjectUtil.getUVHValues and
                        // the instance ID of the task row added alongside it, so it stays tied to
                        // a live task while its old schedule is deleted below.
                        Row taskInputRow = MSHandler.addTaskInstanceID(DBObjectUtil.getUVHValues("Schedule", "Schedule:schedule_id:UVH@3484"), System.currentTimeMillis(), PersistenceUtil.getPoolID("MemberServerThreadPool"));
                        dataObj.addRow(taskInputRow);
                        row.set("MACHINE_TYPE_LONG", machineType);
                        row.set("SCHEDULE_ID", DBObjectUtil.getUVHValues("Schedule", "Schedule:schedule_id:UVH@3484"));
                        row.set("INSTANCE_ID", taskInputRow.get("INSTANCE_ID"));
                        dataObj.updateRow(row);
                    } else {
                        objectGuids.add((String) row.get("OBJECT_GUID"));
                        deletedSchedule.add((Long) row.get("SCHEDULE_ID"));
                        logger.log(Level.INFO, "[MEMBER_SERVER_EVENTS_SCHEDULER] [FileServerHandler:576] Delete ScheduleId: " + (Long) row.get("SCHEDULE_ID"));
                        // A DC ID of 0 puts the computer on the list for agent uninstall.
                        // Otherwise the DC ID is collected for a separate call and the computer is
                        // taken out of computerIdList. That list is the caller's msIDs, so the
                        // removal is visible to the caller.
                        Long dcId = ComputerAgentUtil.getDcIdFromGuid((String) row.get("OBJECT_GUID"));
                        if (dcId.equals(0L)) {
                            deletedComputerList.add((Long) row.get("COMPUTER_ID"));
                        } else {
                            isDCAgent = true;
                            dcAgentList.add(dcId);
                            computerIdList.remove((Long) row.get("COMPUTER_ID"));
                        }
                    }
                }
                DBObjectUtil.hasMSSchedule(action, deletedSchedule);
                // Shares and their monitor entries are removed for every selected ID, including
                // rows kept for their cluster or other bits.
                deleteSharesForServers(id);
                if (isUpdate) {
                    CommonUtil.getPersistence().update(dataObj);
                }
                // computerIdList still holds the computers without a DC agent; they are passed
                // together with the fully deleted computers. DC agents are handled afterward with
                // type 1.
                if (computerIdList.size() > 0) {
                    AgentConfUpdateUtil.uninstallOrSyncUpdatedServers(computerIdList, deletedComputerList, "uninstallAgent", 4L);
                }
                Criteria scheduleCrit = new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), deletedSchedule.toArray(new Long[deletedSchedule.size()]), 8);
                CommonUtil.getPersistence().delete(scheduleCrit);
                if (isDCAgent) {
                    AgentConfUpdateUtil.uninstallOrSyncUpdatedServers(dcAgentList, new ArrayList<Long>(), "uninstallAgent", 1L);
                }

                // Session-monitor deletion and GPO security-filter removal target only the GUIDs
                // of fully deleted servers, and both run even when that list is empty.
                SMServerUpdater smServerUpdater = new SMServerUpdater(objectGuids, null, domainName, SMServerUpdateAction.DELETE_SM, 64L, 0L);
                SMServerUpdateHandler.deleteSMServer(smServerUpdater);
                GpoHandler.removeSecurityFilter(domainName, "ADAuditPlusPolicy", objectGuids.toArray(new String[objectGuids.size()]));
                message = rb.getString("adap.AdminHandler.Successfully_Deleted");
                MSHandler.synchronizeNow("File Server delete", true);
            } else if (action.equalsIgnoreCase("timePeriodChange")) {
                message = ServerEventFetch.updateEventFetchMode(dataObj, timePeriodText, 4L, fetchMode, null);
            } else if (action.equalsIgnoreCase("enableSessionRecording")) {
                ArrayList<String> objectGuidList = new ArrayList<String>();
                ArrayList<Long> fileServerIDList = new ArrayList<Long>();
                for (Iterator iter = dataObj.getRows("AUDComputerEventRead"); iter.hasNext();) {
                    Row row = (Row) iter.next();
                    objectGuidList.add((String) row.get("OBJECT_GUID"));
                    fileServerIDList.add((Long) row.get("COMPUTER_ID"));
                    dataObj.updateRow(row);
                }
                CommonUtil.getPersistence().update(dataObj);

                SMServerUpdater smServerUpdater = new SMServerUpdater(objectGuidList, null, domainName, SMServerUpdateAction.ENABLE_SM, 4L, 0L);
                SMServerUpdateHandler.updateSMServers(smServerUpdater);

                message = smServerUpdater.getResultObject().getString("message");
            } else if (action.equalsIgnoreCase("disableSessionRecording")) {
                ArrayList<String> objectGuidList = new ArrayList<String>();

                for (Iterator iter = dataObj.getRows("AUDComputerEventRead"); iter.hasNext();) {
                    Row row = (Row) iter.next();
                    ((Boolean) row.get("SM_STATUS")).booleanValue();
                    objectGuidList.add((String) row.get("OBJECT_GUID"));
                    row.set("SM_STATUS", false);
                    dataObj.updateRow(row);

                }
                CommonUtil.getPersistence().update(dataObj);

                SMServerUpdater smServerUpdater = new SMServerUpdater(objectGuidList, null, domainName, SMServerUpdateAction.DISABLE_SM, 4L, 0L);
                SMServerUpdateHandler.updateSMServers(smServerUpdater);

                message = smServerUpdater.getResultObject().getString("message");
            }
        } else {
            message = rb.getString("adap.FileServerHandler.Data_Object_is_empty");
        }
        EventDataUtil.getComputerDetails(null, null);
        return message;
    }

    /**
     * Looks up the NAME of each GUID's computer and drops that computer's NTFS table in the
     * domain. A failure ends the loop and is printed, so the remaining computers keep their
     * tables.
     */
    public static void dropFileDetailsTable(String[] objectGuids, String domainName) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"), objectGuids, 8);
            DataObject dataObject = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", criteria);
            for (Iterator iterator = dataObject.getRows("ADSMComputerGeneralDetails"); iterator.hasNext();) {
                Row row = (Row) iterator.next();
                String computerName = (String) row.get("NAME");
                NTFSTableUtil.dropTable(computerName, domainName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes server names directly instead of GUIDs; as with the GUID form, a failure on one name
     * skips the rest.
     */
    public static void dropFileDetailsTable(ArrayList servers, String domainName) {
        try {
            for (int i = 0; i < servers.size(); i++) {
                NTFSTableUtil.dropTable((String) servers.get(i), domainName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Searches the domain's default naming context for ftDfs objects and reads their
     * remoteServerName targets. Each UNC target yields its host name; "*" and non-UNC values are
     * skipped, and duplicates are kept once. For example, "\\fs01\root" becomes "fs01root" after
     * the first two characters are cut and "fs01" after the cut at the next backslash. A target
     * with no backslash after the host throws; the catch prints it, and the servers found so far
     * are returned.
     */
    public static ArrayList<String> discoverFileServers(String domainName) {
        String distinguishedName = DomainDetailsAPI.getDefaultNamingContext(domainName);
        ArrayList<String> fileServerList = new ArrayList<String>();
        ArrayList<String> attributeList = new ArrayList<String>();
        attributeList.add("name");
        attributeList.add("remoteServerName");
        String searchString = "(objectClass=ftDfs)";

        try {
            Properties domainDetails = DomainHandler.getConfiguredValues(domainName, Long.valueOf(1L));
            ArrayList nameSpaceList = ADHandler.getObjectsWithOutListener(domainDetails, distinguishedName, attributeList, searchString);
            if (nameSpaceList != null) {
                for (Object nameSpace : nameSpaceList) {
                    Properties properties = (Properties) nameSpace;
                    ArrayList remoteServerNameList = (ArrayList) properties.get("remoteServerName");
                    for (Object remoteServer : remoteServerNameList) {
                        String sharePath = (String) remoteServer;
                        if (!sharePath.equals("*") && sharePath.startsWith("\\\\")) {
                            String serverName = sharePath.substring(2);
                            int index = serverName.indexOf("\\");
                            serverName = serverName.substring(0, index);
                            if (!fileServerList.contains(serverName)) {
                                fileServerList.add(serverName);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileServerList;
    }

    /**
     * Loads the event-read row with this schedule ID together with its computer details, and
     * fetches events now through EventDataHandler.fillEventData. Agent-based rows and schedule IDs
     * without computer details are skipped. Exceptions are logged at INFO with the computer name
     * when they carry a message and printed otherwise; they do not reach the caller.
     */
    public static void runEventScheduler(Long scheduleId) {
        String dcName = null;
        try {
            ArrayList tableList = new ArrayList();
            tableList.add("AUDComputerEventRead");
            tableList.add("ADSMComputerGeneralDetails");
            Criteria criteria = new Criteria(Column.getColumn("AUDComputerEventRead", "SCHEDULE_ID"), scheduleId, 0);
            DataObject dataObject = CommonUtil.getPersistence().get(tableList, criteria);
            Row row = dataObject.getRow("ADSMComputerGeneralDetails");
            if (!dataObject.isEmpty() && row != null) {
                String domainName = (String) row.get("DOMAIN_NAME");
                dcName = (String) row.get("NAME");
                Row eventRow = dataObject.getRow("AUDComputerEventRead");
                boolean isAgent = (boolean) eventRow.get("IS_AGENT");
                if (!isAgent) {
                    Long machineType = (Long) eventRow.get("MACHINE_TYPE_LONG");
                    EventDataHandler.getInstance().fillEventData(domainName, dcName, scheduleId, machineType.longValue(), (String) eventRow.get("OBJECT_GUID"));
                }
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                logger.log(Level.INFO, "Error while fetching event from the computerName:{0} is [{1}]", new Object[]{dcName, e.getMessage()});
            } else {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the given shares of one server from auditing. SACL details are removed first; a
     * ClassCastException there is printed and ignored. Next, AUDFileMonitorShares rows matching
     * this server's criteria IDs and the share names are deleted; with no criteria IDs, those rows
     * are left as they are. Finally, MonitorManager.getMonitors is called with the server's
     * monitor IDs.
     */
    public static void deleteConfiguredShares(ArrayList shareNameList, String serverName, String domainName) throws Exception {
        try {
            SaclUtil.removeSaclDetails(domainName, serverName, (String[]) shareNameList.toArray(new String[shareNameList.size()]));
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        ArrayList<Long> criteriaIdList = getShareCriteriaId(serverName, domainName);
        if (!criteriaIdList.isEmpty()) {
            Criteria criteria = new Criteria(Column.getColumn("AUDFileMonitorShares", "CRITERIA_ID"), criteriaIdList.toArray(new Long[criteriaIdList.size()]), 8);
            criteria = criteria.and(new Criteria(Column.getColumn("AUDFileMonitorShares", "SHARE_NAME"), shareNameList.toArray(new Object[shareNameList.size()]), 8));
            CommonUtil.getPersistenceLite().delete(criteria);
        }
        MonitorManager manager = MonitorManager.getInstance();
        ArrayList<Long> monitorIdList = MonitorManager.getMonitorIdsForServer(serverName);
        manager.getMonitors(monitorIdList);
    }

    /**
     * Resolves computer IDs to names through the join with ADSMComputerGeneralDetails and removes
     * their shares. The domain comes from the first joined row and is used for every name, so the
     * IDs must belong to one domain.
     */
    public static void deleteSharesForServers(Long[] ids) throws Exception {
        String tableName = "AUDComputerEventRead";
        Table table = Table.getTable(tableName);
        SelectQuery query = new SelectQueryImpl(table);
        Criteria criteria = new Criteria(Column.getColumn(tableName, "COMPUTER_ID"), ids, 8);
        query.setCriteria(criteria);
        Join join = new Join(tableName, "ADSMComputerGeneralDetails", new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, 2);
        query.addJoin(join);

        query.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "*"));
        DataObject dataObject = CommonUtil.getPersistence().get(query);

        Row row = dataObject.getRow("ADSMComputerGeneralDetails");
        String domainName = (String) row.get("DOMAIN_NAME");
        ArrayList<String> serverNameList = new ArrayList<String>();
        for (Iterator iterator = dataObject.getRows("ADSMComputerGeneralDetails"); iterator.hasNext();) {
            Row serverRow = (Row) iterator.next();
            serverNameList.add((String) serverRow.get("NAME"));
        }
        deleteSharesForServer(serverNameList.toArray(new String[serverNameList.size()]), domainName);
    }

    /**
     * Removes SACL details for the servers, then deletes their AUDFileMonitorServers rows under
     * the monitors that getMonitorsForDomain returns. Exceptions are printed and swallowed, so a
     * failure during SACL removal also skips the monitor cleanup.
     */
    public static void deleteSharesForServer(String[] serverNames, String domainName) throws Exception {
        try {
            SaclUtil.removeSaclDetails(domainName, null, serverNames);
            ArrayList<Long> monitorList = AuditMonitorAPI.getInstance().getMonitorsForDomain(domainName, null, 2);
            Criteria criteria = new Criteria(Column.getColumn("AUDFileMonitorServers", "MONITOR_ID"), monitorList.toArray(new Long[monitorList.size()]), 8);
            criteria = criteria.and(new Criteria(Column.getColumn("AUDFileMonitorServers", "SERVERNAME"), serverNames, 8));
            CommonUtil.getPersistenceLite().delete(criteria);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the CRITERIA_ID of each AUDFileMonitorServers row under the domain's monitors,
     * limited to one server when serverName is not null. With no monitors the list is empty, and
     * after a failure it holds whatever was read before it.
     */
    public static ArrayList<Long> getShareCriteriaId(String serverName, String domainName) {
        ArrayList<Long> criteriaIdList = new ArrayList<Long>();
        try {
            ArrayList<Long> monitorList = AuditMonitorAPI.getInstance().getMonitorsForDomain(domainName, null, 2);
            if (!monitorList.isEmpty()) {
                Criteria criteria = new Criteria(Column.getColumn("AUDFileMonitorServers", "MONITOR_ID"), monitorList.toArray(new Long[monitorList.size()]), 8);
                if (serverName != null) {
                    criteria = criteria.and(Column.getColumn("AUDFileMonitorServers", "SERVERNAME"), serverName, 0);
                }
                DataObject dataObject = CommonUtil.getPersistence().get("AUDFileMonitorServers", criteria);
                for (Iterator iterator = dataObject.getRows("AUDFileMonitorServers"); iterator.hasNext();) {
                    Row row = (Row) iterator.next();
                    criteriaIdList.add((Long) row.get("CRITERIA_ID"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return criteriaIdList;
    }

    /**
     * Builds a map from each server name to a Properties object that maps share name to local
     * path, for shares configured under the domain's monitors. It reads through a raw
     * RelationalAPI connection. All rows for one server go into a single Properties, and a
     * repeated share name keeps the last local path read. The data set and the connection are
     * closed in finally, and after a failure the method returns what it had collected.
     */
    public static HashMap getConfiguredShares(String domainName) {
        HashMap serverMap = new HashMap();
        Connection connection = null;
        DataSet dataSet = null;
        logger.log(Level.INFO, "Getting Configured Servers and Shares for Domain " + domainName);

        try {
            ArrayList<Long> monitorList = AuditMonitorAPI.getInstance().getMonitorsForDomain(domainName, null, 2);
            String monitorServerTable = "AUDFileMonitorServers";
            String monitorShareTable = "AUDFileMonitorShares";

            Table serverTable = Table.getTable(monitorServerTable);
            SelectQuery query = new SelectQueryImpl(serverTable);
            Criteria criteria = new Criteria(Column.getColumn(monitorServerTable, "MONITOR_ID"), monitorList.toArray(new Long[monitorList.size()]), 8);
            logger.log(Level.INFO, "Getting Configured Servers and Shares for criteria " + criteria);
            Join shareJoin = new Join(monitorServerTable, monitorShareTable, new String[]{"CRITERIA_ID"}, new String[]{"CRITERIA_ID"}, 2);
            //Excluding Syslog configured servers
            SelectQuery subQuery = new SelectQueryImpl(Table.getTable("AUDSyslogServerDetails"));
            subQuery.addSelectColumn(new Column("AUDSyslogServerDetails", "SERVER_NAME"));
            Column dColumn = new DerivedColumn("SubQuery", subQuery);
            criteria = criteria.and(new Criteria(new Column(monitorServerTable, "SERVERNAME"), dColumn, 9));

            query.setCriteria(criteria);
            query.addJoin(shareJoin);
            query.addSelectColumn(Column.getColumn(monitorServerTable, "CRITERIA_ID"));
            query.addSelectColumn(Column.getColumn(monitorServerTable, "SERVERNAME"));
            query.addSelectColumn(Column.getColumn(monitorShareTable, "CRITERIA_OBJECT_ID"));
            query.addSelectColumn(Column.getColumn(monitorShareTable, "SHARE_NAME"));
            query.addSelectColumn(Column.getColumn(monitorShareTable, "LOCAL_PATH"));

            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            dataSet = relationalAPI.executeQuery(query, connection);
            GroupByColumn groupByColumn = new GroupByColumn(Column.getColumn(monitorShareTable, "SHARE_NAME"), false);
            ArrayList groupByList = new ArrayList();
            groupByList.add(groupByColumn);
            GroupByClause groupByClause = new GroupByClause(groupByList);
            query.setGroupByClause(groupByClause);
            while (dataSet.next()) {
                String serverName = (String) dataSet.getValue("SERVERNAME");
                Properties shareProperties = (Properties) serverMap.get(serverName);
                if (shareProperties == null) {
                    shareProperties = new Properties();
                }
                shareProperties.setProperty((String) dataSet.getValue("SHARE_NAME"), (String) dataSet.getValue("LOCAL_PATH"));
                serverMap.put(serverName, shareProperties);
            }

            logger.log(Level.INFO, "Configured Servers and Shares " + serverMap);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return serverMap;
    }

    /**
     * Counts one server's non-deleted AUDShareSaclDetails rows that have a matching
     * AUDFileMonitorShares entry. It uses the same search and filter rules as getConfiguredShares
     * applies when given params. Any failure, including a null params or a non-numeric
     * filterOption, is caught and gives 0.
     */
    public static int getConfiguredSharesCount(String serverName, String domainName, JSONObject params) {
        Integer count = 0;
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDShareSaclDetails", "HOST_COMPUTER"), serverName, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("AUDShareSaclDetails", "DOMAIN_NAME"), domainName, 0));
            criteria = criteria.and(new Criteria(Column.getColumn("AUDShareSaclDetails", "IS_DELETED"), 0, 0));         
            JSONObject searchData = params.optJSONObject("searchData");
            if (searchData != null && searchData.length() > 0) {
                String searchString = searchData.optString("share");
                // The sanitized term is wrapped in asterisks and matched against LOCATION; a
                // sanitized "data" becomes "*data*".
                searchString = "*"+CommonUtil.sanitizeInputUsingCrit(searchString, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE)+"*";
                if (searchString != null && !searchString.isEmpty()) {
                    criteria = criteria.and(new Criteria(Column.getColumn("AUDShareSaclDetails", "LOCATION"), searchString, 2));
                }
            }
            String filterOption = params.optString("filterOption", null);
            if (filterOption != null && !filterOption.equalsIgnoreCase("All")) {
                Integer filterOpt = Integer.parseInt(filterOption);
                // Filter 5 requires SACL_STATUS 1 together with SET_SACL true. Any other number is
                // matched against SACL_STATUS directly, and "All" or a missing option adds no
                // status filter.
                if (filterOpt == 5) {
                    criteria = criteria.and(new Criteria(Column.getColumn("AUDShareSaclDetails", "SACL_STATUS"), 1L, 0));
                    criteria = criteria.and(new Criteria(Column.getColumn("AUDShareSaclDetails", "SET_SACL"), true, 0));
                } else {
                    criteria = criteria.and(new Criteria(Column.getColumn("AUDShareSaclDetails", "SACL_STATUS"), filterOpt, 0));
                }
            }            
            SelectQuery query = new SelectQueryImpl(Table.getTable("AUDShareSaclDetails"));
            Join join = new Join("AUDShareSaclDetails", "AUDFileMonitorShares", new String[]{"LOCATION"}, new String[]{"SHARE_NAME"}, 2);
            query.addJoin(join);
            Column col = Column.getColumn("AUDFileMonitorShares", "SHARE_NAME").distinct();
            col.setColumnAlias("SHARENAME");
            query.addSelectColumn(col);            
            query.addSelectColumn(Column.getColumn("AUDShareSaclDetails", "*"));
            query.setCriteria(criteria);
            DataObject d = CommonUtil.getPersistence().get(query);
            if (!d.isEmpty()) {
                count = d.size("AUDShareSaclDetails");             
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns the distinct LOCATION values of one server's non-deleted share rows that have a
     * matching monitor share. With null params every match is returned in query order;
     * addFileServer uses this form to find the shares already configured. With params, one page
     * given by startValue and rangeValue is taken in SHARE_NAME order, and search and filter
     * apply. A missing page key throws inside the try, so the list comes back empty.
     */
    public static ArrayList<String> getConfiguredShares(String serverName, String domainName, JSONObject params) {
        ArrayList<String> shareList = new ArrayList<>();
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDShareSaclDetails", "HOST_COMPUTER"), serverName, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("AUDShareSaclDetails", "DOMAIN_NAME"), domainName, 0));
            criteria = criteria.and(new Criteria(Column.getColumn("AUDShareSaclDetails", "IS_DELETED"), 0, 0));
            
            SelectQuery query = new SelectQueryImpl(Table.getTable("AUDShareSaclDetails"));
            Join join = new Join("AUDShareSaclDetails", "AUDFileMonitorShares", new String[]{"LOCATION"}, new String[]{"SHARE_NAME"}, 2);
            query.addJoin(join);
            Column col = Column.getColumn("AUDFileMonitorShares", "SHARE_NAME").distinct();
            col.setColumnAlias("SHARENAME");
            query.addSelectColumn(col);        
            query.addSelectColumn(Column.getColumn("AUDShareSaclDetails", "*"));        
            if (params != null) {
                query.setRange(new Range(params.getInt("startValue"), params.getInt("rangeValue")));
                SortColumn sortColumn = new SortColumn("AUDShareSaclDetails", "SHARE_NAME", true);
                query.addSortColumn(sortColumn);                
                JSONObject searchData = params.optJSONObject("searchData");
                if (searchData != null && searchData.length() > 0) {
                    String searchString = searchData.optString("share");
                    searchString = "*"+CommonUtil.sanitizeInputUsingCrit(searchString, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE)+"*";

                    if (searchString != null && !searchString.isEmpty()) {                        
                        criteria = criteria.and(new Criteria(Column.getColumn("AUDShareSaclDetails", "LOCATION"), searchString, 2));
                    }
                }

                String filterOption = params.optString("filterOption", null);
                if (filterOption != null && !filterOption.equalsIgnoreCase("All")) {
                    Integer filterOpt = Integer.parseInt(filterOption);
                    if (filterOpt == 5) {
                        criteria = criteria.and(new Criteria(Column.getColumn("AUDShareSaclDetails", "SACL_STATUS"), 1L, 0));
                        criteria = criteria.and(new Criteria(Column.getColumn("AUDShareSaclDetails", "SET_SACL"), true, 0));
                    } else {
                        criteria = criteria.and(new Criteria(Column.getColumn("AUDShareSaclDetails", "SACL_STATUS"), filterOpt, 0));
                    }
                }
            }
            query.setCriteria(criteria);           
            DataObject dataObj = CommonUtil.getPersistence().get(query);
            // The join can repeat a location, so only its first occurrence is kept, which
            // preserves the query order.
            for (Iterator iterator = dataObj.getRows("AUDShareSaclDetails"); iterator.hasNext();) {
                Row row = (Row) iterator.next();
                String shareName = (String) row.get("LOCATION");
                if (!shareList.contains(shareName)) {
                    shareList.add(shareName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shareList;
    }

    /**
     * Counts event-read rows whose MACHINE_TYPE_LONG has bit 4 or bit 64, using AND function
     * columns so the database does the test. A row with both bits, such as 68, is counted once,
     * because the two tests are ORed in one criteria. After a failure the count is 0, and the
     * connection is closed in finally.
     */
    public static int getConfiguredFileServerCount() {
        int count = 0;
        DataSet dataset = null;
        Connection conn = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDComputerEventRead"));
            Column countColumn = Column.createFunction("COUNT", new Object[]{"*"});
            countColumn.setDataType("INTEGER");
            countColumn.setColumnAlias("count_alias");

            Column fileserverColumn = Column.createFunction("AND", new Object[]{Column.getColumn("AUDComputerEventRead", "MACHINE_TYPE_LONG"), 4L});
            fileserverColumn.setType(-5);

            Column fileclusterColumn = Column.createFunction("AND", new Object[]{Column.getColumn("AUDComputerEventRead", "MACHINE_TYPE_LONG"), 64L});
            fileclusterColumn.setType(-5);

            RelationalAPI relationalAPI = RelationalAPI.getInstance();

            Criteria criteria = new Criteria(fileserverColumn, 4L, 0);
            criteria = criteria.or(new Criteria(fileclusterColumn, 64L, 0));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(countColumn);

            conn = relationalAPI.getConnection();
            dataset = relationalAPI.executeQuery(selectQuery, conn);

            while (dataset.next()) {
                count = ((Number) dataset.getValue("count_alias")).intValue();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        return count;
    }

    /**
     * Returns the INSTANCE_ID of the first Task_Input row for the schedule, or 0 when none exists;
     * getFileServerRow stores the result directly.
     */
    private static Object getInstanceId(Object scheduleId) throws Exception {
        Object instanceId = 0;
        Criteria criteria = new Criteria(Column.getColumn("Task_Input", "SCHEDULE_ID"), scheduleId, 0);
        DataObject dataObj = CommonUtil.getPersistence().get("Task_Input", criteria);
        if (!dataObj.isEmpty()) {
            Row row = dataObj.getFirstRow("Task_Input");
            instanceId = row.get("INSTANCE_ID");
        }
        return instanceId;
    }

    /**
     * Adds the shares of the server to AUDShareSaclDetails. Shares that are
     * already present are marked as not deleted and their SET_SACL value is
     * updated; the remaining shares are added as new rows.
     *
     * @param fsDetails
     * @param isSet
     */
    public static void addFileShares(final Hashtable<String, Object> fsDetails, boolean isSet) {
        // getShareNames first replaces LOCATIONS and fills SHARE_NAMES, and both lists are then
        // trimmed in place. After this method, fsDetails therefore holds only the newly inserted
        // shares, which is what addFileUpdateDetails reads next. Any failure is printed and
        // swallowed, so callers go on without knowing whether any rows were written.
        try {

            // A new row gets SACL_STATUS 1 and the not-configured text, or status 3 and the
            // success text when isSet is true. Existing rows keep their status and message.
            Long saclStatus = 1L;
            Object isSACL = fsDetails.get("setSACL");
            String saclMessage = rb.getString("adap_serverconfig_audit_settings_not_configured");
            getShareNames(fsDetails);
            Criteria criteria = new Criteria(Column.getColumn("AUDShareSaclDetails", "HOST_COMPUTER"), (String) fsDetails.get("serverName"), 0);
            criteria = criteria.and(new Criteria(Column.getColumn("AUDShareSaclDetails", "SHARE_NAME"), ((ArrayList) fsDetails.get("SHARE_NAMES")).toArray((Object[]) new Object[((ArrayList) fsDetails.get("SHARE_NAMES")).size()]), 8));
            criteria = criteria.and(new Criteria(Column.getColumn("AUDShareSaclDetails", "DOMAIN_NAME"), (String) fsDetails.get("domainName"), 0));
            DataObject dataObj = CommonUtil.getPersistence().get("AUDShareSaclDetails", criteria);
            ArrayList shares = (ArrayList) fsDetails.get("SHARE_NAMES");
            ArrayList locations = (ArrayList) fsDetails.get("LOCATIONS");
            if (!dataObj.isEmpty()) {
                Iterator iter = dataObj.getRows("AUDShareSaclDetails");
                while (iter.hasNext()) {
                    Row r = (Row) iter.next();
                    String shareName = (String) r.get("SHARE_NAME");
                    String location = (String) r.get("LOCATION");
                    // Existing rows are restored by clearing IS_DELETED and take the new SET_SACL
                    // value. Removing them from both lists leaves only new shares for the insert
                    // loop.
                    shares.remove(shareName);
                    locations.remove(location);
                    r.set("IS_DELETED", 0L);
                    r.set("SET_SACL", isSACL);
                    dataObj.updateRow(r);

                }
                CommonUtil.getPersistence().update(dataObj);
            }
            if (shares.size() > 0) {
                dataObj = CommonUtil.getPersistence().constructDataObject();
                // shares.get(i) and locations.get(i) form a pair because getShareNames built the
                // two lists in the same order.
                for (int i = 0; i < shares.size(); i++) {

                    Row msRow = new Row("AUDShareSaclDetails");
                    msRow.set("SHARE_NAME", shares.get(i));
                    msRow.set("HOST_COMPUTER", (String) fsDetails.get("serverName"));
                    msRow.set("DOMAIN_NAME", (String) fsDetails.get("domainName"));
                    msRow.set("LOCATION", (String) locations.get(i));

                    if (isSet) {
                        msRow.set("SACL_STATUS", 3L);
                        msRow.set("MESSAGE", rb.getString("adap_serverconfig_successfully_enabled_audit_settings"));
                    } else {
                        msRow.set("SACL_STATUS", saclStatus);
                        msRow.set("MESSAGE", saclMessage);
                    }
                    msRow.set("SET_SACL", isSACL);
                    dataObj.addRow(msRow);

                }
                CommonUtil.getPersistence().add(dataObj);

            }
            // updateSharesUncPathMap runs on every call that gets this far, even when no rows
            // changed.
            ObjectAccessMonitor.updateSharesUncPathMap();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like addFileServer but takes boolean choices and returns msgTxt and msgType, which is
     * success, info or failure. A configured print server also takes the member-server path. A new
     * or unconfigured server gets IS_AGENT from a DC agent lookup, and its agent is synced on a
     * thread. Audit policy is applied on a background thread. Any exception becomes a failure
     * message, and synchronizeNow runs whether or not one occurred.
     */
    public static HashMap<String, Object> addFileServerEmber(Hashtable<String, Object> fsDetails, Boolean isSACL, Boolean isAuditPolicy, Boolean isFromStandAlone) throws Exception {
        String message = "";
        String gpoStatus = "";
        String saclMsg = null;
        String msgType = "success";
        HashMap<String, Object> retMap = new HashMap<>();
        try {
            String auditPolicyMsg = null;
            String objectGuid = (String) fsDetails.get("OBJECT_GUID");
            String[] guidArray = new String[]{objectGuid};
            DataObject msObj = null;
            boolean isMemberServer = ServerConfigAPI.isConfiguredMemberServer(objectGuid, false)|| ServerConfigAPI.isConfiguredPrintServer(objectGuid);
            boolean isFileServer = ServerConfigAPI.isConfiguredFileServer(objectGuid, false);
            boolean isClusterServer = ServerConfigAPI.isConfiguredClusterServer(objectGuid);
            boolean isEvntCollector = ServerConfigAPI.isConfiguredEvntCollector(objectGuid);
            Long dcId=0L;
            Criteria criteria = new Criteria(Column.getColumn("AUDComputerEventRead", "OBJECT_GUID"), objectGuid, 0);
            msObj = CommonUtil.getPersistence().get("AUDComputerEventRead", criteria);
            if (isFileServer) {

                // The same in-place trim of already-configured locations as in addFileServer.
                ArrayList shareNameList = (ArrayList) fsDetails.get("LOCATIONS");
                ArrayList conShareList = getConfiguredShares((String) fsDetails.get("serverName"), (String) fsDetails.get("domainName"), null);
                for (int i = 0; i < conShareList.size(); i++) {
                    if (shareNameList.contains(conShareList.get(i))) {
                        shareNameList.remove(conShareList.get(i));
                    }
                }
                fsDetails.put("LOCATIONS", shareNameList);
                message = rb.getString("adap.FileServerHandler.File_Shares_are_added_successfully_for_auditing");

            } else if (isClusterServer) {
                Row fsRow = msObj.getRow(MSHandler.tableMSName);
                long machineType = (Long) fsRow.get("MACHINE_TYPE_LONG");
                if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{64L}))) {
                    machineType |= 4L;
                } else if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{128L}))) {
                    machineType |= 8L;
                } else {
                    machineType = 128L;
                }
                fsRow.set("MACHINE_TYPE_LONG", machineType);
                msObj.updateRow(fsRow);
                CommonUtil.getPersistence().update(msObj);
                message = rb.getString("adap.FileServerHandler.Successfully_configured_File_Server");
            } else if (isMemberServer || isEvntCollector ) {
                Row row = msObj.getRow("AUDComputerEventRead");
                Long instanceId = (Long) row.get("INSTANCE_ID");
                // These are saved before getFileServerRow writes its own values and are restored
                // afterward, so a converted member server keeps its existing TIME_PERIOD and
                // EVENT_FETCH_MODE.
                Long msTimePeriod = (Long) row.get("TIME_PERIOD");
                Integer eventFetchMode = (Integer) row.get("EVENT_FETCH_MODE");
                Row fsRow = getFileServerRow(msObj, fsDetails, 4L);
                fsRow.set("TIME_PERIOD", msTimePeriod);
                fsRow.set("EVENT_FETCH_MODE", eventFetchMode);
                msObj.updateRow(fsRow);
                CommonUtil.getPersistence().update(msObj);
                long fsMachineType = (Long) fsRow.get("MACHINE_TYPE_LONG");
                boolean isAgent = (boolean) fsRow.get("IS_AGENT");
                if (isAgent) {
                    //get COMPUTER_ID from row and call AgentSyncTaskUtil to sync agent conf
                    ArrayList<Long> agentServerList = new ArrayList<>();
                    agentServerList.add((Long) fsRow.get("COMPUTER_ID"));
                    final Long configIdFinal = ManageAgentConfig.GENERAL_CONF;
                    final ArrayList<Long> agentComputerIdListFinal = agentServerList;
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AgentSyncTaskUtil.syncAgentConfiguration(agentComputerIdListFinal, false, false, configIdFinal);
                        }
                    });
                    thread.start();
                } else if (MachineTypeUtil.checkMachineTypeExists(fsMachineType, Arrays.asList(new Long[]{4L})) && !isFromStandAlone) {
                    runEventScheduler((Long) fsDetails.get("SCHEDULE_ID"));
                }
                MSHandler.removeTaskInstanceID(instanceId);
                message = rb.getString("adap.FileServerHandler.Successfully_configured_File_Server");
            } 
            else {
                if (msObj == null || msObj.isEmpty()) {
                    DataObject dataObj = CommonUtil.getPersistence().constructDataObject();
                    Row fsRow = getFileServerRow(dataObj, fsDetails, 4L);
                    // A new row starts with IS_FIM_ENABLED 0. IS_AGENT is true when
                    // ComputerAgentUtil returns a non-zero DC ID for the GUID, and SM_STATUS comes
                    // from its session-monitor lookup.
                    fsRow.set("IS_FIM_ENABLED", 0);
                    dcId = ComputerAgentUtil.getDcIdFromGuid(objectGuid);
                    Boolean isDCAgent = dcId != 0;
                    fsRow.set("IS_AGENT",isDCAgent);
                    fsRow.set("SM_STATUS",ComputerAgentUtil.getSMEnabledStatus(objectGuid));
                    dataObj.addRow(fsRow);
                    CommonUtil.getPersistence().add(dataObj);
                    long fsMachineType = (Long) fsRow.get("MACHINE_TYPE_LONG");
                    // For an agent-backed server, AgentUtil.syncFSDCEventFetch runs first on this
                    // thread. The agent's general configuration is then synced for the DC ID on a
                    // new thread, with the first flag true, unlike the member-server path.
                    if (isDCAgent) {
                        AgentUtil.syncFSDCEventFetch(dcId, objectGuid);
                        ArrayList<Long> agentServerList = new ArrayList<>();
                        agentServerList.add(dcId);
                        final Long configIdFinal = ManageAgentConfig.GENERAL_CONF;
                        final ArrayList<Long> agentComputerIdListFinal = agentServerList;
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                AgentSyncTaskUtil.syncAgentConfiguration(agentComputerIdListFinal, true, false, configIdFinal);
                            }
                        });
                        thread.start();
                    } else if (MachineTypeUtil.checkMachineTypeExists(fsMachineType, Arrays.asList(new Long[]{4L}))) {
                        runEventScheduler((Long) fsDetails.get("SCHEDULE_ID"));
                    }
                    message = rb.getString("adap.FileServerHandler.Successfully_configured_File_Server");
                } else {
                    // For an existing row the same agent checks run, but the update keeps whatever
                    // IS_FIM_ENABLED the row already has.
                    Row fsRow = getFileServerRow(msObj, fsDetails, 4L);
                    dcId = ComputerAgentUtil.getDcIdFromGuid(objectGuid);
                    Boolean isDCAgent = dcId != 0;
                    fsRow.set("IS_AGENT",isDCAgent);
                    fsRow.set("SM_STATUS",ComputerAgentUtil.getSMEnabledStatus(objectGuid));
                    msObj.updateRow(fsRow);
                    CommonUtil.getPersistence().update(msObj);
                    long fsMachineType = (Long) fsRow.get("MACHINE_TYPE_LONG");
                    if (isDCAgent) {
                        AgentUtil.syncFSDCEventFetch(dcId, objectGuid);
                        ArrayList<Long> agentServerList = new ArrayList<>();
                        agentServerList.add(dcId);
                        final Long configIdFinal = ManageAgentConfig.GENERAL_CONF;
                        final ArrayList<Long> agentComputerIdListFinal = agentServerList;
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                AgentSyncTaskUtil.syncAgentConfiguration(agentComputerIdListFinal, true, false, configIdFinal);
                            }
                        });
                        thread.start();
                    } else if (MachineTypeUtil.checkMachineTypeExists(fsMachineType, Arrays.asList(new Long[]{4L}))) {
                        runEventScheduler((Long) fsDetails.get("SCHEDULE_ID"));
                    }
                    message = rb.getString("adap.FileServerHandler.Successfully_configured_File_Server");
                }
            }
            // isFromStandAlone reaches the share registration in both branches.
            if (isFileServer) {
                AudFileMonitorCriteriaHandler.addFileServersShares((String) fsDetails.get("domainName"), (String) fsDetails.get("serverName"), (ArrayList) fsDetails.get("LOCATIONS"), isFromStandAlone);
            } else {
                AudFileMonitorCriteriaHandler.addFileServersShares(fsDetails, isFromStandAlone.booleanValue());
            }
            fsDetails.put("setSACL", isSACL);
            addFileShares(fsDetails, false);
            // isSACL is unboxed, so a null value throws and ends up as a failure message through
            // the catch.
            if (isSACL) {
                new ModifySaclThread(fsDetails);
            } else {
                saclMsg = rb.getString("adap.ConfiguredFileServerAction.note_sacl_permissions");
            }
            // A license MESSAGE replaces the text here, but unlike addFileServer the SACL and
            // policy notes are still appended to it afterward.
            if ((String) fsDetails.get("MESSAGE") != null) {
                message = (String) fsDetails.get("MESSAGE");
            }
            logger.log(Level.INFO, "Adding FS : " + fsDetails);
            addFileUpdateDetails(fsDetails, false);
            // The GPO is created on a background thread, so the message says only that settings
            // are being configured, joined with the localized "and". Without audit policy, the
            // object-access-policy text is used instead.
            if (isAuditPolicy) {
                GpoHandler.createGpoApplySecurityFilterThread((String) fsDetails.get("domainName"), null, guidArray, 4L);
                auditPolicyMsg = " " + rb.getString("adap.common.text.and") + " " + rb.getString("adap.Server.gpo_settings_being_configured");
            } else {
                auditPolicyMsg = rb.getString("adap.FileServerHandler.object_access_policy");
            }
            // With neither option, the combined note is appended and the type is info. Otherwise
            // the SACL note is added when SACL is off, which makes the type info, and then the
            // policy text follows. If the result contains "error" or "Error", the type becomes
            // failure.
            if (!isSACL && !isAuditPolicy) {
                message += rb.getString("adap.FileServerHandler.Object_Access_policy_and_auditing_permissions");
                msgType = "info";
            } else {
                if (!isSACL) {
                    message += saclMsg;
                    msgType = "info";
                }
                message += auditPolicyMsg;
                if ((message.contains("error")) || (message.contains("Error"))) {
                    msgType = "failure";
                }
            }
        } catch (Exception ex) {
            // The exception's message becomes msgTxt and can be null.
            message = ex.getMessage();
            msgType = "failure";
            ex.printStackTrace();
        }
        retMap.put("msgTxt", message);
        retMap.put("msgType", msgType);
        // This runs after success and after a caught failure alike, so each call requests a
        // synchronization.
        MSHandler.synchronizeNow("File Server add",true);
        return retMap;
    }
}
