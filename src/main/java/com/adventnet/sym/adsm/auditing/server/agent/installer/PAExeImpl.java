/*
 * Runs agent install, uninstall and OS-architecture checks on a remote Windows computer by
 * launching RemoteExec.exe locally through CreateProcess. initializeInputParams builds a fresh
 * RemoteExec prefix with the target and credentials, and each operation appends its own command.
 * runCommand waits for the process, then either returns its stdout or, when given an action, maps
 * its exit code to a message key. getOSType caches the detected architecture in osType for is64Bit
 * and setAgentInstallationCommand, and responseCode keeps the last exit code for isCompleted and
 * getResponseCode.
 */
package com.adventnet.sym.adsm.auditing.server.agent.installer;

import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.CreateProcess;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallUninstall;
import com.adventnet.sym.adsm.auditing.server.agent.service.AgentStartStopServiceMgr;

import java.util.ArrayList;
import java.util.logging.Level;

public class PAExeImpl extends  CommandExecutorBase {
	
	/**
	 * Holds the raw wmic output, cached after the first getOSType call and not reset by
	 * setServerAgent.
	 */
	private String osType;
	private ComputerAgent serverAgent;
	
	public ArrayList<String> initializeInputParams () {
		ArrayList<String> ginaInputParams = new ArrayList<String>();

		try {
				ginaInputParams.add("RemoteExec.exe");
				ginaInputParams.add("\\\\" + serverAgent.getServerName());
				String userName = serverAgent.getServerUserName();
				String password = serverAgent.getServerPassword();

				// Credentials are added only for a non-empty user name; outside WorkGroup a bare
				// name gets the user domain prefix, so admin with domain DOM becomes DOM\admin.
				if (userName != null && !userName.isEmpty()){
					if (!userName.contains("\\") && !userName.contains("@") && !serverAgent.getServerDomainName().equalsIgnoreCase("WorkGroup")) {
						userName = serverAgent.getUserDomainName() + "\\" + userName;
					}
					ginaInputParams.add("-h");
					ginaInputParams.add("-u");
					ginaInputParams.add(userName);
					ginaInputParams.add("-p");
					ginaInputParams.add(password);
				}
		} catch (Exception e) {
			e.printStackTrace();			
		}
		return ginaInputParams;
	}
	
	public Boolean isAgentCopyActionRequired() {
		return true;
	}

