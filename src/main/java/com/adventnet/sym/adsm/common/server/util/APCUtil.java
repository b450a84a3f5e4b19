package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.admin.AdvancedPolicyHandler;

import java.util.Hashtable;
import java.util.List;

/**
 * Settings of self-service policies read by the portal.
 */
public class APCUtil
{
    /**
     * The given columns of the policy's row in the table, as text (booleans as "1" or "0");
     * columns without a value are left out.
     */
    public static Hashtable getRequiredPCValues(Long policyId, List columns, String tableName) throws Exception
    {
        Hashtable values = new Hashtable();
        for (Object column : columns) {
            String value = AdvancedPolicyHandler.getRequiredPCValue(policyId, (String) column, tableName);
            if (value == null) {
                continue;
            }
            if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
                value = Boolean.parseBoolean(value) ? "1" : "0";
            }
            values.put(column, value);
        }
        return values;
    }

    /**
     * The policy's notification settings (its PolicyNotifications rows), keyed by notification
     * id: each the row's columns, ENABLED as 1 or 0; a notification without a row is not enabled.
     */
    public static Hashtable getPolNotVals(Long policyId, String[] notificationIds) throws Exception
    {
        Hashtable settings = new Hashtable();
        for (String id : notificationIds) {
            Long notificationId = Long.valueOf(id);
            Criteria c = new Criteria(Column.getColumn("PolicyNotifications", "POLICY_ID"), policyId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("PolicyNotifications", "NOTIFICATION_ID"), notificationId, QueryConstants.EQUAL));
            DataObject dObj = CommonUtil.getPersistence().get("PolicyNotifications", c);
            Hashtable values = new Hashtable();
            if (!dObj.isEmpty()) {
                Row r = dObj.getFirstRow("PolicyNotifications");
                for (Object column : r.getColumns()) {
                    if (r.get((String) column) != null) {
                        values.put(column, r.get((String) column));
                    }
                }
            }
            Object enabled = values.get("ENABLED");
            if (enabled instanceof Boolean) {
                values.put("ENABLED", ((Boolean) enabled) ? 1L : 0L);
            } else if (enabled instanceof Number) {
                values.put("ENABLED", ((Number) enabled).longValue());
            } else {
                values.put("ENABLED", 0L);
            }
            settings.put(notificationId, values);
        }
        return settings;
    }
}
