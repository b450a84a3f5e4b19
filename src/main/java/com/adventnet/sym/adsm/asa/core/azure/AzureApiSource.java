/*
 * Builds Azure REST URLs for one cloud location by filling placeholders such as ${SUB_ID} or
 * ${SERVER_ID} in URL templates read from the "AzureApiUrl" persistence table. The constructor
 * loads the templates into a static cache keyed by cloud location id and API id, and only queries
 * the table when that location is not cached yet. Each public method fetches its template through
 * getApiUrl and substitutes caller-supplied values with String.replace. Many of them first pass
 * resource ids through trim to strip surrounding '/' characters. Missing templates, empty tables
 * and database errors all surface as RuntimeException.
 */
package com.adventnet.sym.adsm.asa.core.azure;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Provides the Azure API URLS for a given Azure cloud location.
 */
public class AzureApiSource {

	/**
	 * Outer key is the cloud location id and inner key is the API id; the value is the URL
	 * template. The map is static, so every instance for the same location shares one inner map.
	 * Nothing in this class removes entries, so a location's templates are read from the table at
	 * most once unless concurrent constructors both find the location absent.
	 */
	private static final ConcurrentMap<Long, ConcurrentMap<Long, String>> URL_CACHE =
			new ConcurrentHashMap<>();

	/**
	 * Its id() selects the inner map in URL_CACHE on every lookup.
	 */
	private final AzureCloudLocation cloudLocation;

	/**
	 * initializeCache must finish before any URL method runs, because getApiUrl dereferences the
	 * inner map without a null check. If the location has no rows or the query fails, the
	 * constructor throws and no instance is produced.
	 */
	public AzureApiSource(AzureCloudLocation cloudLocation) {
		this.cloudLocation = cloudLocation;
		initializeCache();
	}

