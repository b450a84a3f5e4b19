/*
 * Resolves the domain and cached directory entries for an account SID, using the shared static
 * state of ADAPObjectCacheAPI. checkInCache is the read path. getListFromGC and getListByLocalCall
 * write a lookup result into the cache, read it back through checkInCache, record SID to domain in
 * tempCacheForGC and set the shared dispDomainName. getActualDomainName later consults
 * tempCacheForGC as its last fallback. Detailed logging happens only while iS_Event_print_Needed
 * is set.
 */
package com.adventnet.sym.adsm.common.server.adobjectscache;

import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ADObjectsHandler {
    private static Logger reportLogger = Logger.getLogger("ReportLogger");
    
    /**
     * Picks a domain in priority order: the caller's domain when it resolves, then a lookup from
     * the SID's domain part, then a domain remembered for this SID in tempCacheForGC; the result
     * may be null.
     */
    public static String getActualDomainName(String callerUserDomain,String domainName, String sidString) {
        String actual_DomainName = null;
        String ret_DomainName = "";
        // A caller domain that differs from domainName is mapped to a domain name. A non-empty
        // mapped name that differs wins, a case-insensitive match keeps domainName, and an empty
        // mapping leaves the choice to the fallbacks.
        if(callerUserDomain != null && callerUserDomain != "-" && !callerUserDomain.equals(domainName)) {
            String cUDomainName = AdObjectUtil.getDomainNameFromCUdomain(callerUserDomain);
            if(!domainName.equalsIgnoreCase(cUDomainName) && !cUDomainName.isEmpty()) {
                actual_DomainName = cUDomainName;
            }
            else if(domainName.equalsIgnoreCase(cUDomainName)) {
                actual_DomainName = domainName;
            }
            else {
                actual_DomainName = null;
            }
        }
        else if(callerUserDomain != null && callerUserDomain.equals(domainName)) {
            actual_DomainName = callerUserDomain;
        }

        if(actual_DomainName == null) {
            actual_DomainName = AdObjectUtil.getDomainNamebyRID(sidString);
        }

        if(actual_DomainName == null && ADAPObjectCacheAPI.tempCacheForGC.containsKey(sidString)) {
            actual_DomainName = ADAPObjectCacheAPI.tempCacheForGC.get(sidString);
        }
        if(ADAPObjectCacheAPI.iS_Event_print_Needed) {
            reportLogger.log(Level.INFO, "[D] actual_DomainName : "+actual_DomainName);
        }
        return actual_DomainName;
    }
    
    /**
     * The value is lowercased so lookups ignore case. The map is named "map" plus the attribute id
     * and keyed as domain::value, so domain corp and value AbC give key corp::abc. Any exception,
     * such as a null attrValue, is printed and yields null.
     */
    public static List<String> checkInCache(String domainName,String attrName, String attrValue, String dcName) {
        List<String> ret = null;
        try {
            attrValue = attrValue.toLowerCase();
            ADAPObjectCacheAPI.ADAttrs queryAttr =  ADAPObjectCacheAPI.getInstance().getADAttr(attrName);
            ret = ADAPObjectCacheAPI.getInstance().getADObj("map"+queryAttr.attrId, domainName+"::"+attrValue);
            if(ADAPObjectCacheAPI.iS_Event_print_Needed) {
                reportLogger.log(Level.INFO, "[D] checkInCache ret : "+ret);
            }
        } 
        catch(Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    public static List<String> getListFromGC(String domainName,  ArrayList<Hashtable<String, String>> returnFromGC,String sidString,String sourceComputer) {
        List<String> retList =  new ArrayList<String>();
        try {
            // Only the first GC result is used; an empty list throws here and lands in the catch,
            // which returns an empty list.
            Hashtable<String,String> returnHash = returnFromGC.get(0);
            String actualDomain = "";
            // The domain is the UPN suffix after the last '@', or else the canonical name up to
            // its first '/', so corp.local/Users/x gives corp.local; with neither attribute it
            // stays empty.
            if( returnHash.containsKey("userPrincipalName")) {
                actualDomain = returnHash.get("userPrincipalName");
                actualDomain = AdObjectUtil.getSuffixFromUPN(actualDomain);
            }
            else if(returnHash.containsKey("canonicalName")) {
                actualDomain = returnHash.get("canonicalName").toString();
                if(actualDomain.indexOf('/')!= -1) {
                    actualDomain = actualDomain.substring(0, actualDomain.indexOf('/'));
                }
            }
            // Inserting before checkInCache means the returned list is read from the cache under
            // the derived domain, the same key later lookups use.
            ADAPObjectCacheAPI.getInstance().insertIntoCache(returnFromGC.get(0), actualDomain, ADAPObjectCacheAPI.ADAttrs.SID.dbColumnName, sidString,sourceComputer );
            retList = checkInCache(actualDomain, ADAPObjectCacheAPI.ADAttrs.SID.dbColumnName, sidString, sourceComputer);
            ADAPObjectCacheAPI.tempCacheForGC.put(sidString, actualDomain);
            ADAPObjectCacheAPI.dispDomainName = actualDomain;
            if(ADAPObjectCacheAPI.iS_Event_print_Needed) {
                reportLogger.log(Level.INFO, "[D] getListFromGC : "+retList);
            }
        } catch (Exception e) {
            reportLogger.log(Level.INFO,"getListFromGC - sid : "+sidString + " not resolved ! Exception msg : " + e.getMessage());
        }
        return retList;
    }
    
    public static List<String> getListByLocalCall(String domainName,String sidString,String sourceComputer) {
        List<String> retList = new ArrayList<String>();
        try {
             
            // For a local account the source machine is used as the domain.
            String srcMachine = sourceComputer;
            ADAPObjectCacheAPI.dispDomainName = srcMachine;
            String AccName = ADHandler.getLocalLookupAccountSid(domainName, srcMachine, sidString); 
            // Builds a directory-like attribute set so the cache insert can accept it like a GC
            // result. For example, account admin on WS01 gets UPN admin@WS01 and an empty GUID,
            // CN, DN and canonical name.
            Hashtable<String,String> LocalRetVal = new Hashtable<String,String>();
            LocalRetVal.put("name",AccName);
            LocalRetVal.put("objectClass","user");
            LocalRetVal.put("canonicalName","");
            LocalRetVal.put("objectGUID","");
            LocalRetVal.put("userPrincipalName",AccName+"@"+srcMachine);
            LocalRetVal.put("cn","");
            LocalRetVal.put("objectSID",sidString);
            LocalRetVal.put("displayName",AccName);
            LocalRetVal.put("sAMAccountName",AccName);
            LocalRetVal.put("distinguishedName","");
            ADAPObjectCacheAPI.getInstance().insertIntoCache(LocalRetVal,ADAPObjectCacheAPI.dispDomainName , ADAPObjectCacheAPI.ADAttrs.SID.dbColumnName, sidString,srcMachine);
            retList = checkInCache(ADAPObjectCacheAPI.dispDomainName,ADAPObjectCacheAPI.ADAttrs.SID.dbColumnName,sidString,srcMachine);
            ADAPObjectCacheAPI.tempCacheForGC.put(sidString, ADAPObjectCacheAPI.dispDomainName);
            ADAPObjectCacheAPI.dispDomainName = srcMachine;
            if(ADAPObjectCacheAPI.iS_Event_print_Needed) {
                reportLogger.log(Level.INFO, "[D] getListByLocalCall - ret : "+retList);
            }
            
            
        } 
        catch (Exception e) {
            reportLogger.log(Level.INFO,"Local SID : "+sidString + " not resolved ! Exception msg : " + e.getMessage());
        } 
        return retList;
    }
}
