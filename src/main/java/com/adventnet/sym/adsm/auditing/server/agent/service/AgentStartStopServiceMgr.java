package com.adventnet.sym.adsm.auditing.server.agent.service;

import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentStatusUpdate;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Starts, stops or deletes the agent service of a computer and records its new state.
 */
public class AgentStartStopServiceMgr {

    private static final Logger AGENT_LOGGER = Logger.getLogger("AgentLogger");

    private AgentStartStopServiceMgr() {
    }

    /**
     * action is "start", "stop" or "delete" (stop, then remove the service, as before an uninstall
     * or reinstall). Returns SUCCESS and MESSAGE.
     */
    public static HashMap<String, Object> agentServiceActionMgr(String action, ComputerAgent serverAgent) {
        HashMap<String, Object> result;
        if ("delete".equalsIgnoreCase(action)) {
            AgentStartStopServiceUtil.stopService(serverAgent);
            boolean deleted = AgentStartStopServiceUtil.deleteService(serverAgent);
            result = new HashMap<>();
            result.put("SUCCESS", deleted);
            result.put("MESSAGE", action);
            return result;
        }
        result = AgentStartStopService.agentServiceAction(action.toUpperCase(), serverAgent);
        try {
            if (serverAgent != null && serverAgent.getIsWindows()) {
                AgentStatusUpdate.getInstance().updateAgentStatus(serverAgent, false, false);
            }
        } catch (Exception e) {
            AGENT_LOGGER.log(Level.WARNING, "Unable to update the agent status after " + action, e);
        }
        return result;
    }
}