	/**
	 * Subscription-scoped pattern: every occurrence of ${SUB_ID} is replaced with the raw
	 * argument, with no trimming. A null argument makes String.replace throw NullPointerException.
	 * A template without the placeholder is returned unchanged.
	 */
	public String listVmApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.VM);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	public String listSqlServerApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.SQL_SERVER);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	/**
	 * Resource-id pattern: the id is trimmed before substitution, so
	 * "/subscriptions/a/resourceGroups/b/" is inserted as "subscriptions/a/resourceGroups/b". The
	 * template itself supplies any slashes around ${SERVER_ID}.
	 */
	public String listSqlDatabaseApi(String serverId) {
		String apiUrl = getApiUrl(AzureApi.SQL_DATABASE);
		return apiUrl.replace("${SERVER_ID}", trim(serverId));
	}

	public String listSqlServerSecurityAlertPoliciesApi(String serverId) {
		String apiUrl = getApiUrl(AzureApi.SQL_SERVER_SECURITY_ALERT_POLICIES);
		return apiUrl.replace("${SERVER_ID}", trim(serverId));
	}

	public String listSqlServerAdvancedThreatProtectionSettingsApi(String serverId) {
		String apiUrl = getApiUrl(AzureApi.SQL_SERVER_ADVANCED_THREAT_PROTECTION_SETTINGS);
		return apiUrl.replace("${SERVER_ID}", trim(serverId));
	}

	/**
	 * Fills ${RESOURCE_ID}, not ${SERVER_ID}, with the trimmed argument.
	 */
	public String listPrivateEndpointConnectionApi(String serverId) {
		String apiUrl = getApiUrl(AzureApi.PRIVATE_ENDPOINT_CONNECTION);
		return apiUrl.replace("${RESOURCE_ID}", trim(serverId));
	}

	/**
	 * The argument is trimmed and placed into ${SERVER_ID}, the same placeholder the server-id
	 * methods use.
	 */
	public String listSqlServerAutoTuningApi(String serverName) {
		String apiUrl = getApiUrl(AzureApi.SQL_SERVER_AUTOTUNING);
		return apiUrl.replace("${SERVER_ID}", trim(serverName));
	}

	public String listSqlServerBlobAuditingPoliciesApi(String serverId) {
		String apiUrl = getApiUrl(AzureApi.SQL_SERVER_BLOB_AUDITING_POLICIES);
		return apiUrl.replace("${SERVER_ID}", trim(serverId));
	}

	public String listSqlServerEncryptionProtectorApi(String serverId) {
		String apiUrl = getApiUrl(AzureApi.SQL_SERVER_ENCRYPTION_PROTECTOR);
		return apiUrl.replace("${SERVER_ID}", trim(serverId));
	}

	public String listSqlServerFailoverGroupsApi(String serverId) {
		String apiUrl = getApiUrl(AzureApi.SQL_SERVER_FAILOVER_GROUPS);
		return apiUrl.replace("${SERVER_ID}", trim(serverId));
	}

	public String listSqlServerFirewallRulesApi(String serverId) {
		String apiUrl = getApiUrl(AzureApi.SQL_SERVER_FIREWALL_RULES);
		return apiUrl.replace("${SERVER_ID}", trim(serverId));
	}

	public String listSqlServerVulnerabilityAssessmentsApi(String serverId) {
		String apiUrl = getApiUrl(AzureApi.SQL_SERVER_VULNERABILITY_ASSESSMENTS);
		return apiUrl.replace("${SERVER_ID}", trim(serverId));
	}

	public String listSqlServerADAdminsApi(String serverId) {
		String apiUrl = getApiUrl(AzureApi.SQL_SERVER_AD_ADMINS);
		return apiUrl.replace("${SERVER_ID}", trim(serverId));
	}

	/**
	 * Database-scoped templates use ${DATABASE_ID}, filled with the trimmed id.
	 */
	public String listSqlDatabaseBlobAuditingPoliciesApi(String databaseId) {
		String apiUrl = getApiUrl(AzureApi.SQL_DATABASE_BLOB_AUDITING_POLICIES);
		return apiUrl.replace("${DATABASE_ID}", trim(databaseId));
	}

	public String listSqlDatabaseBackupShortTermRetentionPolicyApi(String databaseId) {
		String apiUrl = getApiUrl(AzureApi.SQL_DB_BACKUP_SHORT_TERM_RETENTION_POLICY);
		return apiUrl.replace("${DATABASE_ID}", trim(databaseId));
	}

	public String listSqlDatabaseSecurityAlertPoliciesApi(String databaseId) {
		String apiUrl = getApiUrl(AzureApi.SQL_DB_SECURITY_ALERT_POLICIES);
		return apiUrl.replace("${DATABASE_ID}", trim(databaseId));
	}

	public String listSqlDatabaseTransparentDataEncryptionPoliciesApi(String databaseId) {
		String apiUrl = getApiUrl(AzureApi.SQL_DB_TRANSPARENT_DATA_ENCRYPTION);
		return apiUrl.replace("${DATABASE_ID}", trim(databaseId));
	}

	/**
	 * Unlike listVmApi, this fills ${SUB_ID} with a trimmed value, so leading or trailing slashes
	 * on the argument are dropped.
	 */
	public String listContainerInstanceApi(String databaseId) {
		String apiUrl = getApiUrl(AzureApi.CONTAINER_INSTANCE);
		return apiUrl.replace("${SUB_ID}", trim(databaseId));
	}

	public String listContainerRegistryApi(String databaseId) {
		String apiUrl = getApiUrl(AzureApi.CONTAINER_REGISTRY);
		return apiUrl.replace("${SUB_ID}", trim(databaseId));
	}

	public String listResourceGroupApi(String databaseId) {
		String apiUrl = getApiUrl(AzureApi.RESOURCE_GROUP);
		return apiUrl.replace("${SUB_ID}", trim(databaseId));
	}

	public String listCosmosDBApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.COSMOS_DB);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	/**
	 * Fills ${RESOURCE_ID} with the trimmed argument.
	 */
	public String listDefenderAdvancedThreatProtectionApi(String resourceId) {
		String apiUrl = getApiUrl(AzureApi.DEFENDER_ADVANCED_THREAT_PROTECTION);
		return apiUrl.replace("${RESOURCE_ID}", trim(resourceId));
	}

	public String listCosmosPGSqlClustersApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.COSMOS_PGSQL_CLUSTERS);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	/**
	 * Fills ${CLUSTER_ID} with the trimmed cluster id.
	 */
	public String listCosmosPGSqlClusterFirewallRulesApi(String clusterId) {
		String apiUrl = getApiUrl(AzureApi.COSMOS_PGSQL_CLUSTERS_FIREWALL_RULES);
		return apiUrl.replace("${CLUSTER_ID}", trim(clusterId));
	}

	public String listCDNProfileApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.CDN_PROFILES);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	public String listCDNEndpointApi(String cdnProfileId) {
		String apiUrl = getApiUrl(AzureApi.CDN_ENDPOINTS);
		return apiUrl.replace("${CDN_PROFILE_ID}", trim(cdnProfileId));
	}

	/**
	 * The trimmed argument goes into ${ENDPOINT_ID}, not ${CDN_PROFILE_ID}.
	 */
	public String listCDNEndpointCustomDomainApi(String cdnProfileId) {
		String apiUrl = getApiUrl(AzureApi.CDN_CUSTOM_DOMAIN);
		return apiUrl.replace("${ENDPOINT_ID}", trim(cdnProfileId));
	}

	/**
	 * This template's placeholder is ${RES_ID}, a different token from ${RESOURCE_ID}.
	 */
	public String listDiagnosticSettingsApi(String resourceId) {
		String apiUrl = getApiUrl(AzureApi.DIAGNOSTIC_SETTINGS);
		return apiUrl.replace("${RES_ID}", trim(resourceId));
	}

	/**
	 * This and the Defender and policy methods below fill ${SUB_ID} with a trimmed value.
	 */
	public String listMariaDBServerApi(String resourceId) {
		String apiUrl = getApiUrl(AzureApi.MARIADB_SERVER);
		return apiUrl.replace("${SUB_ID}", trim(resourceId));
	}

	public String listDefenderSettingsApi(String resourceId) {
		String apiUrl = getApiUrl(AzureApi.DEFENDER_SETTINGS);
		return apiUrl.replace("${SUB_ID}", trim(resourceId));
	}

	public String listDefenderPricingApi(String resourceId) {
		String apiUrl = getApiUrl(AzureApi.DEFENDER_PRICING);
		return apiUrl.replace("${SUB_ID}", trim(resourceId));
	}

	public String listDefenderAutoProvisioningApi(String resourceId) {
		String apiUrl = getApiUrl(AzureApi.DEFENDER_AUTO_PROVISIONING);
		return apiUrl.replace("${SUB_ID}", trim(resourceId));
	}

	public String listDefenderSecurityContactApi(String resourceId) {
		String apiUrl = getApiUrl(AzureApi.DEFENDER_SECURITY_CONTACT);
		return apiUrl.replace("${SUB_ID}", trim(resourceId));
	}

	public String listPolicyAssignmentApi(String resourceId) {
		String apiUrl = getApiUrl(AzureApi.DEFENDER_POLICY_ASSIGNMENT);
		return apiUrl.replace("${SUB_ID}", trim(resourceId));
	}

	public String listKeyVaultsApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.KEY_VAULTS);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	/**
	 * Fills ${VAULT_URI} with the trimmed value. trim removes only '/', so a vault URI ending in
	 * '/' loses that slash and keeps everything else.
	 */
	public String listVaultKeysApi(String vaultKeyId) {
		String apiUrl = getApiUrl(AzureApi.KEY_VAULTS_KEYS);
		return apiUrl.replace("${VAULT_URI}", trim(vaultKeyId));
	}

	public String listVaultSecretsApi(String vaultKeyId) {
		String apiUrl = getApiUrl(AzureApi.KEY_VAULTS_SECRETS);
		return apiUrl.replace("${VAULT_URI}", trim(vaultKeyId));
	}

	public String listVaultCertificateApi(String vaultKeyId) {
		String apiUrl = getApiUrl(AzureApi.KEY_VAULTS_CERTIFICATES);
		return apiUrl.replace("${VAULT_URI}", trim(vaultKeyId));
	}

	/**
	 * Fills ${CERTIFICATE_ID} with the trimmed argument.
	 */
	public String listVaultCertificatePolicyApi(String vaultCertificateId) {
		String apiUrl = getApiUrl(AzureApi.KEY_VAULTS_CERTIFICATE_POLICY);
		return apiUrl.replace("${CERTIFICATE_ID}", trim(vaultCertificateId));
	}

	public String listPostgreSqlSingleServer(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.POSTGRESQL_SINGLE);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	public String listPostgreSqlFlexibleServer(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.POSTGRESQL_FLEXIBLE);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	/**
	 * The PostgreSQL admin, firewall, key and configuration methods fill ${PGSQL_ID} without
	 * trimming, so any leading or trailing '/' in the argument stays in the URL.
	 */
	public String listPostgreSqlSingleAdmin(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.POSTGRESQL_SINGLE_ADMIN);
		return apiUrl.replace("${PGSQL_ID}", subscriptionId);
	}

	public String listPostgreSqlSingleFirewall(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.POSTGRESQL_SINGLE_FIREWALL);
		return apiUrl.replace("${PGSQL_ID}", subscriptionId);
	}

	public String listPostgreSqlSingleKeys(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.POSTGRESQL_SINGLE_KEYS);
		return apiUrl.replace("${PGSQL_ID}", subscriptionId);
	}

	public String listPostgreSqlSingleConfiguration(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.POSTGRESQL_SINGLE_CONFIG);
		return apiUrl.replace("${PGSQL_ID}", subscriptionId);
	}

	public String listPostgreSqlFlexibleAdmin(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.POSTGRESQL_FLEXIBLE_ADMIN);
		return apiUrl.replace("${PGSQL_ID}", subscriptionId);
	}

	public String listPostgreSqlFlexibleFirewall(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.POSTGRESQL_FLEXIBLE_FIREWALL);
		return apiUrl.replace("${PGSQL_ID}", subscriptionId);
	}

	public String listPostgreSqlFlexibleConfiguration(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.POSTGRESQL_FLEXIBLE_CONFIG);
		return apiUrl.replace("${PGSQL_ID}", subscriptionId);
	}

	public String listKubernetesManagedClustersApi(String serverId) {
		String apiUrl = getApiUrl(AzureApi.KUBERNETES_MANAGED_CLUSTERS);
		return apiUrl.replace("${SUB_ID}", trim(serverId));
	}

	/**
	 * Fills ${CLUSTER_ID} with the trimmed argument.
	 */
	public String listAksClustersProfileApi(String serverId) {
		String apiUrl = getApiUrl(AzureApi.KUBERNETES_CLUSTERS_PROFILE);
		return apiUrl.replace("${CLUSTER_ID}", trim(serverId));
	}

	public String listNsgApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.NSG);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	/**
	 * Fills ${NETWORK_WATCHER_ID} with the trimmed argument.
	 */
	public String listFlowLogsApi(String networkWatcherId) {
		String apiUrl = getApiUrl(AzureApi.FLOWLOGS);
		return apiUrl.replace("${NETWORK_WATCHER_ID}", trim(networkWatcherId));
	}

	public String listNetworkWatcherApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.NETWORK_WATCHER);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	public String listNicApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.NIC);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	public String listVirtualNetworksApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.VIRTUAL_NETWORKS);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	public String listComputeDisks(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.COMPUTE_DISKS);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	public String listComputeSnapshotsApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.COMPUTE_SNAPSHOTS);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	public String listComputeImagesApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.COMPUTE_IMAGES);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	/**
	 * Fills ${VM_ID} with the trimmed argument.
	 */
	public String listVmExtensionsApi(String vmId) {
		String apiUrl = getApiUrl(AzureApi.VM_EXTENSIONS);
		return apiUrl.replace("${VM_ID}", trim(vmId));
	}

	public String listVmssApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.VMSS);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	/**
	 * The VMSS child methods fill ${VMSS_ID} with the trimmed scale-set id.
	 */
	public String listVmssNicApi(String vmssId) {
		String apiUrl = getApiUrl(AzureApi.VMSS_NIC);
		return apiUrl.replace("${VMSS_ID}", trim(vmssId));
	}

	public String listVmssVmApi(String vmssId) {
		String apiUrl = getApiUrl(AzureApi.VMSS_INSTANCE);
		return apiUrl.replace("${VMSS_ID}", trim(vmssId));
	}

	public String listVmssExtensionApi(String vmssId) {
		String apiUrl = getApiUrl(AzureApi.VMSS_EXTENSION);
		return apiUrl.replace("${VMSS_ID}", trim(vmssId));
	}

	public String listAutoScaleApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.AUTO_SCALE_SETTING);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	public String listStorageAccounts(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.STORAGE_ACCOUNTS);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	/**
	 * Fills ${ACC_ID} with the trimmed account id.
	 */
	public String getBlobServiceProperties(String accountId) {
		String apiUrl = getApiUrl(AzureApi.BLOB_SERVICE_PROPERTIES);
		return apiUrl.replace("${ACC_ID}", trim(accountId));
	}

	/**
	 * The service type is lower-cased first, so "Blob" and "BLOB" both select the blob-container
	 * template. A null serviceType throws NullPointerException before any lookup.
	 */
	public String listStorageAccountServicesApi(String accountId, String serviceType) {
		switch (serviceType.toLowerCase()) {
			case "blob":
				String blobApi = getApiUrl(AzureApi.BLOB_SERVICE_CONTAINERS);
				return blobApi.replace("${ACC_ID}", trim(accountId));
			case "file":
				String fileApi = getApiUrl(AzureApi.FILE_SERVICE_SHARES);
				return fileApi.replace("${ACC_ID}", trim(accountId));
			case "queue":
				String queueApi = getApiUrl(AzureApi.QUEUE_SERVICE_QUEUES);
				return queueApi.replace("${ACC_ID}", trim(accountId));
			case "table":
				String tableApi = getApiUrl(AzureApi.TABLE_SERVICE_TABLES);
				return tableApi.replace("${ACC_ID}", trim(accountId));
		}
		// Reached for any type other than blob, file, queue or table, since every matching case
		// returns.
		throw new RuntimeException("Given " + serviceType + " is not valid");
	}

	public String listRecoveryServiceVaultsApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.RECOVERY_SERVICE_VAULTS);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	/**
	 * Fills ${VAULT_ID} with the trimmed vault id.
	 */
	public String listRecoveryServiceBackupProtectedItemsApi(String vaultId) {
		String apiUrl = getApiUrl(AzureApi.RECOVERY_SERVICE_BACKUP_PROTECTED_ITEMS);
		return apiUrl.replace("${VAULT_ID}", trim(vaultId));
	}

	public String listRecoveryServiceBackupPoliciesApi(String vaultId) {
		String apiUrl = getApiUrl(AzureApi.RECOVERY_SERVICE_BACKUP_POLICIES);
		return apiUrl.replace("${VAULT_ID}", trim(vaultId));
	}

	public String listComputeAvailabilitySetApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.COMPUTE_AVAILABILITY_SET);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	/**
	 * Fills ${ACC_ID} with the trimmed account id.
	 */
	public String listStorageAccountKeys(String accountId) {
		String apiUrl = getApiUrl(AzureApi.STORAGE_ACCOUNT_KEYS);
		return apiUrl.replace("${ACC_ID}", trim(accountId));
	}

	/**
	 * Two placeholders are filled in sequence, untrimmed. If the account name itself contained the
	 * text ${SHARE_NAME}, the second replace would also rewrite it.
	 */
	public String getShareAclApi(String accountName, String shareName) {
		String apiUrl = getApiUrl(AzureApi.FILE_SHARE_ACL);
		return apiUrl.replace("${ACC_NAME}", accountName).replace("${SHARE_NAME}", shareName);
	}

	public String getQueueAclApi(String accountName, String queueName) {
		String apiUrl = getApiUrl(AzureApi.QUEUE_ACL);
		return apiUrl.replace("${ACC_NAME}", accountName).replace("${QUEUE_NAME}", queueName);
	}

	// table acl
	public String getTableAclApi(String accountName, String tableName) {
		// Same two-step substitution as the share and queue ACL methods, with ${TABLE_NAME} filled
		// last.
		String apiUrl = getApiUrl(AzureApi.TABLE_ACL);
		return apiUrl.replace("${ACC_NAME}", accountName).replace("${TABLE_NAME}", tableName);
	}

	public String listHostPoolApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.HOST_POOLS);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	/**
	 * Fills ${HOSTPOOL_ID} with the trimmed host pool id.
	 */
	public String listSessionHostApi(String hostPoolId) {
		String apiUrl = getApiUrl(AzureApi.SESSION_HOST);
		return apiUrl.replace("${HOSTPOOL_ID}", trim(hostPoolId));
	}

	public String listApiManagementServiceApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.API_MANAGEMENT_SERVICE);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	/**
	 * Fills ${API_MANAGEMENT_SERVICE_ID} with the trimmed service id.
	 */
	public String listApiServiceApi(String serviceId) {
		String apiUrl = getApiUrl(AzureApi.API_MANAGEMENT_APIS);
		return apiUrl.replace("${API_MANAGEMENT_SERVICE_ID}", trim(serviceId));
	}

	public String listLoadBalancerApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.LOAD_BALANCER);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	public String listApplicationGatewayApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.APPLICATION_GATEWAYS);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	public String listActivityLogs(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.ACTIVITY_LOGS);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	public String listWebAppsApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.WEB_APPS);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	/**
	 * The web app child methods fill ${APP_ID} with the trimmed app id.
	 */
	public String listWebAppsSettingsApi(String appId) {
		String apiUrl = getApiUrl(AzureApi.WEB_APPS_SETTINGS);
		return apiUrl.replace("${APP_ID}", trim(appId));
	}

	public String listWebAppsConfigApi(String appId) {
		String apiUrl = getApiUrl(AzureApi.WEB_APPS_CONFIG);
		return apiUrl.replace("${APP_ID}", trim(appId));
	}

	public String listWebAppsBackupApi(String appId) {
		String apiUrl = getApiUrl(AzureApi.WEB_APPS_BACKUPS);
		return apiUrl.replace("${APP_ID}", trim(appId));
	}

	public String listAppServiceCertificatesApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.WEB_APPS_CERTIFICATES);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	public String listLogicAppsWorkflowApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.LOGIC_APPS_WORKFLOW);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	public String getStorageLogApi(String accountName, String service) {
		// This switch matches case-sensitively, unlike listStorageAccountServicesApi. "Blob" and
		// "file" both fall through to the exception, and a null service throws
		// NullPointerException.
		switch (service) {
			case "blob":
				String blobUrl = getApiUrl(AzureApi.BLOB_LOGS);
				return blobUrl.replace("${ACC_NAME}", accountName);
			case "queue":
				String queueUrl = getApiUrl(AzureApi.QUEUE_LOGS);
				return queueUrl.replace("${ACC_NAME}", accountName);
			case "table":
				String tableUrl = getApiUrl(AzureApi.TABLE_LOGS);
				return tableUrl.replace("${ACC_NAME}", accountName);
		}
		// Only reached when no case returned.
		throw new RuntimeException("Given " + service + " is not valid");
	}

	public String listMonitorLogProfileApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.MONITOR_LOG_PROFILE);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	public String listRouteTableApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.ROUTE_TABLE);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	public String listVirtualNetworkGatewaysApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.VIRTUAL_NETWORK_GATEWAYS);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	/**
	 * Unlike most id-based methods, ${GATEWAY_ID} is filled without trimming.
	 */
	public String listVirtualNetworkGatewaysConnectionApi(String gatewayId) {
		String apiUrl = getApiUrl(AzureApi.VIRTUAL_NETWORK_GATEWAYS_CONNECTION);
		return apiUrl.replace("${GATEWAY_ID}", gatewayId);
	}

	public String listAppilcationGatewayWAFApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.APPLICATION_GATEWAY_WAF);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	public String listActivityLogAlertsApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.ACTIVITY_LOG_ALERTS);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	public String listServiceBusNamespaceApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.SERVICE_BUS_NAMESPACE);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	/**
	 * ${SERVICE_BUS_ID} is filled without trimming, here and in the network-rules method.
	 */
	public String listServiceBusAuthApi(String serviceBusId) {
		String apiUrl = getApiUrl(AzureApi.SERVICE_BUS_AUTH);
		return apiUrl.replace("${SERVICE_BUS_ID}", serviceBusId);
	}

	public String listServiceBusNetworkRulesApi(String serviceBusId) {
		String apiUrl = getApiUrl(AzureApi.SERVICE_BUS_NETWORK_RULES);
		return apiUrl.replace("${SERVICE_BUS_ID}", serviceBusId);
	}

	/**
	 * Returns the subscriptions template as stored, with no placeholder substitution.
	 */
	public String getSubscriptionId() {
		return getApiUrl(AzureApi.SUBSCRIPTIONS);
	}

	/**
	 * Fills ${TENANT_NAME} with the raw tenant name.
	 */
	public String getOauthEndpoint(String tenantName) {
		String apiUrl = getApiUrl(AzureApi.OAUTH_ENDPOINT);
		return apiUrl.replace("${TENANT_NAME}", tenantName);
	}

	public String listAzureFrontDoorWAFPoliciesApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.FRONTDOOR_WAF_POLICIES);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	public String listAzureFrontDoorProfilesApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.FRONTDOOR_PROFILES);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	public String listRedisCacheApi(String subscriptionId) {
		String apiUrl = getApiUrl(AzureApi.REDIS_CACHE);
		return apiUrl.replace("${SUB_ID}", subscriptionId);
	}

	/**
	 * Loads every template row for the current location into a fresh inner map, then publishes
	 * that map in URL_CACHE.
	 */
	private void initializeCache() {
		// A location that is already cached needs no query. The check and the later put are
		// separate steps, so two threads may both load the same location, and the second put
		// replaces the first map.
		if (URL_CACHE.containsKey(cloudLocation.id())) {
			return;
		}
		Column column = new Column("AzureApiUrl", "CLOUD_LOCATION_ID");
		// comparator 0: equality match on the cloud location
		Criteria criteria = new Criteria(column, cloudLocation.id(), 0);
		try {
			// Fetches all AzureApiUrl rows whose CLOUD_LOCATION_ID equals this location's id.
			DataObject dataObject = CommonUtil.getAsaPersistence()
					.get("AzureApiUrl", criteria);
			// An empty result throws without caching anything, so a later constructor for the same
			// location queries the table again.
			if (dataObject.isEmpty()) {
				throw new RuntimeException(
						"No Azure URLs available for cloud location " + cloudLocation);
			}
			Iterator<Row> rows = dataObject.getRows("AzureApiUrl");
			// The map is filled completely before it is put into URL_CACHE, so getApiUrl never
			// sees a half-loaded location.
			ConcurrentMap<Long, String> cache = new ConcurrentHashMap<>();
			while (rows.hasNext()) {
				Row row = rows.next();
				Long apiId = row.getLong("API_ID");
				String apiUrl = row.getString("API_URL");
				// A repeated API_ID keeps the URL from the row read last. ConcurrentHashMap
				// rejects nulls, so a row with a null API_ID or API_URL throws
				// NullPointerException.
				cache.put(apiId, apiUrl);
			}
			URL_CACHE.put(cloudLocation.id(), cache);
		} catch (DataAccessException e) {
			throw new RuntimeException(
					"Error while fetching URLs for cloud location " + cloudLocation, e);
		}
	}

	/**
	 * Relies on the constructor having cached this location. An API with no row for the location
	 * throws instead of returning null, so callers never build a URL from a missing template.
	 */
	private String getApiUrl(AzureApi api) {
		ConcurrentMap<Long, String> cache = URL_CACHE.get(cloudLocation.id());
		if (cache.containsKey(api.id())) {
			return cache.get(api.id());
		}
		throw new RuntimeException(
				"No URL found for api " + api + " in cloud location " + cloudLocation);
	}

	// Strips leading and trailing '/' characters from a resource id.
	private String trim(String id) {
		// Uses two indices moving inward, so only leading and trailing slashes are removed and
		// interior ones stay. For "//a/b/", start stops at 2 and end at 4, and substring(2, 5)
		// gives "a/b". A null id throws NullPointerException.
		int start = 0;
		int end = id.length() - 1;
		// The start <= end guard stops the scan at the end of the string. For "///" start reaches
		// 3, and for an empty id end is -1.
		while (start <= end && id.charAt(start) == '/') {
			start++;
		}
		// The end >= start bound keeps the second scan from crossing the first. With "///" it
		// skips entirely, leaving end at 2.
		while (end >= start && id.charAt(end) == '/') {
			end--;
		}
		// When only slashes remain, start equals end + 1 and the result is the empty string, as it
		// is for "///" and "".
		return id.substring(start,end+1);
	}

}
