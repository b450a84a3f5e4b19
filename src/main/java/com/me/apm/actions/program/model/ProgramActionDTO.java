package com.me.apm.actions.program.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.me.apm.actions.api.v3.model.AMActionDTO;

/**
 * An "execute program" action: the command, where it runs (scriptLocation local or remote, and for
 * remote the target hosts: the alerted host, a custom host list or monitor groups), time-out,
 * folder, and the e-mail actions told of success or failure.
 */
public class ProgramActionDTO extends AMActionDTO
{
    /** The target-host kinds, by the number stored (AM_SERVERCMDACTION.TYPE, HOST_SELECTION_TYPE). */
    static final List<String> TARGET_HOSTS = Arrays.asList("localhost", "alertedhost", "custom", "monitorgroup");//No I18N
    public static final int PROGRAM_ACTION_TYPE = 3;

    private String command;
    private int timeout;
    private String directory;
    private String scriptLocation;
    private String targetHosts;
    private List<Long> hostId = new ArrayList<>();
    private List<Long> monitorGroupId = new ArrayList<>();
    private Long successNotificationId;
    private Long failureNotificationId;

    public ProgramActionDTO()
    {
        setType(PROGRAM_ACTION_TYPE);
    }

    public ProgramActionDTO(ProgramActionRequestParams params)
    {
        this();
        setDisplayName(params.getDisplayName());
        command = params.getCommand();
        timeout = params.getTimeout();
        directory = params.getDirectory();
        scriptLocation = params.getScriptLocation();
        targetHosts = params.getTargetHosts();
        if (params.getHostId() != null)
        {
            hostId = new ArrayList<>(params.getHostId());
        }
        if (params.getMonitorGroupId() != null)
        {
            monitorGroupId = new ArrayList<>(params.getMonitorGroupId());
        }
        successNotificationId = params.getSuccessNotificationId();
        failureNotificationId = params.getFailureNotificationId();
        setBHEnabled(params.isUseBH());
        setBusinessHourConfig(params.getBusinessHourConfig());
    }

    public String getCommand() { return command; }
    public void setCommand(String command) { this.command = command; }
    public int getTimeout() { return timeout; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public String getDirectory() { return directory; }
    public void setDirectory(String directory) { this.directory = directory; }
    public String getScriptLocation() { return scriptLocation; }
    public String getTargetHosts() { return targetHosts; }

    /** Sets the target hosts from the number stored. */
    public void setTargetHosts(int targetHosts)
    {
        this.targetHosts = targetHosts >= 0 && targetHosts < TARGET_HOSTS.size() ? TARGET_HOSTS.get(targetHosts) : null;
    }

    /** The number stored for the target hosts; local runs (no remote target) store 0. */
    public int getTargetHostsAsInt()
    {
        int index = targetHosts == null ? -1 : TARGET_HOSTS.indexOf(targetHosts.toLowerCase());
        return index < 0 ? 0 : index;
    }

    public List<Long> getHostId() { return hostId; }
    public void setHostId(List<Long> hostId) { this.hostId = hostId; }
    public List<Long> getMonitorGroupId() { return monitorGroupId; }
    public void setMonitorGroupId(List<Long> monitorGroupId) { this.monitorGroupId = monitorGroupId; }
    public Long getSuccessNotificationId() { return successNotificationId; }
    public Long getFailureNotificationId() { return failureNotificationId; }
}
