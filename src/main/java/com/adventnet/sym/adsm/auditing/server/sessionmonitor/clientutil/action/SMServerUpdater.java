/*
 * Carries one server-update request through the session-monitor flow: the target object GUIDs and
 * server names, the domain, the requested action, the machine type and time period, plus a JSON
 * result that callers fill in. The constructor seeds the result with success set to true and
 * derives the domain-controller flag from the machine-type bits. The setters later change single
 * fields without recomputing that flag, so isDC and machineType can disagree after setMachineType
 * or setDC.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.action;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SMServerUpdater {
    private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger");
    private ArrayList<String> objectGuidList;
    /**
     * Created in the constructor, so addResultObject works on any instance built through it.
     */
    private JSONObject resultObject;
    private SMServerUpdateAction action;
    /**
     * Boxed, but the constructor takes a primitive long, so it is only null if
     * setMachineType(null) is called.
     */
    private Long machineType;
    private ArrayList<String> serverNameList;
    private String domainName;
    private boolean isDC;
    private Long timePeriod;

    public ArrayList<String> getObjectGuidList() {
        return objectGuidList;
    }

    public void setObjectGuidList(ArrayList<String> objectGuidList) {
        this.objectGuidList = objectGuidList;
    }

    public SMServerUpdateAction getAction() {
        return action;
    }

    public void setAction(SMServerUpdateAction action) {
        this.action = action;
    }

    public JSONObject getResultObject() {
        return resultObject;
    }

    public void setResultObject(JSONObject resultObject) {
        this.resultObject = resultObject;
    }

    public Long getMachineType() {
        return machineType;
    }

    public void setMachineType(Long machineType) {
        this.machineType = machineType;
    }

    public ArrayList<String> getServerNameList() {
        return serverNameList;
    }

    public void setServerNameList(ArrayList<String> serverNameList) {
        this.serverNameList = serverNameList;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public boolean isDC() {
        return isDC;
    }

    public void setDC(boolean dc) {
        this.isDC = dc;
    }
    
    /**
     * timePeriod stays a nullable Long, so it is null when the action needs no period.
     */
    public SMServerUpdater(ArrayList<String> objectGuidList,ArrayList<String> serverNameList,
                                String domainName, SMServerUpdateAction action, long machineType, Long timePeriod){
        try {
            this.objectGuidList = objectGuidList;
            this.action = action;
            this.machineType = machineType;
            this.resultObject = new JSONObject();
            this.resultObject.put("success", true);
            this.serverNameList = serverNameList;
            this.domainName = domainName;
            this.timePeriod = timePeriod;
            // machine type bits 1 and 2 mark a domain controller
            if(((machineType & 1L) == 1L) || ((machineType & 2L) == 2L)){
                isDC = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    } 

    public Long getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(Long timePeriod) {
        this.timePeriod = timePeriod;
    }
    
    /**
     * A put with an existing key replaces its value, so addResultObject("success", false) turns
     * the seeded success flag into a failure.
     */
    public void addResultObject(String key, Object value){
        this.resultObject.put(key, value);
    }
}
