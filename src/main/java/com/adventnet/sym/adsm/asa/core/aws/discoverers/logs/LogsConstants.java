/*
 * Holds the CloudWatch Logs signing name, API version label, a region-templated endpoint and three
 * action names.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.logs;

public class LogsConstants {

    public static final String SERVICE_SIGNING_NAME = "logs";
    public static final String API_VERSION = "Logs_20140328";
    public static final String ENDPOINT = "https://logs.${REGION}.amazonaws.com";

    public static enum Actions {
        DescribeLogStreams, GetLogEvents, DescribeMetricFilters
    }
}
