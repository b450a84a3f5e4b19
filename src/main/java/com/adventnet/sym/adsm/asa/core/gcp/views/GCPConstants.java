/*
 * Holds the string constants shared by the GCP collection code: JSON keys, resource kind values in
 * service#type form, API URLs and path templates, OAuth field names, DBMapper names and
 * comma-separated region lists. The class has no state or behavior, and every member is a
 * compile-time constant. A changed value is inlined into referencing classes, which must then be
 * recompiled. The vpc processors use several of these values as literals instead, so editing a
 * value here does not change them.
 */
package com.adventnet.sym.adsm.asa.core.gcp.views;

public class GCPConstants
{
    /**
     * Google list responses carry nextPageToken, and its value is sent back as pageToken to fetch
     * the following page. An absent token marks the last page.
     */
    public static final String NEXT_PAGE_TOKEN = "nextPageToken";
    public static final String PAGE_TOKEN = "pageToken";
    /**
     * The JSON key that holds a resource's type. The kind constants further down are values of the
     * same service#type form.
     */
    public static final String RESOURCE_TYPE = "kind";
    public static final String PROJECT_ID = "projectId";
    /**
     * Same key the vpc processors rewrite with getUniqueName; those classes use the literal
     * "selfLink" rather than this constant.
     */
    public static final String SELFLINK = "selfLink";
    public static final String FOREIGNLINK = "foreignLink";
    public static final String REGION = "region";
    /**
     * REGION and GLOBAL hold the key and the value that the DNS policy, firewall and VPC
     * processors write as the literal pair region=global.
     */
    public static final String GLOBAL = "global";
    public static final String NAME = "name";
    public static final String SOLIDUS = "/";
    /**
     * Same separator DNSPolicyProcessor uses as a literal to join network names, and the one
     * inside the region lists at the end of this class.
     */
    public static final String COMMA = ",";
    public static final String EMPTY_STR = "";
    public static final String BLANKSPACE = " ";
    public static final String ITEMS = "items";
    public static final String LIFECYCLE = "lifecycle";
    public static final String LOCATION ="location";
    public static final String RULE = "rule";
    public static final String ID = "id";
    public static final String IAM_ID = "IAMId";
    public static final String AUDIT_ID = "auditId";
    public static final String IAM = "iam";
    public static final String AUDIT = "audit";
    /**
     * Placeholders such as {bucket} and {organization} are literal tokens inside endpoint
     * templates: {bucket} appears in FLOWLOG_STORAGE_OBJECT and {organization} in
     * ORGANIZATION_IAM. They must be replaced before a request URL is valid.
     */
    public static final String BUCKET_API_PART = "{bucket}";
    /**
     * Ends in a slash so a bucket name can be appended directly, giving
     * projects/_/buckets/my-bucket.
     */
    public static final String BUCKET_PREFIX = "projects/_/buckets/";
    /**
     * Format string for String.format, with the project first and then the instance:
     * String.format(SQL_ID_FORMAT, "p1", "db1") gives projects/p1/instances/db1. Too few arguments
     * throw MissingFormatArgumentException.
     */
    public static final String SQL_ID_FORMAT = "projects/%s/instances/%s";
    public static final String USER = "user";
    public static final String CRYPTOKEYS = "cryptoKeys";
    public static final String PRIMARY = "primary";
    /**
     * Google API path templates with named variables and * wildcards. KEYRINGS_API_PART matches a
     * location parent and CRYPTOKEYS_API_PART a key ring parent.
     */
    public static final String KEYRINGS_API_PART = "{parent=projects/*/locations/*}";
    public static final String CRYPTOKEYS_API_PART = "{parent=projects/*/locations/*/keyRings/*}";
    public static final String LOCATIONS = "locations";
    public static final String KEYRINGS = "keyRings";
    public static final String FUNCTIONS = "functions";
    public static final String RESOURCE_API_PART = "{resource}";
    public static final String METRIC_ID_FORMAT = "projects/%s/metrics/%s";
    public static final String FILTER_NAME = "filterName";
    public static final String FILTER = "filter";
    public static final String CONDITION_THRESHOLD = "conditionThreshold";
    public static final String ALERT_POLICIES = "alertPolicies";
    public static final String DISPLAY_NAME = "displayName";
    public static final String CONDITIONS = "conditions";
    public static final String METRIC_DESCRIPTORS = "metricDescriptors";
    public static final String METRICS = "metrics";
    public static final String SINKS_ID_FORMAT = "projects/%s/sinks/%s";
    public static final String SINKS = "sinks";
    public static final String DESTINATION = "destination";
    public static final String GOOGLE_STORAGE_TYPE = "storage.googleapis.com";
    public static final String INSTANCE_API_PART = "{instance}";
    public static final String INSTANCE = "instance";
    public static final String SETTINGS = "settings";
    public static final String DATABASE_FLAGS = "databaseFlags";
    public static final String BACKUP_RUN_PREFIX = "https://sqladmin.googleapis.com/v1/projects/";
    public static final String ORGANIZATIONS = "organizations";
    public static final String ORGANIZATION_ID = "organizationId";
    public static final String ORGANIZATION_API_PART = "{organization}";
    public static final String AUDIT_CONFIGS = "auditConfigs";
    public static final String BINDINGS = "bindings";
    public static final String ROLE = "role";
    public static final String MEMBERS = "members";
    public static final String MEMBER = "member";
    public static final String VERSION = "version";
    public static final String ETAG = "etag";
    public static final String SERVICE = "service";
    public static final String LOG_TYPE = "logType";
    public static final String AUDIT_LOG_CONFIGS = "auditLogConfigs";
    public static final String CLUSTERS = "clusters";
    public static final String CLUSTER_PREFIX = "https://container.googleapis.com/v1/";
    public static final String COMPUTE_V1_PREFIX = "https://www.googleapis.com/compute/v1/";
    public static final String NODE_POOLS = "nodePools";
    public static final String ZONE = "zone";
    public static final String NODE_CONFIG = "nodeConfig";
    /**
     * OAUTHSCOPES and OAUTHSCOPE differ by one letter, as do OAUTH_SCOPES (a kind value) and
     * OAUTH_SCOPES_MAPPER, so the names are easy to swap by mistake.
     */
    public static final String OAUTHSCOPES = "oauthScopes";
    public static final String OAUTHSCOPE = "oauthScope";
    public static final String RESOURCES = "resources";
    public static final String TYPE = "type";
    public static final String XPN_PROJECT_STATUS = "xpnProjectStatus";
    public static final String COMPUTE_PROJECT_PREFIX = "https://www.googleapis.com/";
    /**
     * Upper-case value for the xpnProjectStatus key, where HOST marks a shared VPC host project.
     * Java string comparison is case-sensitive, so the case must be kept.
     */
    public static final String HOST = "HOST";
    public static final String REGION_API_PART = "{location}";
    public static final String ENVIRONMENTS = "environments";
    public static final String LOCATION_ID = "locationId";
    public static final String SERVICES = "services";
    public static final String TERMINAL_CONDITION = "terminalCondition";
    /**
     * Takes three arguments in the order project, region, cluster, for example
     * projects/p1/regions/us-central1/clusters/c1. RUN_ID_FORMAT below takes the namespace and
     * then the service.
     */
    public static final String DATAPROC_ID_FORMAT = "projects/%s/regions/%s/clusters/%s";
    public static final String RUN_ID_FORMAT = "namespaces/%s/services/%s";
    public static final String CLUSTER_NAME = "clusterName";
    /**
     * The - segment lets the IAM API resolve a service account without naming its project, so only
     * the account ID or email is appended.
     */
    public static final String SERVICEACCOUNT_ID_PREFIX = "projects/-/serviceAccounts/";

