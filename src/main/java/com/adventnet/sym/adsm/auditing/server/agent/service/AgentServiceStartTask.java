/*
 * Job that asks AgentStartStopServiceMgr to start the agent's service and returns its SUCCESS and
 * MESSAGE map.
 */
package com.adventnet.sym.adsm.auditing.server.agent.service;

import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.job.AgentJobMgr;
import com.adventnet.sym.adsm.auditing.server.agent.job.AgentJobType;

import java.util.HashMap;

/**
 * Job of type START_SERVICE: starts the agent service on the computer.
 */
public class AgentServiceStartTask extends AgentJobMgr {

    public AgentServiceStartTask(ComputerAgent serverAgent) {
        super(AgentJobType.START_SERVICE);
        // The agent is set after super because the base constructor takes only the job type.
        this.serverAgent = serverAgent;
    }

    @Override
    public HashMap<String, Object> callJob() {
        return AgentStartStopServiceMgr.agentServiceActionMgr("start", serverAgent);
    }
}
