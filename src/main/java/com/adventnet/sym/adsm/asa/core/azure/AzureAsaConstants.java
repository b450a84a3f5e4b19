/*
 * Shared string constants for Azure resource collection. They cover Azure Resource Manager
 * resource type names in provider-namespace/type form, JSON property names and JSONPath
 * expressions for reading response bodies, HTTP header, query parameter and date pattern text, and
 * mapper name strings. The class has only public static final fields and no methods, so every
 * value is fixed when the class loads and can be read from any thread. The String fields set from
 * literals are compile-time constants, which javac copies into each class that reads them; after
 * changing a value, recompile those readers or they keep the old text.
 */
package com.adventnet.sym.adsm.asa.core.azure;

/**
 * Every member is static, so callers read values through the class name, such as
 * AzureAsaConstants.NSG; an instance adds nothing.
 */
public class AzureAsaConstants {
    
    /**
     * Resource types down to the first blank line take the provider namespace, a slash, then the
     * type, and each further slash names a nested child type; for example SECURITY_RULES is
     * exactly NSG followed by "/securityRules".
     */
    public static final String NSG = "Microsoft.Network/networkSecurityGroups";
    public static final String NIC = "Microsoft.Network/networkInterfaces";
    /**
     * This is NETWORK_WATCHER with "/flowLogs" appended, so flow logs are a child type of a
     * network watcher.
     */
    public static final String FLOWLOGS = "Microsoft.Network/networkWatchers/flowLogs";
    public static final String SECURITY_RULES = "Microsoft.Network/networkSecurityGroups/securityRules";
    public static final String NETWORK_WATCHER = "Microsoft.Network/networkWatchers";
    public static final String VIRTUAL_MACHINE = "Microsoft.Compute/virtualMachines";
    public static final String STORAGE_ACCOUNTS = "Microsoft.Storage/storageAccounts";
    public static final String STORAGE_SERVICES = "Microsoft.Storage/storageServices";
    /**
     * Three levels deep: a storage account, its blobServices, then containers;
     * BLOB_SERVICE_PROPERTIES below is the middle level alone, and FILE_SERVICE follows the same
     * pattern with fileServices and shares.
     */
    public static final String BLOB_SERVICE = "Microsoft.Storage/storageAccounts/blobServices/containers";
    public static final String FILE_SERVICE = "Microsoft.Storage/storageAccounts/fileServices/shares";
    /**
     * Unlike its neighbours this ends in an action name, getShareAcl, after the shares type;
     * QUEUE_ACL and TABLE_ACL do the same for queues and tables.
     */
    public static final String SHARE_ACL = "Microsoft.Storage/storageAccounts/fileServices/shares/getShareAcl";
    public static final String QUEUE_ACL = "Microsoft.Storage/storageAccounts/queueServices/queues/getQueueAcl";
    public static final String TABLE_ACL = "Microsoft.Storage/storageAccounts/tableServices/tables/getTableAcl";
    public static final String BLOB_SERVICE_PROPERTIES = "Microsoft.Storage/storageAccounts/blobServices";
    /**
     * Ends in the listKeys action of a storage account rather than in a resource type.
     */
    public static final String STORAGE_ACCOUNTS_LIST_KEYS = "Microsoft.Storage/storageAccounts/listKeys";
    public static final String VM_EXTENSION = "Microsoft.Compute/virtualMachines/extensions";
    public static final String SNAP_SHOT = "Microsoft.Compute/snapshots";
    public static final String VM_SCALESET = "Microsoft.Compute/virtualMachineScaleSets";
    /**
     * VM_SCALESET with "/virtualMachines" appended, naming the instances inside a scale set;
     * VM_SCALESET_EXTENSION and VM_SCALESET_NIC extend the same prefix.
     */
    public static final String VM_SCALESET_INSTANCES = "Microsoft.Compute/virtualMachineScaleSets/virtualMachines";
    public static final String VM_SCALESET_EXTENSION = "Microsoft.Compute/virtualMachineScaleSets/extensions";
    public static final String VM_SCALESET_NIC = "Microsoft.Compute/virtualMachineScaleSets/networkInterfaces";
    /**
     * Sits under the Microsoft.Insights namespace, not Microsoft.Compute, even though it is
     * grouped with the scale set entries.
     */
    public static final String AUTO_SCALESET_SETTING = "Microsoft.Insights/autoscaleSettings";
    public static final String DATA_DISK="Microsoft.Compute/disks";
    public static final String VM_IMAGE="Microsoft.Compute/images";
    public static final String VIRTUAL_NETWORK = "Microsoft.Network/virtualNetworks";
    public static final String SUBNET = "Microsoft.Network/virtualNetworks/subnets";
    public static final String COMPUTE_AVAILABILITY_SET = "Microsoft.Compute/availabilitySets";
    public static final String HOST_POOLS = "Microsoft.DesktopVirtualization/hostpools";
    public static final String SESSION_HOST = "Microsoft.DesktopVirtualization/hostpools/sessionhosts";
    /**
     * Three type segments below the vault: backupFabrics, protectionContainers and protectedItems.
     * RECOVERY_VAULT, at the end of this block, is the vault type alone and is the leading text of
     * this value and of BACKUP_POLICIES.
     */
    public static final String BACKUP_PROTECTED = "Microsoft.RecoveryServices/vaults/backupFabrics/protectionContainers/protectedItems";
    public static final String BACKUP_POLICIES = "Microsoft.RecoveryServices/vaults/backupPolicies";
    public static final String API_MANAGEMENT_SERVICE = "Microsoft.ApiManagement/service";
    public static final String API_SERVICE = "Microsoft.ApiManagement/service/apis";
    public static final String LOAD_BALANCER = "Microsoft.Network/loadBalancers";
    public static final String APPLICATION_GATEWAYS = "Microsoft.Network/applicationGateways";
    public static final String SERVER = "Microsoft.Sql/servers";
    public static final String DATABASE = "Microsoft.Sql/servers/databases";
    public static final String COSMOSDB = "Microsoft.DocumentDB/databaseAccounts";
    /**
     * Uses the Microsoft.DBforPostgreSQL namespace, the same provider as POSTGRESQL_SINGLE and
     * POSTGRESQL_FLEXIBLE, with the serverGroupsv2 type.
     */
    public static final String COSMOSDB_PGSQL = "Microsoft.DBforPostgreSQL/serverGroupsv2";
    public static final String CDN_PROFILE = "Microsoft.Cdn/profiles";
    public static final Object ACTIVITY_LOGS = "Microsoft/activityLogs";
    public static final String KEY_VAULTS = "Microsoft.KeyVault/vaults";
    public static final String WEB_APPS = "Microsoft.Web/sites";
    public static final String WEB_APPS_SETTINGS = "Microsoft.Web/sites/config";
    public static final String WEB_APPS_CERTIFICATES = "Microsoft.Web/certificates";
    /**
     * WEB_APPS_SETTINGS followed by "/web". WEB_APPS and WEB_APPS_SETTINGS are both prefixes of
     * this value, so any startsWith matching must test this longer value first to tell the three
     * apart.
     */
    public static final String WEB_APPS_CONFIG = "Microsoft.Web/sites/config/web";
    public static final String WEB_APPS_BACKUPS = "Microsoft.Web/sites/backups";
    public static final String DIAGNOSTIC_SETTINGS = "Microsoft.Insights/diagnosticSettings";
    public static final String LOGIC_APP_WORKFLOW = "Microsoft.Logic/workflows";
    /**
     * BLOB_LOGS, QUEUE_LOGS and TABLE_LOGS each add a final blobLogs, queueLogs or tableLogs
     * segment after the storage service path.
     */
    public static final String BLOB_LOGS = "Microsoft.Storage/storageAccounts/blobServices/blob/blobLogs";
    public static final String QUEUE_LOGS = "Microsoft.Storage/storageAccounts/queueServices/queues/queueLogs";
    public static final String TABLE_LOGS = "Microsoft.Storage/storageAccounts/tableServices/tables/tableLogs";
    public static final String MONITOR_LOG_PROFILE = "Microsoft.Insights/logProfiles";
    public static final String APPLICATION_GATEWAY_WAF = "Microsoft.Network/ApplicationGatewayWebApplicationFirewallPolicies";
    public static final String ROUTE_TABLE = "Microsoft.Network/routeTables";
    public static final String VIRTUAL_NETWORK_GATEWAYS = "Microsoft.Network/virtualNetworkGateways";
    public static final String VIRTUAL_NETWORK_GATEWAYS_CONNECTION = "Microsoft.Network/connections";
    public static final String VIRTUAL_NETWORK_PEERING = "Microsoft.Network/virtualNetworks/virtualNetworkPeerings";
    public static final String POSTGRESQL_SINGLE = "Microsoft.DBforPostgreSQL/servers";
    public static final String POSTGRESQL_FLEXIBLE = "Microsoft.DBforPostgreSQL/flexibleServers";
    public static final String ACTIVITY_LOG_ALERTS = "Microsoft.Insights/ActivityLogAlerts";
    /**
     * The casing here, with Namespaces and, just above, ActivityLogAlerts, differs from the
     * lower-camel types elsewhere. String.equals is case-sensitive, so text compared that way must
     * match these letters exactly, while equalsIgnoreCase ignores the difference. SERVICE_BUS_AUTH
     * and SERVICE_BUS_NETWORK_RULES extend this prefix.
     */
    public static final String SERVICE_BUS_NAMESPACE = "Microsoft.ServiceBus/Namespaces";
    public static final String SERVICE_BUS_AUTH = "Microsoft.ServiceBus/Namespaces/AuthorizationRules";
    public static final String SERVICE_BUS_NETWORK_RULES = "Microsoft.ServiceBus/Namespaces/NetworkRuleSets";
    public static final String AKS_MANAGED_CLUSTERS = "Microsoft.ContainerService/ManagedClusters";
    public static final String CONTAINER_INSTANCE = "Microsoft.ContainerInstance/containerGroups";
    public static final String CONTAINER_REGISTRY = "Microsoft.ContainerRegistry/registries";
    public static final String MARIADB_SERVER = "Microsoft.DBforMariaDB/servers";
    public static final String MICROSOFT_DEFENDER = "Microsoft.Security/MicrosoftDefenderForCloud";
    public static final String FRONTDOOR_WAF_POLICIES = "Microsoft.Network/frontdoorwebapplicationfirewallpolicies";  //No I18N
    public static final String FRONTDOOR_PROFILES = "Microsoft.Network/frontdoors";       //No I18N
    public static final String REDIS_CACHE = "Microsoft.Cache/Redis";    //NO I18N
    public static final String RECOVERY_VAULT = "Microsoft.RecoveryServices/vaults";    //NO I18N

