package com.adventnet.sym.adsm.auditing.server.agent;

/**
 * The state of the agent service on a computer, stored in AGENT_STATUS as its number. Values 1 to 7
 * are the Windows service states that the agent's RPC reports.
 */
public enum AgentStatus {

    AGENT_NOT_INSTALLED("adap.agent.status.not_installed", 0),
    AGENT_STOPPED("adap.agent.status.stopped", 1),
    AGENT_STARTING("adap.agent.status.starting", 2),
    AGENT_STOPPING("adap.agent.status.stopping", 3),
    AGENT_RUNNING("adap.agent.status.running", 4),
    AGENT_CONTINUE_PENDING("adap.agent.status.continue_pending", 5),
    AGENT_PAUSED_PENDING("adap.agent.status.paused_pending", 6),
    AGENT_PAUSED("adap.agent.status.paused", 7),
    ACCESS_DENIED("adap_admin_gina_access_denied_invalid_cred", 10),
    AGENT_STOPPED_MANUALLY("adap.agent.status.stopped_manually", 12);

    private final String i18nString;
    private final Integer value;

    AgentStatus(String i18nString, Integer value) {
        this.i18nString = i18nString;
        this.value = value;
    }

    @Override
    public String toString() {
        return this.i18nString;
    }

    public Integer toValue() {
        return this.value;
    }

    /** The resource key of a stored status; an unknown value gives the not-installed key. */
    public static String getI18nString(Integer id) {
        for (AgentStatus status : values()) {
            if (status.value.equals(id)) {
                return status.i18nString;
            }
        }
        return AGENT_NOT_INSTALLED.i18nString;
    }
}
