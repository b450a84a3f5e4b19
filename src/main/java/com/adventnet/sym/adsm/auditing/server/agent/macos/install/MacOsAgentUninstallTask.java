/*
 * Removes the agent from a macOS server over SSH on port 22 by running the installed uninstall
 * script through sudo, then records the outcome as job and progress status. The job path enters at
 * callJob, which marks the server as uninstalling and calls uninstallAgent with the DNS name,
 * retrying with the plain server name when that address cannot be resolved. On a zero exit code,
 * uninstallAgent clears the agent flag, updates the schedule, deletes the agent row and calls
 * MSHandler.updateMemberServers with Delete; any other code records a failure. The static
 * uninstall method runs the same script for a caller that only needs a status string back.
 */
package com.adventnet.sym.adsm.auditing.server.agent.macos.install;

import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallRetryUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallTaskUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallUninstallUtil;
import com.adventnet.sym.adsm.auditing.server.agent.job.AgentJobMgr;
import com.adventnet.sym.adsm.auditing.server.agent.job.AgentJobType;
import com.adventnet.sym.adsm.auditing.server.agent.macos.access.MacOsConstants;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentStatusUpdate;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.sshtools.client.SessionChannelNG;
import com.sshtools.client.SshClient;
import com.sshtools.client.shell.ExpectShell;
import com.sshtools.client.shell.ShellProcess;
import com.sshtools.client.shell.ShellTimeoutException;
import com.sshtools.client.tasks.ShellTask;
import com.sshtools.common.ssh.SshException;

