/*
 * Holds the Config service names for discoverers: action names sent after the
 * "StarlingDoveService." target prefix, the signing service name, and the endpoint template with
 * its region placeholder.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.config;

public class ConfigConstants {

    public static enum Actions {
        GetDiscoveredResourceCounts,
        //Configuration Recorders
        DescribeConfigurationRecorders,
        DescribeConfigurationRecorderStatus,
        //Delivery Channels
        DescribeDeliveryChannels,
        //Config Rules
        DescribeConfigRules,
        //Rule Compliance
        GetComplianceDetailsByConfigRule;
    }

    public static final String SERVICE_SIGNING_NAME = "config";
    public static final String ENDPOINT = "https://config.${REGION}.amazonaws.com";
}
