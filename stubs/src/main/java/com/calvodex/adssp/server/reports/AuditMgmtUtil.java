// Stands in for com.calvodex.adssp.server.reports.AuditMgmtUtil (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.reports;

public class AuditMgmtUtil {
}
