/*
 * Schedules and runs agent reinstall or upgrade jobs for monitored servers. Static helpers mark
 * rows in AUDAgentMSIDetails and the NEED_TO_UPGRADE_AGENT parameter, then list the OBJECT_GUIDs
 * that need work: either rows left pending, or installed rows whose version is compared with the
 * current Windows or Mac build number. The three list-driven methods match those GUIDs against the
 * domain controller, workgroup or other-server event-read tables and hand one RE_INSTALL_UPGRADE
 * job per matching row to the job factory. Each job runs callJob on an instance of this class,
 * which picks the per-agent method by the agent's DC and workgroup flags. That method posts
 * progress, runs the install and records success or failure, so the agent's action name must be
 * set before the job runs.
 */
package com.adventnet.sym.adsm.auditing.server.agent.install;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentInstallationStatus;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.job.AgentJobFactory;
import com.adventnet.sym.adsm.auditing.server.agent.job.AgentJobMgr;
import com.adventnet.sym.adsm.auditing.server.agent.job.AgentJobType;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentStatusUpdate;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Job object for one agent; the static methods below build the lists and the agents that end up
 * wrapped in instances of it.
 */
public class AgentReinstallTask extends AgentJobMgr
{

    private static Logger logger = Logger.getLogger("AgentLogger");
    /**
     * Shared bundle for every user-facing message here; install result strings are also looked up
     * in it as keys.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    /**
     * Read once when the class loads; Boolean.parseBoolean yields false for null or for any value
     * other than "true" in any letter case.
     */
    public static boolean needAutoUpgrade = Boolean.parseBoolean(AgentUtil.getAgentSystemParams("SUPPORT_FOR_AUTO_UPGRADE"));

    /**
     * The agent is stored in the inherited serverAgent field, which callJob reads later, so it
     * must carry its action name and DC/workgroup flags before the job runs.
     */
    public AgentReinstallTask(ComputerAgent serverAgent){
        super(AgentJobType.RE_INSTALL_UPGRADE);
        this.serverAgent = serverAgent;
    }