import java.io.IOException;
import java.nio.channels.UnresolvedAddressException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class MacOsAgentUninstallTask extends AgentJobMgr {
    
    private static Logger agentlogger = Logger.getLogger("AgentLogger");

    /**
     * Resource bundle whose getString turns status keys into the texts written to job and progress
     * status.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    /**
     * Stores the target agent in the inherited serverAgent field, which every method here reads;
     * the job type is fixed to UNINSTALL.
     */
    public MacOsAgentUninstallTask(ComputerAgent serverAgent) {

        super(AgentJobType.UNINSTALL);
        this.serverAgent = serverAgent;
    }

    /**
     * Works only when the server is flagged as having an agent, and otherwise does nothing. Always
     * returns null, so the outcome is reported only through status updates. Any exception,
     * including a second unresolved address on the retry, is caught here and written as a job
     * failure and as progress text.
     */
    @Override
    protected HashMap<String, Object> callJob() {

        String installUninstallStatus = "success";

        ComputerAgent serverAgent = this.serverAgent;
        try{
            if (serverAgent.getServerIsAgent()) {
                agentlogger.log(Level.INFO, "Going to uninstall agent for server :: {0}",  serverAgent.getServerName());
                // Marks the server as uninstalling before the SSH connection is attempted.
                AgentInstallUninstallUtil.updateAgentProgressStatus( new ArrayList<>(Arrays.asList(serverAgent.getServerId())), rb.getString("adap.agent.status.uninstalling_agent"), false, false);
                try {
                    installUninstallStatus = uninstallAgent(true);
                } catch (UnresolvedAddressException ex) {
                    installUninstallStatus = uninstallAgent(false);
                }
                agentlogger.log(Level.INFO, "uninstall status {0}", installUninstallStatus);
            }
        } catch(Exception e) {
            e.printStackTrace();
            try {
                // The exception message is used as a bundle key; with no message, the generic
                // Failed key is used for the job and the exception's own text for progress.
                AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_FAILURE.toValue(), e.getMessage() != null ? rb.getString(e.getMessage()) : rb.getString("Failed"));
                AgentInstallUninstallUtil.updateAgentProgressStatus( new ArrayList<>(Arrays.asList(serverAgent.getServerId())), e.getMessage() != null ? rb.getString(e.getMessage()) : e.toString(), false, false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns message[0], which starts as adap_admin_gina_install_success and becomes Failed when
     * the script exits non-zero. A blank user name or password throws before any connection is
     * opened. Exceptions from the connection are rethrown to the caller, while exceptions inside
     * the shell callback are only printed.
     */
    public String uninstallAgent(Boolean isFqdn) throws Exception {

        // A one-element array lets the anonymous ShellTask change the result, because captured
        // locals must be effectively final.
        String[] message = {"adap_admin_gina_install_success"};
        // isFqdn true picks the DNS name and false picks the plain server name.
        String serverNameSSH = isFqdn ? serverAgent.getServerDnsName() : serverAgent.getServerName();
        if (StringUtils.isBlank(serverAgent.getServerUserName()) || StringUtils.isBlank(serverAgent.getServerPassword())) {
            throw new Exception("Enter the credentials for the domain in Domain Settings page");
        }
        // try-with-resources closes the SSH connection once the task has run or an exception is
        // thrown.
        try (SshClient ssh = new SshClient(serverNameSSH, 22, serverAgent.getServerUserName(), serverAgent.getServerPassword().toCharArray())) {
            if (ssh.isAuthenticated()) {
                ssh.runTask(new ShellTask(ssh) {
                    @Override
                    protected void onOpenSession(SessionChannelNG session) throws IOException, SshException, ShellTimeoutException {
                        try {
                            Boolean isSuccessful = false;
                            ExpectShell shell = new ExpectShell(this);
                            // sudo -k drops any cached sudo timestamp, so the password passed here
                            // is what authorises the script.
                            ShellProcess process = shell.sudo("sudo -k sh /Library/ADAuditPlus_Agent/uninstall/uninstall.sh", serverAgent.getServerPassword());
                            // Draining the process first makes the command output and exit code
                            // read below complete.
                            process.drain();
                            String output = process.getCommandOutput();
                            int exitCode = process.getExitCode();
                            agentlogger.log(Level.INFO, output + " " + exitCode);
                            // Only exit code 0 counts as success; for example, exit code 1 takes
                            // the else branch and sets message[0] to Failed.
                            isSuccessful = exitCode == 0;

                            AgentStatusUpdate.updateInstallationStatus(serverAgent, "uninstallAgent", isSuccessful);
                            if (isSuccessful) {
                                try {
                                    // Failures in this lookup are printed and do not stop the
                                    // success steps that follow.
                                    EventDataUtil.getComputerDetails(serverAgent.getServerDomainName(), serverAgent.getServerName());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The in-memory flag is cleared before the schedule update, which
                                // is passed the agent's current fields.
                                serverAgent.setServerIsAgent(false);
                                AgentUtil.updateServerSchedule(serverAgent.getServerId(), serverAgent.getServerObjectGuid(), serverAgent.getServerMachineType(), serverAgent.getServerIsDC(), serverAgent.getServerIsWG());
                                AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_SUCCESS.toValue(), rb.getString("Successful"));
                                AgentInstallUninstallUtil.updateAgentProgressStatus( new ArrayList<>(Arrays.asList(serverAgent.getServerId())), rb.getString("Success"), false, false);

                                // After the success status is written, the agent row is deleted
                                // and the agent id is sent to MSHandler.updateMemberServers with
                                // the Delete action.
                                AgentStatusUpdate.deleteAgentRow(serverAgent);
                                ArrayList<Long> guidList = new ArrayList<>();
                                guidList.add(serverAgent.getAgentId());
                                long[] machineTypes = new long[]{4096L};
                                String msgTxt = MSHandler.updateMemberServers(serverAgent.getServerDomainName(),"Delete",guidList,"",machineTypes[0],2);
                                agentlogger.log(Level.INFO, "Deleted server " + serverAgent.getServerName() + " " + msgTxt);
                            } else {
                                message[0] = "Failed";
                                AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_FAILURE.toValue(), rb.getString("adap.agent.status.installation_failed"));
                                AgentInstallUninstallUtil.updateAgentProgressStatus( new ArrayList<>(Arrays.asList(serverAgent.getServerId())), rb.getString("adap.agent.status.installation_failed"), false, false);
                            }
                            // Runs after both branches, so the agent is dropped from the map by
                            // object GUID whether or not the script succeeded; an exception
                            // earlier in the block skips this step.
                            ComputerAgentUtil.removeAgentHashMap(serverAgent.getServerObjectGuid());
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Authentication failed: a job failure and the auth-failure progress text are
                // recorded, and no script runs.
                AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_FAILURE.toValue(), rb.getString("Failed"));
                AgentInstallUninstallUtil.updateAgentProgressStatus( new ArrayList<>(Arrays.asList(serverAgent.getServerId())), rb.getString(MacOsConstants.agentInstallerStatus.ERROR_AUTH_FAILURE.toString()), false, false);
            }
        } catch (Exception ex) {
            throw ex;
        }
        return message[0];
    }

    /**
     * Standalone variant that connects with the DNS name when it is non-null, otherwise with the
     * server name, and does not retry. It throws only for blank credentials; connection errors are
     * printed and leave the initial status as the result.
     */
    public static String uninstall(ComputerAgent serverAgent)  throws Exception {

        // The JSON object holds the status so the callback can overwrite it; it starts at the
        // exception status, which is returned if no later step changes it.
        JSONObject result = new JSONObject();
        result.put("status", "Exception while uninstall");
        String nameToConnect = serverAgent.getServerDnsName() != null ? serverAgent.getServerDnsName() : serverAgent.getServerName();

        if (StringUtils.isBlank(serverAgent.getServerUserName()) || StringUtils.isBlank(serverAgent.getServerPassword())) {
            throw new Exception("Enter the credentials for the domain in Domain Settings page");
        }
        
        try (SshClient ssh = new SshClient(nameToConnect, 22, serverAgent.getServerUserName(), serverAgent.getServerPassword().toCharArray())) {
            if (ssh.isAuthenticated()) {
                ssh.runTask(new ShellTask(ssh) {
                    @Override
                    protected void onOpenSession(SessionChannelNG session)
                            throws IOException, SshException,
                            ShellTimeoutException {
                        try{
                            ExpectShell shell = new ExpectShell(this);
                            ShellProcess process = shell.sudo("sudo -k sh /Library/ADAuditPlus_Agent/uninstall/uninstall.sh", serverAgent.getServerPassword());
                            process.drain();
                            String output = process.getCommandOutput();
                            int exitCode = process.getExitCode();
                            agentlogger.log(Level.INFO, output + " "+ exitCode);
                            
                            // Only exit code 0 sets the success status key; the updates below run
                            // whatever the exit code was.
                            if(exitCode == 0){
                             result.put("status", "adap_admin_gina_uninstall_success");
                            }
                            
                            AgentStatusUpdate.updateInstallUninstallStatus(serverAgent, rb.getString(MacOsConstants.agentInstallerStatus.ERROR_SUCCESS.toString()));
                            AgentStatusUpdate.deleteAgentRow(serverAgent);
                        }catch(Exception e){
                            // An exception in the callback records an uninstall failure and resets
                            // the returned status.
                            AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_FAILURE.toValue(), rb.getString(MacOsConstants.agentInstallerStatus.UNINSTALL_FAILED.toString()));
                            result.put("status", "Exception while uninstall");
                            e.printStackTrace();
                        }
                    }
                });
            }
            else{
                AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_FAILURE.toValue(), rb.getString(MacOsConstants.agentInstallerStatus.UNINSTALL_FAILED.toString()));
                // On failed authentication, the returned status is the toString of
                // ERROR_AUTH_FAILURE.
                result.put("status", MacOsConstants.agentInstallerStatus.ERROR_AUTH_FAILURE.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reads back whichever status was put last.
        return result.getString("status");
    }
}
