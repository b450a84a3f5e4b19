/*
 * Name keys for looking up the composite and metric alarm mappers.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.cloudwatch;

public class CloudWatchMappers {

    public static final String COMPOSITE_ALARM = "AwsCloudWatchCompositeAlarmMapper";
    public static final String METRIC_ALARM = "AwsCloudWatchMetricAlarmMapper";
}
