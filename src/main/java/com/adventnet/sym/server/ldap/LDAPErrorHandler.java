package com.adventnet.sym.server.ldap;

import com.adventnet.sym.server.admin.SoMCoreUtil;

/**
 * The last AD sync error of each domain, kept as the SoM parameter AD_SYNC_ERROR_&lt;domainID&gt;.
 * Codes: 70001 domain controller not reachable, 70002 sign-in refused, 70003 query failed,
 * 70005 sync in progress, 70007 storing the data failed.
 */
public class LDAPErrorHandler {

    public static final int DC_NOT_REACHABLE = 70001;
    public static final int AUTHENTICATION_FAILED = 70002;
    public static final int QUERY_FAILED = 70003;

    private static String param(Long domainID) {
        return "AD_SYNC_ERROR_" + domainID;
    }

    public void updateErrorCodeInDB(Long domainID, int errorCode) {
        SoMCoreUtil.updateSoMParameter(param(domainID), String.valueOf(errorCode));
    }

    public void removeErrorCodeFromDB(Long domainID) {
        SoMCoreUtil.deleteSoMParameter(param(domainID));
    }
}
