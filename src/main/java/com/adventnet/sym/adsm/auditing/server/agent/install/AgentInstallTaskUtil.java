/*
 * Keeps per-computer agent install records in AUDAgentMSIDetails and per-domain credentials in
 * AUDAgentDomainConfiguration in step with install, retry, upgrade and removal requests. The main
 * entry, addAgetMsiDetails, saves the domain credentials first. It may then rekey a machine by its
 * registry machine GUID. It then either re-marks an existing record or inserts a fresh pending one
 * with a new random authentication id, which is also registered through
 * ComputerAgentUtil.addAgentUUID. Later calls change that record's job status, action and
 * installed version by object GUID or computer id, or delete install rows that failed or are still
 * pending. Other helpers list computers whose event-read rows carry a given agent flag, and ask
 * the remote machine's service whether an agent already runs there.
 */
package com.adventnet.sym.adsm.auditing.server.agent.install;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.adsm.auditing.server.agent.AgentInstallationStatus;
import com.adventnet.sym.adsm.auditing.server.agent.AgentStatus;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.job.AgentJobFactory;
import com.adventnet.sym.adsm.auditing.server.agent.job.AgentJobType;
import com.adventnet.sym.adsm.auditing.server.agent.rpc.SyncAgent;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentStatusUpdate;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Every method is static, so the instance from getInstance holds no data of its own. The shared
 * state is the static bundle and logger, plus the maps in ComputerAgentUtil and
 * AgentReinstallTaskUtil that these methods write to.
 */
public class AgentInstallTaskUtil {

    /**
     * Holder idiom: INSTANCE is built only when getInstance first touches this nested class, and
     * class initialisation guarantees it is created once even with concurrent callers.
     */
    private static class SingletonHolder {

        public static final AgentInstallTaskUtil INSTANCE = new AgentInstallTaskUtil();
    }

