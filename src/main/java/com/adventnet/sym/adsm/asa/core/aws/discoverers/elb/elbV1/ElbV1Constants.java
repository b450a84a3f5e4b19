/*
 * Fixed request values shared by the classic load balancer discoverers: signing name, API version,
 * endpoint template and action names.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.elb.elbV1;

public class ElbV1Constants
{
  public static final String SERVICE_SIGNING_NAME = "elasticloadbalancing";
  public static final String API_VERSION = "2012-06-01";
  public static final String SELF = "self";
  /**
   * The ${REGION} placeholder is replaced with each load balancer's region before a request is
   * built.
   */
  public static final String ENDPOINT = "https://elasticloadbalancing.${REGION}.amazonaws.com";

  public enum Actions
  {
      DescribeLoadBalancers,
      DescribeLoadBalancerPolicies,
      DescribeLoadBalancerAttributes,
      DescribeTags
  }
}
