/*
 * Performs the same agent install, uninstall and OS-type queries as the process-based installer,
 * but sends each command to the server through ADHandler's WMI calls and interprets the returned
 * result code. runCommand flattens the argument list into one command string; with an action, it
 * waits three seconds, keeps the returned code in responseCode and maps it to a status key.
 * installWindowsPackage uninstalls msiId first and installs only for the Install or Reinstall
 * actions. setAgentInstallationCommand reads osType, so getOSType or is64Bit must run first, and
 * serverAgent must be set before any call.
 */
package com.adventnet.sym.adsm.auditing.server.agent.installer;

import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallUninstall;
import com.adventnet.sym.adsm.auditing.server.agent.service.AgentStartStopServiceMgr;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

public class WMIImpl implements AgentInstaller {

    /**
     * Cached after the first lookup. getOSType queries the server only while this is null, and a
     * failed lookup stores 64, so the lookup is not retried.
     */
    private String osType;
    /**
     * Last result code as text, set either by a failed OS-type lookup or by a command run with an
     * action. isCompleted compares it with 0.
     */
    private String responseCode;
    private ComputerAgent serverAgent;

    /**
     * Uninstall and then install the windows package
     */
    @Override
    public String installWindowsPackage(String msiName, String msiId) {
        String installStatus = "";
        try {
            // When the action is neither Install nor Reinstall, this uninstall status is what the
            // method returns.
            installStatus = uninstallWindowsPackage(msiId);
            String installAction = serverAgent.getActionName();
            if (installAction.equalsIgnoreCase("Install") || installAction.equalsIgnoreCase("Reinstall")) {
                // Starts from an empty list because this installer uses no connection prefix;
                // setAgentInstallationCommand builds the whole command.
                ArrayList<String> ginaInputParams = new ArrayList<>();
                setAgentInstallationCommand(ginaInputParams, msiName);
                installStatus = runCommand(ginaInputParams, installAction);
            }
        } catch (Exception e) {
            // Exceptions, including one from a null action name, are only printed, and the last
            // status reached is returned.
            e.printStackTrace();
        }
        return installStatus;
    }

