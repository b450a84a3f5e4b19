/*
 * The fields every action kind shares; the program and SMS action types extend it and set type in
 * their constructors. Business hours count only while the flag read by isUseBH is true: the create
 * and update services otherwise pass null, even when a config is set.
 */
package com.me.apm.actions.api.v3.model;

/**
 * What every action has (a row of AM_ACTIONPROFILE: ID, NAME, TYPE, ENABLE) and its business
 * hours.
 */
public class AMActionDTO
{
    private long actionId;
    private String displayName;
    private int type;
    private boolean bhEnabled;
    private ActionBHConfig businessHourConfig;

    public long getActionId() { return actionId; }
    public void setActionId(long actionId) { this.actionId = actionId; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public boolean isUseBH() { return bhEnabled; }
    public void setBHEnabled(boolean bhEnabled) { this.bhEnabled = bhEnabled; }
    public ActionBHConfig getBusinessHourConfig() { return businessHourConfig; }
    public void setBusinessHourConfig(ActionBHConfig businessHourConfig) { this.businessHourConfig = businessHourConfig; }
}
