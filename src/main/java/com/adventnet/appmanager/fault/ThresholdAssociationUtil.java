package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMPredefinedThresholdConfiguration;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;
import com.me.apm.server.audit.AuditUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static, and many methods report results by changing the Vectors and JSONObject
 * that callers pass in rather than through return values, so callers must create those containers
 * and read them after the call.
 */
public class ThresholdAssociationUtil {
    
    /**
     * Placeholder written into audit params for a value that does not apply;
     * checkAndAppendAuditMessage(String, ...) tests for the same "-" literal and leaves out the
     * matching audit key, so changing this constant alone would make those keys appear every time.
     */
    private static final String		NOT_APPLICABLE	= "-";
    
    /**
     * Drops from tempresourceIDs, which is the caller's vector changed in place, each monitor
     * whose mapping for the attribute uses a configuration that no template row of this attribute
     * and resource type holds, meaning one set on the monitor itself. The dropped IDs go into
     * resIDsNotApplied under "IndividualMonitorResIDs" as one string such as "5, 9", and on an
     * admin server they are also appended to resIDsToNotApplyTemplate. resourceidList is spliced
     * into both IN clauses, so it must be a non-empty comma list; the caller checks this.
     */
    public static void removeResourceIdsToNotApply(int attributeID, String resourceidList, Vector<Integer> tempresourceIDs, String resourceType, int attribType,
            Vector<Integer> resIDsToNotApplyTemplate, JSONObject resIDsNotApplied, int thresholdType, String deleteConfigType) {
        // Matches mapping rows whose THRESHOLDCONFIGURATIONID is absent from every template row of
        // this attribute and type; the join with AM_PredefinedThreshold only requires that at
        // least one template row for the attribute and type exists.
        String thresholdQuery = "SELECT DISTINCT (ATM.ID) FROM AM_ATTRIBUTETHRESHOLDMAPPER AS ATM, AM_PredefinedThreshold AS PT WHERE ATM.ID IN"
                + " (" + resourceidList + ") AND ATM.ATTRIBUTE = " + attributeID 
                + " AND ATM.ATTRIBUTE=PT.ATTRIBUTEID AND PT.RESOURCETYPE = ?"
                + " AND ATM.THRESHOLDCONFIGURATIONID NOT IN (SELECT THRESHOLDCONFIGURATIONID FROM AM_PredefinedThreshold WHERE ATTRIBUTEID =" + attributeID + " AND RESOURCETYPE = ?)";
         
        // Same test on the action side: a mapping whose ACTIONID is used by no AM_PredefinedAction
        // row of the attribute and type.
        String actionQuery = "SELECT DISTINCT (AAM.ID) FROM AM_ATTRIBUTEACTIONMAPPER AS AAM, AM_PredefinedAction AS PA WHERE AAM.ID IN"
                + " (" + resourceidList + ") AND AAM.ATTRIBUTE = " + attributeID 
                + " AND AAM.ATTRIBUTE=PA.ATTRIBUTEID AND PA.RESOURCETYPE = ?"
                + " AND AAM.ACTIONID NOT IN (SELECT ACTIONID FROM AM_PredefinedAction WHERE ATTRIBUTEID =" + attributeID + " AND RESOURCETYPE = ?)";
        ResultSet rs = null, rs1 = null;
        PreparedStatement ps = null, ps1 = null;
        int resourceIDtoRemove;
        Vector<Integer> resIDsNotAppliedList = new Vector<>();
        Vector<Integer> thresholdGroupTemplateList = new Vector<>();
        Vector<Integer> actionGroupTemplateList = new Vector<>();
        boolean isAction = false;
        try {  
            // Attribute types 1 and 2 and the IDs in FaultUtil.ERROR_IDS are checked through the
            // action tables alone here, so the threshold query is skipped and the threshold list
            // stays empty for them.
            if((attribType==2 || attribType==1 || (FaultUtil.ERROR_IDS).contains(attributeID))) {
                isAction = true;
             }
            if(!isAction) {
                ps = AMConnectionPool.getPreparedStatement(thresholdQuery);
                ps.setString(1, resourceType);
                ps.setString(2, resourceType);
                rs = AMConnectionPool.executeQuery(ps);
                while(rs.next()) {
                    resourceIDtoRemove = rs.getInt("ID");
                    // JDBC getInt yields 0 for a SQL NULL, so such rows are skipped rather than
                    // recorded as resource 0.
                    if(resourceIDtoRemove != 0) {
                        thresholdGroupTemplateList.add(resourceIDtoRemove);
                    }
                }
            }
            ps1 = AMConnectionPool.getPreparedStatement(actionQuery);
            ps1.setString(1, resourceType);
            ps1.setString(2, resourceType);
            rs1 = AMConnectionPool.executeQuery(ps1);
            while (rs1.next()) {
                resourceIDtoRemove = rs1.getInt("ID");
                if(resourceIDtoRemove != 0) {
                    actionGroupTemplateList.add(resourceIDtoRemove);
                }
            }
            // getSharedElements returns the intersection, but returns a copy of the other list
            // when one side is empty. For an action-type attribute the threshold list is empty, so
            // every action hit is removed. For a threshold attribute with no action hits, every
            // threshold hit is removed. With thresholds [4, 7] and actions [7, 8], only 7 is
            // removed.
            Vector<Integer> tempResourceIDs = getSharedElements(thresholdGroupTemplateList, actionGroupTemplateList);
            for(int sharedResID : tempResourceIDs) {
                // The cast makes this Vector.remove(Object), dropping the value 7 rather than the
                // element at index 7.
                tempresourceIDs.remove((Integer) sharedResID);
                resIDsNotAppliedList.add(sharedResID);//List to show the resources which have individual monitor threshold configured.
                // Only an admin server collects these IDs in resIDsToNotApplyTemplate; on a
                // managed server, applyTemplateConfiguration instead removes the IDs given in
                // resIDsToNotApplyfromAdminStr.
                if(EnterpriseUtil.isAdminServer()) {
                    resIDsToNotApplyTemplate.add(sharedResID);
                }
            }
            
            if(resIDsNotAppliedList.size()>0) {
                // Vector.toString gives "[4, 7]"; stripping the brackets leaves "4, 7", the form
                // getNameForIds later turns into display names for the audit.
                String resIDs = resIDsNotAppliedList.toString().replace("[", "").replace("]", "");
                resIDsNotApplied.put("IndividualMonitorResIDs", resIDs);
            }
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo(
                    "ThresholdAssociationUtil :: removeResourceIdsToNotApply() :: Exception occured while executing query :: " + thresholdQuery + " :: "+actionQuery);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
        }
    }
    
