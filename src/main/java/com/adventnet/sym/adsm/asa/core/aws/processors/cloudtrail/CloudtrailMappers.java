/*
 * Name keys for looking up the CloudTrail trail, trail status and event selector mappers.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.cloudtrail;

public class CloudtrailMappers {

    public static final String TRAILS = "AwsCloudTrailTrailsMapper";
    public static final String TRAIL_STATUS = "AwsCloudTrailStatusMapper";
    public static final String EVENT_SELECTOR = "AwsCloudTrailEventSelectorsMapper";

}
