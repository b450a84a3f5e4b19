/*
 * Holds the names under which the logs processors look up their mappers with
 * DBMapper.Manager.getMapper.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.logs;

public class LogsMappers {

    public static final String LOG_GROUP = "AwsLogsGroupMapper";
    public static final String METRIC_FILTER = "AwsCloudWatchLogsMetricFiltersMapper";

}
