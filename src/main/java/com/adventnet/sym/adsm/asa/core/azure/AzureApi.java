/*
 * Lists the Azure APIs and gives each one a name built from its constant and a numeric id loaded
 * from the AsaApiListing table when the enum class initializes. The static block reads the Azure
 * rows, keys them by lowercased API_NAME and assigns each constant its UNIQUE_ID. Any failure in
 * that block fails class initialization, so no constant can be used until the table holds a row
 * for every constant. apiName() and toString() return the built name, and id() returns the loaded
 * id.
 */
package com.adventnet.sym.adsm.asa.core.azure;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.core.AsaCloudProvider;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public enum AzureApi {

    ACTIVITY_LOGS,
    API_MANAGEMENT_APIS,
    API_MANAGEMENT_SERVICE,
    APPLICATION_GATEWAYS,
    AUTO_SCALE_SETTING,
    RECOVERY_SERVICE_BACKUP_POLICIES,
    RECOVERY_SERVICE_BACKUP_PROTECTED_ITEMS,
    BLOB_SERVICE_PROPERTIES,
    BLOB_SERVICE_CONTAINERS,
    CDN_PROFILES,
    CDN_ENDPOINTS,
    CDN_CUSTOM_DOMAIN,
    COMPUTE_AVAILABILITY_SET,
    COSMOS_PGSQL_CLUSTERS,
    COSMOS_PGSQL_CLUSTERS_FIREWALL_RULES,
    COSMOS_DB,
    SQL_DB_BACKUP_SHORT_TERM_RETENTION_POLICY,
    SQL_DATABASE_BLOB_AUDITING_POLICIES,
    DEFENDER_ADVANCED_THREAT_PROTECTION,
    DIAGNOSTIC_SETTINGS,
    COMPUTE_DISKS,
    FILE_SHARE_ACL,
    FILE_SERVICE_SHARES,
    FLOWLOGS,
    HOST_POOLS,
    LOAD_BALANCER,
    NETWORK_WATCHER,
    NIC,
    NSG,
    QUEUE_ACL,
    QUEUE_SERVICE_QUEUES,
    RECOVERY_SERVICE_VAULTS,
    SQL_SERVER_AD_ADMINS,
    SQL_SERVER_BLOB_AUDITING_POLICIES,
    SQL_SERVER_AUTOTUNING,
    SQL_SERVER_ENCRYPTION_PROTECTOR,
    SQL_SERVER_FAILOVER_GROUPS,
    SQL_SERVER_FIREWALL_RULES,
    SQL_SERVER_SECURITY_ALERT_POLICIES,
    SQL_SERVER_ADVANCED_THREAT_PROTECTION_SETTINGS,
    SQL_SERVER_VULNERABILITY_ASSESSMENTS,
    SESSION_HOST,
    COMPUTE_SNAPSHOTS,
    SQL_DATABASE,
    SQL_DB_SECURITY_ALERT_POLICIES,
    SQL_DB_TRANSPARENT_DATA_ENCRYPTION,
    PRIVATE_ENDPOINT_CONNECTION,
    SQL_SERVER,
    STORAGE_ACCOUNTS,
    STORAGE_ACCOUNT_KEYS,
    TABLE_ACL,
    TABLE_SERVICE_TABLES,
    VM,
    VM_EXTENSIONS,
    COMPUTE_IMAGES,
    VMSS,
    VMSS_INSTANCE,
    VMSS_NIC,
    VIRTUAL_NETWORKS,
    WEB_APPS,
    WEB_APPS_SETTINGS,
    WEB_APPS_CONFIG,
    WEB_APPS_BACKUPS,
    WEB_APPS_CERTIFICATES,
    VMSS_EXTENSION,
    LOGIC_APPS_WORKFLOW,
    BLOB_LOGS,
    QUEUE_LOGS,
    TABLE_LOGS,
    MONITOR_LOG_PROFILE,
    APPLICATION_GATEWAY_WAF,
    ROUTE_TABLE,
    VIRTUAL_NETWORK_GATEWAYS,
    VIRTUAL_NETWORK_GATEWAYS_CONNECTION,
    OAUTH_ENDPOINT,
    KEY_VAULTS,
    KEY_VAULTS_KEYS,
    KEY_VAULTS_SECRETS,
    KEY_VAULTS_CERTIFICATES,
    KEY_VAULTS_CERTIFICATE_POLICY,
    POSTGRESQL_SINGLE,
    POSTGRESQL_FLEXIBLE,
    POSTGRESQL_SINGLE_ADMIN,
    POSTGRESQL_SINGLE_CONFIG,
    POSTGRESQL_FLEXIBLE_ADMIN,
    POSTGRESQL_FLEXIBLE_CONFIG,
    KUBERNETES_MANAGED_CLUSTERS,
    KUBERNETES_CLUSTERS_PROFILE,
    ACTIVITY_LOG_ALERTS,
    SERVICE_BUS_NAMESPACE,
    SERVICE_BUS_NETWORK_RULES,
    SERVICE_BUS_AUTH,
    SUBSCRIPTIONS,
    FRONTDOOR_WAF_POLICIES,
    FRONTDOOR_PROFILES,
    FRONTDOOR_ENDPOINTS,
    REDIS_CACHE,
    REDIS_CACHE_INSTANCES,
    REDIS_CACHE_LINKED_SERVERS,
    POSTGRESQL_SINGLE_FIREWALL,
    POSTGRESQL_FLEXIBLE_FIREWALL,
    POSTGRESQL_SINGLE_KEYS,
    CONTAINER_INSTANCE,
    CONTAINER_REGISTRY,
    RESOURCE_GROUP,
    MARIADB_SERVER,
    DEFENDER_SETTINGS,
    DEFENDER_PRICING,
    DEFENDER_AUTO_PROVISIONING,
    DEFENDER_SECURITY_CONTACT,
    DEFENDER_POLICY_ASSIGNMENT,
    ;

    /**
     * Set during construction. Enum constants are created before the static block runs, so every
     * name is ready when the ids are looked up.
     */
    private final String apiName;
    /**
     * Not final because the static block assigns it after all constants exist. A missing id aborts
     * initialization, so every usable constant has a non-null id.
     */
    private Long id;

    AzureApi() {
        apiName = createApiName();
    }

    static {
        // map of { API_NAME : UNIQUE_ID }
        final Map<String, Long> apiIdMapping = new HashMap<>();
        try {
            // Limits the listing to rows whose CLOUD_PROVIDER_ID is the Azure provider's id.
            var criteria = new Criteria(
                    new Column("AsaApiListing", "CLOUD_PROVIDER_ID"),
                    AsaCloudProvider.AZURE.id(), 0);
            DataObject dataObject = CommonUtil.getAsaPersistence().get("AsaApiListing", criteria);
            // An empty result is treated as a setup error rather than leaving every id null.
            if (dataObject.isEmpty()) {
                throw new IllegalStateException("No rows present in AzureApi.");
            }
            for (Iterator<Row> rows = dataObject.getRows("AsaApiListing"); rows.hasNext();) {
                Row row = rows.next();
                Long id = row.getLong("UNIQUE_ID");
                // Names are lowercased on both sides, so matching ignores case: a row named
                // Azure-VM matches azure-vm. If a name appears twice, the later row's id
                // overwrites the earlier one.
                String name = row.getString("API_NAME").toLowerCase();
                apiIdMapping.put(name, id);
            }
            // Set 'id' for all the 'AzureApi' fields.
            for (final AzureApi api : AzureApi.values()) {
                // apiName is already lowercase; lowercasing it again keeps the lookup consistent
                // with how the keys were stored.
                api.id = apiIdMapping.get(api.apiName().toLowerCase());
                // A constant with no matching row stops initialization, so adding a constant also
                // requires adding its row to AsaApiListing.
                if (null == api.id) {
                    throw new NullPointerException("No ID available for " + api.apiName);
                }
            }
        } catch (DataAccessException e) {
            // Only DataAccessException is wrapped here. The IllegalStateException and
            // NullPointerException thrown above pass through unchanged, and both also fail class
            // initialization.
            throw new RuntimeException("Error while initializing id's for AsaApiListing constants.", e);
        }
    }

    // Builds the API name from the constant name, e.g. "azure-activity-logs".
    private String createApiName() {
        final String AZURE_PREFIX = "azure";
        // Uses name() rather than toString(), because toString returns apiName, which is still
        // being computed at this point.
        final String enumName = this.name().toLowerCase();
        // Underscores become hyphens, so KEY_VAULTS_KEYS yields azure-key-vaults-keys.
        return String.join("-", AZURE_PREFIX, enumName.replace('_', '-'));
    }

    public String apiName() {
        return apiName;
    }

    public Long id() {
        return id;
    }

    @Override
    public String toString() {
        // String conversion and logging show the API name instead of the constant name.
        return this.apiName;
    }
}
