package com.me.apm.microsoftazure.resources.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

/**
 * Azure facts the monitors use: the resource providers whose quotas are read (namespace to short
 * name, with the API version of each in the same order) and the display names of regions.
 */
public class AzureResourcesConstants
{
    public static final Map<String, String> QUOTASUPPORTEDNAMESPACES;
    /** API versions, by the position of the namespace in QUOTASUPPORTEDNAMESPACES. */
    public static final List<String> QUOTANAMESPACEVERSIONS = Collections.unmodifiableList(Arrays.asList("2023-07-01", "2023-05-01", "2023-01-01"));//No I18N
    public static final List<String> QUOTANAMESPACEPROVIDERS = Collections.unmodifiableList(Arrays.asList("Compute", "Network", "Storage"));//No I18N
    public static final JsonObject REGIONCODEANDNAME = new JsonObject();

    static
    {
        Map<String, String> namespaces = new LinkedHashMap<>();
        namespaces.put("Microsoft.Compute", "Compute");//No I18N
        namespaces.put("Microsoft.Network", "Network");//No I18N
        namespaces.put("Microsoft.Storage", "Storage");//No I18N
        QUOTASUPPORTEDNAMESPACES = Collections.unmodifiableMap(namespaces);
        String[][] regions = {{"eastus", "East US"}, {"eastus2", "East US 2"}, {"westus", "West US"}, {"westus2", "West US 2"}, {"westus3", "West US 3"}, {"centralus", "Central US"}, {"northcentralus", "North Central US"}, {"southcentralus", "South Central US"}, {"westcentralus", "West Central US"}, {"canadacentral", "Canada Central"}, {"canadaeast", "Canada East"}, {"brazilsouth", "Brazil South"}, {"northeurope", "North Europe"}, {"westeurope", "West Europe"}, {"uksouth", "UK South"}, {"ukwest", "UK West"}, {"francecentral", "France Central"}, {"germanywestcentral", "Germany West Central"}, {"switzerlandnorth", "Switzerland North"}, {"norwayeast", "Norway East"}, {"swedencentral", "Sweden Central"}, {"eastasia", "East Asia"}, {"southeastasia", "Southeast Asia"}, {"japaneast", "Japan East"}, {"japanwest", "Japan West"}, {"koreacentral", "Korea Central"}, {"australiaeast", "Australia East"}, {"australiasoutheast", "Australia Southeast"}, {"centralindia", "Central India"}, {"southindia", "South India"}, {"westindia", "West India"}, {"uaenorth", "UAE North"}, {"southafricanorth", "South Africa North"}, {"chinaeast2", "China East 2"}, {"chinanorth2", "China North 2"}, {"usgovvirginia", "US Gov Virginia"}, {"usgovarizona", "US Gov Arizona"}};//No I18N
        for (String[] region : regions)
        {
            REGIONCODEANDNAME.addProperty(region[0], region[1]);
        }
    }
}
