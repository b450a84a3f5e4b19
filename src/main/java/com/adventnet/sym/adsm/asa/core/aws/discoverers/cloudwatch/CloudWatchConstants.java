/*
 * Signing name, API version and endpoint template for CloudWatch query requests; ${REGION} in
 * ENDPOINT is replaced by the target region.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.cloudwatch;

public class CloudWatchConstants {

    public static final String SERVICE_SIGNING_NAME = "monitoring";
    public static final String API_VERSION = "2010-08-01";
    public static final String SELF = "self";
    public static final String ENDPOINT = "https://monitoring.${REGION}.amazonaws.com";

    public enum Actions {
        DescribeAlarms;
    }
}
