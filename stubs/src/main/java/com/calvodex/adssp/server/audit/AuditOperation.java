// Stands in for com.calvodex.adssp.server.audit.AuditOperation (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.audit;

public class AuditOperation {
}
