package com.me.apm.actions.sms.model;

import java.util.Collections;
import java.util.Map;

/**
 * The body of a create/update SMS-action request: the name, how the message goes out (mode
 * gateway, modem or email), the numbers (comma separated) and the message.
 */
public class SMSActionRequestParams
{
    public static final String[] MANDATORY_FIELDS = {"displayName", "mode", "toNumbers", "message"};//No I18N
    public static final Map<String, String[]> CONDITIONAL_MANDATORY_FIELDS = Collections.emptyMap();

    private String displayName;
    private String mode;
    private String toNumbers;
    private String message;
    private boolean viaSyncKey;
    private long adminActionId = -1L;

    public SMSActionRequestParams()
    {
    }

    /** The request that recreates the action (used to copy it to managed servers). */
    public SMSActionRequestParams(SMSActionDTO action)
    {
        displayName = action.getDisplayName();
        mode = action.getMode();
        toNumbers = action.getToNumbers();
        message = action.getMessage();
        viaSyncKey = true;
        adminActionId = action.getActionId();
    }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getMode() { return mode; }
    public void setMode(String mode) { this.mode = mode; }
    public String getToNumbers() { return toNumbers; }
    public void setToNumbers(String toNumbers) { this.toNumbers = toNumbers; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public boolean isViaSyncKey() { return viaSyncKey; }
    public void setViaSyncKey(boolean viaSyncKey) { this.viaSyncKey = viaSyncKey; }
    public long getAdminActionId() { return adminActionId; }
    public void setAdminActionId(long adminActionId) { this.adminActionId = adminActionId; }
}
