/*
 * Installs or uninstalls an agent on a remote Windows machine by trying, in priority order, a
 * series of installer classes read from the AUDAgentInstaller table at class load, and also builds
 * the KEY=value property list handed to the installer. The static block fills agentInstallerList
 * once, and installPackage walks it, creating each installer by reflection, copying the matching
 * MSI into the target's ADMIN$ share when needed, running it, and removing the copy after a
 * successful run. addInstallProps collects connector and server settings into a caller-supplied
 * list, and convertToString turns such a list into one command-line string.
 */
package com.adventnet.sym.adsm.auditing.server.agent.install;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.config.AgentConfigurationUtil;
import com.adventnet.sym.adsm.auditing.server.agent.config.AgentServerConfiguration;
import com.adventnet.sym.adsm.auditing.server.agent.installer.AgentInstaller;
import com.adventnet.sym.adsm.auditing.server.agent.notify.AgentNotifySettings;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentNATSetting;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentStatusUpdate;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AgentInstallUninstall {
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    private static Logger logger = Logger.getLogger("AgentLogger");
    /**
     * Both executable paths are resolved from the server.dir system property once, when the class
     * loads, and checkAvailability tests them for the PAExec and REMCOM installer names.
     */
    public static final File REMCOM_LOCATION = new File(System.getProperty("server.dir") + File.separator + "bin" + File.separator + "RemCom.exe");
    public static final File PAEXEC_LOCATION = new File(System.getProperty("server.dir") + File.separator + "bin" + File.separator + "RemoteExec.exe");
    /**
     * Maps installer name to implementation class name, kept in the PRIORITY_ID order of the query
     * so that installPackage tries installers in that order; it stays empty if the load in
     * initAgentInstallerInstance fails.
     */
    public static LinkedHashMap<String, String> agentInstallerList= new LinkedHashMap<String, String>();
    static{
    	initAgentInstallerInstance();
    }

    /**
     * installer process start
     *
     * @param serverAgent
     * @return Installer Status
     *
     */

    public static String installPackage(ComputerAgent serverAgent) {
        String installStatus = null;
        try
        {
            boolean isFileCopied = false;
            boolean installerAvailability = false;
            AgentInstaller installer = null;
            // Each installer gets its own attempt, and a failed one falls through to the next
            // entry, so the returned status is the one from the last installer that ran.
            for(Map.Entry<String, String>installerMap : agentInstallerList.entrySet()){
                String installerName = installerMap.getKey();
                // Installers whose helper executable is missing are skipped, but one available
                // entry is enough to avoid the not-available result below.
                if(!checkAvailability(installerName))
                {
                    logger.log(Level.INFO, "Agent Installer  "+installerName+" is Not available");
                    continue;
                }
                else
                {
                    installerAvailability = true;
                }

                // The class named in CLASS_NAME must have a public no-argument constructor and
                // implement AgentInstaller, otherwise the cast or lookup throws into the catch
                // below.
                Class clazz = Class.forName( installerMap.getValue());
                Constructor constructor = clazz.getConstructor();
                installer = (AgentInstaller) constructor.newInstance();
                installer.setServerAgent(serverAgent);
                // Any running installer service is stopped before this attempt begins.
                installer.stopInstallerService();
                logger.log(Level.INFO, "Agent Installer Name : " + installerName + "  For the machine ::: " + serverAgent.getServerName());

                // An uninstall never copies the MSI; an install copies it only when the installer
                // asks for it, and a failed copy ends the whole call at once without trying other
                // installers.
                if(!serverAgent.getActionName().equalsIgnoreCase("uninstall")&& installer.isAgentCopyActionRequired())
                {
                    if(!copyFile(serverAgent,installer))
                    {
                        logger.log(Level.INFO, "Agent Installation Failed with the installer :::: " + installerName + " Permission Denied ADMIN$ folder");
                        return "adap.config.gina_err_could_not_connect_adminshare_enable";
                    }
                    isFileCopied = true;
                }

                installStatus = installer.installMsi();
                // Only a completed installation removes the copied MSI and stops the loop;
                // otherwise the file stays in place and the next installer is tried.
                if(installer.isCompleted()){
                    logger.log(Level.INFO, "Agent Installation completed with the installer :::: " + installerName);
                    if(isFileCopied)
                    {
                        deleteFile(serverAgent,installer);
                    }
                    break;
                }else {
                    logger.log(Level.INFO, "Agent Installation Failed with the installer :::: " + installerName + "  Error Code :::: " + installer.getResponseCode());
                }
            }
            if(!installerAvailability)
            {
                return "adap.admin.agent.install.installer_notavailable";
            }
        }catch(Exception e){
            logger.log(Level.INFO, "Exception while copy file to client........");
            e.printStackTrace();
        }
        return installStatus;
    }

    /**
     *
     * @param ginaInputParams
     * @param serverAgent
     * @throws Exception
     *
     * Connector and server properties added in ArrayList
     *
     */
    public static void addInstallProps(ArrayList ginaInputParams, ComputerAgent serverAgent) throws Exception {
        // A fresh JSONObject is filled by AgentConfigurationUtil inside addConnectorProps and then
        // read back, so connector entries are always added ahead of the server entries.
        JSONObject protocolInfo = new JSONObject();

        /* connector props added*/
        addConnectorProps(protocolInfo,ginaInputParams);

        /* Server props added*/
        addServerProps(ginaInputParams,serverAgent);

    }

    private static void addConnectorProps(JSONObject protocolInfo , ArrayList ginaInputParams) throws Exception {
        AgentConfigurationUtil.updateAgentProtocolConfiguration(protocolInfo);
        AgentConfigurationUtil.updateServerInfo(protocolInfo);

        // JSONObject.get throws when a key is absent, so every key read here must have been set by
        // the two update calls above, or the exception reaches the caller.
        ginaInputParams.add("PROTOCOL=" + protocolInfo.get("Protocol"));
        ginaInputParams.add("PORT=" + protocolInfo.get("Port"));
        ginaInputParams.add("AGENT_PROTOCOL=" + protocolInfo.get("AgentProtocol"));
        ginaInputParams.add("AGENT_PORT=" + protocolInfo.get("AgentPort"));
        ginaInputParams.add("SERVERNAME=" + protocolInfo.get("ServerName"));
        ginaInputParams.add("SERVERFQDN=" + protocolInfo.get("ServerFQDN"));
        ginaInputParams.add("SERVERIP=" + protocolInfo.get("ServerIP"));

        // The NAT entries are added only while the static NAT flag is set.
        if (AgentNATSetting.isNATEnabled) {
            ginaInputParams.add("NAT_PORT=" + protocolInfo.get("NATPort"));
            ginaInputParams.add("NAT_PROTOCOL=" + protocolInfo.get("NATProtocol"));
            ginaInputParams.add("NAT_SER_NAME=" + protocolInfo.get("NATServerName"));
        }

        String orgAccessKey = AgentStatusUpdate.orgAccessKey;
        // A null or empty key held in AgentStatusUpdate is replaced by a newly generated one, so
        // the OrgAccessKey entry is never empty from that source.
        if (orgAccessKey == null || orgAccessKey.isEmpty()) {
            orgAccessKey = AgentNotifySettings.generateOrgAccessKey();
        }
        ginaInputParams.add("OrgAccessKey=" + orgAccessKey);

    }

    private static void addServerProps(ArrayList ginaInputParams,ComputerAgent serverAgent){
        ginaInputParams.add("MACHINE_TYPE=" + ComputerAgentUtil.getMachineType(serverAgent));
        ginaInputParams.add("OBJECT_GUID=" + serverAgent.getServerObjectGuid());
        ginaInputParams.add("UID="+serverAgent.getServerUID());

        // IS_ENABLE is written as a literal true or false string so the entry is present in both
        // cases.
        boolean isEnabled = AgentServerConfiguration.isServerEnabled(serverAgent);
        if(isEnabled){
            ginaInputParams.add("IS_ENABLE=true");
        }else {
            ginaInputParams.add("IS_ENABLE=false");
        }
    }

    public static void initAgentInstallerInstance() {

        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("AUDAgentInstaller"));
            // Only rows whose IS_ENABLED column is compared equal to true are loaded, sorted by
            // PRIORITY_ID.
            Criteria crit = new Criteria(Column.getColumn("AUDAgentInstaller", "IS_ENABLED"), (Object)true, 0);
            SortColumn sortColumn = new SortColumn(Column.getColumn("AUDAgentInstaller", "PRIORITY_ID"), true);

            query.addSelectColumn(Column.getColumn("AUDAgentInstaller", "*"));
            query.setCriteria(crit);
            query.addSortColumn(sortColumn);
            DataObject dobj = CommonUtil.getPersistenceLite().get(query);
            Iterator itr = dobj.getRows("AUDAgentInstaller");

            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                logger.log(Level.INFO, "InstallerName : " + row.getString("INSTALLER_NAME"));
                // A repeated INSTALLER_NAME replaces the earlier class name but keeps the earlier
                // position in the map's order.
                agentInstallerList.put(row.getString("INSTALLER_NAME"), row.get("CLASS_NAME").toString());
            }
            logger.log(Level.INFO, "AgentInstaller Instance Initialized  Successfully...");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static boolean copyFile(ComputerAgent serverAgent , AgentInstaller installer){
        try {
            boolean is64Bit = installer.is64Bit();
            // For example, a server named PC1 with a 64-bit installer gives
            // \\PC1\ADMIN$\system32\ADAuditPlusAgent-x64.msi; deleteFile builds the same path, so
            // the two must change together.
            String destPath = "\\\\" + serverAgent.getServerName() + "\\ADMIN$\\system32\\" + (is64Bit ? "ADAuditPlusAgent-x64.msi" : "ADAuditPlusAgent-x86.msi");
            boolean isFileExist = ADHandler.isFileExits(serverAgent.getServerDomainName(), 1L, destPath, serverAgent.getServerName());
            // An MSI already on the target is deleted before copying; if that delete fails, the
            // copy is not attempted and false is returned.
            if (isFileExist) {
                if (!deleteFile(serverAgent, installer)) {
                    logger.log(Level.INFO, "Agent MSI File Already Exist but not sufficient permission to delete");
                    return false;
                }
            }
            // The source MSI is taken from webapps/adap/agent under the server.home system
            // property, with the same bitness choice as the destination.
            String srcPath = System.getProperty("server.home") + File.separator + "webapps/adap/" + (is64Bit ? "agent/ADAuditPlusAgent-x64.msi" : "agent/ADAuditPlusAgent-x86.msi");
            return ADHandler.copyFile(srcPath, destPath, serverAgent.getServerName(), serverAgent.getServerDomainName(), serverAgent.getServerId(), serverAgent.getServerIsWG());

        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(ComputerAgent serverAgent, AgentInstaller installer){
        boolean is64Bit = installer.is64Bit();
        String destPath = "\\\\" + serverAgent.getServerName() + "\\ADMIN$\\system32\\" + (is64Bit ? "ADAuditPlusAgent-x64.msi" : "ADAuditPlusAgent-x86.msi");
        // Returns the result of the remote delete; installPackage ignores it after an install, but
        // copyFile uses it to decide whether to continue.
        return ADHandler.deleteFile(destPath, serverAgent.getServerName(), serverAgent.getServerDomainName(), serverAgent.getServerId(), serverAgent.getServerIsWG());

    }

    public static boolean checkAvailability(String installer){
        // Names are compared without regard to case, and a name that matches neither known
        // executable is treated as always available.
        if(installer.equalsIgnoreCase("PAExec")){
            if(PAEXEC_LOCATION.exists() && !PAEXEC_LOCATION.isDirectory())
                return true;
            else
                return false;
        }if(installer.equalsIgnoreCase("REMCOM")){
            if(REMCOM_LOCATION.exists() && !REMCOM_LOCATION.isDirectory())
                return true;
            else
                return false;
        }return true;
    }

    /**
     * For example, the list [a, b, PORT=80, c] becomes a b PORT="80" c with a trailing space.
     */
    public static String convertToString(ArrayList list) {
        String result = "";
        for (int i = 0; i < list.size(); i++) {
            // the first two entries and the last one are passed through unquoted
            if (i == 0 || i == 1 || (i == list.size()-1)){
                result = result + list.get(i).toString() + " ";
                continue;
            }
            // Each middle entry must contain an equals sign; only the text before the first one
            // and the text between the first and second ones are kept.
            String[] parts = list.get(i).toString().split("=");
            result = result + parts[0] + "=\"" + parts[1] + "\" ";
        }
        return result;
    }
}