    /**
     * From here on, the values are property names and text fragments rather than resource types.
     * RESOURCE_ID, RESOURCE_NAME, KIND and RESOURCE_TYPE are the top-level id, name, kind and type
     * properties of an Azure Resource Manager resource object.
     */
    public static final String RESOURCE_ID = "id";
    public static final String RESOURCE_NAME = "name";
    public static final String KIND = "kind";
    /**
     * Request header names from the Azure Storage REST interface: x-ms-date carries the request
     * time, written with RFC_1123_FORMAT below, and x-ms-version names the service API version.
     */
    public static final String X_MS_DATE = "x-ms-date";
    public static final String X_MS_VERSION = "x-ms-version";
    /**
     * In Azure Resource Manager list responses, the value array (RESPONSE_VALUE) holds one page of
     * items, and nextLink gives the URL of the following page, with no URL on the last page.
     */
    public static final String NEXT_LINK = "nextLink";
    public static final String RESPONSE_KEY = "keys";
    /**
     * Name of the OData $filter query parameter; the leading dollar sign is part of the name.
     */
    public static final String FILTER_PARAM = "$filter";
    public static final String RESOURCE_TYPE = "type";
    public static final String RESPONSE_VALUE = "value";
    public static final String RESPONSE_MESSAGE = "Message";
    /**
     * A date pattern for SimpleDateFormat or DateTimeFormatter. EEE gives the short day name, dd a
     * two-digit day, MMM the short month name, yyyy the four-digit year, HH the hour from 00 to
     * 23, mm and ss minutes and seconds, and zzz the zone abbreviation. RFC 1123 text needs
     * English day and month names and the GMT zone, so the formatter must be given an English
     * locale and GMT. Otherwise the names and zone come out differently.
     */
    public static final String RFC_1123_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz";
    /**
     * The keys from VM_ID to LOAD_BALANCER_ID are not always the constant name lower-cased;
     * STORAGE_ACCOUNT_ID holds storageId. Use the constant rather than retyping the text.
     */
    public static final String VM_ID = "vmId";
    public static final String HOST_ID = "hostId";
    public static final String VNET_ID = "vnetId";
    public static final String VAULT_ID = "vaultId";
    public static final String SERVICE_ID = "serviceId";
    public static final String VMSS_ID = "vmssId";
    public static final String SCALE_SET_ID = "scaleSetId";
    public static final String STORAGE_ACCOUNT_ID = "storageId";
    public static final String LOAD_BALANCER_ID = "loadBalancerId";
    public static final String PROPERTIES = "properties";
    public static final String PARAMETERS = "parameters";
    public static final String BACKUP = "backup";
    public static final String STORAGE_PROFILE = "storageProfile";
    /**
     * kid is the key identifier property of a JSON Web Key, the form Azure Key Vault uses to
     * describe keys.
     */
    public static final String RESOURCE_KID = "kid";
    public static final String RESOURCE_OBJ_ID = "objectId";
    public static final String RESOURCE_VAULT_URI = "vaultUri";
    /**
     * Holds agentPoolProfiles, the array of agent pool settings inside a managed cluster's
     * properties.
     */
    public static final String CLUSTER_PROFILE = "agentPoolProfiles";
    public static final String INBOUND_NAT_RULES = "inboundNatRules";
    public static final String LOAD_BALANCING_RULES = "loadBalancingRules";
    /**
     * JSONPath, where $ is the document root and each dot goes one level down. For a body
     * {"properties":{"securityRules":[r1,r2]}} this selects [r1,r2]. The next constant reads the
     * sibling defaultSecurityRules array the same way.
     */
    public static final String SECURITY_RULES_TRANSVERSES = "$.properties.securityRules";
    public static final String DEFAULT_SECURITY_RULES_TRANSVERSES = "$.properties.defaultSecurityRules";
    public static final String NETWORK_WATCHER_ID = "networkWatcherId";
    public static final String KEY_CONFIGURATION = "Configurations";
    public static final String KEY_FIREWALL_RULES = "FirewallRules";
    /**
     * Same text as RESPONSE_KEY above. WAF_RULE_ID and RULE_ID further down also share one value,
     * ruleId. These are still separate fields, so editing one leaves the other unchanged.
     */
    public static final String KEY_POSTGRES_KEY = "keys";
    public static final String KEY_ADMIN = "Server_Admin";
    /**
     * Four KEY_DB labels, with the tags BLOB, SAP, TDE and BSTR, share those tags with the four
     * database mapper names further down. The ten KEY_SERVER labels line up in the same way with
     * the nine server mapper names plus PVT_ENDPOINT_CONNECTION_MAPPER.
     */
    public static final String KEY_DBBLOB ="DBAuditSettings"; // No I18N
    public static final String KEY_DBSAP ="DBSecurityAlertPolicies"; // No I18N
    public static final String KEY_DBTDE ="DBTransparentDataEncryptionPolicies"; // No I18N
    public static final String KEY_DBBSTR ="DBBackupShortTermRetentionPolicies"; // No I18N
    public static final String KEY_SERVERADADMIN ="ServerAdministrator"; // No I18N
    public static final String KEY_SERVERATP ="ServerAdvancedThreatProtectionSettings"; // No I18N
    public static final String KEY_SERVERAUTOTUNING ="ServerAutomaticTuning"; // No I18N
    public static final String KEY_SERVERPEC ="ServerPrivateEndpointConnection"; // No I18N
    public static final String KEY_SERVERBLOB ="ServerAuditSettings"; // No I18N
    public static final String KEY_SERVERENCRYPTION ="ServerEncryptionProtector"; // No I18N
    public static final String KEY_SERVERFAILOVER ="ServerFailoverGroups"; // No I18N
    public static final String KEY_SERVERFIREWALL ="ServerFirewallRules"; // No I18N
    public static final String KEY_SERVERSAP ="ServerSecurityAlertPolicies"; // No I18N
    public static final String KEY_SERVERVULNERABILITY ="ServerVulnerabilityAssessments"; // No I18N
    public static final String KEY_COSMOSDBATP= "CosmosDBAdvancedThreatProtection"; // No I18N
    public static final String KEY_COSMOSPGSQL_FIREWALL= "CosmosDBPGSQLFIREWALL"; // NO I18n
    public static final String KEY_CDN_ENDPOINT =  "CDNEndpoints";
    /**
     * SINGLE_SERVER and FLEXIBLE_SERVER are the only two values this class defines for the
     * SERVER_TYPE key.
     */
    public static final String SERVER_TYPE = "ServerType";     //No I18N
    public static final String SINGLE_SERVER = "SingleServer";    //No I18N
    public static final String FLEXIBLE_SERVER = "FlexibleServer";    //No I18N
    public static final String KEY_FRONTDOOR_ENDPOINT = "frontendEndpoints";      //No I18N
    public static final String KEY_CDN_ENDPOINT_CUSTOM_DOMAIN = "CDNCustomDomains"; //No I18N
    public static final String KEY_UPDATED_PROFILES = "UpdatedProfiles";
    public static final String KEY_KEYS = "VaultKeys";
    public static final String KEY_CERTIFICATES = "VaultCertificates";
    public static final String KEY_CERTIFICATE_POLICY = "VaultCertificatePolicy";
    public static final String KEY_SECRETS = "VaultSecrets";
    public static final String KEY_DEFENDER_SETTINGS = "Settings";   //No I18N
    public static final String KEY_DEFENDER_PRICING = "Pricing";  //No I18N
    public static final String KEY_DEFENDER_AUTO_PROVISIONING = "AutoProvisioning";  //No I18N
    public static final String KEY_DEFENDER_SECURITY_CONTACT = "SecurityContacts";  //No I18N
    public static final String KEY_DEFENDER_POLICY_ASSIGNMENT = "PolicyAssignment";  //No I18N
    public static final String KEY_ACCESS_POLICIES = "accessPolicies";
    public static final String KEY_LIFETIME_ACTIONS = "lifetime_actions";