    /**
     * Builds the list of monitor IDs a template is written to. Group templates start from the
     * group's subtree for resourceType, and other templates start from every resource of that
     * type. Monitors already covered by this attribute's template in another group are set aside,
     * and secondary-level attributes swap each monitor for its children of attrResourceType.
     * Unless overrideConfig is set, the result is then pruned of monitors with their own settings
     * and, for type templates, of monitors under a group template. resIdsinMultipleGroups,
     * resIDsToNotApplyTemplate and resIDsNotApplied are filled as side outputs for the audit.
     */
    public static Vector<Integer> getResourceIDsToApplyForTemplate(int groupID, String attrResourceType, boolean isMGTemplate, boolean isMonTypeTemplate, boolean overrideConfig, String resourceType, String isSecondaryLevelAttr, int attributeID, int attribType, Vector<Integer> resIdsinMultipleGroups, String deleteConfigType, Vector<Integer> resIDsToNotApplyTemplate, JSONObject resIDsNotApplied, int thresholdType) {
        Vector<Integer> monitorResIDs = new Vector<>();
        Vector<Integer> tempresourceIDs = new Vector<>();
        Vector<Integer> toremove = new Vector<>();
        if(isMGTemplate) {
            DBUtil.getAllChildsinTree(monitorResIDs, groupID, resourceType);
        } else {//If monitor type template - Get all resource ids available in DB for the given monitor type
            // IDs arrive as strings and are parsed with Integer.parseInt; this part has no catch,
            // so a non-numeric ID would throw NumberFormatException out of the method.
            Vector<String> tempresidsOfGivenResType = DBUtil.getResIdsOfGivenResTypes(resourceType);
            for (String tempResID : tempresidsOfGivenResType) {
                if (!monitorResIDs.contains(Integer.parseInt(tempResID))) {
                    monitorResIDs.add(Integer.parseInt(tempResID));
                }
            }
        }
        // For a group template, a monitor whose other groups already hold a template for this
        // attribute is set aside, unless the call overrides or deletes monitor configurations. For
        // a type template (groupID 0) the first iteration breaks at once, so no monitor is checked
        // and none is set aside.
        for(int resourceID:monitorResIDs) {
            if(groupID != 0 && isMultipleGroupTemplateApplicable(resourceID,attributeID,attribType,groupID,thresholdType) && !overrideConfig && !("deleteMonConfig".equals(deleteConfigType))) {
                if(!resIdsinMultipleGroups.contains(resourceID)) {
                    resIdsinMultipleGroups.add(resourceID);
                }
                // Removal waits for the next loop because changing monitorResIDs while its
                // fail-fast iterator is in use would throw ConcurrentModificationException.
                toremove.add(resourceID);
                continue;
            }
            if(groupID == 0){
                break;
            }   
        }     
        for(int tempidtoremove:toremove) {
            monitorResIDs.remove((Integer)tempidtoremove);
        }
        
        // The if-test does not depend on resID. The else branch therefore copies all of
        // monitorResIDs on the first pass and stops, while the secondary branch gathers child and
        // third-level IDs for every monitor. An empty monitorResIDs leaves tempresourceIDs empty.
        for(int resID : monitorResIDs) {
            if(isSecondaryLevelAttr != null && isSecondaryLevelAttr.equals("true")) {
            Vector<String> secondaryLevelResIDs = new Vector<>();//Get all child monitors to the parent
            secondaryLevelResIDs = DBUtil.getChildMonitorsMatchingType(String.valueOf(resID), attrResourceType);
            Vector<String> thirdLevelResourceIDs = DBQueryUtil.getThirdLevelMOResourceIDs(resID, attrResourceType);
            if (!thirdLevelResourceIDs.isEmpty()) {
                secondaryLevelResIDs.addAll(thirdLevelResourceIDs);
            }
            for(String secResID : secondaryLevelResIDs) {//Parse String ResourceIDs of child monitors to int and store it in tempresourceIDs
                // The contains check keeps a child reachable from two listed parents from being
                // submitted twice to the thread pool later.
                if(!tempresourceIDs.contains(Integer.parseInt(secResID))) {
                    tempresourceIDs.add(Integer.parseInt(secResID));
                }
            }
            } else {
                tempresourceIDs.addAll(monitorResIDs);
                break;//if it is not a secondary link we have to consider only the top level.
            }
        }
        try {
            // resIdsinMultipleGroups belongs to the caller and is only added to here, so if it is
            // reused across calls the JSON value can list more monitors than this call set aside.
            if(resIdsinMultipleGroups.size() > 0) {
                String multipleGroupResId = resIdsinMultipleGroups.toString().replace("[", "").replace("]", "");//List to show the resources which have threshold configured in multiple groups
                resIDsNotApplied.put("resIdsinMultipleGroups", multipleGroupResId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This string is built before the pruning below, so it and the last log line show the
        // pre-pruning IDs while the returned vector is the pruned one; an empty string skips both
        // pruning calls, whose queries need a non-empty IN list.
        String resourceIDList = tempresourceIDs.toString().replace("[", "").replace("]", "");
        AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: getResourceIDsToApplyForTemplate() :: isMonitorGroupTemplate :: " + isMGTemplate + " isMonitorTypeTemplate :: " + isMonTypeTemplate + " :: List of RESOURCEIDs in MG/Type :: "+resourceIDList.toString());
        if(!resourceIDList.isEmpty()) {
            // Type templates yield to group templates here: monitors whose mapping already uses a
            // group's template row are removed first, unless overrideConfig forces the type
            // template onto them.
            if(isMonTypeTemplate && !overrideConfig) {
                removeResIDswithMonitorGroupTemplates(tempresourceIDs, attributeID, attribType,resourceType, resIDsToNotApplyTemplate,resIDsNotApplied,thresholdType);//Remove resourceIds with MG template applied for MO template
            }
            // Both pruning calls edit tempresourceIDs in place. This call still receives the
            // pre-pruning resourceIDList, so its queries also cover IDs the first call removed,
            // and removing them again does nothing.
            if(!overrideConfig) {
                removeResourceIdsToNotApply(attributeID, resourceIDList, tempresourceIDs, resourceType, attribType, resIDsToNotApplyTemplate, resIDsNotApplied, thresholdType, deleteConfigType);
                AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: after removeResourceIdsToNotApply : attributeID:"+attributeID+" tempresourceIDs:"+tempresourceIDs);
            }
        }
        AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: getResourceIDsToApplyForTemplate() :: isMonitorGroupTemplate :: " + isMGTemplate + " isMonitorTypeTemplate :: " + isMonTypeTemplate + " :: List of RESOURCEIDs to Apply MG/Type Template :: "+resourceIDList.toString());
        return tempresourceIDs;
    }

    /**
     * Removes from tempresourceIDs, in place, each monitor whose mapping for the attribute uses a
     * configuration belonging to a template row with a nonzero ID, meaning a group template, and
     * reports them under "MonitorGroupRemovedResIDs". It follows the same steps as
     * removeResourceIdsToNotApply with IN in place of NOT IN, and it needs a non-empty
     * tempresourceIDs for its IN lists.
     */
    public static void removeResIDswithMonitorGroupTemplates(Vector<Integer> tempresourceIDs, int attributeID, int attribType, String resourceType, Vector<Integer> resIDsToNotApplyTemplate, JSONObject resIDsNotApplied, int thresholdType) {
        String monitorResIDList = tempresourceIDs.toString().replace("[", "").replace("]", "");
        AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: Monitor Type Template :: RESOURCEIDS For Monitor Type :: " + resourceType + " :: " + monitorResIDList);
        // ID != 0 leaves out the type template's own row (ID 0), so a monitor whose mapping came
        // from the type template is not counted as group-templated.
        String thresholdQuery = "SELECT DISTINCT (ATM.ID) FROM AM_ATTRIBUTETHRESHOLDMAPPER AS ATM, AM_PredefinedThreshold AS PT WHERE ATM.ID IN" + " (" + monitorResIDList + ") AND ATM.ATTRIBUTE = " + attributeID + " AND ATM.ATTRIBUTE=PT.ATTRIBUTEID AND PT.RESOURCETYPE = ? AND ATM.THRESHOLDCONFIGURATIONID IN (SELECT THRESHOLDCONFIGURATIONID FROM AM_PredefinedThreshold WHERE ATTRIBUTEID =" + attributeID + " AND RESOURCETYPE = ?" + " AND ID != 0)";

        String actionQuery = "SELECT DISTINCT (AAM.ID) FROM AM_ATTRIBUTEACTIONMAPPER AS AAM, AM_PredefinedAction AS PA WHERE AAM.ID IN" + " (" + monitorResIDList + ") AND AAM.ATTRIBUTE = " + attributeID + " AND AAM.ATTRIBUTE=PA.ATTRIBUTEID AND PA.RESOURCETYPE = ? AND AAM.ACTIONID IN (SELECT ACTIONID FROM AM_PredefinedAction WHERE ATTRIBUTEID =" + attributeID + " AND RESOURCETYPE = ?" + " AND ID != 0)";

        ResultSet rs = null, rs1 = null;
        PreparedStatement ps = null, ps1 = null;
        int resourceIDtoRemove;
        Vector<Integer> resIDsNotAppliedList = new Vector<>();
        Vector<Integer> thresholdGroupTemplateList = new Vector<>();
        Vector<Integer> actionGroupTemplateList = new Vector<>();
        boolean isAction = false;
        try {
            if ((attribType == 2 || attribType == 1 || (FaultUtil.ERROR_IDS).contains(attributeID))) {
                isAction = true;
            }
            if (!isAction) {
                ps = AMConnectionPool.getPreparedStatement(thresholdQuery);
                ps.setString(1, resourceType);
                ps.setString(2, resourceType);
                rs = AMConnectionPool.executeQuery(ps);
                while (rs.next()) {
                    resourceIDtoRemove = rs.getInt("ID");
                    if (resourceIDtoRemove != 0) {
                        thresholdGroupTemplateList.add(resourceIDtoRemove);
                    }
                }
            }
            ps1 = AMConnectionPool.getPreparedStatement(actionQuery);
            ps1.setString(1, resourceType);
            ps1.setString(2, resourceType);
            rs1 = AMConnectionPool.executeQuery(ps1);
            while (rs1.next()) {
                resourceIDtoRemove = rs1.getInt("ID");
                if (resourceIDtoRemove != 0) {
                    actionGroupTemplateList.add(resourceIDtoRemove);
                }
            }
            // As in removeResourceIdsToNotApply, an empty side makes the other list the result, so
            // action-type attributes rely on the action query alone.
            Vector<Integer> tempResourceIDs = getSharedElements(thresholdGroupTemplateList, actionGroupTemplateList);
            for (int sharedResID : tempResourceIDs) {
                tempresourceIDs.remove((Integer) sharedResID);
                resIDsNotAppliedList.add(sharedResID);// List to show the resources which have a monitor group template applied.
                if (EnterpriseUtil.isAdminServer()) {
                    resIDsToNotApplyTemplate.add(sharedResID);
                }
            }
            if (resIDsNotAppliedList.size() > 0) {
                String resIDs = resIDsNotAppliedList.toString().replace("[", "").replace("]", "");
                resIDsNotApplied.put("MonitorGroupRemovedResIDs", resIDs);
            }
            // Both log lines print monitorResIDList as captured on entry, not the list after
            // removal; the removed IDs are in the JSON value and the two result lists.
            AMLog.logAlarmTemplateInfo(
                    "ThresholdAssociationUtil :: Monitor Type Template ::" + resourceType + " :: After removing resourceIDs with Monitor Group Templates associated :: " + monitorResIDList);
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: Threshold Monitor Group Template result ::" + thresholdGroupTemplateList + " :: Threshold Monitor Group Template result :: " + actionGroupTemplateList);
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: removeResIDswithMonitorGroupTemplates() :: Exception occured while executing threshold query :: " + thresholdQuery + " :: action query :: " + actionQuery);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
        }
        
    }
    

    /**
     * Returns a new vector of the elements of vector2 also found in vector1, in vector2's order
     * and keeping vector2's duplicates. Null on either side gives an empty vector, while an empty
     * vector on one side returns a copy of the other. Examples: [3, 5] and [5, 5, 6] give [5, 5];
     * [] and [6] give [6].
     */
    public static Vector<Integer> getSharedElements(Vector<Integer> vector1, Vector<Integer> vector2) {
        Vector<Integer> commonElements = new Vector<>();
        
        if (vector1 == null || vector2 == null) {
            return commonElements;
        }
        
        if (vector1.isEmpty()) {
            return new Vector<>(vector2);
        }
        if (vector2.isEmpty()) {
            return new Vector<>(vector1);
        }
        // Hashing vector1 makes each membership test a constant-time lookup instead of a scan of
        // the vector.
        HashSet<Integer> set = new HashSet<>(vector1);
        for (Integer num : vector2) {
            if (set.contains(num)) {
                commonElements.add(num);
            }
        }
        return commonElements;
    }
    
    /**
     * Tells whether the resource sits in another group, meaning a holistic application parent
     * other than groupID, that has a template row for the attribute. Example: a monitor under
     * groups 10 and 20 with groupID 10 leaves group 20 to check, and one template row with that
     * ATTRIBUTEID and ID 20 makes the count 1 and the answer true. Query failures leave the count
     * at 0, giving false.
     */
    public static boolean isMultipleGroupTemplateApplicable(int resID,int attributeID,int attribType, Integer groupID, int thresholdType) {
        // -1 means the caller did not know the type, so it is read from AM_ATTRIBUTES; an
        // attribute with no row there yields 0, and the threshold table is checked.
        if(attribType == -1) {
            attribType = getAttributeType(attributeID);
        }
        boolean isMultipleGroupTemplate = false;
        int templateCount = 0;
        Vector<Integer> groups = new Vector<>();
        ResultSet rs = null;
        String checkquery = "select HAID from AM_PARENTCHILDMAPPER, AM_HOLISTICAPPLICATION where AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID and AM_PARENTCHILDMAPPER.CHILDID="+resID;
        try{
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil:isMultipleGroupTemplateApplicable: checkquery:"+checkquery);
            rs = AMConnectionPool.executeQueryStmt(checkquery);
            while (rs.next()) {
                groups.add(rs.getInt("HAID"));
            }
        }catch(Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        String groupsList = "";
        // groupID is an Integer, so this is Vector.remove(Object) and drops the current group by
        // value; with an int argument it would remove the element at that index.
        groups.remove(groupID);
        if(groups.size()>0){
            groupsList = groups.toString().replace("[", "").replace("]", "");//concat group ids
            String templateCheckqry = "SELECT COUNT(*) FROM AM_PredefinedThreshold WHERE ATTRIBUTEID=" + attributeID + " AND ID IN (" + groupsList + ")";
            // Here the table choice depends on attribType alone; FaultUtil.ERROR_IDS is not
            // consulted.
            if ((attribType == 2 || attribType == 1)) {
                templateCheckqry = "SELECT COUNT(*) FROM AM_PredefinedAction WHERE ATTRIBUTEID=" + attributeID + " AND ID IN (" + groupsList + ")";
            }
            try {
                rs = AMConnectionPool.executeQueryStmt(templateCheckqry);
                if (rs.next()) {
                    templateCount = rs.getInt(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        }
        isMultipleGroupTemplate = !(templateCount==0);
        AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: isMultipleGroupTemplate :: "+isMultipleGroupTemplate+" Duplicate Template MG Groups :: "+groupsList);
        return isMultipleGroupTemplate;
    }
    /**
     * Deletes this attribute's template row for the group (or 0) and resource type from both
     * template tables, then its retries details. Each step runs only if the earlier ones did not
     * throw, so a failing first delete skips the action delete and the retries cleanup. Mappings
     * already written to monitors from the template stay as they are.
     */
    public static void deletePredefinedTemplate(int attributeID, int groupID, String resourceType){
        PreparedStatement ps=null;
        try
        {  
            String query = new StringBuilder("DELETE FROM AM_PredefinedThreshold WHERE ATTRIBUTEID=? AND ID=? AND RESOURCETYPE =?").toString();
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, attributeID);
            ps.setInt(2, groupID);
            ps.setString(3, resourceType);
            AMConnectionPool.executeUpdateStmt(ps);
            // The first statement is closed here because ps is reassigned next; the finally block
            // closes only the second one.
            AMConnectionPool.closePreparedStatement(ps);
            query = new StringBuilder("DELETE FROM AM_PredefinedAction WHERE ATTRIBUTEID=? AND ID=? AND RESOURCETYPE =?").toString();
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, attributeID);
            ps.setInt(2, groupID);
            ps.setString(3, resourceType);
            AMConnectionPool.executeUpdateStmt(ps);
            RetriesConfigUtil.deleteRetriesDetails((long) groupID, attributeID, true);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: deleteTemplate :: Exception occured while deleting template for ATTRIBUTE :: " + attributeID + " GROUPID :: " + groupID + " RESOURCETYPE ::" + resourceType + " Exception :: " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Main entry for saving or deleting one attribute's template. deleteConfigType
     * "deleteTemplate" drops only the template rows, "deleteMonConfig" first strips the template's
     * mappings from the covered monitors and then drops the rows, and any other value applies the
     * template. Outside "deleteTemplate" the target IDs are added to resourceIDsToSynch and each
     * is passed to AMPredefinedThresholdConfiguration.updateThreshold on a pool. One audit entry
     * is written at the end; an exception reaching the outer catch is logged and skips that entry.
     */
    public static void applyTemplateConfiguration(int groupID, String attrResourceType, JSONObject thresholdAndActionDetails, boolean isMGTemplate, boolean isMonTypeTemplate, boolean overrideConfig, String resourceType, String isSecondaryLevelAttr, String deleteConfigType, int attributeID, int attribType, Vector<Integer> resIdsinMultipleGroups, Vector<Integer> resIDsToNotApplyTemplate, String resIDsToNotApplyfromAdminStr, Vector<Integer> resourceIDsToSynch, String resIDsToSynchfromAdminStr, int thresholdType, Properties retriesConfig) {
        AuditUtil auditUtil = new AuditUtil();
        try {
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: applyTemplateConfiguration :: Inside attributeID:"+attributeID+" attribType:"+attribType+" groupID:"+groupID+" attrResourceType:"+attrResourceType+" isMGTemplate:"+isMGTemplate+" isMonTypeTemplate:"+isMonTypeTemplate+" overrideConfig:"+overrideConfig+" isSecondaryLevelAttr:"+isSecondaryLevelAttr+" deleteConfigType:"+deleteConfigType+" thresholdType :"+thresholdType);
            // Audit action ID is 216 by default, 217 when the template is deleted and 218 when
            // monitor configurations are deleted.
            int auditActionId = 216;
            String[] params={};
            // getString throws JSONException when "fromAdmin" is absent; the outer catch logs it
            // before any table has been changed.
            String fromAdmin = thresholdAndActionDetails.getString("fromAdmin");
            StringBuffer auditMessage = new StringBuffer();
            String attributeName = DBQueryUtil.getAttributeNameForAttributeIds(String.valueOf(attributeID), resourceType);
            // Template-only deletion: monitors keep the mappings they already have, and the target
            // list is never computed.
            if("deleteTemplate".equals(deleteConfigType)) {
                deletePredefinedTemplate(attributeID, groupID,resourceType);
                auditActionId = 217;
                // A nonzero groupID adds the group's display name as the third param for the
                // group-specific message keys.
                if (groupID != 0) {
                    auditMessage.append("am.audit.at.del2").
                            append(",am.audit.at.del3").
                            append(",am.audit.at.cr4");
                    checkAndAppendAuditMessage(Boolean.parseBoolean(fromAdmin), auditMessage, ",am.audit.at.cr10");
                    params = new String[] { resourceType, attributeName, DBUtil.getDisplaynameforResourceID(String.valueOf(groupID)) };
                }
                else {
                    auditMessage.append("am.audit.at.del1").
                            append(",am.audit.at.cr4");
                    checkAndAppendAuditMessage(Boolean.parseBoolean(fromAdmin), auditMessage, ",am.audit.at.cr10");
                    params = new String[] { resourceType, attributeName };
                }
            }
            else {
                Vector<Integer> resourceIDsToApply = new Vector<>();
                JSONObject resIDsNotApplied = new JSONObject();
                resourceIDsToApply = getResourceIDsToApplyForTemplate(groupID,attrResourceType,isMGTemplate,isMonTypeTemplate,overrideConfig,resourceType,isSecondaryLevelAttr, attributeID, attribType,resIdsinMultipleGroups,deleteConfigType,resIDsToNotApplyTemplate,resIDsNotApplied,thresholdType);
                String resourceNameToApply = NOT_APPLICABLE;
                // resourceNameToApply stays "-" when no target is left, which later leaves out the
                // audit keys tied to it.
                if(resourceIDsToApply.size() > 0) {
                    resourceNameToApply = DBQueryUtil.getDisplayNameFromIds(resourceIDsToApply.toString().replace("[", "").replace("]", ""));
                }
                try{
                    // On a managed server, IDs in resIDsToNotApplyfromAdminStr (comma separated
                    // and trimmed, e.g. "4, 7") are removed from the targets. A non-numeric entry
                    // throws inside this try before removeAll, so the whole filter is skipped and
                    // the list stays as computed.
                    if(EnterpriseUtil.isManagedServer() && resIDsToNotApplyfromAdminStr != null && !"".equals(resIDsToNotApplyfromAdminStr)){
                        List<String> resIDsToNotApplyfromAdmin = Arrays.asList(resIDsToNotApplyfromAdminStr.split(","));
                        Vector<Integer> resIDsToNotApply = new Vector<>();
                        for (String resIDToNotApply : resIDsToNotApplyfromAdmin) {
                            resIDsToNotApply.add(Integer.parseInt(resIDToNotApply.trim()));
                        }
                        resourceIDsToApply.removeAll(resIDsToNotApply);//Removing the resource IDs of override individual monitor config in collector for the group update from admin
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: resIDsToNotApplyfromAdmin :: Exception from Configure Alarms template changes :: GROUPID :: " + groupID + " ATTRIBUTEID :: " + attributeID + " EXCEPTION :: "+e.getMessage());
                }

                if("deleteMonConfig".equals(deleteConfigType)) {
                    if(!resourceIDsToApply.isEmpty()) {
                        // removeThresholdsforMonitor takes a map from attribute to candidate IDs.
                        // With one key, it returns the subset of resourceIDsToApply whose mapping
                        // actually used this template, and that subset replaces the targets for
                        // the synch and update steps below.
                        HashMap<Integer, Vector> thresholdMap = new HashMap<>();
                        thresholdMap.put(attributeID, resourceIDsToApply);
                        resourceIDsToApply = removeThresholdsforMonitor(resourceIDsToApply,thresholdMap,attribType,groupID, resourceType, thresholdType);
                    }
                    // On a managed server, admin-supplied IDs get the same mapping cleanup,
                    // independent of the locally computed targets.
                    if(EnterpriseUtil.isManagedServer() && resIDsToSynchfromAdminStr != null && !"".equals(resIDsToSynchfromAdminStr)){
                        Vector<Integer> resourceIDsToSynchfromAdmin = new Vector<>();
                        String[] tempresIDsToSynchfromAdmin = resIDsToSynchfromAdminStr.split(",");
                        for (String tempid : tempresIDsToSynchfromAdmin) {
                            resourceIDsToSynchfromAdmin.add(Integer.parseInt(tempid.trim()));
                        }
                        HashMap<Integer, Vector> thresholdMap = new HashMap<>();
                        thresholdMap.put(attributeID, resourceIDsToSynchfromAdmin);
                       resourceIDsToSynchfromAdmin = removeThresholdsforMonitor(resourceIDsToSynchfromAdmin,thresholdMap,attribType,groupID, resourceType, thresholdType);
                    }
                    // Template rows are deleted only after the mappings because
                    // removeThresholdsforMonitor finds the monitors to clean by matching their
                    // configuration IDs against these rows.
                    deletePredefinedTemplate(attributeID, groupID,resourceType);
                    auditActionId = 218;
                    if (groupID != 0) {
                        auditMessage.append("am.audit.at.del2").
                                append(",am.audit.at.del4").
                                append(",am.audit.at.cr4");
                        checkAndAppendAuditMessage(Boolean.parseBoolean(fromAdmin), auditMessage, ",am.audit.at.cr10");
                        checkAndAppendAuditMessage(resourceNameToApply, auditMessage, ",am.audit.at.del5");
                        String mgName = DBUtil.getDisplaynameforResourceID(String.valueOf(groupID));
                        // An empty display name falls back to a fixed label so the audit text
                        // still names the group.
                        if(mgName.equals(""))
                        {
                            mgName = "Admin Monitor group";
                        }
                        params=new String[] { resourceType, attributeName, resourceNameToApply, mgName }; 
                    }
                   else {
                        auditMessage.append("am.audit.at.del1").
                                append(",am.audit.at.cr4");
                        checkAndAppendAuditMessage(Boolean.parseBoolean(fromAdmin), auditMessage, ",am.audit.at.cr10");
                        checkAndAppendAuditMessage(resourceNameToApply, auditMessage, ",am.audit.at.del5");
                        params = new String[] { resourceType, attributeName, resourceNameToApply };
                    }
                }
                else {
                    // In the apply path the message gains one key per value that is not "-", while
                    // params keep fixed positions, so absent values appear as "-" in the audit
                    // text.
                    if (groupID != 0) {
                        auditMessage.append("am.audit.at.cr2").
                                append(",am.audit.at.cr3").
                                append(",am.audit.at.cr4");
                    }
                    else {
                        auditMessage.append("am.audit.at.cr1").
                                append(",am.audit.at.cr4");
                    }
                    // getNameForIds returns "-" when thresholdId is absent, which leaves out the
                    // cr5 key.
                    String thresholdName = getNameForIds(thresholdAndActionDetails, "thresholdId");
                    checkAndAppendAuditMessage(thresholdName, auditMessage, ",am.audit.at.cr5");
                    String profileType = NOT_APPLICABLE;
                    // The profile type is looked up only when a thresholdId was sent; otherwise it
                    // stays "-" and its key is left out.
                    if (thresholdAndActionDetails.has("thresholdId")) {
                        profileType = getProfileTypeStringforAudit(thresholdAndActionDetails.getString("thresholdId"));
                        checkAndAppendAuditMessage(profileType, auditMessage, ",am.audit.at.cr.type");
                    }
                    String criticalActions = getNameForIds(thresholdAndActionDetails, "criticalActions");
                    checkAndAppendAuditMessage(criticalActions, auditMessage, ",am.audit.at.cr6");
                    String warningActions = getNameForIds(thresholdAndActionDetails, "warningActions");
                    checkAndAppendAuditMessage(warningActions, auditMessage, ",am.audit.at.cr7");
                    String clearActions = getNameForIds(thresholdAndActionDetails, "clearActions");
                    checkAndAppendAuditMessage(clearActions, auditMessage, ",am.audit.at.cr8");
                    String criticalRetriesCount = NOT_APPLICABLE;
                    String clearRetriesCount = NOT_APPLICABLE;
                    // Retry counts are audited only for attribute type 1; a poll count that
                    // SecurityUtil.isValid rejects, or "-1", is shown as "-" and its key left out.
                    if (attribType == 1) {
                        criticalRetriesCount = SecurityUtil.isValid(retriesConfig.getProperty("criticalPollsCount")) && !("-1".equals(retriesConfig.getProperty("criticalPollsCount"))) ? retriesConfig.getProperty("criticalPollsCount") : NOT_APPLICABLE;
                        clearRetriesCount = SecurityUtil.isValid(retriesConfig.getProperty("clearPollsCount")) && !("-1".equals(retriesConfig.getProperty("clearPollsCount"))) ?  retriesConfig.getProperty("clearPollsCount") : NOT_APPLICABLE;
                        checkAndAppendAuditMessage(criticalRetriesCount, auditMessage, ",am.audit.at.cr15");
                        checkAndAppendAuditMessage(clearRetriesCount, auditMessage, ",am.audit.at.cr16");
                    } 
                    checkAndAppendAuditMessage(overrideConfig, auditMessage, ",am.audit.at.cr9");
                    checkAndAppendAuditMessage(Boolean.parseBoolean(fromAdmin), auditMessage, ",am.audit.at.cr10");
                    checkAndAppendAuditMessage(resourceNameToApply, auditMessage, ",am.audit.at.cr11");

                    // Names of monitors skipped for their own settings, read back from the JSON
                    // that removeResourceIdsToNotApply filled.
                    String existingThreshold = getNameForIds(resIDsNotApplied, "IndividualMonitorResIDs");
                    checkAndAppendAuditMessage(existingThreshold, auditMessage, ",am.audit.at.cr12");

                    // Group templates report monitors set aside for other groups' templates; type
                    // templates report monitors removed for group templates and put "0" in the
                    // group-name slot.
                    if (groupID != 0) {
                        String mgName = DBUtil.getDisplaynameforResourceID(String.valueOf(groupID));
                        if(mgName.equals(""))
                        {
                            mgName = "Admin Monitor group";
                        }
                        String multipleThreshold = getNameForIds(resIDsNotApplied, "resIdsinMultipleGroups");
                        checkAndAppendAuditMessage(multipleThreshold, auditMessage, ",am.audit.at.cr14");
                        params = new String[] { resourceType, attributeName, thresholdName, criticalActions, warningActions, clearActions, resourceNameToApply, existingThreshold, multipleThreshold, profileType, mgName, criticalRetriesCount, clearRetriesCount };
                    }
                    else {
                        String multipleThreshold = getNameForIds(resIDsNotApplied, "MonitorGroupRemovedResIDs");
                        checkAndAppendAuditMessage(multipleThreshold, auditMessage, ",am.audit.at.cr13");
                        params = new String[] { resourceType, attributeName, thresholdName, criticalActions, warningActions, clearActions, resourceNameToApply, existingThreshold, multipleThreshold, profileType, "0", criticalRetriesCount, clearRetriesCount };
                    }
                }
                // Each target gets its own task. newFixedThreadPool throws
                // IllegalArgumentException for a count below 1, which the outer catch would log
                // after any deletions above had already run.
                int threadCount = getMaxThreadCountForTemplate();
                final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(threadCount);
                
                // Collect the resource IDs the template is applied to for synch.
                if(!resourceIDsToApply.isEmpty()){
                    resourceIDsToSynch.addAll(resourceIDsToApply);
                }
                
                for (int resIDToApply : resourceIDsToApply) {
                    // resIDToApply is a fresh variable on each iteration, so each lambda captures
                    // its own ID; a failure is logged for that resource and does not stop the
                    // other tasks.
                    executor.submit(() -> {
                        try {
                            AMPredefinedThresholdConfiguration.updateThreshold(resIDToApply, groupID, attrResourceType, attributeID, overrideConfig, thresholdType);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: applyTemplateConfiguration :: Exception from Configure Alarms template changes :: GROUPID :: " + groupID + " ATTRIBUTEID :: " + attributeID + " EXCEPTION :: " + e.getMessage());
                        }
                    });
                }
                // shutdown lets submitted tasks finish but does not wait for them, so this method
                // and its audit entry can complete while updates are still running.
                executor.shutdown();
            }
            // Written for all three paths with resource ID 0L; the message keys and params are the
            // ones chosen in the branch taken.
            auditUtil.addChangestoAudit(auditActionId, 0L, auditMessage.toString(), params,System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: applyTemplateConfiguration :: Exception from Configure Alarms template changes :: GROUPID :: " + groupID + " ATTRIBUTEID :: " + attributeID + " EXCEPTION :: " + e.getMessage());
        }
    }
    
    /**
     * For one monitor leaving a group, removes the threshold and action mappings of the monitor,
     * its children and its third-level IDs that still use the group's template rows for the
     * monitor's type. Each affected attribute is added once to the caller's
     * thresholdRemovedAttributeList, which auditForRemovedTemplateForDisAssociatedMonitor reads
     * later. Returns false only when an exception reaches the outer catch; query failures are
     * logged and the method still returns true.
     */
    public static boolean removeThresholdsforDisAssociatedMonitor(int resourceID, int groupID, Vector<Integer> thresholdRemovedAttributeList) {
        try {
            Vector<Integer> resourceIdsToApply = new Vector<>();
            String resourceType = DBUtil.getMonitorTypeforResourceID(resourceID);
            ArrayList<String> resIDs = new ArrayList<>();
            // If the child lookup fails, the monitor itself is still processed along with any
            // child IDs gathered before the failure.
            try {
                resIDs = DBUtil.getChildIdsFromParentChildMapper(resourceID);
                Vector<String> thirdLevelResourceIDs = DBQueryUtil.getThirdLevelMOResourceIDs(resourceID);
                if (!thirdLevelResourceIDs.isEmpty()) {
                    resIDs.addAll(thirdLevelResourceIDs);
                }
            }
            catch (Exception e1) {
                AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: removeThresholdsforMonitor :: Exception occured while getting child monitors for MONITOR :: " + resourceID + " from MONITOR-GROUP :: " + groupID + " Exception :: " + e1.getMessage());
                e1.printStackTrace();
            }
            resIDs.add(String.valueOf(resourceID));
            String resIDsToQuery = resIDs.toString().replace("[", "").replace("]", "");
            ArrayList<String> queriesList = new ArrayList<>();
            PreparedStatement ps = null;
            // Both queries require the mapping's configuration or action ID to equal the template
            // row's, so mappings the monitor later changed on its own are kept.
            queriesList.add("SELECT DISTINCT ATM.ID,ATM.ATTRIBUTE FROM AM_ATTRIBUTETHRESHOLDMAPPER AS ATM,AM_PredefinedThreshold AS PT WHERE PT.ID=? AND ATM.ATTRIBUTE=PT.ATTRIBUTEID AND ATM.THRESHOLDCONFIGURATIONID =PT.THRESHOLDCONFIGURATIONID AND PT.RESOURCETYPE=? AND ATM.ID IN (" + resIDsToQuery + ")");
            queriesList.add("SELECT DISTINCT AAM.ID,AAM.ATTRIBUTE FROM AM_ATTRIBUTEACTIONMAPPER AS AAM,AM_PredefinedAction AS PA WHERE PA.ID=? AND AAM.ATTRIBUTE=PA.ATTRIBUTEID AND AAM.ACTIONID =PA.ACTIONID AND PA.RESOURCETYPE=? AND AAM.ID IN (" + resIDsToQuery + ")");
            HashMap<Integer, Vector> thresholdActionMap = new HashMap<>();
            ResultSet rs = null;
            for (String query : queriesList) {
                try {
                    AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: QUERIES TO CHECK MGTEMPLATE ASSOCIATION :: " + query);
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setInt(1, groupID);
                    ps.setString(2, resourceType);
                    rs = AMConnectionPool.executeQuery(ps);
                    while (rs.next()) {
                        int attributeID = rs.getInt("ATTRIBUTE");
                        int resIDTemp = rs.getInt("ID");
                        if (!thresholdRemovedAttributeList.contains(attributeID)) {
                            thresholdRemovedAttributeList.add(attributeID);
                        }
                        // Groups resource IDs by attribute: rows (5, attribute 9) and (6,
                        // attribute 9) give {9: [5, 6]}.
                        Vector<Integer> resIdsTodelete = thresholdActionMap.get(attributeID) != null ? thresholdActionMap.get(attributeID) : new Vector();
                        resIdsTodelete.add(resIDTemp);
                        thresholdActionMap.put(attributeID, resIdsTodelete);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: removeThresholdsforMonitor :: Exception occured while removing thresholds when de-associating MONITOR :: " + resourceID + " from MONITOR-GROUP :: " + groupID + " Exception :: " + e.getMessage());
                }
                finally {
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                }
                // Runs after each query with the map gathered so far, and passes thresholdType 1
                // so threshold mapping rows are deleted as well as action rows.
                removeThresholdsforMonitor(resourceIdsToApply, thresholdActionMap, -1,groupID, resourceType, 1);// Passed attribType as -1 so, we need to fetch the attribute type for the attribute ID
            }
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }
    
    /**
     * For each attribute in thresholdMaptoDelete, narrows its IDs to those whose mapping still
     * uses groupID's template row, then queues deletes of their threshold mappings (only when
     * thresholdType is 1), action mappings and action status, plus retry and consecutive-poll rows
     * for attribute types 1 and 2. It also clears the related caches, ML model and alerts. All
     * queued deletes run as one batch at the end. Returns the narrowed list of the last attribute
     * processed, or the input list when the map is empty.
     */
    public static Vector<Integer> removeThresholdsforMonitor(Vector<Integer> resourceIDsToApply, HashMap<Integer, Vector> thresholdMaptoDelete, int attribType, int groupID, String resourceType, int thresholdType) {
        ArrayList<String> deleteQueriesList = new ArrayList<>();
        AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: removeThresholdsforMonitor :"+resourceType+" resourceIDsToApply:"+resourceIDsToApply.toString() +" attribType:"+attribType+" thresholdMaptoDelete:"+thresholdMaptoDelete);
        for (Integer key : thresholdMaptoDelete.keySet()) {
            try {
                int attributeID = key;
                // The attribType argument is replaced by a lookup for each attribute, since one
                // map can hold attributes of different types.
                attribType = getAttributeType(attributeID);
                Vector<Integer> resourceIDsList = thresholdMaptoDelete.get(key);
                // Narrowing comes before any delete, so monitors with their own configuration for
                // the attribute are left untouched.
                resourceIDsToApply = getResourceIDswithTemplateApplied(resourceIDsList, attributeID, resourceType, attribType, groupID, thresholdType);
                AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: removeThresholdsforMonitor :: getResourceIDswithTemplateApplied :: " + resourceIDsToApply.toString());
                if (!resourceIDsToApply.isEmpty()) {
                    String resourceIDList = resourceIDsToApply.toString().replace("[", "").replace("]", "");
                    String thresholddelquery = "delete from AM_ATTRIBUTETHRESHOLDMAPPER where ID in (" + resourceIDList + ") and ATTRIBUTE =" + attributeID;
                    if (thresholdType == 1) {
                        deleteQueriesList.add(thresholddelquery);
                    }
                    String actiondelquery = "delete from AM_ATTRIBUTEACTIONMAPPER where ID in (" + resourceIDList + ") and ATTRIBUTE =" + attributeID;
                    deleteQueriesList.add(actiondelquery);
                    String actionStatusdelquery = "delete from AM_ATTRIBUTEACTIONSTATUS where RESOURCEID in (" + resourceIDList + ") and ATTRIBUTEID =" + attributeID;
                    deleteQueriesList.add(actionStatusdelquery);
                    // On a managed server, the threshold and action mapper deletes are also passed
                    // to addUpdateQueryToFile; the status, retry and poll deletes are not.
                    if (EnterpriseUtil.isManagedServer()) {
                        if (thresholdType == 1) {
                            EnterpriseUtil.addUpdateQueryToFile(thresholddelquery);
                        }
                        EnterpriseUtil.addUpdateQueryToFile(actiondelquery);
                    }
                    // Caches and alerts are cleared as IDs are found, before the batch runs, so a
                    // failed batch leaves the database rows in place while these in-memory entries
                    // are already gone.
                    for (int resIDToremove : resourceIDsToApply) {
                        String entity = resIDToremove + "_" + attributeID;
                        // The ML model check reads the cached threshold ID, so it runs ahead of
                        // the cache removals for the same resource and attribute. Entity keys join
                        // the two IDs: resource 5 and attribute 9 give "5_9".
                        deleteMLModelForAdaptiveIfExists(resIDToremove, attributeID);
                        Constants.removeThresholdEntry(String.valueOf(attributeID), String.valueOf(resIDToremove));
                        AMCacheHandler.removeThresholdConfiguration(entity);
                        FaultUtil.deleteAlertsForEntity(entity);
                    }
                    if (attribType == 2 || attribType == 1) {
                        String delquery = "delete from AM_RETRIES_CONFIG where RESOURCEID in (" + resourceIDList + ") and ATTRIBUTEID =" + attributeID;
                        deleteQueriesList.add(delquery);
                        String updateQuery = "delete from AM_CONSECUTIVE_POLLSDATA where RESOURCEID in (" + resourceIDList + ") and ATTRIBUTEID =" + attributeID;
                        deleteQueriesList.add(updateQuery);
                    }
                    AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: Removed ThresholdConfiguration for RESOURCEIDS :: " + resourceIDList);
                }
            }
            catch (Exception e) {
                AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: Exception occurred for removeThresholdsforMonitor key :: " + key + " :: " + thresholdMaptoDelete + " Exception ::" + e.getMessage());
                e.printStackTrace();
            }
        }
        try {
            if (!deleteQueriesList.isEmpty()) {
                // The deletes of every attribute run together in one batch; a batch failure is
                // logged, and the narrowed list is still returned.
                AMBatchStmtExecutor.executeBatch(deleteQueriesList);
            }
        }
        catch (Exception e) {
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: Failed to delete threshold entries for :: " + thresholdMaptoDelete + " Exception ::" + e.getMessage());
            e.printStackTrace();
        }
        return resourceIDsToApply;
    }
    
    /**
     * Returns the IDs from resourceIDsList whose threshold or action mapping of the attribute points
     * to the attribute's template row with ID = groupID for the type. Query errors give an empty list.
     */
    public static Vector<Integer> getResourceIDswithTemplateApplied(Vector<Integer> resourceIDsList, int attributeID, String resourceType, int attribType, int groupID, int thresholdType) {
        Vector<Integer> resourceIDstoRemove = new Vector<>();
        // Removes the brackets and spaces from the list text: [5, 6] becomes "5,6".
        String resourceIDList = resourceIDsList.toString().replace("[", "").replace("]", "").replace(", ", ",");
        // PT.ID = groupID selects the group's own template row, or the type template row when
        // groupID is 0, and the mapping must carry that row's configuration ID.
        String query = "SELECT DISTINCT (ATM.ID) FROM AM_ATTRIBUTETHRESHOLDMAPPER AS ATM,AM_PredefinedThreshold AS PT where ATM.ID IN (" + resourceIDList + ") AND ATM.ATTRIBUTE=PT.ATTRIBUTEID AND PT.ATTRIBUTEID =? AND ATM.THRESHOLDCONFIGURATIONID = PT.THRESHOLDCONFIGURATIONID AND PT.ID =" + groupID + " AND PT.RESOURCETYPE =?";
        if(attribType == 2 || attribType == 1 || attributeID == 721)//availability status uses the action mapping table and predefined action template table
        {
            query = "SELECT DISTINCT (AAM.ID) FROM AM_ATTRIBUTEACTIONMAPPER AS AAM,AM_PredefinedAction AS PA where AAM.ID IN (" + resourceIDList + ") AND AAM.ATTRIBUTE=PA.ATTRIBUTEID AND PA.ATTRIBUTEID =? AND AAM.ACTIONID = PA.ACTIONID AND PA.ID ="+ groupID +" AND PA.RESOURCETYPE =?";
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: getResourceIDswithTemplateApplied Query for attributeid :: "
                    + attributeID + " :: attribType " + attribType + " :: " + query);
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, attributeID);
            ps.setString(2, resourceType);
            rs = ps.executeQuery();
            while(rs.next()) {
                int id = rs.getInt("ID");
                resourceIDstoRemove.add(id);
            } 
        }
        catch (Exception e) {
            e.printStackTrace();
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: getResourceIDswithTemplateApplied :: Exception ::" + e.getMessage());
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return resourceIDstoRemove;
    }
    
    /**
     * Reads AM_ATTRIBUTES.TYPE for the attribute. It returns 0 when no row exists or the query
     * fails, which every caller here treats as neither type 1 nor type 2.
     */
    public static int getAttributeType(final int attributeid) {
        int attribType = 0;
        final String getAttrTypeqry = "SELECT TYPE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID =" + attributeid;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(getAttrTypeqry);
            if (rs.next()) {
                attribType = rs.getInt("TYPE");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return attribType;
    }
    
    /**
     * Single-monitor form of the check in removeResourceIdsToNotApply: true when the monitor's
     * mapping for the attribute uses a configuration that no template row of the attribute and
     * type holds. The action tables are used for attribute types 1 and 2 or when isaction is true.
     * Query failures give false.
     */
    public static boolean hasIndividualMonitorThresholdConfiguration(int resourceid, String resourceType, int attributeID, int thresholdType, Boolean isaction){
        Boolean hasConfig = false;
        String checkQuery = "SELECT DISTINCT (ATM.ID) FROM AM_ATTRIBUTETHRESHOLDMAPPER AS ATM, AM_PredefinedThreshold AS PT WHERE ATM.ID="+resourceid+" AND ATM.ATTRIBUTE = "+ attributeID+" AND ATM.ATTRIBUTE=PT.ATTRIBUTEID AND PT.RESOURCETYPE = ? AND ATM.THRESHOLDCONFIGURATIONID NOT IN (SELECT THRESHOLDCONFIGURATIONID FROM AM_PredefinedThreshold WHERE ATTRIBUTEID ="+attributeID +" AND RESOURCETYPE = ?)";
        int attribType = getAttributeType(attributeID);
        if((attribType ==2 || attribType ==1 || isaction)){  
            checkQuery = "SELECT DISTINCT (AAM.ID) FROM AM_ATTRIBUTEACTIONMAPPER AS AAM, AM_PredefinedAction AS PA WHERE AAM.ID="+resourceid+" AND AAM.ATTRIBUTE = "+attributeID+" AND AAM.ATTRIBUTE=PA.ATTRIBUTEID AND PA.RESOURCETYPE = ? AND AAM.ACTIONID NOT IN (SELECT ACTIONID FROM AM_PredefinedAction WHERE ATTRIBUTEID ="+attributeID+" AND RESOURCETYPE = ?)";
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: hasIndividualMonitorThresholdConfiguration() :checkQuery:"+checkQuery);
            ps = AMConnectionPool.getPreparedStatement(checkQuery);
            ps.setString(1, resourceType);
            ps.setString(2, resourceType);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()){
                hasConfig = true;
            }else{
                hasConfig = false;
            }
            
        }catch(Exception e){
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: hasIndividualMonitorThresholdConfiguration() :: Exception occured while executing query :: " + checkQuery);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return hasConfig;
    }
    
    /**
     * Writes one audit entry (action 219) for a newly added monitor, listing which attributes come
     * from its group template and which from its type template. Group attribute IDs are removed
     * from the type list, so with group [11, 12] and type [12, 15] only 15 is listed as
     * type-templated. Nothing is written when both lists are empty.
     */
    public static void  auditForNewMonitorTemplateAssociation(int resourceId){
        AuditUtil auditUtil = new AuditUtil();
        try {
            String resourceType = DBUtil.getMonitorTypeforResourceID(resourceId);
            String mgIDQuery = "select MO.RESOURCEID from AM_ManagedObject MO, AM_PARENTCHILDMAPPER PC where MO.RESOURCEID = PC.PARENTID and MO.TYPE='HAI' and  PC.CHILDID = " + resourceId;
            // The result is placed as it is inside the IN lists below; null is taken to mean there
            // is no group parent, and the group list stays empty.
            String mgID = DBQueryUtil.getStringResponseForQuery(mgIDQuery);
            Vector<String> mgTemplateAppliedAttributeIDs;
            if (mgID != null) {
                String mgTemplateQuery = "Select PT.ATTRIBUTEID from AM_PredefinedThreshold PT where PT.ID in (" + mgID + ") AND PT.RESOURCETYPE ='" + resourceType + "' Union Select PA.ATTRIBUTEID from AM_PredefinedAction PA where PA.ID in (" + mgID + " ) AND PA.RESOURCETYPE ='" + resourceType + "'";
                mgTemplateAppliedAttributeIDs = DBQueryUtil.getVectorResponseForQuery(mgTemplateQuery);
            }
            else {
                mgTemplateAppliedAttributeIDs = new Vector<>();
            }
            String monitorTypeTemplateQuery = "Select PT.ATTRIBUTEID from AM_PredefinedThreshold PT where PT.ID=0 AND PT.RESOURCETYPE ='" + resourceType + "' Union Select PA.ATTRIBUTEID from AM_PredefinedAction PA where PA.ID=0 AND PA.RESOURCETYPE ='" + resourceType + "'";
            Vector<String> monitorTypeTemplateAppliedAttributeIDs = DBQueryUtil.getVectorResponseForQuery(monitorTypeTemplateQuery);
            String mgTemplateAppliedAttributeNames = NOT_APPLICABLE;
            String monitorTypeTemplateAppliedAttributeNames = NOT_APPLICABLE;
            String auditMessage = "am.audit.at.nm1";
            if (mgTemplateAppliedAttributeIDs.size() > 0) {
                auditMessage += ",am.audit.at.nm2";
                // removeAll compares strings, so an ID is removed from the type list only when
                // both queries return it in the same text form.
                monitorTypeTemplateAppliedAttributeIDs.removeAll(mgTemplateAppliedAttributeIDs);
                mgTemplateAppliedAttributeNames = DBQueryUtil.getAttributeNameForAttributeIds(mgTemplateAppliedAttributeIDs.toString().replace("[", "").replace("]", ""), resourceType);
            }
            if (monitorTypeTemplateAppliedAttributeIDs.size() > 0) {
                auditMessage += ",am.audit.at.nm3";
                monitorTypeTemplateAppliedAttributeNames = DBQueryUtil.getAttributeNameForAttributeIds(monitorTypeTemplateAppliedAttributeIDs.toString().replace("[", "").replace("]", ""), resourceType);
            }
            if (mgTemplateAppliedAttributeIDs.size() > 0 || monitorTypeTemplateAppliedAttributeIDs.size() > 0) {
                String resourceDetails = DBQueryUtil.getDisplayNameFromIds(String.valueOf(resourceId));
                String[] params = { resourceType, resourceDetails, mgTemplateAppliedAttributeNames, monitorTypeTemplateAppliedAttributeNames };
                auditUtil.addChangestoAudit(219, resourceId, auditMessage, params, System.currentTimeMillis());
            }
        }
        catch (Exception e) {
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: auditForNewMonitorTemplateAssociation() :: Exception occured while adding audit entry for new monitor :: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Audits (action 219) a monitor being added to a group, listing the attributes whose mappings
     * on the monitor, its children or its third-level IDs already use the group's template rows
     * for the monitor's type. Nothing is written when no such attribute is found.
     */
    public static void auditForMonitorAssosiationInMG(int groupId,int resourceId){
        AuditUtil auditUtil = new AuditUtil();
        try{
        String resourceType = DBUtil.getResourceType(String.valueOf(resourceId));
        Vector parentId = new Vector();
		parentId.add(resourceId);
		Vector childIDs = DBUtil.getChildMonitors(parentId);
                Vector<String> thirdLevelResourceIDs = DBQueryUtil.getThirdLevelMOResourceIDs(resourceId);
                if (!thirdLevelResourceIDs.isEmpty()) {
                    childIDs.addAll(thirdLevelResourceIDs);//Include the third level child resources as well.
                }
        // Monitor 5 with children [8, 9] gives "5,8, 9" for the IN lists.
        StringBuffer resourceIDs = new StringBuffer();
        resourceIDs.append(resourceId);
        if(childIDs.size()>0) {
           resourceIDs.append(",").append(childIDs.toString().replace("[", "").replace("]", "")) ;  
        }
        String query = "select PT.ATTRIBUTEID from AM_PredefinedThreshold PT, AM_ATTRIBUTETHRESHOLDMAPPER AT where AT.ATTRIBUTE=PT.ATTRIBUTEID AND AT.THRESHOLDCONFIGURATIONID=PT.THRESHOLDCONFIGURATIONID AND PT.ID="+groupId + " AND PT.RESOURCETYPE ='"+resourceType+"' AND AT.ID in ( " + resourceIDs + " ) Union Select PA.ATTRIBUTEID from AM_PredefinedAction PA, AM_ATTRIBUTEACTIONMAPPER AA where AA.ATTRIBUTE=PA.ATTRIBUTEID AND AA.ACTIONID=PA.ACTIONID AND PA.ID="+groupId+ " AND PA.RESOURCETYPE ='"+resourceType+"' AND AA.ID in ( " + resourceIDs + " )";
	String groupTemplateConfiguredAttributeIds = DBQueryUtil.getStringResponseForQuery(query);
        String groupTemplateConfiguredAttributeNames = NOT_APPLICABLE;
        if(groupTemplateConfiguredAttributeIds != null){
            groupTemplateConfiguredAttributeNames = DBQueryUtil.getAttributeNameForAttributeIds(groupTemplateConfiguredAttributeIds, resourceType);
            
            String groupName = DBQueryUtil.getDisplayNameFromIds(String.valueOf(groupId));
            String auditMessage = "am.audit.at.mg1";
            String resourceDetails = DBQueryUtil.getDisplayNameFromIds(String.valueOf(resourceId));
            String[] params = {groupName,resourceType,resourceDetails,groupTemplateConfiguredAttributeNames};
            auditUtil.addChangestoAudit(219, resourceId, auditMessage, params,System.currentTimeMillis());
        }
        } catch(Exception e) {
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: auditForMonitorAssosiationInMG() :: Exception occured while adding audit entry for monitor association in monitor group Template  :: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Audits template removal after removeThresholdsforDisAssociatedMonitor has filled
     * thresholdRemovedAttributeList. It checks which of those attributes still have a mapping on
     * the monitor itself, such as one written by updateThreshold before this call, and if any do
     * it adds the extra key and names them. isMGDeletion chooses between the two base message
     * keys; an empty list writes nothing.
     */
    public static void  auditForRemovedTemplateForDisAssociatedMonitor(int resourceID, int groupID, Vector<Integer> thresholdRemovedAttributeList,boolean isMGDeletion){
        AuditUtil auditUtil = new AuditUtil();
        try{
            if(thresholdRemovedAttributeList.size()>0){
                String templateRemovedAttributeIds =  thresholdRemovedAttributeList.toString().replace("[", "").replace("]", "");
                String resourceType = DBUtil.getMonitorTypeforResourceID(resourceID);
                String query="select ATTRIBUTE from AM_ATTRIBUTETHRESHOLDMAPPER where ID ="+resourceID+" and ATTRIBUTE in ("+templateRemovedAttributeIds+") Union select ATTRIBUTE from AM_ATTRIBUTEACTIONMAPPER where ID = "+resourceID+" and ATTRIBUTE in ("+templateRemovedAttributeIds+")";
                String newTemplateConfiguredAttributeIds = DBQueryUtil.getStringResponseForQuery(query);
                String newTemplateConfiguredAttributeNames = NOT_APPLICABLE;
                String auditMessage= isMGDeletion?"am.audit.at.mg4":"am.audit.at.mg2";
                if(newTemplateConfiguredAttributeIds != null){
                    auditMessage += ",am.audit.at.mg3";
                    newTemplateConfiguredAttributeNames = DBQueryUtil.getAttributeNameForAttributeIds(newTemplateConfiguredAttributeIds, resourceType);
                }
                String groupName = DBQueryUtil.getDisplayNameFromIds(String.valueOf(groupID));
                String resourceDetails = DBQueryUtil.getDisplayNameFromIds(String.valueOf(resourceID));
                String templateRemovedAttributeNames = DBQueryUtil.getAttributeNameForAttributeIds(templateRemovedAttributeIds, resourceType);
                String[] params = {groupName,resourceType,resourceDetails,templateRemovedAttributeNames,newTemplateConfiguredAttributeNames};
                auditUtil.addChangestoAudit(219, resourceID, auditMessage, params,System.currentTimeMillis());
            }
        }
        catch(Exception e){
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: auditForRemovedTemplateForDisAssociatedMonitor() :: Exception occured while adding audit entry when monitor group Template is removed for that monitor :: " + e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Audits (action 219) a child row added to or removed from a parent, listing every attribute
     * with a threshold or action mapping on the child. The resource type is the parent's, and the
     * parent's name is looked up only for a positive parentIDforChildMO. Nothing is written when
     * the child has no mapping.
     */
    public static void auditForNewRowTemplateAssociationOrDeletion(int childResourceID , int parentIDforChildMO, boolean isAddition){
        AuditUtil auditUtil = new AuditUtil();
        try{
            String resourceType;
            String parentResourceName;
            String query = "select ATTRIBUTE from AM_ATTRIBUTETHRESHOLDMAPPER where ID ="+childResourceID+" Union select ATTRIBUTE from AM_ATTRIBUTEACTIONMAPPER where ID ="+childResourceID;
            String newTemplateConfiguredAttributeIds = DBQueryUtil.getStringResponseForQuery(query);
            if(newTemplateConfiguredAttributeIds != null){
                resourceType = DBUtil.getResourceType(String.valueOf(parentIDforChildMO));
                String newTemplateConfiguredAttributeNames = DBQueryUtil.getAttributeNameForAttributeIds(newTemplateConfiguredAttributeIds, resourceType);
                parentResourceName = NOT_APPLICABLE;
                if(parentIDforChildMO > 0){
                    parentResourceName = DBQueryUtil.getDisplayNameFromIds(String.valueOf(parentIDforChildMO));
                }
                String childResourceName = DBQueryUtil.getDisplayNameFromIds(String.valueOf(childResourceID));
                String auditMessage = "am.audit.at.new.row";
                if(!isAddition){
                    auditMessage = "am.audit.at.delete.row";
                }
                String [] params = {resourceType,parentResourceName,childResourceName,newTemplateConfiguredAttributeNames};
                auditUtil.addChangestoAudit(219, childResourceID, auditMessage, params,System.currentTimeMillis());
            }
        }
        catch(Exception e){
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: auditForNewRowTemplateAssociationOrDeletion() :: Exception occured while dd audit entry for new row Template association or deletion :: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Turns the ID string under jsonKey into audit text: "thresholdId" gives a threshold name,
     * keys containing "Actions" give action names, and other keys give resource display names. A
     * null lookup falls back to the raw string, and a missing key or any exception gives "-",
     * which drops the related audit key.
     */
    private static String getNameForIds(final JSONObject obj, final String jsonKey) {
        try {
            if (!obj.has(jsonKey)) {
                return NOT_APPLICABLE;
            }
            String toReturn = null;
            if ("thresholdId".equalsIgnoreCase(jsonKey)) {
                toReturn = DBUtil.returnThresholdName(Long.parseLong(obj.getString(jsonKey)));
            }else if(jsonKey.contains("Actions")){
                toReturn = DBQueryUtil.getActionNameForActionIds(obj.getString(jsonKey));
            } else {
                toReturn = DBQueryUtil.getDisplayNameFromIds(obj.getString(jsonKey));
            }
            if (toReturn == null) {
                toReturn = obj.getString(jsonKey);
            }
            return toReturn;
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: getNameForIds() :: Exception occured while getting name :: "+e.getMessage());
            e.printStackTrace();
            return NOT_APPLICABLE;
        }
    }
    
    /**
     * Labels a threshold profile for the audit. "Newfalse" and "Newtrue" are reported as Standard
     * without parsing; numeric IDs are tested against the adaptive kinds in order, the first match
     * wins, and Standard remains when none match. A non-numeric value returns an empty string,
     * which, unlike "-", still lets the caller append the type key.
     */
    public static String getProfileTypeStringforAudit(String profileIDStr){
        String type = "Standard";
        if("Newfalse".equals(profileIDStr) || "Newtrue".equals(profileIDStr)) {
            return type;
        }
        try {
            int profileID = Integer.parseInt(profileIDStr);
            if(AMAdaptiveThresholdApplier.isAdaptiveMLProfile(profileID)) {
                type = "Auto Adaptive";
            } else if(AMAdaptiveThresholdApplier.isCustomExpAdaptiveProfile(profileID)) {
                type = "Manual Adaptive - Custom";
            } else if(AMAdaptiveThresholdApplier.isAdaptiveProfile(profileID)) {
                type = "Manual Adaptive - Baseline";
            }
        } catch(Exception e) {
            AMLog.debug("ThresholdAssociationUtil :: getProfileTypeStringforAudit :: Exception for value '" + profileIDStr + "' :: Msg : "+e.getMessage());
            type ="";
        }
        return type;
    }
    
    public static void checkAndAppendAuditMessage(boolean condition, StringBuffer auditMessage, String auditKey) {
        if (condition) {
            auditMessage.append(auditKey);
        }
    }
    
    /**
     * Appends auditKey unless the value is the "-" placeholder, compared ignoring case; a null
     * value does not equal "-", so the key is appended for it.
     */
    public static void checkAndAppendAuditMessage(String valueNeedToCheck, StringBuffer auditMessage, String auditKey) {
        if (!("-".equalsIgnoreCase(valueNeedToCheck))) {
            auditMessage.append(auditKey);
        }
    }
    
    
    /**
     * Removes a whole group's templates. For each monitor that
     * ParentChildRelationalUtil.getAllChildMapper returns, it removes the mappings tied to the
     * group's template, deletes the monitor's link to this group, re-evaluates it through
     * updateThreshold(resourceId, 0) and audits the result. It then deletes every template row of
     * the group across all attributes and resource types.
     */
    public static void removeThresholdsforDisAssociatedMonitor(String groupId)
    {
	try{
	    Long groupID = AMSecurityUtil.parseLong(groupId);
	    Vector<String> resourceIds = new Vector<String>();
	    ParentChildRelationalUtil.getAllChildMapper(resourceIds, groupId,false);
	    for (Iterator<String> itr = resourceIds.iterator(); itr.hasNext();) {
		int resourceId = Integer.parseInt(itr.next());
		Vector<Integer> thresholdRemovedAttributeList = new Vector<Integer>();
		removeThresholdsforDisAssociatedMonitor(resourceId, Integer.parseInt(groupId), thresholdRemovedAttributeList);
		// Unlinking and updateThreshold run before the audit, so the audit's follow-up query sees
		// whatever configuration the monitor has after both steps.
		AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID="+groupID+" AND CHILDID="+resourceId);
		AMPredefinedThresholdConfiguration.updateThreshold(resourceId,0);
		auditForRemovedTemplateForDisAssociatedMonitor(resourceId, Integer.parseInt(groupId), thresholdRemovedAttributeList,true);
	    }
	    //We would also need to cleanup the threshold group and actiongroup template entries
	    AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PredefinedThreshold WHERE ID="+groupID);
	    // Template rows go last because the per-monitor removal above finds mappings by matching
	    // them against these rows.
	    AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PredefinedAction WHERE ID="+groupID);
	} catch(Exception e) {
	    e.printStackTrace();
	    AMLog.debug("ThresholdAssociationUtil :: removeThresholdsforDisAssociatedMonitor() | Error while removing template for the group :: " + groupId + ". Error message is : "+e.getMessage());
	}
    }
        
    /**
     * Pool size for applying templates: 10 unless the global config "AM.Template.Thread.Max.Count"
     * is set; a value that fails to parse is logged and 10 is kept.
     */
    private static Integer getMaxThreadCountForTemplate() {
        int threadCount = 10;
        try {
            if (DBUtil.hasGlobalConfigValue("AM.Template.Thread.Max.Count")) {
                threadCount = Integer.parseInt(DBUtil.getGlobalConfigValue("AM.Template.Thread.Max.Count"));
            }
        } catch (Exception ex) {
            AMLog.debug("ThresholdAssociationUtil :: getMaxThreadCount() :: Error while fetching the thread max count. Error message is : " + ex.getMessage());
            ex.printStackTrace();
        }
        return threadCount;
    }
        
    /**
     * Deletes the anomaly model of a resource and attribute when the cached threshold profile
     * passes isAdaptiveProfile and a model exists; a missing cache entry becomes -1 before that
     * check.
     */
    public static void deleteMLModelForAdaptiveIfExists(long resourceid, long attributeID) {
        String thresholdIDStr = AMCacheHandler.getThresholdId(String.valueOf(resourceid), String.valueOf(attributeID));
        int thresholdId = Integer.parseInt( ( thresholdIDStr == null ? "-1" : thresholdIDStr ) );
        AnomalyAPIImpl apiObj = AnomalyAPIImpl.getInstance();
        if (AMAdaptiveThresholdApplier.isAdaptiveProfile(thresholdId)) {
            if(apiObj.isModelExistForResource(resourceid, attributeID, true)){
                apiObj.deleteAnomaly(resourceid, attributeID);
            }
        }
    }

    /**
     * Keeps the anomaly model in step with a profile change: a profile for which
     * isAdaptiveMLProfile is true gets a model created if none exists, and any other profile has
     * an existing model deleted.
     */
    public static void handleMLModelForProfileChange(int thresholdID, long resourceid, long attributeID) {
        AnomalyAPIImpl anomalyApi = AnomalyAPIImpl.getInstance();
        if (AMAdaptiveThresholdApplier.isAdaptiveMLProfile(thresholdID)) {
            if (!anomalyApi.isModelExistForResource(resourceid, attributeID, true)) {
                anomalyApi.addAnomalyDetailsForUnivariate(resourceid, attributeID, "-1");
            }
        }
        else {
            if (anomalyApi.isModelExistForResource(resourceid, attributeID, true)) {
                anomalyApi.deleteAnomaly(resourceid, attributeID);
            }
        }
    }
    
    /**
     * Removes an admin-pushed group template from the listed monitors and the monitors
     * getAllChildwithParentMonitors adds for each, then drops the group's template rows. For each
     * monitor the removal is audited before updateThreshold re-evaluates it, and
     * auditForNewMonitorTemplateAssociation then records the templates that apply afterwards. An
     * ID that Integer.parseInt rejects stops the remaining work, and the error is logged.
     */
    public static void deleteAdminMGTemplateConfigurations(String mgResourceID, JSONArray resourceList)
    {
        try {
            Vector<String> resourceIds = new Vector<>();
            for (int i = 0; i < resourceList.length(); i++) {
                ParentChildRelationalUtil.getAllChildwithParentMonitors(resourceIds, resourceList.getString(i));
                resourceIds.add(resourceList.getString(i));
            }
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: deleteAdminMGTemplateConfigurations() | Monitor Group Template Deletion for Monitor's :: " + resourceIds + " from Monitor Group :: " + mgResourceID);
            for (String resID : resourceIds) {
                int resourceId = Integer.parseInt(resID);
                Vector<Integer> thresholdRemovedAttributeList = new Vector<Integer>();
                ThresholdAssociationUtil.removeThresholdsforDisAssociatedMonitor(resourceId, Integer.parseInt(mgResourceID), thresholdRemovedAttributeList);
                ThresholdAssociationUtil.auditForRemovedTemplateForDisAssociatedMonitor(resourceId, Integer.parseInt(mgResourceID), thresholdRemovedAttributeList, true);
                AMPredefinedThresholdConfiguration.updateThreshold(resourceId, 0);
                ThresholdAssociationUtil.auditForNewMonitorTemplateAssociation(resourceId);
            }
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PredefinedThreshold WHERE ID = " + Integer.parseInt(mgResourceID));
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PredefinedAction WHERE ID = " + Integer.parseInt(mgResourceID));
        }
        catch (Exception e) {
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: deleteAdminMGTemplateConfigurations() | Error while removing template for the group :: " + mgResourceID + ". Error message is : " + e.getMessage());
            e.printStackTrace();
        }
    }
    
}
