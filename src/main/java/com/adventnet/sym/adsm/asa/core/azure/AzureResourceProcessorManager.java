/*
 * Maps Azure resource type strings to the ResourceProcessor that handles resources of that type.
 * The table is built once when the class loads and is looked up by exact, case-sensitive key.
 */
package com.adventnet.sym.adsm.asa.core.azure;

import com.adventnet.sym.adsm.asa.core.ResourceProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.ActivityLogAlertsProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.ApiManagementServiceProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.ApiServiceProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.AppServiceCertificatesProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.ApplicationGatewayProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.ApplicationGatewayWAFProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.AutoScaleSettingProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.AvailabilitySetProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.AzureCacheForRedisProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.AzureFrontDoorProfilesProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.AzureFrontDoorWAFPoliciesProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.BackupPoliciesProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.BackupProtectedProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.BlobServiceLogsProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.BlobServiceProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.BlobServicePropertiesProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.CDNProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.ContainerInstanceProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.ContainerRegistryProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.CosmosDBProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.CosmosPGSqlProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.DataDiskProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.DiagnosticSettingsProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.FileServiceProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.FlowLogProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.GetQueueAclProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.GetShareAclProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.GetTableAclProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.HostPoolProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.KeyVaultProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.KubernetesProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.LoadBalancerProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.LogicAppsWorkflowProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.MariaDBProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.MicrosoftDefenderProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.MonitorLogProfileProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.NSGProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.NetworkInterfaceProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.NetworkWatcherProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.PostgreSqlProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.QueueServiceLogsProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.RecoveryVaultProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.RouteTableProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.ScaleSetInstancesProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.SecurityRulesProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.ServiceBusAuthProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.ServiceBusNamespaceProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.ServiceBusNetworkRulesProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.SessionHostProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.SnapShotsProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.SqlDatabaseProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.SqlServerProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.StorageAccountProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.SubnetProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.TableServiceLogsProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.VMSSInstanceExtensionProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.VMSSNetworkInterfaceProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.VirtualMachineExtensionProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.VirtualMachineImageProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.VirtualMachineProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.VirtualMachineScaleSetProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.VirtualNetworkGatewaysProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.VirtualNetworkPeeringProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.VirtualNetworkProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.VnetGatewaysConnectionsProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.WebAppSettingsProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.WebAppsBackupsProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.WebAppsConfigProcessor;
import com.adventnet.sym.adsm.asa.core.azure.processors.WebAppsProcessor;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

/**
 * Holds only static state; no instance is needed to use the table.
 */
