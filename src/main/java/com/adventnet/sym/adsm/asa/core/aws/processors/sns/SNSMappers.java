/*
 * Holds the mapper names that the SNS topic and subscription processors look up.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.sns;

public class SNSMappers {

	public static final String TOPIC = "AwsSNSTopicsMapper";
	
	public static final String SUBSCRIPTION = "AwsSNSSubscriptionsMapper";
}
