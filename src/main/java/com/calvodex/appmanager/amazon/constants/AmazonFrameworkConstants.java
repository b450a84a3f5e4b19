package com.calvodex.appmanager.amazon.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The AWS resource kinds monitored through their definitions (a &lt;Kind&gt;Constants class each),
 * and the error code AWS gives for a resource of the kind that no longer exists.
 */
public class AmazonFrameworkConstants
{
    public static final List<String> FRAMEWORK_MONITORS = Collections.unmodifiableList(Arrays.asList("EC2Instance", "RDSInstance", "NetworkLoadBalancer"));//No I18N

    public static final Map<String, String> RESOURCE_DELETED_CODES;

    static
    {
        Map<String, String> codes = new HashMap<>();
        codes.put("EC2Instance", "InvalidInstanceID.NotFound");//No I18N
        codes.put("RDSInstance", "DBInstanceNotFound");//No I18N
        codes.put("NetworkLoadBalancer", "LoadBalancerNotFound");//No I18N
        RESOURCE_DELETED_CODES = Collections.unmodifiableMap(codes);
    }
}
