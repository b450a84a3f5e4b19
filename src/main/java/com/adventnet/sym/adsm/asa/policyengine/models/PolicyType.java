/*
 * Maps each policy type constant to its database id, a localized label and an icon string. The
 * first time the enum loads, the static block reads every AsaPolicyType row into a name-to-id map
 * and gives each constant the id stored under its own name, fixing NULL at -1. get and getIcon
 * then scan the constants to turn an id into a constant or an icon. A DataAccessException while
 * reading the rows aborts class initialization, so the first use of the enum throws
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

public enum PolicyType {

    ANOMALY(
            "adap.asa.PolicyParams.type.anomaly",
            "light-red"),
    ATTACK_PATH(
            "adap.asa.PolicyParams.type.attack_path",
            "dark-yellow"),
    AUDIT_EVENT(
            "adap.asa.PolicyParams.type.audit_event",
            "light-yellow"),
    CONFIG(
            "adap.asa.PolicyParams.type.config",
            "light-green"),
    NETWORK(
            "adap.asa.PolicyParams.type.network",
            "dark-green"),
    WORKLOAD_INCIDENT(
            "adap.asa.PolicyParams.type.workload_incident",
            "dark-blue"),
    WORKLOAD_VULNERABILITY(
            "adap.asa.PolicyParams.type.workload_vulnerability",
            "light-violet"),
    IAM(
            "adap.asa.PolicyParams.type.iam",
            "dark-red"
    ),
    NULL("-", null)
    ;

    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

    static {
        Map<String, Long> policyTypes = new HashMap<>();
        DataObject dataObject = AsaDOUtil.getDataObjectFromCriteria("AsaPolicyType", null);
        try {
            Iterator<?> iterator = dataObject.getRows("AsaPolicyType");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                long id = row.getLong("POLICY_TYPE_ID");
                String type = row.getString("TYPE_NAME");
                policyTypes.put(type, id);
            }
            // This runs after all constants are constructed, which is why typeId is mutable. Each
            // constant except NULL needs a row whose TYPE_NAME equals its name, because a missing
            // key returns null, and that cannot unbox into the long field.
            for (PolicyType policyType : values()) {
                if(policyType.equals(PolicyType.NULL)) {
                    policyType.typeId = -1;
                }
                else {
                    policyType.typeId = policyTypes.get(policyType.name().toUpperCase());
                }
            }
        }
        catch (DataAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    private final String i18Key;
    private final String icon;
    private long typeId;

    PolicyType(String i18Key, String icon) {
        this.i18Key = i18Key;
        this.icon = icon;
    }

    /**
     * Scans in declaration order and returns NULL when no id matches; -1 also resolves to NULL.
     */
    public static PolicyType get(long id) {
        for (PolicyType policyType : values()) {
            if(id == policyType.id()) {
                return policyType;
            }
        }
        return NULL;
    }

    /**
     * Unlike the other policy enums, NULL's icon here is null, so an unmatched id makes this
     * return null and callers must handle that value.
     */
    public static String getIcon(long id) {
        for (PolicyType policyType : values()) {
            if(id == policyType.id()) {
                return policyType.getIcon();
            }
        }
        return NULL.getIcon();
    }

    public long id() {
        return typeId;
    }

    public String getI18NString() {
        return RB.getString(i18Key);
    }

    public String getIcon() {
        return icon;
    }

}
