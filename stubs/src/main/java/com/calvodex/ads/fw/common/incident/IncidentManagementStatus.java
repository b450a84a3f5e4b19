// Stands in for the directory products' help desk call outcomes (com.calvodex.ads.fw.common.incident.IncidentManagementStatus).
package com.calvodex.ads.fw.common.incident;

public class IncidentManagementStatus {

    public enum IncidentManagementServerStatus {
        STATUS_SUCCESS,
        STATUS_FAILURE,
        STATUS_NOT_CONFIGURED
    }
}
