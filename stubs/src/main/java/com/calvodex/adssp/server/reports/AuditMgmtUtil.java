// Stands in for the self-service product's audit table descriptors (com.calvodex.adssp.server.reports.AuditMgmtUtil): for each audit
// table (upper-case name), its COLUMNS (name to type, desc, length, default, nullable) and INDEX columns, from which
// the audit tables are made.
package com.calvodex.adssp.server.reports;

import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class AuditMgmtUtil {
    public static final Map<String, Object> auditTables = new HashMap<>();
    private static final AuditMgmtUtil INSTANCE = new AuditMgmtUtil();

    static {
        auditTables.put("SSPUSERATTEMPTSAUDIT", table(new String[][]{{"LOGIN_NAME", "NCHAR", "250"}, {"DOMAIN_NAME", "NCHAR", "250"},
                {"HOST", "NCHAR", "250"}, {"IP", "NCHAR", "100"}, {"TIME", "BIGINT", null}, {"TYPE", "NCHAR", "250"}, {"STATUS", "INTEGER", null},
                {"ERROR_MESSAGE", "NCHAR", "1000"}, {"ACCESS_MODE", "NCHAR", "100"}, {"POLICY_NAME", "NCHAR", "250"}, {"CA_RULE_NAME", "NCHAR", "250"}},
                new String[]{"LOGIN_NAME", "TIME"}));
        auditTables.put("SSPAUDITLOG", table(new String[][]{{"LOGIN_ID", "BIGINT", null}, {"USER_ID", "BIGINT", null}, {"ACTION", "NCHAR", "250"},
                {"AUDIT_TIME", "BIGINT", null}, {"HOST_NAME", "NCHAR", "250"}, {"IP_ADDRESS", "NCHAR", "100"}, {"DETAILS", "NCHAR", "4000"},
                {"STATUS", "INTEGER", null}, {"MESSAGE", "NCHAR", "1000"}, {"ACCESS_MODE", "NCHAR", "100"}}, new String[]{"AUDIT_TIME"}));
        auditTables.put("SSPMFAENROLLMENTAUDIT", table(new String[][]{{"USER_NAME", "NCHAR", "250"}, {"DOMAIN_NAME", "NCHAR", "250"},
                {"INITIATED_BY", "NCHAR", "250"}, {"INITIATOR_DOMAIN_NAME", "NCHAR", "250"}, {"POLICY_NAME", "NCHAR", "250"},
                {"AUDIT_TYPE_ID", "INTEGER", null}, {"MODULE_ID", "INTEGER", null}, {"ACCESS_MODE_ID", "INTEGER", null}, {"VERIFICATION_ID", "BIGINT", null},
                {"AUTHENTICATOR_NAME", "NCHAR", "250"}, {"AUDIT_TIME", "BIGINT", null}, {"IP_ADDRESS", "NCHAR", "100"}, {"HOST_NAME", "NCHAR", "250"},
                {"USER_AGENT", "NCHAR", "500"}, {"SCHEDULE_NAME", "NCHAR", "250"}, {"STATUS", "INTEGER", null}, {"MESSAGE", "NCHAR", "1000"}},
                new String[]{"USER_NAME", "AUDIT_TIME"}));
    }

    private static JSONObject table(String[][] columns, String[] index) {
        JSONObject cols = new JSONObject();
        for (String[] c : columns) {
            JSONObject d = new JSONObject().put("type", c[1]).put("desc", c[0]);
            if (c[2] != null) {
                d.put("length", Integer.parseInt(c[2]));
            }
            cols.put(c[0], d);
        }
        JSONObject t = new JSONObject().put("COLUMNS", cols);
        t.put("INDEX", (Object) index);
        return t;
    }

    public static AuditMgmtUtil getInstance() {
        return INSTANCE;
    }
}
