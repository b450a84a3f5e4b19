package com.me.ecp.deployment_policy.api.v2.model;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.me.ecp.deployment_policy.util.DeploymentPolicyUtil;

/** A window (days of the week, start and stop time) in which a reboot or shutdown may run. */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RebootWindowBean
{
    private static final String HOURS_MINUTES = "^([0-9]|0[0-9]|1[0-9]|2[0-3]):[0-5][0-9]$";

    private String startTime;
    private String stopTime;
    private List<String> days;

    public String getStartTime()
    {
        return startTime;
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public String getStopTime()
    {
        return stopTime;
    }

    public void setStopTime(String stopTime)
    {
        this.stopTime = stopTime;
    }

    public List<String> getDays()
    {
        return days;
    }

    public void setDays(List<String> days)
    {
        this.days = days;
    }

    /** Valid when both times are H:mm/HH:mm and at least one day is named. */
    @JsonIgnore
    public boolean isValid()
    {
        return DeploymentPolicyUtil.isMatched(startTime, HOURS_MINUTES)
                && DeploymentPolicyUtil.isMatched(stopTime, HOURS_MINUTES)
                && days != null && !days.isEmpty();
    }

    public String toString()
    {
        return DeploymentPolicyUtil.getStringFromObject(this);
    }
}
