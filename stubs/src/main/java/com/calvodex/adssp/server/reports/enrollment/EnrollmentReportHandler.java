// Stands in for the self-service product's enrollment report actions (com.calvodex.adssp.server.reports.enrollment.EnrollmentReportHandler):
// dis-enrolling users removes their enrollments (SSPUserEnrollment) for the authenticators whose bits are set in the mask
// (bit n for verification id n) and audits it.
package com.calvodex.adssp.server.reports.enrollment;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.calvodex.adssp.server.mfa.audit.MFAAudit;
import com.calvodex.adssp.server.util.UserUtil;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class EnrollmentReportHandler {
    /** loginNames: "name" or "name@domain" entries; answers the names done. */
    public static List<String> processDisEnrollment(String initiator, String[] loginNames, long authMask, JSONObject reportData, Object extra)
            throws Exception {
        List<String> done = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        for (long id = 1; id < 63; id++) {
            if ((authMask & (1L << id)) != 0) {
                ids.add(id);
            }
        }
        for (String n : loginNames) {
            String name = n.contains("@") ? n.substring(0, n.indexOf('@')) : n;
            String domain = n.contains("@") ? n.substring(n.indexOf('@') + 1) : reportData.optString("DOMAIN_NAME", "-");
            Long loginId = UserUtil.getLoginId(name, domain);
            if (loginId == null) {
                continue;
            }
            DataAccess.delete("SSPUserEnrollment", new Criteria(Column.getColumn("SSPUserEnrollment", "LOGIN_ID"), loginId, 0)
                    .and(new Criteria(Column.getColumn("SSPUserEnrollment", "VERIFICATION_ID"), ids.toArray(new Long[0]), 8)));
            MFAAudit.addMFAEnrollmentAudit(name, domain, initiator, reportData.optString("INITIATER_DOMAIN_NAME", initiator), null,
                    MFAAudit.getMFAAuditTypeId("Disenroll"), MFAAudit.getMFAEnrollmentModuleId(reportData.optString("DIS_ENROLL_MODULE_NAME",
                            "ADMIN_DISENROLLMENT"), MFAAudit.getMFAAccessEndPointID("PRODUCT")), MFAAudit.getMFAAccessModeId("Desktop"), null, null,
                    System.currentTimeMillis(), reportData.optString("IP_ADDRESS", null), reportData.optString("HOST", null),
                    reportData.optString("USER_AGENT", null), "-", 1, "adssp.common.text.success");
            done.add(n);
        }
        return done;
    }
}