public class AzureResourceProcessorManager {
    /**
     * MapUtils.putAll reads each inner array as {key, value} and returns the filled HashMap.
     * Several types are listed twice (for example storageAccounts, flowLogs and ManagedClusters);
     * put keeps the later row's processor, so editing only the first copy has no effect. Each
     * processor instance is shared by every lookup, and the two PostgreSQL server types map to
     * separate PostgreSqlProcessor objects. Lookups must match the spelling here exactly,
     * including case such as ManagedClusters and Namespaces.
     */
    public static final Map<String, ResourceProcessor> PROCESSORS = MapUtils.putAll(new HashMap<>(),
            new Object[][] {
                    {"Microsoft.Network/networkSecurityGroups", new NSGProcessor()},
                    {"Microsoft.Network/networkInterfaces", new NetworkInterfaceProcessor()},
                    {"Microsoft.Compute/virtualMachines", new VirtualMachineProcessor()},
                    {"Microsoft.Network/networkSecurityGroups/securityRules", new SecurityRulesProcessor()},
                    {"Microsoft.Network/networkWatchers/flowLogs", new FlowLogProcessor()},
                    {"Microsoft.Network/networkWatchers", new NetworkWatcherProcessor()},
                    {"Microsoft.Compute/virtualMachines/extensions", new VirtualMachineExtensionProcessor()},
                    {"Microsoft.Compute/snapshots", new SnapShotsProcessor()},
                    {"Microsoft.Network/networkSecurityGroups/securityRules",new SecurityRulesProcessor()},
                    {"Microsoft.Storage/storageAccounts", new StorageAccountProcessor()},
                    {"Microsoft.Network/virtualNetworks", new VirtualNetworkProcessor()},
                    {"Microsoft.Network/virtualNetworks/subnets", new SubnetProcessor()},
                    {"Microsoft.Compute/disks", new DataDiskProcessor()},
                    {"Microsoft.Compute/images", new VirtualMachineImageProcessor()},
                    {"Microsoft.Compute/virtualMachineScaleSets", new VirtualMachineScaleSetProcessor()},
                    {"Microsoft.Compute/virtualMachineScaleSets/networkInterfaces", new VMSSNetworkInterfaceProcessor()},
                    {"Microsoft.Compute/virtualMachineScaleSets/extensions", new VMSSInstanceExtensionProcessor()},
                    {"Microsoft.Insights/autoscaleSettings", new AutoScaleSettingProcessor()},
                    {"Microsoft.Compute/virtualMachineScaleSets/virtualMachines", new ScaleSetInstancesProcessor()},
                    {"Microsoft.Storage/storageAccounts/blobServices/containers", new BlobServiceProcessor()},
                    {"Microsoft.Storage/storageAccounts/fileServices/shares", new FileServiceProcessor()},
                    {"Microsoft.Storage/storageAccounts/blobServices", new BlobServicePropertiesProcessor()},
                    {"Microsoft.RecoveryServices/vaults/backupFabrics/protectionContainers/protectedItems", new BackupProtectedProcessor()},
                    {"Microsoft.RecoveryServices/vaults/backupPolicies", new BackupPoliciesProcessor()},
                    {"Microsoft.Compute/availabilitySets", new AvailabilitySetProcessor()},
                    {"Microsoft.Storage/storageAccounts/fileServices/shares/getShareAcl", new GetShareAclProcessor()},
                    {"Microsoft.Storage/storageAccounts/queueServices/queues/getQueueAcl", new GetQueueAclProcessor()},
                    {"Microsoft.Storage/storageAccounts/tableServices/tables/getTableAcl", new GetTableAclProcessor()},
                    {"Microsoft.DesktopVirtualization/hostpools", new HostPoolProcessor()},
                    {"Microsoft.DesktopVirtualization/hostpools/sessionhosts", new SessionHostProcessor()},
                    {"Microsoft.ApiManagement/service", new ApiManagementServiceProcessor()},
                    {"Microsoft.ApiManagement/service/apis", new ApiServiceProcessor()},
                    {"Microsoft.Network/loadBalancers", new LoadBalancerProcessor()},
                    {"Microsoft.Network/applicationGateways", new ApplicationGatewayProcessor()},
                    {"Microsoft.Storage/storageAccounts", new StorageAccountProcessor()},
                    {"Microsoft.Network/networkWatchers/flowLogs", new FlowLogProcessor()},
                    {"Microsoft.Sql/servers", new SqlServerProcessor()},
                    {"Microsoft.Sql/servers/databases", new SqlDatabaseProcessor()},
                    {"Microsoft.DocumentDB/databaseAccounts", new CosmosDBProcessor()},
                    {"Microsoft.DBforPostgreSQL/serverGroupsv2", new CosmosPGSqlProcessor()},
                    {"Microsoft.Cdn/profiles", new CDNProcessor()},
                    {"Microsoft.KeyVault/vaults", new KeyVaultProcessor()},
                    {"Microsoft.DBforPostgreSQL/servers", new PostgreSqlProcessor()},
                    {"Microsoft.DBforPostgreSQL/flexibleServers", new PostgreSqlProcessor()},
                    {"Microsoft.Web/sites", new WebAppsProcessor()},
                    {"Microsoft.Web/sites/config", new WebAppSettingsProcessor()},
                    {"Microsoft.Web/certificates", new AppServiceCertificatesProcessor()},
                    {"Microsoft.Web/sites/config/web", new WebAppsConfigProcessor()},
                    {"Microsoft.Web/sites/backups", new WebAppsBackupsProcessor()},
                    {"Microsoft.Insights/diagnosticSettings", new DiagnosticSettingsProcessor()},
                    {"Microsoft.Logic/workflows", new LogicAppsWorkflowProcessor()},
                    {"Microsoft.Storage/storageAccounts/blobServices/blob/blobLogs", new BlobServiceLogsProcessor()},
                    {"Microsoft.Storage/storageAccounts/queueServices/queues/queueLogs", new QueueServiceLogsProcessor()},
                    {"Microsoft.Storage/storageAccounts/tableServices/tables/tableLogs", new TableServiceLogsProcessor()},
                    {"Microsoft.Insights/logProfiles", new MonitorLogProfileProcessor()},
                    {"Microsoft.Network/ApplicationGatewayWebApplicationFirewallPolicies", new ApplicationGatewayWAFProcessor()},
                    {"Microsoft.Network/routeTables", new RouteTableProcessor()},
                    {"Microsoft.Network/virtualNetworkGateways", new VirtualNetworkGatewaysProcessor()},
                    {"Microsoft.Network/connections", new VnetGatewaysConnectionsProcessor()},
                    {"Microsoft.Network/virtualNetworks/virtualNetworkPeerings", new VirtualNetworkPeeringProcessor()},
                    {"Microsoft.ContainerService/ManagedClusters", new KubernetesProcessor()},
                    {"Microsoft.ContainerInstance/containerGroups", new ContainerInstanceProcessor()},
                    {"Microsoft.ContainerRegistry/registries", new ContainerRegistryProcessor()},
                    {"Microsoft.DBforMariaDB/servers", new MariaDBProcessor()},
                    {"Microsoft.Insights/ActivityLogAlerts", new ActivityLogAlertsProcessor()},
                    {"Microsoft.ServiceBus/Namespaces", new ServiceBusNamespaceProcessor()},
                    {"Microsoft.ServiceBus/Namespaces/AuthorizationRules", new ServiceBusAuthProcessor()},
                    {"Microsoft.ServiceBus/Namespaces/NetworkRuleSets", new ServiceBusNetworkRulesProcessor()},
                    {"Microsoft.Network/frontdoorwebapplicationfirewallpolicies", new AzureFrontDoorWAFPoliciesProcessor()},
                    {"Microsoft.Network/frontdoors", new AzureFrontDoorProfilesProcessor()},
                    {"Microsoft.Cache/Redis", new AzureCacheForRedisProcessor()},
                    {"Microsoft.ContainerService/ManagedClusters", new KubernetesProcessor()},
                    {"Microsoft.ContainerInstance/containerGroups", new ContainerInstanceProcessor()},
                    {"Microsoft.ContainerRegistry/registries", new ContainerRegistryProcessor()},
                    {"Microsoft.DBforMariaDB/servers", new MariaDBProcessor()},
                    {"Microsoft.Security/MicrosoftDefenderForCloud", new MicrosoftDefenderProcessor()},
                    {"Microsoft.Network/virtualNetworks/virtualNetworkPeerings", new VirtualNetworkPeeringProcessor()},
                    {"Microsoft.RecoveryServices/vaults", new RecoveryVaultProcessor()}
            });
}
