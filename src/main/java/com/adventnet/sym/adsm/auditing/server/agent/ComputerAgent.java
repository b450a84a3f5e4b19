/*
 * Builds a per-server snapshot of audit agent settings from persistence tables. The four-argument
 * constructor picks one of three lookup paths by its isDC and isWG flags: domain controller,
 * workgroup machine, or domain computer. It gathers columns into a map and then copies them into
 * fields. It then derives the machine-type mask through getMachineType, which folds in
 * file-integrity, DC/FS agent and non-security-log values from getNonSecurityLogNames, and uses
 * that mask for the GPO-watcher and print-listener flags. getInstance hands out a lazily created
 * instance built with the empty constructor, and initializing the class first caches agent UUIDs
 * and refreshes agent job status.
 */
package com.adventnet.sym.adsm.auditing.server.agent;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentConfUpdateUtil;
import com.adventnet.sym.adsm.auditing.server.fileintegrity.FileIntegrityManager;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.auditing.server.util.NonSecurityLogUtil;
import com.adventnet.sym.adsm.common.server.paramtablecache.TableFactory;
import com.adventnet.sym.adsm.common.server.paramtablecache.TableNames;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ComputerAgent {

    private static Logger logger = Logger.getLogger(ComputerAgent.class.getName());
    private static Logger agentlogger = Logger.getLogger("AgentLogger");
    /**
     * Shared file-integrity manager consulted in each of the three getMachineType branches to
     * decide whether 16384 is added to the mask.
     */
    private static final FileIntegrityManager FILE_INTEGRITY_MANAGER = FileIntegrityManager.getInstance();
    /**
     * This field and the three after it hold only what the three-argument constructor received;
     * create reads them to build a fully loaded instance.
     */
    private String newObjectGuid;

    /**
     * Sum of the bit values of the non-security logs collected for this server, written by
     * getMachineType from getNonSecurityLogNames; stays null if that step throws.
     */
    private Integer nonSecurityLogId;
    private boolean newIsDC;
    private boolean newIsWG;
    private String newObjectClass;

    private static class SingletonHolder {

        /**
         * The JVM initializes this holder class, and so INSTANCE, only on the first getInstance
         * call. The shared instance comes from the empty constructor and carries no server data
         * unless setters fill it.
         */
        public static final ComputerAgent INSTANCE = new ComputerAgent();
    }

    public static ComputerAgent getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Records the arguments only, with no lookups; the object class is fixed to "guid" for the
     * later create call.
     */
    ComputerAgent(String objectGuid, boolean isDC, boolean isWG) {

        newObjectGuid = objectGuid;

        newIsDC = isDC;

        newIsWG = isWG;

        newObjectClass = "guid";

    }

    /**
     * Builds a loaded instance from the recorded arguments and returns null if construction
     * throws. The four-argument constructor catches its own lookup failures, so those yield a
     * partly filled instance rather than null.
     */
    ComputerAgent create() {
        try {
            return new ComputerAgent(newObjectGuid, newIsDC, newIsWG, newObjectClass);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Does nothing with the given agent.
     */
    void dead(ComputerAgent servAg) {

    }

    /**
     * Returns false for any argument.
     */
    boolean validate(ComputerAgent o) {
        return false;
    }


    Row agentRow;

    private String domainName;
    private String serverName;
    private String objectGuid;
    private String serverDnsName;
    private String userName;
    private String password;
    private Long agentId;
    private Long domainId;
    private Long serverId;
    private Long serverUID;
    private String machineType;
    private boolean isDC;
    private boolean isWG;
    private String actionName;
    private boolean isAgent;
    /**
     * isPDC and isGPOWatcher change only in setGPOWatcherDetails, when a GPO file-watcher row is
     * found.
     */
    private boolean isPDC = false;
    private boolean isGPOWatcher = false;
    private boolean isPrintListener = false;
    private boolean sessionRecordingEnabled = false;
    /**
     * Starts true and is recomputed only on the domain computer path of the four-argument
     * constructor, so domain controllers and workgroup machines keep true.
     */
    private Boolean isWindows = true;
    /**
     * Filled only on the domain computer path, from the MESSAGE column of the computer's
     * event-read row, or null when that column is empty.
     */
    private String currentMessage;
    private String userDomainName;

    public String getUserDomainName() {
        return userDomainName;
    }

    public void setUserDomainName(String userDomainName) {
        this.userDomainName = userDomainName;
    }

    public boolean isSessionRecordingEnabled() {
        return sessionRecordingEnabled;
    }

    public void setSessionRecordingEnabled(boolean sessionRecordingEnabled) {
        this.sessionRecordingEnabled = sessionRecordingEnabled;
    }

    public String getServerDnsName() {
        return serverDnsName;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerDomainName() {
        return domainName;
    }

    public String getServerObjectGuid() {
        return objectGuid;
    }

    public Long getAgentId() {
        return agentId;
    }

    public Long getServerId() {
        return serverId;
    }

    public Long getDomainId() {
        return domainId;
    }

    public Long getServerUID() {
        return serverUID;
    }

    public String getServerUserName() {
        return userName;
    }

    public String getServerPassword() {
        return password;
    }

    public String getServerMachineType() {
        return machineType;
    }

    public Integer getNonSecurityLogId() {
        return nonSecurityLogId;
    }


    public boolean getServerIsDC() {
        return isDC;
    }

    public boolean getServerIsWG() {
        return isWG;
    }

    public boolean getServerIsPDC() {
        return isPDC;
    }

    public boolean getServerIsGPOWatcher() {
        return isGPOWatcher;
    }

    public String getActionName() {
        return actionName;
    }

    public boolean getServerIsAgent() {
        return isAgent;
    }

    public boolean getIsPrintListener() {
        return isPrintListener;
    }

    public void setServerDnsName(String dnsName) {
        serverDnsName = dnsName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setServerDomainName(String domainName) {
        this.domainName = domainName;
    }

    public void setServerObjectGuid(String objectGuid) {
        this.objectGuid = objectGuid;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public void setServerUID(Long serverUID) {
        this.serverUID = serverUID;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    public void setServerUserName(String userName) {
        this.userName = userName;
    }

    public void setServerPassword(String password) {
        this.password = password;
    }

    public void setServerMachineType(String newMachineType) {
        machineType = newMachineType;
    }

    public void setNonSecurityLogId(Integer nonSecurityLogId) {
        this.nonSecurityLogId = nonSecurityLogId;
    }


    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    /**
     * Assigns isDC; the overload with no argument reads it.
     */
    public void getServerIsDC(boolean newIsDC) {
        isDC = newIsDC;
    }

    public void getServerIsWG(boolean newIsWG) {
        isWG = newIsWG;
    }

    public void setServerIsAgent(boolean isAgent) {
        this.isAgent = isAgent;
    }

    public Boolean getIsWindows() {
        return isWindows;
    }

    public void setIsWindows(Boolean isWindows) {
        this.isWindows = isWindows;
    }

    public String getCurrentMessage() {
        return currentMessage;
    }

    public void setCurrentMessage(String currentMessage) {
        this.currentMessage = currentMessage;
    }

    /* At class load, cache all the agents' UUIDs and update the agent job status. */
    static {
        // Runs once when the class is initialized, before any instance, the singleton included,
        // exists. A failure is printed and class initialization still completes.
        try {
            ComputerAgentUtil.cacheAgentUUID(false, "*");
            AgentConfUpdateUtil.updateAgentJobStatus();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public ComputerAgent() {
    }

    /**
     * Loads this server's details by GUID. Each branch fills userCredientialsHashMap with the rows
     * it finds, and the fields are copied from the map afterwards, so any key a branch never put
     * comes out null. IS_AGENT and SM_STATUS are unboxed into boolean fields. When a branch's
     * first lookup finds no row, that unboxing throws and control goes to the catch, so machine
     * type and the GPO and print flags are never set.
     */
    public ComputerAgent(String objectGuid, boolean isDC, boolean isWG, String objectClass) {
        String serverDomainName = "";
        HashMap<String, Object> userCredientialsHashMap = new HashMap();
        try {
            if (isDC) {
                // Stays 0 when no AUDDCEventRead row matches, and the ADSMDCConfiguration lookup
                // below then runs with 0.
                Long DomainControllerId = 0L;
                Criteria crit = new Criteria(Column.getColumn("AUDDCEventRead", "OBJECT_GUID"), objectGuid, 0);
                DataObject listObj = CommonUtil.getPersistence().get("AUDDCEventRead", crit);
                if (!listObj.isEmpty()) {
                    Row rw = listObj.getRow("AUDDCEventRead");
                    userCredientialsHashMap.put("IS_AGENT", rw.get("IS_AGENT"));
                    DomainControllerId = (Long) rw.get("DOMAIN_CONTROLLER_ID");
                    userCredientialsHashMap.put("OBJECT_GUID", rw.get("OBJECT_GUID"));
                    this.objectGuid = (String) rw.get("OBJECT_GUID");
                    userCredientialsHashMap.put("IS_AGENT", rw.get("IS_AGENT"));
                    userCredientialsHashMap.put("SM_STATUS", rw.get("SM_STATUS"));
                }

                // The controller id from the event-read row keys its configuration row, whose
                // DOMAIN_NAME in turn keys the domain configuration lookup, so these three queries
                // must run in this order.
                crit = new Criteria(Column.getColumn("ADSMDCConfiguration", "DOMAIN_CONTROLLER_ID"), DomainControllerId, 0);
                listObj = CommonUtil.getPersistence().get("ADSMDCConfiguration", crit);
                if (!listObj.isEmpty()) {
                    Row rw = listObj.getRow("ADSMDCConfiguration");
                    serverDomainName = (String) rw.get("DOMAIN_NAME");
                    userCredientialsHashMap.put("SERVER_NAME", rw.get("DOMAIN_CONTROLLER_NAME"));
                    userCredientialsHashMap.put("DOMAIN_NAME", serverDomainName);
                    this.serverId = (Long) rw.get("DOMAIN_CONTROLLER_ID");
                    userCredientialsHashMap.put("SERVER_ID", this.serverId);
                    userCredientialsHashMap.put("SERVER_DNS_NAME", rw.get("DOMAIN_CONTROLLER_NAME"));

                }
                crit = new Criteria(Column.getColumn("ADSMDomainConfiguration", "DOMAIN_NAME"), serverDomainName, 0);
                listObj = CommonUtil.getPersistence().get("ADSMDomainConfiguration", crit);
                if (!listObj.isEmpty()) {
                    Row rw = listObj.getRow("ADSMDomainConfiguration");
                    // For a domain controller the domain row's DOMAIN_CONTROLLER_ID becomes
                    // domainId, while agentId reuses the controller's own serverId.
                    userCredientialsHashMap.put("DOMAIN_ID", rw.get("DOMAIN_CONTROLLER_ID"));
                    userCredientialsHashMap.put("AGENT_ID", this.serverId);
                    userCredientialsHashMap.put("USER_NAME", rw.get("USER_NAME"));
                    // The user's domain is derived from the stored USER_DISTINGUISHED_NAME and
                    // falls back to the domain name just put in the map; see
                    // getDomainNameFromUserDN.
                    this.setUserDomainName(getDomainNameFromUserDN((String) rw.get("USER_DISTINGUISHED_NAME"), (String) userCredientialsHashMap.get("DOMAIN_NAME")));
                    userCredientialsHashMap.put("PASSWORD", rw.get("PASSWORD"));
                }
            } else if (isWG) {
                Criteria crit = new Criteria(Column.getColumn("AUDWorkGroupEventRead", "MACHINE_GUID"), objectGuid, 0);
                DataObject listObj = CommonUtil.getPersistence().get("AUDWorkGroupEventRead", crit);
                if (!listObj.isEmpty()) {
                    Row rw = listObj.getRow("AUDWorkGroupEventRead");
                    // Workgroup machines have no domain configuration row. The domain name is the
                    // literal WorkGroup, COMPUTER_ID serves as domain, server and agent id,
                    // credentials come from the machine row itself, and session recording is set
                    // to false.
                    serverDomainName = "WorkGroup";
                    userCredientialsHashMap.put("SERVER_NAME", rw.get("NAME"));
                    userCredientialsHashMap.put("DOMAIN_NAME", serverDomainName);
                    userCredientialsHashMap.put("OBJECT_GUID", rw.get("MACHINE_GUID").toString());
                    userCredientialsHashMap.put("SERVER_DNS_NAME", rw.get("NAME"));
                    userCredientialsHashMap.put("DOMAIN_ID", rw.get("COMPUTER_ID"));
                    userCredientialsHashMap.put("USER_NAME", rw.get("USER_NAME"));
                    userCredientialsHashMap.put("PASSWORD", rw.get("PASSWORD"));
                    userCredientialsHashMap.put("SERVER_ID", rw.get("COMPUTER_ID"));
                    this.serverId = (Long) rw.get("COMPUTER_ID");
                    this.objectGuid = (String) rw.get("MACHINE_GUID");
                    userCredientialsHashMap.put("IS_AGENT", rw.get("IS_AGENT"));
                    userCredientialsHashMap.put("AGENT_ID", this.serverId);
                    userCredientialsHashMap.put("SM_STATUS", false);
                }
            } else {
                // Domain computer path. General details give name, DNS name and domain, the
                // domain's configuration row supplies credentials, and the computer's event-read
                // row supplies id, agent flag, session-recording status and message. The second
                // and third lookups call getRow with no emptiness check, so a missing row there
                // ends in an exception handled by the catch below.
                Criteria crit = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"), objectGuid, 0);
                DataObject listObj = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", crit);
                if (!listObj.isEmpty()) {
                    Row rw = listObj.getRow("ADSMComputerGeneralDetails");

                    serverDomainName = (String) rw.get("DOMAIN_NAME");

                    userCredientialsHashMap.put("SERVER_NAME", rw.get("NAME"));

                    userCredientialsHashMap.put("DOMAIN_NAME", serverDomainName);

                    userCredientialsHashMap.put("OBJECT_GUID", rw.get("OBJECT_GUID"));

                    userCredientialsHashMap.put("SERVER_DNS_NAME", rw.get("DNS_NAME"));
                    this.objectGuid = (String) rw.get("OBJECT_GUID");

                    // True only when OPERATING_SYSTEM is present and contains "windows" in any
                    // letter case; for example "Windows Server" gives true and a null column gives
                    // false.
                    isWindows = (rw.get("OPERATING_SYSTEM") != null) && (rw.get("OPERATING_SYSTEM").toString().toLowerCase().contains("windows"));

                    crit = new Criteria(Column.getColumn("ADSMDomainConfiguration", "DOMAIN_NAME"), serverDomainName, 0);
                    listObj = CommonUtil.getPersistence().get("ADSMDomainConfiguration", crit);

                    rw = listObj.getRow("ADSMDomainConfiguration");

                    userCredientialsHashMap.put("DOMAIN_ID", rw.get("DOMAIN_CONTROLLER_ID"));

                    userCredientialsHashMap.put("USER_NAME", rw.get("USER_NAME"));

                    userCredientialsHashMap.put("PASSWORD", rw.get("PASSWORD"));

                    this.setUserDomainName(getDomainNameFromUserDN((String) rw.get("USER_DISTINGUISHED_NAME"), (String) userCredientialsHashMap.get("DOMAIN_NAME")));

                    // Keyed by the GUID read back from the general-details row, not by the
                    // constructor argument.
                    crit = new Criteria(Column.getColumn("AUDComputerEventRead", "OBJECT_GUID"), userCredientialsHashMap.get("OBJECT_GUID"), 0);
                    listObj = CommonUtil.getPersistence().get("AUDComputerEventRead", crit);
                    rw = listObj.getRow("AUDComputerEventRead");

                    userCredientialsHashMap.put("SERVER_ID", rw.get("COMPUTER_ID"));
                    this.serverId = (Long) rw.get("COMPUTER_ID");
                    userCredientialsHashMap.put("IS_AGENT", rw.get("IS_AGENT"));
                    userCredientialsHashMap.put("SM_STATUS", rw.get("SM_STATUS"));
                    userCredientialsHashMap.put("AGENT_ID", this.serverId);
                    setCurrentMessage(rw.get("MESSAGE") != null ? rw.get("MESSAGE").toString() : null);
                }
            }
            // These two keys are always put, so the casts into isDC and isWG below never unbox
            // null.
            userCredientialsHashMap.put("IS_SERVER_DC", isDC);
            userCredientialsHashMap.put("IS_SERVER_WG", isWG);

            // The copies run only after a branch completes. An exception inside a branch skips all
            // of them, leaving only what the branch set directly, such as objectGuid, serverId,
            // userDomainName, isWindows and currentMessage.
            this.domainName = serverDomainName;
            this.domainId = (Long) userCredientialsHashMap.get("DOMAIN_ID");
            this.serverName = (String) userCredientialsHashMap.get("SERVER_NAME");

            this.objectGuid = (String) userCredientialsHashMap.get("OBJECT_GUID");
            this.userName = (String) userCredientialsHashMap.get("USER_NAME");
            this.password = (String) userCredientialsHashMap.get("PASSWORD");
            this.serverDnsName = (String) userCredientialsHashMap.get("SERVER_DNS_NAME");
            this.agentId = (Long) userCredientialsHashMap.get("AGENT_ID");

            this.isDC = (Boolean) userCredientialsHashMap.get("IS_SERVER_DC");
            this.isWG = (Boolean) userCredientialsHashMap.get("IS_SERVER_WG");
            this.isAgent = (Boolean) userCredientialsHashMap.get("IS_AGENT");
            this.sessionRecordingEnabled = (Boolean) userCredientialsHashMap.get("SM_STATUS");
            // getMachineType reads serverName, domainName and objectGuid, so it must follow the
            // copies above. setGPOWatcherDetails and setIsPrintListener parse this.machineType, so
            // they must follow getMachineType.
            this.machineType = getMachineType();
            setGPOWatcherDetails(this.isDC);
            setIsPrintListener();
        } catch (Exception ex) {
            // SERVER_NAME is in the map only if a branch got that far; otherwise the name is
            // fetched again from general details so the log line below can name the machine.
            if (userCredientialsHashMap.get("SERVER_NAME") == null) {
                try {
                    Criteria computerCriteria = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"), objectGuid, 0);
                    DataObject computerObj = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", computerCriteria);
                    if (!computerObj.isEmpty()) {
                        Row computerRow = computerObj.getFirstRow("ADSMComputerGeneralDetails");
                        userCredientialsHashMap.put("SERVER_NAME", computerRow.get("NAME"));
                    } else {
                        logger.log(Level.SEVERE, "AD object not updated in adap for object {0}", objectGuid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            agentlogger.log(Level.SEVERE, "Server not configured in product : {0}", userCredientialsHashMap.get("SERVER_NAME"));
            ExceptionUtility.traceCaller(ex, agentlogger);
        }
    }

    private String getDomainNameFromUserDN(String userDNName, String userDomain) {
        if (userDNName != null) {
            if (userDNName.contains("@")) {
                // 64 is the char code of '@', the same character the contains check tested.
                int pos = userDNName.indexOf(64);
                userDomain = userDNName.substring(pos + 1);
            } else if (userDNName.contains("\\")) {
                // 92 is the char code of the backslash tested just above.
                int pos = userDNName.indexOf(92);
                userDomain = userDNName.substring(0, pos);
            }

        }
        return userDomain;
    }

    /**
     * Builds the machine-type mask as a Long, stores its decimal string in machineType and returns
     * it. Each branch starts from a different base and may add a file-integrity value and
     * agent-type values, and non-security log data is folded in last. If any step throws, the
     * catch leaves machineType and nonSecurityLogId as they were, which inside the constructor
     * means null.
     */
    private String getMachineType() {

        Long machineTypeInt = 0L;
        try {

            this.isDC = getServerIsDC();

            this.isWG = getServerIsWG();

            if (isDC) {
                Criteria crit = new Criteria(Column.getColumn("AUDDCEventRead", "OBJECT_GUID"), getServerObjectGuid(), 0);
                DataObject listObj = CommonUtil.getPersistence().get("AUDDCEventRead", crit);
                if (!listObj.isEmpty()) {
                    Row rw = listObj.getRow("AUDDCEventRead");
                    Long scheduleId = (Long) rw.get("SCHEDULE_ID");

                    Criteria crit1 = new Criteria(Column.getColumn("Scheduled_Task", "SCHEDULE_ID"), scheduleId, 0);
                    DataObject listObj1 = CommonUtil.getPersistence().get("Scheduled_Task", crit1);
                    if (!listObj1.isEmpty()) {
                        Row rw1 = listObj1.getRow("Scheduled_Task");
                        Integer adminStatus = (Integer) rw1.get("ADMIN_STATUS");
                        // Domain controllers start at 2 when the schedule's ADMIN_STATUS is 4 and
                        // at 1 otherwise; a null status throws on unboxing. Example: status 1, all
                        // FIM checks passing and a DC/FS type of 0 give 1 + 16384 = 16385.
                        if (adminStatus == 4) {
                            machineTypeInt = 2L;
                        } else {
                            machineTypeInt = 1L;
                        }

                        Integer isFIMEnabled = EventDataUtil.isFIMEnabled(getServerName(), getServerDomainName());
                        // 16384 is added only when the per-machine FIM flag is 1, FIM is enabled
                        // in the domain, and FIM is enabled for the mask as it stands before this
                        // addition.
                        if ((isFIMEnabled == 1) && (FILE_INTEGRITY_MANAGER.isFIMEnabledInDomain(getServerDomainName())) && (FILE_INTEGRITY_MANAGER.isFIMEnabledForMachineType(getServerDomainName(), machineTypeInt))) {
                            machineTypeInt = machineTypeInt + 16384L;
                        }

                        // Adds the DC/FS agent type found for this GUID, called with false, unless
                        // it is 0. This runs only when a Scheduled_Task row exists.
                        Long fsMcType = ComputerAgentUtil.getDCandFSAgentMachineType(getServerObjectGuid(), false);
                        if (fsMcType != 0) {
                            machineTypeInt = machineTypeInt + fsMcType;
                        }
                    }
                }
            } else if (isWG) {
                Criteria crit = new Criteria(Column.getColumn("AUDWorkGroupEventRead", "MACHINE_GUID"), getServerObjectGuid(), 0);
                DataObject machineObj = CommonUtil.getPersistence().get("AUDWorkGroupEventRead", crit);
                if (!machineObj.isEmpty()) {
                    Row rw = machineObj.getRow("AUDWorkGroupEventRead");
                    // Workgroup machines start from the stored MACHINE_TYPE_LONG, then set bit 23
                    // when ADMIN_STATUS is 4 and bit 22 otherwise. OR leaves an already set bit as
                    // is. Example: 4096 with status 4 gives 4096 | 8388608 = 8392704. Without a
                    // schedule row the stored value is kept and FIM is not checked.
                    machineTypeInt = (Long) rw.get("MACHINE_TYPE_LONG");
                    Long scheduleId = (Long) rw.get("SCHEDULE_ID");
                    Criteria crit1 = new Criteria(Column.getColumn("Scheduled_Task", "SCHEDULE_ID"), scheduleId, 0);
                    DataObject listObj1 = CommonUtil.getPersistence().get("Scheduled_Task", crit1);
                    if (!listObj1.isEmpty()) {
                        Row rw1 = listObj1.getRow("Scheduled_Task");
                        Integer adminStatus = (Integer) rw1.get("ADMIN_STATUS");
                        if (adminStatus == 4) {
                            machineTypeInt = machineTypeInt | (1L << 23);
                        } else {
                            machineTypeInt = machineTypeInt | (1L << 22);
                        }
                        // FIM is checked under the literal WorkGroup domain and the row's NAME,
                        // against the mask with bit 22 or 23 already set.
                        String domainName = "WorkGroup";
                        String machineName = (String) rw.get("NAME");
                        Integer isFIMEnabled = EventDataUtil.isFIMEnabled(machineName, domainName);

                        if ((isFIMEnabled == 1) && (FILE_INTEGRITY_MANAGER.isFIMEnabledInDomain(domainName)) && (FILE_INTEGRITY_MANAGER.isFIMEnabledForMachineType(domainName, machineTypeInt))) {
                            machineTypeInt = machineTypeInt + 16384L;
                        }
                    }
                }
            } else {
                Criteria crit = new Criteria(Column.getColumn("AUDComputerEventRead", "OBJECT_GUID"), getServerObjectGuid(), 0);
                DataObject machineObj = CommonUtil.getPersistence().get("AUDComputerEventRead", crit);
                if (!machineObj.isEmpty()) {
                    Row rw = machineObj.getRow("AUDComputerEventRead");
                    // Domain computers take MACHINE_TYPE_LONG as stored; no schedule status is
                    // read on this path.
                    machineTypeInt = (Long) rw.get("MACHINE_TYPE_LONG");

                    String machineName = getServerName();
                    Integer isFIMEnabled = EventDataUtil.isFIMEnabled(machineName, this.domainName);

                    if ((isFIMEnabled == 1) && (FILE_INTEGRITY_MANAGER.isFIMEnabledInDomain(this.domainName)) && (FILE_INTEGRITY_MANAGER.isFIMEnabledForMachineType(this.domainName, machineTypeInt))) {
                        machineTypeInt = machineTypeInt + 16384L;
                    }


                    // When checkMachineTypeExists finds any of 4, 8, 68719476736 or 137438953472
                    // in the mask, the DC/FS agent type for this GUID, called with true, is added
                    // if non-zero.
                    if (MachineTypeUtil.checkMachineTypeExists(machineTypeInt, Arrays.asList(new Long[]{4L, 8L, 68719476736L, 137438953472L}))) {
                        Long dcMcType = ComputerAgentUtil.getDCandFSAgentMachineType(getServerObjectGuid(), true);
                        if (dcMcType != 0) {
                            machineTypeInt = machineTypeInt + dcMcType;
                        }
                    }

                }
            }

            // add the server's non security log machine type and log ids, see NonSecurityLogUtil bit values
            JSONObject nonSecurityLogObject = getNonSecurityLogNames(machineTypeInt);
            // getNonSecurityLogNames always reports NonSecurityLogMachineType as 0, so this
            // addition keeps the mask. If its query failed the keys are absent, getLong throws,
            // and the catch below leaves machineType unset.
            machineTypeInt = machineTypeInt + nonSecurityLogObject.getLong("NonSecurityLogMachineType");
            this.machineType = machineTypeInt.toString();
            this.setNonSecurityLogId(nonSecurityLogObject.getInt("NonSecurityLogIds"));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.setServerMachineType(machineType);
        return this.machineType;
    }

    /**
     * Finds the non-security logs configured for this server's GUID and sums a distinct power of
     * two per included log into NonSecurityLogIds, with a colon-terminated name for each in
     * NonSecurityLogNames. The machineType argument only drives the 4096, 16 and 68719476736
     * checks. Example: enabled System and DS rows give ids 2 + 4 = 6 and names "System:DS:". On an
     * exception the returned object may lack all three keys.
     */
    public JSONObject getNonSecurityLogNames(Long machineType) {
        JSONObject nonSecurityLogObject = new JSONObject();
        Long nonSecurityLogMachineType = 0L;
        int nonSecurityLogIds = 0;
        StringBuilder logNames = new StringBuilder();
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDNonSecurityLogComputers", "OBJECT_GUID"), getServerObjectGuid(), 0);

            // Joins each computer row to its event-read rows on COMPUTER_ID, filtered by this
            // server's GUID; the event-read rows drive the loop below.
            Join join = new Join("AUDNonSecurityLogComputers", "AUDNonSecurityLogEventRead", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, 2);

            Table baseTable = Table.getTable("AUDNonSecurityLogComputers");
            SelectQuery query = new SelectQueryImpl(baseTable);
            query.addJoin(join);
            query.setCriteria(criteria);

            query.addSelectColumn(Column.getColumn("AUDNonSecurityLogComputers", "*"));
            query.addSelectColumn(Column.getColumn("AUDNonSecurityLogEventRead", "*"));
            DataObject dataObject = CommonUtil.getPersistence().get(query);

            // The id compared for the PS entry is looked up here, while the other log ids come
            // from NonSecurityLogUtil constants; it is compared by intValue.
            Long powershellId = DBObjectUtil.getUVHValues("AUDNonSecurityLogDetails", "AUDNonSecurityLogDetails:LOG_FILE_ID:4");
            if (!dataObject.isEmpty()) {
                // READ_EVENT_FROM_WS counts as false when absent. Boolean.parseBoolean gives true
                // only for "true" in any letter case and false for null, so the other flags also
                // default to false.
                String isWorkstationConfigured = TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("READ_EVENT_FROM_WS");
                Boolean isPsEnabledForDC = Boolean.parseBoolean(TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("READ_EVENT_FROM_DC"));
                Boolean forWorkstation = (isWorkstationConfigured != null) ? Boolean.parseBoolean(isWorkstationConfigured) : false;
                Boolean isWs = MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{4096L}));

                Boolean issysmonEnabledForMS = Boolean.parseBoolean(TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("READ_SYSMON_EVENT_FROM_MS"));
                Boolean issysmonEnabledForWS = Boolean.parseBoolean(TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("READ_SYSMON_EVENT_FROM_WS"));
                Boolean issysmonEnabledForDC = Boolean.parseBoolean(TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("READ_SYSMON_EVENT_FROM_DC"));
                Boolean isMs = MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{16L}));

                Iterator it = dataObject.getRows("AUDNonSecurityLogEventRead");
                Row rw = null;
                // Each row matches at most one arm of the else-if chain, so it adds at most one
                // name and one bit; unmatched or disabled rows add nothing.
                while (it.hasNext()) {
                    rw = (Row) it.next();
                    if ((((Integer) rw.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.TERMINAL_SERVER_LOG_ID)) && (((Boolean) rw.get("EVENT_COLLECTION_ENABLED")))) {
                        logNames.append("TG:");
                        nonSecurityLogIds++;
                    } else if ((((Integer) rw.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.SYSTEM_LOG_ID)) && (((Boolean) rw.get("EVENT_COLLECTION_ENABLED")))) {
                        logNames.append("System:");
                        nonSecurityLogIds += 2;
                    } else if ((((Integer) rw.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.DIRECTORY_SERVICE_LOG_ID)) && (((Boolean) rw.get("EVENT_COLLECTION_ENABLED")))) {
                        logNames.append("DS:");
                        nonSecurityLogIds += 4;
                    } else if ((((Integer) rw.get("LOG_FILE_ID")).intValue() == powershellId.intValue()) && (ThreatCommonUtil.isThreatEnabled || (isWs && forWorkstation || !isWs && isPsEnabledForDC) && (((Boolean) rw.get("EVENT_COLLECTION_ENABLED"))))) {
                        logNames.append("PS:");
                        nonSecurityLogIds += 8;
                    } else if ((((Integer) rw.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.AZURE_PASSWORD_PROTECTION_LOG_ID)) && (((Boolean) rw.get("LOG_CHANNEL_STATUS"))) && (((Boolean) rw.get("EVENT_COLLECTION_ENABLED")))) {
                        logNames.append("AADPP:");
                        nonSecurityLogIds += 16;
                    } else if ((((Integer) rw.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.DNS_SERVER_LOG_ID)) && (((Boolean) rw.get("EVENT_COLLECTION_ENABLED"))) && LicenseUtil.isProfEdn()) {
                        logNames.append("DNSServer:");
                        nonSecurityLogIds += 32;
                    } else if ((((Integer) rw.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.DETAILED_DNS_SERVER_LOG_ID)) && (((Boolean) rw.get("EVENT_COLLECTION_ENABLED"))) && LicenseUtil.isProfEdn()) {
                        logNames.append("DDNSL:");
                        nonSecurityLogIds += 64;
                    } else if ((((Integer) rw.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.SYSMON_LOG_ID)) && (ThreatCommonUtil.isThreatEnabled || ((isWs && issysmonEnabledForWS) || (isMs && issysmonEnabledForMS) || (getServerIsDC() && issysmonEnabledForDC)) && (((Boolean) rw.get("EVENT_COLLECTION_ENABLED"))))) {
                        logNames.append("SysMon:");
                        nonSecurityLogIds += 128;
                    } else if ((MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{68719476736L}))) && (((Integer) rw.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.PRINTER_LOG_ID))) {
                        logNames.append("PrintService:");
                        nonSecurityLogIds += 256;
                    } else if ((((Integer) rw.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.WIFI_LOG_ID)) && (((Boolean) rw.get("EVENT_COLLECTION_ENABLED")))) {
                        logNames.append("Wifi:");
                        nonSecurityLogIds += 512;
                    }
                }

                nonSecurityLogObject.put("NonSecurityLogNames", logNames);
                nonSecurityLogObject.put("NonSecurityLogMachineType", nonSecurityLogMachineType);
                nonSecurityLogObject.put("NonSecurityLogIds", nonSecurityLogIds);
            } else {
                // With no configured logs the names entry is the fixed text "No More Logs" and
                // both numbers are 0.
                nonSecurityLogObject.put("NonSecurityLogNames", "No More Logs");
                nonSecurityLogObject.put("NonSecurityLogMachineType", nonSecurityLogMachineType);
                nonSecurityLogObject.put("NonSecurityLogIds", nonSecurityLogIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nonSecurityLogObject;
    }

    /**
     * Sets isPDC and copies WATCH_VIA_AGENT into isGPOWatcher when a GPO file-watcher row is
     * found. For a DC the row is keyed by its own serverId. Otherwise, when the mask contains 4,
     * 8, 68719476736 or 137438953472, it is keyed by the controller id of the DC row with this
     * GUID and IS_AGENT true. With no row both flags keep their values, and a null machineType
     * makes Long.valueOf throw into the catch.
     */
    public void setGPOWatcherDetails(boolean isDc) {
        try {
            if (isDc) {
                Criteria gpoCrit = new Criteria(Column.getColumn("AUDGPOFileWatcherDetails", "DOMAIN_CONTROLLER_ID"), this.serverId, 0);
                DataObject gpoDO = CommonUtil.getPersistence().get("AUDGPOFileWatcherDetails", gpoCrit);
                if (!gpoDO.isEmpty()) {
                    Row row = gpoDO.getRow("AUDGPOFileWatcherDetails");
                    this.isPDC = true;
                    this.isGPOWatcher = (Boolean) row.get("WATCH_VIA_AGENT");
                }
            } else if (MachineTypeUtil.checkMachineTypeExists(Long.valueOf(this.machineType), Arrays.asList(new Long[]{4L, 8L, 68719476736L, 137438953472L}))) {
                Criteria criteria = new Criteria(Column.getColumn("AUDDCEventRead", "OBJECT_GUID"), this.objectGuid, 0);
                criteria = criteria.and(new Criteria(Column.getColumn("AUDDCEventRead", "IS_AGENT"), true, 0));
                DataObject dcObj = CommonUtil.getPersistence().get("AUDDCEventRead", criteria);
                if (!dcObj.isEmpty()) {
                    Row dcRow = dcObj.getRow("AUDDCEventRead");
                    Long dcId = (Long) dcRow.get("DOMAIN_CONTROLLER_ID");
                    Criteria gpoCrit = new Criteria(Column.getColumn("AUDGPOFileWatcherDetails", "DOMAIN_CONTROLLER_ID"), dcId, 0);
                    DataObject gpoDO = CommonUtil.getPersistence().get("AUDGPOFileWatcherDetails", gpoCrit);
                    if (!gpoDO.isEmpty()) {
                        Row row = gpoDO.getRow("AUDGPOFileWatcherDetails");
                        this.isPDC = true;
                        this.isGPOWatcher = (Boolean) row.get("WATCH_VIA_AGENT");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setIsPrintListener() {
        try {
            // Only masks containing 68719476736 or 137438953472 are handled; other machines keep
            // isPrintListener as it was, false by default. Mode 5 is assumed when no printer row
            // exists, so such a machine counts as a listener, while a row with any other
            // EVENT_FETCH_MODE makes it false.
            if (MachineTypeUtil.checkMachineTypeExists(Long.parseLong(this.machineType), Arrays.asList(new Long[]{68719476736L, 137438953472L}))) {
                Criteria criteria = new Criteria(Column.getColumn("AudPrinterDetails", "OBJECT_GUID"), this.objectGuid, 0);
                DataObject dObj = CommonUtil.getPersistence().get("AudPrinterDetails", criteria);
                int printFetchMode = 5;

                if (!(dObj == null || dObj.isEmpty())) {
                    Row r = dObj.getFirstRow("AudPrinterDetails");
                    // The cast unboxes through Integer, so a null EVENT_FETCH_MODE throws and the
                    // flag keeps its earlier value.
                    printFetchMode = (int) r.get("EVENT_FETCH_MODE");
                }
                this.isPrintListener = printFetchMode == 5;

            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

}
