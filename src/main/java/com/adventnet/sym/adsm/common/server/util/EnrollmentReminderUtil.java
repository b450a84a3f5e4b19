package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.NativeError;
import com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler;
import com.calvodex.adssp.server.authentication.ADSSPUserHandler;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The enrollment reminder (RemindToEnroll): the users a policy applies to who have not enrolled get the policy's logon script
 * (SSPEnrollmentLogonScript SCRIPT_PATH) as their scriptPath, which reminds them to enroll when they log on;
 * AgentSchedulerUtil.removeScriptPath takes it away again.
 */
public class EnrollmentReminderUtil
{
    private static Logger out = Logger.getLogger("ADSAgentInstall");

    /**
     * For each policy of policyMap (policy id to its "OU" and "GROUP" lists of distinguished names in the domain), sets the policy's
     * logon script on the domain's users in those OUs or groups who have not enrolled, and records each user's outcome under the
     * agent action.
     */
    public static void addScriptPath(String domainName, Hashtable policyMap, Long agentAuditId)
    {
        for (Enumeration e = policyMap.keys(); e.hasMoreElements();) {
            Long policyId = (Long) e.nextElement();
            try {
                DataObject script = CommonUtil.getPersistence().get("SSPEnrollmentLogonScript",
                        new Criteria(Column.getColumn("SSPEnrollmentLogonScript", "POLICY_ID"), policyId, QueryConstants.EQUAL));
                Object scriptPath = script.isEmpty() ? null : script.getFirstValue("SSPEnrollmentLogonScript", "SCRIPT_PATH");
                if (scriptPath == null) {
                    out.log(Level.INFO, "No logon script set for policy " + policyId);
                    continue;
                }
                Hashtable objects = (Hashtable) policyMap.get(policyId);
                String userTable = CommonUtil.getDomainUserTableName(domainName);
                Criteria members = usersCriteria(userTable, domainName, (ArrayList) objects.get("OU"), (ArrayList) objects.get("GROUP"));
                if (members == null) {
                    continue;
                }
                DataObject users = CommonUtil.getPersistence().get(userTable, members);
                for (Iterator it = users.getRows(userTable); it.hasNext();) {
                    Row user = (Row) it.next();
                    String logonName = (String) user.get("SAM_ACCOUNT_NAME");
                    Long loginId = ADSSPUserHandler.getLoginId(logonName, domainName);
                    if (loginId != null && "true".equals(EnrollmentHandler.isEnrolled(loginId))) {
                        continue;
                    }
                    AgentSchedulerUtil.addToAuditActionResult((String) user.get("OBJECT_GUID"), agentAuditId, setScriptPath(domainName, logonName, scriptPath.toString()));
                }
            } catch (Exception ex) {
                out.log(Level.SEVERE, "EnrollmentReminderUtil :: addScriptPath :: Exception - ", ex);
            }
        }
    }

    /** The domain's users under one of the OUs or members of one of the groups; null when there are neither. */
    private static Criteria usersCriteria(String userTable, String domainName, ArrayList ous, ArrayList groups) throws Exception
    {
        Criteria objects = null;
        for (Object ou : ous) {
            Criteria c = new Criteria(Column.getColumn(userTable, "DISTINGUISHED_NAME"), "," + ou, QueryConstants.ENDS_WITH, false);
            objects = objects == null ? c : objects.or(c);
        }
        if (!groups.isEmpty()) {
            String groupTable = CommonUtil.getDomainGroupTableName(domainName);
            DataObject groupDO = CommonUtil.getPersistence().get(groupTable, new Criteria(Column.getColumn(groupTable, "DISTINGUISHED_NAME"), groups.toArray(), QueryConstants.IN, false));
            ArrayList groupGuids = new ArrayList();
            for (Iterator it = groupDO.getRows(groupTable); it.hasNext();) {
                groupGuids.add(((Row) it.next()).get("OBJECT_GUID"));
            }
            DataObject members = CommonUtil.getPersistence().get("ADSMGroupMembers", new Criteria(Column.getColumn("ADSMGroupMembers", "OBJECT_GUID"), groupGuids.toArray(), QueryConstants.IN));
            ArrayList memberGuids = new ArrayList();
            for (Iterator it = members.getRows("ADSMGroupMembers"); it.hasNext();) {
                memberGuids.add(((Row) it.next()).get("GROUP_MEMBER_OBJECTGUID"));
            }
            Criteria c = new Criteria(Column.getColumn(userTable, "OBJECT_GUID"), memberGuids.toArray(), QueryConstants.IN);
            objects = objects == null ? c : objects.or(c);
        }
        return objects == null ? null : new Criteria(Column.getColumn(userTable, "DOMAIN_NAME"), domainName, QueryConstants.EQUAL, false)
                .and(new Criteria(Column.getColumn(userTable, "IS_DELETED"), 0, QueryConstants.EQUAL)).and(objects);
    }

    /** Sets the user's scriptPath in the directory; the outcome: a bundle key on success, else the error. */
    private static String setScriptPath(String domainName, String logonName, String scriptPath)
    {
        try {
            NativeError error = AgentSchedulerUtil.writeScriptPath(domainName, logonName, scriptPath);
            return error.getErrors().isEmpty() ? "adssp.config.management.agent_scheduler.enroll_reminder_success" : error.toString();
        } catch (Exception e) {
            out.log(Level.WARNING, "Script path not set for " + logonName + "@" + domainName, e);
            return String.valueOf(e.getMessage());
        }
    }
}
