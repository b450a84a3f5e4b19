package com.me.apm.microsoftazure.resources.constants;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What is read of a Recovery Services vault: figures of its usages and of its site-recovery
 * health (figure name to JSONPath), and the display names of backup job types.
 */
public class AzureRecoveryServiceVaultConstants
{
    public static final Map<String, String> BACKUPJOBS_DISPLAYNAMES;

    static
    {
        Map<String, String> names = new LinkedHashMap<>();
        names.put("AzureIaaSVMJob", "Azure Virtual Machine");//No I18N
        names.put("AzureStorageJob", "Azure Storage");//No I18N
        names.put("AzureWorkloadJob", "Azure Workload");//No I18N
        names.put("DpmJob", "DPM");//No I18N
        names.put("MabJob", "Azure Backup Agent");//No I18N
        BACKUPJOBS_DISPLAYNAMES = Collections.unmodifiableMap(names);
    }

    public static Map<String, String> getVaultUsageMetricsMap()
    {
        Map<String, String> metrics = new LinkedHashMap<>();
        metrics.put("BackupItems", "$.value[?(@.name.value=='ProtectedItemCount')].currentValue");//No I18N
        metrics.put("BackupStorageUsed", "$.value[?(@.name.value=='UsedStorage')].currentValue");//No I18N
        metrics.put("DedupeRatio", "$.value[?(@.name.value=='DedupeRatio')].currentValue");//No I18N
        return metrics;
    }

    public static Map<String, String> getSiteRecoveryMetricsMap()
    {
        Map<String, String> metrics = new LinkedHashMap<>();
        metrics.put("ReplicationItemsCritical", "$.properties.protectedItemsHealth.summary[?(@.severity=='Critical')].count");//No I18N
        metrics.put("ReplicationItemsWarning", "$.properties.protectedItemsHealth.summary[?(@.severity=='Warning')].count");//No I18N
        metrics.put("FabricsCritical", "$.properties.fabricsHealth.summary[?(@.severity=='Critical')].count");//No I18N
        return metrics;
    }
}
