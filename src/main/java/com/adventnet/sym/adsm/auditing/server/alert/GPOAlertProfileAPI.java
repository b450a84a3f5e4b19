/*
 * Reads and writes GPO alert profiles through the AUDAlertProfile and AUDAlertCriteria tables.
 * Criteria rows are fetched by profile ID and turned into display forms, either comma-joined
 * strings or parallel JSON arrays, that pair GPO GUIDs with their names. alertGPOSettingsmap turns
 * such a comma-joined selection back into a GUID list and an object class. Together these use the
 * sentinel "allobjects" for a single domainDNS criteria row. CreateDefaultAlertProfile seeds
 * default profiles per domain from two static arrays paired by index. Failures are printed and
 * give empty or null results instead of exceptions.
 */
package com.adventnet.sym.adsm.auditing.server.alert;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.gpo.GPODetailsAPI;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

public class GPOAlertProfileAPI {

    private static final Logger LOGGER = Logger.getLogger(GPOAlertProfileAPI.class.getName());
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
    /**
     * Paired by position with alertNameArray: the GUID at index i is searched for in the domain's
     * GPO map and, if found, gets a default profile named alertNameArray[i]. Both arrays must keep
     * the same length and order.
     */
    private static String[] nameGuidArray = {"{31B2F340-016D-11D2-945F-00C04FB984F9}","{6AC1786C-016F-11D2-945F-00C04fB984F9}"};
    
    /**
     * Resolved from the resource bundle once at class initialisation. Each entry is used as the
     * profile name, as its description and as the key for finding an existing profile.
     */
    private static String[] alertNameArray = {RB.getString("adap.GPOAlertProfileAPI.Default_Domain_Policy_Modified"),
        RB.getString("adap.GPOAlertProfileAPI.Default_Domain_Controllers_Policy_Modified")};
    
