/*
 * Describes the RDS DB-instance API to the shared Amazon API framework: the constructor sets a
 * DescribeDBInstances query, XPath mappings for configuration values, monitor header sources, a
 * classifier and one extra scalar call for cluster details. List requests POST the inherited query
 * map, while get requests add a db-instance-id filter. The extra DescribeDBClusters call uses a
 * {ClusterName} placeholder for its identifier, and its predicate skips it unless the DBEngineName
 * value contains "aurora", so those two configuration keys and the cluster call depend on each
 * other.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class RDSInstanceConstants extends AmazonAPIConstants {

	public RDSInstanceConstants() {
		this.serviceName = "rds";
		this.useGlobalRegion = false;
		this.getAPIURI = "/";
		this.listAPIURI = "/";

		this.getAPIParams = new Object[] { AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "INSTANCEID" };

		// Uses the child-node parsing type with the bare element name DBInstance rather than an
		// absolute path.
		this.listAPIParsingType = AmazonCustomTypes.CHILD_XML_NODE;
		this.xmlNodeName = "DBInstance";

		// Pairs the DBInstanceState key below, which is read from DBInstanceStatus, with the value
		// "available".
		this.stateMetricValues = new String[] { "DBInstanceState", "available" };

		// Region and RegionFullName both start from DBInstanceArn and differ only in the helper
		// applied.
		this.configurationMetrics.put("Region", new String[] { "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBInstanceArn", "getRegionFromProps" });
		this.configurationMetrics.put("RegionFullName", new String[] { "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBInstanceArn", "getRegionNameForRegion" });
		// Engine is read twice. RdsDBEngine and DBEngineName use different helpers, and
		// DBEngineName is the value that the cluster call's skip predicate tests.
		this.configurationMetrics.put("RdsDBEngine", new String[] { "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/Engine", "getRDSAuroraDBEngine" });
		this.configurationMetrics.put("DBInstanceId", new String[] { "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBInstanceIdentifier", "" });
		this.configurationMetrics.put("DBInstanceType", new String[] { "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBInstanceClass", "" });
		this.configurationMetrics.put("DBInstanceCreatedTime", new String[] { "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/InstanceCreateTime", "convertZuluToLocalDate" });
		this.configurationMetrics.put("DBInstanceState", new String[] { "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBInstanceStatus", "" });
		this.configurationMetrics.put("AvailbilityZone", new String[] { "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/AvailabilityZone", "" });
		this.configurationMetrics.put("DBEngineName", new String[] { "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/Engine", "getRDSDBEngine" });
		this.configurationMetrics.put("MasterUserName", new String[] { "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/MasterUsername", "" });
		this.configurationMetrics.put("DBName", new String[] { "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBName", "" });
		this.configurationMetrics.put("EndpointAddress", new String[] { "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/Endpoint/Address", "" });
		this.configurationMetrics.put("EndpointPort", new String[] { "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/Endpoint/Port", "" });
		this.configurationMetrics.put("AllocatedStorage", new String[] { "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/AllocatedStorage", "" });
		this.configurationMetrics.put("Multi(A-Z)Deployment", new String[] { "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/MultiAZ", "" });
		this.configurationMetrics.put("PreferredBackupWindow", new String[] { "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/PreferredBackupWindow", "" });
		this.configurationMetrics.put("LatestRestorableTime", new String[] { "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/LatestRestorableTime", "convertZuluToLocalDate" });
		this.configurationMetrics.put("BackupRetentionPeriod", new String[] { "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/BackupRetentionPeriod", "" });
		this.configurationMetrics.put("PreferredMaintenanceWindow", new String[] { "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/PreferredMaintenanceWindow", "" });
		this.configurationMetrics.put("EngineVersion", new String[] { "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/EngineVersion", "" });
		this.configurationMetrics.put("LicenseModel", new String[] { "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/LicenseModel", "" });
		this.configurationMetrics.put("PubliclyAccessible", new String[] { "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/PubliclyAccessible", "" });
		this.configurationMetrics.put("StorageEncrypted", new String[] { "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/StorageEncrypted", "" });
		this.configurationMetrics.put("DBInstanceArn", new String[] { "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBInstanceArn", "" });
	    this.configurationMetrics.put("StorageType", new String[] { "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/StorageType", "" });
		// ClusterName is the key named by the "{ClusterName}" placeholder in the
		// DescribeDBClusters query built by getDBClusters.
		this.configurationMetrics.put("ClusterName", new String[] {"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBClusterIdentifier", "" });
		// XPath boolean() of a node set is true when at least one node matches, so this is true
		// whenever a ReadReplicaSourceDBInstanceIdentifier element appears anywhere in the
		// response.
		this.configurationMetrics.put("IsReplication", new String[] {"boolean(//ReadReplicaSourceDBInstanceIdentifier)", "" });
		// All three replication entries read the same source identifier and differ only in their
		// helper.
		this.configurationMetrics.put("ReplicationSourceARN", new String[] {"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/ReadReplicaSourceDBInstanceIdentifier", "getRDSReplicationSourceARN" });
		this.configurationMetrics.put("ReplicationSourceRegion", new String[] {"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/ReadReplicaSourceDBInstanceIdentifier", "getRDSReplicationSourceRegion" });
		this.configurationMetrics.put("ReplicationSource", new String[] {"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/ReadReplicaSourceDBInstanceIdentifier", "getRDSReplicationSourceId" });
		// The [1] applied to the parenthesised expression picks the first status-info entry in
		// document order when several exist.
		this.configurationMetrics.put("ReplicationStatusType", new String[] {"(//DBInstanceStatusInfo/StatusType)[1]", "" });
		this.configurationMetrics.put("ReplicationStatus", new String[] {"(//DBInstanceStatusInfo/Status)[1]", "" });

		this.monitorCONFHeaders.put("Resource Name", new Object[] { "DBInstanceIdentifier", AmazonCustomTypes.XML_PATH });
		this.monitorCONFHeaders.put("Display Name", new Object[] { "DBInstanceIdentifier", AmazonCustomTypes.XML_PATH });
		// The INSTANCEID argument matches the name in getAPIParams above and is filled from
		// DBInstanceIdentifier, the identifier that the get request's db-instance-id filter takes.
		this.monitorCONFHeaders.put("@Argument-INSTANCEID", new Object[] { "DBInstanceIdentifier", AmazonCustomTypes.XML_PATH });
		this.monitorCONFHeaders.put("@Argument-REGION", new Object[] { "REGION", AmazonCustomTypes.REGION });
		
		this.queryParameters.put("Action", "DescribeDBInstances");
		this.queryParameters.put("Version", "2014-10-31");
		
		// Returns null for instances whose Engine is exactly "neptune" or "docdb", and "RDS" for
		// any other value, including a blank or missing engine. The isNotBlank check runs first,
		// so equals is never called on null.
		this.biFunction = (response, props) -> {
			final String engine = AWSUtil.getValueForXMLPath(response, "Engine");
			if (StringUtils.isNotBlank(engine) && (engine.equals("neptune") || engine.equals("docdb"))) {
				return null;
			}
			return "RDS";
		};

		// Unlike the load-balancer mapping, the next-page marker is read from inside
		// DescribeDBInstancesResult.
		this.paginationDetails.put("Marker", "/DescribeDBInstancesResponse/DescribeDBInstancesResult/Marker");

		this.additionalScalarAPIs.add(getDBClusters());
	}

	public APIRequests getAPIRequestObjectForListAPI() {
		return new APIRequests(getServiceName(), "POST", getListApiUri(), null, this.queryParameters, getListApiUri());
	}

	/**
	 * Adds a db-instance-id filter whose single value is rdsInstanceID[0]. An empty array or a
	 * null first element throws.
	 */
	public APIRequests getAPIRequestObjectForGetAPI(Object[] rdsInstanceID) {
		SortedMap<String, String> queryParameters = getQueryParameters();
		queryParameters.put("Filters.Filter.1.Name", "db-instance-id");
		queryParameters.put("Filters.Filter.1.Values.Value.1", rdsInstanceID[0].toString());
		return new APIRequests(getServiceName(), "POST", getGetApiUri(), null, queryParameters,getGetApiUri());
	}

	/**
	 * Builds a DescribeDBClusters scalar call with its own query, XPath metrics and skip rule.
	 * metricsConfig is a HashMap, so its entries have no defined order.
	 */
	public AmazonScalarAPIConstants getDBClusters(){
		SortedMap<String, String> queryParameters = new TreeMap<>();
		queryParameters.put("Action", "DescribeDBClusters");
		queryParameters.put("Version", "2014-10-31");
		queryParameters.put("DBClusterIdentifier","{ClusterName}");

		Map<String, String[]> metricsConfig = new HashMap<>();
		metricsConfig.put("ClusterARN",new String[]{"//DBClusterArn",""});
		metricsConfig.put("ClusterEndpoint",new String[]{"//Endpoint",""});
		metricsConfig.put("ClusterReaderEndpoint",new String[]{"//ReaderEndpoint",""});
		metricsConfig.put("ClusterCreatedTime",new String[]{"//ClusterCreateTime","convertZuluToLocalDate"});
		// With the [text()='true'] predicate, boolean() is true when any DBClusterMember in the
		// response has IsClusterWriter set to true. ClusterRole evaluates the same expression and
		// differs only in its helper.
		metricsConfig.put("ClusterIsWriter",new String[]{"boolean(//DBClusterMember/IsClusterWriter[text()='true'])","getDBClusterIsWriter"});
		metricsConfig.put("ClusterRole",new String[]{"boolean(//DBClusterMember/IsClusterWriter[text()='true'])","getDBClusterRole"});
		// [last()] takes the parameter-group status of the last DBClusterMember in document order.
		metricsConfig.put("ClusterGroupStatus",new String[]{"(//DBClusterMember/DBClusterParameterGroupStatus)[last()]",""});

		AmazonScalarAPIConstants dbClusters=new AmazonScalarAPIConstants();
		dbClusters.setServiceName("rds");
		dbClusters.setUseGlobalRegion(false);
		dbClusters.setApiURI("/");
		dbClusters.setQueryParameters(queryParameters);
		dbClusters.setXmlNodeName("DBCluster");
		dbClusters.setMetricsConfig(metricsConfig);
		// objects[1] is cast unchecked to a map of configuration values. The call is skipped when
		// DBEngineName is blank or does not contain "aurora", and isBlank is tested first, so
		// contains never runs on null. For example, a value of "aurora-postgresql" keeps the call
		// and "mysql" skips it; the match is case-sensitive.
		dbClusters.setSkipAPIPredicate(objects -> {
			Map<String, String> configMetricsMap=(Map<String, String>) objects[1];
			return StringUtils.isBlank(configMetricsMap.get("DBEngineName")) || !configMetricsMap.get("DBEngineName").contains("aurora");
		});
		dbClusters.setUiGroupName("am.webclient.weblogic.cluster.config.text");
		return dbClusters;
	}

	@Override
	public String getDefaultRegion(Properties props) {
		return null;
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		return true;
	}
}
