/*
 * Counts one user's successful audit entries of one action within a time window. It builds a
 * criteria on SSPAuditLog and counts the rows the persistence layer returns.
 */
package com.adventnet.sym.adsm.common.server.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.Map;

/**
 * Counts over the self-service audit trail (SSPAuditLog: USER_ID, ACTION, AUDIT_TIME, STATUS).
 */
public class AuditQueryGenerator
{
    /**
     * ACTION values are matched against these key strings exactly.
     */
    public static final String RESET_PASSWORD_ACTION = "adssp.reports.audit_report.user_attempts.type_reset_password";
    public static final String UNLOCK_ACCOUNT_ACTION = "adssp.reports.audit_report.user_attempts.type_unlock_account";

    /**
     * The user's successful password resets ("reset") or account unlocks ("unlock") between
     * startTime and endTime: countQueryMap holds userId, startTime and endTime (milliseconds).
     */
    public long getResetUnlockCount(Map countQueryMap, String auditType) throws Exception
    {
        // Any auditType other than "reset", including null, counts account unlocks.
        String action = "reset".equals(auditType) ? RESET_PASSWORD_ACTION : UNLOCK_ACCOUNT_ACTION;
        // Both time bounds are inclusive. The user id and times are taken from the map as they
        // are, with no conversion.
        Criteria c = new Criteria(Column.getColumn("SSPAuditLog", "USER_ID"), countQueryMap.get("userId"), QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("SSPAuditLog", "ACTION"), action, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("SSPAuditLog", "STATUS"), Integer.valueOf(1), QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("SSPAuditLog", "AUDIT_TIME"), countQueryMap.get("startTime"), QueryConstants.GREATER_EQUAL))
                .and(new Criteria(Column.getColumn("SSPAuditLog", "AUDIT_TIME"), countQueryMap.get("endTime"), QueryConstants.LESS_EQUAL));
        // Every matching row is loaded only to be counted.
        DataObject dObj = CommonUtil.getPersistence().get("SSPAuditLog", c);
        return dObj.size("SSPAuditLog");
    }
}
