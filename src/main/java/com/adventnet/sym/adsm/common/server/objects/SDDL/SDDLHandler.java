/*
 * Keeps two in-memory caches of Active Directory domain data in step with two database tables.
 * domainValue maps each domain name to its RID and each RID back to its name, and is filled from
 * ADSMDomainGeneralDetails when the singleton is built. domainTrustMap maps a domain name to the
 * names and RIDs of the domainDNS objects in its global catalog, read from ADSMDomainTrustDetails
 * or, when no row exists, queried through a domain controller and then stored. Callers use the
 * caches to resolve names and RIDs, to find the domain whose list holds another domain, and to
 * test whether a SID's domain part is listed.
 */
package com.adventnet.sym.adsm.common.server.objects.SDDL;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SDDLHandler {
    private static volatile SDDLHandler sddlHandler = null;
    /**
     * Both directions share one map, so a domain "corp" with RID "111-222-333" gives two entries:
     * "corp" to "111-222-333" and "111-222-333" to "corp".
     */
    private static HashMap<String, String> domainValue = new HashMap<>();
    /**
     * Each value is a HashMap whose "domains" key holds the list of domain names and whose
     * "ridLists" key holds the list of their RIDs.
     */
    private static HashMap<String, Object> domainTrustMap = new HashMap<>();
    private static Logger reportLogger = Logger.getLogger("ReportLogger");
    private SDDLHandler()
    {
        getDomainNameRID();
    }
    public static SDDLHandler getInstance()
    {
        if(sddlHandler==null)
        {
            synchronized (SDDLHandler.class)
            {
                if(sddlHandler==null)
                {
                    sddlHandler = new SDDLHandler();
                }
            }
        }
        return sddlHandler;
    }
    /**
     * Loads the stored trust row for domainName into domainTrustMap. If there is no row,
     * getForestDetails runs in insert mode to query the directory and write one.
     */
    private static void setForestDetailsFromDB(String domainName)
    {
        try
        {
            List<String> trustridList;
            List<String> domainLists = new ArrayList<>();
            Criteria crit = new Criteria(Column.getColumn("ADSMDomainTrustDetails", "DOMAIN_NAME"), domainName, 0);
            DataObject Dobj = CommonUtil.getPersistence().get("ADSMDomainTrustDetails", crit);
            if(!Dobj.isEmpty()) {
                Iterator it = Dobj.getRows("ADSMDomainTrustDetails");
                while (it.hasNext()) {
                    Row r = (Row) it.next();
                    String trustsRids = String.valueOf(r.get("TRUST_RID_STRINGS"));
                    // The -1 limit keeps trailing empty fields, so "a,b," gives three entries
                    // rather than two.
                    trustridList = Arrays.asList(trustsRids.split(",", -1));
                    String trustdomains = String.valueOf(r.get("TRUST_DOMAIN_NAMES"));
                    domainLists = Arrays.asList(trustdomains.split(",", -1));
                    HashMap<String, Object> domainRidMap = new HashMap<>();
                    domainRidMap.put("domains", domainLists);
                    domainRidMap.put("ridLists", trustridList);
                    domainTrustMap.put(domainName,domainRidMap);
                    reportLogger.log(Level.INFO,"Trust Details from DB : "+domainTrustMap);
                }
            }
            else
            {
                getForestDetails(domainName,false,null);
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Writes one trust row from comma-joined strings. With isUpdate true it replaces the row found
     * by DOMAIN_NAME; otherwise it adds a new row. Failures are printed and swallowed, so callers
     * cannot tell whether the write happened.
     */
    private static void addToADSMDomainTrustDetails(String objectSIDs, String objectGUIDs, String rids, String domainName,String trustDomains,Boolean isUpdate){
        try
        {
            Row row = new Row("ADSMDomainTrustDetails");
            row.set("DOMAIN_NAME",domainName);
            row.set("TRUST_SID_STRINGS", objectSIDs);
            row.set("TRUST_OBJECT_GUIDS", objectGUIDs);
            row.set("TRUST_DOMAIN_NAMES", trustDomains);
            row.set("TRUST_RID_STRINGS", rids);
            if(isUpdate)
            {
                DataObject dataObject = DataObjectUtill.getDataObject("ADSMDomainTrustDetails", "DOMAIN_NAME", domainName, 0 );
                dataObject.updateRow(row);
                CommonUtil.getPersistence().update(dataObject);
            }
            else
            {
                DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
                dataObject.addRow(row);
                CommonUtil.getPersistence().add(dataObject);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Collects the name, SID, RID and GUID of every domainDNS object that the global catalog
     * returns through the first domain controller. In check mode the row is rewritten only when
     * the joined names differ from trustdomainsFromDB. Otherwise a row is inserted when
     * trustdomainsFromDB is null. The map is replaced only when a write is made, and nothing
     * changes if the query returns no objects.
     */
    private static void getForestDetails(String domainName,Boolean isCheckandUpdate,String trustdomainsFromDB){
        try
        {
            List<String> domainLists = new ArrayList<>();
            List<String> domainSIDlist = new ArrayList<>();
            List<String> domainRIDlist = new ArrayList<>();
            List<String> objectGUIDlist = new ArrayList<>();
            ArrayList<Hashtable<String, String>> returnFromGCList;
            List<String> dcList = DomainHandler.getDCNames(domainName);
            // An empty DC list makes get(0) throw; the catch below prints it, and the table and
            // the map stay unchanged.
            String dcName = dcList.get(0);
            returnFromGCList= DirectoryObjectAPI.getInstance().queryObjects(domainName, "GC", dcName,
                    "", "", "(objectClass=domainDNS)");
            if(!returnFromGCList.isEmpty())
            {
                for(int i=0; i<returnFromGCList.size(); i++)
                {
                    Hashtable domainDNSTables = returnFromGCList.get(i);
                    String canonicalName = (String) domainDNSTables.get("canonicalName");
                    // Drops the last character, e.g. "child.corp.com/" becomes "child.corp.com".
                    String domain = canonicalName.substring(0, canonicalName.length() - 1);
                    String objectSID = (String) domainDNSTables.get("objectSID");
                    String domainRID = SDDLParser.getRID(objectSID);
                    String objectGUID = (String) domainDNSTables.get("objectGUID");
                    objectGUIDlist.add(objectGUID);
                    domainSIDlist.add(objectSID);
                    domainRIDlist.add(domainRID);
                    domainLists.add(domain);
                }
                String trustRidStr = String.join(",", domainRIDlist);
                String objectGUIDStr = String.join(",", objectGUIDlist);
                String domainSIDStr = String.join(",", domainSIDlist);
                String trustdomainsStr = String.join(",", domainLists);
                boolean isMapUpdateNeeded = false;
                // Example: if "a.com,b.com" is stored and the query now returns
                // "a.com,b.com,c.com", the strings differ, so the row is updated and the map
                // replaced; an identical string means no write.
                if(isCheckandUpdate && (!trustdomainsStr.equals(trustdomainsFromDB)))
                {
                    addToADSMDomainTrustDetails(domainSIDStr,objectGUIDStr,trustRidStr,domainName,trustdomainsStr,true);
                    isMapUpdateNeeded = true;
                }
                else if(!isCheckandUpdate && trustdomainsFromDB==null)
                {
                    addToADSMDomainTrustDetails(domainSIDStr,objectGUIDStr,trustRidStr,domainName,trustdomainsStr,false);
                    isMapUpdateNeeded = true;
                }
                if(isMapUpdateNeeded)
                {
                    HashMap<String, Object> domainRidMap = new HashMap<>();
                    domainRidMap.put("domains", domainLists);
                    domainRidMap.put("ridLists", domainRIDlist);
                    domainTrustMap.put(domainName,domainRidMap);
                    reportLogger.log(Level.INFO,"Trust Details from Native : "+domainTrustMap);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Passes every stored DOMAIN_NAME and its stored domain names to getForestDetails in check
     * mode, so only rows whose domain list changed are rewritten and re-cached.
     */
    public void checkTrustDetails()
    {
        try
        {
            Criteria crit = new Criteria(Column.getColumn("ADSMDomainTrustDetails", "DOMAIN_NAME"), "", 1);
            DataObject Dobj = CommonUtil.getPersistence().get("ADSMDomainTrustDetails", crit);
            if(!Dobj.isEmpty())
            {
                Iterator it = Dobj.getRows("ADSMDomainTrustDetails");
                while(it.hasNext()) {
                    Row r = (Row) it.next();
                    String domainName = String.valueOf(r.get("DOMAIN_NAME"));
                    String trustdomains = String.valueOf(r.get("TRUST_DOMAIN_NAMES"));
                    getForestDetails(domainName,true,trustdomains);
                }
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Runs from the constructor, so it sees only the rows present at that time. It fills
     * domainValue in both directions and loads trust details for each domain not yet in
     * domainTrustMap.
     */
    private void getDomainNameRID(){

        try
        {
            Criteria crit = new Criteria(Column.getColumn("ADSMDomainGeneralDetails", "NAME"), "", 1);
            DataObject Dobj = CommonUtil.getPersistence().get("ADSMDomainGeneralDetails", crit);
            Iterator it = Dobj.getRows("ADSMDomainGeneralDetails");
            while(it.hasNext()) {
                Row r = (Row) it.next();
                String domainSID = String.valueOf(r.get("SID_STRING"));
                String domainRID = SDDLParser.getRID(domainSID);
                domainValue.put(String.valueOf(r.get("NAME")),domainRID);
                domainValue.put(domainRID,String.valueOf(r.get("NAME")));
                if(!domainTrustMap.containsKey(String.valueOf(r.get("NAME"))))
                {
                    setForestDetailsFromDB(String.valueOf(r.get("NAME")));
                }
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Inserts a table row only; the caches are updated separately, as SDDLParser.getDomainSidRid
     * does through setDomainvalue.
     */
    protected void addToADSMDomainGeneralDetails(String objectSID, String objectGUID, String distinguishedName, String canonicalName, String domainName)
    {
        try
        {
            Row row = new Row("ADSMDomainGeneralDetails");
            row.set("SID_STRING",objectSID);
            row.set("OBJECT_GUID", objectGUID);
            row.set("DISTINGUISHED_NAME", distinguishedName);
            row.set("CANONICAL_NAME", canonicalName);
            row.set("NAME", domainName);
            DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
            dataObject.addRow(row);
            CommonUtil.getPersistence().add(dataObject);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setDomainvalue(String domainName, String domainRID)
    {
        domainValue.put(domainName,domainRID);
    }
    /**
     * With trustdomainsFromDB null and check mode off, this always takes the insert branch, so a
     * new row is written and the map entry is set whenever the query returns objects.
     */
    public void setDomainTrustMap(String domainName)
    {
        getForestDetails(domainName,false,null);
    }
    public void deleteDomainValue(String domainName)
    {
        if(domainValue.containsKey(domainName)) {
            // The RID has to be read through the name key before that key is removed, which fixes
            // the order of these two removals.
            domainValue.remove(domainValue.get(domainName));
            domainValue.remove(domainName);
            domainTrustMap.remove(domainName);
        }
    }
    /**
     * Returns the live key set, which holds RIDs as well as domain names and reflects later cache
     * changes.
     */
    public Set getDomains()
    {
        Set keys = domainValue.keySet();
        return keys;
    }
    /**
     * Returns the first domain whose list contains domainName, or domainName itself when no list
     * does; with several matches, HashMap iteration order decides the result.
     */
    public String getParentDomain(String domainName)
    {
        for (Map.Entry<String, Object> entry : domainTrustMap.entrySet()) {
            if(((List)((HashMap) entry.getValue()).get("domains")).contains(domainName)) {
                return entry.getKey();
            }
        }
        return domainName;
    }
    /**
     * Example: for "S-1-5-21-111-222-333-1104", getRID gives "111-222-333-1104" and the cut below
     * shortens it to "111-222-333" before the RID lists are searched. A SID of 14 characters or
     * fewer, such as "S-1-5-32-544", is compared uncut as "544".
     */
    public Boolean isTrustContainSID(String sid)
    {
        String domainRID = SDDLParser.getRID(sid);
        // Strip the trailing relative id to get the domain part
        if(sid.length()>14)
        {
            int pos=0;
            for(int i=domainRID.length()-1; i>=0; i--)
            {
                if(domainRID.charAt(i)=='-')
                {
                    pos = i;
                    break;
                }
            }
            // If there is no '-', pos stays 0 and the value becomes empty.
            domainRID = domainRID.substring(0,pos);
        }
        for (Map.Entry<String, Object> entry : domainTrustMap.entrySet()) {
            if(((List)((HashMap) entry.getValue()).get("ridLists")).contains(domainRID)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Accepts either kind of key: a name returns its RID, a RID returns its name, and null comes
     * back when the key is absent.
     */
    public String getDomainValues(String domainName){
        return domainValue.get(domainName);
    }
    public Boolean isContainKey(String domainName)
    {
        return domainValue.containsKey(domainName);
    }

    /**
     * Returns null for the marker "Not Present" in any letter case; otherwise returns the map
     * built by SDDLUtil.convertSDDL.
     */
    public HashMap<String, Object> getSDDL(String domainRID, String value , Row row)
    {
        if(!value.equalsIgnoreCase("Not Present")) {
            return SDDLUtil.convertSDDL(domainRID, value, row);
        }
        else
        {
            return null;
        }
    }
}
