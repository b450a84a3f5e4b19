package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

/**
 * One-time upgrade routines that adjust database tables, columns and
 * configuration values for a service pack. Most routines record a global
 * config flag so they run only once.
 */
public class AMServicePackFixes17 {

	private void updateLatestColumnAM_HOST_CONFIG_INFO() {
		ResultSet rs = null;
		PreparedStatement updateQuery = null;
		try {
			// This runs only on the admin server and only until the flag is recorded. Any
			// exception leaves the flag unset, so the routine runs again.
			if (!(EnterpriseUtil.isAdminServer()) || (DBUtil.hasGlobalConfigValue("am.HOST_CONFIG.latest.column.updated"))) {
				return;
			}
			rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID, ATTRIBUTEID, max(COLLECTIONTIME) AS LASTCOLLECTIONTIME FROM AM_HOST_CONFIG_INFO WHERE LATEST=1 GROUP BY RESOURCEID, ATTRIBUTEID");
			// Per resource and attribute, only rows whose COLLECTIONTIME equals the maximum keep
			// LATEST=1. Rows with times 100, 200 and 300 leave only 300 flagged. Rows tied at the
			// maximum all stay flagged.
			updateQuery = AMConnectionPool.getPreparedStatement("update AM_HOST_CONFIG_INFO set LATEST=0 where RESOURCEID=? and ATTRIBUTEID=? and COLLECTIONTIME != ? and LATEST=1");
			while (rs.next()) {
				updateQuery.setLong(1, rs.getLong("RESOURCEID"));
				updateQuery.setInt(2, rs.getInt("ATTRIBUTEID"));
				updateQuery.setLong(3, rs.getLong("LASTCOLLECTIONTIME"));
				updateQuery.addBatch();
			}
			AMConnectionPool.executeBatch(updateQuery);
			DBUtil.insertIntoGlobalConfig("am.HOST_CONFIG.latest.column.updated", "true");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, updateQuery);
		}
	}

	private void addNewOCIChildMonitorToServices() {
		DBUtil.updateARGSColumnValue ("OracleCloud","OracleServices","OracleCloudLoadBalancer", "am.oci.update.services.load.balancer");
	}

	public void deleteStrayInAttributeActionMapper () {
		if((!EnterpriseUtil.isAdminServer()) || (DBUtil.getGlobalConfigValueAsBooleanFromDB("am.ee.stray.attribute.action.mapper.delete"))){
			return;
		}
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT DISTINCT TYPE FROM AM_MANAGEDOBJECT WHERE TYPE IN (select RESOURCETYPE from AM_ManagedResourceType where RESOURCEGROUP='SYS' AND SUBGROUP='Windows')");
			// The same TYPE is bound to both parameters. This deletes mapper rows for resources of
			// that type whose attribute is not defined for that type.
			ps =  AMConnectionPool.getPreparedStatement("DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID IN (SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE =?) AND ATTRIBUTE NOT IN (SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=?)");
			while(rs.next()){
				ps.setString(1, rs.getString("TYPE"));
				ps.setString(2, rs.getString("TYPE"));
				ps.addBatch();
			}
			AMConnectionPool.executeBatch(ps);
			DBUtil.insertIntoGlobalConfig("am.ee.stray.attribute.action.mapper.delete","true");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: deleteStrayInAttributeActionMapper() :: Exception: " + e.getMessage(), e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	public void addColumnforDowntimeUserTable() {
		try {
			if(DBUtil.hasGlobalConfigValue("am.downtime.usergroup.column.added.v174300")) {
				return;
			}
			// DEFAULT 0 NOT NULL gives existing rows USERGROUPID 0.
			DBUtil.addColumn("AM_DOWNTIME_USER_TABLE", "USERGROUPID", "BIGINT", null, "DEFAULT 0 NOT NULL");
			AMLog.debug("AMServicePackFixes17 :: addColumnforDowntimeUSerTable() | Column USERGROUPID added successfully to addColumnforDowntimeUSerTable ");
			DBUtil.insertIntoGlobalConfig("am.downtime.usergroup.column.added.v174300", "true");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: addColumnforDowntimeUSerTable() | Exception while adding column USERGROUPID to AM_DOWNTIME_USER_TABLE | Exception - " +e.getMessage());
			e.printStackTrace();
		}
	}

	private void alterAMHostInfoForAgent() {
		try {
			// No flag guards this, so it runs on every call. On a database other than these three,
			// no column is added.
			if(DBQueryUtil.isPgsql()) {
				DBUtil.addColumn("AM_HOSTINFO", "ISAGENT", "SMALLINT", null, "NOT NULL DEFAULT 0",true);
			}else if(DBQueryUtil.isMssql()) {
				DBUtil.addColumn("AM_HOSTINFO", "ISAGENT", "BIT", null, "NOT NULL DEFAULT 0",true);
			}else if(DBQueryUtil.isMysql()) {
				DBUtil.addColumn("AM_HOSTINFO", "ISAGENT", "BOOL", null, "NOT NULL DEFAULT 0",true);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	private void alterProcessInfoForAgent() {
		try {
			if(!DBUtil.hasGlobalConfigValue("am.server.pathname.column.added")) {
				// The flag is recorded only after addColumn returns without throwing.
				DBUtil.addColumn("AM_HOST_PROCESS_INFO", "PATHNAME", "TEXT", null, "DEFAULT NULL", true, true);
				DBUtil.insertIntoGlobalConfig("am.server.pathname.column.added", "true");
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	private void updateSSLCertificateMonitorDescription() {
		try {
			if(PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("am.sslmonitor.modescription.updated.175100")) {
				// This applies only on a plugin server, and only to SSLCertificateMonitor rows
				// whose display name ends in " - Plugin". The flag keeps the suffix from being
				// appended twice.
				AMConnectionPool.executeUpdateStmt("UPDATE AM_ManagedObject SET DESCRIPTION=CONCAT(DESCRIPTION, '-Plugin added from the OPM server.') WHERE TYPE='SSLCertificateMonitor' AND DISPLAYNAME LIKE '% - Plugin'");
				DBUtil.insertIntoGlobalConfig("am.sslmonitor.modescription.updated.175100", "true");
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	private void updateEENamingFromAdmintoCentral(){
		try{
			if(!DBUtil.hasGlobalConfigValue("am.ee.naming.from.admin.to.central.updated")){
				Map<String, String> tableColumnMapStartAndEndsWithCondition = new HashMap<>();
				tableColumnMapStartAndEndsWithCondition.put("AM_ACTIONPROFILE", "NAME");
				tableColumnMapStartAndEndsWithCondition.put("AM_THRESHOLDCONFIG", "NAME");
				tableColumnMapStartAndEndsWithCondition.put("AM_EMAILACTION", "SUBJECT");

				Map<String, String> tableColumnMapEndsWithCondition = new HashMap<>();
				tableColumnMapEndsWithCondition.put("Event", "TEXT");
				tableColumnMapEndsWithCondition.put("Alert", "MMESSAGE");
				tableColumnMapEndsWithCondition.put("ANNOTATION", "WHO"); 

				Map<String, String> tableColumnMapEndsWithConditionExt = new HashMap<>();
				// "Alert" needs two columns, so WHO goes in a separate map. A second put with the
				// same key would replace MMESSAGE.
				tableColumnMapEndsWithConditionExt.put("Alert","WHO");

				// The first map uses the starts-with-and-ends-with query. The others use the
				// ends-with-only query.
				executeUpdate(tableColumnMapStartAndEndsWithCondition,true);
				executeUpdate(tableColumnMapEndsWithCondition,false);
				executeUpdate(tableColumnMapEndsWithConditionExt,false);

				DBUtil.insertIntoGlobalConfig("am.ee.naming.from.admin.to.central.updated", "true");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}	

	private void executeUpdate(Map<String, String> tableColumnMap, boolean isStartAndEndCheck) {
		PreparedStatement ps = null;
		try{
			for(Map.Entry<String, String> entry : tableColumnMap.entrySet()){
				// Each table is updated in its own try, so one failing table does not stop the
				// rest.
				try{
					String updateQuery = isStartAndEndCheck ? DBQueryUtil.getUpdateQueryForStartsWithEndsWithCondition(entry.getKey(),entry.getValue()) : DBQueryUtil.getUpdateQueryForEndsWithCondition(entry.getKey(),entry.getValue());
					// A table for which no query is built is skipped.
					if(updateQuery != null){
						AMLog.debug("AMServicePackFixes17 :: updateEENamingFromAdmintoCentral() :: updateQuery : " + updateQuery);
						ps = AMConnectionPool.getPreparedStatement(updateQuery);
						AMConnectionPool.executeUpdateStmt(ps);
					}
				}catch(Exception ex){
					AMLog.debug("AMServicePackFixes17 :: updateEENamingFromAdmintoCentral() :: Exception while updating table: "+entry.getKey()+" column: "+entry.getValue() +" Error: "+ex.getMessage());
					ex.printStackTrace();
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	public void disableAgentMonitoringForPlugin(){
		try{
			// Only a non-plugin server with the value false is changed, and it is set to "true".
			// Plugin servers are left unchanged.
			if(!PluginUtil.isPlugin() && !DBUtil.getGlobalConfigValueasBoolean("agentMonitoringEnabled")){
				DBUtil.updateGlobalConfigValue("agentMonitoringEnabled", "true");
				AMLog.debug("AMServicePackFixes17 :: disableAgentMonitoringForPlugin() :: Agent monitoring is enabled except for plugin server");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void updateAzureAndOffice365ClientSecretExpiryLimits() {
		try {			
			if (!DBUtil.hasGlobalConfigValue("am.cloud.client.secret.expiry.limits.updated")) {
				// Values equal to "-10" (min) or "30" (max) are not copied to server config.
				// Either way, both global keys are deleted afterwards.
				if(DBUtil.hasGlobalConfigValue("am.cloud.clientsecretexpiry.min") && !"-10".equals(DBUtil.getGlobalConfigValue("am.cloud.clientsecretexpiry.min"))) {
					// A non-numeric value throws here. Then neither the flag is set nor the keys
					// deleted, so the copy is retried next time.
					long minExpiry = Long.parseLong(DBUtil.getGlobalConfigValue("am.cloud.clientsecretexpiry.min"));
					// A negative minimum is stored as its absolute value, for example -5 becomes
					// "5".
					if(minExpiry < 0) {
						minExpiry = Math.abs(minExpiry);
					}
					DBUtil.updateServerConfigValue("am.azure.clientsecretexpiry.min", String.valueOf(minExpiry));
					DBUtil.updateServerConfigValue("am.office365.clientsecretexpiry.min", String.valueOf(minExpiry));
				}
				if(DBUtil.hasGlobalConfigValue("am.cloud.clientsecretexpiry.max") && !"30".equals(DBUtil.getGlobalConfigValue("am.cloud.clientsecretexpiry.max"))) {
					String maxExpiry = DBUtil.getGlobalConfigValue("am.cloud.clientsecretexpiry.max");
					DBUtil.updateServerConfigValue("am.azure.clientsecretexpiry.max", maxExpiry);
					DBUtil.updateServerConfigValue("am.office365.clientsecretexpiry.max", maxExpiry);				
				}
				// The flag is written before the keys are deleted. If a delete fails, the leftover
				// key is not copied again.
				DBUtil.insertIntoGlobalConfig("am.cloud.client.secret.expiry.limits.updated", "true");
				DBUtil.deleteGlobalConfigValue("am.cloud.clientsecretexpiry.min");
				DBUtil.deleteGlobalConfigValue("am.cloud.clientsecretexpiry.max");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: updateAzureAndOffice365ClientSecretExpiryLimits() | Exception while updating client secret expiry limit from GLOBAL CONFIG to SERVER CONFIG | Exception - " + e.getMessage());
			e.printStackTrace();
		}
	}

	public static void updateAmazonServiceRegexPatterns() {
		try {
			if (!DBUtil.hasGlobalConfigValue("am.amazon.name.filter.updated")) {
				String AMAZON_SUPPORTEDSERVICES = "ALB,BEANSTALK,AmazonRabbitMQ,AmazonActiveMQ,AmazonDMSReplicationTask," +
			            "AmazonDMSReplicationInstance,AmazonSecretsManager,AmazonStorageGatewayFileShares," +
			            "AmazonStorageGatewayVolumes,AmazonStorageGateway,AmazonCloudHSM,AmazonKeyManagementService,AmazonWebApplicationFirewall," +
			            "AmazonFileTransferFamily,AmazonAPIGatewayWebSocketAPI,AmazonDirectConnect,AmazonElasticContainerRegistry," +
			            "AmazonGatewayLoadBalancer,AmazonVpcNatGateway,AmazonAPIGatewayHTTPAPI,AmazonAPIGatewayRESTAPI,AmazonFSxFileCache," +
			            "AmazonCloudFront,AmazonRoute53HealthChecks,AmazonElasticFileSystem,DYNAMODB,EC2,ECS,EKS,LAMBDA,NLB,RDS,S3,SNS,SQS";
	            String services = DBUtil.getGlobalConfigValue("am.amazon.name.filter.services");
	            AMLog.debug("AMServicePackFixes17::updateAmazonServiceRegexPatterns()::AWS services selected for updating name filter regex: " + services);
	            // An empty or missing selection still marks the routine done and removes the key,
	            // so it is not retried.
	            if (services == null || services.trim().isEmpty()) {
	                updateAmazonRegexKeyOpsDB();
	                return;
	            }
	            
	            // Keeping only the selected services that are supported
	            Set<String> servicesSet = new HashSet<>();
	            // The match ignores case but stores the supported spelling, and the set drops
	            // duplicates. Unsupported names are discarded.
	            for (String service : services.split(",")) {
	                for (String supportedService : AMAZON_SUPPORTEDSERVICES.split(",")) {
	                    if (service.equalsIgnoreCase(supportedService)) {
	                        servicesSet.add(supportedService);
	                    }
	                }
	            }
	            if (servicesSet.isEmpty()) {
	                updateAmazonRegexKeyOpsDB();
	                return;
	            }
	            Map<String, String> serviceMap = getAmazonServiceShortNameMap();
	            // Short names such as "EC2" become "EC2Instance". Names missing from the map are
	            // kept unchanged.
	            servicesSet = servicesSet.stream()
	                    .map(service -> serviceMap.getOrDefault(service, service))
	                    .collect(Collectors.toSet());
	            
	            // Getting RESOURCEIDs and its NameFilterRegex
	            String amazonTypeId = Constants.getTypeId("Amazon");
	            // Without a valid Amazon type id there is no AM_ARGS table to update, so the
	            // routine is just marked done.
	            if (amazonTypeId == null || amazonTypeId.equals("-1")) {
	                updateAmazonRegexKeyOpsDB();
	                return;
	            }
	            String tableName= "AM_ARGS_" + amazonTypeId;
	            String query = "SELECT RESOURCEID, " + DBQueryUtil.escapeDBColumn("NameFilterRegex") +
	            		" FROM " + tableName;
	            Map<String, String> regexMap = new HashMap<>();
	            try (ResultSet rs = AMConnectionPool.executeQueryStmt(query)) {
	                while (rs.next()) {
	                    String resourceId = rs.getString("RESOURCEID");
	                    String regex = rs.getString("NameFilterRegex");
	                    // A stored regex of ".*" is treated like an empty one, so the row ends up
	                    // with an empty filter rather than one entry per service.
	                    if(".*".equals(regex)) {
	                    	regex = "";
	                    }
	                    regexMap.put(resourceId, regex);
	                }
	            } catch (Exception e) {
	                // A failed read also marks the routine done, so the stored filters stay as
	                // they were.
	                updateAmazonRegexKeyOpsDB();
	                AMLog.debug("AMServicePackFixes17::updateAmazonServiceRegexPatterns()::" +
	                        "Exception while retrieving name filter regex in " + tableName);
	                return;
	            }
	            
	            // With maxRetries at 1 the batch is tried at most twice. If both tries fail, the
	            // loop ends without setting the done flag, so the whole routine runs again on the
	            // next upgrade.
	            int retryCount = 0;
	            int maxRetries = 1;
	            boolean retry;
	            
	            // Updating NameFilterRegex of each RESOURCEIDs in the map
	            do {
	                String updateQuery = "UPDATE " + tableName + " SET " + DBQueryUtil.escapeDBColumn("NameFilterRegex")
	                        + " = ? WHERE RESOURCEID = ?";

	                try (PreparedStatement pt = AMConnectionPool.getPreparedStatement(updateQuery)) {
	                    for (Map.Entry<String, String> entry : regexMap.entrySet()) {
	                        String regex = entry.getValue();
	                        String nameFilterRegex;
	                        if (regex == null || regex.isEmpty()) {
	                            nameFilterRegex = "";
	                        } else {
	                            StringJoiner newFilter = new StringJoiner(",");
	                            for (String service : servicesSet) {
	                                // Every selected service gets the same stored regex. For
	                                // example, services {EC2Instance, Lambda} and regex "prod.*"
	                                // give "EC2Instance_Name=prod.*,Lambda_Name=prod.*". The order
	                                // follows HashSet iteration, so it is not fixed.
	                                newFilter.add(service + "_Name=" + regex);
	                            }
	                            nameFilterRegex = newFilter.toString();
	                        }
	                        String resourceId = String.valueOf(entry.getKey());
	                        pt.setString(1, nameFilterRegex);
	                        // RESOURCEID is read as a string and bound as an int. A value outside
	                        // int range throws here, which counts as a failed try.
	                        pt.setInt(2, Integer.parseInt(resourceId));
	                        pt.addBatch();
	                    }
	                    AMConnectionPool.executeBatch(pt);

	                    // Deleting Key and DataBase entries
	                    retry = false;
	                    // The done flag is set and the services key removed only after the batch
	                    // has succeeded.
	                    updateAmazonRegexKeyOpsDB();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                    AMLog.debug("AMServicePackFixes17::updateAmazonServiceRegexPatterns()::Exception while updating name filter regex in " + tableName + ". Message: " + e.getMessage() + ". Retrying...");
	                    retry = true;
	                    retryCount++;
	                    if (retryCount > maxRetries) {
	                        retry = false;
	                    }
	                }
	            } while (retry);
			}
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17::updateAmazonServiceRegexPatterns()::Exception while updating Amazon service name filter regex patterns. Message: " + e.getMessage());
		}
	}
	
	public static void updateAmazonRegexKeyOpsDB() {
        try {
            DBUtil.insertIntoGlobalConfig("am.amazon.name.filter.updated", "true");
            DBUtil.deleteGlobalConfigValue("am.amazon.name.filter.services");
        }catch (Exception e){
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes17::updateAmazonRegexKeyOpsDB()::Exception while " +
                    "performing key operations. Message: " + e.getMessage());
        }
    }
	
	private static Map<String, String> getAmazonServiceShortNameMap() {
        Map<String, String> serviceMap = new HashMap<>();
        serviceMap.put("ALB", "ApplicationLoadBalancer");
        serviceMap.put("BEANSTALK", "ElasticBeanStalk");
        serviceMap.put("DYNAMODB", "DynamoDB");
        serviceMap.put("EC2", "EC2Instance");
        serviceMap.put("ECS", "ElasticContainerService");
        serviceMap.put("EKS", "ElasticKubernetesService");
        serviceMap.put("LAMBDA", "Lambda");
        serviceMap.put("NLB", "NetworkLoadBalancer");
        serviceMap.put("RDS", "RDSInstance");
        serviceMap.put("SNS", "SimpleNotificationService");
        serviceMap.put("SQS", "SimpleQueueService");
        return serviceMap;
    }
}
