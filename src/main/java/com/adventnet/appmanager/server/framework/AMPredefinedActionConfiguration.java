/*
 * Attaches the predefined default actions of a monitor type to individual resources. For each
 * resource, applyPredefinedActions looks up its monitor type and reads the predefined action rows
 * (ID 0) for that type whose attribute is linked to the resource in AM_RCAMAPPER. It collects each
 * row as a map keyed resourceid, attributeid, severity and actionid.
 * insertPredefinedConfigurations turns those maps into delete-then-insert SQL for
 * AM_ATTRIBUTEACTIONMAPPER and AM_ATTRIBUTEACTIONSTATUS and runs them as one batch. On a managed
 * server the statements are also passed to EnterpriseUtil.addUpdateQueryToFile.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.apm.fault.actions.util.ActionsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class AMPredefinedActionConfiguration {

	/**
	 * A null or empty vector does nothing. A resource with no monitor type is skipped. A failing
	 * query for one resource is logged and the loop goes on, so rows already gathered are still
	 * inserted. A non-numeric id fails in parseInt outside the inner try, which jumps to the outer
	 * catch, so nothing at all is inserted.
	 */
	public static void  applyPredefinedActions(Vector<String> resourceIds) {
		if(resourceIds!=null && !resourceIds.isEmpty()){
			ResultSet rs=null;
			PreparedStatement ps=null;
			ArrayList<HashMap<String,Integer>> actionConfg=new ArrayList<HashMap<String,Integer>>();
			try{
				String monitorType=null;
				// The attribute may match either the parent or the child side of a mapper row.
				// DISTINCT covers all three selected columns, so a row reached through several
				// mapper entries appears once.
				String query="SELECT distinct(PA.ATTRIBUTEID),PA.SEVERITY,PA.ACTIONID FROM AM_PredefinedAction PA JOIN AM_RCAMAPPER RM ON PA.ATTRIBUTEID = RM.PARENT_RESOURCEATTRIBUTEMAPPERID " +
						"OR PA.ATTRIBUTEID = RM.CHILD_RESOURCEATTRIBUTEMAPPERID "+
						"WHERE PA.ID = 0 AND PA.RESOURCETYPE=? AND (RM.PARENTRESOURCEID=? OR RM.CHILDRESOURCEID=?)";
				HashMap<String,Integer> actions=null;
				for (String resID : resourceIds) {
					monitorType= DBUtil.getMonitorTypeforResourceID(Integer.parseInt(resID));
					if(monitorType==null){
						continue;
					}
					try{
						ps=AMConnectionPool.getPreparedStatement(query);
						ps.setString(1, monitorType);
						ps.setLong(2, Long.valueOf(resID));
						ps.setLong(3, Long.valueOf(resID));
						rs=AMConnectionPool.executeQuery(ps);
						while(rs.next()){
							// A fresh map per row is needed because the list keeps references, and
							// reusing one map would make every entry equal to the last row.
							actions=new HashMap<String,Integer>();
							actions.put("resourceid",Integer.parseInt(resID));
							actions.put("attributeid",rs.getInt("ATTRIBUTEID"));
							actions.put("severity",rs.getInt("SEVERITY"));
							actions.put("actionid",rs.getInt("ACTIONID"));
							
							actionConfg.add(actions);
						}
					}catch(Exception e){
						AMLog.logAlarmTemplateInfo("AMPredefinedActionConfiguration :: applyPredefinedActions() :: "+
								"Error while applying the predefined action details. Error message :: "+e.getMessage()); 
						e.printStackTrace();
					}finally{
						AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
					}
				}
				// Both the thresholdType and the forwarded attributeID are -1, so every collected
				// row is processed.
				insertPredefinedConfigurations(actionConfg, -1);
			}catch(Exception e){
				AMLog.logAlarmTemplateInfo("AMPredefinedActionConfiguration :: applyPredefinedActions() :: "+
						"Error while applying the predefined action details. Error message :: "+e.getMessage());
				e.printStackTrace();
			}
		}
	}
		
			/*Will delete from AM_ATTRIBUTEACTIONMAPPER and AM_ATTRIBUTEACTIONSTATUS and re-insert with fresh configs
			 */
		public static void insertPredefinedConfigurations(ArrayList<HashMap<String,Integer>> actionsList,int thresholdType) {
			// Passes -1 as attributeID, so no entry is filtered out by attribute.
			insertPredefinedConfigurations(actionsList,-1,thresholdType);
		}

		/**
		 * An entry missing any of the four keys fails when unboxed, before the inner try, and the
		 * outer catch then drops the whole batch. Deletes for a resource/attribute pair are queued
		 * only the first time that pair appears and before its first insert. Several actions on
		 * the same pair therefore all survive.
		 */
		public static void insertPredefinedConfigurations(ArrayList<HashMap<String,Integer>> actionsList,int attributeID,int thresholdType) {
			try{
			// These hold the "res#attr" and "res#attr#severity" keys already handled; contains is
			// a linear scan.
			Vector<String> resIDAttributeIDs=new Vector();
			Vector<String> resIDAttrIdSeverityIDs=new Vector();
			ArrayList<String> aListQueries=new ArrayList<String>();
			for(int i=0;i<actionsList.size();i++){
			HashMap<String,Integer> actions=actionsList.get(i);
			int resId=actions.get("resourceid");
			int attrbId=actions.get("attributeid");
			int severity=actions.get("severity");
			int actionID=actions.get("actionid");
				boolean isCentralAction = true;
				
				if (attributeID!=-1 && attrbId != attributeID) {//skip attributes other than the requested one
					continue;
				}
				if(EnterpriseUtil.isManagedServer())//if sync enabled skip inserting configs of disabled actions at Admin server
				{
					// Only action ids from 10000 to 9999999 are checked. If the id is not among
					// the sync-enabled action types, it is not inserted locally but is still
					// written to the update file at the insert step below.
					if(actionID >=10000 && actionID < 10000000){
						
						String[] stringArray ={Integer.toString(actions.get("actionid"))} ;
						List<String> adminActionID = DBUtil.getSpecificActionIds(stringArray,ActionsUtil.getSyncEnabledActionTypes());
    					if(adminActionID.isEmpty()){
    						isCentralAction = false;
    					}
					}
				}
			boolean isHealthID=AMAttributesCache.isHealthAttribute(attrbId) || AMAttributesCache.isSecondaryLevelHealthAttribute(attrbId);
			boolean  isAvailabilityID=AttributesGlobalCache.isAvailabilityId(attrbId) || AMAttributesCache.isSecondaryLevelAvailAttribute(attrbId);

			// Example: resource 5, attribute 700, severity 1 gives the keys "5#700" and "5#700#1".
			String residAttributeIdPair=String.valueOf(resId)+"#"+String.valueOf(attrbId);
			String resAttriSeveritypair=String.valueOf(resId)+"#"+String.valueOf(attrbId)+"#"+String.valueOf(severity);
			
				try {
					if(!resIDAttributeIDs.contains(residAttributeIdPair)){
			         resIDAttributeIDs.add(residAttributeIdPair);
					String queryDeleteAttributeActionMapper=new StringBuilder("delete from AM_ATTRIBUTEACTIONMAPPER where ID=").append(resId)
					                                          .append(" and ATTRIBUTE=").append(attrbId).toString();
					aListQueries.add(queryDeleteAttributeActionMapper);
					if(EnterpriseUtil.isManagedServer()){
					 EnterpriseUtil.addUpdateQueryToFile(queryDeleteAttributeActionMapper);
					}
					if(isHealthID || isAvailabilityID){//delete priority level associated with primary attribute
					String queryToDeleteActionStatus = "delete from AM_ATTRIBUTEACTIONSTATUS where RESOURCEID="+resId+" AND ATTRIBUTEID="+attrbId;
					aListQueries.add(queryToDeleteActionStatus);
						if(EnterpriseUtil.isManagedServer()){//also record the delete query on a managed server
							 EnterpriseUtil.addUpdateQueryToFile(queryToDeleteActionStatus);
							}
					}

					}
				
			
				String insertQuery=new StringBuilder("insert into AM_ATTRIBUTEACTIONMAPPER (ID,ATTRIBUTE,SEVERITY,ACTIONID) values (")
				.append(resId).append(",").append(attrbId).append(",").append(actions.get("severity")).append(",")
				.append(actions.get("actionid")).append(")").toString();

				 if (isCentralAction) {//don't add disabled actions at Central
					aListQueries.add(insertQuery);
				 } 
				 if(EnterpriseUtil.isManagedServer() && actionID >=10000 && actionID < 10000000){//if sync is enabled agent will insert configs of disabled actions
					   EnterpriseUtil.addUpdateQueryToFile(insertQuery);
					   }
						
						// Example: a health attribute with severity 4 gets a status row with
						// ACTIONTRIGGEREDCOUNT 0, while an availability attribute with severity 4
						// gets none. Each resource/attribute/severity triple is inserted at most
						// once.
						if ((isHealthID && (severity==1 || severity==4))||(isAvailabilityID && severity==1)) { //insert default priority level only for these severities
							if(!resIDAttrIdSeverityIDs.contains(resAttriSeveritypair)){
							resIDAttrIdSeverityIDs.add(resAttriSeveritypair);

							String insertActionStatusQuery=new StringBuilder("INSERT INTO AM_ATTRIBUTEACTIONSTATUS (RESOURCEID, ATTRIBUTEID, SEVERITY, ACTIONTRIGGEREDCOUNT) VALUES (")
							.append(resId).append(",").append(attrbId).append(",").append(actions.get("severity")).append(",0")
							.append(")").toString();
							if (isCentralAction) {
								aListQueries.add(insertActionStatusQuery);
							 }
							 if(EnterpriseUtil.isManagedServer() && actionID >=10000 && actionID < 10000000){//if sync is enabled agent will insert priority level of disabled actions
								   EnterpriseUtil.addUpdateQueryToFile(insertActionStatusQuery);

								   }
						}
						}
						
				
				}catch(Exception e){
					AMLog.logAlarmTemplateInfo("AMPredefinedThreshold: insertPredefinedConfigurations: "+
							"Error in performing operation for resourceid:"+resId+" attributeid:"+attrbId+" severity:"+severity+" actionid:"+actionID);
					e.printStackTrace();
				}
			}

		// When every entry was filtered or failed, no batch is run.
		if(aListQueries.size()==0)
		{
			return;
		}
		AMBatchStmtExecutor.executeBatch(aListQueries);
		}catch(Exception ex)
		{
		AMLog.logAlarmTemplateInfo("AMPredefinedThreshold: insertPredefinedConfigurations: "+
			"Error in inserting predefined actions at monitor level for actionsList:"+actionsList);
			ex.printStackTrace();
}
}
	
	
	public static void applyPredefinedActions(int resourceId){
		if(resourceId > 0){
			Vector<String> resIdsVec=new Vector<String>();
			resIdsVec.add(Integer.toString(resourceId));
			applyPredefinedActions(resIdsVec);
		}
	}
}
