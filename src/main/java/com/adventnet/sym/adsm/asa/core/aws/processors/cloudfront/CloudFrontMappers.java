/*
 * Name key for looking up the CloudFront distribution mapper.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.cloudfront;

public class CloudFrontMappers {

    public static final String DISTRIBUTION = "AwsCloudFrontDistributionMapper";
}
