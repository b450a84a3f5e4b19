/*
 * Plain holder for one threat's settings: its name, id, correlation keys, count, action flag,
 * threat group and a list of chained groups. Callers fill it through the setters and read it back
 * through the getters. No method here assigns threatName, thresholdTime or chainEvents, so their
 * getters return null, 0 and null until something inside this class sets them.
 */
package com.adventnet.sym.adsm.auditing.server.threat.details;

import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.group.ThreatGroup;

import java.util.ArrayList;

public class ThreatDetails
{
    private String threatName;
    private Long threatId;
    /**
     * Stored and returned as the same array reference, so a caller that changes the array changes
     * this object's keys too.
     */
    private String[] correlationKey;
    private int count;
    private boolean isAction;
    private ThreatGroup threatGroup;
    private int thresholdTime;
    /**
     * Explicitly false, and no method in this class changes it, so getIsChainEvents reports false
     * for every instance built here.
     */
    private boolean isChainEvents = false;
    private ArrayList<ThreatGroup> chainEvents;
    private String groupName;
    
    public String getThreatName() {
        return threatName;
    }
    
    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getCount() {
        return count;
    }
    
    public void setCount(int count) {
        this.count = count;
    }
    
    public boolean isAction() {
        return isAction;
    }
    
    public void setAction(boolean action) {
        isAction = action;
    }
    
    public int getThresholdTime() {
        return thresholdTime;
    }
    
    public ThreatGroup getThreatGroup() {
        return threatGroup;
    }

    public void setThreatGroup(ThreatGroup threatGroup) {
        this.threatGroup = threatGroup;
    }
    
    public String[] getCorrelationKey() {
        return correlationKey;
    }

    public void setCorrelationKey(String[] correlationKey) {
        this.correlationKey = correlationKey;
    }
    
    public Long getThreatId() {
        return threatId;
    }
    
    public void setThreatId(Long threatId) {
        this.threatId = threatId;
    }

    public ArrayList<ThreatGroup> getChainEvents() {
        return chainEvents;
    }
    
    public boolean getIsChainEvents() {
        return isChainEvents;
    }

}
