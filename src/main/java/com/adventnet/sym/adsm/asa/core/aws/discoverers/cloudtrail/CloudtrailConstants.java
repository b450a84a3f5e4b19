/*
 * Shared CloudTrail settings for the discoverers: the service name used in error reports and
 * generated ids, the action names passed to error logging, and an endpoint with a ${REGION}
 * placeholder.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.cloudtrail;

public class CloudtrailConstants {
    public static final String SERVICE_SIGNING_NAME = "cloudtrail";
    public static final String API_VERSION = "Logs_20140328";
    public static final String ENDPOINT = "https://cloudtrail.${REGION}.amazonaws.com";

    public enum Actions {
        LookupEvents,
        ListTags,
        DescribeTrails,
        GetEventSelectors,
        GetTrailStatus
    }
}
