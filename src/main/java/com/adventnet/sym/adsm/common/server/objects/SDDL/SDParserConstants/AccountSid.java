/*
 * Writes the domain-relative account codes into sddlSS from domainRID; convertSDDL builds one on
 * every call, which replaces the previous domain's values before any owner, group or trustee
 * lookup.
 */
package com.adventnet.sym.adsm.common.server.objects.SDDL.SDParserConstants;

import com.adventnet.sym.adsm.common.server.objects.SDDL.SDDLConstants;

public class AccountSid{
    
    public AccountSid(String domainRID){
        // With domainRID "1-2-3", "DA" becomes "S-1-5-21-1-2-3-512".
        SDDLConstants.sddlSS.put("CA", "S-1-5-21-" + domainRID + "-517");
        SDDLConstants.sddlSS.put("DA", "S-1-5-21-" + domainRID + "-512");
        SDDLConstants.sddlSS.put("DD", "S-1-5-21-" + domainRID + "-516");
        SDDLConstants.sddlSS.put("DC", "S-1-5-21-" + domainRID + "-515");
        SDDLConstants.sddlSS.put("DG", "S-1-5-21-" + domainRID + "-514");
        SDDLConstants.sddlSS.put("DU", "S-1-5-21-" + domainRID + "-513");
        SDDLConstants.sddlSS.put("EA", "S-1-5-21-" + domainRID + "-519"); 
        SDDLConstants.sddlSS.put("RS", "S-1-5-21-" + domainRID + "-553");
        SDDLConstants.sddlSS.put("SA", "S-1-5-" + domainRID + "-518");
        // Stored as plain text, not as a SID string.
        SDDLConstants.sddlSS.put("LA", "Local Administrator");
        SDDLConstants.sddlSS.put("PA", "S-1-5-21-" + domainRID + "-520");
    }
}
