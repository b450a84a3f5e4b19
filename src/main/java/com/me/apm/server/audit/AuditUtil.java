package com.me.apm.server.audit;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

/**
 * The audit log of changes made to monitors and settings (AM_AUDIT_LOG: OPERATIONID, RESOURCEID,
 * MESSAGE (an i18n key), PARAMS (its arguments, "|"-separated), AUDITTIME).
 */
public class AuditUtil
{
    public void addChangestoAudit(int operationId, long resourceId, String message, String[] params, long time)
    {
        addChangestoAudit(operationId, resourceId, message, params, time, null, null);
    }

    /** As above, with the host the change came from and the user who made it. */
    public void addChangestoAudit(int operationId, long resourceId, String message, String[] params, long time, String hostName, String userName)
    {
        try
        {
            DBUtil.update("INSERT INTO AM_AUDIT_LOG (OPERATIONID, RESOURCEID, MESSAGE, PARAMS, AUDITTIME, HOSTNAME, USERNAME) VALUES (?,?,?,?,?,?,?)", operationId, resourceId, message, params == null ? null : String.join("|", params), time, hostName, userName);//No I18N
        }
        catch (Exception e)
        {
            AMLog.debug("AuditUtil : " + operationId + " " + message + " : " + e.getMessage());//No I18N
        }
    }

    /** "display name (type)" of the monitor, the id itself when it is unknown. */
    public static String getDisplayNameAndTypeForResId(String resourceId)
    {
        String name = DBUtil.getDisplaynameforResourceID(resourceId);
        return name == null ? resourceId : name + " (" + DBUtil.getResourceType(resourceId) + ")";
    }
}
