package com.calvodex.appmanager.amazon.constants;

import java.util.Arrays;
import java.util.List;

import com.adventnet.appmanager.util.DBUtil;

/**
 * The host names of the AWS service endpoints. AM_GLOBALCONFIG "am.amazon.endpoint.host" (host or
 * host:port) sends every request to one endpoint instead, such as a local test server.
 */
public class AmazonHosts
{
    /** Services answered by one global endpoint. */
    private static final List<String> GLOBAL_SERVICES = Arrays.asList("iam", "cloudfront", "route53", "organizations");//No I18N

    /** The endpoint host of the service in the region ("sns" in "eu-west-1": sns.eu-west-1.amazonaws.com). */
    public static String getHost(String serviceName, String region)
    {
        String override = DBUtil.getGlobalConfigValue("am.amazon.endpoint.host");//No I18N
        if (override != null && !override.trim().isEmpty())
        {
            return override.trim();
        }
        String domain = region != null && region.startsWith("cn-") ? "amazonaws.com.cn" : "amazonaws.com";//No I18N
        if (GLOBAL_SERVICES.contains(serviceName) || region == null || region.isEmpty())
        {
            return serviceName + "." + domain;
        }
        return serviceName + "." + region + "." + domain;
    }
}
