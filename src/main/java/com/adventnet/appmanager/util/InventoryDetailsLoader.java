/*
 * Rebuilds the AM_InventoryDetails table, which pairs resource ids with host names, from scratch
 * on each call to loadData. The table is emptied first, then filled by fixed queries over service,
 * SAP, script-host and virtual-machine tables, and then once for each monitor type that has at
 * least one managed object. For each such type, loadResourceName picks the argument column that
 * holds the host name and copies it from that type's AM_ARGS table. Child types of a cloud account
 * instead read the column from their parent account's AM_ARGS table through the parent-child
 * mapping. Failures are printed and skipped.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;

/**
 * This class is used to load inventory details (resource id and host name) of
 * the resources in appmanager database into AM_InventoryDetails.
 */
public class InventoryDetailsLoader {

	// Monitor types whose host name is taken from the args table of their parent cloud account
	private static final String AWS_MONITOR_TYPES = "'AmazonRabbitMQ','AmazonActiveMQ','AmazonDMSReplicationTask','AmazonDMSReplicationInstance','AmazonSecretsManager','AmazonStorageGatewayFileShares','AmazonStorageGatewayVolumes','AmazonStorageGateway','AmazonCloudHSM','AmazonKeyManagementService','AmazonWebApplicationFirewall','AmazonAPIGatewayHTTPAPI','AmazonAPIGatewayRESTAPI','AmazonAPIGatewayWebSocketAPI','AmazonDirectConnect','AmazonElasticContainerRegistry','AmazonFileTransferFamily','AmazonFSxFileCache','AmazonGatewayLoadBalancer','AmazonRoute53HealthChecks','AmazonVpcNatGateway','AmazonElasticFileSystem','EC2Instance','RDSInstance','DynamoDB','ApplicationLoadBalancer','NetworkLoadBalancer','SimpleQueueService','Lambda','ElasticBeanstalk','ElasticContainerService','ElasticKubernetesService','AmazonCloudFront'";
	/**
	 * Like the list above, each list is one string of single-quoted names separated by commas. It
	 * is matched later with String.contains rather than parsed, so a name added here needs the
	 * same quoting.
	 */
	private static final String AZURE_MONITOR_TYPES = "'AzureVirtualMachine','AzureStorageAccount','AzureSQLDatabase','AzureARMServiceBus', 'AzureKubernetesService', 'AzureSQLManagedInstance', 'AzureLoadBalancer', 'AzurePostgreSQLServer', 'AzureAppService', 'AzurePremiumStorageAccount', 'AzureFunctions', 'AzureVirtualNetwork', 'AzureVMScaleSets', 'AzureSynapseAnalytics', 'AzureMariaDBServer', 'AzureMySQLServer', 'AzureRedisCache', 'AzureCosmosDB', 'AzureNetworkInterface', 'AzureExpressRouteCircuit', 'AzurePublicIPAddress', 'AzureVNetGateway', 'AzureApplicationGateway', 'AzureDNSZone', 'AzurePrivateDNSZone', 'AzureFirewall', 'AzureTrafficManagerProfile', 'AzureConnection', 'AzureNetworkWatcherConnection', 'AzureFrontDoorAndCDNProfile', 'AzureAppPlan', 'AzureContainerInstance', 'AzureContainerRegistry', 'AzureSQLElasticPool', 'AzureLogicAppStandard', 'AzureLogicAppConsumption', 'AzureEventHubNamespace', 'AzureEventHubCluster', 'AzureStorageSyncService', 'AzureKeyVaults', 'AzureKeyVaultManagedHSM', 'AzureRelay', 'AzurePrivateEndpoint', 'AzurePrivateLinkService', 'AzureBastion', 'AzureBackupVault', 'AzureRecoveryServiceVault', 'AzureContainerApp'";
	private static final String ORACLE_CLOUD_MONITOR_TYPES = "'OracleCloudInstance','OracleCloudStorage','OracleCloudAutonomousDatabase','OracleCloudLoadBalancer'";
	private static final String GCP_MONITOR_TYPES = "'GoogleCloudStorage','GoogleCloudFilestore','GoogleKubernetesEngine','ComputeEngine'";

