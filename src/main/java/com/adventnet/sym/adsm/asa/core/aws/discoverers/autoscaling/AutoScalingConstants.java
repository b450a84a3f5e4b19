/*
 * Constants for the Auto Scaling query API: action names, API version, signing service name, and
 * the endpoint template whose ${REGION} placeholder the discoverers replace for each region.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.autoscaling;

public class AutoScalingConstants {

    public enum Actions {
        DescribeAutoScalingGroups,
        DescribeLaunchConfigurations,
        DescribeNotificationConfigurations
    }

    public static final String SERVICE_SIGNING_NAME = "autoscaling";
    public static final String API_VERSION = "2011-01-01";
    public static final String SELF = "self";
    public static final String ENDPOINT = "https://autoscaling.${REGION}.amazonaws.com";

}
