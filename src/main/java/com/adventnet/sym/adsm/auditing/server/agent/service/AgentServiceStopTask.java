package com.adventnet.sym.adsm.auditing.server.agent.service;

import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.job.AgentJobMgr;
import com.adventnet.sym.adsm.auditing.server.agent.job.AgentJobType;

import java.util.HashMap;

/**
 * Job of type STOP_SERVICE: marks the agent as stopped by the administrator and stops its service.
 */
public class AgentServiceStopTask extends AgentJobMgr {

    public AgentServiceStopTask(ComputerAgent serverAgent) {
        super(AgentJobType.STOP_SERVICE);
        this.serverAgent = serverAgent;
    }

    @Override
    public HashMap<String, Object> callJob() {
        AgentStartStopService.updateAgentStatusStopedManullay(serverAgent);
        return AgentStartStopServiceMgr.agentServiceActionMgr("stop", serverAgent);
    }
}
