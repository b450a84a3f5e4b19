/*
 * Holds the lookup names that the three Route53 processors pass to DBMapper.Manager.getMapper.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.route53;

public class Route53Mappers {
    public static final String DOMAIN = "AwsRoute53DomainMapper";
    public static final String HOSTED_ZONES = "AwsRoute53HostedZoneMapper";
    public static final String RESOURCE_RECORD_SET = "AwsRoute53ResourceRecordSetMapper";
}