    /**
     * True when at least one AUDAlertCriteria row references the profile ID. No rows, a null data
     * object or any exception all give false.
     */
    public static Boolean isGPOAlertProfile(Long alertProfileId){
        Boolean b = false;
        try{
            Long[] alertProfileIds = {alertProfileId};
            DataObject dobj = GPOAlertProfileAPI.getAlertCriteriaDO(alertProfileIds);
            if( (dobj != null) && !(dobj.isEmpty()) ){
                b = true;
            }        
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return b;
    }
    
    /**
     * Selects every AUDAlertCriteria column for the given profile IDs with an IN criteria; a null
     * array drops the filter and returns all criteria rows. Returns null if the query throws, so
     * callers check for null before isEmpty.
     */
    public static DataObject getAlertCriteriaDO(Long[] alertProfileIds){
        DataObject alertCriteriaDataObject = null;
        try {

            Table alertCriteriaTable = Table.getTable("AUDAlertCriteria");
            SelectQuery sq = new SelectQueryImpl(alertCriteriaTable);

            if (alertProfileIds != null) {
                Criteria crit = new Criteria(Column.getColumn("AUDAlertCriteria", "ALERT_PROFILE_ID"), alertProfileIds, QueryConstants.IN);
                sq.setCriteria(crit);
            }
            sq.addSelectColumn(Column.getColumn("AUDAlertCriteria", "*"));
            alertCriteriaDataObject = CommonUtil.getPersistence().get(sq);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return alertCriteriaDataObject;

    }
    
    /**
     * Flattens the profile's criteria rows into one map per row holding OBJECT_GUID and
     * OBJECT_CLASS, in the order the data object yields them. The list is empty when there are no
     * rows or the query fails.
     */
    private static ArrayList<HashMap<String, String>> getAlertProfGPOGUIDList(Long alertProfileId){
        ArrayList<HashMap<String, String>> gpoGuidList = new ArrayList<HashMap<String, String>>();
        try{
            Long[] alertProfileIds = {alertProfileId};
            DataObject dataObject = GPOAlertProfileAPI.getAlertCriteriaDO(alertProfileIds);
            if( (dataObject != null) && !(dataObject.isEmpty())){
                Iterator iterator = dataObject.getRows("AUDAlertCriteria");
                while(iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    String objectGuid = (String) row.get("OBJECT_GUID");
                    String objectClass = (String) row.get("OBJECT_CLASS");
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("OBJECT_GUID", objectGuid);
                    map.put("OBJECT_CLASS", objectClass);
                    gpoGuidList.add(map);
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return gpoGuidList;
    }
    
    public static HashMap<String, String> getGPONameGuidMap(Long alertProfileId){
        HashMap<String, String> map = new HashMap<String, String>();
        try{
            ArrayList<HashMap<String, String>> list = getAlertProfGPOGUIDList(alertProfileId);
            String objectGuid = "";
            String objectClass = "";
            if(list.size() == 1){
                HashMap<String, String> gpoGuidMap = list.get(0);
                objectGuid = gpoGuidMap.get("OBJECT_GUID");
                objectClass = gpoGuidMap.get("OBJECT_CLASS");
                // A single criteria row of class domainDNS is the all-objects form that
                // alertGPOSettingsmap produces, so the sentinel "allobjects" replaces both GUID
                // and name instead of a GPO name lookup.
                if(objectClass.equalsIgnoreCase("domainDNS")){
                    map.put("OBJECT_GUID", "allobjects");
                    map.put("OBJECT_NAME", "allobjects");
                }
                else{
                    map.put("OBJECT_GUID", objectGuid);
                    // GPO names are looked up by the lowercased GUID, while OBJECT_GUID keeps the
                    // case stored in the row.
                    map.put("OBJECT_NAME", GPODetailsAPI.getInstance().getGPOName(objectGuid.toLowerCase()) );
                }
            }
            else{
                // Zero or several rows: GUIDs and names are joined with commas in list order. For
                // example, rows g1 and g2 give OBJECT_GUID "g1,g2" and OBJECT_NAME "name1,name2".
                // With no rows, both keys hold an empty string.
                String objectName = "";
                for(HashMap<String, String> gpoGuidMap : list){
                    if(objectName.equals("")){
                        objectGuid = gpoGuidMap.get("OBJECT_GUID");
                        objectName = GPODetailsAPI.getInstance().getGPOName(gpoGuidMap.get("OBJECT_GUID").toLowerCase());
                    }
                    else{
                        objectGuid = objectGuid + "," + gpoGuidMap.get("OBJECT_GUID");
                            objectName = objectName + "," + GPODetailsAPI.getInstance().getGPOName(gpoGuidMap.get("OBJECT_GUID").toLowerCase());
                    }
                }
                map.put("OBJECT_GUID", objectGuid);
                map.put("OBJECT_NAME", objectName);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return map;
    }
    
    /**
     * Decodes the criteria rows like getGPONameGuidMap but returns two parallel JSON arrays under
     * chosenNameList and chosenIDList, where element i of each describes the same row. The
     * all-objects case pairs the label "[All Objects]" with the ID "allobjects". With no rows,
     * both arrays are empty.
     */
    public static HashMap<String, JSONArray> getGPONameGuidMap2(Long alertProfileId){
        HashMap<String, JSONArray> map = new HashMap<String, JSONArray>();
        try{
            ArrayList<HashMap<String, String>> list = getAlertProfGPOGUIDList(alertProfileId);
            String objectClass = "";
            JSONArray chosenNameList = new JSONArray();
            JSONArray chosenIDList = new JSONArray();
            if(list.size() == 1){
                HashMap<String, String> gpoGuidMap = list.get(0);            
                objectClass = gpoGuidMap.get("OBJECT_CLASS");
                if(objectClass.equalsIgnoreCase("domainDNS")){
                    chosenNameList.put("[All Objects]");
                    chosenIDList.put("allobjects");
                }
                else{
                    chosenNameList.put(GPODetailsAPI.getInstance().getGPOName(gpoGuidMap.get("OBJECT_GUID").toLowerCase()));
                    chosenIDList.put(gpoGuidMap.get("OBJECT_GUID"));
                }
            }
            else{            
                for(HashMap<String, String> gpoGuidMap : list){                
                    chosenNameList.put( GPODetailsAPI.getInstance().getGPOName(gpoGuidMap.get("OBJECT_GUID").toLowerCase()) );
                    chosenIDList.put(gpoGuidMap.get("OBJECT_GUID"));                    
                }
            }
            map.put("chosenNameList", chosenNameList);
            map.put("chosenIDList", chosenIDList);        
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return map;
    }

    /**
     * Inner-joins every criteria row with ADSMDomainGeneralDetails on OBJECT_GUID, so only
     * criteria whose GUID matches a domain's GUID appear, together with that domain's details.
     * There is no filter by profile, and an exception returns null.
     */
    public static DataObject getJoinDO() {
        DataObject dataObject = null;
        try {
            Table table = Table.getTable("AUDAlertCriteria");
            Table domainTable = Table.getTable("ADSMDomainGeneralDetails");
            SelectQuery sq = new SelectQueryImpl(table);

            Join alertCriteriaDomainJoin = new Join(table, domainTable, new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, Join.INNER_JOIN);
            sq.addJoin(alertCriteriaDomainJoin);

            sq.addSelectColumn(Column.getColumn("AUDAlertCriteria", "*"));
            sq.addSelectColumn(Column.getColumn("ADSMDomainGeneralDetails", "*"));
            dataObject = CommonUtil.getPersistence().get(sq);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return dataObject;
    }

    /**
     * Loads profiles with their criteria through an inner join, so profiles without criteria rows
     * are left out. A map narrows the result to its ALERT_PROFILE_NAME and DOMAIN_NAME; null
     * returns all joined rows, and an exception returns null.
     */
    public static DataObject getGPOAlertProfileDO(HashMap<String, String> map) {
        DataObject dataObject = null;
        try {
            Table table = Table.getTable("AUDAlertProfile");
            Table criteriaTable = Table.getTable("AUDAlertCriteria");
            SelectQuery sq = new SelectQueryImpl(table);

            Join alertProfileCriteriaJoin = new Join(table, criteriaTable, new String[]{"ALERT_PROFILE_ID"}, new String[]{"ALERT_PROFILE_ID"}, Join.INNER_JOIN);
            sq.addJoin(alertProfileCriteriaJoin);

            if(map != null) {
                Criteria crit = new Criteria(Column.getColumn("AUDAlertProfile", "ALERT_PROFILE_NAME"), map.get("ALERT_PROFILE_NAME"), QueryConstants.EQUAL);
                Criteria alertCritCriteria = crit.and(new Criteria(Column.getColumn("AUDAlertCriteria", "DOMAIN_NAME"), map.get("DOMAIN_NAME"), QueryConstants.EQUAL));

                sq.setCriteria(crit);
                // The combined name-and-domain criteria is set last and replaces the name-only
                // criteria set just before, so both conditions apply.
                sq.setCriteria(alertCritCriteria);
            }
            sq.addSelectColumn(Column.getColumn("AUDAlertProfile", "*"));
            sq.addSelectColumn(Column.getColumn("AUDAlertCriteria", "*"));
            dataObject = CommonUtil.getPersistence().get(sq);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return dataObject;
    }

    /**
     * Reverses the form from getGPONameGuidMap, turning a comma-separated GUID string into a list
     * plus the object class to store. For example, "g1,g2" gives [g1, g2] with
     * groupPolicyContainer, while a lone "allobjects" gives [domain GUID] with domainDNS. The
     * sentinel is recognised only as the sole entry. A null gpoGuids throws at split and yields an
     * empty map.
     */
    public static HashMap<String, Object> alertGPOSettingsmap(String gpoGuids, String domainName){
        HashMap<String, Object> map = new HashMap<String, Object>();
        try{
            ArrayList<String> guidList = new ArrayList<String>();
            String[] gpoGuidsArray = gpoGuids.split(",");
            long len = gpoGuidsArray.length;
            String objectClass = "groupPolicyContainer";
            if(len == 1){
                if(gpoGuidsArray[0].equalsIgnoreCase("allobjects")){
                    String domainGuid = DomainDetailsAPI.getDomainObjectGuid(domainName);
                    guidList.add(domainGuid);
                    objectClass = "domainDNS";
                }
                else{
                    guidList.add(gpoGuidsArray[0]);
                }
            }
            else{
                for(int i=0; i<len; i++){
                    guidList.add(gpoGuidsArray[i]);
                }
            }
            map.put("guidList", guidList);
            map.put("objectClass", objectClass);

        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return map;
    }

    /**
     * Seeds the default GPO alert profiles for a domain. Both tables are loaded whole so new rows
     * can be added to those data objects and written with update. For each index, a profile is
     * created only when none with that name exists for the domain and the domain's GPO map holds
     * the paired GUID.
     */
    public static void CreateDefaultAlertProfile(String domainName) {
        try{
            DataObject alertDataObject = CommonUtil.getPersistence().get("AUDAlertProfile", (Criteria)null );
            DataObject alertCritDataObject = CommonUtil.getPersistence().get("AUDAlertCriteria", (Criteria)null );
            int i = 0;
            int index = 0;
            // Searched below with each nameGuidArray entry lowercased; a null map means no profile
            // is created.
            HashMap<String, String> map = GPODetailsAPI.getInstance().getGPOObjectGUIDMap(domainName);

            for(String nameGuid : nameGuidArray) {
                HashMap<String, String> argMap = new HashMap<String, String>();
                argMap.put("ALERT_PROFILE_NAME", alertNameArray[index]);
                argMap.put("DOMAIN_NAME", domainName);
                DataObject dataObj = getGPOAlertProfileDO(argMap);
                if(dataObj.isEmpty()){
                    if (map != null) {
                        String objectGuid = map.get(nameGuid.toLowerCase());
                        LOGGER.log(Level.INFO, "GPO guid in GPOAlertProfileAPI :. " + objectGuid);

                        if(objectGuid != null) {//skip when the GPO does not exist in the domain

                            Row alertProfileRow  = new Row("AUDAlertProfile");
                            alertProfileRow.set("ALERT_PROFILE_NAME", alertNameArray[index]);
                            alertProfileRow.set("ALERT_PROFILE_DESCRIPTION", alertNameArray[index]);        
                            alertProfileRow.set("ALERT_MESSAGE", RB.getString("adap.GPOAlertProfileAPI.GPO_AlertProfile_Message"));
                            alertProfileRow.set("SEVERITY", 3);
                            alertProfileRow.set("CREATION_TIME", System.currentTimeMillis());
                            alertProfileRow.set("MODIFICATION_TIME", System.currentTimeMillis());
                            // Index 0 gets 201 and index 1 gets 202, so the ID follows the
                            // position in nameGuidArray, and reordering the arrays changes which
                            // profile gets which ID.
                            alertProfileRow.set("ALERT_UNIQUE_ID", index+201);//default GPO alerts start at 201
                            alertProfileRow.set("IS_CUSTOM_ALERT", false);
                            // Fills generated columns on the profile row now; this has to happen
                            // before the criteria row reads ALERT_PROFILE_ID to link itself to
                            // this profile.
                            DataAccess.generateValues(alertProfileRow);

                            Row alertCritRow  = new Row("AUDAlertCriteria");
                            alertCritRow.set("ALERT_PROFILE_ID", alertProfileRow.get("ALERT_PROFILE_ID") );
                            alertCritRow.set("OBJECT_GUID", objectGuid );
                            // Default criteria always target one GPO and never use the domainDNS
                            // all-objects form.
                            alertCritRow.set("OBJECT_CLASS", "groupPolicyContainer");
                            alertCritRow.set("DOMAIN_NAME", domainName);

                            alertDataObject.addRow(alertProfileRow);
                            alertCritDataObject.addRow(alertCritRow);
                            i++;
                        }
                    }
                }
                // index advances for every GUID, created or not, which keeps it aligned with
                // alertNameArray.
                index++;
            }

            // i counts the profiles added, so nothing is written when all defaults already exist
            // or none of the GUIDs were found; profile rows are written before their criteria
            // rows.
            if(i > 0) {
                CommonUtil.getPersistence().update(alertDataObject);
                CommonUtil.getPersistence().update(alertCritDataObject);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

    }
}
