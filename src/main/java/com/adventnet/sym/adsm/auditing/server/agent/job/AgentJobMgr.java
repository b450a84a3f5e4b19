package com.adventnet.sym.adsm.auditing.server.agent.job;

import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;

import java.util.HashMap;

/**
 * A job run for one agent on AgentJobFactory's pool: install, uninstall, upgrade, service start
 * or stop, configuration sync. callJob does the work and returns its outcome.
 */
public abstract class AgentJobMgr {

    protected ComputerAgent serverAgent;
    private final AgentJobType jobType;

    protected AgentJobMgr(AgentJobType jobType) {
        this.jobType = jobType;
    }

    public AgentJobType getJobType() {
        return jobType;
    }

    public ComputerAgent getServerAgent() {
        return serverAgent;
    }

    protected abstract HashMap<String, Object> callJob();
}
