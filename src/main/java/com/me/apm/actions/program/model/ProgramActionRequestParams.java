/*
 * Holds a program action request, with field-name lists for validating it, and converts a stored
 * ProgramActionDTO back into a request so the admin server can resend it. ProgramActionDTO's
 * request constructor copies the id lists, while this class's DTO constructor shares the DTO's
 * lists. viaSyncKey and adminActionId never reach the DTO; createProgramAction receives them as
 * separate arguments.
 */
package com.me.apm.actions.program.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.me.apm.actions.api.v3.model.ActionBHConfig;

/**
 * The body of a create/update "execute program" request (also what the admin server sends its
 * managed servers: viaSyncKey and the admin's action id).
 */
public class ProgramActionRequestParams
{
    /**
     * Property names of this class that every request must carry.
     */
    public static final String[] MANDATORY_FIELDS = {"displayName", "command", "scriptLocation"};//No I18N
    /**
     * Each key pairs a field with a value and names the fields also required when the field has
     * that value; e.g. scriptLocation=remote requires targetHosts, and targetHosts=custom then
     * requires hostId too.
     */
    public static final Map<String, String[]> CONDITIONAL_MANDATORY_FIELDS = new HashMap<>();

    /**
     * Filled once when the class loads, before any instance exists.
     */
    static
    {
        CONDITIONAL_MANDATORY_FIELDS.put("scriptLocation=remote", new String[] {"targetHosts"});//No I18N
        CONDITIONAL_MANDATORY_FIELDS.put("targetHosts=custom", new String[] {"hostId"});//No I18N
        CONDITIONAL_MANDATORY_FIELDS.put("targetHosts=monitorgroup", new String[] {"monitorGroupId"});//No I18N
        CONDITIONAL_MANDATORY_FIELDS.put("useBH=true", new String[] {"businessHourConfig"});//No I18N
    }

    private String displayName;
    private String command;
    /**
     * Kept at 60 when a request leaves timeout out, since only the setter replaces it.
     */
    private int timeout = 60;
    private String directory;
    private String scriptLocation;
    private String targetHosts;
    private List<Long> hostId;
    private List<Long> monitorGroupId;
    private Long successNotificationId;
    private Long failureNotificationId;
    /**
     * With useBH true, businessHourConfig becomes required; with it false, the services ignore any
     * config sent.
     */
    private boolean useBH;
    private ActionBHConfig businessHourConfig;
    private boolean viaSyncKey;
    /**
     * -1 marks a request not copied from the admin server; the DTO constructor replaces it with
     * the admin's action id.
     */
    private long adminActionId = -1L;

    public ProgramActionRequestParams()
    {
    }

    /** The request that recreates the action (used to copy it to managed servers). */
    public ProgramActionRequestParams(ProgramActionDTO action)
    {
        displayName = action.getDisplayName();
        command = action.getCommand();
        timeout = action.getTimeout();
        directory = action.getDirectory();
        // Derived rather than stored: getTargetHostsAsInt gives 0 for "localhost", null or an
        // unknown value, so those become "local"; "alertedhost" (1), "custom" (2) and
        // "monitorgroup" (3) become "remote".
        scriptLocation = action.getTargetHostsAsInt() == 0 ? "local" : "remote";//No I18N
        targetHosts = action.getTargetHosts();
        // Both lists are assigned, not copied, so a change through either object shows in the
        // other.
        hostId = action.getHostId();
        monitorGroupId = action.getMonitorGroupId();
        successNotificationId = action.getSuccessNotificationId();
        failureNotificationId = action.getFailureNotificationId();
        useBH = action.isUseBH();
        businessHourConfig = action.getBusinessHourConfig();
        // Marks the request as a copy from the admin server, whose own action id goes into
        // adminActionId on the next line.
        viaSyncKey = true;
        adminActionId = action.getActionId();
    }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getCommand() { return command; }
    public void setCommand(String command) { this.command = command; }
    public int getTimeout() { return timeout; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public String getDirectory() { return directory; }
    public void setDirectory(String directory) { this.directory = directory; }
    public String getScriptLocation() { return scriptLocation; }
    public void setScriptLocation(String scriptLocation) { this.scriptLocation = scriptLocation; }
    public String getTargetHosts() { return targetHosts; }
    public void setTargetHosts(String targetHosts) { this.targetHosts = targetHosts; }
    public List<Long> getHostId() { return hostId; }
    public void setHostId(List<Long> hostId) { this.hostId = hostId; }
    public List<Long> getMonitorGroupId() { return monitorGroupId; }
    public void setMonitorGroupId(List<Long> monitorGroupId) { this.monitorGroupId = monitorGroupId; }
    public Long getSuccessNotificationId() { return successNotificationId; }
    public void setSuccessNotificationId(Long successNotificationId) { this.successNotificationId = successNotificationId; }
    public Long getFailureNotificationId() { return failureNotificationId; }
    public void setFailureNotificationId(Long failureNotificationId) { this.failureNotificationId = failureNotificationId; }
    public boolean isUseBH() { return useBH; }
    public void setUseBH(boolean useBH) { this.useBH = useBH; }
    public ActionBHConfig getBusinessHourConfig() { return businessHourConfig; }
    public void setBusinessHourConfig(ActionBHConfig businessHourConfig) { this.businessHourConfig = businessHourConfig; }
    public boolean isViaSyncKey() { return viaSyncKey; }
    public void setViaSyncKey(boolean viaSyncKey) { this.viaSyncKey = viaSyncKey; }
    public long getAdminActionId() { return adminActionId; }
    public void setAdminActionId(long adminActionId) { this.adminActionId = adminActionId; }
}
