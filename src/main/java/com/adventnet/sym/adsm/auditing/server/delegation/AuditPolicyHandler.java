package com.adventnet.sym.adsm.auditing.server.delegation;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The audit policy that the product's GPOs carry.
 */
public final class AuditPolicyHandler {

    private AuditPolicyHandler() {
    }

    /**
     * Checks that the machine type's GPO exists and carries the audit policy, and records the
     * result; true when both hold.
     */
    public static boolean checkGPOGroupStatus(String domainName, long machineType) {
        return GpoHandler.checkGPOExist(domainName, machineType) && GpoHandler.checkAuditPolicy(domainName, machineType);
    }

    /**
     * Daily clean-up of the GPO status parameters (SystemParams GPO_STATUS_&lt;domain&gt;_&lt;type&gt;,
     * written by GpoHandler): those of domains that are no longer configured are deleted. Nothing is
     * deleted when the configured domains cannot be read.
     */
    public static void systemParamsEntryRemover() {
        Logger logger = Logger.getLogger(AuditPolicyHandler.class.getName());
        try {
            Set<String> configured = new HashSet<>();
            for (Object entry : DomainHandler.getDomainList()) {
                if (entry instanceof Properties) {
                    for (Object value : ((Properties) entry).values()) {
                        configured.add(value.toString().toLowerCase(Locale.ROOT));
                    }
                } else if (entry != null) {
                    configured.add(entry.toString().toLowerCase(Locale.ROOT));
                }
            }
            if (configured.isEmpty()) {
                return;
            }
            Criteria criteria = new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), "GPO_STATUS_", 10);
            DataObject params = CommonUtil.getPersistence().get("SystemParams", criteria);
            for (Iterator<?> it = params.getRows("SystemParams"); it.hasNext();) {
                Row row = (Row) it.next();
                String name = (String) row.get("PARAM_NAME");
                String domain = domainOfStatusKey(name);
                if (domain != null && !configured.contains(domain.toLowerCase(Locale.ROOT))) {
                    CommonUtil.getPersistence().delete(row);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Unable to remove stale GPO status parameters", ex);
        }
    }

    /** The domain of a "GPO_STATUS_&lt;domain&gt;_&lt;type&gt;" name, or null for other names. */
    static String domainOfStatusKey(String name) {
        if (name == null || !name.startsWith("GPO_STATUS_")) {
            return null;
        }
        int last = name.lastIndexOf('_');
        return last <= "GPO_STATUS_".length() ? null : name.substring("GPO_STATUS_".length(), last);
    }
}
