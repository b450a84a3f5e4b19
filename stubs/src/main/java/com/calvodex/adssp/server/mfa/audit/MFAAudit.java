// Stands in for the self-service product's MFA audit (com.calvodex.adssp.server.mfa.audit.MFAAudit): enrollment events are rows of
// SSPMFAEnrollmentAudit; the ids of audit types, modules, end points and access modes are fixed lists. The move of old
// identity-verification audit rows into this form has nothing to move here.
package com.calvodex.adssp.server.mfa.audit;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.calvodex.adssp.server.selfservice.enrollment.EnrollmentToken;
import com.calvodex.adssp.server.util.ADSSPPersUtil;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class MFAAudit {
    private static final Logger LOGGER = Logger.getLogger(MFAAudit.class.getName());
    private static final List<String> AUDIT_TYPES = Arrays.asList("Enroll", "Disenroll", "Modify", "Verify");
    private static final List<String> END_POINTS = Arrays.asList("PRODUCT", "MACHINE", "OWA", "VPN", "SSO_APPS");
    private static final List<String> ACCESS_MODES = Arrays.asList("Desktop", "Mobile", "Mobile App", "Logon Agent");
    private static final List<String> MODULES = Arrays.asList("SELF_ENROLLMENT", "SELF_DISENROLLMENT", "ADMIN_AUTO_ENROLLMENT_DB",
            "ADMIN_AUTO_ENROLLMENT_CSV", "ADMIN_DISENROLLMENT", "LOGIN_ENROLLMENT");

    private static int id(List<String> l, String name) {
        int i = l.indexOf(name);
        return i < 0 ? -1 : i + 1;
    }

    public static int getMFAAuditTypeId(String name) {
        return id(AUDIT_TYPES, name);
    }

    public static int getMFAAccessEndPointID(String name) {
        return id(END_POINTS, name);
    }

    public static int getMFAAccessModeId(String name) {
        return id(ACCESS_MODES, name);
    }

    /** A module's id; the end point's id is kept in the hundreds (end point 1, module 3 gives 103). */
    public static int getMFAEnrollmentModuleId(String module, int endPointId) {
        return endPointId * 100 + id(MODULES, module);
    }

    /** The server's own "user agent": its OS and Java. */
    public static String getSystemBasedUserAgentVal() {
        return System.getProperty("os.name") + " " + System.getProperty("os.version") + "; Java " + System.getProperty("java.version");
    }

    /** status: 1 success, 3 failure. */
    public static void addMFAEnrollmentAudit(String userName, String domainName, String initiatedBy, String initiatorDomain, String policyName,
                                             int auditTypeId, int moduleId, int accessModeId, Long verificationId, String authenticatorName,
                                             long time, String ipAddress, String host, String userAgent, String scheduleName, int status,
                                             String message) {
        try {
            Row r = new Row("SSPMFAEnrollmentAudit");
            r.set("USER_NAME", userName);
            r.set("DOMAIN_NAME", domainName);
            r.set("INITIATED_BY", initiatedBy);
            r.set("INITIATOR_DOMAIN_NAME", initiatorDomain);
            r.set("POLICY_NAME", policyName);
            r.set("AUDIT_TYPE_ID", auditTypeId);
            r.set("MODULE_ID", moduleId);
            r.set("ACCESS_MODE_ID", accessModeId);
            r.set("VERIFICATION_ID", verificationId);
            r.set("AUTHENTICATOR_NAME", authenticatorName);
            r.set("AUDIT_TIME", time);
            r.set("IP_ADDRESS", ipAddress);
            r.set("HOST_NAME", host);
            r.set("USER_AGENT", userAgent);
            r.set("SCHEDULE_NAME", scheduleName);
            r.set("STATUS", status);
            r.set("MESSAGE", message);
            DataObject d = new WritableDataObject();
            d.addRow(r);
            DataAccess.add(d);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "MFA enrollment audit not written", e);
        }
    }

    /** An enrollment event of the token's user from a request (IP_ADDRESS, HOST, USER_AGENT, ACCESS_MODE). */
    public static void addMFAEnrollmentLog(JSONObject request, EnrollmentToken token, String module, String auditType, Long verificationId,
                                           int status, String message) {
        addMFAEnrollmentAudit(token.getLoginName(), token.getDomainName(), token.getLoginName(), token.getDomainName(), null,
                getMFAAuditTypeId(auditType), getMFAEnrollmentModuleId(module, getMFAAccessEndPointID("PRODUCT")),
                getMFAAccessModeId(request.optString("ACCESS_MODE", "Desktop")), verificationId, null, System.currentTimeMillis(),
                request.optString("IP_ADDRESS", null), request.optString("HOST", null), request.optString("USER_AGENT", null), "-", status, message);
    }

    /** Marks the migration of old audit rows done: nothing here is kept in the old form. */
    public static MFAAuditConstants.MigrationProcessStatus startMigration() throws Exception {
        ADSSPPersUtil.updateSyMParameter("MFA_AUDIT_MIGRATION_STATUS", MFAAuditConstants.MigrationProcessStatus.COMPLETED.getStatusMessage());
        return MFAAuditConstants.MigrationProcessStatus.COMPLETED;
    }

    public static void cleanupIDVFMigrationValues() {
        LOGGER.fine("No identity-verification migration values to clean up");
    }

    /** As addMFAEnrollmentLog, naming the authenticator. */
    public static void addMFAEnrollmentLog(JSONObject request, EnrollmentToken token, String module, String auditType, Long verificationId,
                                           String authenticatorName, int status, String message) {
        addMFAEnrollmentAudit(token.getLoginName(), token.getDomainName(), token.getLoginName(), token.getDomainName(), null,
                getMFAAuditTypeId(auditType), getMFAEnrollmentModuleId(module, getMFAAccessEndPointID("PRODUCT")),
                getMFAAccessModeId(request.optString("ACCESS_MODE", "Desktop")), verificationId, authenticatorName, System.currentTimeMillis(),
                request.optString("IP_ADDRESS", null), request.optString("HOST", null), request.optString("USER_AGENT", null), "-", status, message);
    }

    /** As the full form, without a schedule. */
    public static void addMFAEnrollmentAudit(String userName, String domainName, String initiatedBy, String initiatorDomain, String policyName,
                                             int auditTypeId, int moduleId, int accessModeId, Long verificationId, String authenticatorName,
                                             long time, String ipAddress, String host, String userAgent, int status, String message) {
        addMFAEnrollmentAudit(userName, domainName, initiatedBy, initiatorDomain, policyName, auditTypeId, moduleId, accessModeId, verificationId,
                authenticatorName, time, ipAddress, host, userAgent, "-", status, message);
    }
}
