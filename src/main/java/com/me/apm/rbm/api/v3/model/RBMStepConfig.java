/*
 * Carries one step's settings as strings that JAX-RS fills from the request form fields named in
 * each @FormParam. A field whose parameter is absent keeps its null default. The getters and
 * setters only read and write the fields, with no checks or conversion.
 */
package com.me.apm.rbm.api.v3.model;

import javax.ws.rs.FormParam;

public class RBMStepConfig {
    /**
    *	Specify Step Name.
    *	It is an optional field
    */
    @FormParam("step_name")
    private String stepName = null;
    
    public String getStepName() {return stepName;}
    public void setStepName(String stepName) {this.stepName = stepName;}
    
    /**
     * Stored exactly as sent; nothing here checks that it is a valid URL.
     */
    @FormParam("step_url")
    private String stepUrl = null;
    
    public String getStepUrl() {return stepUrl;}
    public void setStepUrl(String stepUrl) {this.stepUrl = stepUrl;}

    @FormParam("step_id")
    private String stepId = null;

    public String getStepId() {return stepId;}
    public void setStepId(String stepId) {this.stepId = stepId;}

    @FormParam("step_actions")
    private String stepActions = null;
    
    public String getStepActions() {return stepActions;}
    public void setStepActions(String stepActions) {this.stepActions = stepActions;}
    
    
    @FormParam("matching_keyword")
    private String matchingKeyword = null;
    
    public String getMatchingKeyword() {return matchingKeyword;}
    public void setMatchingKeyword(String matchingKeyword) {this.matchingKeyword = matchingKeyword;}
    
    @FormParam("unmatching_keyword")
    private String unmatchingKeyword = null;
    
    public String getUnmatchingKeyword() {return unmatchingKeyword;}
    public void setUnmatchingKeyword(String unmatchingKeyword) {this.unmatchingKeyword = unmatchingKeyword;}
    
    /**
     * Kept as one raw string; this class does no parsing of it.
     */
    @FormParam("auth_details")
    private String authDetails = null;
    
    public String getAuthDetails() {return authDetails;}
    public void setAuthDetails(String authDetails) {this.authDetails = authDetails;}
    
    /**
     * The parameter name is the camelCase "delPosition", unlike the snake_case names of the other
     * fields, so a form must send exactly that spelling to fill it.
     */
    @FormParam("delPosition")
    private String delPosition = null;
    
    public String getDelPosition() {return delPosition;}
    public void setDelPosition(String delPosition) {this.delPosition = delPosition;}
   
    @FormParam("domain")
    private String domain = null;
    
    public String getDomain() {return domain;}
    public void setDomain(String domain) {this.domain = domain;}
 
    
}
