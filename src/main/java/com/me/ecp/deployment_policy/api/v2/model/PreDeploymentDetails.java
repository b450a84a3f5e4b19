/*
 * Carries one pre-deployment step and checks it according to its configName. The fields cover
 * three kinds of step: a user notification before deployment, a reboot notification, and a custom
 * script. The CustomScript interface is served by the overridden script accessors. isValid matches
 * configName case-insensitively against PRE_USER_NOTIFICATION, PRE_REBOOT and CUSTOM_SCRIPT. For
 * the matched kind it requires the related fields in a fixed order and checks their numeric
 * ranges, throwing DCAPIException at the first problem. Fields of the other kinds are never looked
 * at, and a configName matching none of the three passes with no checks.
 */
package com.me.ecp.deployment_policy.api.v2.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.ecp.deployment_policy.util.DeploymentPolicyUtil;

import java.util.List;
import java.util.Objects;

/**
 * Unknown JSON keys are skipped on deserialization instead of failing it, and null fields are left
 * out when this object is written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PreDeploymentDetails implements CustomScript{

    /**
     * Selects which rule set isValid applies; the comparison ignores case, so "pre_reboot" selects
     * the same branch as "PRE_REBOOT".
     */
    private String configName;
    /**
     * The JsonProperty annotations on its accessors keep the JSON key "isWOLEnabled"; none of the
     * three isValid branches reads this value.
     */
    private Boolean isWOLEnabled;
    private String arguments;
    private String scriptName;
    private String scriptDescription;
    private String exitCodes;
    /**
     * The only field the CUSTOM_SCRIPT branch requires.
     */
    private Long scriptID;
    private Integer platformID;
    private List<CSDependencyFiles> dependencyFiles;
    private Boolean proceedOnFailure;
    private Boolean performNoDeploymentSuccess;
    /**
     * Required for PRE_REBOOT; when TRUE, the reboot notification title, message and timeout below
     * become required too.
     */
    private Boolean enableRebootNotifyUser;
    /**
     * Not checked by any isValid branch, and neither is the next field.
     */
    private Boolean excludeRebootForServers;
    private Boolean skipRebootIfNotRequired;
    private String rebootNotificationTitle;
    private String rebootNotificationMessage;
    private Integer rebootNotificationTimeout;

    /**
     * From here down, the fields are only validated when configName is PRE_USER_NOTIFICATION.
     */
    private String deploymentTitle;
    private String deploymentMessage;
    private Integer deploymentNotificationTimeout;
    private Boolean enableAllowSkipDeployment;
    private Boolean enableForceDeploymentIfSkipped;
    private Integer forceDeploymentAfterNDays;
    private Boolean initiateDeploymentWithoutNotify;
    private Integer systemIdleTimeout;
    private Boolean enableProgress;

    /**
     * The methods marked Override implement CustomScript, so the script id, name, arguments, exit
     * codes, dependency files and platform can be reached through that interface.
     */
    @Override
    public Integer getPlatformID() {
        return platformID;
    }

    public Boolean getPerformNoDeploymentSuccess() {
        return null;
    }

    @Override
    public void setPlatformID(Integer platformID) {
        this.platformID = platformID;
    }

    public Boolean getProceedOnFailure() {
        return proceedOnFailure;
    }

    public void setProceedOnFailure(Boolean proceedOnFailure) {
        this.proceedOnFailure = proceedOnFailure;
    }

    /**
     * Jackson would otherwise derive the property name from the method name getWOLEnabled, so the
     * same explicit name is set on the getter and the setter to read and write one key.
     */
    @JsonProperty("isWOLEnabled")
    public Boolean getWOLEnabled() {
        return isWOLEnabled;
    }

    @JsonProperty("isWOLEnabled")
    public void setWOLEnabled(Boolean WOLEnabled) {
        isWOLEnabled = WOLEnabled;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    @Override
    public String getArguments() {
        return arguments;
    }

    @Override
    public void setArguments(String arguments) {
        this.arguments = arguments;
    }

    @Override
    public String getScriptName() {
        return scriptName;
    }

    @Override
    public void setScriptName(String scriptName) {
        this.scriptName = scriptName;
    }

    @Override
    public String getScriptDescription() {
        return scriptDescription;
    }

    @Override
    public void setScriptDescription(String scriptDescription) {
        this.scriptDescription = scriptDescription;
    }

    @Override
    public String getExitCodes() {
        return exitCodes;
    }

    @Override
    public void setExitCodes(String exitCodes) {
        this.exitCodes = exitCodes;
    }

    @Override
    public Long getScriptID() {
        return scriptID;
    }

    @Override
    public void setScriptID(Long scriptID) {
        this.scriptID = scriptID;
    }

    @Override
    public List<CSDependencyFiles> getDependencyFiles() {
        return dependencyFiles;
    }

    @Override
    public void setDependencyFiles(List<CSDependencyFiles> dependencyFiles) {
        this.dependencyFiles = dependencyFiles;
    }

    public void setPerformNoDeploymentSuccess(Boolean performNoDeploymentSuccess) {
    }

    public Boolean getEnableRebootNotifyUser() {
        return enableRebootNotifyUser;
    }

    public void setEnableRebootNotifyUser(Boolean enableRebootNotifyUser) {
        this.enableRebootNotifyUser = enableRebootNotifyUser;
    }

    public Boolean getExcludeRebootForServers() {
        return excludeRebootForServers;
    }

    public void setExcludeRebootForServers(Boolean excludeRebootForServers) {
        this.excludeRebootForServers = excludeRebootForServers;
    }

    public Boolean getSkipRebootIfNotRequired() {
        return skipRebootIfNotRequired;
    }

    public void setSkipRebootIfNotRequired(Boolean skipRebootIfNotRequired) {
        this.skipRebootIfNotRequired = skipRebootIfNotRequired;
    }

    public String getRebootNotificationTitle() {
        return rebootNotificationTitle;
    }

    public void setRebootNotificationTitle(String rebootNotificationTitle) {
        this.rebootNotificationTitle = rebootNotificationTitle;
    }

    public String getRebootNotificationMessage() {
        return rebootNotificationMessage;
    }

    public void setRebootNotificationMessage(String rebootNotificationMessage) {
        this.rebootNotificationMessage = rebootNotificationMessage;
    }

    public Integer getRebootNotificationTimeout() {
        return rebootNotificationTimeout;
    }

    public void setRebootNotificationTimeout(Integer rebootNotificationTimeout) {
        this.rebootNotificationTimeout = rebootNotificationTimeout;
    }

    public String getDeploymentTitle() {
        return deploymentTitle;
    }

    public void setDeploymentTitle(String deploymentTitle) {
        this.deploymentTitle = deploymentTitle;
    }

    public String getDeploymentMessage() {
        return deploymentMessage;
    }

    public void setDeploymentMessage(String deploymentMessage) {
        this.deploymentMessage = deploymentMessage;
    }

    public Integer getDeploymentNotificationTimeout() {
        return deploymentNotificationTimeout;
    }

    public void setDeploymentNotificationTimeout(Integer deploymentNotificationTimeout) {
        this.deploymentNotificationTimeout = deploymentNotificationTimeout;
    }

    public Boolean getEnableAllowSkipDeployment() {
        return enableAllowSkipDeployment;
    }

    public void setEnableAllowSkipDeployment(Boolean enableAllowSkipDeployment) {
        this.enableAllowSkipDeployment = enableAllowSkipDeployment;
    }

    public Boolean getEnableForceDeploymentIfSkipped() {
        return enableForceDeploymentIfSkipped;
    }

    public void setEnableForceDeploymentIfSkipped(Boolean enableForceDeploymentIfSkipped) {
        this.enableForceDeploymentIfSkipped = enableForceDeploymentIfSkipped;
    }

    public Integer getForceDeploymentAfterNDays() {
        return forceDeploymentAfterNDays;
    }

    public void setForceDeploymentAfterNDays(Integer forceDeploymentAfterNDays) {
        this.forceDeploymentAfterNDays = forceDeploymentAfterNDays;
    }

    public Boolean getInitiateDeploymentWithoutNotify() {
        return initiateDeploymentWithoutNotify;
    }

    public void setInitiateDeploymentWithoutNotify(Boolean initiateDeploymentWithoutNotify) {
        this.initiateDeploymentWithoutNotify = initiateDeploymentWithoutNotify;
    }

    public Integer getSystemIdleTimeout() {
        return systemIdleTimeout;
    }

    public void setSystemIdleTimeout(Integer systemIdleTimeout) {
        this.systemIdleTimeout = systemIdleTimeout;
    }

    public Boolean getEnableProgress() {
        return enableProgress;
    }

    public void setEnableProgress(Boolean enableProgress) {
        this.enableProgress = enableProgress;
    }

    /**
     * JsonIgnore keeps Jackson from emitting a "valid" property for this method.
     */
    @JsonIgnore
    public boolean isValid() throws DCAPIException {
        // Title, message and timeout are required in that order, so a body missing all three
        // reports only the missing title.
        if("PRE_USER_NOTIFICATION".equalsIgnoreCase(this.configName)){
            if(Objects.isNull(this.getDeploymentTitle())){
                throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for deploymentTitle");
            }
            else if(Objects.isNull(this.getDeploymentMessage())){
                throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for deploymentMessage");
            }
            else if(Objects.isNull(this.getDeploymentNotificationTimeout())){
                throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for deploymentNotificationTimeout");
            }
            // The previous branch has already ruled out null, so unboxing here cannot throw
            // NullPointerException; the range is inclusive, so 1 and 600 pass while 0 and 601
            // fail.
            if(this.getDeploymentNotificationTimeout() <= 0 || this.getDeploymentNotificationTimeout() > 600){
                throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"deploymentNotificationTimeout value should between 1-600");
            }
            // Only a TRUE value makes the force-deployment and initiate-without-notify fields
            // required; with FALSE they may be null or out of range and still pass.
            if(Objects.isNull(this.getEnableAllowSkipDeployment())){
                throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for enableAllowSkipDeployment => [true,false]");
            }else if(this.getEnableAllowSkipDeployment() == Boolean.TRUE) {
                if (Objects.isNull(this.getEnableForceDeploymentIfSkipped())) {
                    throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT, "provide value for enableForceDeploymentIfSkipped => [true,false]");
                } else if (this.getEnableForceDeploymentIfSkipped() == Boolean.TRUE) {
                    // When force deployment is on, the day count must lie between 1 and 30
                    // inclusive: 30 passes, 31 fails.
                    if (Objects.isNull(this.getForceDeploymentAfterNDays())) {
                        throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT, "provide value for forceDeploymentAfterNDays");
                    } else if (this.getForceDeploymentAfterNDays() <= 0 || this.getForceDeploymentAfterNDays() > 30) {
                        throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "forceDeploymentAfterNDays value should between 1-30");
                    }
                }
                // This check is still inside the allow-skip branch, so the value is demanded even
                // when force deployment is FALSE.
                if (Objects.isNull(this.getInitiateDeploymentWithoutNotify())) {
                    throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT, "provide value for initiateDeploymentWithoutNotify => [true,false]");
                }
                else if (this.getInitiateDeploymentWithoutNotify() == Boolean.TRUE) {
                    if (Objects.isNull(this.getSystemIdleTimeout())) {
                        throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT, "provide value for systemIdleTimeout");
                    } else if (this.getSystemIdleTimeout() <= 0 || this.getSystemIdleTimeout() >= 600) {
                        throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "systemIdleTimeout value should be greater than 0 and less than 600");
                    }
                }
            }
            // Required for every PRE_USER_NOTIFICATION entry, whatever the skip settings.
            if(Objects.isNull(this.getEnableProgress())){
                throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for enableProgress");
            }
        }
        else if("PRE_REBOOT".equalsIgnoreCase(this.configName)){
            // The flag must be present; when it is false, nothing else in this branch is checked.
            if(Objects.isNull(this.getEnableRebootNotifyUser())){
                throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for enableRebootNotifyUser => [true,false]");
            }
            else if (this.getEnableRebootNotifyUser()) {
                if (Objects.isNull(this.getRebootNotificationTitle())) {
                    throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for Pre Reboot Notification title");
                } else if (Objects.isNull(this.getRebootNotificationMessage())) {
                    throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for Pre Reboot Notification message");
                } else if (Objects.isNull(this.getRebootNotificationTimeout())) {
                    throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for Pre Reboot Notification timeout");
                } else if (this.getRebootNotificationTimeout() <= 0) {
                    throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"Invalid value for Reboot Notification timeout");
                }
            }
        }else if("CUSTOM_SCRIPT".equalsIgnoreCase(this.configName)){
            // Only the id is required; the script name, arguments, exit codes and dependency files
            // are not checked.
            if(Objects.isNull(this.getScriptID())){
                throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"invalid Custom Script id");
            }
        }
        // A configName matched by none of the branches, including null because
        // equalsIgnoreCase(null) returns false, reaches this line without any checks.
        return true;
    }

    /**
     * Delegates the text form to DeploymentPolicyUtil, the same way the other model classes do.
     */
    public String toString(){
        return DeploymentPolicyUtil.getStringFromObject(this);
    }
}