    /**
     * Two values for the KIND property. frontDoor is mixed-case, so an exact comparison does not
     * match frontdoor.
     */
    public static final String KIND_CDN = "cdn";
    public static final String KIND_FRONTDOOR = "frontDoor";        //No I18N

    public static final String WEB_APP_ID = "webAppId";

    /**
     * Selects properties.ipSecurityRestrictions from a web app configuration body. The SCM variant
     * reads scmIpSecurityRestrictions, the separate restriction list for the site's deployment
     * (SCM) endpoint.
     */
    public static final String IP_RESTRICTIONS_TRANSVERSES = "$.properties.ipSecurityRestrictions";
    public static final String SCM_IP_RESTRICTIONS_TRANSVERSES = "$.properties.scmIpSecurityRestrictions";

    public static final String DIAGNOSTIC_SETTINGS_ID  = "diagnosticSettingsId";
    public static final String DIAGNOSTIC_RESOURCE_ID = "resourceId";
    /**
     * For a diagnostic setting body {"properties":{"logs":[a,b]}}, this selects the logs array
     * [a,b].
     */
    public static final String DIAGNOSTIC_SETTINGS_LOGS_TRANSVERSES = "$.properties.logs";

    public static final String APPLICATION_GATEWAYS_ID = "applicationGatewaysId";
    /**
     * Selects the httpListeners array from an application gateway's properties, the same way the
     * other $.properties paths work.
     */
    public static final String HTTP_LISTENERS_TRANSVERSES = "$.properties.httpListeners";
    public static final String APPLICATION_GATEWAYS_WAF_ID = "applicationGatewaysWAFId";