    //Authentication related

    public static final String CLIENT_ID = "client_id";
    public static final String CLIENT_SECRET = "client_secret";
    public static final String SCOPE = "scope";
    public static final String CODE = "code";
    public static final String DEFAULT_SERVICE = "defaultService";
    public static final String BATCH_JOB_KIND = "batch#job";
    public static final String BATCH_JOB_TASKS_KIND = "batch#jobtask";
    public static final String SPANNER_INSTANCE_KIND = "spanner#instance";
    //Resource type
    public static final String ACCOUNT_ID = "accountUID";
    /**
     * Kind values in service#type form. ACCOUNT_ID above is instead a record key: the accountUID
     * field that FirewallProcessor copies onto each rule.
     */
    public static final String VIRTUAL_MACHINE = "compute#instance";
    public static final String VPC = "compute#network";
    public static final String SUBNET = "compute#subnetwork";
    public static final String FIREWALL = "compute#firewall";
    public static final String DNS_POLICIES = "dns#policy";
    public static final String DISK = "compute#disk";
    public static final String IAM_ROLES = "iam#roles";
    public static final String SERVICEACCOUNTS_LIST = "iam#serviceaccount";
    public static final String SERVICEACCOUNT_KEYS = "iam#serviceaccountkey";
    public static final String PROJECTS = "gcp#project";
    public static final String BIQUERY_TABLELIST_KIND = "bigquery#tableList";
    public static final String BIQUERY_TABLEDATA_KIND = "bigquery#table";
    public static final String BIGQUERY_DATASET_KIND = "bigquery#dataset";
    public static final String RESOURCEPOLICY_KIND="compute#resourcePolicy";
    public static final String AUTOSCALER_KIND = "compute#autoscaler";
    public static final String INSTANCEGROUP_KIND = "compute#instanceGroup";
    public static final String IMAGELIST_KIND = "compute#image";
    public static final String SNAPSHOT_KIND = "compute#snapshot";
    public static final String INSTANCE_GROUP_MANAGER_KIND = "compute#instanceGroupManager";
    public static final String BUCKET = "storage#bucket";
    public static final String CRPTOGRPHICKEYS = "encryption#cryptographickeys";
    public static final String SQL_INSTANCE = "sql#instance";
    public static final String SQL_USER = "sql#user";
    public static final String BUCKET_LIFECYCLE = "bucket#lifecycle";
    public static final String BACKUP_RUN = "sql#backupRun";
    public static final String SQL_DATABASE_FLAGS = "sql#databaseFlags";
    public static final String FUNCTION = "cloud#function";
    public static final String SERVICE_POLICY = "service#policy";
    public static final String PROJECT_METRICS = "project#metrics";
    public static final String ALERTPOLICY_KIND = "alert#policy";
    public static final String ORGANIZATION_KIND = "organization#info";
    public static final String IAMAUDITLOG_KIND = "iam#auditconfig";
    public static final String SINKS_KIND = "log#sinks";
    public static final String API_KEYS_LIST_KIND = "api#keyslist";
    public static final String CLOUD_NAT_LIST_KIND = "compute#nat";
    public static final String BIGTABLE_INSTANCE_KIND = "bigtable#instance";
    public static final String DNS_MANAGED_ZONE_KIND   = "dns#managedZone";
    public static final String ENABLED_SERVICES_LIST_KIND = "service#enabledlist";
    public static final String DATAFLOW_JOB_KIND = "dataflow#job";
    public static final String  URL_MAP_KIND= "compute#urlMap";
    public static final String SSL_POLICY = "compute#sslPolicy";
    public static final String BACKEND_SERVICE_KIND = "compute#backendService";
    public static final String TARGET_HTTPS_PROXY_KIND = "compute#targetHttpsProxy";
    public static final String BACKENDSERIVE_CDN_KIND = "compute#backendservicecdnpolicy";
    public static final String PUBSUB_TOPIC_KIND = "pubsub#topic";
    public static final String PUBSUB_SUBCRIPTION_KIND = "pubsub#subscriptions";
    public static final String VPC_PEERING = "vpc#peering";
    public static final String SHARED_VPC = "vpc#shared";
    public static final String COMPUTE_PROJECT = "compute#project";
    public static final String CLUSTER_KIND = "kubernetes#clusters";
    public static final String NODE_KIND = "clusters#nodes";
    public static final String OAUTH_SCOPES = "clusters#oauthscopes";
    public static final String ENV_COMPOSER = "composer#environment";
    public static final String APP_ENGINE_KIND = "app#engine";
    public static final String DATAPROC_KIND = "cloud#dataproc";
    public static final String RUN_SERVICE = "run#Service";
    public static final String RUN_CONDITION = "service#condition";
    public static final String FILESTORE_INSTANCE_KIND = "filestore#instance";
    public static final String DEPLOYMENTMANAGER_DEPLOYMENT_KIND = "deploymentmanager#deployment";
    public static final String BUILD_TRIGGER_KIND = "build#trigger";
    public static final String ALLOY_DB_CLUSTER_KIND = "alloyDb#cluster";
    public static final String ALLOY_DB_INSTANCE_KIND = "alloyDb#instance";
    //API Links
    public static final String FLOW_LOGS = "https://logging.googleapis.com/v2/entries:list";
    /**
     * The broad Cloud Platform scope; what a token can actually do is limited by the IAM roles of
     * the account it belongs to.
     */
    public static final String GCP_SCOPE = "https://www.googleapis.com/auth/cloud-platform";
    public static final String PROJECT_LIST = "https://cloudresourcemanager.googleapis.com/v1/projects";