	/**
	 * Truncation must come before any insert, or rows from the previous run would stay and be
	 * added again. The distinct join keeps only types that have managed objects, so each type's
	 * insert runs at most once per call. An exception thrown outside loadResourceName's own
	 * handler ends the loop for the remaining types, but the result set is still closed.
	 */
	public static void loadData() {
		ResultSet rs = null;
		try {
			AMLog.debug("Reports : Inventory data loading started");
			AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE AM_InventoryDetails");
			insertDataFromStaticTables();
			rs = AMConnectionPool.executeQueryStmt("SELECT distinct AM_MONITOR_TYPES.TYPENAME FROM AM_MONITOR_TYPES INNER JOIN AM_ManagedObject ON AM_ManagedObject.TYPE = AM_MONITOR_TYPES.TYPENAME");
			while (rs.next()) {
				loadResourceName(rs.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	private static void loadResourceName(String resourceType) {
		ConfMonitorConfiguration cmc = ConfMonitorConfiguration.getInstance();
		// Types that the configuration cache does not report as configured monitors get no rows
		// from this method; only the static inserts can cover them.
		if (cmc.isConfMonitor(resourceType)) {
			// sc is placed on both sides of the column name, which names containing spaces, such
			// as "Target Address", need.
			String sc = DBQueryUtil.getSpecialCharToAppend();
			long typeId = Long.valueOf(Constants.getTypeId(resourceType));
			String columnName = "", parentResourceType = "";
			boolean isResourceTypeNeeded = false;
			// {0} becomes the wrapped argument column and {1} the type id, so the default query
			// copies RESOURCEID and that column from the type's own argument table; a type id of
			// 42 would give AM_ARGS_42.
			String query = "INSERT INTO AM_InventoryDetails SELECT RESOURCEID," + sc + "{0}" + sc + " FROM AM_ARGS_{1}";
			if ("Amazon".equals(resourceType)) {
				columnName = "accessKey";
			} else if ("MicrosoftAzure".equals(resourceType)) {
				columnName = "SubscriptionID";
			} else if ("SkypeForBusinessOnline".equals(resourceType)) {
				columnName = "TenantName";
			} else if ("OpenStack".equals(resourceType)) {
				columnName = "tenantName";
			} else if ("GoogleCloudPlatform".equals(resourceType)) {
				columnName = "ProjectID";
			} else if ("OracleCloud".equals(resourceType)) {
				columnName = "TenancyOCID";
			} else if ("Hadoop".equals(resourceType)) {
				columnName = "NameNodeHost";
			} else if ("RESTAPIMonitor".equals(resourceType)) {
				columnName = "API";
			} else if ("ElasticSearchCluster".equals(resourceType) || "ElasticSearchNode".equals(resourceType) || "ApacheSparkWorker".equals(resourceType) || "Hyper-V-Server".equals(resourceType) || "RHEV Host".equals(resourceType)) {
				columnName = "HostName";
			} else if ("WebsiteDefacementMonitor".equals(resourceType)) {
				columnName = "DomainURL";
			} else if ("WebpageAnalyzer".equals(resourceType)) {
				columnName = "webpageURL";
			} else if ("OraclePDB".equals(resourceType)) {
				columnName = "host";
			} else if ("DNSMonitor".equals(resourceType) || "FTPMonitor".equals(resourceType)) {
				columnName = "Target Address";
			} else if ("LDAP Server".equals(resourceType)) {
				columnName = "LDAP Server";
			} else if ("ExchangeOnline".equals(resourceType) || "SharepointOnline".equals(resourceType)) {
				columnName = "TenantName";
			} else if ("Office365".equals(resourceType)) {
				columnName = "Office365TenantName";
			} else if ("WebsphereMQ".equals(resourceType)) {
				columnName = "Host Name";
			} else if ("WebpageDefacementMonitor".equals(resourceType)) {
				columnName = "linkURL";
			} else if (AWS_MONITOR_TYPES.contains(resourceType) || AZURE_MONITOR_TYPES.contains(resourceType) || ORACLE_CLOUD_MONITOR_TYPES.contains(resourceType) || GCP_MONITOR_TYPES.contains(resourceType)) {
				isResourceTypeNeeded = true;
				// The child object is joined to its parent through AM_PARENTCHILDMAPPER, and the
				// host name column is read from the parent account's argument table. The two ?
				// take the child type and the parent type.
				query = "INSERT INTO AM_InventoryDetails SELECT pcm.CHILDID as RESOURCEID, args." + sc + "{0}" + sc + " as HOSTNAME FROM AM_ManagedObject mo INNER JOIN AM_PARENTCHILDMAPPER pcm ON mo.RESOURCEID = pcm.CHILDID and mo.TYPE =? INNER JOIN AM_ManagedObject pmo ON pmo.RESOURCEID = pcm.PARENTID AND pmo.TYPE = ? INNER JOIN AM_ARGS_{1} args ON args.RESOURCEID = pmo.RESOURCEID";
				// typeId is replaced by the parent type's id so that {1} points at the parent's
				// AM_ARGS table, not the child's.
				if (AWS_MONITOR_TYPES.contains(resourceType)) {
					typeId = Long.valueOf(Constants.getTypeId("Amazon"));
					parentResourceType = "Amazon";
					columnName = "accessKey";
				} else if (AZURE_MONITOR_TYPES.contains(resourceType)) {
					typeId = Long.valueOf(Constants.getTypeId("MicrosoftAzure"));
					parentResourceType = "MicrosoftAzure";
					columnName = "SubscriptionID";
				} else if (ORACLE_CLOUD_MONITOR_TYPES.contains(resourceType)) {
					typeId = Long.valueOf(Constants.getTypeId("OracleCloud"));
					parentResourceType = "OracleCloud";
					columnName = "TenancyOCID";
				} else if (GCP_MONITOR_TYPES.contains(resourceType)) {
					typeId = Long.valueOf(Constants.getTypeId("GoogleCloudPlatform"));
					parentResourceType = "GoogleCloudPlatform";
					columnName = "ProjectID";
				}
			}
			PreparedStatement ps = null;
			try {
				// An empty column name means no branch matched, so no statement is built and the
				// type gets no rows.
				if (columnName.length() > 0) {
					// The id is passed as a String because MessageFormat would format a number
					// with grouping, turning 10000 into "10,000" and breaking the table name.
					// MessageFormat also treats single quotes as escapes, so the templates must
					// not contain any.
					query = MessageFormat.format(query, new String[] { columnName, String.valueOf(typeId) });
					ps = AMConnectionPool.getPreparedStatement(query);
					// Only the cloud-child query has placeholders; the default query has none, so
					// setting parameters on it would fail.
					if (isResourceTypeNeeded) {
						ps.setString(1, resourceType);
						ps.setString(2, parentResourceType);
					}
					AMConnectionPool.executeUpdateStmt(ps);
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			} finally {
				// The statement is closed whether the insert succeeded or threw.
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}

	private static void insertDataFromStaticTables() {
		try {
			// Both inserts list no target columns, so the table's column order must be resource id
			// then host name. UNION drops duplicate pairs across the three sources. SAP objects
			// are left out of the service join because their host comes from AM_SAP_Config in the
			// second part.
			AMConnectionPool.executeUpdateStmt("INSERT INTO AM_InventoryDetails SELECT mo.RESOURCEID,ins.TARGETNAME as HOSTNAME FROM AM_ManagedObject mo,InetService ins WHERE ins.NAME = mo.RESOURCENAME and  mo.TYPE != 'SAP' UNION SELECT RESOURCEID,HOST AS HOSTNAME FROM AM_SAP_Config UNION SELECT camext.RESOURCEID,shd.HOSTNAME FROM AM_CAM_WMI_EXT_INFO camext,AM_SCRIPTHOSTDETAILS shd WHERE shd.ID = camext.HOSTID");
			// For the listed virtual machine types, the display name is stored as the host name.
			AMConnectionPool.executeUpdateStmt("INSERT INTO AM_InventoryDetails  SELECT RESOURCEID,DISPLAYNAME as HOSTNAME FROM AM_ManagedObject WHERE TYPE IN ('KVMVirtualMachine','VirtualMachine','XenServerVM','HyperVVirtualMachine','OVMVirtualMachine','NutanixVirtualMachine','RHEVVirtualMachine')");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
