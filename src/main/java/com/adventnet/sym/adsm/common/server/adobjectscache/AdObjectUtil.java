/*
 * Small lookups for the cache code: deriving a domain from a SID or a UPN, mapping a caller domain
 * to a domain name, and testing a row column.
 */
package com.adventnet.sym.adsm.common.server.adobjectscache;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.objects.SDDL.SDDLHandler;
import com.adventnet.sym.adsm.common.server.objects.SDDL.SDDLParser;

public class AdObjectUtil {
    /**
     * Takes the RID text from the SID, trims it at its last '-' so A-B-C becomes A-B, and resolves
     * that prefix to a domain; with no '-' the prefix is empty.
     */
    public static String getDomainNamebyRID(String sidString) {
        String retDomain = "";
        String domainRIDFetch = SDDLParser.getRID(sidString);
        // longer SIDs carry a trailing RID that is cut off at the last '-'
        if(sidString.length() > 14) {
            int i;
            int pos = 0;
            for(i=domainRIDFetch.length()-1;i>=0;i--) {
                if(domainRIDFetch.charAt(i) == '-'){
                    pos = i;
                    break;
                }
            }
            domainRIDFetch = domainRIDFetch.substring(0, pos);
        }
        retDomain = SDDLHandler.getInstance().getDomainValues(domainRIDFetch);
        return retDomain;
    }
        
    /**
     * Returns an empty string instead of null when the name is unknown or the lookup throws.
     */
    public static String getDomainNameFromCUdomain(String domain) {
        String domainName = "";
        try {
            domainName = DomainDetailsAPI.getDomainName(domain);
            if(domainName == null) {
                domainName ="";
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
        } 
        return domainName;
    }
    
    /**
     * True only when the row lists the column and its value is non-null; any error is printed and
     * yields false.
     */
    public static Boolean isColumnPresent(Row r, String colName) {
        Boolean ret = false;
        try {
            if (r.getColumns().indexOf(colName) != -1 && 
                    r.get(colName) != null) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    public static String getSuffixFromUPN(String upn) {
        String suffix="";
        int j;
        int sepPos = 0;
        for(j=upn.length()-1;j>=0;j--) {
            if(upn.charAt(j) == '@') {
                sepPos = j;
                break;
            }
        }
        suffix = upn.substring(sepPos+1);
        return suffix;
    }
}
