// Stands in for com.calvodex.adssp.server.reports.sqa.SecurityQAReportHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.reports.sqa;

public class SecurityQAReportHandler {
}
