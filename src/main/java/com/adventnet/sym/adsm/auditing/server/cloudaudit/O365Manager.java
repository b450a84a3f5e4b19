/*
 * Looks up Office 365 object details and tenant properties. getObjectDetailsO365 caches results by
 * object name in azureObjectDetailsMap. Here it gets its raw data from
 * getObjectDetailsFromCmdlets, which returns null, so callers receive an empty map and nothing is
 * cached. getCdsPropsFromCmdlts runs AzureAD cmdlets with the stored tenant credentials. It fills
 * a JSON object with tenant properties, verified domains and an ERROR_CODE.
 */
package com.adventnet.sym.adsm.auditing.server.cloudaudit;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ManagedADHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.json.JSONObject;

public class O365Manager extends CDSManager{

    private static O365Manager instance = null;

    /**
     * Synchronizes on every call, so each caller takes the class lock even after the instance
     * exists.
     */
    public static O365Manager getInstance() {
        synchronized (O365Manager.class) {
            if (instance == null) {
                instance = new O365Manager(); 
            }
        }
        return instance;
    }

    /**
     * Positions must match the value array built in getCdsPropsFromCmdlts. The cmdlet field
     * CompanyLastDirSyncTime is stored as LAST_DIR_TIME, for example.
     */
    private static String[] cdsPropKeys = { "OBJECT_ID", "STREET", "DISPLAY_NAME", "DIRSYNC_ENABLED", "STATE",
            "LAST_DIR_TIME", "TECH_MAILS", "POSTAL_CODE", "PREF_LAN", "COUNTRY", "COUNTRY_CODE" };

    public Hashtable<String, Object> getObjectDetailsFromCmdlets(String objectName, String cdsName, String type, String filterName, String[] columns) throws Exception
    {
        // Cmdlet lookup is not performed; no details are returned
        return null;
    }

    /**
     * The cache key is the object name alone, without cdsName or type. When no details are
     * returned, nothing is cached and an empty map is returned.
     */
    public HashMap<String, Object> getObjectDetailsO365(String objectName, String type, String cdsName) throws Exception
    {
        HashMap<String, Object> hmap = new HashMap<String, Object>();
        if(!azureObjectDetailsMap.containsKey(objectName)) {
            Hashtable<String,Object> ht;
            if(type.equals("groups")) {
                ht = getObjectDetailsFromCmdlets(objectName, cdsName, "Get-AzureADGroup", "objectId", CDSConstants.AZUREADGROUP_COLUMNS);
            } else {
                ht = getObjectDetailsFromCmdlets(objectName, cdsName, "Get-AzureADUser", "UserPrincipalName", CDSConstants.AZUREADUSER_COLUMNS);
            }
            if (ht != null)
            {
                String onPremisesSID = (String) ht.get("onPremisesSecurityIdentifier");
                // A SID of "-" counts as absent. Local AD details are merged only when the tenant
                // is a configured domain.
                if((onPremisesSID != null) && !(onPremisesSID.equals("-")) && isConfiguredDomain(cdsName)) {
                    // Uses contains here but equals above, so a type containing "groups" but not
                    // equal to it reads user cmdlet data and group details.
                    if (type.contains("groups")) {
                        hmap = setObjectDetailsFromSID(onPremisesSID, "SID_STRING", "ADSMGroupGeneralDetails", type, hmap);
                    } else {
                        hmap = setObjectDetailsFromSID(onPremisesSID, "SID_STRING", "ADSMUserGeneralDetails", type, hmap);
                    }
                    hmap.put("onPremisesSecurityIdentifier", onPremisesSID);
                }
                azureObjectDetailsMap.put(objectName, hmap); 
            }
        } else {
            hmap = azureObjectDetailsMap.get(objectName);
        }
        return hmap;
    }

    public void getCdsPropsFromCmdlts(String cdsName, JSONObject cdsPropsJson, AdventNetResourceBundle rb) throws Exception {

        Long cdsId = CDSUtil.getCdsIdFromCdsName(cdsName);
        Row rw = CDSUtil.getTenantDetailsFromCdsId(cdsId);
        String userName = (String)rw.get("USERNAME");
        String password = (String)rw.get("PASSWORD");
        Properties tenanDetails = new Properties();
        tenanDetails.put("USERNAME", userName);
        tenanDetails.put("PASSWORD", password);
        tenanDetails.put("TENANT_NAME", cdsName);
        if(ManagedADHandler.isAzureADInstalled) 
        {
            // Only runs when the AzureAD module is reported installed. Otherwise ERROR_CODE gets
            // the not-installed text.
            ArrayList<Hashtable<String,Object>> cdsProp = ManagedADHandler.runAzureADCmdlet(tenanDetails, "Get-AzureADTenantDetail | Select-Object *", CDSConstants.AZUREADTENANTINFO_COLUMNS);
            if (cdsProp != null)
            {
                // Only the first tenant-detail row is used.
                Hashtable<String,Object> ht = cdsProp.get(0);
                Object [] addValues = {ht.get("ObjectId"), ht.get("Street"), ht.get("DisplayName"), ht.get("DirSyncEnabled"), ht.get("State"), ht.get("CompanyLastDirSyncTime"),
                        ht.get("TechnicalNotificationMails"), ht.get("PostalCode"), ht.get("PreferredLanguage"), ht.get("Country"), ht.get("CountryLetterCode")};
                CDSUtil.setValues(cdsPropsJson, cdsPropKeys, addValues, "jsonObject");

                ArrayList<Hashtable<String,Object>> domainList = ManagedADHandler.runAzureADCmdlet(tenanDetails, "Get-AzureADDomain", CDSConstants.AZUREADDOMAIN_COLUMNS); //Getting domain and storing
                String domainNames = new String();
                // Names are joined with no separator, so "a.com" and "b.com" give "a.comb.com".
                for(int i = 0; i< domainList.size() ; i++)
                {
                    ht =  domainList.get(i);
                    domainNames = domainNames.concat((String)ht.get("Name"));
                }
                cdsPropsJson.put("VERIFIED_DOMAINS", domainNames);
                cdsPropsJson.put("ERROR_CODE", "Success");
            }
            else
            {
                // A null cmdlet result yields the localized failure text, and no properties or
                // domains are set.
                cdsPropsJson.put("ERROR_CODE", rb.getString("adap.CloudAuditConfigHandler.Failure"));
            }
        }
        else
        {
            cdsPropsJson.put("ERROR_CODE", rb.getString("adap.CloudAuditConfigHandler.AzureAD_Not_Installed"));
        }
    }
}