	@Override
	public String installWindowsPackage(String msiName, String msiId) {
		String installStatus = null;
		try {

			// remove any existing 32-bit and 64-bit agent before installing
			installStatus = uninstallWindowsPackage(MSI_ID_32);
			LOGGER.log(Level.INFO, "Uninstall Status 32Bit: {0}", installStatus);
			installStatus = uninstallWindowsPackage(MSI_ID_64);
			LOGGER.log(Level.INFO, "Uninstall Status 64Bit: {0}", installStatus);

			// Only Install and Reinstall run the installer; for any other action the 64-bit
			// uninstall status is returned.
			String installAction = serverAgent.getActionName();
			if(installAction.equalsIgnoreCase("Install") || installAction.equalsIgnoreCase("Reinstall")){
				ArrayList<String> ginaInputParams = initializeInputParams();	
				// setAgentInstallationCommand does not use msiName and picks the package from
				// osType, so getOSType or is64Bit must have run first.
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

	public String uninstallWindowsPackage(String msiId) {
		String uninstallStatus = null;
		try {
			// The agent service is stopped before msiexec /x runs; exit 1605 for an absent product
			// still maps to the uninstall success key.
			AgentStartStopServiceMgr.agentServiceActionMgr("stop", serverAgent);
			ArrayList<String> ginaInputParams = initializeInputParams();
			ginaInputParams.add("msiexec");
			ginaInputParams.add("/x");
			ginaInputParams.add(msiId);
			ginaInputParams.add("/norestart");
			ginaInputParams.add("/qn");
			uninstallStatus = runCommand(ginaInputParams, "Uninstall");
			LOGGER.log(Level.INFO, "Uninstall Status : {0}", uninstallStatus);
		} catch (Exception e) {
			uninstallStatus = e.getMessage();
			e.printStackTrace();
		}
		return uninstallStatus;
	}
	
	public String getOstypeWithTableFormat() {
		ArrayList<String> 	ginaInputParams = initializeInputParams();
		ginaInputParams.add(TABLE_FORMAT_OS_TYPE_COMMAND);
		return runCommand(ginaInputParams,null);
	}
	/*
	 * Deletes the network connection to the given share with "net use /delete".
	 * @see com.adventnet.sym.adsm.auditing.server.agent.installer.AgentInstaller#closeConnections(java.lang.String)
	 */
 	public void closeConnections(String serverName) {
		ArrayList<String> command = new ArrayList<String>();
		command.add("net");
		command.add("use");
		command.add("/delete");
		command.add(serverName);
		// Runs net locally rather than through RemoteExec; with a null action the output is
		// discarded and responseCode is left unchanged.
		runCommand(command,null);
	}

	public String getOSType() {
		if (osType == null){
			closeConnections("\\\\" + serverAgent.getServerName() + "\\IPC$");
			closeConnections("\\\\" + serverAgent.getServerName() + "\\ADMIN$");

			ArrayList<String> ginaInputParams = initializeInputParams();	
			ginaInputParams.add(OS_TYPE_COMMAND);
			
			osType = runCommand(ginaInputParams, null);
			
			// An exception message in the output triggers one retry with the /value format, and an
			// empty result then defaults to 64.
			if(osType.contains("Exception occurred"))
			{	
				osType = getOstypeWithTableFormat();
			}
			if (osType != null && osType.length() == 0) {
				osType = "64";
			}
			return osType;
		} else {
			return osType;
		}
	}
	
	public void setAgentInstallationCommand( ArrayList ginaInputParams, String msiName) {
		
		try {	
			
		ArrayList list = new ArrayList<>();
		list.add("msiexec.exe /i");
		// Any osType containing 64 selects the x64 package and any other selects x86; a null
		// osType throws and is caught, so no install command is appended.
		list.add(osType.contains("64") ? "ADAuditPlusAgent-x64.msi" : "ADAuditPlusAgent-x86.msi");
		AgentInstallUninstall.addInstallProps(list,serverAgent);
		list.add("/norestart /qn");
		String command = AgentInstallUninstall.convertToString(list);

		ginaInputParams.add(command);

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String runCommand(ArrayList<String> ginaInputParams, String installAction) {
		
		String[] commandToExecute = ginaInputParams.toArray(new String[ginaInputParams.size()]);
		CreateProcess createProc = new CreateProcess( commandToExecute );

		createProc.start();
		// Polls the finished flag every 100 ms with no timeout, so this call blocks until the
		// process ends.
		do
		{	
			try 
			{
				Thread.sleep(100);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		} while(!createProc.finished);

		String systemStatus = createProc.getErrorStream();
		String systemOutput = createProc.getOutputStream();
		LOGGER.log(Level.INFO, "ErrorStream RemoteExec : {0}", systemStatus);
		LOGGER.log(Level.INFO, "OutputStream RemoteExec : {0}", systemOutput);
		LOGGER.log(Level.INFO, "ProcessStatus RemoteExec : {0}", createProc.getProcessStatus());
		
		String installStatus = systemOutput;
		// With a null action the raw stdout is returned and responseCode keeps its previous value;
		// otherwise the exit status is stored, so 1605 with Uninstall yields
		// adap_admin_gina_uninstall_success.
		if(installAction != null) {
			responseCode = createProc.getProcessStatus();
			installStatus = getExecutionStatus(installAction, String.valueOf(responseCode), null);
		}
		return installStatus;
	}
	
	@Override
	public boolean isCompleted() {
		// responseCode starts at 0, so this returns true before any action has run.
		return responseCode == 0 ;
	}

	@Override
	public String getExecutionStatus(String installAction, String responseCode, String systemOutput) {
		LOGGER.log(Level.INFO, "RemoteExe response code :: " +responseCode);
		switch (responseCode) {
			// systemOutput is not consulted here; only exit code 0 depends on the action, with
			// Upgrade sharing the Reinstall key and unknown actions getting the uninstall key.
			case "0":	if(installAction.equalsIgnoreCase("Install")) {
						return "adap_admin_gina_install_success";
						} else if (installAction.equalsIgnoreCase("Reinstall") || installAction.equalsIgnoreCase("Upgrade")) {
							return "adap_admin_gina_reinstall_success";
						} else if (installAction.equalsIgnoreCase("Uninstall")) {
							return "adap_admin_gina_uninstall_success";
						} else {
							return "adap_admin_gina_uninstall_success";
						}
			case "1603":	// ERROR_INSTALL_FAILURE
						return "adap.config.gina_err_could_not_connect_adminshare_enable";
			
			case "1605":		//ERROR_UNKNOWN_PRODUCT
								return "adap_admin_gina_uninstall_success";			
						
			case "-4":		
								return "adap_admin_gina_couldnt_copy_client_software";

			case "-6":		
								return "adap_admin_gina_network_path_invalid_cred";

			case "-7":			return "adap_config_gina_err_paexe_install_or_start_failure";
						
			case "-1":			
								return "adap_agent_install_internal_error";
			
			case "-5":		//ERROR_FATAL_ERROR
								return "adap_admin_gina_err_fatal_error";
			// Codes not listed above are logged and reported as a fatal error.
			default:			LOGGER.log(Level.INFO, "Error Code For this Action : " + responseCode);
								return "adap_admin_gina_err_fatal_error";
			
		}
	}
	@Override
	public String getResponseCode() {
		return String.valueOf(responseCode);
	}
	@Override
	public boolean is64Bit() {
			// Fills the osType cache; the result is false only when the output contains 32, so
			// DataWidth=32 gives false and null or any other output counts as 64-bit.
			getOSType();
		
	    return osType != null && osType.contains("32") ? false : true;
	}
	@Override
	public void stopInstallerService() {
	}
	
	/**
	 * Must be called before the install, uninstall and OS-type methods, which all read
	 * serverAgent.
	 */
	public void setServerAgent(ComputerAgent serverAgent) {
        this.serverAgent = serverAgent;
	}
	
	public ComputerAgent getServerAgent() {
		return serverAgent;
	}
}
