// Stands in for the self-service product's site-based domain controller settings (com.calvodex.adssp.server.admin.SiteBasedDCHandler):
// rows of SSPSiteDCConfig (CONFIG_ID, DOMAIN_NAME, OU_GUID, OU_DN, OVERWRITE).
package com.calvodex.adssp.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

public class SiteBasedDCHandler {
    private static final String T = "SSPSiteDCConfig";

    private static Criteria domain(String domainName) {
        return new Criteria(Column.getColumn(T, "DOMAIN_NAME"), domainName, 0, false);
    }

    public static boolean isOverWriteEnabled(String domainName) throws Exception {
        DataObject d = DataAccess.get(T, domain(domainName).and(new Criteria(Column.getColumn(T, "OVERWRITE"), true, 0)));
        return !d.isEmpty();
    }

    public static Long getConfigIdForOU(String ouGuid, String domainName) throws Exception {
        DataObject d = DataAccess.get(T, domain(domainName).and(new Criteria(Column.getColumn(T, "OU_GUID"), ouGuid, 0, false)));
        return d.isEmpty() ? null : (Long) d.getFirstRow(T).get("CONFIG_ID");
    }

    public static Long getConfigIdForOUDN(String ouDN, String domainName) throws Exception {
        DataObject d = DataAccess.get(T, domain(domainName).and(new Criteria(Column.getColumn(T, "OU_DN"), ouDN, 0, false)));
        return d.isEmpty() ? null : (Long) d.getFirstRow(T).get("CONFIG_ID");
    }

    /** The GUID kept for an OU; null when none. */
    public static String getOuObjectGuid(String domainName, String ouName) throws Exception {
        DataObject d = DataAccess.get(T, domain(domainName).and(new Criteria(Column.getColumn(T, "OU_DN"), ouName, 0, false)));
        return d.isEmpty() ? null : (String) d.getFirstRow(T).get("OU_GUID");
    }
}
