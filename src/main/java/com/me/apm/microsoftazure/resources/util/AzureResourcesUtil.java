package com.me.apm.microsoftazure.resources.util;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;

/**
 * What the Azure monitors share: the management endpoint of the cloud the account is in, the
 * request settings with the account's token, paging through list answers, and error texts.
 */
public class AzureResourcesUtil
{
    /** The account's cloud: "Global" (default), "China" or "USGovernment" (AccountType setting). */
    public static String getAzureAccountType(Properties props)
    {
        String type = props.getProperty("AccountType");//No I18N
        return type == null || type.trim().isEmpty() ? "Global" : type.trim();//No I18N
    }

    /** The management endpoint of the cloud (AM_GLOBALCONFIG "am.azure.management.host" sends all requests elsewhere). */
    public static String getAzureManagementAPIHost(String accountType)
    {
        String override = DBUtil.getGlobalConfigValue("am.azure.management.host");//No I18N
        if (override != null && !override.trim().isEmpty())
        {
            return override.trim();
        }
        if ("China".equalsIgnoreCase(accountType))//No I18N
        {
            return "management.chinacloudapi.cn";//No I18N
        }
        if ("USGovernment".equalsIgnoreCase(accountType))//No I18N
        {
            return "management.usgovcloudapi.net";//No I18N
        }
        return "management.azure.com";//No I18N
    }

    /** The regions whose quotas are read: AM_GLOBALCONFIG "am.azure.quota.regions" (comma separated), else those of the cloud. */
    public static List<String> getAzureQuotaRegions(String accountType)
    {
        List<String> regions = new ArrayList<>();
        String configured = DBUtil.getGlobalConfigValue("am.azure.quota.regions");//No I18N
        if (configured != null && !configured.trim().isEmpty())
        {
            for (String region : configured.split(","))
            {
                regions.add(region.trim());
            }
            return regions;
        }
        for (String region : AzureResourcesConstants.REGIONCODEANDNAME.keySet())
        {
            boolean china = region.startsWith("china");//No I18N
            boolean gov = region.startsWith("usgov");//No I18N
            if ("China".equalsIgnoreCase(accountType) ? china : "USGovernment".equalsIgnoreCase(accountType) ? gov : !china && !gov)//No I18N
            {
                regions.add(region);
            }
        }
        return regions;
    }

    /** The request settings: the bearer token of the account, and that error answers are kept. */
    public static Properties toGetAPIErrorResponse(boolean isOAuthMode, Properties accessToken, boolean checkError, boolean responseHeaders)
    {
        Properties apiProps = new Properties();
        Map<String, String> headers = new HashMap<>();
        String token = accessToken == null ? null : accessToken.getProperty("access_token", accessToken.getProperty("accessToken"));//No I18N
        if (token != null)
        {
            headers.put("Authorization", "Bearer " + token);//No I18N
            apiProps.setProperty("accessToken", token);//No I18N
        }
        apiProps.put("RequestHeaders", headers);//No I18N
        apiProps.put("toCheckResponseIfError", checkError);//No I18N
        apiProps.put("isResponseHeadersEnabled", responseHeaders);//No I18N
        return apiProps;
    }

    /** Whether failed requests are retried (advanced setting urlRetry). */
    public static boolean checkIfRetryEnabled(Properties props)
    {
        return "True".equalsIgnoreCase(props.getProperty("AdvancedSettings")) && "True".equalsIgnoreCase(props.getProperty("urlRetry"));//No I18N
    }

    public static long parseResourceID(Properties props)
    {
        return Long.parseLong(props.getProperty("resourceid").trim());//No I18N
    }

    /** ResourceName and ResourceGroupName of an Azure resource id (/subscriptions/s/resourceGroups/g/providers/p/t/name). */
    public static Properties getResourceNameAndResourceGroupNameFromAzureResourceID(String azureResourceID)
    {
        Properties props = new Properties();
        if (azureResourceID == null)
        {
            return props;
        }
        String[] parts = azureResourceID.split("/");
        for (int i = 0; i < parts.length - 1; i++)
        {
            if ("resourceGroups".equalsIgnoreCase(parts[i]))//No I18N
            {
                props.setProperty("ResourceGroupName", parts[i + 1]);//No I18N
            }
        }
        if (parts.length > 0)
        {
            props.setProperty("ResourceName", parts[parts.length - 1]);//No I18N
        }
        return props;
    }

    public static Object getValueFromJSONPath(String response, String path)
    {
        return CloudUtility.getValueFromJSONPath(new JSONObject(response), path);
    }

    /** The "value" items of a list answer and of the pages its "nextLink" leads to. */
    public static JSONArray getJSONArrayOfResourcesFromRequest(JSONObject answer, Properties apiProps, String host, boolean isOAuthMode, long providerId, HashMap<String, Properties> proxyChecks, long resourceId) throws Exception
    {
        JSONArray items = new JSONArray();
        JSONObject page = answer;
        int pages = 0;
        while (page != null && pages++ < 100)
        {
            JSONArray value = page.optJSONArray("value");//No I18N
            if (value != null)
            {
                for (int i = 0; i < value.length(); i++)
                {
                    items.put(value.get(i));
                }
            }
            String next = page.optString("nextLink", null);//No I18N
            if (next == null || next.isEmpty())
            {
                break;
            }
            URL url = new URL(next);
            String response = CloudUtility.getResponse(host, "G", url.getFile(), isOAuthMode, providerId, proxyChecks, null, true, apiProps, true);//No I18N
            page = response == null ? null : new JSONObject(response);
        }
        return items;
    }

    /** The text of the error the last request met, naming the resource. */
    public static String setAPIErrorMessage(Properties apiProps, long resourceId, String resourceName, String resourceGroupName, String subscriptionID, String azureResourceID, String resourceType)
    {
        String error = apiProps.getProperty("errorResponse");//No I18N
        String message = null;
        if (error != null && !error.isEmpty())
        {
            try
            {
                JSONObject json = new JSONObject(error).optJSONObject("error");//No I18N
                message = json == null ? error : json.optString("code") + " : " + json.optString("message");//No I18N
            }
            catch (Exception e)
            {
                message = error;
            }
        }
        else
        {
            message = apiProps.getProperty("error", FormatUtil.getString("am.webclient.common.unknown.error"));//No I18N
        }
        apiProps.remove("errorResponse");//No I18N
        apiProps.remove("error");//No I18N
        String target = resourceName == null || resourceName.isEmpty() ? subscriptionID : resourceGroupName + "/" + resourceName;
        return resourceType + " [" + resourceId + "] " + target + " : " + message;
    }
}
