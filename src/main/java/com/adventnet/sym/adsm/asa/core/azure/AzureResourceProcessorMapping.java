/*
 * Maps Azure resource type strings to the processor object that handles resources of that type,
 * built once into a single shared instance. The private constructor fills a HashMap with one
 * processor per type key, and callers reach it through the static INSTANCE field and look up a
 * processor with getProcessorForType. Lookups are exact string matches on the key, so both the
 * case and the full path have to agree with what is registered here. Each key holds one processor
 * created at start-up, so every caller asking for the same type receives the same object, and any
 * state a processor keeps is shared between those callers.
 */
package com.adventnet.sym.adsm.asa.core.azure;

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
import com.adventnet.sym.adsm.asa.core.azure.processors.AzureResourceProcessor;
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

/**
 * Holds the type-to-processor table; it has no public constructor, so the one instance is the one
 * created for INSTANCE when the class is initialised.
 */
public class AzureResourceProcessorMapping {

    /**
     * Keyed by the full resource type string, including any nested segments after the provider
     * namespace; values are the processor instances shared by all lookups. Written only while the
     * constructor runs and read afterwards through getProcessorForType.
     */
    private final HashMap<String, AzureResourceProcessor> processorMappings = new HashMap<>();
    /**
     * Private so that the table is built a single time, for INSTANCE; the map is filled here
     * rather than lazily, so it is complete before any lookup can run.
     */
    private AzureResourceProcessorMapping() {
        initializeResourceProcessorMapping();
    }
    /**
     * Registers each supported type with a new processor instance. Adding a type means adding a
     * put here with the exact string callers will pass and importing its processor class. Putting
     * a key a second time replaces the earlier value, so the last put for a key is the one lookups
     * see.
     */
    private void initializeResourceProcessorMapping() {
        // Parent and child types are separate keys: a lookup of
        // "Microsoft.Network/networkSecurityGroups/securityRules" gets the SecurityRulesProcessor
        // registered a few lines below, not the NSG processor, because no prefix matching is done.
        processorMappings.put("Microsoft.Network/networkSecurityGroups", new NSGProcessor());
        processorMappings.put("Microsoft.Network/networkInterfaces", new NetworkInterfaceProcessor());
        processorMappings.put("Microsoft.Compute/virtualMachines", new VirtualMachineProcessor());
        processorMappings.put("Microsoft.Network/networkSecurityGroups/securityRules", new SecurityRulesProcessor());
        processorMappings.put("Microsoft.Network/networkWatchers/flowLogs", new FlowLogProcessor());
        processorMappings.put("Microsoft.Network/networkWatchers", new NetworkWatcherProcessor());
        processorMappings.put("Microsoft.Compute/virtualMachines/extensions", new VirtualMachineExtensionProcessor());
        processorMappings.put("Microsoft.Compute/snapshots", new SnapShotsProcessor());
        processorMappings.put("Microsoft.Storage/storageAccounts", new StorageAccountProcessor());
        processorMappings.put("Microsoft.Network/virtualNetworks", new VirtualNetworkProcessor());
        // Subnets sit under virtual networks in the path but need their own key; a nested type
        // with no entry of its own yields null from getProcessorForType rather than the parent's
        // processor.
        processorMappings.put("Microsoft.Network/virtualNetworks/subnets", new SubnetProcessor());
        processorMappings.put("Microsoft.Compute/disks", new DataDiskProcessor());
        processorMappings.put("Microsoft.Compute/images", new VirtualMachineImageProcessor());
        processorMappings.put("Microsoft.Compute/virtualMachineScaleSets", new VirtualMachineScaleSetProcessor());
        processorMappings.put("Microsoft.Insights/autoscaleSettings", new AutoScaleSettingProcessor());
        // Scale set instances, network interfaces and extensions each extend the scale set key by
        // one segment, and all three plus the scale set type itself resolve to different
        // processors.
        processorMappings.put("Microsoft.Compute/virtualMachineScaleSets/virtualMachines", new ScaleSetInstancesProcessor());
        processorMappings.put("Microsoft.Compute/virtualMachineScaleSets/networkInterfaces", new VMSSNetworkInterfaceProcessor());
        processorMappings.put("Microsoft.Compute/virtualMachineScaleSets/extensions", new VMSSInstanceExtensionProcessor());
        // Containers under blobServices and the blobServices type itself are two distinct keys
        // mapped to different processors, so the longer path here and the shorter one two lines
        // down do not interfere.
        processorMappings.put("Microsoft.Storage/storageAccounts/blobServices/containers", new BlobServiceProcessor());
        processorMappings.put("Microsoft.Storage/storageAccounts/fileServices/shares", new FileServiceProcessor());
        processorMappings.put("Microsoft.Storage/storageAccounts/blobServices", new BlobServicePropertiesProcessor());
        // Deep paths like this one must be passed in full; "Microsoft.RecoveryServices/vaults"
        // alone resolves to the RecoveryVaultProcessor registered further down, not to the
        // protected-items processor.
        processorMappings.put("Microsoft.RecoveryServices/vaults/backupFabrics/protectionContainers/protectedItems", new BackupProtectedProcessor());
        processorMappings.put("Microsoft.RecoveryServices/vaults/backupPolicies", new BackupPoliciesProcessor());
        processorMappings.put("Microsoft.Compute/availabilitySets", new AvailabilitySetProcessor());
        processorMappings.put("Microsoft.Storage/storageAccounts/fileServices/shares/getShareAcl", new GetShareAclProcessor());
        processorMappings.put("Microsoft.Storage/storageAccounts/queueServices/queues/getQueueAcl", new GetQueueAclProcessor());
        processorMappings.put("Microsoft.Storage/storageAccounts/tableServices/tables/getTableAcl", new GetTableAclProcessor());
        processorMappings.put("Microsoft.DesktopVirtualization/hostpools", new HostPoolProcessor());
        processorMappings.put("Microsoft.DesktopVirtualization/hostpools/sessionhosts", new SessionHostProcessor());
        processorMappings.put("Microsoft.ApiManagement/service", new ApiManagementServiceProcessor());
        processorMappings.put("Microsoft.ApiManagement/service/apis", new ApiServiceProcessor());
        processorMappings.put("Microsoft.Network/loadBalancers", new LoadBalancerProcessor());
        processorMappings.put("Microsoft.Network/applicationGateways", new ApplicationGatewayProcessor());
        processorMappings.put("Microsoft.Sql/servers", new SqlServerProcessor());
        processorMappings.put("Microsoft.Sql/servers/databases", new SqlDatabaseProcessor());
        processorMappings.put("Microsoft.DocumentDB/databaseAccounts", new CosmosDBProcessor());
        processorMappings.put("Microsoft.DBforPostgreSQL/serverGroupsv2", new CosmosPGSqlProcessor());
        processorMappings.put("Microsoft.Cdn/profiles", new CDNProcessor());
        processorMappings.put("Microsoft.KeyVault/vaults", new KeyVaultProcessor());
        processorMappings.put("Microsoft.Web/sites", new WebAppsProcessor());
        // "Microsoft.Web/sites/config" and "Microsoft.Web/sites/config/web" are separate keys with
        // different processors, so the path the caller sends decides which settings handler runs.
        processorMappings.put("Microsoft.Web/sites/config", new WebAppSettingsProcessor());
        processorMappings.put("Microsoft.Web/certificates", new AppServiceCertificatesProcessor());
        processorMappings.put("Microsoft.Web/sites/config/web", new WebAppsConfigProcessor());
        processorMappings.put("Microsoft.Web/sites/backups", new WebAppsBackupsProcessor());
        processorMappings.put("Microsoft.Insights/diagnosticSettings", new DiagnosticSettingsProcessor());
        processorMappings.put("Microsoft.Logic/workflows", new LogicAppsWorkflowProcessor());
        // These log keys add a segment below the blob, queue or table path; they are looked up
        // like any other key, by exact string.
        processorMappings.put("Microsoft.Storage/storageAccounts/blobServices/blob/blobLogs", new BlobServiceLogsProcessor());
        processorMappings.put("Microsoft.Storage/storageAccounts/queueServices/queues/queueLogs", new QueueServiceLogsProcessor());
        processorMappings.put("Microsoft.Storage/storageAccounts/tableServices/tables/tableLogs", new TableServiceLogsProcessor());
        processorMappings.put("Microsoft.Insights/logProfiles", new MonitorLogProfileProcessor());
        processorMappings.put("Microsoft.Network/ApplicationGatewayWebApplicationFirewallPolicies", new ApplicationGatewayWAFProcessor());
        processorMappings.put("Microsoft.Network/routeTables", new RouteTableProcessor());
        processorMappings.put("Microsoft.Network/virtualNetworkGateways", new VirtualNetworkGatewaysProcessor());
        processorMappings.put("Microsoft.Network/connections", new VnetGatewaysConnectionsProcessor());
        processorMappings.put("Microsoft.Network/virtualNetworks/virtualNetworkPeerings", new VirtualNetworkPeeringProcessor());
        // This key and the next share the PostgreSqlProcessor class but each gets its own
        // instance, so state held by one instance is not seen through the other key.
        processorMappings.put("Microsoft.DBforPostgreSQL/servers", new PostgreSqlProcessor());
        processorMappings.put("Microsoft.DBforPostgreSQL/flexibleServers", new PostgreSqlProcessor());
        processorMappings.put("Microsoft.RecoveryServices/vaults",new RecoveryVaultProcessor());
        // Casing is part of the key: "Microsoft.ContainerService/managedClusters" with a lowercase
        // m would not match this entry and would return null.
        processorMappings.put("Microsoft.ContainerService/ManagedClusters",new KubernetesProcessor());
        processorMappings.put("Microsoft.ContainerInstance/containerGroups",new ContainerInstanceProcessor());
        processorMappings.put("Microsoft.ContainerRegistry/registries",new ContainerRegistryProcessor());
        processorMappings.put("Microsoft.DBforMariaDB/servers",new MariaDBProcessor());
        processorMappings.put("Microsoft.Insights/ActivityLogAlerts",new ActivityLogAlertsProcessor());
        processorMappings.put("Microsoft.ServiceBus/Namespaces",new ServiceBusNamespaceProcessor());
        processorMappings.put("Microsoft.ServiceBus/Namespaces/AuthorizationRules",new ServiceBusAuthProcessor());
        processorMappings.put("Microsoft.ServiceBus/Namespaces/NetworkRuleSets",new ServiceBusNetworkRulesProcessor());
        // This key is all lowercase after the namespace, unlike other Network keys such as
        // "Microsoft.Network/ApplicationGatewayWebApplicationFirewallPolicies", so callers must
        // send each type in the exact casing registered for it.
        processorMappings.put("Microsoft.Network/frontdoorwebapplicationfirewallpolicies",new AzureFrontDoorWAFPoliciesProcessor());
        processorMappings.put("Microsoft.Network/frontdoors",new AzureFrontDoorProfilesProcessor());
        processorMappings.put("Microsoft.Cache/Redis",new AzureCacheForRedisProcessor());
        processorMappings.put("Microsoft.ContainerService/ManagedClusters",new KubernetesProcessor());
        processorMappings.put("Microsoft.ContainerInstance/containerGroups",new ContainerInstanceProcessor());
        processorMappings.put("Microsoft.ContainerRegistry/registries",new ContainerRegistryProcessor());
        processorMappings.put("Microsoft.DBforMariaDB/servers",new MariaDBProcessor());
        processorMappings.put("Microsoft.Security/MicrosoftDefenderForCloud",new MicrosoftDefenderProcessor());
    }
    /**
     * Created during class initialisation; processorMappings is an instance field whose
     * initializer runs before the constructor body, so the map exists before it is filled even
     * though this static field is declared after the method.
     */
    public static final AzureResourceProcessorMapping INSTANCE = new AzureResourceProcessorMapping();

    /**
     * Returns the processor registered for type, or null when type is null or matches no key
     * exactly, so callers have to handle null before using the result. Example:
     * "Microsoft.Compute/virtualMachines" returns the VirtualMachineProcessor instance, while
     * "microsoft.compute/virtualmachines" returns null.
     */
    public AzureResourceProcessor getProcessorForType(String type) {
        return processorMappings.get(type);
    }
}
