/*
 * Holds the shared constants for the Amazon monitoring code: comma-separated service and
 * monitor-type lists, property key names, region code arrays, markers and headers for tab-pipe
 * text tables, SQL queries with placeholders and command templates. Two static blocks run at class
 * load in the order they appear. The first builds discoveryAttributes from
 * AMAZON_SUPPORTEDMONITORTYPES, and the second fills regionWiseCodeAndNames from regionWiseNames.
 * The region arrays, the default regions, the list and the map are public and not final, so a
 * change made through any of them is seen by every later reader.
 */
package com.calvodex.appmanager.amazon.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AmazonResourcesConstants {

	/**
	 * Short service codes, 35 entries that line up by position with AMAZON_SUPPORTEDMONITORTYPES.
	 * For example, entry 26 is DYNAMODB here and DynamoDB there, and entry 27 is EC2 here and
	 * EC2Instance there. Code that pairs the two lists by index needs both kept in the same order.
	 */
	public static final String AMAZON_SUPPORTEDSERVICES = "ALB,BEANSTALK,AmazonRabbitMQ,AmazonActiveMQ,AmazonDMSReplicationTask,AmazonDMSReplicationInstance,AmazonSecretsManager,AmazonStorageGatewayFileShares,AmazonStorageGatewayVolumes,AmazonStorageGateway,AmazonCloudHSM,AmazonKeyManagementService,AmazonWebApplicationFirewall,AmazonFileTransferFamily,AmazonAPIGatewayWebSocketAPI,AmazonDirectConnect,AmazonElasticContainerRegistry,AmazonGatewayLoadBalancer,AmazonVpcNatGateway,AmazonAPIGatewayHTTPAPI,AmazonAPIGatewayRESTAPI,AmazonFSxFileCache,AmazonCloudFront,AmazonRoute53HealthChecks,AmazonElasticFileSystem,DYNAMODB,EC2,ECS,EKS,LAMBDA,NLB,RDS,S3,SNS,SQS";
	
	/**
	 * Both entries also appear in AMAZON_SUPPORTEDSERVICES, and each has its own table markers and
	 * row type below (S3TABLESTARTS and S3BUCKETMOTYPE, SNSTOPICDATASTARTS and SNSBUCKETMOTYPE).
	 */
	public static final String AMAZON_OLDSERVICES = "S3,SNS";
	
	/**
	 * Split on bare commas by the first static block, so an entry written with a space after its
	 * comma would keep that leading space in its discovery attribute.
	 */
	public static final String AMAZON_SUPPORTEDMONITORTYPES = "ApplicationLoadBalancer,ElasticBeanStalk,AmazonRabbitMQ,AmazonActiveMQ,AmazonDMSReplicationTask,AmazonDMSReplicationInstance,AmazonSecretsManager,AmazonStorageGatewayFileShares,AmazonStorageGatewayVolumes,AmazonStorageGateway,AmazonCloudHSM,AmazonKeyManagementService,AmazonWebApplicationFirewall,AmazonFileTransferFamily,AmazonAPIGatewayWebSocketAPI,AmazonDirectConnect,AmazonElasticContainerRegistry,AmazonGatewayLoadBalancer,AmazonVpcNatGateway,AmazonAPIGatewayHTTPAPI,AmazonAPIGatewayRESTAPI,AmazonFSxFileCache,AmazonCloudFront,AmazonRoute53HealthChecks,AmazonElasticFileSystem,DynamoDB,EC2Instance,ElasticContainerService,ElasticKubernetesService,Lambda,NetworkLoadBalancer,RDSInstance,S3,SimpleNotificationService,SimpleQueueService";
	
	public static final String AMAZONSERVICES = "AmazonServices";
	/**
	 * Each of these codes matches an entry of AMAZON_SUPPORTEDSERVICES character for character, so
	 * a value split from that list can be compared with equals. The comparison is case-sensitive:
	 * "Ec2" would not match.
	 */
	public static final String EC2SERVICE = "EC2";
	public static final String RDSSERVICE="RDS";
	public static final String S3SERVICE="S3";
	public static final String SNSSERVICE="SNS";
	public static final String DYNAMODBSERVICE="DYNAMODB";
	public static final String ALBSERVICE = "ALB";
	public static final String NLBSERVICE ="NLB";
	public static final String SQSSERVICE="SQS";
	public static final String LAMBDASERVICE="LAMBDA";
	public static final String ELASTICBEANSTALKSERVICE="BEANSTALK";
	public static final String ECS="ECS";
	public static final String EKS="EKS";

	public static final String MONITOR_TYPE_NAME = "_Name";
	/**
	 * Holds one entry per monitor type, in list order, each formed by appending MONITOR_TYPE_NAME.
	 * For example, "EC2Instance" becomes "EC2Instance_Name", giving 35 entries in all.
	 */
	public static List<String> discoveryAttributes = new ArrayList<>();
	
	static {
		// This block runs after discoveryAttributes is created at its declaration, so the list
		// exists here. It fills the list only once, at class load.
		for(String monitorType : AmazonResourcesConstants.AMAZON_SUPPORTEDMONITORTYPES.split(",")) {
			discoveryAttributes.add(monitorType + AmazonResourcesConstants.MONITOR_TYPE_NAME);
		}
	}
	
	public static final String AMAZONTYPE="Amazon";
	
	/**
	 * EC2INSTANCE, RDSINTANCE, DYNAMODB, APPLICATIONLOADBALANCER, NETWORKLOADBALANCER,
	 * SQSMONITORTYPE, LAMBDATYPE, ECSMONITORTYPE and EKSMONITORTYPE each match an entry of
	 * AMAZON_SUPPORTEDMONITORTYPES exactly.
	 */
	public static final String EC2INSTANCE="EC2Instance";
	public static final String RDSINTANCE="RDSInstance";
	public static final String DYNAMODB = "DynamoDB";
	public static final String APPLICATIONLOADBALANCER = "ApplicationLoadBalancer";
	public static final String NETWORKLOADBALANCER = "NetworkLoadBalancer";
	public static final String SQSMONITORTYPE = "SimpleQueueService";
	public static final String LAMBDATYPE ="Lambda";
	public static final String ELASTICBEANSTALKMONITORTYPE = "ElasticBeanstalk";
	/**
	 * Built from AMAZONTYPE, an underscore, the table title used in S3TABLESTARTS or
	 * SNSTOPICDATASTARTS, and a _ROW suffix. These names contain spaces, so splitting them on
	 * whitespace breaks them apart.
	 */
	public static final String S3BUCKETMOTYPE = "Amazon_S3 Buckets_ROW";
	public static final String SNSBUCKETMOTYPE = "Amazon_Topic wise metrics_ROW";
	public static final String ECSMONITORTYPE = "ElasticContainerService";
	public static final String EKSMONITORTYPE = "ElasticKubernetesService";
	
	/**
	 * A tab followed by a pipe; SEPARATORWITHTAB holds the same string. As a String.split regex
	 * this means "tab or empty", so a split on it must quote it, for example with Pattern.quote.
	 */
	public static final String CONFTABLECOLUMNDELIMITER="\t|";
	public static final String CONFTABLETABSPACE = "\t";
	public static final String HTMLBREAK = "<br>";
	public static final String NO_DATA = "-";
	public static final String TIMEOUT = "timeout";
	public static final String MONITORERROR = "monitorError";
	/**
	 * Separates the parts of a monitorError value. The three int codes below are distinct but not
	 * consecutive (1, 4, 5), so a check should compare against the constants rather than assume a
	 * range.
	 */
	public static final String MONITORERROR_DELIMITER = "##";
	public static final int MONITORERROR_CRITICAL = 1;
	public static final int MONITORERROR_WARNING = 4;
	public static final int MONITORERROR_CLEAR = 5;

	/**
	 * 32 codes for the global partition, with defaultGlobalRegion as the first element. Every code
	 * here, in chinaRegions and in awsGovCloudRegions, has a display name in
	 * regionWiseCodeAndNames, 36 codes in all.
	 */
	public static String[] globalRegions = { "us-east-1", "us-east-2", "us-west-1", "us-west-2", "ca-central-1", "eu-west-1", "eu-west-2", "eu-west-3", "eu-central-1", "eu-north-1", "ap-south-1", "ap-northeast-1", "ap-northeast-2", "ap-southeast-1", "ap-southeast-2", "sa-east-1", "ap-east-1", "ap-northeast-3", "me-south-1", "af-south-1", "eu-south-1", "ap-southeast-3", "ap-south-2", "eu-central-2", "eu-south-2", "me-central-1", "ap-southeast-4", "il-central-1", "ap-southeast-5", "ap-southeast-7", "ca-west-1", "mx-central-1" };
	public static String[] chinaRegions = { "cn-northwest-1", "cn-north-1" };
	public static String[] awsGovCloudRegions = { "us-gov-east-1", "us-gov-west-1" };
	/**
	 * Each default is an element of its matching array. cn-north-1 is the second element of
	 * chinaRegions, not the first.
	 */
	public static String defaultChinaRegion = "cn-north-1";
	public static String defaultGovCloudRegion = "us-gov-east-1";
	public static String defaultGlobalRegion = "us-east-1";

	/**
	 * A plain HashMap, so looking up a code that is not listed returns null, and iteration order
	 * does not follow the region arrays.
	 */
	public static HashMap<String,String> regionWiseCodeAndNames;
	
	static {
		regionWiseCodeAndNames = AmazonResourcesConstants.regionWiseNames();
	}
	
	/**
	 * Builds a new map on each call. It is private, and the static block calls it once, so the
	 * shared map is built once per class load.
	 */
	private static HashMap<String,String> regionWiseNames(){
		
		HashMap<String,String> codeNames = new HashMap<>();
		
		codeNames.put("us-east-1", "US East (N.Virginia)");
		codeNames.put("us-east-2", "US East (Ohio)");
		codeNames.put("us-west-1", "US West (N.California)");
		codeNames.put("us-west-2", "US West (Oregon)");
		codeNames.put("ca-central-1", "Canada (Central)");
		codeNames.put("eu-west-1", "EU (Ireland)");
		codeNames.put("eu-west-2", "EU (London)");
		codeNames.put("eu-west-3", "EU (Paris)");
		codeNames.put("eu-central-1", "EU (Frankfurt)");
		codeNames.put("eu-north-1", "EU (Stockholm)");
		codeNames.put("ap-south-1", "Asia Pacific (Mumbai)");
		codeNames.put("ap-northeast-1", "Asia Pacific (Tokyo)");
		codeNames.put("ap-northeast-2", "Asia Pacific (Seoul)");
		codeNames.put("ap-southeast-1", "Asia Pacific (Singapore)");
		codeNames.put("ap-southeast-2", "Asia Pacific (Sydney)");
		codeNames.put("ap-southeast-3", "Asia Pacific (Jakarta)");
		codeNames.put("sa-east-1", "South America (Sao Paulo)");
		codeNames.put("ap-east-1", "Asia Pacific (Hong Kong)");
		codeNames.put("ap-northeast-3", "Asia Pacific (Osaka-Local)");
		codeNames.put("me-south-1", "Middle East (Bahrain)");
		codeNames.put("af-south-1", "Africa (Cape Town)");
		codeNames.put("eu-south-1", "Europe (Milan)");
		codeNames.put("ap-south-2", "Asia Pacific (Hyderabad)");
		codeNames.put("eu-central-2", "Europe (Zurich)");
		codeNames.put("eu-south-2", "Europe (Spain)");
		codeNames.put("me-central-1", "Middle East (UAE)");
		codeNames.put("ap-southeast-4", "Asia Pacific (Melbourne)");
		codeNames.put("il-central-1", "Israel (Tel Aviv)");
		codeNames.put("ap-southeast-5", "Asia Pacific (Malaysia)");
		codeNames.put("ap-southeast-7", "Asia Pacific (Thailand)");
		codeNames.put("ca-west-1", "Canada (Calgary)");
		codeNames.put("mx-central-1", "Mexico (Central)");
		
		// China and GovCloud codes share one map with the global codes, so a single lookup serves
		// every partition.
		codeNames.put("cn-north-1", "China (Beijing)");
		codeNames.put("cn-northwest-1", "China (Ningxia)");

		codeNames.put("us-gov-east-1", "AWS GovCloud (US-Gov-East)");
		codeNames.put("us-gov-west-1", "AWS GovCloud (US-Gov-West)");
		
		
		return codeNames;
		
	}
	
	/**
	 * Property key names. A constant's name and its string can differ: AWSSECRETACCESSKEY is the
	 * key "Password" and REGIONPROP is "SQSRegion", so match stored keys against the string, not
	 * the constant's name.
	 */
	public static final String AWSREGIONPROP="REGION";
	public static final String REGIONPROP="SQSRegion";
	public static final String AWSACCESSKEY="accessKey";
	public static final String AWSSECRETACCESSKEY="Password";
	public static final String AWSACCOUNTID="AwsAccountId";
	public static final String ACCOUNT_TYPE="AccountType";
	public static final String DCCOMPONENT="DCComponents";
	public static final String RESOURCEIDPROP="resourceid";
	public static final String POLLINTERVALPROP="pollintervalinmin";
	public static final String AUTHENTICATIONPROP="authentication";
	public static final String AUTHPASSEDPROP="passed";
	public static final String AUTHFAILEDPROP="failed";
	
	public static final String STREAMENABLED="ENABLED";
	public static final String STREAMDISABLED="DISABLED";
	public static final String STREAMACTIVE ="ACTIVE";
	
	public static final String SERVICEINSTANCEID="INSTANCEID";
	
	/**
	 * Each table is a start marker line, a header line, rows and an end marker line, and every
	 * marker ends in a newline. The topic header joins eight column names with
	 * CONFTABLECOLUMNDELIMITER, for example "TopicARN\t|TopicName\t|...".
	 */
	public static final String SNSTOPICDATASTARTS = "<--table Topic wise metrics starts-->\n";
	public static final String SNSTOPICDATAHEADERS = "TopicARN"+CONFTABLECOLUMNDELIMITER+"TopicName"+CONFTABLECOLUMNDELIMITER+"TopicRegion"+CONFTABLECOLUMNDELIMITER+"MsgPublishedPerTopic"+CONFTABLECOLUMNDELIMITER+"NotificationsDeliveredPerTopic"+CONFTABLECOLUMNDELIMITER+"NotificationsFailedPerTopic"+CONFTABLECOLUMNDELIMITER+"PublishSizePerTopic"+CONFTABLECOLUMNDELIMITER+"SubscriptionCount"+"\n";
	public static final String SNSTOPICDATAENDS = "<--table Topic wise metrics ends-->\n";
	
	public static final String SNSREGIONDATASTARTS = "<--table Region wise metrics starts-->\n";
	/**
	 * Seven column names joined the same way, ending in a newline.
	 */
	public static final String SNSREGIONDATAHEADERS = "Region"+CONFTABLECOLUMNDELIMITER+"NumOfTopicsPerRegion"+CONFTABLECOLUMNDELIMITER+"MsgPublishedPerRegion"+CONFTABLECOLUMNDELIMITER+"NotificationsDeliveredPerRegion"+CONFTABLECOLUMNDELIMITER+"NotificationsFailedPerRegion"+CONFTABLECOLUMNDELIMITER+"PublishSizePerRegion"+CONFTABLECOLUMNDELIMITER+"SMSMonthToDateUSDPerRegion"+"\n";
	public static final String SNSREGIONDATAENDS = "<--table Region wise metrics ends-->\n";
	
	public static final String DDBACCOUNTTABLESTARTS = "<--table DynamoDB Account Limits starts-->\n";
	/**
	 * Unlike the other headers, this one separates its eight columns with a bare pipe and no tab,
	 * so a parser for it cannot reuse CONFTABLECOLUMNDELIMITER.
	 */
	public static final String DDBACCOUNTTABLEHEADERS = "DdbRegion|DdbRegionName|RegionMaxReadCU|RegionMaxWriteCU|RegionProvisionedReadCU|RegionProvisionedWriteCU|TableReadMaximumLimit|TableWriteMaximumLimit"+"\n";
	public static final String DDBACCOUNTTABLEENDS = "<--table DynamoDB Account Limits ends-->\n";
	
	public static final String AWSBILLINGDCCOMPONENT="AWSBilling";
	public static final String MTDSERVICESTTABLESTARTS = "<--table Month-to-Date Spend by Service starts-->\n";
	public static final String MTDSERVICESTTABLEHEADERS = "AWSService"+CONFTABLECOLUMNDELIMITER+"MTDCostByService"+"\n";
	public static final String MTDSERVICESTTABLEENDS = "<--table Month-to-Date Spend by Service ends-->\n";
	/**
	 * Date pattern with four-digit year, two-digit month and day. The lower case in yyyy and dd
	 * matters: YYYY means week-year and DD means day-of-year.
	 */
	public static final String AWSBILLINGDATEFORMAT = "yyyy-MM-dd";
	
	public static final String FIFO ="FIFO";
	public static final String STANDARD = "Standard";
	
	public static final String FUNCTIONNAME ="FUNCTION";

	/**
	 * Takes two ? parameters in order, the parent resource id and then the child TYPE, and returns
	 * RESOURCEID and RESOURCENAME of the matching children.
	 */
	public static final String PARENTCHILDMOQUERY = "select RESOURCEID, RESOURCENAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and TYPE=?";
	/**
	 * The %s must be filled, for example with String.format, before the statement is prepared,
	 * such as "?,?,?" for three types. The extra TYPE column tells rows of different types apart.
	 * An empty list would give "IN ()", so callers need at least one type.
	 */
	public static final String PARENTCHILDMOQUERYFORMULTIPLESERVICES = "select RESOURCEID, RESOURCENAME, TYPE from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and TYPE IN (%s)";

	public static final String ELASTICBEANSTALKEVENTS="ElasticBeanstalkEvents";
	public static final String SEPARATORWITHTAB="\t|";
	public static final String NUMBEROFS3BUCKETSMETRIC = "NumOfS3Buckets";
	public static final String S3STORAGEDCC="S3BucketTABLEDATA";
	public static final String S3REQUESTDCC="S3BucketREQUESTDATA";
	public static final String S3TABLESTARTS = "<--table S3 Buckets starts-->\n";
	/**
	 * Sixteen column names, some of them with spaces. Unlike the SNS headers, the last name is
	 * followed by a tab before the newline.
	 */
	public static final String S3TABLEHEADERS = "BucketName"+CONFTABLECOLUMNDELIMITER+"Creation Time"+CONFTABLECOLUMNDELIMITER+"Bucket Size"+CONFTABLECOLUMNDELIMITER+"Bucket Location"+CONFTABLECOLUMNDELIMITER+"Virtual Folders"+CONFTABLECOLUMNDELIMITER+"Number of Objects"+CONFTABLECOLUMNDELIMITER+"GetRequests"+CONFTABLECOLUMNDELIMITER+"PutRequests"+CONFTABLECOLUMNDELIMITER+"AllRequests"+CONFTABLECOLUMNDELIMITER+"AllRequestsRate"+CONFTABLECOLUMNDELIMITER+"4xxErrors"+CONFTABLECOLUMNDELIMITER+"5xxErrors"+CONFTABLECOLUMNDELIMITER+"BytesDownloaded"+CONFTABLECOLUMNDELIMITER+"BytesUploaded"+CONFTABLECOLUMNDELIMITER+"TotalRequestLatency"+CONFTABLECOLUMNDELIMITER+"FirstByteLatency"+CONFTABLETABSPACE+"\n";
	public static final String S3TABLEENDS = "<--table S3 Buckets ends-->\n";
	
	public static final String RESOURCETYPE ="RESOURCETYPE";
	public static final String NUMBEROFECSCLUSTERS = "NumberOfECSClusters";
	public static final String CLUSTERNAME = "ClusterName";  
	public static final String NUMBEROFEC2INSTANCES = "NumOfEc2Instances";
	
	public static final String ADVANCEDSETTINGS = "AdvancedSettings";
	public static final String STOPDISCOVERY = "StopDiscovery";
	public static final String DELETEDRESOURCEACTION = "DeletedResourceAction";
	public static final String NAMEFILTERREGEX = "NameFilterRegex";
	/**
	 * Matches any name that has no line breaks, so a filter left at this default keeps every
	 * resource.
	 */
	public static final String DEFAULTREGEX = ".*";
	public static final String AWSGLOBAL = "AwsGlobal";
	public static final String AWSCHINA = "AwsChina";
	public static final String AWSGOVCLOUD = "AwsGovCloud";
	public static final String ALLREGIONS = "All-Regions";
	
	public static final String EKSCLUSTERNAME = "EKSClusterName";
	
	/**
	 * kubectl arguments without the command itself. The first %s is the cluster name and the
	 * second is the proxy URL.
	 */
	public static final String KUBE_SET_PROXY_CMD = "config set clusters.%s.proxy-url %s";
	public static final String KUBE_VERSION_CMD = "version -o json";
        /**
         * These add -o json for JSON output. The templates with --all-namespaces list across all
         * namespaces instead of only the current one.
         */
        public static final String KUBE_NAMESPACE_CMD = "get namespaces -o json";
        public static final String KUBE_COMPONENT_CMD = "get componentstatuses -o json --all-namespaces";
        public static final String KUBE_NODE_CMD = "get nodes -o json";
        public static final String KUBE_PODS_CMD = "get pods -o json --all-namespaces";
        public static final String KUBE_SERVICE_CMD = "get services -o json --all-namespaces";
	public static final String KUBE_DEPLOYMENT_CMD = "get deployments -o json --all-namespaces";
	public static final String KUBE_PV_CMD = "get persistentvolumes -o json --all-namespaces";
	public static final String KUBE_PVC_CMD = "get persistentvolumeclaims -o json --all-namespaces";
	/**
	 * Unlike the get templates above, this has no -o json, so its output is plain text and needs a
	 * text parser.
	 */
	public static final String KUBE_NODE_DESCRIBE_CMD = "describe nodes";
	
	/**
	 * The format arguments are the region first and then the cluster name; swapping them would
	 * pass the cluster name as the region.
	 */
	public static final String KUBE_CONFIG_CMD = "eks --region %s update-kubeconfig --name %s";
	
	public static final String NUMBEROFEKSCLUSTERS = "NumberOfEKSClusters";
	public static final String TRIPLEHASH = "###";

	/**
	 * The %s takes a name prefix to form a class name. For example, "EC2" gives
	 * "com.calvodex.appmanager.amazon.constants.EC2Constants".
	 */
	public static final String FRAMEWORKCONSTANTSFILE = "com.calvodex.appmanager.amazon.constants.%sConstants";
	
	
	
}
