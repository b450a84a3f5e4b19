/*
 * Reports whether an agent should be enabled, as "True" or "False" under IS_ENABLED.
 * isServerEnabled holds the test and is also used by AgentGeneralConfiguration.
 */
package com.adventnet.sym.adsm.auditing.server.agent.config;

import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.util.Arrays;

import org.json.JSONObject;

public class AgentServerConfiguration implements AgentSyncConfig {

	@Override
	public JSONObject getConfiguration(final ComputerAgent serverAgent) throws Exception {
		JSONObject syncObject=new JSONObject();
		final boolean isEnabled = isServerEnabled(serverAgent);				
			if (isEnabled) {
				syncObject.put("IS_ENABLED", "True");
			}
			else{
				syncObject.put("IS_ENABLED", "False");
			}
		return syncObject;		
	}
	
	/**
	 * Returns true when the machine type matches any of the five checked values, or when bit 0x100
	 * of the non-security log id is set. Each check only sets the flag to true, so their order
	 * does not matter. A non-numeric machine type makes Long.valueOf throw; the error is printed
	 * and false is returned.
	 */
	public static boolean isServerEnabled(final ComputerAgent serverAgent) {
		boolean isEnabled = false;
		try {
			final String machineTypeStr = serverAgent.getServerMachineType();
			final Long machineType = Long.valueOf(machineTypeStr);
			if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4L))) {
				isEnabled = true;
			}
			if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4096L ))) {
				isEnabled = true;
			}
			if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(16L))) {
				isEnabled = true;
			}
			if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(1L ))) {
				isEnabled = true;
			}
			if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(64L))) {
				isEnabled = true;
			}
			if((serverAgent.getNonSecurityLogId().intValue() & 0x100) == 0x100) {
				isEnabled = true;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return isEnabled;
	}

}
