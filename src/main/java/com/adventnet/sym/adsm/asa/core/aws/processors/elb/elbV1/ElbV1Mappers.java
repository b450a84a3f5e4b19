/*
 * Holds the five mapper names used by the load balancer V1 processors. LBPolicyV1Processor uses
 * both LB_POLICIES and LB_POLICY_ATTRIBUTE, and LoadBalancerV1Processor uses both LOAD_BALANCER
 * and LB_LISTENER.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.elb.elbV1;

public class ElbV1Mappers {

    public static final String LOAD_BALANCER = "AwsELBLoadBalancerV1Mapper";

    public static final String LB_LISTENER = "AwsELBListenerV1Mapper";

    public static final String LB_POLICIES = "AwsELBPoliciesV1Mapper";
    public static final String LB_POLICY_ATTRIBUTE = "AwsELBPolicyAttributeV1Mapper";

    public static final String LB_ATTRIBUTES = "AwsELBAttributesV1Mapper";

}
