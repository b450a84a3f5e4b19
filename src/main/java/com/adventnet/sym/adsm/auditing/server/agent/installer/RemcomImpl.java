/*
 * Installs, reinstalls and uninstalls the agent MSI on a remote Windows server by starting a local
 * RemCom.exe process against it and reading the process's text output. initializeInputParams
 * builds the shared argument prefix: the executable, the \\server target and optional credentials.
 * Each operation then appends its own remote command. runCommand starts a CreateProcess, polls
 * until it finishes, stores the exit status in the inherited responseCode and, when an action is
 * given, turns the output into a status key through getExecutionStatus. serverAgent must be set
 * before any command is built, and getOSType fills osType, which is64Bit reads.
 */
package com.adventnet.sym.adsm.auditing.server.agent.installer;

import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.CreateProcess;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallUninstall;
import com.adventnet.sym.adsm.auditing.server.agent.service.AgentStartStopServiceMgr;
import com.adventnet.sym.adsm.auditing.server.agent.service.AgentStartStopServiceUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemcomImpl extends CommandExecutorBase {

    /**
     * Raw output of the last remote data-width query, written by getOSType and searched for 32 by
     * is64Bit.
     */
    public String osType;
    /**
     * Target server whose name, domain and credentials feed every command. If it is null,
     * initializeInputParams catches the resulting exception and returns a list holding only the
     * executable name.
     */
    public ComputerAgent serverAgent;

    /**
     * Builds the argument prefix shared by every remote command. When a user name is set, the
     * prefix also carries /user:, /pwd:* and the password as its own element. Any exception is
     * printed and the partial list is returned, so callers always get at least the executable
     * name.
     */
    @Override
    public ArrayList<String> initializeInputParams() {

        ArrayList<String> inputParams = new ArrayList<>();
        try {
        	
            inputParams.add("RemCom.exe");
            // generate Remote Command
            inputParams.add("\\\\" + serverAgent.getServerName());
            String userName = null;
            String password = null;
            userName = serverAgent.getServerUserName();
            password = serverAgent.getServerPassword();
            if (userName != null && !userName.isEmpty()) {

                // for work group account we donot need to add domain name
                if (!(userName.contains("\\") || userName.contains("@")) && !serverAgent.getServerDomainName().equalsIgnoreCase("WorkGroup")) {
                    userName = serverAgent.getUserDomainName() + "\\" + userName;
                }
                inputParams.add("/user:" + userName);
                // /pwd:* and the password are added as separate elements, so each becomes its own
                // process argument.
                inputParams.add("/pwd:*");
                inputParams.add(password);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return inputParams;
    }

    /**
     * Turns the list into the process argument array, then blocks the calling thread, checking the
     * finished flag every 100 ms with no upper limit on the wait. The exit status is kept in
     * responseCode for isCompleted and getResponseCode. The raw output is returned unless
     * installAction is non-null, in which case it is mapped to a status key.
     */
    @Override
    public String runCommand(ArrayList<String> ginaInputParams, String installAction) {
        String[] commandToExecute = ginaInputParams.toArray(new String[ginaInputParams.size()]);

        CreateProcess createProc = new CreateProcess(commandToExecute);

        createProc.start();
        do {
            try {
                // An interrupted sleep is only printed; the loop keeps waiting on finished.
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (!createProc.finished);

        String systemStatus = createProc.getErrorStream();
        String systemOutput = createProc.getOutputStream();
        responseCode = createProc.getProcessStatus();
        LOGGER.log(Level.INFO, "ErrorStream  : {0}", systemStatus);
        LOGGER.log(Level.INFO, "OutputStream : {0}", systemOutput);
        LOGGER.log(Level.INFO, "Response code : {0}", responseCode);

        String installStatus = systemOutput;
        if (installAction != null) {
            installStatus = getExecutionStatus(installAction, systemStatus, systemOutput);
        }

        return installStatus;
    }

    /**
     * Stops the agent service on the server, then runs msiexec /x for the given product code
     * quietly and without a restart. The whole msiexec command is wrapped in quotes and added as
     * one element, so it reaches the process as a single argument. Any exception's message becomes
     * the returned status.
     */
    @Override
    public String uninstallWindowsPackage(String msiId) {
        String uninstallStatus = null;
        try {
            AgentStartStopServiceMgr.agentServiceActionMgr("stop", serverAgent);
            ArrayList<String> ginaInputParams = initializeInputParams();
            StringBuilder command = new StringBuilder();
            command.append("\"msiexec ");
            command.append("/x ");
            command.append(msiId);
            command.append(" /norestart /qn\"");
            ginaInputParams.add(command.toString());
            uninstallStatus = runCommand(ginaInputParams, "Uninstall");
            LOGGER.log(Level.INFO, "Uninstall Status : {0}", uninstallStatus);
        } catch (Exception e) {
            uninstallStatus = e.getMessage();
            e.printStackTrace();
        }
        return uninstallStatus;
    }

    /**
     * msiId is not read here: two fixed product codes are removed first, and each of those calls
     * also stops the agent service. The install runs only for the actions Install and Reinstall;
     * for any other action the second uninstall's status is returned. An exception, such as one
     * from a null action name, is returned as its message.
     */
    @Override
    public String installWindowsPackage(String msiName, String msiId) {
        String installStatus = null;
        try {
            // Uninstalling both 32 and 64 bit to make sure that it is completely uninstalled
            installStatus = uninstallWindowsPackage("{7AFB5C7B-DAD9-49A3-BA7E-DF7432E78E5C}");
            LOGGER.log(Level.INFO, "Uninstall Status 32Bit: {0}", installStatus);
            installStatus = uninstallWindowsPackage("{3D502EF5-54BD-426E-A183-0724645371B3}");
            LOGGER.log(Level.INFO, "Uninstall Status 64Bit: {0}", installStatus);

            String installAction = serverAgent.getActionName();

            if (installAction.equalsIgnoreCase("Install") || installAction.equalsIgnoreCase("Reinstall")) {
                ArrayList<String> ginaInputParams = initializeInputParams();
                setAgentInstallationCommand(ginaInputParams, msiName);
                installStatus = runCommand(ginaInputParams, installAction);
            }
            LOGGER.log(Level.INFO, "Install Status : {0}", installStatus);
        } catch (Exception e) {
            installStatus = e.getMessage();
            e.printStackTrace();
        }
        return installStatus;
    }

    /**
     * Runs the same data-width query in /value form and returns the raw output. getOSType uses it
     * when the plain query's output contains Exception occurred.
     */
    @Override
    public String getOstypeWithTableFormat() {

        ArrayList<String> ginaInputParams = initializeInputParams();
        ginaInputParams.add("wmic cpu get datawidth /value");
        return runCommand(ginaInputParams, null);
    }

    /**
     * Returns the whole output text, not just a number; is64Bit later searches that text for 32.
     * Empty output defaults to 64.
     */
    @Override
    public String getOSType() {
        ArrayList<String> ginaInputParams = initializeInputParams();
        ginaInputParams.add("wmic cpu get datawidth");
        osType = runCommand(ginaInputParams, null);
        if (osType.contains("Exception occurred")) {
            osType = getOstypeWithTableFormat();
        }
        if (osType != null && osType.length() == 0) {
            osType = "64";
        }
        return osType;
    }

    /**
     * This list does not start from initializeInputParams, so net use /delete runs as a local
     * process rather than through the remote tool. The output is discarded, but responseCode is
     * overwritten with this process's exit status.
     */
    @Override
    public void closeConnections(String serverName) {
        ArrayList<String> command = new ArrayList<>();
        command.add("net");
        command.add("use");
        command.add("/delete");
        command.add(serverName);
        this.runCommand(command, null);
    }

    /**
     * Adds the msiexec uninstall as four elements, with the quotes on the first and last.
     * uninstallWindowsPackage instead builds one quoted element.
     */
    public void addUninstallParams(ArrayList<String> ginaInputParams, String msiId) {

        ginaInputParams.add("\"msiexec");
        ginaInputParams.add("/x");
        ginaInputParams.add(msiId);
        ginaInputParams.add("/norestart /qn\"");
    }

    /**
     * Adds /c and the MSI name after the connection prefix, then the installer properties from
     * addInstallProps, the SSL-validation flag, and the no-restart and quiet switches, each as
     * separate elements. An exception is printed and leaves the elements added so far.
     */
    @Override
    public void setAgentInstallationCommand(ArrayList ginaInputParams, String msiName) {
        try {
            ginaInputParams.add("/c");
            ginaInputParams.add(msiName);
            AgentInstallUninstall.addInstallProps(ginaInputParams, serverAgent);
            ginaInputParams.add("VALIDATE_SSL_CERTIFICATE=" + AgentUtil.validateSSLCertificate);
            ginaInputParams.add("/norestart");
            ginaInputParams.add("/qn");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No separate copy step is requested for this installer.
     */
    @Override
    public Boolean isAgentCopyActionRequired() {
        return false;
    }

    @Override
    public boolean isCompleted() {
        return responseCode == 0;
    }

    /**
     * A run counts as successful only when the error stream is null or empty and the output
     * contains Remote command returned 0(0x0); the action then picks the success key. Otherwise a
     * non-empty error stream is returned trimmed. With an empty error stream, the output decides:
     * a Remote command returned line yields the text from that marker on. Ok without such a line
     * gives could-not-install. Failed gives couldnotconnect. Anything else gives the
     * invalid-credentials key.
     */
    @Override
    public String getExecutionStatus(String installAction, String systemStatus, String systemOutput) {

        String installStatus = null;

        if ((systemStatus != null && !systemStatus.equals("")) || (systemOutput.indexOf("Remote command returned 0(0x0)") == -1)) {
            if ((systemStatus != null && !systemStatus.equals("")) || (systemOutput.indexOf("Initiating Connection to Remote Service . . .  Ok") == -1) || (systemOutput.indexOf("Remote command returned") != -1)) {
                if (systemStatus != null && (!systemStatus.equals("") || systemOutput.indexOf("Remote command returned") == -1)) {
                    if (systemStatus != null && (!systemStatus.equals("") || systemOutput.indexOf("Initiating Connection to Remote Service . . .  Failed") != -1)) {
                        if (systemStatus != null && !systemStatus.equals("")) {
                            installStatus = systemStatus.trim();
                        } else {
                            installStatus = "adap_admin_gina_err_couldnotconnect";//NO I18N
                        }
                    } else {
                        installStatus = "adap_admin_gina_network_path_invalid_cred";//NO I18N
                    }
                } else {
                    installStatus = systemOutput.substring(systemOutput.indexOf("Remote command returned"));
                }
            } else {
                installStatus = "adap_admin_gina_err_could_not_install_client_software";//NO I18N
            }
        } else if (installAction.equalsIgnoreCase("Install")) {
            installStatus = "adap_admin_gina_install_success";//NO I18N
        } else if (installAction.equalsIgnoreCase("Reinstall") || installAction.equalsIgnoreCase("Upgrade")) {
            installStatus = "adap_admin_gina_reinstall_success";//NO I18N
        } else if (installAction.equalsIgnoreCase("Uninstall")) {
            installStatus = "adap_admin_gina_uninstall_success";//NO I18N
        }
        // Newlines become periods so multi-line text matches the phrases below. For example,
        // Couldn't start remote service, a newline and Access is denied. becomes the exact text
        // tested further down.
        if (installStatus.indexOf("\n") != -1) {
            Pattern pattern = Pattern.compile("\n");
            Matcher matcher = pattern.matcher(installStatus);
            String replacedStatus = matcher.replaceAll(".");
            installStatus = replacedStatus;
        }
        // Known messages are mapped to keys in order, and the first match wins. The
        // equalsIgnoreCase tests need the whole text to match, while the indexOf tests look for a
        // substring. Unmatched text is returned as it stands.
        if (installStatus.equalsIgnoreCase("Initiating Connection to Remote Service . . .  Failed")) {
            installStatus = "adap_admin_gina_err_remote_connection";//NO I18N
        } else if (installStatus.indexOf("network path was not found") != -1) {
            installStatus = "adap_admin_gina_network_path_not_found";//NO I18N
        } else if (installStatus.indexOf("Couldn't copy ADAPAgentService-x64.msi") != -1) {
            installStatus = "adap_admin_gina_couldnt_copy_client_software";//NO I18N
        } else if ((installStatus.indexOf("Couldn't connect to") != -1) && (installStatus.indexOf("ADMIN$.Access is denied") != -1)) {
            installStatus = "adap.config.gina_err_could_not_connect_adminshare_enable";//NO I18N
        } else if (installStatus.indexOf("Logon Failure: The target account name is incorrect") != -1) {
            installStatus = "adap.config.gina_err_logon_failure_target_ac_incorrect";//NO I18N
        } else if (installStatus.indexOf("Logon failure: unknown user name or bad password") != -1) {
            installStatus = "adap.config.gina_err_logon_failure_unknow_user_bad_pwd";//NO I18N
        } else if (installStatus.equalsIgnoreCase("Install action is Null")) {
            installStatus = "adap_admin_gina_no_install_action";//NO I18N
        } else if (installStatus.equalsIgnoreCase("Couldn't start remote service.Access is denied.")) {
            installStatus = "adap_admin_gina_couldnot_start_remote_service";//NO I18N
        } else if (installStatus.equalsIgnoreCase("Could not parse server install path")) {
            installStatus = "adap_admin_gina_couldnot_parse_server_install_path";//NO I18N
        } else if (installStatus.indexOf("Remote command returned") != -1) {
            if (installStatus.indexOf("(0x1)") != -1) {
                installStatus = "adap_admin_gina_err_incorrect";//NO I18N
            } else if (installStatus.indexOf("(0x666)") != -1) {
                installStatus = "adap_admin_gina_another_ver";//NO I18N
            } else if (installStatus.indexOf("(0x64E)") != -1) {
                installStatus = "adap_admin_gina_no_product";//NO I18N
            } else if (installStatus.indexOf("(0x652)") != -1) {
                installStatus = "adap_admin_gina_err_in_progress";//NO I18N
            } else if (installStatus.indexOf("(0x2)") != -1) {
                installStatus = "adap_admin_gina_no_file";//NO I18N
            } else if (installStatus.indexOf("(0x643)") != -1) {
                installStatus = "adap_admin_gina_err_fatal_error";//NO I18N
            }
        }

        return installStatus;
    }

    @Override
    public String getResponseCode() {
        return String.valueOf(responseCode);
    }

    /**
     * Runs the remote query again on every call rather than reusing osType. Output containing 32,
     * such as DataWidth=32, gives false; anything else, including the empty-output default 64,
     * gives true.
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
     * Stops the service named RemComSvc on the target server through the shared service utility.
     */
    @Override
    public void stopInstallerService() {
        AgentStartStopServiceUtil.stopAgentInstallerService(serverAgent, "RemComSvc");
    }

}
