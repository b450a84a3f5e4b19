/*
 * Shared constants for ELB version-2 calls: signing name, API version, regional endpoint template
 * and action names.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.elb.elbV2;

public class ElbV2Constants
{
    public static final String SERVICE_SIGNING_NAME = "elasticloadbalancing";
    public static final String API_VERSION = "2015-12-01";
    public static final String SELF = "self";
    public static final String ENDPOINT = "https://elasticloadbalancing.${REGION}.amazonaws.com";

    /**
     * Each constant's name() is sent verbatim as the Action query parameter, so names must match
     * the API actions exactly.
     */
    public enum Actions
    {
        DescribeLoadBalancers,
        DescribeListeners,
        DescribeLoadBalancerAttributes,
        DescribeTargetGroups,
        DescribeTargetGroupAttributes,
        DescribeTargetHealth,
        DescribeTags
    }
}
