package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * The audit of actions that technicians run on directory objects: one HDTAuditDetails row per
 * action (who, from where, which report) and one HDTAuditObjectDetails row per object with its
 * outcome. Rows are built into the caller's DataObject, which the caller writes once done.
 */
public class HDTAuditUtil {

    /** Adds the action's audit row and gives its AUDIT_ID. */
    public static Long fillAuditDetails(Long loginId, String hostId, Integer reportId, DataObject auditDataObj, AdventNetResourceBundle rb) throws Exception {
        Row row = new Row("HDTAuditDetails");
        row.set("LOGIN_ID", loginId);
        row.set("HOST_ID", hostId);
        row.set("REPORT_ID", reportId);
        row.set("AUDIT_TIME", System.currentTimeMillis());
        DataAccess.generateValues(row);
        auditDataObj.addRow(row);
        return ((Number) row.get("AUDIT_ID")).longValue();
    }

    /** Adds the audit row of an object (with its GUID and class) and gives its OBJECT_ID. */
    public static Long fillAuditObjDetails(Long auditId, String objectName, String objectGuid, String domainName, DataObject auditDataObj, String objectClass)
            throws Exception {
        Row row = new Row("HDTAuditObjectDetails");
        row.set("AUDIT_ID", auditId);
        row.set("OBJECT_NAME", objectName);
        row.set("OBJECT_GUID", objectGuid);
        row.set("DOMAIN_NAME", domainName);
        row.set("OBJECT_CLASS", objectClass);
        DataAccess.generateValues(row);
        auditDataObj.addRow(row);
        return ((Number) row.get("OBJECT_ID")).longValue();
    }

    /** Adds the audit row of an object known only by name. */
    public static Long fillAuditObjDetails(Long auditId, String objectName, String domainName, DataObject auditDataObj) throws Exception {
        return fillAuditObjDetails(auditId, objectName, null, domainName, auditDataObj, null);
    }

    /** Sets the outcome (auditInfo error_msg) on the object's row (auditInfo object_id). */
    public static void fillAuditObjectStatus(Hashtable auditInfo, DataObject auditDataObj, AdventNetResourceBundle rb) throws Exception {
        long objectId = ((Number) auditInfo.get("object_id")).longValue();
        Iterator it = auditDataObj.getRows("HDTAuditObjectDetails");
        while (it.hasNext()) {
            Row row = (Row) it.next();
            if (objectId == ((Number) row.get("OBJECT_ID")).longValue()) {
                row.set("STATUS_MESSAGE", auditInfo.get("error_msg"));
            }
        }
    }
}