    public static final String WAF_RULE_ID = "ruleId";
    public static final String VNET_GATEWAYS_ID = "vnetGatewaysId";

    /**
     * These names match the nesting of a Front Door WAF policy. properties.managedRules holds
     * managedRuleSets, and each set holds ruleGroupOverrides. Each override gives a ruleGroupName
     * and a rules list, and each rule carries a ruleId.
     */
    public static final String MANAGED_RULES = "managedRules";
    public static final String MANAGED_RULE_SETS = "managedRuleSets";
    public static final String RULE_GROUP_OVER_RIDES = "ruleGroupOverrides";
    public static final String RULE_GROUP_NAME = "ruleGroupName";
    public static final String RULES = "rules";
    public static final String RULE_ID = "ruleId";

    /**
     * Has a slash at both ends, so joining needs no extra separators: "x" + RULES_ID + "y" gives
     * "x/rules/y". Adding slashes around it would double them.
     */
    public static final String RULES_ID = "/rules/";

    /**
     * subnets and virtualNetworkPeerings are the child arrays found in a virtual network's
     * properties.
     */
    public static final String SUBNETS = "subnets";
    public static final String VNET_PEERING = "virtualNetworkPeerings";

    public static final String ACTIVITY_LOG_ALERTS_ID = "activityLogAlertsId";
    /**
     * Reaches two levels into properties, to condition.allOf, the list of conditions in an
     * activity log alert. For
     * {"properties":{"condition":{"allOf":[{"field":"category","equals":"Administrative"}]}}} it
     * yields a one-element array, whose entry holds the key named by FIELD.
     */
    public static final String ACTIVITY_LOG_ALERTS_FIELD_TRANSVERSES = "$.properties.condition.allOf";
    public static final String FIELD = "field";
    public static final String AUTH = "auth";
    public static final String SERVICE_BUS_ID = "serviceBusId";

