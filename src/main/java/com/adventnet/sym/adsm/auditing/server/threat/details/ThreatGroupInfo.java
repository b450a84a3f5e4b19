/*
 * Mutable settings record for one threat group: how many matching events (count) must occur within
 * a time period (thresholdTime), which columns an event must carry, which filter rules apply, and
 * whether and how to act. Each field is read and written only through its own getter and setter,
 * with no validation and no dependency between fields. Collections and arrays are stored by
 * reference, so a caller that mutates a passed-in set or array also changes what this object
 * reports.
 */
package com.adventnet.sym.adsm.auditing.server.threat.details;

import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.group.ThreatGroup;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.group.ThreatRule;

import java.util.Set;

public class ThreatGroupInfo
{
    private Long infoId;
    private ThreatGroup threatGroup;
    private String groupName;
    private String[] correlationKey;
    /**
     * Default 0 until setCount is called; no lower bound is enforced here.
     */
    private int count;//Frequency
    /**
     * Separate counter from count; this class only stores it and ties it to no other field.
     */
    private int countWithin;
    private boolean isAction;
    /**
     * Boxed Boolean starting as false; setIsHighestPriority accepts null, and a caller that
     * unboxes the getter's result would then throw NullPointerException.
     */
    private Boolean isHighestPriority = false;
    private int priority;
    private int thresholdTime;//Time period
    private String actionName;
    /**
     * Column names an incoming event must supply; stored by reference, so later changes to the
     * passed set are visible here.
     */
    private Set<String> requiredColumns;
    private Set<ThreatRule> filterRules;
    
    public Long getInfoId() {
        return infoId;
    }
    
    public void setInfoId(Long infoId) {
        this.infoId = infoId;
    }
    
    public String[] getCorrelationKey() {
        return correlationKey;
    }

    public void setCorrelationKey(String[] correlationKey) {
        this.correlationKey = correlationKey;
    }

    public int getCount() {
        return count;
    }
    
    public void setCount(int count) {
        this.count = count;
    }
    
    public int getCountWithin() {
        return countWithin;
    }
    
    public void setCountWithin(int countWithin) {
        this.countWithin = countWithin;
    }
    
    public int getPriority() {
        return priority;
    }
    
    public void setPriority(int priority) {
        this.priority = priority;
    }
    
    public int getThresholdTime()
    {
        return thresholdTime;
    }
    
    public void setThresholdTime(int thresholdTime)
    {
        this.thresholdTime = thresholdTime;
    }
    
    public boolean getIsAction() {
        return isAction;
    }
    
    public void setIsAction(boolean action) {
        isAction = action;
    }
    
    public String getActionName() {
        return actionName;
    }
    
    public void setActionName(String actionName) {
        this.actionName = actionName;
    }
    
    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public ThreatGroup getThreatGroup() {
        return threatGroup;
    }

    public void setThreatGroup(ThreatGroup threatGroup) {
        this.threatGroup = threatGroup;
    }
    
    public Set<String> getRequiredColumns() {
        return requiredColumns;
    }

    public void setRequiredColumns(Set<String> requiredColumns) {
        this.requiredColumns = requiredColumns;
    }
    
    public Boolean getIsHighestPriority() {
        return isHighestPriority;
    }

    /**
     * Null is accepted and replaces the false default.
     */
    public void setIsHighestPriority(Boolean isHighestPriority) {
        this.isHighestPriority = isHighestPriority;
    }
    
    public Set<ThreatRule> getFilterRules() {
        return filterRules;
    }

    public void setFilterRules(Set<ThreatRule> filterRules) {
        this.filterRules = filterRules;
    }
}
