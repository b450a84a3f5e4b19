/*
 * Maps each policy severity constant to its database id, a localized label and an icon string.
 * When the enum loads, the static block collects every AsaPolicySeverity row into a level-to-id
 * map and stores in each constant the id listed under its own name, with NULL pinned to -1. get
 * and getIcon scan the constants to resolve an id into a constant or its icon. If reading the rows
 * throws DataAccessException, class initialization fails and the first use of the enum throws
 * ExceptionInInitializerError.
 */
package com.adventnet.sym.adsm.asa.policyengine.models;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public enum PolicySeverity {

    LOW("adap.asa.PolicyParams.severity.low", "low"),
    MEDIUM("adap.asa.PolicyParams.severity.medium", "medium"),
    HIGH("adap.asa.PolicyParams.severity.high", "high"),
    CRITICAL("adap.asa.PolicyParams.severity.critical", "critical"),
    INFORMATIONAL("adap.asa.PolicyParams.severity.informational", "light-blue"),
    NULL("-", "")
    ;

    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

    static {
        Map<String, Long> policySeverities = new HashMap<>();
        DataObject dataObject = AsaDOUtil.getDataObjectFromCriteria("AsaPolicySeverity", null);
        try {
            Iterator<?> iterator = dataObject.getRows("AsaPolicySeverity");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                long id = row.getLong("POLICY_SEVERITY_ID");
                String severity = row.getString("SEVERITY_LEVEL");
                policySeverities.put(severity, id);
            }
            // The constants are already built when this runs, so severityId is assigned here
            // rather than in the constructor. Every constant but NULL requires a row whose
            // SEVERITY_LEVEL equals its name, since a missing entry gives null and cannot unbox
            // into the long.
            for (PolicySeverity policySeverity : values()) {
                if(policySeverity.equals(PolicySeverity.NULL)) {
                    policySeverity.severityId = -1;
                }
                else {
                    policySeverity.severityId = policySeverities.get(policySeverity.name().toUpperCase());
                }
            }
        }
        catch (DataAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    private final String i18Key;
    private final String icon;
    private long severityId;

    PolicySeverity(String i18Key, String icon) {
        this.i18Key = i18Key;
        this.icon = icon;
    }

    /**
     * Falls back to NULL for any id that matches no constant; -1 also lands on NULL.
     */
    public static PolicySeverity get(long id) {
        for (PolicySeverity policySeverity : values()) {
            if(id == policySeverity.id()) {
                return policySeverity;
            }
        }
        return NULL;
    }

    /**
     * For an unmatched id this returns NULL's icon, the empty string, so callers get a string
     * rather than null.
     */
    public static String getIcon(long id) {
        for (PolicySeverity policySeverity : values()) {
            if(id == policySeverity.id()) {
                return policySeverity.getIcon();
            }
        }
        return NULL.getIcon();
    }

    public long id() {
        return severityId;
    }

    public String getI18NString() {
        return RB.getString(i18Key);
    }

    public String getIcon() {
        return icon;
    }

}