    /**
     * This method is used to return OSType like 64/32 bit
     */
    @Override
    public String getOSType() {
        try {
            if (osType == null) {
                LOGGER.log(Level.INFO, "Going to get the OSType for the machine " + serverAgent.getServerName() + " Domain :  " + serverAgent.getServerDomainName());
                HashMap<String, String> result = ADHandler.getOsType(serverAgent.getServerDomainName(), serverAgent.getServerName(), serverAgent.getServerId(), serverAgent.getServerIsWG());
                // An errorCode of 0, or the text null, counts as success. A missing errorCode
                // entry throws here and is caught, which leaves osType null.
                if ((result.get("errorCode").equalsIgnoreCase("null") || result.get("errorCode").equalsIgnoreCase("0"))) {
                    osType = result.get("OSType");
                    LOGGER.log(Level.INFO, "Os Type : " + osType);
                } else {
                    responseCode = result.get("errorCode");
                    // The failure code is logged with its mapped key, and 64 is assumed.
                    LOGGER.log(Level.INFO, "OS Type Failed with Error Code " + responseCode + " Error :: " + this.getExecutionStatus(serverAgent.getActionName(), responseCode, null));
                    osType = "64";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return osType;
    }

    /**
     * Stops the agent service and runs the msiexec uninstall command over WMI.
     */
    @Override
    public String uninstallWindowsPackage(String msiId) {
        String uninstallStatus = "";
        // Exceptions from stopping the service are not caught here and reach the caller.
        AgentStartStopServiceMgr.agentServiceActionMgr("stop", serverAgent);
        ArrayList<String> ginaInputParams = new ArrayList<>();
        ginaInputParams.add("msiexec");
        ginaInputParams.add("/x");
        ginaInputParams.add(msiId);
        // /norestart /qn is one element; the list is later flattened into a single command string.
        ginaInputParams.add("/norestart /qn");
        uninstallStatus = runCommand(ginaInputParams, "Uninstall");
        LOGGER.log(Level.INFO, "Uninstall Agent Status " + uninstallStatus);
        return uninstallStatus;
    }

    /**
     * Runs the command on the server over WMI; when an action is given, the result code is mapped to a status key.
     */
    @Override
    public String runCommand(ArrayList<String> ginaInputParams, String installAction) {
        String installStatus = "";
        try {
            // List to String
            String command = CommonUtil.listToString(ginaInputParams).trim();
            installStatus = ADHandler.wmiAgentInstallUninstall(command, serverAgent.getServerDomainName(), serverAgent.getServerName(), serverAgent.getServerId(), serverAgent.getServerIsWG());
            if (installAction != null) {
                // The returned value is treated as the result code. It is kept in responseCode and
                // then mapped to a key, so a 0 from an Install run yields
                // adap_admin_gina_install_success. Without an action, the value is returned raw.
                Thread.sleep(3000);
                responseCode = installStatus;
                installStatus = getExecutionStatus(installAction, responseCode, null);
            }
        } catch (Exception e) {
            // Exceptions are printed, and the status reached so far is returned; it stays empty if
            // the WMI call itself failed.
            e.printStackTrace();
        }
        return installStatus;
    }

    @Override
    public Boolean isAgentCopyActionRequired() {
        return true;
    }

    @Override
    public void setAgentInstallationCommand(ArrayList ginaInputParams, String msiName) {
        try {
            // Picks the x64 package when osType contains 64 and the x86 package otherwise, so
            // osType must already be set. A null osType throws here, is printed, and leaves the
            // list unchanged.
            String command = "msiexec.exe /i " + ((osType.contains("64")) ? "ADAuditPlusAgent-x64.msi " : "ADAuditPlusAgent-x86.msi ");
            AgentInstallUninstall.addInstallProps(ginaInputParams, serverAgent);
            ginaInputParams.add("/norestart /qn");
            //Convert list to String to append command statements
            command = command + AgentInstallUninstall.convertToString(ginaInputParams);
            ginaInputParams.clear();
            ginaInputParams.add(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getOstypeWithTableFormat() {
        return null;
    }

    /**
     * Returns null; the methods of this class build their own lists without a prefix.
     */
    @Override
    public ArrayList initializeInputParams() {
        return null;
    }

    /**
     * Sends net use /delete for the name through the same WMI call used for commands. The result
     * is discarded and responseCode is left unchanged.
     */
    @Override
    public void closeConnections(String serverName) {
        String command = "net use /delete " + serverName;
        ADHandler.wmiAgentInstallUninstall(command, serverAgent.getServerDomainName(), serverAgent.getServerName(), serverAgent.getServerId(), serverAgent.getServerIsWG());
        LOGGER.log(Level.INFO, "Close Connection Completed......");
    }

    @Override
    public boolean isCompleted() {
        return "0".equals(responseCode);
    }

    /**
     * Maps a result code string to a status key. Code 0 depends on the action, the listed codes
     * map to fixed keys whatever the action, and any other code is logged and gets the fatal-error
     * key. Several codes share the invalid-credentials key. The third parameter is ignored, and a
     * null code throws at the switch.
     */
    @Override
    public String getExecutionStatus(String installAction, String responseCode, String systemOutput) {
        String installStatus = null;
        switch (responseCode) {
            case "0":
                if (installAction.equalsIgnoreCase("Install")) {
                    installStatus = "adap_admin_gina_install_success";//NO I18N
                } else if (installAction.equalsIgnoreCase("Reinstall") || installAction.equalsIgnoreCase("Upgrade")) {
                    installStatus = "adap_admin_gina_reinstall_success";//NO I18N
                } else if (installAction.equalsIgnoreCase("Uninstall")) {
                    installStatus = "adap_admin_gina_uninstall_success";//NO I18N
                } else {
                    installStatus = "adap_admin_gina_network_path_invalid_cred";//NO I18N
                }
                break;

            case "80070553":
                installStatus = "adap_config_gina_err_logon_session_exists";//NO I18N
                break;

            case "80070005":
                installStatus = "adap_admin_gina_access_denied_invalid_cred";//NO I18N
                break;

            case "80070003":
                installStatus = "adap_admin_gina_network_path_invalid_cred";//NO I18N
                break;

            case "8007052e":
                installStatus = "adap_admin_gina_network_path_invalid_cred";//NO I18N
                break;

            case "80041003":
                installStatus = "adap_admin_gina_access_denied_invalid_cred";//NO I18N
                break;

            case "800706ba":
                installStatus = "adap_config_gina_err_rpc_server_unavailable";//NO I18N
                break;

            case "80041009":
                installStatus = "adap_config_gina_err_wmi_server_unavailable";//NO I18N
                break;

            case "80041008":
                installStatus = "adap_config_gina_err_wmi_parameter_not_found";//NO I18N
                break;

            case "80041002":
                installStatus = "adap_config_gina_err_wmi_obj_not_found";//NO I18N
                break;

            case "9":
                installStatus = "adap_admin_gina_network_path_invalid_cred";//NO I18N
                break;
            case "8007000e":
                installStatus = "adap.admin.gina.install_failed_memory_notenough";
                break;

            case "2": {
                installStatus = "adap_config_gina_access_denied";//NO I18N
                break;
            }
            case "1633": {
                installStatus = "adap_admin_gina_network_path_invalid_cred";//NO I18N
                break;
            }
            case "8007203a": {
                installStatus = "adap.configuration.select_ou.error_text.the_given_servers_are_not_operational";
                break;
            }

            default: {
                LOGGER.log(Level.INFO, "Error Code For this Action : " + responseCode);
                installStatus = "adap_admin_gina_err_fatal_error";//NO I18N
            }
        }
        return installStatus;
    }

    @Override
    public String getResponseCode() {
        return responseCode;
    }

    /**
     * Uses the cached osType, so the server is queried at most once per instance. A failed lookup
     * stores 64, and a null osType skips the check; both give true.
     */
    @Override
    public boolean is64Bit() {

        if (getOSType() != null) {
            if (osType.contains("32")) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void setServerAgent(ComputerAgent serverAgent) {
        this.serverAgent = serverAgent;
    }

    @Override
    public ComputerAgent getServerAgent() {
        return this.serverAgent;
    }

    /**
     * Does nothing for this installer.
     */
    @Override
    public void stopInstallerService() {
        //N/A
    }

}
