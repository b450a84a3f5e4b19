package com.adventnet.sym.adsm.auditing.server.agent.job;

/**
 * The jobs that AgentJobFactory runs for an agent.
 */
public enum AgentJobType {
    INSTALL,
    UNINSTALL,
    RE_INSTALL_UPGRADE,
    START_SERVICE,
    STOP_SERVICE,
    SYNC_ALL_CONFIG
}
