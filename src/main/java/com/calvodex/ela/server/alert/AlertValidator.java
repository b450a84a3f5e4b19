package com.calvodex.ela.server.alert;

import java.util.Map;

/**
 * Base of the alert criteria classes that AlertProfileClassTemplate generates from an alert
 * profile's criteria: checkAlertCriteria tells whether a log (field name to value) matches.
 */
public abstract class AlertValidator
{
    public abstract boolean checkAlertCriteria(Map log) throws Exception;
}