    @Override
    public HashMap<String, Object> callJob()
    {
        // STATUS is put in as an empty string and no path below changes it, so callers always get
        // the same one-entry map.
        HashMap<String, Object> installMap = new HashMap<String, Object>();
        installMap.put("STATUS", "");
        try {
            // The DC flag is checked first, so an agent flagged as both DC and workgroup takes the
            // DC path.
            if(serverAgent.getServerIsDC()){
                reInstallUpgradeAgentThreadForDC(serverAgent);
            }
            else if(serverAgent.getServerIsWG()){
                reInstallUpgradeAgentThreadForWG(serverAgent);
            }
            else{
                reInstallUpgradeAgentThread(serverAgent);
            }
        } catch (Exception e) {
            // Any failure in the chosen path, including a null action name reaching equals, is
            // printed here and not passed on.
            e.printStackTrace();
        }
        return installMap;
    }
/**
 * Method to reinstall the agent others than Domain Controller
 * @param serverAgent
 * @throws Exception
 */
    public static void reInstallUpgradeAgentThread(ComputerAgent serverAgent) throws Exception{
        boolean success = false;
        String installUninstallStatus = null;
        String actionName = serverAgent.getActionName();
        String actionString = null;
        // actionName keeps the caller's value for the whole method, so after an upgrade renames
        // the agent's action, the status update further down still sees "Upgrade".
        if(actionName.equals("ReInstall")){
            actionString = "adap.agent.status.reinstalling_agent";
        }
        else if(actionName.equals("Upgrade")){
            // The install step runs with the agent's action set to "ReInstall" even for an
            // upgrade; only the progress text and the status key differ.
            serverAgent.setActionName("ReInstall");
            actionString = "adap.agent.status.upgrading_agent";
        }
        logger.log(Level.INFO, "Going to reinstall/upgrade agent for server :: {0}",serverAgent.getServerName());

        // The build number sent depends on the platform, Windows or Mac. The agent that comes back
        // replaces the local reference, so the later steps use it.
        serverAgent = AgentInstallTaskUtil.addAgetMsiDetails(serverAgent, AgentInstallationStatus.RE_INSTALL_UPGRADE.toValue(), serverAgent.getIsWindows() ? AgentStatusUpdate.agentBuildNumber : AgentStatusUpdate.macAgentBuildNumber,false);
        // The two trailing false flags are the non-DC, non-workgroup pairing; the DC and workgroup
        // variants pass true in the first and second slot.
        AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<Long>(Arrays.asList(serverAgent.getServerId())),rb.getString(actionString),false,false);
        // The job is marked in progress before the install starts, so a long install shows up as
        // running rather than pending.
        AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PROGRESS.toValue(), rb.getString(actionString));
        // install returns a resource key, not a boolean; the same key is both checked for success
        // and shown as the final progress message.
        installUninstallStatus = AgentInstallTask.install(serverAgent);
        // Only the two success keys count as success, compared ignoring case; every other returned
        // key, including an error key, takes the failure branch.
        success = "adap_admin_gina_install_success".equalsIgnoreCase(installUninstallStatus) || "adap_admin_gina_reinstall_success".equalsIgnoreCase(installUninstallStatus);
        // An action name other than the two expected values skips the installation status update
        // entirely.
        if(actionName.equals("ReInstall")) {
            AgentStatusUpdate.updateInstallationStatus(serverAgent, "reInstallAgent", success);
        }else if(actionName.equals("Upgrade")) {
            AgentStatusUpdate.updateInstallationStatus(serverAgent, "upgradeAgent", success);
        }
        // The final progress text is posted whether the install succeeded or failed, before the
        // job status is settled.
        AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<Long>(Arrays.asList(serverAgent.getServerId())), rb.getString(installUninstallStatus), false, false);
        if (success) {
            // Agent details are refreshed from the server before the job is marked successful, so
            // readers of the success status see the new details.
            AgentInstallTaskUtil.updateAgentDetailsFromServer(serverAgent);
            AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_SUCCESS.toValue(), rb.getString(installUninstallStatus));
            // The stored build number is raised last, only after success, so a failed run still
            // counts as out of date.
            AgentInstallTaskUtil.upgradeBuildNumber(serverAgent);
        } else {
            // On failure the build number is left unchanged, so the version checks in this class
            // can select the agent again.
            AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_FAILURE.toValue(), rb.getString(installUninstallStatus));
        }
    }
/**
 * Method to reinstall the agent Workgroup server
 * @param serverAgent
 * @throws Exception
 */
    public static void reInstallUpgradeAgentThreadForWG(ComputerAgent serverAgent) throws Exception {
        boolean success = false;
        String installUninstallStatus = null;
        String actionName = serverAgent.getActionName();
        String actionString = null;
        if(actionName.equals("ReInstall")){
            actionString = "adap.agent.status.reinstalling_agent";
        }
        else if(actionName.equals("Upgrade")){
            serverAgent.setActionName("ReInstall");
            actionString = "adap.agent.status.upgrading_agent";
        }
        logger.log(Level.INFO, "Going to reinstall/upgrade agent for server :: {0}",serverAgent.getServerName());

        // The returned agent is not kept here; the steps below keep using the agent passed in.
        AgentInstallTaskUtil.addAgetMsiDetails(serverAgent, AgentInstallationStatus.RE_INSTALL_UPGRADE.toValue(), serverAgent.getIsWindows() ? AgentStatusUpdate.agentBuildNumber : AgentStatusUpdate.macAgentBuildNumber,false);
        // A true in the second flag marks these ids as workgroup computers when the progress text
        // is stored.
        AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<Long>(Arrays.asList(serverAgent.getServerId())),rb.getString(actionString),false,true);
        AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PROGRESS.toValue(), rb.getString(actionString));
        installUninstallStatus = AgentInstallTask.install(serverAgent);
        success = "adap_admin_gina_install_success".equalsIgnoreCase(installUninstallStatus) || "adap_admin_gina_reinstall_success".equalsIgnoreCase(installUninstallStatus);
        if(actionName.equals("ReInstall")) {
            AgentStatusUpdate.updateInstallationStatus(serverAgent, "reInstallAgent", success);
        }else if(actionName.equals("Upgrade")) {
            AgentStatusUpdate.updateInstallationStatus(serverAgent, "upgradeAgent", success);
        }
        // Uses the same workgroup flag pairing as the progress update made before the install.
        AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<Long>(Arrays.asList(serverAgent.getServerId())), rb.getString(installUninstallStatus), false, true);
        if (success) {
            AgentInstallTaskUtil.updateAgentDetailsFromServer(serverAgent);
            AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_SUCCESS.toValue(), rb.getString(installUninstallStatus));
            AgentInstallTaskUtil.upgradeBuildNumber(serverAgent);
        } else {
            AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_FAILURE.toValue(), rb.getString(installUninstallStatus));
        }
    }
