/*
 * Bean of deployment window, reboot and skip settings whose fields are public and also reachable
 * through getters and setters. oldDeploymentSettingsProps copies the current field values into a
 * fresh map keyed by the field names. Defaults apply to any field never set.
 */
package com.me.dc.configuration.api.v1.model;

import java.util.HashMap;

public class OldDeploymentSettings {
    /**
     * With the default stop time below, the window covers a whole day, from 00:00:00 to 23:59:59.
     */
    public String windowStartTime = "00:00:00";
    public String windowStopTime = "23:59:59";
    public Integer rebootValue = Integer.valueOf(0);
    public Integer excludeServer = Integer.valueOf(1);
    public Integer rebootTimeOut = Integer.valueOf(5);
    public String rebootMessage = "";
    public Integer showProgress = Integer.valueOf(0);
    public Integer skipCollection = Integer.valueOf(0);
    /**
     * skipTillTime starts at -1 and skipCollTime at the string "0". Code reading them must accept
     * these starting values.
     */
    public Long skipTillTime = Long.valueOf(-1L);
    public String skipCollTime = "0";
    public String skipScheduleDate = "";
    /**
     * The name is spelled skipShceduleTime, and the accessor names and map key keep this spelling.
     */
    public String skipShceduleTime = "";

    public String getWindowStartTime() {
        return this.windowStartTime;
    }

    public void setWindowStartTime(String windowStartTime) {
        this.windowStartTime = windowStartTime;
    }

    public String getWindowStopTime() {
        return this.windowStopTime;
    }

    public void setWindowStopTime(String windowStopTime) {
        this.windowStopTime = windowStopTime;
    }

    public Integer getRebootValue() {
        return this.rebootValue;
    }

    public void setRebootValue(Integer rebootValue) {
        this.rebootValue = rebootValue;
    }

    public Integer getExcludeServer() {
        return this.excludeServer;
    }

    public void setExcludeServer(Integer excludeServer) {
        this.excludeServer = excludeServer;
    }

    public Integer getRebootTimeOut() {
        return this.rebootTimeOut;
    }

    public void setRebootTimeOut(Integer rebootTimeOut) {
        this.rebootTimeOut = rebootTimeOut;
    }

    public String getRebootMessage() {
        return this.rebootMessage;
    }

    public void setRebootMessage(String rebootMessage) {
        this.rebootMessage = rebootMessage;
    }

    public Integer getShowProgress() {
        return this.showProgress;
    }

    public void setShowProgress(Integer showProgress) {
        this.showProgress = showProgress;
    }

    public Integer getSkipCollection() {
        return this.skipCollection;
    }

    public void setSkipCollection(Integer skipCollection) {
        this.skipCollection = skipCollection;
    }

    public Long getSkipTillTime() {
        return this.skipTillTime;
    }

    public void setSkipTillTime(Long skipTillTime) {
        this.skipTillTime = skipTillTime;
    }

    public String getSkipCollTime() {
        return this.skipCollTime;
    }

    public void setSkipCollTime(String skipCollTime) {
        this.skipCollTime = skipCollTime;
    }

    public String getSkipScheduleDate() {
        return this.skipScheduleDate;
    }

    public void setSkipScheduleDate(String skipScheduleDate) {
        this.skipScheduleDate = skipScheduleDate;
    }

    public String getSkipShceduleTime() {
        return this.skipShceduleTime;
    }

    public void setSkipShceduleTime(String skipShceduleTime) {
        this.skipShceduleTime = skipShceduleTime;
    }

    /**
     * Builds a new raw HashMap on each call with twelve entries, one per field, under keys
     * matching the field names. Values are the field objects themselves, and a null set through a
     * setter is stored as a null value, which HashMap allows. Later changes to the object don't
     * reach a map already returned, and editing the map doesn't change the object.
     */
    public HashMap oldDeploymentSettingsProps() {
        HashMap oldDeploymentSettings = new HashMap();

        oldDeploymentSettings.put("windowStartTime", this.windowStartTime);
        oldDeploymentSettings.put("windowStopTime", this.windowStopTime);
        oldDeploymentSettings.put("rebootValue", this.rebootValue);
        oldDeploymentSettings.put("excludeServer", this.excludeServer);
        oldDeploymentSettings.put("rebootTimeOut", this.rebootTimeOut);
        oldDeploymentSettings.put("rebootMessage", this.rebootMessage);
        oldDeploymentSettings.put("showProgress", this.showProgress);
        oldDeploymentSettings.put("skipCollection", this.skipCollection);
        oldDeploymentSettings.put("skipTillTime", this.skipTillTime);
        oldDeploymentSettings.put("skipCollTime", this.skipCollTime);
        oldDeploymentSettings.put("skipScheduleDate", this.skipScheduleDate);
        oldDeploymentSettings.put("skipShceduleTime", this.skipShceduleTime);
        return oldDeploymentSettings;
    }
}
