/*
 * Holds the SNS signing name, query API version, regional endpoint template and action names used
 * by the SNS discoverers.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.sns;

public class SNSConstants {
	
	public static final String SERVICE_SIGNING_NAME = "sns";
	public static final String API_VERSION = "2010-03-31";
	public static final String ENDPOINT = "https://" + SERVICE_SIGNING_NAME + ".${REGION}.amazonaws.com";

	public static enum Actions {
		ListTopics,
		ListSubscriptions,
		GetTopicAttributes,
		ListTagsForResource
	}

}
