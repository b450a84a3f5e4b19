/*
 * Installs the macOS agent on a remote machine over SSH and SFTP, and starts, stops or queries its
 * launchd service there. callJob first writes the server-info plist locally through
 * generatePropertyFile. installAgent then uploads a pre-install script to /tmp, runs it with sudo
 * and acts on its exit code, and after that uploads the plist and the package and runs the macOS
 * installer. Results travel as resource-bundle keys: the anonymous shell tasks overwrite a shared
 * one-element array on failure, and callJob turns any key other than the success key into an
 * exception. startService, stopService and queryService each open their own SSH session, trying
 * the DNS name first and then the flat name.
 */
package com.adventnet.sym.adsm.auditing.server.agent.macos.install;

import com.adventnet.sym.adsm.auditing.server.agent.AgentStatus;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.config.AgentConfigurationUtil;
import com.adventnet.sym.adsm.auditing.server.agent.config.AgentGeneralConfiguration;
import com.adventnet.sym.adsm.auditing.server.agent.config.MACGeneralConfiguration;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallRetryUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallTaskUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallUninstallUtil;
import com.adventnet.sym.adsm.auditing.server.agent.job.AgentJobMgr;
import com.adventnet.sym.adsm.auditing.server.agent.job.AgentJobType;
import com.adventnet.sym.adsm.auditing.server.agent.macos.access.MacOsConstants;
import com.adventnet.sym.adsm.auditing.server.agent.macos.access.MacOsConstants.agentInstallerStatus;
import com.adventnet.sym.adsm.auditing.server.agent.macos.access.MacOsConstants.preInstallOuput;
import com.adventnet.sym.adsm.auditing.server.agent.notify.AgentNotifySettings;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentStatusUpdate;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.sshtools.client.SessionChannelNG;
import com.sshtools.client.SshClient;
import com.sshtools.client.sftp.SftpClient;
import com.sshtools.client.shell.ExpectShell;
import com.sshtools.client.shell.ShellProcess;
import com.sshtools.client.shell.ShellTimeoutException;
import com.sshtools.client.tasks.ShellTask;
import com.sshtools.common.ssh.SshException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.ConnectException;
import java.nio.channels.UnresolvedAddressException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

/**
 * Install job for one target computer, run through AgentJobMgr with job type INSTALL; the
 * constructor stores the target in the inherited serverAgent field, which every instance method
 * and anonymous task reads.
 */
public class MacOsAgentInstallTask extends AgentJobMgr {
    private static Logger agentlogger = Logger.getLogger("AgentLogger");
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    /**
     * Wait limit passed to every ssh.runTask call in this class, including the pre-install,
     * installer and launchctl tasks.
     */
    private static Long timeout = 120000L;

    public MacOsAgentInstallTask(ComputerAgent serverAgent) {
        super(AgentJobType.INSTALL);
        this.serverAgent = serverAgent;
    }

    /**
     * Also drives the retry counters in startService, stopService and queryService. The counter
     * starts at FQDN (2), which selects the DNS name; one decrement to 1 selects the flat name; 0
     * ends the loop.
     */
    public enum serverNameEnum {
        FLAT(1),
        FQDN(2);

        private int value;

        serverNameEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Always returns null; the outcome is reported only through the progress, job and installation
     * status updates. installUninstallStatus starts as "success" and is used as the bundle key for
     * the failure job status, so it holds the last key that installAgent returned, if any.
     */
    @Override
    protected HashMap<String, Object> callJob() {
        MacOsConstants.agentInstallerStatus installResult = MacOsConstants.agentInstallerStatus.ERROR_FAIL;
        String installUninstallStatus = "success";
        try {
            // A computer already marked as an agent is skipped with an "already installed" status
            // unless the action is "Upgrade", in which case the install runs anyway.
            if (serverAgent.getServerIsAgent() && !serverAgent.getActionName().equals("Upgrade")) {
                installUninstallStatus = "adap.agent.status.already_installed";
                agentlogger.log(Level.INFO, "Agent already installed in the server :" + serverAgent.getServerName());
                AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList(Arrays.asList(serverAgent.getServerId())), rb.getString(installUninstallStatus), false, false);
            } else {
            agentlogger.log(Level.INFO, "Going to install agent for server :: {0}", serverAgent.getServerName());
                AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList(Arrays.asList(serverAgent.getServerId())), rb.getString("adap.agent.status.installing_agent"), false, false);
                AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PROGRESS.toValue(), rb.getString("adap.agent.status.installing_agent"));
            
