/*
 * Shared Elastic Beanstalk settings: the signing service name, the query API version, an endpoint
 * template whose ${REGION} placeholder discoverers replace, and action names sent via name().
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.elasticbeanstalk;

public class BeanstalkConstants {
    public static final String SERVICE_SIGNING_NAME = "elasticbeanstalk";
    public static final String API_VERSION = "2010-12-01";
    public static final String SELF = "self";
    public static final String ENDPOINT = "https://elasticbeanstalk.${REGION}.amazonaws.com";

    public enum Actions {
        DescribeApplications,
        DescribeEnvironments,
        DescribeConfigurationSettings
        ;
    }
}
