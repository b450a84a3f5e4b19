// Stands in for com.calvodex.adssp.server.helpdesk.TechnicianHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.helpdesk;

public class TechnicianHandler {
}
