/*
 * Represents a whole deployment policy template as read from or written to JSON: identifiers, name
 * and description, usage flags, the schedule in DeploymentDetails and lists of pre- and
 * post-deployment steps. isValid walks this tree top-down. It requires a templateName, delegates
 * to DeploymentDetails.isValid, then calls isValid on every pre-deployment entry and then every
 * post-deployment entry. The first failing check throws DCAPIException, and later checks are not
 * run. Null reference fields are left out of serialized JSON, while the two primitive boolean
 * flags are always written.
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
public class DeploymentPolicyTemplate {

    private String customerId;
    private String userId;
    /**
     * Boxed Long, so an unset id stays null and is dropped from JSON instead of being written as
     * 0; filesize below behaves the same way.
     */
    private Long templateID;
    private String templateName;
    private String templateDesc;
    /**
     * Primitive booleans default to false and, unlike the boxed fields, are never dropped by the
     * NON_NULL rule.
     */
    private boolean templateInUse;
    private boolean associatedModule;
    private Long filesize;
    /**
     * Validated through its own isValid, which holds the week type, window and option rules.
     */
    private DeploymentDetails deploymentDetails;
    private List<PreDeploymentDetails> preDeploymentDetails;
    private List<PostDeploymentDetails> postDeploymentDetails;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Long getTemplateID() {
        return templateID;
    }

    public void setTemplateID(Long templateID) {
        this.templateID = templateID;
    }

    public Long getFilesize() {
        return filesize;
    }

    public void setFilesize(Long filesize) {
        this.filesize = filesize;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getTemplateDesc() {
        return templateDesc;
    }

    public void setTemplateDesc(String templateDesc) {
        this.templateDesc = templateDesc;
    }

    public boolean isTemplateInUse() {
        return templateInUse;
    }

    public void setTemplateInUse(boolean templateInUse) {
        this.templateInUse = templateInUse;
    }

    public boolean isAssociatedModule() {
        return associatedModule;
    }

    public void setAssociatedModule(boolean associatedModule) {
        this.associatedModule = associatedModule;
    }

    public DeploymentDetails getDeploymentDetails() {
        return deploymentDetails;
    }

    public void setDeploymentDetails(DeploymentDetails deploymentDetails) {
        this.deploymentDetails = deploymentDetails;
    }

    public List<PreDeploymentDetails> getPreDeploymentDetails() {
        return preDeploymentDetails;
    }

    public void setPreDeploymentDetails(List<PreDeploymentDetails> preDeploymentDetails) {
        this.preDeploymentDetails = preDeploymentDetails;
    }

    public List<PostDeploymentDetails> getPostDeploymentDetails() {
        return postDeploymentDetails;
    }

    public void setPostDeploymentDetails(List<PostDeploymentDetails> postDeploymentDetails) {
        this.postDeploymentDetails = postDeploymentDetails;
    }

    /**
     * Marked JsonIgnore so this check is not serialized as a "valid" property of the template.
     */
    @JsonIgnore
    public boolean isValid() throws DCAPIException{

        final String hoursMinutesRegex = "^([0-9]|0[0-9]|1[0-9]|2[0-3]):[0-5][0-9]$";
        // Only null is rejected here; an empty or blank name passes this check.
        if(Objects.isNull(this.getTemplateName())){
            throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"templateName should not be null");
        }
        else if(!this.deploymentDetails.isValid()){
            throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"invalid deployment details data");
        }
        // Entries are checked in list order, and the first one that throws ends validation before
        // any post-deployment entry is examined.
        for(PreDeploymentDetails preDeployment : this.preDeploymentDetails){
            if(!preDeployment.isValid()){
                throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"invalid pre deployment data");
            }
        }
        for(PostDeploymentDetails postDeployment : this.postDeploymentDetails){
            if(!postDeployment.isValid()){
                throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"invalid post deployment data");
            }
        }
        // Reached only when every nested check passed; customerId, userId, templateID, filesize
        // and the two flags are not examined by this method.
        return true;
    }

    public String toString(){
        return DeploymentPolicyUtil.getStringFromObject(this);
    }
}
