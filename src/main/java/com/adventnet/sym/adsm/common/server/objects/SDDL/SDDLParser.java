/*
 * Resolves a domain's SID, derives its RID and stores the name-to-RID and RID-to-name pairs in the
 * SDDLHandler cache. getDomainSidRid picks the SID source: either a directory query that also
 * inserts an ADSMDomainGeneralDetails row, or a read of that table. getRID turns a SID into the
 * dash-joined text of its components from index 4 on.
 */
package com.adventnet.sym.adsm.common.server.objects.SDDL;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public class SDDLParser {

    AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    /**
     * Reads the SID, GUID, distinguished name and canonical name of the first domainDNS object and
     * inserts them as a new row. Returns "" if the query fails before the SID is read; a failure
     * after that point still returns the SID, but no row is added.
     */
    private static String getDomainDetailsFromNative(String domainName)
    {
        String domainSID="";
        try
        {
            ArrayList attributeList = new ArrayList();
            attributeList.add("objectSID");
            attributeList.add("objectGUID");
            attributeList.add("distinguishedName");
            attributeList.add("canonicalName");
            ArrayList objList = ADHandler.getDomainObjectProps(domainName, attributeList, "(objectClass=domainDNS)");
            domainSID = ((ArrayList) ((Properties) objList.get(0)).get("objectSID")).get(0).toString();
            String objectGUID =  ((ArrayList) ((Properties) objList.get(0)).get("objectGUID")).get(0).toString();
            String distinguishedName =  ((ArrayList) ((Properties) objList.get(0)).get("distinguishedName")).get(0).toString();
            String canonicalName =  ((ArrayList) ((Properties) objList.get(0)).get("canonicalName")).get(0).toString();
            SDDLHandler.getInstance().addToADSMDomainGeneralDetails(domainSID, objectGUID,
                    distinguishedName, canonicalName, domainName);
        }catch (Exception e){
            e.printStackTrace();
        }
        return domainSID;
    }
    /**
     * Returns the SID_STRING of the last matching row, or "" when no row matches.
     */
    private static String getSIDFromTable(String domainName)
    {
        String domainSID="";
        try
        {
            Criteria crit = new Criteria(Column.getColumn("ADSMDomainGeneralDetails", "NAME"), domainName, 0);
            DataObject Dobj = CommonUtil.getPersistence().get("ADSMDomainGeneralDetails", crit);
            Iterator it = Dobj.getRows("ADSMDomainGeneralDetails");
            while(it.hasNext()) {
                Row r = (Row) it.next();
                domainSID = String.valueOf(r.get("SID_STRING"));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return domainSID;
    }
    /**
     * Example: "S-1-5-21-111-222-333" splits into seven parts and gives "111-222-333", and a SID
     * ending in "-1104" gives "111-222-333-1104". A SID with fewer than five parts yields "".
     */
    public static String getRID(String objSID)
    {
        String rid ="";
        try {
            String[] objSIDComponents = objSID.split("-");
            for (int i=4;i<objSIDComponents.length;i++)
            {
                if(i==objSIDComponents.length-1)
                {
                    rid = rid+objSIDComponents[i];
                }
                else
                {
                    rid = rid+objSIDComponents[i]+"-";
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return rid;
    }
    /**
     * Only "DBrowUpdate" and "CacheUpdate" pick a source; any other value leaves the SID empty, so
     * an empty RID is stored in both directions.
     */
    public static void getDomainSidRid(String domainName, String typeofUpdate){
        try {
            String domainSID="";
            if("DBrowUpdate".equals(typeofUpdate))
            {
                domainSID = getDomainDetailsFromNative(domainName);
            }
            if("CacheUpdate".equals(typeofUpdate))
            {
                domainSID = getSIDFromTable(domainName);
            }
            String domainRID = getRID(domainSID);
            // The first getInstance call also loads the existing table rows into the cache before
            // these two entries are added.
            SDDLHandler.getInstance().setDomainvalue(domainName,domainRID);
            SDDLHandler.getInstance().setDomainvalue(domainRID,domainName);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