/**
 * Method to reinstall the agent Domain Controller
 * @param serverAgent
 * @throws Exception
 */
    public static void reInstallUpgradeAgentThreadForDC(ComputerAgent serverAgent) throws Exception {
        String installUninstallStatus = null;
        boolean success = false;
        String actionName = serverAgent.getActionName();
        String actionString = null;
        if(actionName.equals("ReInstall")){
            actionString = "adap.agent.status.reinstalling_agent";
        }
        else if(actionName.equals("Upgrade")){
            serverAgent.setActionName("ReInstall");
            actionString = "adap.agent.status.upgrading_agent";
        }
        logger.log(Level.INFO, "Going to reinstall/upgrade agent for server :: {0}",serverAgent.getServerName());

        // Always sends the Windows build number; the Mac choice made in the other two variants is
        // not made for domain controllers.
        AgentInstallTaskUtil.addAgetMsiDetails(serverAgent, AgentInstallationStatus.RE_INSTALL_UPGRADE.toValue(), AgentStatusUpdate.agentBuildNumber, false);
        // A true in the first flag marks the id as a domain controller when the progress text is
        // stored.
        AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<Long>(Arrays.asList(serverAgent.getServerId())),rb.getString(actionString),true,false);
        AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PROGRESS.toValue(), rb.getString(actionString));
        installUninstallStatus = AgentInstallTask.install(serverAgent);
        success = "adap_admin_gina_install_success".equalsIgnoreCase(installUninstallStatus) || "adap_admin_gina_reinstall_success".equalsIgnoreCase(installUninstallStatus);
        if(actionName.equals("ReInstall")) {
            AgentStatusUpdate.updateInstallationStatus(serverAgent, "reInstallAgent", success);
        }else if(actionName.equals("Upgrade")) {
            AgentStatusUpdate.updateInstallationStatus(serverAgent, "upgradeAgent", success);
        }
        // Posted on both outcomes; on success the branch below posts the same text once more.
        AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<Long>(Arrays.asList(serverAgent.getServerId())), rb.getString(installUninstallStatus), true, false);
        if (success) {
            AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<Long>(Arrays.asList(serverAgent.getServerId())), rb.getString(installUninstallStatus), true, false);
            AgentInstallTaskUtil.updateAgentDetailsFromServer(serverAgent);
            AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_SUCCESS.toValue(), rb.getString(installUninstallStatus));
            AgentInstallTaskUtil.upgradeBuildNumber(serverAgent);
        } else {
            AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_FAILURE.toValue(), rb.getString(installUninstallStatus));
        }
    }
