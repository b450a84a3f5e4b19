/*
 * Collects Azure subscription quota usage for each resource provider and region and renders it as
 * a pipe-delimited table block framed by start and end markers. A static initializer picks which
 * providers to query from a global configuration value, keeping only known providers and falling
 * back to "Compute". getQuotaUsages gates collection on the UsageAndQuotas component being enabled
 * and a polling interval of at least 360. getUsageAndQuotaDetails then calls the usages endpoint
 * for each selected provider and region, and parseQuotaAndUsages turns each response into rows.
 * Failures go into the caller's errorMessages list, and collection stops after three failed calls.
 */
package com.me.apm.microsoftazure.quotas;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.jayway.jsonpath.JsonPath;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AzureQuotasDataCollector {

    /**
     * Comma-joined provider list that the collection loop matches against. It stays "Compute" if
     * the configuration read throws; if a later step throws, it keeps whatever value it held at
     * that point.
     */
    private static String quotaProviders = "Compute";

    static {
        try {
            quotaProviders = DBUtil.getGlobalConfigValue("am.azure.quota.monitoring.providers");
            if (StringUtils.isNotBlank(quotaProviders)) {
                StringJoiner providers = new StringJoiner(",");
                for (String provider : quotaProviders.split(",")) {
                    provider = provider.trim();
                    // The duplicate check is a substring test on the joined text, so a provider
                    // whose name occurs inside one already added is also skipped.
                    if (AzureResourcesConstants.QUOTANAMESPACEPROVIDERS.contains(provider) && !(providers.toString().contains(provider))) {
                        providers.add(provider);
                    }
                }
                // When no configured entry is a known provider, the joined text is empty and the
                // list falls back to "Compute".
                if (StringUtils.isNotBlank(providers.toString())) {
                    quotaProviders = providers.toString();
                } else {
                    quotaProviders = "Compute";
                }
            } else {
                quotaProviders = "Compute";
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Azure::AzureQuotas::AzureQuotasDataCollector::"
                    + "Exception occurred while fetching the Quota Providers from the Global Configuration. "
                    + "Exception::" + e.getMessage());
        }
    }

    public String getQuotaUsages(Properties props, long resourceId, String azureManagementAPIHost, String azureAccountType, String subscriptionID, boolean isOAuthMode, Properties accessToken, long providerId, HashMap<String, Properties> proxyChecks, List<String> errorMessages) {
        String output = "";
        try {
            boolean isQuotaDcComponentEnabled = CloudUtility.isDcComponentEnabled(props, "UsageAndQuotas", (int) resourceId, "MicrosoftAzure");
            if (isQuotaDcComponentEnabled) {
                long dccQuotaPollInterval = DifferentialPollingUtil.getPollingIntervalForId(String.valueOf(resourceId), "UsageAndQuotas");
                // The log text below ties 360 to six hours. An interval from 0 up to 359 only
                // records an error message, and a negative interval records nothing. In both cases
                // the method returns an empty string.
                if (dccQuotaPollInterval >= 360L) {
                    output = getUsageAndQuotaDetails(props, azureManagementAPIHost, azureAccountType, subscriptionID, isOAuthMode, accessToken, providerId, proxyChecks, errorMessages, resourceId);
                } else if (dccQuotaPollInterval >= 0) {
                    errorMessages.add(FormatUtil.getString("am.azure.quota.monitoring.dcc.less.pollinterval"));
                    AMLog.info("Azure::AzureQuotas::ResID::" + resourceId + "::" + "getQuotaUsages()::" + "Fetching Quota Usages is stopped when the Performance Data Collection's Default Polling Status is selected as 'Collect data during every poll' or 'Collect data at customized time intervals' is set less than 6 hours.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Azure::AzureQuotas::ResID::" + resourceId + "::" + "getQuotaUsages()::" + "Exception occurred while fetching Quota Usages::Exception::" + e.getMessage());
        }
        // The result is "" when the component is disabled, the interval is too short or negative,
        // or an exception was caught.
        return output;
    }

    private String getUsageAndQuotaDetails(Properties props, String azureManagementAPIHost, String azureAccountType, String subscriptionID, boolean isOAuthMode, Properties accessToken, long providerId, HashMap<String, Properties> proxyChecks, List<String> errorMessages, long resourceId) {
        StringBuilder usageAndQuotaDetails = new StringBuilder();

        Properties apiProps = AzureResourcesUtil.toGetAPIErrorResponse(isOAuthMode, accessToken, true, true);
        // URL retry is on only when both AdvancedSettings and urlRetry are "True", compared
        // case-insensitively.
        apiProps.put("urlRetry", "True".equalsIgnoreCase(props.getProperty("AdvancedSettings")) && "True".equalsIgnoreCase(props.getProperty("urlRetry")));

        // Failures are counted across every provider and region together, not reset for each
        // provider.
        int errorLimit = 0;
        boolean stopFetchingResponse = false;

        try {
            usageAndQuotaDetails.append("<--table UsageAndQuotas starts-->\n");
            // Each row from parseQuotaAndUsages fills these six columns and ends with a trailing
            // pipe, matching this header.
            usageAndQuotaDetails.append("QuotaName|display name|QuotaProvider|QuotaRegion|QuotaUsed|QuotaLimit|\n");

            List<String> providersKeys = new ArrayList<>(AzureResourcesConstants.QUOTASUPPORTEDNAMESPACES.keySet());
            for (int index = 0; index < providersKeys.size(); index++) {
                String namespaceProvider = providersKeys.get(index);
                // This is a substring test on the comma-joined configured list, not an exact match
                // on one entry.
                if (quotaProviders.contains(AzureResourcesConstants.QUOTASUPPORTEDNAMESPACES.get(namespaceProvider))) {
                    // The API version is picked by position, so QUOTANAMESPACEVERSIONS must follow
                    // the same order as the key iteration of QUOTASUPPORTEDNAMESPACES.
                    String apiVersion = AzureResourcesConstants.QUOTANAMESPACEVERSIONS.get(index);
                    List<String> quotaRegions = AzureResourcesUtil.getAzureQuotaRegions(azureAccountType);
                    for (String quotaRegion : quotaRegions) {
                        // For example, subscription S, provider P, region R and version V give
                        // /subscriptions/S/providers/P/locations/R/usages?api-version=V.
                        String response = CloudUtility.getResponse(azureManagementAPIHost, "G", MessageFormat.format("/subscriptions/{0}/providers/{1}/locations/{2}/usages?api-version={3}", subscriptionID, namespaceProvider, quotaRegion, apiVersion), isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
                        if (StringUtils.isNotBlank(response)) {
                            usageAndQuotaDetails.append(parseQuotaAndUsages(response, AzureResourcesConstants.QUOTASUPPORTEDNAMESPACES.get(namespaceProvider), quotaRegion, apiProps, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, resourceId));
                        } else if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
                            String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, "", "", subscriptionID, "", "MicrosoftAzure");
                            errorMessages.add(FormatUtil.getString("am.azure.quota.monitoring.failed", new String[] {errorMsg}));
                            errorLimit++;
                            // The third failure leaves the region loop here, and
                            // stopFetchingResponse then leaves the provider loop. The debug log
                            // below is not written for that third failure.
                            if (errorLimit >= 3) {
                                stopFetchingResponse = true;
                                break;
                            }
                            AMLog.debug("Azure::AzureQuotas::ResID::" + resourceId + "::" + "getUsageAndQuotaDetails()::" + "::Error occured while getting Quota and Usages details for Provider::" + namespaceProvider + "::Region::" + quotaRegion + "::" + "Error::" + errorMsg);
                        }
                    }
                    if (stopFetchingResponse) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Azure::AzureQuotas::" + "getUsageAndQuotaDetails()::" + "Exception occurred while fetching the Usage and Quota details. Exception::" + e.getMessage());
        }

        // The end marker is appended outside the try, so it is still written after an early stop
        // or a caught exception.
        usageAndQuotaDetails.append("<--table UsageAndQuotas ends-->\n");
        return usageAndQuotaDetails.toString();
    }

    private String parseQuotaAndUsages(String response, String quotaProvider, String quotaRegion, Properties apiProps, String azureManagementAPIHost, boolean isOAuthMode, long providerId, HashMap<String, Properties> proxyChecks, long resourceId) {
        StringBuilder usageAndQuotaDetails = new StringBuilder();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The helper receives the connection details and apiProps together with the parsed
            // response and returns the array of usage entries.
            JSONArray azureQuotoUsagesArray = AzureResourcesUtil.getJSONArrayOfResourcesFromRequest(jsonObject, apiProps, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, resourceId);

            JSONObject quotaUsages = new JSONObject();
            // The entries are rewrapped under "value" so the JsonPath query below can address
            // them.
            quotaUsages.put("value", azureQuotoUsagesArray);

            // Only entries whose currentValue is greater than zero are kept, so quotas with no
            // usage produce no row. Each match is reduced to its limit, currentValue and name.
            String query = "$.value.[?(@.currentValue > 0)].['limit','currentValue','name']";
            List<Map<String, Object>> quotaUsagesJSONList = JsonPath.read(quotaUsages.toString(), query);
            if (quotaUsagesJSONList != null) {
                for (Map<String, Object> obj : quotaUsagesJSONList) {
                    String quotaLimit = obj.get("limit") != null ? obj.get("limit").toString() : null;
                    String quotaUsed = obj.get("currentValue") != null ? obj.get("currentValue").toString() : null;

                    // The name field is expected to be an object carrying localizedValue, which
                    // becomes both the row key and the display name.
                    Map<String, String> name = obj.get("name") != null ? (Map<String, String>) obj.get("name") : null;
                    String quotaName = name != null && name.containsKey("localizedValue") ? name.get("localizedValue") : null;
                    // An entry missing its limit, its usage or its localized name is dropped
                    // rather than written with blanks.
                    if (StringUtils.isNotBlank(quotaLimit) && StringUtils.isNotBlank(quotaUsed) && StringUtils.isNotBlank(quotaName)) {
                        // The row key joins name and region, so a quota Q in region eastus gets
                        // the key Q_eastus. The region column shows the mapped display name when
                        // REGIONCODEANDNAME has the code, and the code itself otherwise.
                        usageAndQuotaDetails.append(quotaName).append("_").append(quotaRegion).append("|").append(quotaName)
                                .append("|").append(quotaProvider).append("|")
                                .append(AzureResourcesConstants.REGIONCODEANDNAME.has(quotaRegion) ? AzureResourcesConstants.REGIONCODEANDNAME.get(quotaRegion).getAsString() : quotaRegion)
                                .append("|").append(quotaUsed).append("|").append(quotaLimit).append("|").append("\n");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Azure::AzureQuotas::parseQuotaAndUsages()::"
                    + "Exception occurred while parsing the Subscription Quotas Usages. Exception::" + e.getMessage());
        }
        // If parsing fails partway, the rows built before the exception are still returned.
        return usageAndQuotaDetails.toString();
    }
}
