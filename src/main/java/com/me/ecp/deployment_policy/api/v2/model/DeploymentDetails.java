/*
 * Holds the schedule part of a deployment policy and checks it before use. isValid tests weekType
 * first. It then requires a non-empty window list and runs each DeploymentWindowBean check with
 * this object's enableStaging flag. Last, it tests deploymentOption. The first failing check
 * throws DCAPIException, so a call either returns true or throws.
 */
package com.me.ecp.deployment_policy.api.v2.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.ecp.deployment_policy.util.DeploymentPolicyUtil;

import java.util.List;
import java.util.Objects;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class DeploymentDetails {

    /**
     * A primitive, so a JSON body that omits weekType leaves 0, which the weekType check accepts;
     * an omitted deploymentOption also becomes 0, but that fails its 1–3 check.
     */
    private int weekType;
    private List<DeploymentWindowBean> deploymentWindowSchedule;
    private int deploymentOption;

    public int getWeekType() {
        return weekType;
    }

    public void setWeekType(int weekType) {
        this.weekType = weekType;
    }

    /**
     * Handed to every window check; false, the default when the key is absent, makes each window
     * use the 180-minute argument instead of 60.
     */
    private boolean enableStaging;

    public List<DeploymentWindowBean> getDeploymentWindowSchedule() {
        return deploymentWindowSchedule;
    }

    public void setDeploymentWindowSchedule(List<DeploymentWindowBean> deploymentWindowSchedule) {
        this.deploymentWindowSchedule = deploymentWindowSchedule;
    }

    public int getDeploymentOption() {
        return deploymentOption;
    }

    public void setDeploymentOption(int deploymentOption) {
        this.deploymentOption = deploymentOption;
    }

    public boolean isEnableStaging() {
        return enableStaging;
    }

    public void setEnableStaging(boolean enableStaging) {
        this.enableStaging = enableStaging;
    }

    /**
     * JsonIgnore stops Jackson from writing this boolean is-method as a "valid" property.
     */
    @JsonIgnore
    public boolean isValid() throws DCAPIException{
        if(!(this.getWeekType() == 1 || this.getWeekType() == 0)){
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, String.format("weekType value should be  either %d (REGULAR_WEEK) or %d (PATCH_TUESDAY_WEEK)",1,0));
        }
        else if(Objects.isNull(this.getDeploymentWindowSchedule()) || this.getDeploymentWindowSchedule().isEmpty()){
            throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"deploymentWindowSchedule should not be Empty");
        }
        for(DeploymentWindowBean scheduleBean : this.getDeploymentWindowSchedule()){
            if(!scheduleBean.isValid(this.isEnableStaging())){
                throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"invalid deployment window data");
            }
        }
        // Checked after the windows, so an invalid option is reported only once weekType and every
        // window have passed.
        if(!(this.getDeploymentOption() == 1 || this.getDeploymentOption() == 2 || this.getDeploymentOption() == 3)){
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, String.format("deploymentOption value should be either %d (SYSTEM_STARTUP) or %d (REFRESH_CYCLE) or %d (AT_EARLIEST)",1,2,3));
        }
        return true;
    }

    public String toString(){
        return DeploymentPolicyUtil.getStringFromObject(this);
    }

}
