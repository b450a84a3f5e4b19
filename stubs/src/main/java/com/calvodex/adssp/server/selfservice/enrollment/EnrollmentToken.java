// Stands in for com.calvodex.adssp.server.selfservice.enrollment.EnrollmentToken (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.selfservice.enrollment;

public class EnrollmentToken {
}