/**
 * Method to set NEED_TO_UPGRADE_AGENT flag and AGENT_ACTION in AUDAgentMSIDetails
 * @param isReinstallNeed
 */
    public static void setAgentReinstallFlag(boolean isReinstallNeed)
    {
        try {
            // Only a true request touches agent rows; false changes just the system parameter
            // below.
            if (isReinstallNeed) {
                // Selects every row whose INSTALL_STATUS is true, so only installed agents are
                // queued.
                DataObject dataObject = DataObjectUtill.getDataObject("AUDAgentMSIDetails", "INSTALL_STATUS", true,0);
                if(!dataObject.isEmpty()){
                    Iterator<?> it = dataObject.getRows("AUDAgentMSIDetails");
                    Row msiRow = null;
                    while (it.hasNext()) {
                        msiRow = (Row) it.next();
                        // AGENT_ACTION plus a pending JOB_STATUS is exactly the pair that
                        // agentReinstallServerList filters on, so the rows queued here are the
                        // ones it returns.
                        msiRow.set("AGENT_ACTION", AgentInstallationStatus.RE_INSTALL_UPGRADE.toValue());
                        msiRow.set("JOB_STATUS",AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PENDING.toValue());
                        dataObject.updateRow(msiRow);
                    }
                    // All changed rows are saved in one update call after the loop, not one call
                    // per row.
                    CommonUtil.getPersistence().update(dataObject);
                }
            }

            /* Set NEED_TO_UPGRADE_AGENT flag in AgentSystemParams table */
            DataObject dataObject = DataObjectUtill.getDataObject("AgentSystemParams", "PARAM_NAME", "NEED_TO_UPGRADE_AGENT",0);
            Row paramsRow = dataObject.getRow("AgentSystemParams");
            // The flag is written as the text "true" or "false", so readers must parse the string
            // value.
            if (isReinstallNeed) {
                paramsRow.set("PARAM_VALUE", "true");
            } else {
                paramsRow.set("PARAM_VALUE", "false");
            }
            // The parameter row is updated in place; the code does not add one if it is absent.
            dataObject.updateRow(paramsRow);
            CommonUtil.getPersistence().update(dataObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
/**
 * Method to get the list of servers whose AGENT_ACTION is RE_INSTALL_UPGRADE
 * @return agentModeList
 */
    public static List<String> agentReinstallServerList(){
        List<String> agentModeList = new ArrayList<String>();
        try {
            // Rows must match both the reinstall/upgrade action and the pending job status; a row
            // whose job already ran or failed is left out.
            Criteria criteria = DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "AGENT_ACTION",AgentInstallationStatus.RE_INSTALL_UPGRADE.toValue(), 0);
            criteria = criteria.and(DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "JOB_STATUS", AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PENDING.toValue(), 0));
            DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDAgentMSIDetails", criteria);
            if(!dataObject.isEmpty()){
                    Iterator<?> it = dataObject.getRows("AUDAgentMSIDetails");
                    Row msiRow = null;
                    while (it.hasNext()) {
                        msiRow = (Row) it.next();
                        // The list keeps the order in which the rows come back; no ordering is
                        // imposed here.
                        agentModeList.add((String)msiRow.get("OBJECT_GUID"));
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty both when nothing is pending and when the lookup throws, so callers cannot tell
        // the two apart.
        return agentModeList;
    }
/**
 * Method to get the list of installed servers whose installed version differs from the current agent build number
 * @return
 */
    public static List<String> reinstallAgentServerList(){
        List<String> agentReinstallList = new ArrayList<String>();
        try{
            // Only agents in domains returned by this call are considered, so an empty list of
            // domains can leave nothing to upgrade.
            ArrayList<Object> privilegedDomainList = AgentReinstallTaskUtil.getDomainAdminPrivilegedDomain();
            // Installed agents in the privileged domains; this base filter is ANDed into both the
            // Mac and the Windows query below.
            Criteria buildNumberCriteria = DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "INSTALL_STATUS", true, 0);
            buildNumberCriteria = buildNumberCriteria.and(DataObjectUtill.generateCriteria("AUDAgentMSIDetails","DOMAIN_NAME",privilegedDomainList.toArray(), 8));
            SelectQuery macQuery = new SelectQueryImpl(Table.getTable("AUDAgentMSIDetails"));
            Criteria macBuildCriteria = DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "IS_MAC", true, 0);
            // The Mac build number is read fresh from the system parameters here, while
            // checkAgentInstalledVersionStatus uses the cached fields on AgentStatusUpdate.
            macBuildCriteria = macBuildCriteria.and(DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "INSTALLED_VERSION", AgentUtil.getAgentSystemParams("MAC_AGENT_BUILD_NUMBER"), 1));
            macBuildCriteria = macBuildCriteria.and(buildNumberCriteria);
            macQuery.addSelectColumn(Column.getColumn("AUDAgentMSIDetails", "OBJECT_GUID"));
            macQuery.setCriteria(macBuildCriteria);
            // The Windows query repeats the Mac one with IS_MAC false and the Windows build
            // number, so each agent is compared only with its own platform's number.
            SelectQuery winQuery = new SelectQueryImpl(Table.getTable("AUDAgentMSIDetails"));
            Criteria winBuildCriteria = DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "IS_MAC", false, 0);
            winBuildCriteria = winBuildCriteria.and(DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "INSTALLED_VERSION", AgentUtil.getAgentSystemParams("AGENT_BUILD_NUMBER"), 1));
            winBuildCriteria = winBuildCriteria.and(buildNumberCriteria);
            winQuery.addSelectColumn(Column.getColumn("AUDAgentMSIDetails", "OBJECT_GUID"));
            winQuery.setCriteria(winBuildCriteria);
            // The two queries only return OBJECT_GUID, so they can be joined into one union and
            // run over a single connection.
            UnionQueryImpl impl = new UnionQueryImpl(macQuery, winQuery, false);
            Connection con = null;
            DataSet ds = null;
            try{
                con = RelationalAPI.getInstance().getConnection();
                ds = RelationalAPI.getInstance().executeQuery(impl, con);
                while(ds.next())
                    agentReinstallList.add((String) ds.getValue("OBJECT_GUID"));
            }
            finally{
                // The data set is closed before its connection, whether or not the read loop
                // finished.
                ds.close();
                con.close();
            }
        }
        catch (Exception ex){
                ex.printStackTrace();
        }
        // Any failure, including one from the query, is printed and yields whatever GUIDs were
        // collected before it.
        return agentReinstallList;
            }
