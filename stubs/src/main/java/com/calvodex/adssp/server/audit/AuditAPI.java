// Stands in for com.calvodex.adssp.server.audit.AuditAPI (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.audit;

public class AuditAPI {
}
