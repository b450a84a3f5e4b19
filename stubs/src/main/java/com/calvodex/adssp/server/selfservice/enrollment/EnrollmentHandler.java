// Stands in for com.calvodex.adssp.server.selfservice.enrollment.EnrollmentHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.selfservice.enrollment;

public class EnrollmentHandler {
}