    /**
     * Mapper names from here to the end are plain text. The compiler checks nothing about them, so
     * they must be kept in step by hand with whatever code compares against them.
     */
    public static final String NIC_MAPPER = "AzureNICMapper";
    public static final String NSG_MAPPER = "AzureNSGMapper";
    public static final String VM_MAPPER = "AzureVMMapper";
    public static final String FLOWLOGS_MAPPER = "AzureFlowLogMapper";
    public static final String STORAGE_ACCOUNT_MAPPER="AzureStorageAccountMapper";
    public static final String SECURITY_RULES_MAPPER = "AzureNSGSecurityRulesMapper";
    public static final String VNET_MAPPER = "AzureVNETMapper";
    public static final String SUBNET_MAPPER = "AzureSubnetMapper";
    public static final String VM_EXTENSION_MAPPER = "AzureVMExtensionMapper";
    public static final String VMSS_MAPPER = "AzureVMSSMapper";
    public static final String AUTO_SCALE_SETTINGS_MAPPER = "AzureAutoScaleMapper";
    public static final String SCALE_SET_INSTANCE_MAPPER = "AzureScaleSetInstanceMapper";
    public static final String SCALE_SET_NIC_MAPPER = "AzureScaleSetNICMapper";
    public static final String DATA_DISK_MAPPER = "AzureDataDiskMapper";
    public static final String SNAP_SHOT_MAPPER = "AzureSnapShotMapper";
    public static final String VM_IMAGE_MAPPER = "AzureVMImageMapper";
    public static final String BLOB_GET_SERVICE_MAPPER = "AzureBlobGetServiceMapper";
    public static final String BLOB_STORAGE_MAPPER = "AzureBlobStorageMapper";
    public static final String FILE_STORAGE_MAPPER = "AzureFileStorageMapper";
    public static final String COMPUTE_AVAILABILITY_SET_MAPPER = "AzureComputeAvailabilitySetMapper";
    public static final String BACKUP_PROTECTED_MAPPER = "AzureBackupProtectedMapper";
    public static final String BACKUP_POLICIES_MAPPER = "AzureBackupPoliciesMapper";
    public static final String GET_SHARE_ACL_MAPPER = "AzureGetShareAclMapper";
    public static final String GET_QUEUE_ACL_MAPPER = "AzureGetQueueAclMapper";
    public static final String GET_TABLE_ACL_MAPPER = "AzureGetTableAclMapper";
    public static final String VMSS_INSTANCE_EXTENSION_MAPPER = "AzureVMSSInstanceExtensionMapper";
    public static final String HOST_POOL_MAPPER = "AzureHostPoolMapper";
    public static final String SESSION_HOST_MAPPER = "AzureSessionHostMapper";
    public static final String API_MANAGENENT_SERVICE_MAPPER = "AzureApiManagementServiceMapper";
    public static final String API_SERVICE_MAPPER = "AzureApisMapper";
    public static final String LOAD_BALANCER_MAPPER = "AzureLoadBalancerMapper";
    public static final String INBOUND_NAT_RULES_MAPPER = "AzureInboundNatRulesMapper";
    public static final String LOAD_BALANCING_RULES_MAPPER = "AzureLoadBalancingRulesMapper";
    public static final String APPLICATION_GATEWAYS_MAPPER = "AzureApplicationGatewaysMapper";
    public static final String NETWORK_WATCHER_MAPPER = "AzureNetworkWatcherMapper";
    public static final String SERVER_MAPPER = "AzureServerMapper";
    public static final String DATABASE_MAPPER = "AzureDatabaseMapper";
    /**
     * BLOB, SAP, TDE and BSTR here use the same tags as KEY_DBBLOB, KEY_DBSAP, KEY_DBTDE and
     * KEY_DBBSTR above.
     */
    public static final String BLOB_DATABASE_MAPPER = "AzureBlobDBMapper";
    public static final String SAP_DATABASE_MAPPER = "AzureSAPDBMapper";
    public static final String TDE_DATABASE_MAPPER = "AzureTDEDBMapper";
    public static final String BSTR_DATABASE_MAPPER = "AzureBSTRDBMapper";
    public static final String ADMIN_SERVER_MAPPER = "AzureAdminServerMapper";
    public static final String ATP_SERVER_MAPPER = "AzureATPServerMapper";
    public static final String AUTOTUNING_SERVER_MAPPER = "AzureAutoTuningServerMapper";
    public static final String BLOB_SERVER_MAPPER = "AzureBlobServerMapper";
    public static final String ENCRYPTION_SERVER_MAPPER = "AzureEncryptionServerMapper";
    public static final String FAILOVER_SERVER_MAPPER = "AzureFailoverServerMapper";
    public static final String FIREWALL_SERVER_MAPPER = "AzureFirewallServerMapper";
    public static final String SAP_SERVER_MAPPER = "AzureSAPServerMapper";
    public static final String VULNERABILITY_SERVER_MAPPER = "AzureVulnerabilityServerMapper";
    public static final String PVT_ENDPOINT_CONNECTION_MAPPER = "AzurePvtEndpointConnectionMapper";
    public static final String COSMOSDB_MAPPER = "AzureCosmosDBMapper";
    public static final String COSMOSDB_PGSQL_MAPPER = "AzureCosmosDBPGSQLMapper";
    public static final String COSMOSDB_VN_MAPPER = "AzureCosmosDBVNMapper";     //NO I18n
    public static final String COSMOSDB_PGSQL_FIREWALL_MAPPER = "AzureCosmosPGSQLFirewallMapper"; //No I18n
    public static final String CDN_MAPPER = "AzureCDNMapper";
    public static final String CDN_ENDPOINT_MAPPER =  "AzureCDNEndpointMapper";
    public static final String CDN_CUSTOM_DOMAIN_MAPPER = "AzureCDNCustomDomainMapper";  // No I18N
    public static final String WEB_APPS_MAPPER = "AzureWebAppsMapper";
    public static final String WEB_APPS_SETTINGS_MAPPER = "AzureWebAppsSettingsMapper";
    public static final String WEB_APPS_CONFIG_MAPPER = "AzureWebAppsConfigMapper";
    public static final String WEB_APPS_BACKUPS_MAPPER = "AzureWebAppsBackupsMapper";
    public static final String WEB_APPS_CERTIFICATES_MAPPER = "AzureWebAppsCertificatesMapper";
    public static final String WEB_APPS_IP_RESTRICTIONS_MAPPER = "AzureWebAppsIpSecurityRestrictionsMapper";
    public static final String WEB_APPS_SCM_IP_RESTRICTIONS_MAPPER = "AzureWebAppsScmIpSecurityRestrictionsMapper";
    public static final String DIAGNOSTIC_SETTINGS_MAPPER = "AzureDiagnosticSettingMapper";
    public static final String DIAGNOSTIC_SETTINGS_LOGS_MAPPER = "AzureDiagnosticSettingLogMapper";
    public static final String HTTP_LISTENERS_MAPPER = "AzureHttpListenersMapper"; 
    public static final String LOGIC_APPS_WORKFLOW_MAPPER = "AzureLogicAppsWorkflowMapper";
    public static final String BLOB_LOGS_MAPPER = "AzureBlobLogsMapper";
    public static final String QUEUE_LOGS_MAPPER = "AzureQueueLogsMapper";
    public static final String TABLE_LOGS_MAPPER = "AzureTableLogsMapper";
    public static final String MONITOR_LOG_PROFILE_MAPPER = "AzureLogProfileMapper";
    public static final String APPLICATION_GATEWAY_WAF_MAPPER = "AzureAppGatewayWAFMapper";
    public static final String APPLICATION_GATEWAY_WAF_RULES_MAPPER = "AzureAppGatewayWAFRulesMapper";
    public static final String ROUTE_TABLE_MAPPER = "AzureRouteTableMapper";
    public static final String VIRTUAL_NETWORK_GATEWAYS_MAPPER = "AzureVnetGatewaysMapper";
    public static final String VIRTUAL_NETWORK_GATEWAYS_CONNECTION_MAPPER = "AzureVnetGatewaysConnectionMapper";
    public static final String VIRTUAL_NETWORK_PEERING_MAPPER = "AzureVnetPeeringMapper";
    public static final String KEY_VAULT_MAPPER = "AzureKeyVaultMapper";
    public static final String VAULT_SECRET_MAPPER = "AzureVaultSecretMapper";
    public static final String VAULT_KEYS_MAPPER = "AzureVaultKeysMapper";
    public static final String VAULT_CERT_MAPPER = "AzureVaultCertMapper";
    public static final String VAULT_ACCESS_POLICY_MAPPER = "AzureVaultAccessPolicyMapper";
    public static final String POSTGRESQL_MAPPER = "AzurePostgreSQLMapper";
    public static final String POSTGRESQL_ADMIN_MAPPER = "AzurePostgreSQLAdminMapper";
    public static final String POSTGRESQL_CONFIG_MAPPER = "AzurePostgreSQLConfigMapper";
    public static final String ACTIVITY_LOG_ALERTS_MAPPER = "AzureActivityLogAlertsMapper";
    public static final String ACTIVITY_LOG_ALERTS_FIELD_MAPPER = "AzureActivityLogAlertsFieldMapper";
    public static final String SERVICE_BUS_NAMESPACE_MAPPER = "AzureServiceBusNamespaceMapper";
    public static final String SERVICE_BUS_AUTH_MAPPER = "AzureServiceBusAuthMapper";    
    public static final String SERVICE_BUS_NETWORK_RULES_MAPPER = "AzureServiceBusNetworkRulesMapper";
    public static final String FRONTDOOR_WAF_POLICIES_MAPPER = "AzureFrontDoorWAFPoliciesMapper"; //No I18N
    public static final String FRONTDOOR_PROFILES_MAPPER = "AzureFrontDoorProfilesMapper";
    /**
     * The Front Door WAF mapper names from here down follow the nesting given by
     * MANAGED_RULE_SETS, RULE_GROUP_OVER_RIDES and RULES: rule sets, then group overrides, then
     * single rules.
     */
    public static final String FRONTDOOR_ENDPOINTS_MAPPER = "AzureFrontDoorEndpointsMapper"; //No I18N
    public static final String FRONTDOOR_WAF_MANAGED_RULESETS_MAPPER = "AzureFrontDoorWAFManagedRuleSetsMapper"; //No I18N
    public static final String FRONTDOOR_WAF_RULE_GROUP_OVERRIDE_MAPPER = "AzureFrontDoorRuleGroupOverridesMapper"; //No I18N
    public static final String FRONTDOOR_WAF_RULE_MAPPER = "AzureFrontDoorWAFRulesMapper"; //No I18N
    public static final String REDIS_CACHE_MAPPER = "AzureRedisCacheMapper";   //NO I18N
    public static final String REDIS_CACHE_INSTANCES_MAPPER = "AzureRedisCacheInstancesMapper";  //NO I18N
    public static final String REDIS_CACHE_LINKED_SERVERS_MAPPER = "AzureRedisCacheLinkedServersMapper";   //NO I18N
    public static final String POSTGRESQL_FIREWALL_MAPPER = "AzurePostgreSQLFirewallMapper";
    public static final String POSTGRESQL_KEYS_MAPPER = "AzurePostgreSQLKeysMapper";
    public static final String AKS_CLUSTER_MAPPER = "AzureAksClustersMapper";

