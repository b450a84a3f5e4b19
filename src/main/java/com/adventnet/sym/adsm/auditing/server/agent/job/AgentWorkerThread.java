/*
 * Wraps an AgentJobMgr as a Runnable: run reads the agent's name, logs the job's start, calls
 * callJob and logs the returned map, so each job's outcome shows only in the agent log.
 */
package com.adventnet.sym.adsm.auditing.server.agent.job;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs one agent job on a pool thread and logs its outcome; a failing job does not end the thread.
 */
public class AgentWorkerThread implements Runnable {

    private static final Logger AGENT_LOGGER = Logger.getLogger("AgentLogger");

    private final AgentJobMgr agentJobMgr;

    public AgentWorkerThread(AgentJobMgr agentJobMgr) {
        this.agentJobMgr = agentJobMgr;
    }

    @Override
    public void run() {
        // A job with no agent logs its name as null instead of failing.
        String agentName = agentJobMgr.getServerAgent() == null ? null : agentJobMgr.getServerAgent().getServerName();
        try {
            AGENT_LOGGER.log(Level.INFO, "Agent job {0} started for {1}", new Object[] {agentJobMgr.getJobType(), agentName});
            HashMap<String, Object> result = agentJobMgr.callJob();
            AGENT_LOGGER.log(Level.INFO, "Agent job {0} finished for {1}: {2}", new Object[] {agentJobMgr.getJobType(), agentName, result});
        } catch (Exception e) {
            // Any Exception from callJob is logged with its stack trace and run returns normally,
            // which leaves the pool thread free for the next job.
            AGENT_LOGGER.log(Level.SEVERE, "Agent job " + agentJobMgr.getJobType() + " failed for " + agentName, e);
        }
    }
}
