package com.adventnet.sym.adsm.common.server.admin;

import com.calvodex.adssp.server.reports.ReportUtil;
import com.calvodex.adssp.server.util.CommonUtil;

import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * The audit trail of notifications (mail and SMS deliveries) and of user attempts. Delivery
 * entries come keyed by the user's object GUID, each holding ACTION_NAME, DOMAIN_NAME, NAME,
 * NOTIFICATION_TYPE, MAIL_SENT_TIME, STATUS and, on success, NOTIFICATION_SENT_TO; they go to the
 * self-service audit log.
 */
public class AuditAPI
{
    private static final AuditAPI INSTANCE = new AuditAPI();

    public static AuditAPI getInstance()
    {
        return INSTANCE;
    }

    /** Writes one delivery entry per object GUID of auditProps. */
    public static void addAuditLogs(Hashtable auditProps)
    {
        if (auditProps == null) {
            return;
        }
        for (Object key : auditProps.keySet()) {
            Object value = auditProps.get(key);
            if (!(value instanceof Map)) {
                continue;
            }
            Map props = (Map) value;
            JSONObject log = new JSONObject();
            for (Object name : props.keySet()) {
                log.put(name.toString(), props.get(name));
            }
            log.put("OBJECT_GUID", key.toString());
            log.put("ACTION", props.get("ACTION_NAME") != null ? props.get("ACTION_NAME").toString() : "");
            Object sentTime = props.get("MAIL_SENT_TIME");
            log.put("AUDIT_TIME", sentTime != null ? Long.parseLong(sentTime.toString()) : System.currentTimeMillis());
            log.put("MESSAGE", props.get("STATUS") != null ? props.get("STATUS").toString() : "");
            com.calvodex.adssp.server.audit.AuditAPI.getInstance().addAuditLogs(log);
        }
    }

    /** Records one attempt of the user, with the client's address and access mode from the request. */
    public void addUserAttemptsAuditLog(HttpServletRequest request, String loginName, String domainName, String auditType, String errMsg,
            int status, Long policyId)
    {
        String ip = request == null ? null : CommonUtil.getIPAddress(request);
        String accessMode = request == null ? "" : ReportUtil.getSSPAccessMode(request);
        com.calvodex.adssp.server.audit.AuditAPI.getInstance().addUserAttemptsAuditLog(ip, accessMode, loginName, domainName, auditType, errMsg,
                status, policyId);
    }

    /** The properties of one audited action, as forwarded to the log forwarder. */
    public JSONObject setAuditProps(String logonName, String domainName, long time, String action, String ipAddress, String host,
            String accessMode, String message)
    {
        return com.calvodex.adssp.server.audit.AuditAPI.getInstance().setAuditProps(logonName, domainName, time, action, ipAddress, host,
                accessMode, message);
    }

    /** The properties of one action done for several users at once. */
    public JSONObject setBulkAuditProps(String domainName, String users, String action, long time)
    {
        return com.calvodex.adssp.server.audit.AuditAPI.getInstance().setBulkAuditProps(domainName, users, action, time);
    }
}
