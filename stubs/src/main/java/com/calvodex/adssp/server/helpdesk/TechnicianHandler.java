// Stands in for the self-service product's help-desk actions (com.calvodex.adssp.server.helpdesk.TechnicianHandler).
package com.calvodex.adssp.server.helpdesk;

public class TechnicianHandler {
    public static final Long ENROLLMENT_ACTION = 101L;
}