                // generatePropertyFile returns 1 on success and 0 on failure, so the plist exists
                // locally before installAgent uploads it.
                if (generatePropertyFile() == 1) {
                   try {
                       installUninstallStatus = installAgent(true);
                   }
                    catch(ConnectException | UnresolvedAddressException e) {
                        installUninstallStatus = installAgent(false);
                    }
                    
                    // installAgent reports failures as a bundle key rather than by throwing, so a
                    // non-success key is rethrown here and the outer catch uses it as the progress
                    // status key.
                    if (!installUninstallStatus.equals("adap_admin_gina_install_success")) {
                        throw new Exception(installUninstallStatus);
                    }
                    AgentStatusUpdate.updateInstallationStatus(serverAgent, "installAgent", true);
                    AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList(Arrays.asList(serverAgent.getServerId())), rb.getString(installUninstallStatus), false, false);
                    HashMap<String, Boolean> propMap = EventDataUtil.getComputerProperties(serverAgent.getServerDomainName(), serverAgent.getServerName());
                    propMap.put("IS_AGENT", true);
                    this.serverAgent.setServerIsAgent(true);
                    AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_SUCCESS.toValue(), rb.getString(installUninstallStatus));
                    AgentStatusUpdate.updateAgentInsllation(serverAgent, true);
                    AgentStatusUpdate.updateAgentServiceStatus(serverAgent, AgentStatus.AGENT_RUNNING.toValue().toString());
                } else {
                agentlogger.log(Level.SEVERE, "Error while generating property file");
                    installResult = MacOsConstants.agentInstallerStatus.PROPERTY_FILE_GENERATE_ERROR;
                    throw new Exception(installResult.toString());
                }
            }
        } catch (Exception e) {
            // The job status uses installUninstallStatus as its key, while the progress status
            // uses the exception message as a key. For an "Upgrade" action the installed and
            // service flags are left as they were. Errors raised while reporting are printed and
            // not rethrown.
            try {
                AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_FAILURE.toValue(), rb.getString(installUninstallStatus));
                AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList(Arrays.asList(serverAgent.getServerId())), rb.getString(e.getMessage() != null ? e.getMessage() : e.toString()), false, false);
                if(!serverAgent.getActionName().equals("Upgrade")){
                    AgentStatusUpdate.updateAgentInsllation(serverAgent, false);
                    AgentStatusUpdate.updateAgentServiceStatus(serverAgent, AgentStatus.AGENT_NOT_INSTALLED.toValue().toString());
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
        return null;
    }
    /**
     * Needs a non-blank user name and password; otherwise it throws with the domain-settings
     * message. Port 22 is used for SSH. It returns the success key, or the key that the first
     * failing shell task stored. Connection exceptions propagate so that callJob can retry with
     * the flat name.
     */
    private String installAgent(Boolean tryDns) throws Exception {
        // Held in a one-element array so the anonymous ShellTask classes can overwrite it, because
        // captured locals must be effectively final.
        final String[] message = new String[] {"adap_admin_gina_install_success"};
        if (!StringUtils.isBlank(serverAgent.getServerUserName()) && !StringUtils.isBlank(serverAgent.getServerPassword())) {
            
            String serverNameSSH = tryDns ? serverAgent.getServerDnsName() : serverAgent.getServerName();
            // try-with-resources closes the SSH client on every path out of this block.
            try (final SshClient ssh = new SshClient(serverNameSSH, 22, serverAgent.getServerUserName(), (serverAgent.getServerPassword()).toCharArray())) {
                if (ssh.isAuthenticated()) {
                    agentlogger.log(Level.INFO, "{0} authentication successful", serverAgent.getServerDnsName());
                } else {
                    throw new Exception(agentInstallerStatus.ERROR_AUTH_FAILURE.toString());
                }
                
                final SftpClient sftp = new SftpClient(ssh);
                agentlogger.log(Level.INFO, "Going to copy the preinstall script");
                // Every later upload and rm uses names relative to /tmp, and the shell commands
                // refer to those same /tmp paths.
                sftp.cd("/tmp/");
                sftp.put(MacOsConstants.MAC_AGENT_PRE_INSTALLER_PATH, "MacPreInstallScript.sh");
                agentlogger.log(Level.INFO, "preinstall script copied");
                // Octal 0744 gives the owner read, write and execute, and gives group and others
                // read only.
                sftp.chmod(0744, "MacPreInstallScript.sh");
                agentlogger.log(Level.INFO, "preinstall script executable permission given");
                ssh.runTask(new ShellTask(ssh) {

                    @Override
                    protected void onOpenSession(SessionChannelNG session) throws IOException, SshException, ShellTimeoutException {
                        MACGeneralConfiguration conf = new MACGeneralConfiguration();
                        try {
                            JSONObject generalConfObj = conf.getConfiguration(serverAgent);
                            ExpectShell preInstallshell = new ExpectShell(this);
                            // The script gets the install directory, the launchd plist path, then
                            // the server FQDN, name, IP, port, agent port and protocol from the
                            // MAC configuration, and finally the agent build number. sudo -k drops
                            // cached sudo credentials, so the password passed here answers the
                            // prompt.
                            ShellProcess preinstallProcess = preInstallshell.sudo("sudo -k sh /tmp/MacPreInstallScript.sh /Library/ADAuditPlus_Agent /Library/LaunchDaemons/com.calvodex.adauditplus.adapagentservice.plist " + generalConfObj.getString("ServerFQDN") + " " + generalConfObj.getString("ServerName") + " " + generalConfObj.getString("ServerIP") + " " + generalConfObj.getString("Port") + " " + generalConfObj.getString("AgentPort") + " " + generalConfObj.getString("Protocol") + " " + AgentStatusUpdate.macAgentBuildNumber,
                                    serverAgent.getServerPassword());
                            // Waits for the command to finish so that the output and exit code
                            // read next are complete.
                            preinstallProcess.drain();
                            String preinstallOutput = preinstallProcess.getCommandOutput();
                            int exitCode = preinstallProcess.getExitCode();
                            agentlogger.log(Level.INFO, preinstallOutput + " " + exitCode);
                            // An exit code that matches no constant makes getStatusEnum throw, and
                            // the catch below then stores "Enum not found" as the message key.
                            preInstallOuput exitEnum = getStatusEnum(preinstallProcess.getExitCode());
                            // Cases that neither throw nor have a case label leave message[0] at
                            // the success key, so the package install below still runs.
                            switch (exitEnum) {
                                case COMMAND_EXIT_ROOT_PERMISSION:
                                    agentlogger.log(Level.INFO, "Failed due to Root Permission.");
                                    throw new Exception(agentInstallerStatus.ERROR_RUN_FAIL_ROOT_PERMISSION.toString());
                                case COMMAND_EXIT_AGENT_UNAVAILABLE:
                                    agentlogger.log(Level.INFO, "No Agent. Proceeding with Installation.");
                                    break;
                                case COMMAND_EXIT_AGENT_UPGRADE:
                                      agentlogger.log(Level.INFO, "Failed. Agent needs to be upgraded.");
                                      // An older agent is uninstalled, and then the fresh install
                                      // proceeds.
                                      MacOsAgentUninstallTask.uninstall(serverAgent);
                                    break;            
                                case COMMAND_EXIT_AGENT_SAME:
                                    // The running agent is restarted; on success message[0] stays
                                    // at the success key, so the package upload and install below
                                    // still run.
                                    agentInstallerStatus errorStatus = restartAgentService(false);
                                    agentlogger.log(Level.INFO, "Agent already available on the target machine.");
                                    if (errorStatus != agentInstallerStatus.ERROR_SUCCESS) {
                                agentlogger.log(Level.INFO, "Unable to restart agent service");
                                throw new Exception(agentInstallerStatus.EXISTS_RESTART_FAILED.toString());
                                    }
                                    break;
                                case COMMAND_EXIT_AGENT_REINSTALL:
                                    agentInstallerStatus errorStatus1 = MacOsConstants.agentInstallerStatus.UNINSTALL_REINSTALL;
                                    agentlogger.log(Level.INFO, "Failed. Agent needs to be Uninstalled & Reinstalled.");
                                    throw new Exception(agentInstallerStatus.REQUIRES_UPGRADE.toString());
                                // restartAgentService(true) uploads the new serverinfo.plist
                                // between stopping and starting the service.
                                case COMMAND_EXIT_SERVER_INFO_UPDATE:
                                    agentlogger.log(Level.INFO, "Updating Server Details");
                                     agentInstallerStatus errorStatus2 = restartAgentService(true);
                                    if (errorStatus2 != agentInstallerStatus.ERROR_SUCCESS) {
                                agentlogger.log(Level.INFO, "Unable to update the serverinfo.");
                                        throw new Exception(agentInstallerStatus.SERVERINFO_UPDATED_FAILED.toString());
                                    }
                                    break;
                        }
                    } catch (Exception e) {
                            // The failure is not rethrown: runTask returns normally and the caller
                            // sees the key in message[0], which also becomes the progress status.
                            message[0] = e.getMessage() != null ? e.getMessage() : e.toString();
                            AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList(Arrays.asList(serverAgent.getServerId())), rb.getString(message[0]), false, false);
                        }
                    }

                    // Returns ERROR_SUCCESS only if stopService and startService both return 0.
                    // Each of them opens a separate SSH session, and any exception, including a
                    // failed upload, maps to ERROR_FAIL. The upload lands in /tmp because the SFTP
                    // working directory was set there.
                    private agentInstallerStatus restartAgentService(Boolean isServerInfoNeedToBeUpdated) {
                        try {
                            if (stopService(serverAgent) != 0) {
                                throw new Exception();
                            }
                            if (isServerInfoNeedToBeUpdated) {
                                sftp.put(MacOsConstants.MAC_AGENT_SERVER_INFO_PATH, "serverinfo.plist");
                            }
                            if (startService(serverAgent) != 0) {
                                throw new Exception();
                            }
                        } catch (Exception e) {
                            return agentInstallerStatus.ERROR_FAIL;
                        }
                        return agentInstallerStatus.ERROR_SUCCESS;
                    }

                    // The pre-install script's exit code is the ordinal of the matching enum constant
                    private preInstallOuput getStatusEnum(int exitCode) {
                        for (preInstallOuput outputValue : preInstallOuput.values()) {
                            if (outputValue.ordinal() == exitCode) {
                                return outputValue;
                            }
                        }
                        throw new IllegalArgumentException("Enum not found");
                    }
                }, timeout);
                // The upload and install phase runs only if the pre-install phase left the success
                // key in place.
                if (message[0].equals("adap_admin_gina_install_success")) {
                    agentlogger.log(Level.INFO, "Going to copy serverinfo file and installer file");
                    // The plist is uploaded next to the package because the installer reports a
                    // location-mismatch error when the two are not together.
                    sftp.put(MacOsConstants.MAC_AGENT_SERVER_INFO_PATH, "serverinfo.plist");
                    sftp.put(MacOsConstants.MAC_AGENT_INSTALLER_PATH, "ADAuditPlus_MacAgent.pkg");
                 
                    ssh.runTask(new ShellTask(ssh) {

                        @Override
                        protected void onOpenSession(SessionChannelNG session) throws IOException, SshException, ShellTimeoutException {
                            try {
                                ExpectShell shell = new ExpectShell(this);

                              
                                // The placeholder token is replaced with the uploaded package
                                // path; -target / installs onto the boot volume.
                                String Installcommand = "sudo installer -pkg macagentinstaller -target /";
                                ShellProcess process = shell.sudo(Installcommand.replace("macagentinstaller", "/tmp/ADAuditPlus_MacAgent.pkg"), serverAgent.getServerPassword());
                                process.drain();
                                String output = process.getCommandOutput();
                                
                                agentlogger.log(Level.INFO, output + " " + process.getExitCode());
                                // Success is judged by the installer's output text, not by its
                                // exit code; failures are classified by matching known error
                                // strings.
                                if (output.contains(MacOsConstants.MAC_AGENT_INSTALL_SUCCESS_MESSAGE)) {
                                   agentlogger.log(Level.INFO, "Agent Installation Successful.");
                                } else {
                                if (output.contains(MacOsConstants.ERROR_STRING_ROOT_PERMISSION)) {
                                    agentlogger.log(Level.INFO, "Run without root permissions.");
                                        throw new Exception(agentInstallerStatus.ERROR_RUN_FAIL_ROOT_PERMISSION.toString());
                                    } else if (output.contains(MacOsConstants.ERROR_STRING_SERVER_LOCATION_MISMATCH)) {
                                        agentlogger.log(Level.INFO, "serverinfo.json & Installer not at the same location.");
                                        throw new Exception(agentInstallerStatus.ERROR_RUN_INSTALLER_FAIL_PROPERTY_FILE.toString());
                                    } else {
                                        agentlogger.log(Level.INFO, "unknown error");
                                        throw new Exception(agentInstallerStatus.ERROR_RUN_INSTALLER_FAIL_UNKNOWN.toString());
                                    }
                            }

                            } catch (Exception e) {

                                message[0] = e.getMessage() != null ? e.getMessage() : e.toString();
                                AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList(Arrays.asList(serverAgent.getServerId())), rb.getString(message[0]), false, false);
                            }
                        }
                    }, timeout);
                    // Removes the three uploaded files from /tmp once the installer task returns,
                    // whether or not it succeeded.
                    sftp.rm("serverinfo.plist");
                    sftp.rm("ADAuditPlus_MacAgent.pkg");
                    sftp.rm("MacPreInstallScript.sh");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            throw e1;
        }
        return message[0];
        }
         // Reached only when the user name or password is blank; the message doubles as a bundle
         // key for callJob.
         throw new Exception("Enter the credentials for the domain in Domain Settings page");
    }
    /**
     * Collects protocol, server and event-reading settings into a JSON object, then serialises it
     * as a plist dictionary to MAC_AGENT_SERVER_INFO_PATH, overwriting any previous file. That
     * file is what installAgent and restartAgentService upload. Returns 1 on success, or 0 if any
     * step throws.
     */
    public static int generatePropertyFile() {
        JSONObject protocolConfig = new JSONObject();
        int errorStatus = 1;
        try {
            AgentConfigurationUtil.updateAgentProtocolConfiguration(protocolConfig);
            AgentConfigurationUtil.updateServerInfo(protocolConfig);
            protocolConfig.put("MaxEventDataSize", AgentGeneralConfiguration.maxEventData);
            protocolConfig.put("NumberofEventsPerRequest", AgentGeneralConfiguration.noOfEventsPerRequest);
            protocolConfig.put("EventsToRead", AgentUtil.getAgentSystemParams("MAC_EVENTS_TO_READ"));
            protocolConfig.put("isEnabled", true);
            // The existing organisation access key is reused, and a new one is generated only when
            // it is null or empty.
            String orgAccessKey = AgentStatusUpdate.orgAccessKey;
            if (orgAccessKey == null || orgAccessKey.isEmpty()) {
                orgAccessKey = AgentNotifySettings.generateOrgAccessKey();
            }
            protocolConfig.put("OrgAccessKey", orgAccessKey);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            DOMImplementation di = builder.getDOMImplementation();
            // Public and system identifiers for the standard property-list DOCTYPE, reused below
            // for serialisation.
            DocumentType dt = di.createDocumentType("plist", "-//Apple//DTD PLIST 1.0//EN", "http://www.apple.com/DTDs/PropertyList-1.0.dtd");
            Document doc = di.createDocument("", "plist", dt);
            doc.setXmlStandalone(true);

            Element root = doc.getDocumentElement();
            root.setAttribute("version", "1.0");
            Element rootDict = doc.createElement("dict");
            root.appendChild(rootDict);
            // Every value is written as a string element, whatever its JSON type. For example,
            // isEnabled true becomes a key element isEnabled followed by a string element true.
            // Entries follow the iteration order of keySet.
            for (String key : protocolConfig.keySet()) {
                Element sampleKey = doc.createElement("key");
                sampleKey.setTextContent(key);
                rootDict.appendChild(sampleKey);
                Element sampleValue = doc.createElement("string");
                sampleValue.setTextContent(protocolConfig.get(key).toString());
                rootDict.appendChild(sampleValue);
            }
            DOMSource domSource = new DOMSource(doc);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer t = tf.newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            // Set on the transformer so that the serialised text carries the plist DOCTYPE
            // declaration.
            t.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, dt.getPublicId());
            t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, dt.getSystemId());
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            // Indents nested elements by two spaces in the output, which is produced with the
            // JDK's default TransformerFactory.
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StringWriter stringWriter = new StringWriter();
            StreamResult streamResult = new StreamResult(stringWriter);
            t.transform(domSource, streamResult);

            String xml = stringWriter.toString();
            OutputStream stream = new FileOutputStream(MacOsConstants.MAC_AGENT_SERVER_INFO_PATH);
            // The XML text is written through a UTF-16 writer into the file that the installer
            // later reads.
            Writer writer = new OutputStreamWriter(stream, "UTF-16");
            writer.write(xml);
            writer.close();
        } catch (Exception e) {
            errorStatus = 0;
            e.printStackTrace();
        }
        return errorStatus;
    }

    /**
     * Loads the agent's launchd job over SSH. Returns 0 once the command has run, -2 for a blank
     * user name or password, and otherwise throws with the text of the last exception. Trace: the
     * counter starts at 2 (DNS name); an UnresolvedAddressException lowers it to 1 (flat name);
     * any other exception sets it to 0 and stops the retries.
     */
    public static int startService(ComputerAgent serverAgent) throws Exception {
        int exitCode = -1;
        int retryValue = serverNameEnum.FQDN.getValue();
        String message  = null;
       final Boolean[] success={false};
        if (!StringUtils.isBlank(serverAgent.getServerUserName()) && !StringUtils.isBlank(serverAgent.getServerPassword())) {
            while(!success[0] && retryValue > 0) {
                String serverName = (retryValue == serverNameEnum.FQDN.getValue() ? serverAgent.getServerDnsName() : serverAgent.getServerName());
                try (final SshClient ssh = new SshClient(serverName, 22, serverAgent.getServerUserName(), (serverAgent.getServerPassword()).toCharArray())) {
              
                ssh.runTask(new ShellTask(ssh) {

                    @Override
                    protected void onOpenSession(SessionChannelNG session) throws IOException, SshException, ShellTimeoutException {
                            ExpectShell loadProcess = new ExpectShell(this);

                            // launchctl load -w clears the job's disabled override, and -F forces
                            // loading even if the job is marked disabled.
                            ShellProcess process = loadProcess.sudo("sudo launchctl load -wF /Library/LaunchDaemons/com.calvodex.adauditplus.adapagentservice.plist", serverAgent.getServerPassword());
                        process.drain();
                        agentlogger.log(Level.INFO, "Result of restartAgentService load task" + process.getCommandOutput() + " " + process.getExitCode());
                        // Set once the command completes, whatever launchctl's exit code was; that
                        // code is only logged.
                        success[0]=true;
                    }
                }, timeout);
                 ssh.disconnect();     
            } catch(UnresolvedAddressException e) {
                e.printStackTrace();
                 retryValue--;
                 message =e.toString();
            } catch (Exception e1) {
                e1.printStackTrace();
                 retryValue = 0;
                 message =e1.toString();
               }
            }   
        if(!success[0]) {
            throw new Exception(message);
        } else {
            exitCode = 0;
        }
      } else {
            exitCode = -2;
        }
        return exitCode;
    }

    /**
     * Mirror of startService that unloads the launchd job, with the same return values, retry
     * order and exception rules.
     */
    public static int stopService(ComputerAgent serverAgent) throws Exception {
      int exitCode = -1;
      int retryValue = serverNameEnum.FQDN.getValue();
       final Boolean[] success={false};
      String message = null;
        if (!StringUtils.isBlank(serverAgent.getServerUserName()) && !StringUtils.isBlank(serverAgent.getServerPassword())) {
        while(!success[0] && retryValue > 0) {
            final String serverName  = (retryValue == serverNameEnum.FQDN.getValue()) ? serverAgent.getServerDnsName() : serverAgent.getServerName();
            try (final SshClient ssh = new SshClient(serverName, 22, serverAgent.getServerUserName(), (serverAgent.getServerPassword()).toCharArray())) {
               
                ssh.runTask(new ShellTask(ssh) {

                    @Override
                    protected void onOpenSession(SessionChannelNG session) throws IOException, SshException, ShellTimeoutException {
                        ExpectShell unLoadLaunchAgentshell = new ExpectShell(this);

                        ShellProcess process = unLoadLaunchAgentshell.sudo("sudo launchctl unload -wF /Library/LaunchDaemons/com.calvodex.adauditplus.adapagentservice.plist", serverAgent.getServerPassword());

                        process.drain();
                        agentlogger.log(Level.INFO, "Result of restartAgentService unload task" + process.getCommandOutput() + " " + process.getExitCode());
                        success[0]=true;
                        }                
                }, timeout);              
            ssh.disconnect();  
        } catch(UnresolvedAddressException e) {
              e.printStackTrace();
              retryValue--;
            message =e.toString();
          } catch (Exception e1) {
              e1.printStackTrace();
              retryValue = 0;
                message =e1.toString();
          }  
        }
        if(!success[0]) {
            throw new Exception(message);
        }  else {
            exitCode = 0;
        }   
      } else {
        exitCode = -2;
     }
      return exitCode;
    }

    /**
     * Queries the launchd job and fills "Status" and "Error". Exit 0 gives Status 4, Error 0. Exit
     * 113 gives Status 1, with Error 0 if the daemon plist exists and 113 if not. Any other exit
     * gives the raw output and the exit code. Blank credentials give -2 with a text status. Unlike
     * startService, this method reports failures in the table instead of throwing.
     */
    public static Hashtable<String, Object> queryService(ComputerAgent serverAgent) throws Exception {

        int retryValue = serverNameEnum.FQDN.getValue();
        final Boolean[] success = {false};
        Hashtable<String, Object> result = new Hashtable<String, Object>();
        if (!StringUtils.isBlank(serverAgent.getServerUserName()) && !StringUtils.isBlank(serverAgent.getServerPassword())) {
        while(!success[0] && retryValue > 0) {
            final String serverName =  (retryValue == serverNameEnum.FQDN.getValue()) ? serverAgent.getServerDnsName() : serverAgent.getServerName();
            try (final SshClient ssh = new SshClient(serverName, 22, serverAgent.getServerUserName(), (serverAgent.getServerPassword()).toCharArray())) {
                 ssh.runTask(new ShellTask(ssh) {

                    @Override
                    protected void onOpenSession(SessionChannelNG session) throws IOException, SshException, ShellTimeoutException {
                        ExpectShell processStatusShell = new ExpectShell(this);

                        ShellProcess process = processStatusShell.sudo("sudo launchctl list com.calvodex.adauditplus.adapagentservice", serverAgent.getServerPassword());

                        process.drain();
                        String resultBuff  = process.getCommandOutput();
                        int exitCode = process.getExitCode();
                        agentlogger.log(Level.INFO, "Result of restartAgentService list task" + resultBuff + " " + exitCode);
                        if (exitCode == 0) {
                            result.put("Status", 4);
                            result.put("Error", exitCode);
                        } else if (exitCode == 113) {
                            Boolean isServiceFileExists = false;
                            // Existence is probed by opening the daemon plist over SFTP; an
                            // exception leaves the flag false.
                            try {
                                    SftpClient sftp = new SftpClient(ssh);
                                    sftp.openFile("/Library/LaunchDaemons/com.calvodex.adauditplus.adapagentservice.plist");
                                    isServiceFileExists = true;
                            }
                            catch (Exception e) {
                                if (e.getMessage() != null && e.getMessage().equals("No such file")) {
                                    isServiceFileExists = false;
                }
                            }
                            if(isServiceFileExists) {
                                result.put("Status", 1);
                            result.put("Error", 0);
                            } else {
                                result.put("Status", 1);
                                result.put("Error", exitCode);
                            }
                        } else {
                            result.put("Status", resultBuff);
                            result.put("Error", exitCode);
                        }
                        success[0]=true;
                    }
                }, timeout);
           
                ssh.disconnect();
                // Also set here so that one complete session ends the loop, even though the task
                // already set it.
                success[0]=true;
             }
            catch(UnresolvedAddressException | ConnectException e) {
                 e.printStackTrace();
                 retryValue--;
                 // Overwritten on each failed attempt; if the flat name fails too, the counter
                 // reaches 0 and Status 7 and Error 7 are returned.
                 result.put("Error", 7);
                 result.put("Status", 7);
             } 
             catch (Exception e1) {
                 e1.printStackTrace();
                 retryValue = 0;
                 // An authentication failure is detected by its exact message text and reported as
                 // 2; any other error is reported as -1. Either one stops the retries.
                 if(e1.getMessage() != null && e1.getMessage().equals("Authentication failed")) {
                     result.put("Error", 2);
                     result.put("Status", 2);
                 } else {
                    result.put("Error", -1);
                    result.put("Status", -1);               
                 }
              }  
          }
            return result;
       } else {
            result.put("Status", "Enter the credentials for the domain in Domain Settings page");
        result.put("Error", -2);
            return result;
        }
     }
    
}
