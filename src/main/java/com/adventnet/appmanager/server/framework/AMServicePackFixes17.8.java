package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class AMServicePackFixes17 {

	/**
	 * Runs only on the admin server and only while am.admin.ticket.action.migration is absent; it
	 * moves profiles of types 6, 17 and 19 to new IDs in every table that refers to them.
	 */
	public void idMigrationforTicketActionsCreatedinAdmin(){
		Statement ps = null;
		try{
			if(EnterpriseUtil.isAdminServer() && !DBUtil.hasGlobalConfigValue("am.admin.ticket.action.migration")) {		//NO I18N
				// Descending order fixes the pairing: the highest old ID receives the first new
				// ID.
				String query = "SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE IN (6,17,19) ORDER BY ID DESC";		//NO I18N
				ResultSet rs = null,rs1 = null;
				PreparedStatement ps1 = null;		
				ps = AMConnectionPool.getConnection().createStatement();
				try{

					rs = AMConnectionPool.executeQueryStmt(query);
					rs1 = AMConnectionPool.executeQueryStmt("SELECT CONSTRAINT_NAME from INFORMATION_SCHEMA.TABLE_CONSTRAINTS where TABLE_NAME='TicketProfileRequesterMapping' AND CONSTRAINT_TYPE = 'FOREIGN KEY'"); //No I18N
					int newMax = -1;  
					// The foreign key from TicketProfileRequesterMapping is dropped before any ID
					// changes, because rewriting AM_ACTIONPROFILE.ID while mapping rows still hold
					// the old value would break it; it is added back after the updates. PostgreSQL
					// uses a fixed constraint name, other databases take the first name found, and
					// if none is found nothing is dropped.
					if(DBQueryUtil.isPgsql()){
						ps.addBatch("ALTER TABLE TicketProfileRequesterMapping DROP CONSTRAINT ticketprofilerequestermapping_profileid_fkey "); //No I18N
					}else {
						if(rs1.next()){
							ps.addBatch("ALTER TABLE TicketProfileRequesterMapping DROP CONSTRAINT "+rs1.getString("CONSTRAINT_NAME")); //No I18N
						}
					}
					while(rs.next()){
						int oldId = rs.getInt("ID");			//NO I18N
						if(newMax == -1){	
							// The first new ID is taken once and then incremented, never below
							// 10000. If the incremented ID is 523, profiles get 10000, 10001, ...;
							// if it is 12000, they get 12000, 12001, ...
							newMax = DBQueryUtil.getIncrementedID("ID", "AM_ACTIONPROFILE"); 		//NO I18N
							if(newMax < 10000){
								newMax = 10000;
							}
						}else{
							newMax++;
						}
						// These statements are only queued; nothing runs until executeBatch, and
						// the batch runs in queue order: drop the constraint, update every
						// referencing table, re-add the constraint.
						ps.addBatch("UPDATE AM_ACTIONPROFILE SET ID ="+newMax+" WHERE ID ="+oldId);			//NO I18N
						ps.addBatch("UPDATE AM_SDESK_TICKET_DETAILS SET ID ="+newMax+" WHERE ID ="+oldId);	//NO I18N
						ps.addBatch("UPDATE AM_EMAILACTION SET ID ="+newMax+" WHERE ID ="+oldId);			//NO I18N
						ps.addBatch("UPDATE AM_PredefinedAction SET ACTIONID ="+newMax+" WHERE ACTIONID ="+oldId);		//NO I18N
						ps.addBatch("UPDATE AM_ATTRIBUTEACTIONMAPPER SET ACTIONID ="+newMax+" WHERE ACTIONID ="+oldId);	//NO I18N
						ps.addBatch("UPDATE AM_ACTION_BUSINESSHOURMAPPER SET ACTIONID ="+newMax+" WHERE ACTIONID ="+oldId);		//NO I18N
						ps.addBatch("UPDATE SDP_WORKORDERID SET ACTIONID ="+newMax+" WHERE ACTIONID ="+oldId);			//NO I18N
						ps.addBatch("UPDATE TicketProfileRequesterMapping SET PROFILEID ="+newMax+" WHERE PROFILEID ="+oldId);				//NO I18N
					}
					ps.addBatch("ALTER TABLE TicketProfileRequesterMapping ADD FOREIGN KEY(PROFILEID) REFERENCES AM_ACTIONPROFILE(ID) ON DELETE CASCADE");	//NO I18N
				}catch (Exception ex){
					ex.printStackTrace();
				}finally {
					AMConnectionPool.closeResultSet(rs);
					AMConnectionPool.closeStatement(rs1);
				}

				DBUtil.insertIntoGlobalConfig("am.admin.ticket.action.migration","true");		//NO I18N
				ps.executeBatch();
			}
		}catch(Exception e) {
			AMLog.debug("AMServicePackFixes17 :: idMigrationforTicketActionsCreatedinAdmin() :: Exception occurred while updating the Ticket Action ID in the Admin server. Error Message: "+e.getMessage());
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(ps);
		}	
	}

	private void insertUserScopeForMonitorWriteOperation() {
		try{
			if(PluginUtil.isPlugin()) {
				if(!DBUtil.hasGlobalConfigValue("am.user.scope.monitor.write")) {
					// The flag is written after both inserts, so a failing insert leaves it unset
					// and the step runs again next start.
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.Monitors.WRITE')");		// NO I18N
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginDelAdmin', 'AppManager.Monitors.WRITE')");		// NO I18N
					DBUtil.insertIntoGlobalConfig("am.user.scope.monitor.write","true");		// NO I18N
				}
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: insertUserScopeForMonitorWriteOperation() :: Exception occurred while inserting user scope mapping for Plugin user role. Error Message: "+e.getMessage());
			e.printStackTrace();
		}			
	}

	private static void updateFloatAttributeTypeForAPICustomAttributes() {
		try{
			// Fresh installations only record the flag; existing ones run the update once and then
			// record it.
			if(NmsUtil.isFreshStart()){
				DBUtil.checkAndInsertGlobalConfigValue("am.web.customAttribute.float.update", "true"); 	//NO I18N
			} else if(!DBUtil.hasGlobalConfigValue("am.web.customAttribute.float.update")) {
				String updateQuery = "UPDATE AM_ATTRIBUTES set TYPE=7 where ATTRIBUTEID in (SELECT AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER,AM_ATTRIBUTES where AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID and AM_ATTRIBUTES.RESOURCETYPE IN ('RESTAPIMonitor', 'RESTAPISequence_REST API Step_ROW', 'Web_Service_Operation') and AM_ATTRIBUTES.TYPE=4)";
				AMConnectionPool.executeUpdateStmt(updateQuery);
				DBUtil.insertIntoGlobalConfig("am.web.customAttribute.float.update", "true");
			}
		}catch (Exception ex) {
			AMLog.debug("AMServicePackFixes17 :: updateFloatAttributeTypeForAPICustomAttributes() :: Exception occurred while updating the attribute type for API custom attributes. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
	}

	
	/**
	 * Do the data migration to support IBMi SSL.
	 *
	 */
	public void ibmiSSLSupportMigration() {
		// The admin server skips this entirely and never writes the flag.
		if(EnterpriseUtil.isAdminServer()) {
			return;
		}
		if(NmsUtil.isFreshStart()){
			try{
				DBUtil.insertIntoGlobalConfig("am.ibmi.ssl.migration.completed", "true");
			}catch(Exception e){
				AMLog.debug("AMServicePackFixes17 :: ibmiSSLSupportMigration :: Exception while inserting am.ibmi.ssl.migration.completed key in am_globalconfig :: "+e.getMessage());
				e.printStackTrace();
			}
		} else if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.ibmi.ssl.migration.completed")) {
			// Adds one row per distinct iSeries resource with 0 in the second column; the flag is
			// set only if this insert succeeds.
			String ibmiMigrateQuery="INSERT INTO AM_IBMI_ARGS SELECT DISTINCT(RESOURCEID),0 FROM AM_ManagedObject WHERE TYPE='AS400/iSeries'";
			try{
				AMConnectionPool.executeUpdateStmt(ibmiMigrateQuery);
				DBUtil.insertIntoGlobalConfig("am.ibmi.ssl.migration.completed", "true");
			}catch(Exception e){
				AMLog.debug("AMServicePackFixes17 :: ibmiSSLSupportMigration :: Exception while IBMi SSL migration :: "+e.getMessage());
				e.printStackTrace();
			}
		}
	}

	public void insertEntriesForIBMIServerDiskUtilisationAttribute() {
		AMLog.debug("AMServicePackFixes17 :: Getting into insertEntriesForIBMIServerDiskUtilisationAttribute()");
		if(NmsUtil.isFreshStart()) {
			DBUtil.checkAndInsertGlobalConfigValue("am.ibmi.existing.disk.attribute.update", "true"); 	//NO I18N
		}
		else if(!DBUtil.hasGlobalConfigValue("am.ibmi.existing.disk.attribute.update")) {
			List<Long> ibmiResourceIdList = getIbmiServersList();
			AMLog.debug("Already existing IBMi resourcelist => "+ibmiResourceIdList);
			List<String> updateQueriesList = new ArrayList<>();
			// With no iSeries servers the flag is not written, so this check repeats at every
			// start.
			if(ibmiResourceIdList.size() > 0) {
				// List.toString gives "[1, 2, 3]"; stripping the brackets and the spaces yields
				// "1,2,3" for the IN clauses.
				String resIds=ibmiResourceIdList.toString();  
				resIds=resIds.substring(1,resIds.length()-1).replaceAll(", ", ",");  		//NO I18N
				try {
					String amRcaMapperInsertQuery = "insert into AM_RCAMAPPER select RESOURCEID,2702,RESOURCEID,2870 from AM_ManagedObject where RESOURCEID in ("+resIds+")";
					String amAttributeThresholdMapperUpdateQuery = "update AM_ATTRIBUTETHRESHOLDMAPPER set ATTRIBUTE=2870 where ID in ("+resIds+") and ATTRIBUTE=711";
					String amConsecutivePollsDataUpdateQuery = "update AM_CONSECUTIVE_POLLSDATA set ATTRIBUTEID=2870 where RESOURCEID in ("+resIds+") and ATTRIBUTEID=711";
					String amAnomalyResourceAttributeMapperUpdateQuery = "update AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER set ATTRIBUTEID=2870 where RESOURCEID in ("+resIds+") and ATTRIBUTEID=711";
					String amAnomalyThresholdMapperUpdateQuery = "update AM_ANOMALYTHRESHOLDMAPPER set ATTRIBUTEID=2870 where ID in ("+resIds+") and ATTRIBUTEID=711";
					String amAttributeActionMapperUpdateQuery = "update AM_ATTRIBUTEACTIONMAPPER set ATTRIBUTE=2870 where ID in ("+resIds+") and ATTRIBUTE=711";
					String amAttributeActionStatusUpdateQuery = "update AM_ATTRIBUTEACTIONSTATUS set ATTRIBUTEID=2870 where RESOURCEID in ("+resIds+") and ATTRIBUTEID=711";

					// The admin server gets only the three updates below; the RCA insert and the
					// other four tables are changed only on other servers.
					if(!EnterpriseUtil.isAdminServer()) {
						updateQueriesList.add(amRcaMapperInsertQuery);
						updateQueriesList.add(amConsecutivePollsDataUpdateQuery);
						updateQueriesList.add(amAnomalyThresholdMapperUpdateQuery);
						updateQueriesList.add(amAttributeActionStatusUpdateQuery);
					}
					updateQueriesList.add(amAttributeThresholdMapperUpdateQuery);
					updateQueriesList.add(amAnomalyResourceAttributeMapperUpdateQuery);
					updateQueriesList.add(amAttributeActionMapperUpdateQuery);
					for(Long i:ibmiResourceIdList) {
						// Event and Alert keep the category as text and the entity as
						// "<resourceid>_<attribute>", e.g. resource 10000123 becomes
						// "10000123_2870".
						String newEntity = i+"_2870";		//NO I18N
						String eventUpdateQuery = "UPDATE Event SET CATEGORY='2870', ENTITY='"+newEntity+"' WHERE SOURCE="+i+" AND CATEGORY='711'";			//NO I18N
						String alertUpdateQuery = "UPDATE Alert SET CATEGORY='2870', ENTITY='"+newEntity+"' WHERE SOURCE="+i+" AND CATEGORY='711'";		//NO I18N
						updateQueriesList.add(eventUpdateQuery);
						updateQueriesList.add(alertUpdateQuery);
					}

					// The flag is written only after the whole batch succeeds; a failure is logged
					// without its message and the step runs again next start.
					AMBatchStmtExecutor.executeBatch(updateQueriesList);
					DBUtil.insertIntoGlobalConfig("am.ibmi.existing.disk.attribute.update", "true");
				}
				catch(Exception e) {
					AMLog.debug("AMServicePackFixes17 :: insertEntriesForIBMIServerDiskUtilisationAttribute() :: Exception occured while updating entries for existing IBMi monitors");
				}
			}
		}

	}

	/**
	 * A failed query is only printed, so callers get an empty list and cannot tell failure from no
	 * servers.
	 */
	private List<Long> getIbmiServersList()
	{
		List<Long> monitorList=new ArrayList<>();
		PreparedStatement ibmiServerAddedQueryStmt=null;
		ResultSet ibmiServerAddedQueryRs=null;
		try{ 
			String ibmiServerAddedQuery="select RESOURCEID from AM_ManagedObject where TYPE='AS400/iSeries'"; 									//NO I18N
			ibmiServerAddedQueryStmt=AMConnectionPool.getPreparedStatement(ibmiServerAddedQuery);
			ibmiServerAddedQueryRs=ibmiServerAddedQueryStmt.executeQuery();
			while(ibmiServerAddedQueryRs.next())
			{
				monitorList.add(ibmiServerAddedQueryRs.getLong("resourceid"));			//NO I18N
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(ibmiServerAddedQueryRs, ibmiServerAddedQueryStmt);
		}
		return monitorList;
	}


	private void restrictRCEinExecuteProgram() {
		try{
			// Set only when the key is absent: existing installations get true and fresh ones
			// false; a value already present is never changed.
			if(!DBUtil.hasGlobalConfigValue("allowSharedDriveAccess")) {
				if(NmsUtil.isFreshStart()) {
					DBUtil.insertIntoGlobalConfig("allowSharedDriveAccess", "false");
				} else {
					DBUtil.insertIntoGlobalConfig("allowSharedDriveAccess", "true");
				}
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: restrictRCEinExecuteProgram() :: Exception occurred while inserting globalconfig key for Execute program action. Error Message: "+e.getMessage());
			e.printStackTrace();
		}		
	}


	private void insertUnifiedMoServerSyncKey() {
		try{
			if(PluginUtil.isPlugin()) {
				if(!DBUtil.hasGlobalConfigValue("am.unifiedmo.sync.server")) {
					DBUtil.insertIntoGlobalConfig("am.unifiedmo.sync.server","false");
				}
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: insertUnifiedMoServerSyncKey :: Exception : "+e.getMessage());
			e.printStackTrace();
		}
	}

	private static void insertUserScopeForSite24x7() {
		try{
			if(!DBUtil.hasGlobalConfigValue("am.user.scope.site24x7.framework")) {
				DBUtil.insertIntoGlobalConfig("am.site24x7.user.token.view.enabled", "false"); // No I18N
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('Site24x7Admin', 'AppManager.MonitorGroups.READ')"); // No I18N
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('Site24x7Admin', 'AppManager.Monitors.READ')"); // No I18N
				// This flag is written last, so any failure above leaves it unset.
				DBUtil.insertIntoGlobalConfig("am.user.scope.site24x7.framework","true"); // No I18N
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: insertUserScopeForSite24x7() :: Exception occurred while inserting user scope mapping for Site24x7 Service. Error Message: "+e.getMessage());
			e.printStackTrace();
		}		
	}
	
	private void addProcessTemplateDiscoveryColumn() {
		if(DBUtil.hasGlobalConfigValue("am.process.template.discovery.changes")) {
			return;
		}
		ResultSet rs  = null;
		try {	
			DBUtil.addColumn("AM_TEMPLATE_PROCESS_DEFINITION", "DISCOVERY", "INTEGER", null, "DEFAULT 0 NOT NULL", true);
			DBUtil.insertIntoGlobalConfig("am.process.template.discovery.changes","true");
			AMLog.debug("AMServicePackFixes17 :: addProcessTemplateDiscoveryColumn() :: Column creation successful");
		}
		catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: addProcessTemplateDiscoveryColumn() :: Column creation failed in AM_TEMPLATE_PROCESS_DEFINITION ::  MSG: "+e.getMessage());
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/**
	 * This method will handle the custom field xml character formating issue
	 */
	private void handleCustomFieldEncodeIssue() {
		try {
			// Fresh installations only record the flag; the unescaping runs once on existing ones.
			if (NmsUtil.isFreshStart()) {
				DBUtil.checkAndInsertGlobalConfigValue("am.customfields.dataencode.handled","true"); //NO I18N
				return;
			}
			if (!DBUtil.getGlobalConfigValueasBoolean("am.customfields.dataencode.handled")) {
				unescapeXMLCharactersInCFMetaData();
				unescapeXMLCharactersInCFTemplateData(); 
				unescapeXMLCharactersInCFTextData();
				if(EnterpriseUtil.isManagedServer()) {
					// The start ID comes as a string; a non-numeric value throws, the exception is
					// caught below and the flag stays unset.
					int startID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
					int endID = EnterpriseUtil.getDistributedEndResourceId();
					// Both bounds are exclusive. The delete is not run here; it is handed to
					// addUpdateQueryToFile.
					String deleteQuery = "DELETE FROM AM_MYFIELDS_TEXTDATA WHERE AM_MYFIELDS_TEXTDATA.RELATIONID > " + startID + " AND AM_MYFIELDS_TEXTDATA.RELATIONID < " + endID; // NO I18N
					EnterpriseUtil.addUpdateQueryToFile(deleteQuery); 
				}
				DBUtil.insertIntoGlobalConfig("am.customfields.dataencode.handled","true"); //NO I18N
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * Method to unescape the xml characters on AM_MYFIELDS_METADATA table.
	 * 
	 */
	private static void unescapeXMLCharactersInCFMetaData() {
		ResultSet rs = null;
		PreparedStatement ps = null;
		int result[] = null;
		try {
			boolean execute = false;
			// Field IDs 221 to 227 are left untouched.
			String query = "SELECT FIELDID, DISPLAYNAME, DESCRIPTION FROM AM_MYFIELDS_METADATA WHERE FIELDID NOT IN (221,222,223,224,225,226,227)";
			rs = AMConnectionPool.executeQueryStmt(query);
			ps = AMConnectionPool
					.getPreparedStatement("UPDATE AM_MYFIELDS_METADATA SET DISPLAYNAME = ?, DESCRIPTION = ? WHERE FIELDID = ?");
			// i counts queued rows and the batch is sent every 1000; execute records whether rows
			// are still pending. With 2500 rows, batches go at 1000 and 2000 and the last 500 at
			// the check below; with exactly 2000 no empty batch is sent, and with no rows nothing
			// runs.
			for(int i = 0; rs.next();){
				execute = true;
				
				String displayname = rs.getString(2);
				// If unescaping fails the original value is kept and the row is still written
				// back.
				try {
					displayname = unescapeXMLCharacters(displayname);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				String description = rs.getString(3);
				try {
					description = unescapeXMLCharacters(description);
				} catch (Exception e) {
					e.printStackTrace();
				}

				ps.setString(1, displayname);
				ps.setString(2, description);
				ps.setLong(3, rs.getLong(1));
				ps.addBatch();
	            if(++i != 0 && i%1000==0) {
	                result = AMConnectionPool.executeBatch(ps);
	    			AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFMetaData : UPDATE AM_MYFIELDS_METADATA : No. of rows affected :"+result);	//NO I18N
	                ps.clearBatch();
	                execute = false;
	            }
	        }
			if (execute) {
				result = AMConnectionPool.executeBatch(ps);
				AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFMetaData : UPDATE AM_MYFIELDS_METADATA : No. of rows affected :"+result);	//NO I18N
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFMetaData : " +
					"Unknown Exception has occurred while unescaping MetaData : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
}