/**
 * Method to check among the list of servers passed and return those whose installed version differs from the current agent build number
 * @param agentGuidList
 * @return
 */
    public static ArrayList<String> checkAgentInstalledVersionStatus(ArrayList<String> agentGuidList) {
        ArrayList<String> agentReinstallList = new ArrayList<String>();
        try{
        // Limits the result to the GUIDs given; a GUID with no AUDAgentMSIDetails row is simply
        // absent from the output.
        Criteria guidCriteria = DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "OBJECT_GUID", agentGuidList.toArray(),8);
        // Each platform criterion joins the IS_MAC value and the version test with "and"; the int
        // array holds one comparison code per column.
        Criteria macCriteria = DataObjectUtill.generateSingleTableMultipleCriteria("AUDAgentMSIDetails", new String[]{"IS_MAC", "INSTALLED_VERSION"}, new Object[]{true,AgentStatusUpdate.macAgentBuildNumber}, new int[]{0,1}, "and");
        Criteria winCriteria = DataObjectUtill.generateSingleTableMultipleCriteria("AUDAgentMSIDetails", new String[]{"IS_MAC", "INSTALLED_VERSION"}, new Object[]{false,AgentStatusUpdate.agentBuildNumber}, new int[]{0,1}, "and");
        // The OR means a Mac row is tested only against the Mac build number and a Windows row
        // only against the Windows one; a Mac agent that happens to carry the Windows number is
        // still judged by the Mac number.
        Criteria buildNumberCriteria = macCriteria.or(winCriteria);
        // The GUID filter is ANDed onto the whole OR, so it applies to both platform branches.
        buildNumberCriteria = buildNumberCriteria.and(guidCriteria);
        DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDAgentMSIDetails", buildNumberCriteria);
            if (!dataObject.isEmpty()) {
                Iterator<Row> iterator = dataObject.getRows("AUDAgentMSIDetails");
                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    agentReinstallList.add((String)row.get("OBJECT_GUID"));
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        // Returned in row order, which need not follow the order of agentGuidList.
        return agentReinstallList;
    }
/**
 * Method to reinstall/upgrade the agent
 */
    public static void reinstallAgentForOlderVersion() {
        // The cast holds because reinstallAgentServerList builds an ArrayList.
        ArrayList<String> agentModeList = (ArrayList<String>) reinstallAgentServerList();
        // The same full list goes to all three methods; each only finds the GUIDs present in its
        // own event-read table, so a server is queued by the one whose table holds it.
        reinstallUpgradeAgent(agentModeList, "Upgrade");
        reinstallUpgradeAgentForDC(agentModeList, "Upgrade");
        reinstallUpgradeAgentForWG(agentModeList, "Upgrade");
    }
/**
 * Method to reinstall or upgrade agent for Domain Controller
 * @param agentModeList
 * @param actionName
 */
    public static void reinstallUpgradeAgentForDC(ArrayList<String> agentModeList,String actionName) {
        // An empty list skips everything, including the progress update.
        if ( !agentModeList.isEmpty()) {
            try{
                // The flags true,false ask for domain controller ids, matching the DC flag passed
                // to the progress update.
                ArrayList<Long> dcIdList = AgentUtil.getComputerIdFromObjectGuid(agentModeList, true, false);
                // Progress is set for every resolved id before any job starts; an action name
                // other than these two posts no progress text but still queues jobs.
                if(actionName.equals("ReInstall")){
                    logger.log(Level.INFO, "Going to reinstall agent for servers DC");
                    AgentInstallUninstallUtil.updateAgentProgressStatus(dcIdList,rb.getString("adap.agent.status.reinstallation_progres"),true,false);
                }
                else if(actionName.equals("Upgrade")){
                    logger.log(Level.INFO, "Going to upgrade agent for servers DC");
                    AgentInstallUninstallUtil.updateAgentProgressStatus(dcIdList,rb.getString("adap.agent.status.upgradation_progres"),true,false);
                }
                // Only GUIDs that have an AUDDCEventRead row get a job; others in the list are
                // ignored here.
                Criteria criteria = DataObjectUtill.generateCriteria("AUDDCEventRead", "OBJECT_GUID",agentModeList.toArray(), 8);
                DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDDCEventRead", criteria);
                if (!dataObject.isEmpty()) {
                    Iterator<?> it = dataObject.getRows("AUDDCEventRead");
                    Row dcRow = null;
                    while (it.hasNext()) {
                        dcRow = (Row) it.next();
                        String objectGuid = (String) dcRow.get("OBJECT_GUID");
                        // The agent is rebuilt from the GUID with the DC flags, so callJob sends
                        // it down the domain controller path.
                        ComputerAgent serverAgent = ComputerAgentUtil.getServerAgent(objectGuid, true,false, "guid");
                        serverAgent.setActionName(actionName);
                        // The action name has to be set before this call, since the job's
                        // reinstall method reads it to choose messages and status keys.
                        AgentJobFactory.getInstance().runJob(AgentJobType.RE_INSTALL_UPGRADE,serverAgent);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
/**
 * Method to reinstall or upgrade agent for Workgroup server
 * @param agentModeList
 * @param actionName
 */
    public static void reinstallUpgradeAgentForWG(ArrayList<String> agentModeList,String actionName) {
        if ( !agentModeList.isEmpty()) {
            try{
              // The flags false,true ask for workgroup computer ids, matching the workgroup flag
              // in the progress updates.
              ArrayList<Long> computerIdList = AgentUtil.getComputerIdFromObjectGuid(agentModeList, false, true);
                if(actionName.equals("ReInstall")){
                    logger.log(Level.INFO, "Going to reinstall agent for servers DC");
                    AgentInstallUninstallUtil.updateAgentProgressStatus(computerIdList,rb.getString("adap.agent.status.reinstallation_progres"),false,true);
                }
                else if(actionName.equals("Upgrade")){
                    logger.log(Level.INFO, "Going to upgrade agent for servers DC");
                    AgentInstallUninstallUtil.updateAgentProgressStatus(computerIdList,rb.getString("adap.agent.status.upgradation_progres"),false,true);
                }
                // Workgroup rows are keyed by MACHINE_GUID rather than OBJECT_GUID, so the list is
                // matched against that column.
                Criteria criteria = DataObjectUtill.generateCriteria("AUDWorkGroupEventRead", "MACHINE_GUID",agentModeList.toArray(), 8);
                DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDWorkGroupEventRead", criteria);
                if (!dataObject.isEmpty()) {
                    Iterator<?> it = dataObject.getRows("AUDWorkGroupEventRead");
                    Row wgRow = null;
                    while (it.hasNext()) {
                        wgRow = (Row) it.next();
                        String objectGuid = (String) wgRow.get("MACHINE_GUID");
                        // Built with the workgroup flag, so callJob sends it down the workgroup
                        // path.
                        ComputerAgent serverAgent = ComputerAgentUtil.getServerAgent(objectGuid,false,true,"guid");
                        serverAgent.setActionName(actionName);
                        AgentJobFactory.getInstance().runJob(AgentJobType.RE_INSTALL_UPGRADE,serverAgent);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
/**
 * Method to reinstall or upgrade other than Domain Controller
 * @param agentModeList
 * @param actionName
 */
    public static void reinstallUpgradeAgent(ArrayList<String> agentModeList,String actionName) {
        if ( !agentModeList.isEmpty()) {
            try{
                // Both flags false: ids of computers that are neither domain controllers nor
                // workgroup machines.
                ArrayList<Long> computerIdList = AgentUtil.getComputerIdFromObjectGuid(agentModeList, false, false);
                if(actionName.equals("ReInstall")){
                    logger.log(Level.INFO, "Going to reinstall agent for servers MS/FS/WS");
                    AgentInstallUninstallUtil.updateAgentProgressStatus(computerIdList,rb.getString("adap.agent.status.reinstallation_progres"),false,false);
                }
                else if(actionName.equals("Upgrade")){
                    logger.log(Level.INFO, "Going to upgrade agent for servers MS/FS/WS");
                    AgentInstallUninstallUtil.updateAgentProgressStatus(computerIdList,rb.getString("adap.agent.status.upgradation_progres"),false,false);
                }
                // Only GUIDs with an AUDComputerEventRead row get a job here.
                Criteria criteria = DataObjectUtill.generateCriteria("AUDComputerEventRead", "OBJECT_GUID",agentModeList.toArray(), 8);
                DataObject dataObject1 = DataObjectUtill.getDataObjectFromCriteria("AUDComputerEventRead", criteria);
                if (!dataObject1.isEmpty()) {
                    Iterator<?> it = dataObject1.getRows("AUDComputerEventRead");
                    Row compRow = null;
                    while (it.hasNext()) {
                        compRow = (Row) it.next();
                        String objectGuid = (String) compRow.get("OBJECT_GUID");
                        ComputerAgent serverAgent = ComputerAgentUtil.getServerAgent(objectGuid,false, false, "guid");
                        serverAgent.setActionName(actionName);
                        // Jobs go to the factory one per row; an exception from any row stops the
                        // rest of the loop and is printed by the catch below.
                        AgentJobFactory.getInstance().runJob(AgentJobType.RE_INSTALL_UPGRADE,serverAgent);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
