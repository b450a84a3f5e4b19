/*
 * Maps each policy class constant to its database id, a localized label and an icon string. On
 * first load of the enum, the static block reads all AsaPolicyClass rows into a name-to-id map and
 * assigns each constant the id found under its own name, with NULL set to -1. get scans the
 * constants to turn a stored id back into a constant. A DataAccessException during loading is
 * rethrown from the static block, so the enum fails to initialize and its first use throws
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

public enum PolicyClass {

    BEHAVIORAL("adap.asa.PolicyParams.class.behavioral", "behavioral"),
    EXPOSURE("adap.asa.PolicyParams.class.exposure", "exposure"),
    NETWORK_PROTECTION("adap.asa.PolicyParams.class.network_protection", "network_protection"),
    PRIVILEGED_ACTIVITY_MONITORING("adap.asa.PolicyParams.class.privileged_activity_monitoring", "privileged_activity_monitoring"),
    RUNTIME_INCIDENT("adap.asa.PolicyParams.class.runtime_incident", "runtime_incident"),
    VULNERABILITIES("adap.asa.PolicyParams.class.vulnerabilities", "vulnerabilities"),
    NULL("-", "none")
    ;

    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

    static {
        Map<String, Long> policyClasses = new HashMap<>();
        DataObject dataObject = AsaDOUtil.getDataObjectFromCriteria("AsaPolicyClass", null);
        try {
            Iterator<?> iterator = dataObject.getRows("AsaPolicyClass");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                long id = row.getLong("POLICY_CLASS_ID");
                String clazz = row.getString("CLASS_NAME");
                policyClasses.put(clazz, id);
            }
            // The static block runs after the constants exist, which is why classId is not final.
            // Each constant except NULL needs a row whose CLASS_NAME equals its name, or the null
            // map value cannot unbox into the long field.
            for (PolicyClass policyClass : values()) {
                if(policyClass.equals(PolicyClass.NULL)) {
                    policyClass.classId = -1;
                }
                else {
                    policyClass.classId = policyClasses.get(policyClass.name().toUpperCase());
                }
            }
        }
        catch (DataAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    private final String i18Key;
    private final String icon;
    private long classId;

    PolicyClass(String i18Key, String icon) {
        this.i18Key = i18Key;
        this.icon = icon;
    }

    /**
     * A linear scan over the constants, so any id not found returns NULL, as does -1.
     */
    public static PolicyClass get(long id) {
        for (PolicyClass policyClass : values()) {
            if(id == policyClass.id()) {
                return policyClass;
            }
        }
        return NULL;
    }

    public long id() {
        return classId;
    }

    public String getI18NString() {
        return RB.getString(i18Key);
    }

    public String getIcon() {
        return icon;
    }

}
