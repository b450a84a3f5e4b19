/*
 * Holds the string keys that the load balancer V2 processors in this package pass to
 * DBMapper.Manager.getMapper; each key must match a registered mapper name exactly.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.elb.elbV2;

public class ElbV2Mappers {
  public static final String LOAD_BALANCER = "AwsELBLoadBalancerV2Mapper";
  public static final String LB_ATTRIBUTES = "AwsELBAttributesV2Mapper";
  public static final String LISTENER = "AwsELBListenerV2Mapper";
  public static final String TARGET_GROUP = "AwsELBTargetGroupV2Mapper";
  public static final String TG_ATTRIBUTE = "AwsELBTargetGroupAttributesV2Mapper";
  public static final String TARGET_HEALTH = "AwsELBTargetHealthV2Mapper";
}
