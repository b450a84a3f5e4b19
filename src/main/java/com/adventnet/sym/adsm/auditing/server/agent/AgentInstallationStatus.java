/*
 * Maps each agent action or outcome to a resource key and a stored number. toString gives the key,
 * toValue gives the number, and getI18nString finds the key for a stored number by scanning every
 * constant.
 */
package com.adventnet.sym.adsm.auditing.server.agent;

/**
 * The agent action requested for a computer (AGENT_ACTION) and its outcome, stored as numbers.
 */
public enum AgentInstallationStatus {

    INSTALL("adap.agent.status.installing_agent", 1),
    UNINSTALL("adap.agent.status.uninstalling_agent", 2),
    RE_INSTALL_UPGRADE("adap.agent.status.upgrading_agent", 3),
    /**
     * Shares its key with UNINSTALL, and RE_INSTALL_UPGRADE_SUCCESS shares INSTALLATION_SUCCESS's
     * key, so only the number tells these constants apart.
     */
    UNINSTALL_DELETED_SERVER("adap.agent.status.uninstalling_agent", 4),
    INSTALLATION_SUCCESS("adap.agent.status.running", 5),
    INSTALLATION_FAILED("adap.agent.status.installation_failed", 6),
    UNINSTALLATION_SUCCESS("adap.agent.status.not_installed", 7),
    UNINSTALLATION_FAILED("adap.agent.status.uninstallation_failed", 8),
    RE_INSTALL_UPGRADE_SUCCESS("adap.agent.status.running", 9),
    RE_INSTALL_UPGRADE_FAILURE("adap.agent.status.upgradation_failed", 10);

    private final String i18nString;
    private final Integer value;

    AgentInstallationStatus(String i18nString, Integer value) {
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

    /** The resource key of a stored value; an unknown value gives the not-installed key. */
    public static String getI18nString(Integer id) {
        for (AgentInstallationStatus status : values()) {
            // A null id matches nothing, because Integer.equals(null) is false, so it falls
            // through to the not-installed key; 9, for example, gives the running key.
            if (status.value.equals(id)) {
                return status.i18nString;
            }
        }
        return "adap.agent.status.not_installed";
    }
}
