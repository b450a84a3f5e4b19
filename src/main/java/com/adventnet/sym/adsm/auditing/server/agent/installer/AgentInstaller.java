/*
 * Defines the operations a remote agent installer must provide, and a default installMsi that
 * drives them for one ComputerAgent. installMsi closes the IPC$ and ADMIN$ connections to the
 * target and asks is64Bit for the architecture. It then either uninstalls both product codes, or
 * installs the matching package with one retry on the 32-bit package. Implementations hold the
 * agent given to setServerAgent, which must be called before installMsi runs.
 */
package com.adventnet.sym.adsm.auditing.server.agent.installer;

import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public interface AgentInstaller {	
	/**
	 * This is the wmic query whose output implementations inspect for the CPU data width; the
	 * /value form below is the fallback layout.
	 */
	public String OS_TYPE_COMMAND = "wmic cpu get datawidth";	
	public String TABLE_FORMAT_OS_TYPE_COMMAND = "wmic cpu get datawidth /value";
	String MSI_ID_64 = "{3D502EF5-54BD-426E-A183-0724645371B3}";
    String MSI_ID_32 = "{7AFB5C7B-DAD9-49A3-BA7E-DF7432E78E5C}";
    String MSI_LOCATION_32BIT =  "../webapps/adap/agent/ADAuditPlusAgent-x86.msi";
    String MSI_LOCATION_64BIT = "../webapps/adap/agent/ADAuditPlusAgent-x64.msi";
    String REMCOMSVC = "RemComSvc";
	public static final Logger LOGGER = Logger.getLogger("AgentLogger");
	
	ArrayList initializeInputParams();
	void closeConnections(String serverPath);
	String installWindowsPackage(String msiName,String msiId);
	String getOSType();
	String uninstallWindowsPackage(String msiId);
	String runCommand(ArrayList<String> ginaInputParams, String installAction);
	Boolean isAgentCopyActionRequired();
	void setAgentInstallationCommand(ArrayList ginaInputParams, String msiName);
	String getOstypeWithTableFormat();
	String getExecutionStatus(String installAction, String responseCode, String systemOutput);
	boolean isCompleted();
	String getResponseCode();
	boolean is64Bit();
	public void setServerAgent(ComputerAgent serverAgent);
	public ComputerAgent getServerAgent();
	public void stopInstallerService();
	
	default String installMsi() {
		String installStatus = null;
		
        try {
        	
        	ComputerAgent serverAgent = getServerAgent();
        	closeConnections("\\\\" + serverAgent.getServerName() + "\\IPC$");
			closeConnections("\\\\" + serverAgent.getServerName() + "\\ADMIN$");

			LOGGER.log(Level.INFO, "Trying to get OS Architecture");
			boolean is64BitOS = is64Bit();
			// msiId is used only on the install path, since uninstall always removes both product
			// codes.
			String msiId = is64BitOS ? MSI_ID_64 : MSI_ID_32;
			LOGGER.log(Level.INFO, "OSType For the Machine is : {0}", is64BitOS ? " 64 " : " 32 ");
			
        	if(serverAgent.getActionName().equalsIgnoreCase("uninstall")){        
        		// Both codes are removed whatever the architecture; installStatus keeps only the
        		// 64-bit result, and the 32-bit one is only logged.
        		installStatus = uninstallWindowsPackage(MSI_ID_32);
        		LOGGER.log(Level.INFO, "Agent Uninstall Message for 32 Bit is : {0}", installStatus);
			
        		installStatus = uninstallWindowsPackage(MSI_ID_64);
        		LOGGER.log(Level.INFO, "Agent Uninstall Message for 64 Bit is : {0}", installStatus);
        	}
        	else
        	{
        		// A null status here throws in indexOf and is caught below, so installMsi then
        		// returns null.
        		installStatus = installWindowsPackage(is64BitOS ? MSI_LOCATION_64BIT : MSI_LOCATION_32BIT, msiId);
				if (installStatus.indexOf("(0x661)") >= 0) { // on error 0x661 retry with the 32-bit package
					msiId = MSI_ID_32;
					installStatus = installWindowsPackage(MSI_LOCATION_32BIT, msiId);
				}
			}
			LOGGER.log(Level.INFO, "Agent Message is : {0}", installStatus);
        }
        catch (Exception e) 
        {
        	// Any failure is logged and swallowed, and the caller gets whatever status was set
        	// before it, possibly null.
        	LOGGER.log(Level.INFO, "Exception while copy file to client........");
            e.printStackTrace();
        }
		return installStatus;
	}
	
	
}
