package com.calvodex.appmanager.amazon.constants;

import java.util.Properties;

/**
 * Gateway load balancers: listed with the other load balancers (elasticloadbalancing
 * DescribeLoadBalancers), with their own columns for the discovered-monitor rows.
 */
public class AmazonGatewayLoadBalancerConstants extends AmazonAPIConstants
{
    public AmazonGatewayLoadBalancerConstants()
    {
        serviceName = "elasticloadbalancing";//No I18N
        getAPIURI = "/";
        listAPIURI = "/";
        monitorCONFHeaders.put("Resource Name", new Object[] {"LoadBalancerArn", AmazonCustomTypes.XML_PATH});//No I18N
        monitorCONFHeaders.put("Display Name", new Object[] {"LoadBalancerName", AmazonCustomTypes.XML_PATH});//No I18N
        monitorCONFHeaders.put("@Argument-LOADBALANCERARN", new Object[] {"LoadBalancerArn", AmazonCustomTypes.XML_PATH});//No I18N
        monitorCONFHeaders.put("@Argument-REGION", new Object[] {"REGION", AmazonCustomTypes.REGION});//No I18N
    }

    @Override
    public String getDefaultRegion(Properties props)
    {
        return null;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType)
    {
        return true;
    }
}