    public static final String AKS_PROFILE_MAPPER = "AzureAksProfileMapper";

    public static final String CONTAINER_INSTANCE_MAPPER = "AzureContainerInstanceMapper";
    public static final String CONTAINER_REGISTRY_MAPPER = "AzureContainerRegistryMapper";
    public static final String MARIADB_SERVER_MAPPER = "AzureMariaDBServerMapper";
    public static final String MICROSOFT_DEFENDER_MAPPER = "AzureMicrosoftDefenderMapper";
    /**
     * These Defender names up to the policy assignment mapper share their tails with the five
     * KEY_DEFENDER labels. DEFENDER_POLICY_PARAMETERS_MAPPER has no matching label in this class.
     */
    public static final String DEFENDER_SETTINGS_MAPPER = "AzureDefenderSettingsMapper";
    public static final String DEFENDER_PRICING_MAPPER = "AzureDefenderPricingMapper";
    public static final String DEFENDER_AUTO_PROVISIONING_MAPPER = "AzureDefenderAutoProvisioningMapper";
    public static final String DEFENDER_SECURITY_CONTACTS_MAPPER = "AzureDefenderSecurityContactsMapper";
    public static final String DEFENDER_POLICY_ASSIGNMENT_MAPPER = "AzureDefenderPolicyAssignmentsMapper";
    public static final String DEFENDER_POLICY_PARAMETERS_MAPPER = "AzureDefenderPolicyParametersMapper";
    /**
     * Each field here is set from its own literal with no reference to another field, so field
     * order does not change any value and new constants can go anywhere in the class.
     */
    public static final String RECOVERY_VAULT_MAPPER = "AzureRecoveryVaultMapper";

}
