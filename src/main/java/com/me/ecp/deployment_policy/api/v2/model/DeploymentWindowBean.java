/*
 * Describes one deployment window, a start and stop time of day plus week and day selections, and
 * checks its times when the owning DeploymentDetails validates. isValid needs both times to match
 * an hour:minute pattern. It then asks DeploymentPolicyUtil to check the span between them,
 * passing 60 minutes when staging is enabled and 180 otherwise. The week and day lists are carried
 * for serialization but not checked here.
 */
package com.me.ecp.deployment_policy.api.v2.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.ecp.deployment_policy.util.DeploymentPolicyUtil;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class DeploymentWindowBean {

    private String startTime;
    private List<String> weeks;
    private List<String> days;
    private String stopTime;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public List<String> getWeeks() {
        return weeks;
    }

    public void setWeeks(List<String> weeks) {
        this.weeks = weeks;
    }

    public List<String> getDays() {
        return days;
    }

    public void setDays(List<String> days) {
        this.days = days;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    @JsonIgnore
    public boolean isValid(boolean isStagingEnabled) throws DCAPIException{
        // Hours 0–23 with an optional leading zero, then minutes 00–59 with exactly two digits:
        // "7:05", "07:05" and "23:59" match, while "24:00" and "7:5" do not.
        final String hoursMinutesRegex = "^([0-9]|0[0-9]|1[0-9]|2[0-3]):[0-5][0-9]$";
        if(!DeploymentPolicyUtil.isMatched(this.getStartTime(),hoursMinutesRegex)){
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"invalid value for startTime in deploymentWindowSchedule");
        }
        else if(!DeploymentPolicyUtil.isMatched(this.getStopTime(),hoursMinutesRegex)){
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"invalid value for stopTime in deploymentWindowSchedule");
        }
        else {
            // Only the minute argument changes with staging: a 09:00 to 10:30 window is tested
            // against 60 minutes when staging is on and against 180 when it is off.
            if(isStagingEnabled){
                if(!(DeploymentPolicyUtil.isValidTimeInterval(this.getStartTime(), this.getStopTime(), "HH:mm", 60L)))
                    throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"Install between time interval should be greater than 60 minutes");
            }else{
                if(!(DeploymentPolicyUtil.isValidTimeInterval(this.getStartTime(), this.getStopTime(), "HH:mm", 180L)))
                    throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"Install between time interval should be greater than 180 minutes");
            }
        }
        // Every failure throws instead of returning false, so a call either returns true or raises
        // DCAPIException.
        return true;
    }

    public String toString(){
        return DeploymentPolicyUtil.getStringFromObject(this);
    }

}
