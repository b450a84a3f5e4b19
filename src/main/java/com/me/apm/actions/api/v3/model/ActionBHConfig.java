package com.me.apm.actions.api.v3.model;

/**
 * The business hours an action keeps to: the business hour and whether it runs inside (1) or
 * outside (2) them (AM_ACTION_BUSINESSHOURMAPPER).
 */
public class ActionBHConfig
{
    private Long businessHourId;
    private int executeWhen = 1;

    public Long getBusinessHourId() { return businessHourId; }
    public void setBusinessHourId(Long businessHourId) { this.businessHourId = businessHourId; }
    public int getExecuteWhen() { return executeWhen; }
    public void setExecuteWhen(int executeWhen) { this.executeWhen = executeWhen; }
}
