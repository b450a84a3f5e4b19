// Stands in for com.calvodex.adssp.server.reports.enrollment.EnrollmentReportHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.reports.enrollment;

public class EnrollmentReportHandler {
}
