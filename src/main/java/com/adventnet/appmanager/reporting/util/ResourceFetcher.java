/*
 * Resolves a display host name for a monitored resource by its RESOURCEID. The constructor fills
 * an instance-level map in one UNION query over several configuration tables. Each getResourceName
 * overload checks that map first. The shorter overloads look up the monitor type and then the
 * resource group, and pass them on to the three-argument form. That form picks a type-specific
 * column from the resource's AM_ARGS_<typeId> table, adds cloud child mappings to the map in bulk,
 * and falls back to RESOURCENAME in AM_ManagedObject when nothing else gives a value.
 */
package com.adventnet.appmanager.reporting.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public class ResourceFetcher {
	/**
	 * Cache from RESOURCEID to host name, shared by every overload; it is filled by the
	 * constructor and later by the cloud child queries, and entries are never removed.
	 */
	private Map<Long,String> resourceIdvsHostnameMap = new HashMap<Long,String>();

	public ResourceFetcher() {
		ResultSet rs = null;
		String hostNameQuery = null;
		// Non-MySQL databases get CONFVALUE cast to varchar, so this SELECT yields a character
		// column like the other branches of the UNION.
		String tempColumn = "CAST (CONFVALUE AS varchar)";
		if(DBQueryUtil.isMysql()) {
			tempColumn = "CONFVALUE";
		}
		// The four UNION branches cover InetService targets matched by resource name, the latest
		// configuration value for attribute 7616, SAP hosts, and WMI script host details.
		hostNameQuery = "SELECT mo.RESOURCEID,ins.TARGETNAME as HOSTNAME FROM AM_ManagedObject mo,InetService ins WHERE ins.NAME = mo.RESOURCENAME UNION "; 
		hostNameQuery = hostNameQuery + "SELECT RESOURCEID," + tempColumn + " AS HOSTNAME FROM AM_CONFIGURATION_INFO WHERE ATTRIBUTEID = 7616 AND LATEST = 1";
		hostNameQuery = hostNameQuery + " UNION " + "SELECT RESOURCEID,HOST AS HOSTNAME FROM AM_SAP_Config UNION SELECT camext.RESOURCEID,shd.HOSTNAME FROM AM_CAM_WMI_EXT_INFO camext,AM_SCRIPTHOSTDETAILS shd WHERE shd.ID = camext.HOSTID";

		try {
			rs = AMConnectionPool.executeQueryStmt(hostNameQuery);
			// If a RESOURCEID appears in more than one row, the row read last overwrites the
			// earlier value in the map.
			while(rs.next()){
				String hostName = rs.getString("HOSTNAME");
				long resid = rs.getLong("RESOURCEID");
				resourceIdvsHostnameMap.put(resid, hostName);
			}
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	//This method will go through Arguments table of each resource and try to build the hostname of that resource

	public String getResourceName(long resId){
		// On a cache miss the monitor type is looked up from the resource id, which is converted
		// to int first.
		if(resourceIdvsHostnameMap.containsKey(resId)){
			return resourceIdvsHostnameMap.get(resId);
		} else {
			return getResourceName(resId,DBUtil.getMonitorTypeforResourceID(new Long(resId).intValue()));
		}
	}

	public String getResourceName(long resId, String resourceType){
		if(resourceIdvsHostnameMap.containsKey(resId)){
			return resourceIdvsHostnameMap.get(resId);
		} else {
			// The resource group is looked up from the id as a string before delegating.
			return getResourceName(resId, resourceType, Constants.getResgroupForResourceid(String.valueOf(resId)));
		}
	}
	
	public String getResourceName(long resId, String resourceType, String resourceGroup){
		// Starting with an empty string means a type that is not a configured monitor skips
		// straight to the RESOURCENAME fallback at the end.
		String toReturn = "";
		String tempQuery = null;
		ResultSet rs = null;
		ConfMonitorConfiguration cmc = ConfMonitorConfiguration.getInstance();
		// The cache is checked again because this overload can be called directly.
		if(resourceIdvsHostnameMap.containsKey(resId)){
			return resourceIdvsHostnameMap.get(resId);
		} else if (cmc.isConfMonitor(resourceType)) {
			String sc = DBQueryUtil.getSpecialCharToAppend();
			long typeId = Long.valueOf(Constants.getTypeId(resourceType));
			String column = ConfMonitorUtil.getHostColumnIsAvailable(resourceType);
			// Default query reads the host column reported for this monitor type; the branches
			// below replace it for specific types.
			tempQuery = "SELECT "+column+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
			// Cloud parent types map to an account-level identifier column rather than a host;
			// this applies only when the group is "CLD" or "-".
			if("CLD".equals(resourceGroup) || "-".equals(resourceGroup)) {
				if("Amazon".equals(resourceType)) {
					tempQuery = "SELECT "+sc+"accessKey"+sc+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
				}
				else if("MicrosoftAzure".equals(resourceType)) {
					tempQuery = "SELECT "+sc+"SubscriptionID"+sc+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
				}
				else if("SkypeForBusinessOnline".equals(resourceType) || "SharepointOnline".equals(resourceType) || "ExchangeOnline".equals(resourceType)) {
					tempQuery = "SELECT "+sc+"TenantName"+sc+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
				}
				else if("OpenStack".equals(resourceType)) {
					tempQuery = "SELECT "+sc+"tenantName"+sc+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
				}
				else if("Office365".equals(resourceType)) {
					tempQuery = "SELECT "+sc+"Office365TenantName"+sc+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
				}
				else if("GoogleCloudPlatform".equals(resourceType)) {
					tempQuery = "SELECT "+sc+"ProjectID"+sc+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
				}
				else if ("OracleCloud".equals(resourceType)) {
					tempQuery = "SELECT "+sc+"TenancyOCID"+sc+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
				} else if (					
						"'AmazonElasticFileSystem','EC2Instance','RDSInstance','DynamoDB','ApplicationLoadBalancer','NetworkLoadBalancer','SimpleQueueService','Lambda','ElasticBeanstalk','ElasticContainerService','ElasticKubernetesService','AmazonCloudFront'".contains(resourceType) ||
						"'AzureVirtualMachine','AzureStorageAccount','AzureSQLDatabase','AzureARMServiceBus', 'AzureKubernetesService', 'AzureSQLManagedInstance', 'AzureLoadBalancer', 'AzurePostgreSQLServer', 'AzureAppService', 'AzurePremiumStorageAccount', 'AzureFunctions', 'AzureVirtualNetwork', 'AzureVMScaleSets', 'AzureSynapseAnalytics', 'AzureMariaDBServer', 'AzureMySQLServer', 'AzureRedisCache', 'AzureCosmosDB', 'AzureNetworkInterface', 'AzureExpressRouteCircuit', 'AzurePublicIPAddress', 'AzureVNetGateway', 'AzureApplicationGateway', 'AzureDNSZone', 'AzurePrivateDNSZone', 'AzureFirewall', 'AzureTrafficManagerProfile', 'AzureConnection', 'AzureNetworkWatcherConnection', 'AzureFrontDoorAndCDNProfile', 'AzureAppPlan', 'AzureContainerInstance', 'AzureContainerRegistry', 'AzureSQLElasticPool', 'AzureLogicAppStandard', 'AzureLogicAppConsumption', 'AzureEventHubNamespace', 'AzureEventHubCluster', 'AzureStorageSyncService', 'AzureKeyVaults', 'AzureKeyVaultManagedHSM'".contains(resourceType) || 
						"'OracleCloudInstance','OracleCloudStorage','OracleCloudAutonomousDatabase'".contains(resourceType) || 
						"'GoogleCloudStorage','GoogleCloudFilestore','GoogleKubernetesEngine','ComputeEngine'".contains(resourceType)	
						) {
					ResultSet childRs = null;
					String tempTypeId = "";
					String tempMonitorQuery = "";

					if ("'AmazonElasticFileSystem','EC2Instance','RDSInstance','DynamoDB','ApplicationLoadBalancer','NetworkLoadBalancer','SimpleQueueService','Lambda','ElasticBeanstalk','ElasticContainerService','ElasticKubernetesService','AmazonCloudFront'".contains(resourceType)) {
						tempTypeId = Constants.getTypeId("Amazon");
						// One query maps every child of this cloud family to its parent's
						// accessKey, through AM_PARENTCHILDMAPPER and the child's TYPE.
						tempMonitorQuery = "SELECT pcm.CHILDID,(SELECT "+sc+"accessKey"+sc+" FROM AM_ARGS_"+tempTypeId+" WHERE RESOURCEID = pcm.PARENTID) FROM AM_ARGS_"+tempTypeId+" args,AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo WHERE pcm.PARENTID = args.RESOURCEID AND pcm.CHILDID = mo.RESOURCEID AND mo.TYPE IN ("+
							"'AmazonElasticFileSystem','EC2Instance','RDSInstance','DynamoDB','ApplicationLoadBalancer','NetworkLoadBalancer','SimpleQueueService','Lambda','ElasticBeanstalk','ElasticContainerService','ElasticKubernetesService','AmazonCloudFront'"+
						") ";
			
					} else if ("'AzureVirtualMachine','AzureStorageAccount','AzureSQLDatabase','AzureARMServiceBus', 'AzureKubernetesService', 'AzureSQLManagedInstance', 'AzureLoadBalancer', 'AzurePostgreSQLServer', 'AzureAppService', 'AzurePremiumStorageAccount', 'AzureFunctions', 'AzureVirtualNetwork', 'AzureVMScaleSets', 'AzureSynapseAnalytics', 'AzureMariaDBServer', 'AzureMySQLServer', 'AzureRedisCache', 'AzureCosmosDB', 'AzureNetworkInterface', 'AzureExpressRouteCircuit', 'AzurePublicIPAddress', 'AzureVNetGateway', 'AzureApplicationGateway', 'AzureDNSZone', 'AzurePrivateDNSZone', 'AzureFirewall', 'AzureTrafficManagerProfile', 'AzureConnection', 'AzureNetworkWatcherConnection', 'AzureFrontDoorAndCDNProfile', 'AzureAppPlan', 'AzureContainerInstance', 'AzureContainerRegistry', 'AzureSQLElasticPool', 'AzureLogicAppStandard', 'AzureLogicAppConsumption', 'AzureEventHubNamespace', 'AzureEventHubCluster', 'AzureStorageSyncService', 'AzureKeyVaults', 'AzureKeyVaultManagedHSM'".contains(resourceType)) {
						// Same pattern for Azure children, taking the parent's SubscriptionID.
						tempTypeId = Constants.getTypeId("MicrosoftAzure");
						tempMonitorQuery = "SELECT pcm.CHILDID,(SELECT "+sc+"SubscriptionID"+sc+" FROM AM_ARGS_"+tempTypeId+" WHERE RESOURCEID = pcm.PARENTID) FROM AM_ARGS_"+tempTypeId+" args,AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo WHERE pcm.PARENTID = args.RESOURCEID AND pcm.CHILDID = mo.RESOURCEID AND mo.TYPE IN ("+
						"'AzureVirtualMachine','AzureStorageAccount','AzureSQLDatabase','AzureARMServiceBus', 'AzureKubernetesService', 'AzureSQLManagedInstance', 'AzureLoadBalancer', 'AzurePostgreSQLServer', 'AzureAppService', 'AzurePremiumStorageAccount', 'AzureFunctions', 'AzureVirtualNetwork', 'AzureVMScaleSets', 'AzureSynapseAnalytics', 'AzureMariaDBServer', 'AzureMySQLServer', 'AzureRedisCache', 'AzureCosmosDB', 'AzureNetworkInterface', 'AzureExpressRouteCircuit', 'AzurePublicIPAddress', 'AzureVNetGateway', 'AzureApplicationGateway', 'AzureDNSZone', 'AzurePrivateDNSZone', 'AzureFirewall', 'AzureTrafficManagerProfile', 'AzureConnection', 'AzureNetworkWatcherConnection', 'AzureFrontDoorAndCDNProfile', 'AzureAppPlan', 'AzureContainerInstance', 'AzureContainerRegistry', 'AzureSQLElasticPool', 'AzureLogicAppStandard', 'AzureLogicAppConsumption', 'AzureEventHubNamespace', 'AzureEventHubCluster', 'AzureStorageSyncService', 'AzureKeyVaults', 'AzureKeyVaultManagedHSM'"+") ";
			
					} else if ("'OracleCloudInstance','OracleCloudStorage','OracleCloudAutonomousDatabase'".contains(resourceType)) {
						// Oracle Cloud children take the parent's TenancyOCID.
						tempTypeId = Constants.getTypeId("OracleCloud");
						tempMonitorQuery = "SELECT pcm.CHILDID,(SELECT "+sc+"TenancyOCID"+sc+" FROM AM_ARGS_"+tempTypeId+" WHERE RESOURCEID = pcm.PARENTID) FROM AM_ARGS_"+tempTypeId+" args,AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo WHERE pcm.PARENTID = args.RESOURCEID AND pcm.CHILDID = mo.RESOURCEID AND mo.TYPE IN ("+
						"'OracleCloudInstance','OracleCloudStorage','OracleCloudAutonomousDatabase'"+") ";
						
					} else if("'GoogleCloudStorage','GoogleCloudFilestore','GoogleKubernetesEngine','ComputeEngine'".contains(resourceType)) {
						// Google Cloud children take the parent's ProjectID.
						tempTypeId = Constants.getTypeId("GoogleCloudPlatform");
						tempMonitorQuery = "SELECT pcm.CHILDID,(SELECT "+sc+"ProjectID"+sc+" FROM AM_ARGS_"+tempTypeId+" WHERE RESOURCEID = pcm.PARENTID) FROM AM_ARGS_"+tempTypeId+" args,AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo WHERE pcm.PARENTID = args.RESOURCEID AND pcm.CHILDID = mo.RESOURCEID AND mo.TYPE IN ("+
						"'GoogleCloudStorage','GoogleCloudFilestore','GoogleKubernetesEngine','ComputeEngine'"+") ";
					}
					try {
						childRs = AMConnectionPool.executeQueryStmt(tempMonitorQuery);
						while(childRs.next()) {
							long resourceid = childRs.getLong(1);
							String subscriptionID  = childRs.getString(2);
							// Every child returned is cached, not just resId, so later lookups of
							// sibling resources in the same family hit the map without another
							// query.
							resourceIdvsHostnameMap.put(resourceid, subscriptionID);
						}
						// If resId has no parent row, execution falls through and the default
						// tempQuery for its own type runs instead.
						if (resourceIdvsHostnameMap.containsKey(resId)) {
							return resourceIdvsHostnameMap.get(resId);
						} 
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						AMConnectionPool.closeResultSet(childRs);
					}
				}
			}
			// Non-cloud groups, including "-", get their own per-type column choices. For "-" a
			// cloud parent type set above can be overwritten here only by these named types or by
			// the ConfMonitorUtil result.
			if (!"CLD".equals(resourceGroup)) {
				if("Hadoop".equals(resourceType)) {
					tempQuery = "SELECT "+sc+"NameNodeHost"+sc+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
				} 
				else if("RESTAPIMonitor".equals(resourceType)) {
					tempQuery = "SELECT "+sc+"API"+sc+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
				}
				else if("ElasticSearchCluster".equals(resourceType) || "ElasticSearchNode".equals(resourceType) || "ApacheSparkWorker".equals(resourceType) || "Hyper-V-Server".equals(resourceType)) {
					tempQuery = "SELECT "+sc+"HostName"+sc+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
				}
				else if("WebsiteDefacementMonitor".equals(resourceType)) {
					tempQuery = "SELECT "+sc+"DomainURL"+sc+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
				}
				else if ("WebpageDefacementMonitor".equals(resourceType)) {
					tempQuery = "SELECT " + sc + "linkURL" + sc + " FROM AM_ARGS_" + typeId + " WHERE RESOURCEID = " + resId;
				}
				else if("RBM".equals(resourceType)) {
					// RBM returns an empty string at once, skipping the RESOURCENAME fallback too.
					return "";
				}
				else {
					// Any other type asks ConfMonitorUtil for the host name. An empty or null
					// answer makes the default column query below run.
					toReturn = ConfMonitorUtil.getHostName(resourceType, String.valueOf(resId), false);
				}
			}
			// tempQuery runs only when no host name has been found yet. It holds either a
			// type-specific query or the default host-column query from above.
			if (toReturn == null || "".equals(toReturn)) {
			try {
				rs = AMConnectionPool.executeQueryStmt(tempQuery);
				// Only the first row's first column is used. No row, or an exception, leaves
				// toReturn empty so the final fallback runs.
				if(rs.next()) {
					toReturn = rs.getString(1);
				} else {
					toReturn = "";
				}
			} catch (Exception e) {
				toReturn = "";
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
			}
		}
		// This last fallback returns the resource's own name. If even that row is missing, the
		// result stays an empty string, or null if the host column was null.
		if (toReturn == null || "".equals(toReturn)) { //If hostname is not found or hostname is null
			try {
				// The id is concatenated into the SQL as a number.
				rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCENAME FROM AM_ManagedObject WHERE RESOURCEID = "+resId);

				if(rs.next()) {
					toReturn = rs.getString("RESOURCENAME");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
		}
		// Values found through these per-resource queries are not written back into the cache;
		// only the constructor and the cloud child queries fill it.
		return toReturn;
	}
}