    public static final String PROJECT_GET = "https://compute.googleapis.com/compute/v1/projects/";
    public static final String ORGANIZATION_LIST = "https://cloudresourcemanager.googleapis.com/v1beta1/organizations";
    public static final String ORGANIZATION_IAM  = "https://cloudresourcemanager.googleapis.com/v3/organizations/{organization}:getIamPolicy";
    /**
     * A token request sends grant_type set to JWT_BEARER and the signed JWT as assertion to this
     * endpoint, and receives an access token.
     */
    public static final String TOKEN_API = "https://www.googleapis.com/oauth2/v4/token";
    public static final String JWT_BEARER = "urn:ietf:params:oauth:grant-type:jwt-bearer";
    public static final String GRANT_TYPE = "grant_type";
    public static final String ASSERTION = "assertion";
    /**
     * Log view path in the _Default bucket. {project} must be replaced with the project ID, and
     * the same placeholder appears in the filters below.
     */
    public static final String FLOWLOG_RESOURCENAME = "projects/{project}/locations/global/buckets/_Default/views/_AllLogs";
    /**
     * Object listing for the {bucket} placeholder starting at {offset}; startOffset returns only
     * object names that sort at or after that value.
     */
    public static final String FLOWLOG_STORAGE_OBJECT = "https://storage.googleapis.com/storage/v1/b/{bucket}/o?startOffset={offset}";
    /**
     * Cloud Logging filter for subnetwork VPC flow log entries newer than {time}. %2F is the
     * URL-encoded slash that Logging requires inside log names.
     */
    public static final String FLOWLOG_FILTER = "resource.type=gce_subnetwork AND log_name=projects/{project}/logs/compute.googleapis.com%2Fvpc_flows AND timestamp>{time}";
    /**
     * Drops entries whose method name contains list, Read or Get (the : operator matches
     * substrings), skips Kubernetes cluster resources, and keeps only entries after {time}.
     */
    public static final String ACTIVITYLOG_FILTER = "(NOT protoPayload.methodName:(\"list\" OR \"Read\" OR \"Get\")) AND resource.type!=k8s_cluster AND log_name=projects/{project}/logs/cloudaudit.googleapis.com%2Factivity AND timestamp>{time}";
    /**
     * Admin activity audit logs sit in the _Required bucket, so this path differs from
     * FLOWLOG_RESOURCENAME only in the bucket name.
     */
    public static final String ACTIVITYLOG_RESOURCENAME = "projects/{project}/locations/global/buckets/_Required/views/_AllLogs";
    //MAPPERS
    public static final String PROJECTS_MAPPER = "gcpProjects";
    /**
     * DBMapper names, looked up through DBMapper.Manager.getMapper as the vpc processors do with
     * literal strings.
     */
    public static final String ORGANIZATIONS_MAPPER = "gcpOrganizationInfo";
    public static final String BUCKET_MAPPER = "gcpBucketInfo";
    public static final String BUCKET_LIFECYCLE_MAPPER = "gcpBucketLifecycle";
    public static final String CRYPTOKEYS_MAPPER  = "gcpCrytokeysInfo";
    public static final String FUNCTION_MAPPER = "gcpFunctionInfo";
    public static final String CLUSTER_MAPPER = "gcpClusterInfo";
    public static final String NODE_POOLS_MAPPER = "gcpNodePoolsInfo";
    public static final String OAUTH_SCOPES_MAPPER = "gcpClusterOauthScopes";
    public static final String ALERT_POLICIES_MAPPER = "gcpAlertPolicyInfo";
    public static final String METRICS_MAPPER = "gcpMetricsInfo";
    public static final String SINKS_MAPPER = "gcpSinksInfo";
    public static final String BACKUP_RUN_MAPPER = "gcpSqlBackupRunInfo";
    public static final String DATABASE_FLAGS_MAPPER = "gcpDatabaseFlagsInfo";
    public static final String SQL_MAPPER = "gcpSqlInfo";
    public static final String SQL_USER_MAPPER = "gcpSqlUserInfo";
    /**
     * These three equal the literal names in ProjectComputeProcessor, SharedVPCProcessor and
     * VPCPeeringProcessor. Editing one side alone would send records to different mappers.
     */
    public static final String COMPUTE_PROJECT_MAPPER = "gcpComputeProjectInfo";
    public static final String SHARED_VPC_MAPPER = "gcpSharedVPCInfo";
    public static final String VPC_PEERING_MAPPER = "gcpVPCPeeringInfo";
    public static final String ALL_IAM_MAPPER = "gcpAllIamInfo";
    public static final String ALL_AUDITCONFIG_MAPPER = "gcpAllIAMAuditConfig";
    public static final String ENV_MAPPER = "gcpEnvironmentInfo";
    public static final String APP_MAPPER = "gcpAppsInfo";
    public static final String DATAPROC_MAPPER = "gcpDataprocInfo";
    public static final String RUN_MAPPER = "gcpRunInfo";
    public static final String CONDITION_MAPPER = "gcpRunConditionInfo";
    //MULTI_REGION:
    public static final String MULTI_REGIONS = "us,nam3,nam4,nam5,nam6,nam7,nam8,nam9,nam10,nam11,nam12,nam13,nam14,"
    +"nam15,nam-eur-asia1,nam-eur-asia3,europe,eu,eur3,eur4,eur5,eur6,EMEA,APAC,asia,asia1,in";
    /**
     * Region lists, MULTI_REGIONS above included, are single comma-separated strings. A lookup
     * should split on COMMA and compare exact strings: MULTI_REGIONS.contains("nam1") is true
     * through nam10 although nam1 is not listed, and entries such as EMEA and APAC are upper-case
     * while the rest are lower-case.
     */
    public static final String ENV_UNAVAIL_REGIONS = "europe-west8,europe-west10,europe-west12,global,us-east7,africa-south1,europe-west10,me-central2,us-west8";
    public static final String DATAPROC_UNAVAIL_REGIONS = "us-east7,africa-south1,me-central2";
    public static final String RUN_UNAVAIL_REGIONS = "us-east7,africa-south1,global";
}
