/*
 * Maps each policy category constant to its database id, a localized label and an icon string.
 * When the enum class first loads, the static block reads every AsaPolicyCategory row into a
 * name-to-id map and gives each constant the id stored under its own name, with NULL fixed at -1.
 * get and getIcon then scan the constants to turn an id back into a constant or an icon. A
 * DataAccessException there aborts class initialization, so the first use of the enum throws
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

public enum PolicyCategory {

    INCIDENT("adap.asa.PolicyParams.category.incident", "critical"),
    RISK("adap.asa.PolicyParams.category.risk", "high"),
    NULL("-", "")
    ;

    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

    static {
        Map<String, Long> policyCategories = new HashMap<>();
        DataObject dataObject = AsaDOUtil.getDataObjectFromCriteria("AsaPolicyCategory", null);
        try {
            Iterator<?> iterator = dataObject.getRows("AsaPolicyCategory");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                long id = row.getLong("POLICY_CATEGORY_ID");
                String category = row.getString("CATEGORY_NAME");
                policyCategories.put(category, id);
            }
            // This runs after the constants are built, so it can fill their mutable id. Every
            // constant other than NULL needs a row whose CATEGORY_NAME equals its name, because a
            // missing key yields null, which cannot unbox into the long field.
            for (PolicyCategory policyCategory : values()) {
                if(policyCategory.equals(PolicyCategory.NULL)) {
                    policyCategory.categoryId = -1;
                }
                else {
                    policyCategory.categoryId = policyCategories.get(policyCategory.name().toUpperCase());
                }
            }
        }
        catch (DataAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    private final String i18Key;
    private final String icon;
    private long categoryId;

    PolicyCategory(String i18Key, String icon) {
        this.i18Key = i18Key;
        this.icon = icon;
    }

    /**
     * An unknown id falls back to NULL, and -1 also resolves to NULL because that is the id it was
     * given.
     */
    public static PolicyCategory get(long id) {
        for (PolicyCategory policyCategory : values()) {
            if(id == policyCategory.id()) {
                return policyCategory;
            }
        }
        return NULL;
    }

    public static String getIcon(long id) {
        for (PolicyCategory policyCategory : values()) {
            if(id == policyCategory.id()) {
                return policyCategory.getIcon();
            }
        }
        return NULL.getIcon();
    }

    public long id() {
        return categoryId;
    }

    public String getI18NString() {
        return RB.getString(i18Key);
    }

    public String getIcon() {
        return icon;
    }

}
