/*
 * Holds fixed names, paths, shell commands, file modes and status codes used when deploying and
 * managing the macOS agent. Paths under AGENT_FOLDER are resolved once, when the class loads, from
 * the server.dir system property. The agentInstallerStatus enum pairs each installer outcome with
 * an i18n key and a numeric code, and getI18nString maps a stored code back to its key.
 */
package com.adventnet.sym.adsm.auditing.server.agent.macos.access;

import java.io.File;

public class MacOsConstants {

	public static final String MAC_AGENT_SERVER_INFO_FILE = "serverinfo.plist";
	public static final String MAC_AGENT_INSTALLER_FILE = "ADAuditPlus_MacAgent.pkg";
	public static final String MAC_AGENT_PRE_INSTALL_SCRIPT = "MacPreInstallScript.sh";
	public static final String ZIP_FILENAME = "MACAgent";
	/**
	 * Computed at class load; if server.dir is unset, string concatenation makes the path start
	 * with the text null. The trailing separator lets the file names below be appended directly.
	 */
	public static final String AGENT_FOLDER = System.getProperty("server.dir") + File.separator + "webapps" + File.separator + "adap" + File.separator + "agent" + File.separator;
	public static final String MAC_AGENT_SERVER_INFO_PATH = AGENT_FOLDER + MAC_AGENT_SERVER_INFO_FILE;
	public static final String MAC_AGENT_INSTALLER_PATH = AGENT_FOLDER + MAC_AGENT_INSTALLER_FILE;
	public static final String MAC_AGENT_PRE_INSTALLER_PATH = AGENT_FOLDER + MAC_AGENT_PRE_INSTALL_SCRIPT;
	public static final String MAC_AGENT_DEFAULT_DIRECTORY = "/Library/ADAuditPlus_Agent";
	public static final String MAC_AGENT_SERVICE_FILE = "/Library/LaunchDaemons/com.calvodex.adauditplus.adapagentservice.plist";
	public static final String MAC_AGENT_UNINSTALLER_FILE = "/uninstall/uninstall.sh";
	/**
	 * Load and unload act on the plist named by MAC_AGENT_SERVICE_FILE, while the list command
	 * queries that service by its label.
	 */
	public static final String MAC_AGENT_UNLOAD_CMD = "sudo launchctl unload -wF "+ MAC_AGENT_SERVICE_FILE;
	public static final String MAC_AGENT_LOAD_CMD="sudo launchctl load -wF "+ MAC_AGENT_SERVICE_FILE;
	public static final String MAC_AGENT_LIST_CMD="sudo launchctl list com.calvodex.adauditplus.adapagentservice";
	public static final String MAC_AGENT_INSTALL_COMMAND = "sudo installer -pkg macagentinstaller -target /";
	/**
	 * sudo -k ignores cached sudo credentials, so a password is asked for again; the script path
	 * equals MAC_AGENT_DEFAULT_DIRECTORY followed by MAC_AGENT_UNINSTALLER_FILE.
	 */
	public static final String MAC_AGENT_UNINSTALL_COMMAND = "sudo -k sh /Library/ADAuditPlus_Agent/uninstall/uninstall.sh";
	public static final String COMMAND_OR_FILE_COMMAND = null;
	public static final String PROP_KEY_CMD_ERROR_CODE = "errorCode";
    public static final String PROP_KEY_CMD_OUTPUT = "commandOutput";
    public static final CharSequence MAC_AGENT_INSTALL_SUCCESS_MESSAGE = "successful";
	public static final CharSequence ERROR_STRING_ROOT_PERMISSION = "Root Permission";
    public static final CharSequence ERROR_STRING_SERVER_LOCATION_MISMATCH = "Ensure the \"serverinfo."+"json\" &";
	/**
	 * Octal file modes: 0700 gives the owner read, write and execute, 0600 gives the owner read
	 * and write, and both give no one else any access.
	 */
	public static final String EXECUTE_MODE = "0700";
	public static final String READ_WRITE_MODE = "0600";
	public static final String TEMP_DIRECTORY = "/tmp/";
	public static final int ERROR_PUSH_FILE_FAIL = 0 ;
	public static final String FILE_SEPARATOR = "/";
    public static String password_prompt = "Password";
    public static String upgrade_success = "installer: The upgrade was successful.";
	public static String anything_else = null;
	public static final String ORG_ACCESS_KEY = "OrgAccessKey";
    public static final String KEY_AGENT_AUTHENTICATION_ID = "AgentAuthID";
    public static final String MSI_PATH = "AgentAuthID";

