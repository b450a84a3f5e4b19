/*
 * Reshapes the attribute Properties of each synced directory object, whose values are held as
 * ArrayLists, and updates stored rows to match. `setAttributes` is the per-object entry point: it
 * braces the objectGUID, reduces entries under Deleted Objects to a GUID and a deletion flag,
 * derives canonicalName from the distinguished name and rewrites the member list. While rewriting
 * members, it deletes removed memberships from ADSMGroupMembers directly. `checkOUChanges` carries
 * a changed DN and canonical name prefix into four stored tables. `runADSync` starts a
 * listener-driven sync for a single container.
 */
package com.adventnet.sym.adsm.common.server.adsync;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.objects.ObjectUpdateTask;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ADSyncUtil {
    
    protected static Logger reportLogger     = Logger.getLogger("ReportLogger");
    
    // Builds the canonical name from the DC parts, then appends the OU/CN parts from outermost to innermost
    protected static void getCanonicalName(Properties prop)
    {
        String distinguishedName = getAttr(prop, "distinguishedName");
        if(distinguishedName!=null)
        {
            String dnSplit = distinguishedName.substring(distinguishedName.indexOf(",DC=")+4).replaceAll(",DC=", ".");
            String canonicalName = dnSplit;
            
            int pos = distinguishedName.indexOf(",DC=");
            int equalTo=0;
            int endIndex=0;
            String type="OU=";
            String ouSplit = distinguishedName.substring(0,pos);
            
            // Example: CN=Bob,OU=Sales,OU=East,DC=corp,DC=local gives corp.local first, then East,
            // Sales and Bob, producing corp.local/East/Sales/Bob. Each pass cuts off the last OU=
            // part and its comma. Once no OU= remains, the type switches to CN= and stays that
            // way, and a match at index 0 ends the loop.
            while(!(ouSplit.isEmpty()))
            {
                if(!(ouSplit.contains(type)))
                {
                    type = "CN=";
                }                    
                dnSplit = ouSplit.substring(ouSplit.lastIndexOf(type)+3);
                canonicalName = canonicalName + "/" + dnSplit;
                equalTo = ouSplit.lastIndexOf(type);
                if(equalTo == 0){
                    break;
                }
                endIndex = equalTo-1;
                ouSplit = ouSplit.substring(0,endIndex);
            }
            prop.put("canonicalName",getArrayListVal(canonicalName));
        }
        else
        {
            return;
        }
    }

    /**
     * Stored attributes are lists, so single derived values are wrapped in a one-element
     * ArrayList, matching what getAttr reads back.
     */
    protected static ArrayList getArrayListVal(Object obj)
    {
        ArrayList val = new ArrayList();
        val.add(obj);
        return val;
    }

    protected static void setAttributes(Properties prop, String domainName)
    {
        String objectGuid = getAttr(prop, "objectGUID");
        // Expects objectGUID to be present; a bare value such as abc becomes {abc}, and an already
        // braced one is kept.
        if(!objectGuid.startsWith("{")){
            objectGuid = '{'+objectGuid+'}'; //No I18N
        }
        String distinguishedName= getAttr(prop, "distinguishedName");
        // Entries under CN=Deleted Objects go on as their objectGUID and isDeleted 1 alone.
        if(distinguishedName!=null && distinguishedName.contains("CN=Deleted Objects"))
        {
            prop.clear();
            prop.put("isDeleted",getArrayListVal(1));
            prop.put("objectGUID",getArrayListVal(objectGuid));
            return;
        }
        // objectGUID is written back before getMemberValues runs, because fillList reads it from
        // prop to build its delete criteria.
        prop.put("objectGUID",getArrayListVal(objectGuid));
        prop.put("isDeleted",getArrayListVal(0));
        getCanonicalName(prop);
        getMemberValues(prop, domainName);
    }

    public static String getAttr(Properties prop,String attrKey)
    {
        // Only the first value of the list is returned. When the key is absent, the whole property
        // set is logged at INFO and null is returned.
        ArrayList<String> guids = (ArrayList) prop.get(attrKey);
        if(guids == null){
            reportLogger.log(Level.INFO,prop.toString());
            return null;
        }
        String guid = guids.get(0);
        return guid;
    }

    public static void checkOUChanges(Row oldRow,Row r){

        try{

            String oldDN =  (String) oldRow.get("DISTINGUISHED_NAME");
            String newDN =  (String) r.get("DISTINGUISHED_NAME");
            // The DNs are compared ignoring case, but the replace calls below match case exactly,
            // so a change in case alone selects rows without altering their text.
            if(!oldDN.equalsIgnoreCase(newDN)){

                String oldCN = (String) oldRow.get("CANONICAL_NAME");
                String newCN = (String) r.get("CANONICAL_NAME");

                String[] tableNames = new String[]{"ADSMUserGeneralDetails","ADSMGroupGeneralDetails","ADSMComputerGeneralDetails","ADSMOUDetails"};

                for(int i=0;i<tableNames.length;i++){

                    // Matches rows against the old DN with comparator 11, in each of the user,
                    // group, computer and OU tables in turn.
                    Criteria crit = new Criteria(Column.getColumn(tableNames[i],"DISTINGUISHED_NAME"),oldDN,11);

                    DataObject d = CommonUtil.getPersistence().get(tableNames[i], crit);

                    if(!d.isEmpty()){

                        Iterator iter = d.getRows(tableNames[i]);

                        while(iter.hasNext()){

            Row row = (Row)iter.next();

            String dn = (String) row.get("DISTINGUISHED_NAME");
                            // The renamed object's own row is skipped; only the other matched rows
                            // have the old DN and old canonical name replaced as substrings.
                            if(dn.equalsIgnoreCase(oldDN))
                continue;
            if(newDN!=null)
            dn = dn.replace(oldDN,newDN);
            row.set("DISTINGUISHED_NAME",dn);
                            String cn = (String) row.get("CANONICAL_NAME");
            if(newCN!=null)
            cn =cn.replace(oldCN,newCN);
                            row.set("CANONICAL_NAME",cn);

            d.updateRow(row);

        }

                        // Each table is written back in one update, and only when it had matching
                        // rows. An exception stops the remaining tables.
                        CommonUtil.getPersistence().update(d);
                    }

                }
            }
        }
        catch(Exception e){
            e.printStackTrace();

        }

    }
    private static void getMemberValues(Properties prop, String domainName) {
        ArrayList  dbValues = new ArrayList();
        // Values under member;range=0-0 are handled as removals and deleted from storage, while
        // member;range=1-1 and member are both collected as current members.
        if(prop.get("member;range=0-0")!=null)
        {
            ArrayList removedMembersList = (ArrayList) prop.get("member;range=0-0");
            fillList(dbValues, removedMembersList, "0", prop, domainName);
        }
        if(prop.get("member;range=1-1")!=null)
        {
            ArrayList addedMembersList = (ArrayList) prop.get("member;range=1-1");
            fillList(dbValues, addedMembersList, "1", prop, domainName);
        }
        if(prop.get("member")!=null)
        {
            ArrayList allMembersList = (ArrayList) prop.get("member");
            fillList(dbValues, allMembersList, "1", prop, domainName);
        }
        // member is replaced only when at least one entry was collected; otherwise the original
        // member value, or its absence, is left as is.
        if(dbValues.size() != 0)
        {
            prop.put("member", dbValues);
        }

    }

    private static void fillList(ArrayList dbValues, ArrayList membersList, String isDeleted, Properties prop, String domainName) {
        try
        {
            for(int i=0; i<membersList.size(); i++)
            {
                String memberDN = (String) membersList.get(i);
                // Null entries and members that live under Deleted Objects are skipped entirely.
                if(memberDN!=null && memberDN.indexOf("CN=Deleted Objects,")==-1) // No I18N
                {
                    Properties p = getMemberProps(domainName, memberDN);
                    if(isDeleted.equals("0"))
                    {
                        if(p!=null)
                        {
                            // Deletes the ADSMGroupMembers row that pairs this object's GUID with
                            // the member's GUID. An unresolved member carries the GUID "-", so the
                            // criteria then use that value.
                            String GUID = (String) ((ArrayList)prop.get("objectGUID")).get(0);
                            Criteria crit1 = new Criteria(new Column("ADSMGroupMembers", "OBJECT_GUID"), GUID, 0);
                            crit1 = crit1.and(new Criteria(new Column("ADSMGroupMembers", "GROUP_MEMBER_OBJECTGUID"), p.getProperty("objectGUID"), 0));
                            CommonUtil.getPersistenceLite().delete(crit1);
                        }
                    }
                    else
                    {    
                        // Each kept member becomes its own Properties with its DN, cn and
                        // objectGUID, taken from the resolved lookup or its fallback.
                        Properties memberProps = new Properties();
                        memberProps.put("distinguishedName", memberDN);
                        memberProps.put("cn",p.get("cn"));
                        memberProps.put("objectGUID", p.get("objectGUID"));
                        dbValues.add(memberProps);
                    }
                }

            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private static Properties getMemberProps(String domainName, String distinguishedName) {
        Properties memberProps = null;
        String userTableName = "ADSMUserGeneralDetails"; // No I18N
        String groupTableName = "ADSMGroupGeneralDetails"; // No I18N
        String computerTableName = "ADSMComputerGeneralDetails"; // No I18N
        try
        {
            // Looks in the user, group and computer tables in that order, with comparator 0, and
            // the first row found wins.
            Row r = DataObjectUtill.getRowFromCrit(userTableName, "DISTINGUISHED_NAME", distinguishedName, 0);
            if(r==null)
            {
                r = DataObjectUtill.getRowFromCrit(groupTableName, "DISTINGUISHED_NAME", distinguishedName, 0);
            }
            if(r==null)
            {
                r = DataObjectUtill.getRowFromCrit(computerTableName, "DISTINGUISHED_NAME", distinguishedName, 0);
            }
            if(r!=null)
            {
                memberProps = new Properties();
                memberProps.put("objectGUID", r.get("OBJECT_GUID"));
                memberProps.put("distinguishedName", distinguishedName);
                memberProps.put("cn",r.get("NAME"));
            }
            else
            {
                // Unresolved DNs still yield properties, with GUID "-" and the DN used as cn, so
                // members missing from these tables are kept rather than dropped.
                memberProps = new Properties();
                memberProps.put("objectGUID", "-");
                memberProps.put("distinguishedName", distinguishedName);
                memberProps.put("cn", distinguishedName);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }  
        return memberProps;
    }

    public static void runADSync(String domainName, String dn, String objectType)
    {
        try
        {
            String className = "com.adventnet.sym.adsm.common.server.adsync.ADSyncListener"; // No I18N
            Class classToInvoke;
            // ADSyncListener is loaded by name and created through its no-argument constructor.
            classToInvoke = Class.forName(className.trim());
            ObjectUpdateTask taskListener = (ObjectUpdateTask)classToInvoke.newInstance();
            ArrayList containerList = new ArrayList();
            containerList.add(dn);
            Hashtable dnDomainNameMap = new Hashtable();
            dnDomainNameMap.put(dn,domainName);
            // Any non-null objectType turns allObjects off; its value is not otherwise used.
            Boolean allObjects = true;
            if(objectType!=null)
            {
                allObjects = false;
            }
            ArrayList inputParams = new ArrayList();
            // Runs with the single DN as both the container and the base DN, an empty input
            // parameter list and a null query.
            taskListener.executeTask(containerList, dnDomainNameMap, inputParams, null,dn,allObjects);   
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
