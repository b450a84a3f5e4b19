package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.customfields.MyFieldUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;

public class AMServicePackFixes17 {

	private boolean checkIfChildMonitorIsPresent(String parentId, String childMonitorType){
		boolean isChildMonitorPresent = false;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			String query = "SELECT DISTINCT AM_ManagedObject.TYPE FROM AM_ManagedObject "
					+ "JOIN AM_PARENTCHILDMAPPER ON AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID "
					+ "WHERE AM_ManagedObject.TYPE=? AND AM_PARENTCHILDMAPPER.PARENTID=?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, childMonitorType);
			// parentId must be numeric. A non-numeric value throws, is caught below, and the
			// method returns false.
			ps.setInt(2, Integer.parseInt(parentId));
			
			rs = ps.executeQuery();
			// The query filters on TYPE, so any returned row means a child of that type exists.
			if( rs.next() ){
				String childType = rs.getString("TYPE");
				if(StringUtils.isNotBlank(childType)){
					isChildMonitorPresent = true;
				}
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes17::checkIfChildMonitorIsPresent()::Error in checking if child monitor is present for parent monitor::Parent ID::"+parentId+"::Child Monitor Type::"+childMonitorType);
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return isChildMonitorPresent;
	}
	
	private void renameAdminServerThresholdProfile(){
		ResultSet rs = null;
		PreparedStatement ps = null;
		String query = null;
		try{
			if(EnterpriseUtil.isManagedServer() && !DBUtil.hasGlobalConfigValue("am.ee.thresholdname.migration.done")) {
				// Both ID bounds are exclusive. Each matching name gets " (Central)" appended, for
				// example "Disk" becomes "Disk (Central)".
				rs = AMConnectionPool.executeQueryStmt("SELECT ID,NAME FROM AM_THRESHOLDCONFIG WHERE ID > 10000 and ID < "+EnterpriseUtil.RANGE);
				while(rs.next()) {
					query = "UPDATE AM_THRESHOLDCONFIG SET NAME = ? WHERE ID = "+ rs.getInt("ID");
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setString(1, rs.getString("NAME")+" (Central)");
					ps.executeUpdate();
				}
				// The flag is written only after every row has been renamed. An exception before
				// this point leaves it unset, and the rename runs again on the next start.
				DBUtil.insertIntoGlobalConfig("am.ee.thresholdname.migration.done", "true");
			}
		}catch(Exception e) {
			AMLog.debug("AMServicePackFixes16 :: renameAdminServerThresholdProfile() :: "
					+ "Exception occurred while updating the Admin server threshold name in the managed server. Error Message: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		
	}
	
	private void deleteAdminServerStrayThreshold(){
		try {
			// This runs once, and only on the admin server. It removes the rows with ID below 1000
			// from both threshold tables.
			if(EnterpriseUtil.isAdminServer && !DBUtil.hasGlobalConfigValue("am.ee.defaultthresholds.float.delete")) {
				String query = "DELETE FROM AM_PATTERNMATCHERCONFIG WHERE ID < 1000";
				AMConnectionPool.executeUpdateStmt(query);
				query = "DELETE FROM AM_FLOAT_THRESHOLDCONFIG WHERE ID < 1000";
				AMConnectionPool.executeUpdateStmt(query);
				DBUtil.insertIntoGlobalConfig("am.ee.defaultthresholds.float.delete", "true");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * Method to change the schema for AM_HOSTNTPDATACOLLECTED table.
	 * Method tries to modify the data type of column SERVER to VARCHAR(300).
	 */
	public void changeSchemaForAmHostNtpDataCollectedTable() throws Exception{

		//check if the modification is already done.
		if(DBUtil.hasGlobalConfigValue("am.servers.ntpdata.table.column.modified")){
			return;
		}
		try{
			//modify the column SERVER to varchar(300)
			String serverColumnAlterQuery = DBQueryUtil.getAlterColumnQuery("AM_HOSTNTPDATACOLLECTED", "SERVER", "VARCHAR(300)");
			AMConnectionPool.executeUpdateStmt(serverColumnAlterQuery);

			DBUtil.insertIntoGlobalConfig("am.servers.ntpdata.table.column.modified", "true");
		}
		catch(Exception e){
			// The error is rethrown so the caller sees the failure. The flag stays unset and the
			// alter is retried on the next start.
			throw e;
		}
	}

	private void dropConsecutiveForeignConstraint() {
	
		if(!DBUtil.hasGlobalConfigValue("am.am_table_consecutive_pollsdata.drop.constraint")){
			try{
				String tableName = "am_table_consecutive_pollsdata";
				//Drop the constraint only for Upgrades
				if(!NmsUtil.isFreshStart()){
					List<String> constraints = DBUtil.getTableForeignConstraints(tableName);
					for(String con : constraints){
						//Drop the Foreign Key Constraint for existing connection
						StringBuilder dropConstraintsQry = null;
						// PostgreSQL needs the table qualified with the public schema. Other
						// databases use the bare name.
						if(DBQueryUtil.isPgsql()){
							dropConstraintsQry = new StringBuilder("ALTER TABLE public.").append(tableName).append(" DROP CONSTRAINT ").append(con);
						}
						else{
							dropConstraintsQry = new StringBuilder("ALTER TABLE ");
							dropConstraintsQry.append(tableName);
							dropConstraintsQry.append(" DROP CONSTRAINT ");
							dropConstraintsQry.append(con); 
						}
						int result  = -1;
						// Every foreign key found on the table is dropped, not only a particular
						// one.
						result = AMConnectionPool.executeUpdateStmt(dropConstraintsQry.toString());
						AMLog.debug("AMServicePackFixes17 :: dropConsecutiveForeignConstraint() :: DropQuery:: "+dropConstraintsQry.toString()+" - result :: "+result);
					}
				}
				DBUtil.insertIntoGlobalConfig("am.am_table_consecutive_pollsdata.drop.constraint", "true");
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	
	}
	
	private void encryptRestApiKeyOfSdpMonitors() {
		ResultSet rs = null;
		String selectQuery = null;
		String updateQuery = null;
		String alterQuery = null;
		boolean exceptionOccurred = false;
		PreparedStatement ps = null;
		try {
			if(!DBUtil.hasGlobalConfigValue("am.monitor.sdp.apikey.encrypted")) {
				Long typeID = AMSecurityUtil.parseLong(Constants.getTypeId("SDPMonitor"), false);
				selectQuery = "SELECT RESOURCEID, "+DBQueryUtil.escapeDBColumn("restapiKey")+" FROM AM_ARGS_"+typeID+";";
				alterQuery = "ALTER TABLE AM_ARGS_"+typeID+" ALTER COLUMN "+DBQueryUtil.escapeDBColumn("restapiKey")+" TYPE bytea USING "+DBQueryUtil.escapeDBColumn("restapiKey")+"::TEXT::BYTEA;";
				if(!NmsUtil.isFreshStart()) {
					// The keys are selected before the column is converted, and each row is then
					// written back through DBQueryUtil.encode.
					rs = AMConnectionPool.executeQueryStmt(selectQuery);
					// The column becomes bytea only on PostgreSQL. On other databases its type is
					// left unchanged.
					if(DBQueryUtil.isPgsql()) {
						AMConnectionPool.executeUpdateStmt(alterQuery);
						AMLog.debug("SDP Monitor :: Executed the ARGS Table alter query for encrypting the RestAPIKey.");
					}
					while(rs.next()) {
						long resId = rs.getLong(1);
						// The placeholder sits inside the encode expression, so the plain key is
						// bound as a parameter and encoded by the database.
						updateQuery = "UPDATE AM_ARGS_"+typeID+" SET "+DBQueryUtil.escapeDBColumn("restapiKey")+" = "+DBQueryUtil.encode("?")+ " WHERE RESOURCEID = ? ;";
						try {
							ps = AMConnectionPool.getPreparedStatement(updateQuery);
							ps.setString(1, rs.getString(2));
							ps.setLong(2, resId);
							AMConnectionPool.executeUpdateStmt(ps);
						}catch(Exception e) {
							e.printStackTrace();
							exceptionOccurred = true;
						}finally {
							AMConnectionPool.closePreparedStatement(ps);
						}
					}
					// The flag is set only if every row update succeeded. Otherwise the whole
					// migration, including the select and alter, runs again on the next start.
					if(!exceptionOccurred) {
						DBUtil.insertIntoGlobalConfig("am.monitor.sdp.apikey.encrypted", "true");
					}
				}else {
					DBUtil.insertIntoGlobalConfig("am.monitor.sdp.apikey.encrypted", "true");
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
	
	private void updateCustomFieldsMetadataDatatype() {
		try {
			// The flags work as a pair. A fresh start sets newbuild=false and ppmbuild=true, so
			// only the inserts run. An upgrade sets the reverse, so only the datatype update runs.
			// Once both are true, later starts return here.
			if(DBUtil.getGlobalConfigValueasBoolean("am.myfields.metadata.textdata.ppmbuild.updated") &&
					DBUtil.getGlobalConfigValueasBoolean("am.myfields.metadata.textdata.newbuild.updated")) {
				return;
			}
			else {
				if(NmsUtil.isFreshStart()) {
					DBUtil.insertIntoGlobalConfig("am.myfields.metadata.textdata.ppmbuild.updated", "true");
					DBUtil.insertIntoGlobalConfig("am.myfields.metadata.textdata.newbuild.updated", "false");
				}else {
					DBUtil.insertIntoGlobalConfig("am.myfields.metadata.textdata.newbuild.updated", "true");
					DBUtil.insertIntoGlobalConfig("am.myfields.metadata.textdata.ppmbuild.updated", "false");
				}
			}
			/*
			 * For new build we will add the text fields to the metadata
			 */
			if(!DBUtil.getGlobalConfigValueasBoolean("am.myfields.metadata.textdata.newbuild.updated")) {
				String dataType = MyFieldUtil.getDataTypeForTextFields();
				// Fields 4 and 5 get FIELDTYPE 1 and field 6 gets FIELDTYPE 3. These are the same
				// types the upgrade path rewrites with FIELDTYPE IN (1,3).
				String insertquery1 = "INSERT INTO AM_MYFIELDS_METADATA(FIELDID,ALIASNAME,DISPLAYNAME,DESCRIPTION,DATATYPE,FIELDTYPE,DATATABLE,ENABLED,ISPII) values(4,'VALUE','am.myfield.ciid','am.myfield.ciid.desc','"+dataType+"',1,'AM_MYFIELDS_TEXTDATA',1,'false')";
				String insertquery2 = "INSERT INTO AM_MYFIELDS_METADATA(FIELDID,ALIASNAME,DISPLAYNAME,DESCRIPTION,DATATYPE,FIELDTYPE,DATATABLE,ENABLED,ISPII) values(5,'VALUE','am.myfield.department','am.myfield.department.desc','"+dataType+"',1,'AM_MYFIELDS_TEXTDATA',1,'false')";
				String insertquery3 = "INSERT INTO AM_MYFIELDS_METADATA(FIELDID,ALIASNAME,DISPLAYNAME,DESCRIPTION,DATATYPE,FIELDTYPE,DATATABLE,ENABLED,ISPII) values(6,'VALUE','am.myfield.notes','am.myfield.notes.desc','"+dataType+"',3,'AM_MYFIELDS_TEXTDATA',1,'false')";
				AMConnectionPool.executeUpdateStmt(insertquery1);
				AMConnectionPool.executeUpdateStmt(insertquery2);
				AMConnectionPool.executeUpdateStmt(insertquery3);
				DBUtil.insertIntoGlobalConfig("am.myfields.metadata.textdata.newbuild.updated", "true");
			}
			else if(!DBUtil.getGlobalConfigValueasBoolean("am.myfields.metadata.textdata.ppmbuild.updated")) {
				/*
				 * For PPM build we will change the metadata datatype for the text fields
				 */
				String dataType  = MyFieldUtil.getDataTypeForTextFields();
				// This updates every field of type 1 or 3, not only fields 4 to 6.
				String textUpdateQuery ="UPDATE AM_MYFIELDS_METADATA SET ALIASNAME = 'VALUE', DATATABLE = 'AM_MYFIELDS_TEXTDATA', DATATYPE = '" + dataType +"' WHERE FIELDTYPE IN (1,3)";
				AMConnectionPool.executeUpdateStmt(textUpdateQuery);
				DBUtil.insertIntoGlobalConfig("am.myfields.metadata.textdata.ppmbuild.updated", "true");
			}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("AMServicePackFixes17::updateMyFieldsMetaTable::Error::"+e.getMessage());
			AMServicePackFixes16.metrackCustomFieldsMigration("Custom Field's DATATYPE Migration failed for AM_MYFIELDS_METADATA", e);
		}
	}
		
	private void handleCustomFieldDataCorruption() {
		ResultSet rs = null;
		try {
			// On a fresh managed server there is no old PII data, so the flag is set here and the
			// block below is skipped.
			if(EnterpriseUtil.isManagedServer() && NmsUtil.isFreshStart()) { //In fresh installation we will update this
				DBUtil.insertIntoGlobalConfig("am.myfields.textdata.pii.data.handled", "true");
			}
			//below condition will not enter in below 2 cases 1- fresh build user 2- existing user whose pii handling is already done
			if(EnterpriseUtil.isManagedServer() && !DBUtil.getGlobalConfigValueasBoolean("am.myfields.textdata.pii.data.handled")) { 
				//Re-write corrupted PII values; values still corrupted afterwards are set to empty string
				HashMap<Long,String> fields = new HashMap<Long,String>(); 
				String query = "select AM_MYFIELDS_TEXTDATA.RELATIONID, AM_MYFIELDS_TEXTDATA.VALUE from AM_MYFIELDS_TEXTDATA, AM_MYFIELDS_METADATA where AM_MYFIELDS_TEXTDATA.FIELDID = AM_MYFIELDS_METADATA.FIELDID AND AM_MYFIELDS_METADATA.ISPII = 'true'";
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					// The map is keyed by RELATIONID alone. When one relation has several PII
					// fields, only the last row read is kept and rewritten.
					fields.put(rs.getLong("RELATIONID"), rs.getString("VALUE"));
				}
				
				for (Long relationid: fields.keySet()) {
					// Only rows whose decoded value fails or comes back empty are rewritten, using
					// the raw value read above. If the decoded read still fails afterwards, the
					// field is set to an empty string so later reads stop failing.
					if(checkIfPIIValueIsCorrupted(relationid)) {
						MyFieldUtil.updatePIIValue(relationid,fields.get(relationid));
						if(checkIfPIIValueIsCorrupted(relationid)){
							MyFieldUtil.updatePIIValue(relationid,"");
						}
					} 
				}
				handleCustomFieldEncodeIssue(); 
				DBUtil.checkAndInsertGlobalConfigValue("am.myfields.textdata.pii.data.handled", "true");
			}
		}catch (Exception e) {
			AMServicePackFixes16.metrackCustomFieldsMigration("handleCustomFieldDataCorruption : Exception occurred", e);
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	private boolean checkIfPIIValueIsCorrupted(Long relationid) { //returns true when the decoded PII value cannot be read or is empty
		ResultSet rs = null;
		PreparedStatement ps = null;
		boolean isCorrupted = false;
		String value = null;
		try {
			String dataType  = MyFieldUtil.getDataTypeForTextFields();
			String query = "select " + DBQueryUtil.decodeToString("VALUE", dataType) + " as VALUE from AM_MYFIELDS_TEXTDATA, AM_MYFIELDS_METADATA where AM_MYFIELDS_TEXTDATA.FIELDID = AM_MYFIELDS_METADATA.FIELDID AND AM_MYFIELDS_METADATA.ISPII = 'true' AND AM_MYFIELDS_TEXTDATA.RELATIONID = ? ";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, relationid);
			try {
				rs = AMConnectionPool.executeQuery(ps);
				if (rs.next()) {
					value = rs.getString("VALUE");
				}
			} catch (Exception e) {
				// A query error counts as corruption only when its message contains "corrupt
				// data". For other errors the value stays null, and the empty check below still
				// marks the row as corrupted.
				if (e.getMessage().toLowerCase().indexOf("corrupt data") != -1) {//no i18n
					isCorrupted = true;
				}
			}
			// A missing row, an empty value and the literal text "null" are all treated as
			// corrupted. Any other readable text is left alone.
			if (StringUtils.isEmpty(value) ||"null".equalsIgnoreCase(value)) {
				isCorrupted = true; //will not handle cases like value as 'abcdef' no need to handle it because it can be a user input data
				}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug(AMServicePackFixes17.class.getSimpleName() + " :: checkIfPIIValueIsCorrupted :: Unknown exception occurred : "+ e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return isCorrupted;
	}
	
	private void updatedWebLogicClusterAlert()
    {
        try
        {
            if (!DBUtil.hasGlobalConfigValue("am.update.weblogic.cluster.groupname")){
                    // The same group rename is applied to both ALERT and EVENT rows, and the flag
                    // below keeps it from running again.
                    AMConnectionPool.executeUpdateStmt("UPDATE ALERT SET GROUPNAME='AppManager' WHERE CATEGORY='251' AND GROUPNAME='AppManager_Component'");
                    AMConnectionPool.executeUpdateStmt("UPDATE EVENT SET GROUPNAME='AppManager' WHERE CATEGORY='251' AND GROUPNAME='AppManager_Component'");

                    DBUtil.insertIntoGlobalConfig("am.update.weblogic.cluster.groupname", "true");
            }
        }
        catch (Exception ex)
        {
            AMLog.debug(AMServicePackFixes17.class.getSimpleName() + " :: updatedWebLogicClusterAlert() :: Error while Group Name for the Weblogic Cluster Health Alert. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }
	/**
	 * Enables the Sinch SMS gateway option for non-plugin installations.
	 */
	private void enableSinchSMSForGlobalUsage() {
		String sinchKey = "am.sms.gateway.sinch";
		try {
			// Plugin installations never get this key. For others it is inserted once and never
			// overwritten.
			if (!PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue(sinchKey)) {
				DBUtil.insertIntoGlobalConfig(sinchKey, "true");
			}
		} catch (Exception e) {
			AMLog.debug(AMServicePackFixes17.class.getSimpleName() + " :: enableSinchSMSForGlobalUsage :: Exception : "
					+ e.getMessage());
			e.printStackTrace();
		}
	}	
	private void addNewAmazonChildMonitorToServices()
	{	
		DBUtil.updateARGSColumnValue("Amazon","AmazonServices","AmazonRabbitMQ,AmazonActiveMQ,AmazonDMSReplicationTask,AmazonDMSReplicationInstance,AmazonSecretsManager,AmazonStorageGatewayFileShares,AmazonStorageGatewayVolumes,AmazonStorageGateway,AmazonCloudHSM,AmazonKeyManagementService,AmazonWebApplicationFirewall","am.amazon.update.m4.bulk.support");
		
		DBUtil.updateARGSColumnValue("Amazon","AmazonServices","AmazonFileTransferFamily","am.amazon.update.services.file.transfer.family");
		DBUtil.updateARGSColumnValue("Amazon","AmazonServices","AmazonElasticFileSystem","am.amazon.update.services.efs");
		DBUtil.updateARGSColumnValue("Amazon","AmazonServices","AmazonCloudFront","am.amazon.update.services.cloudfront");
		
		DBUtil.updateARGSColumnValue("Amazon","AmazonServices","AmazonGatewayLoadBalancer,AmazonDirectConnect,AmazonAPIGatewayWebSocketAPI,AmazonElasticContainerRegistry,AmazonAPIGatewayHTTPAPI,AmazonAPIGatewayRESTAPI,AmazonFSxFileCache,AmazonRoute53HealthChecks,AmazonVpcNatGateway","am.amazon.update.m2.bulk.support");

	}
	private void insertProbeMaxLimitRestriction(){
		try{
			if(!DBUtil.hasGlobalConfigValue("am.EE.Probe.Max.Monitor.Limit.Restriction")){
				// The default "false" is written only when the key is absent, so an existing
				// setting is kept.
				DBUtil.insertIntoGlobalConfig("am.EE.Probe.Max.Monitor.Limit.Restriction", "false");
			}
		}
		catch(Exception ex){
			AMLog.debug("AMServicePackFixes17 :: insertProbeMaxLimitRestriction() :: Error occurred while inserting m.EE.Probe.Max.Monitor.Limit.Restriction key. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * For some windows monitor the TYPE column does not have correct monitor type in AM_ManagedObject, whereas the data is available in CollectData.
	 * updating the correct values in AM_ManagedObject for the monitor type starting with "Windows"
	 */
	private void updateMismatchedWindowsMonitorTypes() {
		// The check is skipped on the admin server, and the flag is read from the database.
		if(!EnterpriseUtil.isAdminServer() && !DBUtil.getGlobalConfigValueAsBooleanFromDB("am.update.motable.collectdata.type.mismatch")) {
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				if(!NmsUtil.isFreshStart()) {
					HashMap<Integer, String> resourceIDVsType = new HashMap<Integer, String>();
					// Monitors are matched to CollectData by RESOURCENAME, and only HOST
					// components of type "Windows ..." count. If several rows match one
					// RESOURCEID, the last type read wins.
					rs = AMConnectionPool.executeQueryStmt("SELECT AMO.RESOURCEID, CDATA.RESOURCETYPE FROM AM_ManagedObject AMO, AM_ManagedResourceType MRT, CollectData CDATA WHERE AMO.TYPE=MRT.RESOURCETYPE AND MRT.SUBGROUP='Windows' AND CDATA.COMPONENTNAME='HOST' AND CDATA.RESOURCETYPE LIKE 'Windows %' AND AMO.RESOURCENAME=CDATA.RESOURCENAME AND AMO.TYPE<>CDATA.RESOURCETYPE");
					while(rs.next()) {
						resourceIDVsType.put(rs.getInt(1), rs.getString(2));
					}
					AMLog.debug(AMServicePackFixes17.class.getSimpleName()+" :: updateMismatchedWindowsMonitorTypes :: monitorsToBeUpdated : "+resourceIDVsType);
					// The batch is built and executed only when there is at least one mismatch.
					if(!resourceIDVsType.isEmpty()) {
						ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET TYPE=? WHERE RESOURCEID=?");
						for(Map.Entry<Integer,String> entry : resourceIDVsType.entrySet()) {
							ps.setString(1, entry.getValue());
							ps.setInt(2, entry.getKey());
							ps.addBatch();
						}
						AMConnectionPool.executeBatch(ps);
						AMLog.debug(AMServicePackFixes17.class.getSimpleName()+" :: updateMismatchedWindowsMonitorTypes :: update completed");
					}
				}
				// The flag is also set on a fresh start, where no update is attempted.
				DBUtil.insertIntoGlobalConfig("am.update.motable.collectdata.type.mismatch", "true");
			} catch(Exception e) {
				AMLog.debug(AMServicePackFixes17.class.getSimpleName()+" :: updateMismatchedWindowsMonitorTypes :: Exeption while update :: "+e.getMessage());
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
	}
}
