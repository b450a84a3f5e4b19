/*
 * Retries agent install, uninstall and reinstall jobs recorded in AUDAgentMSIDetails, and cleans
 * up agents that belong to domains flagged as deleted. retryAgentInstallation selects the pending
 * or failed rows and passes each one to agentInstallAction, which sends it to the DC, WG or
 * general install helper. updateAgentInstallaUninstallTable then raises the row's retry count, and
 * once the count passes agentRetryJobCount it either deletes the agent or resets its action.
 * uninstallAgentForDeletedDomain uninstalls agents of deleted domains using the credentials stored
 * for each domain, then drops domain rows that have no agents left.
 * updateReaddedDomainCredentialsInAgentConfig clears the deleted flag when a domain comes back,
 * and row deletions are mirrored in the in-memory ComputerAgentUtil.agentUUID map.
 */
package com.adventnet.sym.adsm.auditing.server.agent.install;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentInstallationStatus;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.macos.install.MacOsAgentUninstallTask;
import com.adventnet.sym.adsm.auditing.server.agent.uninstall.AgentUninstallTask;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentInstallRetryUtil {

    /**
     * Job states use the distinct values 1, 2, 4 and 8, and the retry query below matches the
     * stored JOB_STATUS against these values.
     */
    public enum AgentJobStatus {

        AGENT_JOB_PENDING("adap.agent.job.pending", 1),
        AGENT_JOB_PROGRESS("adap.agent.job.progress", 2),
        AGENT_JOB_SUCCESS("adap.agent.job.success", 4),
        AGENT_JOB_FAILURE("adap.agent.job.failure", 8);

        private String i18nString;
        private Integer value;

        private AgentJobStatus(String i18nString, Integer value) {
            this.i18nString = i18nString;
            this.value = value;
        }

        public String toString() {
            return this.i18nString;
        }

        public Integer toValue() {
            return this.value;
        }

        /**
         * Finds the label by a linear scan of the values; an unmatched id, including null, falls
         * back to the not-installed key instead of throwing, so 4 yields the success key while 3
         * yields the not-installed key.
         */
        public static String getI18nString(Integer id) {
            for (AgentJobStatus status : AgentJobStatus.values()) {
                if (status.value.equals(id)) {
                    return status.i18nString;
                }
            }
            return "adap.agent.status.not_installed";
        }
    }

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE once, and only when getInstance
     * first touches this nested class.
     */
    private static class SingletonHolder {

        public static final AgentInstallRetryUtil INSTANCE = new AgentInstallRetryUtil(); 
    }

    public static AgentInstallRetryUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static Logger agentLogger = Logger.getLogger("AgentLogger");
    /**
     * Read once at class load; Long.parseLong throws NumberFormatException when the parameter is
     * null or not numeric, which makes class initialization fail.
     */
    public static Long agentRetryJobCount = Long.parseLong(AgentUtil.getAgentSystemParams("AGENT_RETRY_JOB_COUNT"));

    public static Boolean retryAgentInstallation() {
        Boolean isSynched = false;
        try {
            // Selects rows where the action is INSTALL or UNINSTALL and the job status is FAILURE
            // or PENDING, so rows that are in progress or have succeeded are not retried.
            Criteria criteria = DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "AGENT_ACTION", AgentInstallationStatus.INSTALL.toValue(), QueryConstants.EQUAL);
            criteria = criteria.or(DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "AGENT_ACTION", AgentInstallationStatus.UNINSTALL.toValue(), QueryConstants.EQUAL));
            Criteria criteria1 = DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "JOB_STATUS", AgentJobStatus.AGENT_JOB_FAILURE.toValue(), QueryConstants.EQUAL);
            criteria1 = criteria1.or(DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "JOB_STATUS", AgentJobStatus.AGENT_JOB_PENDING.toValue(), QueryConstants.EQUAL));
            criteria = criteria.and(criteria1);
            DataObject agentObj = DataObjectUtill.getDataObjectFromCriteria("AUDAgentMSIDetails", criteria);
            if (!agentObj.isEmpty()) {
                Iterator it = agentObj.getRows("AUDAgentMSIDetails");
                Row rw = null;
                while (it.hasNext()) {
                    rw = (Row) it.next();
                    String objectGuid = (String) rw.get("OBJECT_GUID");
                    Long machineType = (Long) rw.get("MACHINE_TYPE_LONG");
                    Integer actionID = (Integer) rw.get("AGENT_ACTION");
                    // agentInstallAction catches its own exceptions, so one failing agent does not
                    // stop the loop over the remaining rows.
                    agentInstallAction(objectGuid, actionID, machineType);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isSynched;
    }

    /**
     * Classifies the machine, maps the stored action to an action string, runs it and then records
     * the attempt; uninstall and reinstall rows pass needDeleteRow false so they are reset rather
     * than deleted at the retry limit, while any other action is deleted.
     */
    private static void agentInstallAction(String objectGuid, Integer actionID, Long machineType) {
        boolean isDC = false, isWG = false;
        Boolean needDeleteRow = true;
        try {
            // If both machine-type checks match, the DC branch wins in the dispatch below.
            if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{1L, 2L}))) {
                isDC = true;
            }
            if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{4194304L, 8388608L}))) {
                isWG = true;
            }
            ArrayList<String> objectGuidList = new ArrayList<String>();
            objectGuidList.add(objectGuid);
            // The lookup takes a list, so the single GUID is wrapped in a one-element list first.
            ArrayList<Long> computerIdList = AgentUtil.getComputerIdFromObjectGuid(objectGuidList, isDC, isWG);
            // Any action id outside the uninstall and reinstall groups, INSTALL among them,
            // defaults to an install attempt.
            String action = "installAgent";
            if (AgentInstallationStatus.UNINSTALLATION_FAILED.toValue().equals(actionID) || AgentInstallationStatus.UNINSTALL.toValue().equals(actionID)) {
                action = "uninstallAgent";
                needDeleteRow = false;
            } else if (AgentInstallationStatus.RE_INSTALL_UPGRADE_FAILURE.toValue().equals(actionID) || AgentInstallationStatus.RE_INSTALL_UPGRADE.toValue().equals(actionID)) {
                action = "reInstallAgent";
                needDeleteRow = false;
            }
            if (isDC) {
                AgentInstallUninstallUtil.installUninstallAgentForDc(computerIdList, machineType.toString(), action);
            } else if (isWG) {
                AgentInstallUninstallUtil.installUninstallAgentForWg(computerIdList, machineType.toString(), action);
            } else {
                AgentInstallUninstallUtil.installUninstallAgent(computerIdList, machineType.toString(), action);
            }
            // Reached only if the dispatch did not throw; when it throws, this pass does not count
            // toward the retry limit.
            updateAgentInstallaUninstallTable(objectGuid, needDeleteRow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raises RETRY_COUNT by one and stamps LAST_TRIED_TIME on the row for this GUID; the limit
     * branch runs when the new count is strictly greater than agentRetryJobCount, so with a limit
     * of 3 a stored count of 3 becomes 4 and triggers it on the fourth recorded attempt.
     */
    public static Boolean updateAgentInstallaUninstallTable(String objectGuid, Boolean needDeleteRow) {
        Boolean isUpdated = false;
        try {
            Criteria agentCriteria1 = new Criteria(Column.getColumn("AUDAgentMSIDetails", "OBJECT_GUID"), objectGuid, QueryConstants.EQUAL);
            DataObject agentInstallDobj = CommonUtil.getPersistence().get("AUDAgentMSIDetails", agentCriteria1);
            if (!agentInstallDobj.isEmpty()) {
                Row row = agentInstallDobj.getRow("AUDAgentMSIDetails");
                // A null RETRY_COUNT fails when unboxed, and the exception is caught below,
                // leaving the row unchanged.
                Long retryCount = (Long) row.get("RETRY_COUNT");
                retryCount = retryCount + 1;
                row.set("RETRY_COUNT", retryCount);
                row.set("LAST_TRIED_TIME", System.currentTimeMillis());
                if (retryCount > agentRetryJobCount) {
                    if (needDeleteRow) {
                        agentLogger.log(Level.INFO, "Agent " + (String) row.get("AGENT_NAME") + " deleted from retry action.Because it exceeds retry count : " + retryCount);
                        // When cached computer properties exist for this domain and agent name,
                        // they are marked as no longer having an agent.
                        HashMap prop = EventDataUtil.getComputerProperties(row.get("DOMAIN_NAME").toString(), row.get("AGENT_NAME").toString());
                        if (prop != null) {
                            prop.put("IS_AGENT", false);
                        }
                        CommonUtil.getPersistence().delete(agentCriteria1);
                        // Keeps the in-memory GUID map in step with the deleted agent row.
                        com.adventnet.sym.adsm.auditing.server.agent.ComputerAgentUtil.agentUUID.remove(objectGuid);
                        // Also remove the server from the SM table
                        Criteria criteria = DataObjectUtill.generateCriteria("AUDSMServerDetails", "OBJECT_GUID", objectGuid, QueryConstants.EQUAL);
                        CommonUtil.getPersistence().delete(criteria);
                        agentLogger.log(Level.INFO, "Delete Server : SM table " + (String) row.get("AGENT_NAME") + " : objectGUID :" + objectGuid);
                    } else {
                        // Instead of being deleted, the row's action becomes INSTALLATION_SUCCESS
                        // and its count restarts from 0.
                        row.set("AGENT_ACTION", AgentInstallationStatus.INSTALLATION_SUCCESS.toValue());
                        row.set("RETRY_COUNT", 0);
                        agentLogger.log(Level.INFO, "Agent uninstall action retry reached max count reached for server :" + (String) row.get("AGENT_NAME") + ".So action and count changed as successfully installed");
                    }
                }
                // Runs on every path through the branch above, so an attempt under the limit still
                // saves the raised count and timestamp.
                agentInstallDobj.updateRow(row);
                CommonUtil.getPersistence().update(agentInstallDobj);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isUpdated;
    }

    /**
     * Any exception thrown inside the body ends the whole pass, and the rows not yet processed
     * wait for a later call.
     */
    public static void uninstallAgentForDeletedDomain() {
        try {
            boolean isDC = false, isWG = false;
            ArrayList<String> deletedDomainList = getDeletedDomainList();
            // Matches agent rows against the full list of deleted domain names in a single query.
            DataObject dataObject = DataObjectUtill.getDataObject("AUDAgentMSIDetails", "DOMAIN_NAME", deletedDomainList.toArray(), 8);
            if (!dataObject.isEmpty()) {
                Iterator it = dataObject.getRows("AUDAgentMSIDetails");
                Row rw = null;
                while (it.hasNext()) {
                    rw = (Row) it.next();
                    // The flags are reset for each row so that one agent's machine type cannot
                    // carry over to the next.
                    isDC = false;
                    isWG = false;
                    String agentName = (String) rw.get("AGENT_NAME");
                    String objectGuid = (String) rw.get("OBJECT_GUID");
                    Long machineType = (Long) rw.get("MACHINE_TYPE_LONG");
                    if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{1L, 2L}))) {
                        isDC = true;
                    }
                    if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{4194304L, 8388608L}))) {
                        isWG = true;
                    }
                    ComputerAgent serverAgent = new ComputerAgent(objectGuid, isDC, isWG, "guid");
                    serverAgent.setActionName("uninstall");
                    // Takes the user name and password stored for the agent's domain; when no
                    // configuration row exists, the agent keeps the credentials it already had.
                    setDeletedServerCredential(serverAgent, serverAgent.getServerDomainName());
                    String uninstallStatus = null;
                    // Agents that are not Windows go to the macOS uninstall task.
                    if (serverAgent.getIsWindows()) {
                        uninstallStatus = AgentUninstallTask.uninstall(serverAgent);
                    } else {
                        uninstallStatus = MacOsAgentUninstallTask.uninstall(serverAgent);
                    }
                    // Only this exact status string, ignoring case, counts as success; any other
                    // value, including null, is logged as a failure and the row is kept.
                    if ("adap_admin_gina_uninstall_success".equalsIgnoreCase(uninstallStatus)) {
                        agentLogger.log(Level.INFO, "Agent Successfully UnInstalled for server through schedule (Deleted domain) : {0}", agentName);
                        Criteria criteria = DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "OBJECT_GUID", serverAgent.getServerObjectGuid(), QueryConstants.EQUAL);
                        CommonUtil.getPersistence().delete(criteria);
                        ComputerAgentUtil.agentUUID.remove(serverAgent.getServerObjectGuid());
                    } else {
                        agentLogger.log(Level.INFO, "Agent UnInstallation Failed for server through schedule (Deleted domain) : {0}", agentName);
                    }
                    // After a successful uninstall the row is already gone, so the lookup here
                    // finds nothing; after a failed one the attempt counts, and with needDeleteRow
                    // true the agent is removed once the limit is exceeded.
                    updateAgentInstallaUninstallTable(objectGuid, true);

                }
            }
            // A domain's configuration row is removed only once no agent rows remain for it, so
            // domains whose uninstalls failed stay in place for the next run.
            if (!deletedDomainList.isEmpty()) {
                for (int i = 0; i < deletedDomainList.size(); i++) {
                    DataObject msiObject = DataObjectUtill.getDataObject("AUDAgentMSIDetails", "DOMAIN_NAME", deletedDomainList.get(i), QueryConstants.EQUAL);
                    if (msiObject.isEmpty()) {
                        Criteria criteria = DataObjectUtill.generateCriteria("AUDAgentDomainConfiguration", "DOMAIN_NAME", deletedDomainList.get(i), QueryConstants.EQUAL);
                        CommonUtil.getPersistence().delete(criteria);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the DOMAIN_NAME of every configuration row whose IS_DOMAIN_DELETED is true, and
     * returns an empty list when there are none.
     */
    private static ArrayList<String> getDeletedDomainList() throws Exception {
        ArrayList<String> deletedDomainList = new ArrayList<String>();
        DataObject dataObject = DataObjectUtill.getDataObject("AUDAgentDomainConfiguration", "IS_DOMAIN_DELETED", true, QueryConstants.EQUAL);
        if (!dataObject.isEmpty()) {
            Iterator it = dataObject.getRows("AUDAgentDomainConfiguration");
            Row rw = null;
            while (it.hasNext()) {
                rw = (Row) it.next();
                deletedDomainList.add((String) rw.get("DOMAIN_NAME"));
            }
        }
        return deletedDomainList;
    }

    /**
     * Query errors are passed on to the caller, and with no matching row the agent is left as it
     * was.
     */
    public static void setDeletedServerCredential(ComputerAgent serverAgent, String domainName) throws Exception {
        DataObject dataObject = DataObjectUtill.getDataObject("AUDAgentDomainConfiguration", "DOMAIN_NAME", domainName, QueryConstants.EQUAL);
        if (!dataObject.isEmpty()) {
            Row row = dataObject.getRow("AUDAgentDomainConfiguration");
            serverAgent.setServerUserName((String) row.get("USER_NAME"));
            serverAgent.setServerPassword((String) row.get("PASSWORD"));
        }
    }

    /**
     * Applies only to domains still flagged deleted, copying the current credentials from
     * ADSMDomainConfiguration and clearing the flag.
     */
    public static void updateReaddedDomainCredentialsInAgentConfig(String domainName) {
        try {
            DataObject dataObject = DataObjectUtill.getDataObject("AUDAgentDomainConfiguration", "DOMAIN_NAME", domainName, QueryConstants.EQUAL);
            if (!dataObject.isEmpty()) {
                Row agentDomainRow = dataObject.getRow("AUDAgentDomainConfiguration");
                // A null IS_DOMAIN_DELETED fails when unboxed, and the exception is caught below.
                boolean isDeleted = (Boolean) agentDomainRow.get("IS_DOMAIN_DELETED");
                if (isDeleted) {
                    DataObject domainObject = DataObjectUtill.getDataObject("ADSMDomainConfiguration", "DOMAIN_NAME", domainName, QueryConstants.EQUAL);
                    // If the domain is missing from ADSMDomainConfiguration, the flag stays set
                    // and the deleted-domain cleanup still covers it.
                    if (!domainObject.isEmpty()) {
                        Row domainRow = domainObject.getRow("ADSMDomainConfiguration");
                        String userName = (String) domainRow.get("USER_NAME");
                        String password = (String) domainRow.get("PASSWORD");
                        // Credentials are copied only when both values are non-empty; otherwise
                        // the stored ones are kept, but the deleted flag is cleared anyway.
                        if (userName != null && !userName.isEmpty() && password != null && !password.isEmpty()) {
                            agentDomainRow.set("USER_NAME", userName);
                            agentDomainRow.set("PASSWORD", password);
                        }
                        agentDomainRow.set("IS_DOMAIN_DELETED", false);
                        dataObject.updateRow(agentDomainRow);
                        CommonUtil.getPersistence().update(dataObject);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