    public static enum agentInstallerStatus {
        ERROR_SUCCESS("adap.agent.agentInstallerStatus.success", 0),
        ERROR_FAIL("adap.agent.agentInstallerStatus.failure", 1),
        PROPERTY_FILE_GENERATE_ERROR("adap.agent.agentInstallerStatus.error_generating_property", 2),
        ERROR_AUTH_FAILURE("adap.agent.agentInstallerStatus.update_credentials", 3),
        ERROR_RUN_INSTALLER_FAIL_UNKNOWN("adap.agent.agentInstallerStatus.error_session_creation", 4),
        ERROR_RUN_FAIL_ROOT_PERMISSION("adap.agent.agentInstallerStatus.no_root_permission", 5),
        REQUIRES_UPGRADE("adap.agent.agentInstallerStatus.Uninstall_install", 6),
        EXISTS_RESTART_FAILED("adap.agent.agentInstallerStatus.restart_failed", 7),
        /**
         * Shares code 7 with EXISTS_RESTART_FAILED, so getI18nString(7) returns the restart_failed
         * key, the earlier one in declaration order.
         */
        SERVERINFO_UPDATED_FAILED("adap.agent.agentInstallerStatus.serverinfo_update_failed", 7),
        ERROR_RUN_INSTALLER_FAIL_PROPERTY_FILE("adap.agent.agentInstallerStatus.serverinfo_installer_not_in_same", 8),
        UNINSTALL_REINSTALL("adap.agent.agentInstallerStatus.uninstall_install", 9),
        UNINSTALL_FAILED("adap.agent.agentInstallerStatus.uninstall_failed", 10);

        /**
         * Changeable through setI18nString; because enum constants are shared, a change is seen by
         * every caller for the rest of the run, including toString and getI18nString.
         */
        private String i18nString;
        private Integer value;

        public void setI18nString(String i18nString) {
            this.i18nString = i18nString;
        }

        agentInstallerStatus(String i18nString, Integer value) {
            this.i18nString = i18nString;
            this.value = value;
        }

        // Returns the i18n key of the status
        @Override
        public String toString() {
            return i18nString;
        }

        public Integer toValue() {
            return value;
        }

        /**
         * Linear scan in declaration order; a null or unmatched id, such as 11, yields the
         * not_installed status key instead of null.
         */
        public static String getI18nString(Integer id) {
            for (agentInstallerStatus status : values()) {
                if (status.value.equals(id)) {
                    return status.i18nString;
                }
            }
            return "adap.agent.status.not_installed";
        }
    }

    /**
     * These constants carry no codes, so their ordinals follow declaration order, from
     * ERROR_SUCCESS at 0 to COMMAND_EXIT_SERVER_INFO_UPDATE at 6, and reordering them changes any
     * ordinal-based value.
     */
    public static enum preInstallOuput {
        ERROR_SUCCESS,
        COMMAND_EXIT_ROOT_PERMISSION,
        COMMAND_EXIT_AGENT_UNAVAILABLE,
        COMMAND_EXIT_AGENT_UPGRADE,
        COMMAND_EXIT_AGENT_SAME,
        COMMAND_EXIT_AGENT_REINSTALL,
        COMMAND_EXIT_SERVER_INFO_UPDATE
    }

	/**
	 * The same two markers that isMacOS looks for in an operating-system name.
	 */
	public static final String [] MACOSSTRINGS = new String[]{ "Mac OS X", "macOS" } ;
}