    public static AgentInstallTaskUtil getInstance() {
        return AgentInstallTaskUtil.SingletonHolder.INSTANCE;
    }
    /**
     * Bundle used to resolve the INSTALL_UNINSTALL_STATUS texts written to agent records; both
     * fields are set once when the class loads.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    private static Logger agentlogger = Logger.getLogger("AgentLogger");

    /**
     * Reads the remote machine's Cryptography registry key with the stored credentials. If the
     * reply text mentions MachineGuid and no error, the new key is MachineGuid plus "_" plus the
     * server name, so value abc on server WS1 gives abc_WS1. That key is written to the computer's
     * workgroup event-read row, and the agent is fetched again under it. Otherwise, or on any
     * exception, the given agent is returned unchanged.
     */
    private static ComputerAgent updateMachineGuid(ComputerAgent serverAgent) {
        try {
            String CR_REG_EDIT_PATH = "SOFTWARE\\Microsoft\\Cryptography";
            ArrayList smRegistryDetails = ADHandler.getAgentRegistry("\\\\" + serverAgent.getServerName(), serverAgent.getServerUserName(), serverAgent.getServerPassword(), CR_REG_EDIT_PATH, null);
            // Starts as the bare server name so the comparison below can tell whether a GUID
            // prefix was actually added.
            String machineGuid = serverAgent.getServerName();
            // Both checks run case-insensitively on the whole list's string form, so the word
            // error anywhere in the reply keeps the plain name; only the first map in the list is
            // read for the value.
            if (!smRegistryDetails.toString().toLowerCase().contains("error") && smRegistryDetails.toString().toLowerCase().contains("machineguid")) {
                machineGuid = ((HashMap) smRegistryDetails.get(0)).get("MachineGuid").toString() + "_" + machineGuid;
            }
            // Equal only when no GUID was found, and then nothing is rewritten.
            if (!machineGuid.equalsIgnoreCase(serverAgent.getServerName())) {
                Criteria crit = new Criteria(Column.getColumn("AUDWorkGroupEventRead", "COMPUTER_ID"), serverAgent.getServerId(), 0);
                DataObject d = CommonUtil.getPersistence().get("AUDWorkGroupEventRead", crit);
                if (!d.isEmpty()) {
                    Row r = d.getFirstRow("AUDWorkGroupEventRead");
                    r.set("MACHINE_GUID", machineGuid);
                    d.updateRow(r);
                    CommonUtil.getPersistence().update(d);
                }
                // The cached entry under the old object GUID is dropped first, then the agent is
                // looked up by the new machine GUID, and that object replaces the caller's.
                ComputerAgentUtil.removeAgentHashMap(serverAgent.getServerObjectGuid());
                serverAgent = ComputerAgentUtil.getServerAgent(machineGuid, false, true, "guid");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverAgent;
    }

    /**
     * Recreates the install record for a computer that calls in from an agent but has no
     * AUDAgentMSIDetails row. A row is inserted only when none exists for the object GUID and the
     * agent flag is set; it is marked running, installed and successful, taking build, UID and
     * authentication id from request headers where present. Returns true only after a successful
     * insert. The first lookup sits outside the try, so its DataAccessException reaches the
     * caller, while later failures are logged and yield false.
     */
    public static Boolean addAgentMSIDetailsForRetryJobDeletedServer(ComputerAgent serverAgent, int agentAction, HttpServletRequest request) throws DataAccessException {

        Boolean serverAdded = false;
        Criteria agentCriteria = new Criteria(Column.getColumn("AUDAgentMSIDetails", "OBJECT_GUID"), serverAgent.getServerObjectGuid(), 0);
        DataObject agentDobj = CommonUtil.getPersistence().get("AUDAgentMSIDetails", agentCriteria);
        try {
            if (agentDobj.isEmpty() && serverAgent.getServerIsAgent()) {

                DataObject serverDetailsDobj = new WritableDataObject();
                Row agentRow = new Row("AUDAgentMSIDetails");
                // One timestamp is the fallback for both INSTALLATION_TIME and AGENT_UID, so the
                // two match when the AgentUID header is absent.
                Long installationTimeMillis = System.currentTimeMillis();
                agentRow.set("COMPUTER_ID", serverAgent.getServerId());
                agentRow.set("LAST_SYNCH_TIME", System.currentTimeMillis());
                agentRow.set("AGENT_STATUS", AgentStatus.AGENT_RUNNING.toValue().toString());
                agentRow.set("AGENT_NAME", serverAgent.getServerName());
                agentRow.set("DOMAIN_NAME", serverAgent.getServerDomainName());
                // A missing Build header falls back to the fixed build string written here.
                agentRow.set("INSTALLED_VERSION", request.getHeader("Build") == null ? "7090" : request.getHeader("Build"));
                agentRow.set("INSTALL_STATUS", Boolean.TRUE);
                agentRow.set("INSTALL_UNINSTALL_STATUS", rb.getString("adap.agent.job.success"));
                // When the AgentUID header is sent, its string value goes into both
                // INSTALLATION_TIME and AGENT_UID.
                agentRow.set("INSTALLATION_TIME", request.getHeader("AgentUID") == null ? installationTimeMillis : request.getHeader("AgentUID"));
                agentRow.set("AGENT_UID", request.getHeader("AgentUID") == null ? installationTimeMillis : request.getHeader("AgentUID"));
                // An AgentAuthID header sent by the agent is kept, so the stored id matches the
                // one the agent already holds; otherwise a new random id is made.
                String agentUUID = request.getHeader("AgentAuthID") == null ? generateAgentUUID(serverAgent.getServerName()) : request.getHeader("AgentAuthID");
                agentRow.set("AGENT_AUTHENTICATION_ID", agentUUID);
                agentRow.set("OBJECT_GUID", serverAgent.getServerObjectGuid());
                agentRow.set("SERVER_DNS_NAME", serverAgent.getServerDnsName());
                agentRow.set("RETRY_COUNT", 0l);
                agentRow.set("LAST_TRIED_TIME", System.currentTimeMillis());
                agentRow.set("MACHINE_TYPE_LONG", serverAgent.getServerMachineType());
                agentRow.set("AGENT_ACTION", agentAction);
                agentRow.set("JOB_STATUS", AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_SUCCESS.toValue());

                serverDetailsDobj.addRow(agentRow);
                CommonUtil.getPersistence().add(serverDetailsDobj);
                // Registered only after the insert returned, so a failed add leaves no id
                // registered.
                ComputerAgentUtil.addAgentUUID(serverAgent.getServerObjectGuid(), agentUUID);
                serverAdded = true;
                agentlogger.info("Agent  row  added for deleted server :  "+ "Build : " + request.getHeader("Build") + " Server Name : " + serverAgent.getServerName() + "Domain Name : " + serverAgent.getServerDomainName());
            } else {
                // An existing row for an agent machine causes no change and no log line; only a
                // machine without the agent flag is logged.
                if(!serverAgent.getServerIsAgent()) {
                    agentlogger.info(" updateAgentNonSecurityLogEventRead call from Agent Not Installed Machine :  " + "Build : " + request.getHeader("Build") + " Server Name : " + serverAgent.getServerName() + "Domain Name : " + serverAgent.getServerDomainName());
                }
            }
        } catch (Exception ex) {
            ExceptionUtility.traceCaller(ex, agentlogger);
        }
        return serverAdded;
    }

    /**
     * Queues an agent job for a computer: saves domain credentials, rekeys a machine whose name
     * equals its object GUID, then updates or inserts its AUDAgentMSIDetails row. An existing row
     * keeps its other columns and gets the new action with a pending status, or for a profile
     * fetch a success status, a fresh authentication id and the given build. A missing row is
     * inserted as not installed and pending with retry count 0. Returns the possibly replaced
     * agent; on error the exception is printed and the current agent is returned.
     */
    public static ComputerAgent addAgetMsiDetails(ComputerAgent serverAgent, int agentAction, String buildNumber, boolean isfromProfileFetch) {
        boolean isInstalled = false;
        try {
            // Runs first inside the try, so an exception while saving the domain row skips the
            // whole agent-row step.
            addAgentDomainConfig(serverAgent);
            DataObject serverDetailsDobj = new WritableDataObject();
            Long domainID = null;
            if (serverAgent.getDomainId() != null) {
                domainID = serverAgent.getDomainId();
            }
            // Here updateMachineGuid may swap in an agent keyed by machine GUID, and the lookup
            // below then uses that agent's object GUID.
            if(serverAgent.getServerName().equalsIgnoreCase(serverAgent.getServerObjectGuid())) {
                serverAgent = updateMachineGuid(serverAgent);
            }
            Long installationTimeMillis = System.currentTimeMillis();
            Criteria agentCriteria = new Criteria(Column.getColumn("AUDAgentMSIDetails", "OBJECT_GUID"), serverAgent.getServerObjectGuid(), 0);
            DataObject agentDobj = CommonUtil.getPersistence().get("AUDAgentMSIDetails", agentCriteria);
            if (!agentDobj.isEmpty()) {
                Row agentRow = agentDobj.getRow("AUDAgentMSIDetails");
                Integer jobStatus = (Integer) agentRow.get("JOB_STATUS");

                agentRow.set("AGENT_ACTION", agentAction);
                // Pending is set unconditionally and then overwritten for a profile fetch, so the
                // later value wins.
                agentRow.set("JOB_STATUS", AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PENDING.toValue());
                if (isfromProfileFetch) {
                    agentRow.set("JOB_STATUS", AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_SUCCESS.toValue());
                    // A profile fetch issues a new authentication id every time, replacing the
                    // stored and the registered id together.
                    String agentUUID = generateAgentUUID((String) agentRow.get("AGENT_NAME"));
                    agentRow.set("AGENT_AUTHENTICATION_ID", agentUUID);
                    ComputerAgentUtil.addAgentUUID(serverAgent.getServerObjectGuid(), agentUUID);
                    agentRow.set("INSTALLED_VERSION", buildNumber);
                }
                agentDobj.updateRow(agentRow);
                CommonUtil.getPersistence().update(agentDobj);
                // Returns early so an existing record is never duplicated by the insert below.
                return serverAgent;
            }

            Row agentRow = new Row("AUDAgentMSIDetails");
            agentRow.set("COMPUTER_ID", serverAgent.getServerId());
            agentRow.set("LAST_SYNCH_TIME", System.currentTimeMillis());
            agentRow.set("AGENT_STATUS", AgentStatus.AGENT_NOT_INSTALLED.toValue().toString());
            agentRow.set("AGENT_NAME", serverAgent.getServerName());
            agentRow.set("DOMAIN_NAME", serverAgent.getServerDomainName());
            agentRow.set("INSTALLED_VERSION", buildNumber);
            agentRow.set("INSTALL_STATUS", Boolean.FALSE);
            agentRow.set("INSTALL_UNINSTALL_STATUS", rb.getString("adap.agent.job.pending"));
            agentRow.set("INSTALLATION_TIME", installationTimeMillis);
            // A second clock reading, so AGENT_UID can differ from INSTALLATION_TIME by a few
            // milliseconds.
            agentRow.set("AGENT_UID", System.currentTimeMillis());
            String agentUUID = generateAgentUUID(serverAgent.getServerName());
            agentRow.set("AGENT_AUTHENTICATION_ID", agentUUID);
            agentRow.set("OBJECT_GUID", serverAgent.getServerObjectGuid());
            agentRow.set("SERVER_DNS_NAME", serverAgent.getServerDnsName());
            agentRow.set("RETRY_COUNT", 0l);
            agentRow.set("LAST_TRIED_TIME", System.currentTimeMillis());
            agentRow.set("MACHINE_TYPE_LONG", serverAgent.getServerMachineType());
            agentRow.set("AGENT_ACTION", agentAction);
            agentRow.set("JOB_STATUS", AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PENDING.toValue());
            // Stored as the inverse of the Windows flag, so every non-Windows agent is recorded
            // with IS_MAC true.
            agentRow.set("IS_MAC", !serverAgent.getIsWindows());

            serverDetailsDobj.addRow(agentRow);
            CommonUtil.getPersistence().add(serverDetailsDobj);
            ComputerAgentUtil.addAgentUUID(serverAgent.getServerObjectGuid(), agentUUID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return serverAgent;
    }

    /**
     * Returns a fresh random UUID in its standard hyphenated text form, so each call yields a
     * different authentication id.
     */
    public static String generateAgentUUID(String serverName) {
        UUID uuid = UUID.randomUUID();
        String myRandom = uuid.toString();
        return myRandom;
    }

    /**
     * Keeps one AUDAgentDomainConfiguration row per domain name holding the latest credentials
     * used there, and mirrors the domain's admin-privilege flag into
     * AgentReinstallTaskUtil.domainAdminPrivilegeMap. A new domain gets the flag false plus a
     * background thread calling updateAgentUpgradePrivileges, so the caller does not wait on that
     * work. An existing domain has its user name and password overwritten and its cached flag
     * reloaded from DOMAIN_ADMIN_PRIVILEGE_STATUS. Exceptions propagate to the caller.
     */
    private static void addAgentDomainConfig(ComputerAgent serverAgent) throws Exception {
        DataObject dataObject = DataObjectUtill.getDataObject("AUDAgentDomainConfiguration", "DOMAIN_NAME", serverAgent.getServerDomainName(), 0);
        if (dataObject.isEmpty()) {
            DataObject serverDetailsDobj = new WritableDataObject();
            Row agentRow = new Row("AUDAgentDomainConfiguration");
            agentRow.set("DOMAIN_NAME", serverAgent.getServerDomainName());
            agentRow.set("USER_NAME", serverAgent.getServerUserName());
            agentRow.set("PASSWORD", serverAgent.getServerPassword());
            agentRow.set("IS_DOMAIN_DELETED", false);
            // Put before the thread starts, so the map already has an entry for the domain when
            // this method returns.
            AgentReinstallTaskUtil.domainAdminPrivilegeMap.put(serverAgent.getServerDomainName(), false);
            serverDetailsDobj.addRow(agentRow);
            CommonUtil.getPersistence().add(serverDetailsDobj);
            // Started only after the insert, so the domain row is stored before the privilege
            // update begins.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    AgentReinstallTaskUtil.updateAgentUpgradePrivileges(true, serverAgent.getServerDomainName(), null);
                }
            });
            thread.setName("updateDomainAdminPrivilegeThread");
            thread.start();
        } else {
            Row row = dataObject.getRow("AUDAgentDomainConfiguration");
            row.set("USER_NAME", serverAgent.getServerUserName());
            row.set("PASSWORD", serverAgent.getServerPassword());
            // The stored flag is unboxed directly, so a null DOMAIN_ADMIN_PRIVILEGE_STATUS throws
            // and aborts the caller's row update.
            AgentReinstallTaskUtil.domainAdminPrivilegeMap.put(serverAgent.getServerDomainName(), ((Boolean) row.get("DOMAIN_ADMIN_PRIVILEGE_STATUS")).booleanValue());
            dataObject.updateRow(row);
            CommonUtil.getPersistence().update(dataObject);
        }
    }

    /**
     * Sets the job status on the computer's install row by object GUID; with no row nothing
     * happens. INSTALL_UNINSTALL_STATUS is replaced only for a failure outside a ReInstall action,
     * and Status is a bundle key resolved through rb rather than display text.
     */
    public static void updateAgentJobStatus(ComputerAgent serverAgent, int jobStatus, String Status) {
        try {
            DataObject dataObject = DataObjectUtill.getDataObject("AUDAgentMSIDetails", "OBJECT_GUID", serverAgent.getServerObjectGuid(), 0);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getRow("AUDAgentMSIDetails");
                row.set("JOB_STATUS", jobStatus);
                if (AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_FAILURE.toValue() == jobStatus && !serverAgent.getActionName().equals("ReInstall")) {
                    row.set("INSTALL_UNINSTALL_STATUS", rb.getString(Status));
                }
                dataObject.updateRow(row);
                CommonUtil.getPersistence().update(dataObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records this server's agent build as the installed version, picking the Windows or Mac build
     * number from AgentStatusUpdate by the agent's Windows flag; a missing row is skipped.
     */
    public static void upgradeBuildNumber(ComputerAgent serverAgent) {
        try {
            DataObject dataObject = DataObjectUtill.getDataObject("AUDAgentMSIDetails", "OBJECT_GUID", serverAgent.getServerObjectGuid(), 0);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getRow("AUDAgentMSIDetails");
                row.set("INSTALLED_VERSION", serverAgent.getIsWindows() ? AgentStatusUpdate.agentBuildNumber : AgentStatusUpdate.macAgentBuildNumber);
                dataObject.updateRow(row);
                CommonUtil.getPersistence().update(dataObject);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests a new action only when the row's job is not pending; a row already pending keeps
     * its action and status, so a queued job is not overwritten by a second request.
     */
    public static void updateAgentAction(ComputerAgent serverAgent, int agentAction, long machineType) {
        try {
            DataObject dataObject = DataObjectUtill.getDataObject("AUDAgentMSIDetails", "OBJECT_GUID", serverAgent.getServerObjectGuid(), 0);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getRow("AUDAgentMSIDetails");
                // The cast unboxes JOB_STATUS, so a null value throws, is caught below, and leaves
                // the row unchanged.
                int jobStatus = (int) row.get("JOB_STATUS");
                if (jobStatus != AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PENDING.toValue()) {
                    row.set("AGENT_ACTION", agentAction);
                    row.set("JOB_STATUS", AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PENDING.toValue());
                    dataObject.updateRow(row);
                    CommonUtil.getPersistence().update(dataObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bulk form over computer ids: each fetched row whose MACHINE_TYPE_LONG shares at least one
     * bit with machineType gets the given status and action regardless of its current status. For
     * example, machineType 6 matches rows of type 2 or 4 but not 8. Declared to throw, but every
     * exception is caught and printed.
     */
    public static void updateAgentAction(ArrayList<Long> serverIds, int agentJobStatus, long machineType, int agentAction) throws Exception {
        try {
            DataObject dataObject = DataObjectUtill.getDataObject("AUDAgentMSIDetails", "COMPUTER_ID", serverIds.toArray(), 8);
            if (!dataObject.isEmpty()) {
                Iterator it = dataObject.getRows("AUDAgentMSIDetails");
                Row rw = null;
                while (it.hasNext()) {
                    rw = (Row) it.next();
                    long msiMachineType = (long) rw.get("MACHINE_TYPE_LONG");
                    if ((machineType & msiMachineType) != 0) {
                        rw.set("JOB_STATUS", agentJobStatus);
                        rw.set("AGENT_ACTION", agentAction);
                    }
                    // Rows that did not match are passed to updateRow unchanged; the single update
                    // call after the loop persists the whole batch.
                    dataObject.updateRow(rw);
                }
                CommonUtil.getPersistence().update(dataObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the given job status and action to rows whose machine type shares a bit with
     * machineType, exactly as the bulk updateAgentAction does; no rows are removed from the table.
     */
    public static void deleteAgentInstallPendingServer(ArrayList<Long> serverIds, int agentJobStatus, long machineType, int agentAction) throws Exception {
        try {
            DataObject dataObject = DataObjectUtill.getDataObject("AUDAgentMSIDetails", "COMPUTER_ID", serverIds.toArray(), 8);
            if (!dataObject.isEmpty()) {
                Iterator it = dataObject.getRows("AUDAgentMSIDetails");
                Row rw = null;
                while (it.hasNext()) {
                    rw = (Row) it.next();
                    long msiMachineType = (long) rw.get("MACHINE_TYPE_LONG");
                    if ((machineType & msiMachineType) != 0) {
                        rw.set("JOB_STATUS", agentJobStatus);
                        rw.set("AGENT_ACTION", agentAction);
                    }
                    dataObject.updateRow(rw);
                }
                CommonUtil.getPersistence().update(dataObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes, for the listed object GUIDs, only rows whose action is INSTALL and whose job failed
     * or is pending; successful installs and rows with any other action stay. A database error is
     * printed and the method returns normally.
     */
    public static void deleteAgentInstallPendingServer(ArrayList<String> objectGuidList) {
        try {
            Criteria criteria = DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "OBJECT_GUID", objectGuidList.toArray(), 8);
            criteria = criteria.and(DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "AGENT_ACTION", AgentInstallationStatus.INSTALL.toValue(), 0));
            // Install rows whose job either failed or is still pending
            Criteria jobStatusCriteria = DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "JOB_STATUS", AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_FAILURE.toValue(), 0);
            jobStatusCriteria = jobStatusCriteria.or(DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "JOB_STATUS", AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PENDING.toValue(), 0));
            // The OR group is joined with and, so the filter reads guid match AND install AND
            // (failure OR pending).
            criteria = criteria.and(jobStatusCriteria);
            CommonUtil.getPersistence().delete(criteria);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the agent's status, runs a SYNC_ALL_CONFIG job, then syncs file-share final path
     * names only when MachineTypeUtil finds the agent's machine type among the three listed types.
     * The steps run in order, and an exception in one skips the rest.
     */
    public static void updateAgentDetailsFromServer(ComputerAgent serverAgent) throws Exception {
        try {
            AgentStatusUpdate.getInstance().updateAgentStatus(serverAgent, true, false);
            AgentJobFactory.getInstance().runJob(AgentJobType.SYNC_ALL_CONFIG, serverAgent);
            Long machineType = Long.valueOf(serverAgent.getServerMachineType());
            if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{4L, 8L, 16384L}))) {
                SyncAgent.getInstance().syncFileShareFinalPathName(serverAgent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

   /**
    * Returns the ids from computerIdList whose event-read row has IS_AGENT equal to agentStatus,
    * so passing false lists computers without the agent. isDC selects the DC table keyed by
    * SCHEDULE_ID and wins over isWG, which selects the workgroup table; otherwise the computer
    * table is used. Errors are printed and whatever ids were collected is returned.
    */
   public static ArrayList<Long> checkAgentInstalled(ArrayList computerIdList, boolean isDC, boolean isWG, boolean agentStatus) {
        ArrayList<Long> agentComputerIdList = new ArrayList<Long>();
        try {
            if (isDC) {
                // This branch and the computer branch copy into a Long array, so any non-Long
                // element throws ArrayStoreException, which is caught and gives an empty list; the
                // workgroup branch passes a plain Object array.
                Criteria computerCriteria = DataObjectUtill.generateCriteria("AUDDCEventRead", "SCHEDULE_ID", computerIdList.toArray(new Long[computerIdList.size()]), 8);
                Criteria comAgentCriteria = computerCriteria.and(DataObjectUtill.generateCriteria("AUDDCEventRead", "IS_AGENT", agentStatus, 0));
                DataObject listObj = CommonUtil.getPersistence().get("AUDDCEventRead", comAgentCriteria);
                if (!listObj.isEmpty()) {
                    Iterator it = listObj.getRows("AUDDCEventRead");
                    Row rw = null;
                    int i = 0;
                    while (it.hasNext()) {
                        rw = (Row) it.next();
                        agentComputerIdList.add((Long) rw.get("SCHEDULE_ID"));
                    }
                }
            } else if (isWG) {
                Criteria computerCriteria = DataObjectUtill.generateCriteria("AUDWorkGroupEventRead", "COMPUTER_ID", computerIdList.toArray(), 8);
                Criteria comAgentCriteria = computerCriteria.and(DataObjectUtill.generateCriteria("AUDWorkGroupEventRead", "IS_AGENT", agentStatus, 0));
                DataObject listObj = CommonUtil.getPersistence().get("AUDWorkGroupEventRead", comAgentCriteria);
                if (!listObj.isEmpty()) {
                    Iterator it = listObj.getRows("AUDWorkGroupEventRead");
                    Row rw = null;
                    int i = 0;
                    while (it.hasNext()) {
                        rw = (Row) it.next();
                        agentComputerIdList.add((Long) rw.get("COMPUTER_ID"));
                    }
                }
            } else {
                Criteria computerCriteria = DataObjectUtill.generateCriteria("AUDComputerEventRead", "COMPUTER_ID", computerIdList.toArray(new Long[computerIdList.size()]), 8);
                Criteria comAgentCriteria = computerCriteria.and(DataObjectUtill.generateCriteria("AUDComputerEventRead", "IS_AGENT", agentStatus, 0));
                DataObject listObj = CommonUtil.getPersistence().get("AUDComputerEventRead", comAgentCriteria);
                if (!listObj.isEmpty()) {
                    Iterator it = listObj.getRows("AUDComputerEventRead");
                    Row rw = null;
                    int i = 0;
                    while (it.hasNext()) {
                        rw = (Row) it.next();
                        agentComputerIdList.add((Long) rw.get("COMPUTER_ID"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return agentComputerIdList;
    }
    
   /**
    * Asks the target machine's service about the agent and reports whether it runs for another
    * server. The map always holds AgentExist, false by default; it turns true, with ServerName
    * from checkADAPServerNameMatched, only when the reply has Error 0, Status 4 and no server-name
    * match. Any exception leaves the default.
    */
   public static HashMap<String, Object> isAgentAlreadyExist(ComputerAgent serverAgent){
        HashMap<String, Object> agentInstalledPropMap = new HashMap();
        agentInstalledPropMap.put("AgentExist",false);
        try{
            Hashtable<String, Object> agentStatus = ADHandler.queryService(serverAgent.getServerName(), serverAgent.getServerUserName(),serverAgent.getServerPassword(),"CalvoDexADAuditPlus -AgentService", serverAgent.getServerDomainName());
            agentlogger.log(Level.INFO, "Agent status is {0}", agentStatus);
            if(agentStatus.containsKey("Error")&&agentStatus.containsKey("Status")){
                Integer errorId = (Integer) agentStatus.get("Error");
                // Status is read only when Error is 0; any other error code keeps AgentExist
                // false.
                if(errorId == 0) {
                    Integer status = (Integer) agentStatus.get("Status");
                    if (status == 4){
                        HashMap<String, Object> serverNameMatchMap = ComputerAgentUtil.checkADAPServerNameMatched(serverAgent);
                        // Only a mismatch sets AgentExist; a match leaves it false, and a missing
                        // isServerMatched value throws on unboxing and is caught.
                        if(!(Boolean)serverNameMatchMap.get("isServerMatched")){
                            agentInstalledPropMap.put("AgentExist", true);
                            agentInstalledPropMap.put("ServerName", serverNameMatchMap.get("ServerName"));
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return agentInstalledPropMap;
    }

}
