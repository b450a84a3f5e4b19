/*
 * Carries the fields of a create or update call; it is handed to APMRequestValidator with its two
 * field lists, then turned into a WebHookActionDTO. Fields left out keep the defaults below, auth
 * type "none" and timeout 30. The copy constructor goes the other way, rebuilding a request from a
 * stored DTO for the sync call, marked with viaSyncKey and the action's ID.
 */
package com.me.apm.actions.webhook.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The body of a create/update webhook-action request: the URL and HTTP method, headers and
 * parameters (JSON objects as text), the payload, how to sign in (none, basic, oauth), time-out,
 * and the e-mail actions told of success or failure.
 */
public class WebHookActionRequestParams
{
    /**
     * Checked in this order, so a body missing both url and httpMethod reports url.
     */
    public static final String[] MANDATORY_FIELDS = {"displayName", "url", "httpMethod"};//No I18N
    public static final Map<String, String[]> CONDITIONAL_MANDATORY_FIELDS = new HashMap<>();

    static
    {
        // Keys are "field=value" and the value is matched ignoring case, so authType "OAuth" also
        // requires oauthProviderId.
        CONDITIONAL_MANDATORY_FIELDS.put("authType=oauth", new String[] {"oauthProviderId"});//No I18N
        // With basic auth only userName is required; the password may be absent.
        CONDITIONAL_MANDATORY_FIELDS.put("authType=basic", new String[] {"userName"});//No I18N
    }

    private String displayName;
    private String url;
    private String httpMethod;
    private String headers;
    private String params;
    private String payload;
    /**
     * Default for a body without authType, so no conditional rule applies; an explicit null is
     * instead turned into "none" by the DTO.
     */
    private String authType = "none";//No I18N
    private String userName;
    private String password;
    private Long oauthProviderId;
    /**
     * Used when the body gives no timeout.
     */
    private int timeout = 30;
    private Long successNotificationId;
    private Long failureNotificationId;
    private boolean viaSyncKey;
    /**
     * Stays -1 unless set by the body or by the copy constructor.
     */
    private long adminActionId = -1L;

    public WebHookActionRequestParams()
    {
    }

    /** The request that recreates the action (used to copy it to managed servers). */
    public WebHookActionRequestParams(WebHookActionDTO action)
    {
        displayName = action.getDisplayName();
        url = action.getUrl();
        // The DTO's values are already normalized, so the copy sends the uppercased method and
        // lowercased auth type.
        httpMethod = action.getHttpMethod();
        headers = action.getHeaders();
        params = action.getParams();
        payload = action.getPayload();
        authType = action.getAuthType();
        userName = action.getUserName();
        password = action.getPassword();
        oauthProviderId = action.getOauthProviderId();
        timeout = action.getTimeout();
        successNotificationId = action.getSuccessNotificationId();
        failureNotificationId = action.getFailureNotificationId();
        // Marks the request as a sync copy; createAction passes this flag and adminActionId on to
        // createActionProfile.
        viaSyncKey = true;
        adminActionId = action.getActionId();
    }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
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
    public boolean isViaSyncKey() { return viaSyncKey; }
    public void setViaSyncKey(boolean viaSyncKey) { this.viaSyncKey = viaSyncKey; }
    public long getAdminActionId() { return adminActionId; }
    public void setAdminActionId(long adminActionId) { this.adminActionId = adminActionId; }
}
