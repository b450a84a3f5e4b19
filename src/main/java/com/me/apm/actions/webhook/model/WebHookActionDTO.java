/*
 * Holds one webhook action as the service returns it, filled either from a request, with light
 * normalizing, or column by column by the DAO. Both constructors set the action type through the
 * no-argument one, and the password is left out of Jackson output while still kept for storage and
 * sync.
 */
package com.me.apm.actions.webhook.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.me.apm.actions.api.v3.model.AMActionDTO;

/**
 * A webhook action (AM_WEBHOOKACTION: ID, URL, HTTPMETHOD, HEADERS, PARAMS, PAYLOAD, AUTHTYPE,
 * USERNAME, PASSWORD, OAUTHPROVIDERID, TIMEOUT).
 */
public class WebHookActionDTO extends AMActionDTO
{
    /**
     * Set as the type by each constructor of this class.
     */
    public static final int WEBHOOK_ACTION_TYPE = 12;

    private String url;
    private String httpMethod;
    private String headers;
    private String params;
    private String payload;
    private String authType;
    private String userName;
    private String password;
    private Long oauthProviderId;
    private int timeout;
    private Long successNotificationId;
    private Long failureNotificationId;

    public WebHookActionDTO()
    {
        setType(WEBHOOK_ACTION_TYPE);
    }

    public WebHookActionDTO(WebHookActionRequestParams params)
    {
        // Chains to the no-argument constructor so the type is set; the action ID stays unset
        // until the caller assigns it.
        this();
        setDisplayName(params.getDisplayName());
        url = params.getUrl();
        // Uppercased so "post" and "POST" are stored alike; a null method stays null.
        httpMethod = params.getHttpMethod() == null ? null : params.getHttpMethod().toUpperCase();
        headers = params.getHeaders();
        this.params = params.getParams();
        payload = params.getPayload();
        // A null auth type becomes "none" and any other is lowercased, e.g. "Basic" becomes
        // "basic".
        authType = params.getAuthType() == null ? "none" : params.getAuthType().toLowerCase();//No I18N
        userName = params.getUserName();
        password = params.getPassword();
        oauthProviderId = params.getOauthProviderId();
        // The request's own default of 30 applies when the body had no timeout.
        timeout = params.getTimeout();
        successNotificationId = params.getSuccessNotificationId();
        failureNotificationId = params.getFailureNotificationId();
    }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getHttpMethod() { return httpMethod; }
    public void setHttpMethod(String httpMethod) { this.httpMethod = httpMethod; }
    public String getHeaders() { return headers; }
    public void setHeaders(String headers) { this.headers = headers; }
    public String getParams() { return params; }
    public void setParams(String params) { this.params = params; }
    public String getPayload() { return payload; }
    public void setPayload(String payload) { this.payload = payload; }
    public String getAuthType() { return authType; }
    public void setAuthType(String authType) { this.authType = authType; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    /**
     * Jackson skips this getter, so API answers carry no password; the setter still lets the DAO
     * fill it from the database.
     */
    @JsonIgnore
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public Long getOauthProviderId() { return oauthProviderId; }
    public void setOauthProviderId(Long oauthProviderId) { this.oauthProviderId = oauthProviderId; }
    public int getTimeout() { return timeout; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public Long getSuccessNotificationId() { return successNotificationId; }
    public void setSuccessNotificationId(Long successNotificationId) { this.successNotificationId = successNotificationId; }
    public Long getFailureNotificationId() { return failureNotificationId; }
    public void setFailureNotificationId(Long failureNotificationId) { this.failureNotificationId = failureNotificationId; }
}
