// Stands in for the self-service product's audit trail (com.calvodex.adssp.server.audit.AuditAPI): user attempts and actions are
// rows of SSPUserAttemptsAudit and SSPAuditLog, written through the data layer; forwarding to a syslog/SIEM goes to the
// "ssp.audit.forward" logger.
package com.calvodex.adssp.server.audit;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class AuditAPI {
    private static final Logger LOGGER = Logger.getLogger(AuditAPI.class.getName());
    private static final Logger FORWARD = Logger.getLogger("ssp.audit.forward");
    private static final AuditAPI INSTANCE = new AuditAPI();

    public static AuditAPI getInstance() {
        return INSTANCE;
    }

    private static void add(Row r) {
        try {
            DataObject d = new WritableDataObject();
            d.addRow(r);
            DataAccess.add(d);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Audit row not written to " + r.getTableName(), e);
        }
    }

    /** One sign-in attempt, as the attempts report reads it (status: 1 success, 3 failure, -1 not known). */
    public void addUserAttemptsAuditLog(String ipAddress, String accessMode, String loginName, String domainName, String auditType,
                                        String message, int status, Long policyId) {
        Row r = new Row("SSPUserAttemptsAudit");
        r.set("LOGIN_NAME", loginName);
        r.set("DOMAIN_NAME", domainName == null || domainName.isEmpty() ? "-" : domainName);
        r.set("IP", ipAddress);
        r.set("HOST", com.calvodex.adssp.server.util.CommonUtil.getHostDetails(ipAddress).get("host"));
        r.set("TIME", System.currentTimeMillis());
        r.set("TYPE", auditType);
        r.set("STATUS", status);
        r.set("ERROR_MESSAGE", message);
        r.set("ACCESS_MODE", accessMode);
        try {
            r.set("POLICY_NAME", policyId == null ? null : com.calvodex.adssp.server.configuration.policy.PolicyHandler.getPolicyName(policyId));
        } catch (Exception e) {
            r.set("POLICY_NAME", null);
        }
        add(r);
    }

    public void addAuditLog(Long loginId, Long userId, String action, long time, String host, String ipAddress, Hashtable details, Integer status,
                            String message, String accessMode) {
        Row r = new Row("SSPAuditLog");
        r.set("LOGIN_ID", loginId);
        r.set("USER_ID", userId);
        r.set("ACTION", action);
        r.set("AUDIT_TIME", time);
        r.set("HOST_NAME", host);
        r.set("IP_ADDRESS", ipAddress);
        r.set("DETAILS", details == null ? null : new JSONObject((Map) details).toString());
        r.set("STATUS", status);
        r.set("MESSAGE", message);
        r.set("ACCESS_MODE", accessMode);
        add(r);
    }

    /** The audit properties of one action, to pass to addAuditLogs. */
    public JSONObject setAuditProps(String logonName, String domainName, long time, String action, String ipAddress, String host, String accessMode,
                                    String message) {
        return new JSONObject().put("LOGON_NAME", logonName).put("DOMAIN_NAME", domainName).put("AUDIT_TIME", time).put("ACTION", action)
                .put("IP_ADDRESS", ipAddress == null ? "" : ipAddress).put("HOST_NAME", host == null ? "" : host)
                .put("ACCESS_MODE", accessMode == null ? "" : accessMode).put("MESSAGE", message == null ? "" : message);
    }

    public JSONObject setBulkAuditProps(String domainName, String users, String action, long time) {
        return new JSONObject().put("DOMAIN_NAME", domainName).put("USERS", users).put("ACTION", action).put("AUDIT_TIME", time);
    }

    /** Writes the properties made by setAuditProps or setBulkAuditProps. */
    public void addAuditLogs(JSONObject props) {
        Row r = new Row("SSPAuditLog");
        r.set("ACTION", props.optString("ACTION"));
        r.set("AUDIT_TIME", props.optLong("AUDIT_TIME", System.currentTimeMillis()));
        r.set("IP_ADDRESS", props.optString("IP_ADDRESS", null));
        r.set("HOST_NAME", props.optString("HOST_NAME", null));
        r.set("ACCESS_MODE", props.optString("ACCESS_MODE", null));
        r.set("MESSAGE", props.optString("MESSAGE", null));
        r.set("DETAILS", props.toString());
        add(r);
    }

    /** Sends one audit line to the log forwarder. */
    public static void forwardLog(String loginName, String domainName, String time, String action, String message) {
        FORWARD.info(time + " user=" + loginName + " domain=" + domainName + " action=" + action + " message=" + message);
    }
}
