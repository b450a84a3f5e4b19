/*
 * Name keys used to look up the three auto scaling mappers from the mapper manager.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.autoscaling;

public class AutoScalingMappers {

    public static final String ASG = "AwsAutoScalingGroupMapper";
    public static final String LAUNCH_CONFIG = "AwsAutoScalingLaunchConfMapper";
    public static final String NOTIFICATION = "AwsAutoScalingNotificationConfMapper";
}
