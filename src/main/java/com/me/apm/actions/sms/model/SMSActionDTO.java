/*
 * Carries one SMS action between its request parameters, its AM_SMSACTION row and the copy queued
 * for managed servers; both constructors fix the type to 2.
 */
package com.me.apm.actions.sms.model;

import com.me.apm.actions.api.v3.model.AMActionDTO;

/**
 * An SMS action (AM_SMSACTION: ID, SMSMODE, TONUMBERS, MESSAGE).
 */
public class SMSActionDTO extends AMActionDTO
{
    public static final int SMS_ACTION_TYPE = 2;

    private String mode;
    private String toNumbers;
    private String message;

    public SMSActionDTO()
    {
        setType(SMS_ACTION_TYPE);
    }

    public SMSActionDTO(SMSActionRequestParams params)
    {
        this();
        setDisplayName(params.getDisplayName());
        // Lower-cased so that checkSMSMode and smsDBError, which compare against lower-case
        // "gateway", "modem" and "email", accept any case; a null mode stays null and is then
        // rejected as unsupported.
        mode = params.getMode() == null ? null : params.getMode().toLowerCase();
        toNumbers = params.getToNumbers();
        message = params.getMessage();
    }

    public String getMode() { return mode; }
    public void setMode(String mode) { this.mode = mode; }
    public String getToNumbers() { return toNumbers; }
    public void setToNumbers(String toNumbers) { this.toNumbers = toNumbers; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
