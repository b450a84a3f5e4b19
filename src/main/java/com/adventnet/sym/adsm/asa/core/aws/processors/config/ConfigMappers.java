/*
 * Name keys for the six AWS Config mappers, one per record kind: recorder, recorder status,
 * resource counts, delivery channel, rule and rule compliance.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.config;

public class ConfigMappers {

    public static final String RECORDER = "AwsConfigRecorderMapper";
    public static final String RECORDER_STATUS = "AwsConfigRecorderStatusMapper";
    public static final String RESOURCE_COUNTS = "AwsConfigResourceCountsMapper";
    public static final String DELIVERY_CHANNEL = "AwsConfigDeliveryChannelMapper";
    public static final String CONFIG_RULE = "AwsConfigRuleMapper";
    public static final String CONFIG_RULE_COMPLIANCE = "AwsConfigRuleComplianceMapper";
}
