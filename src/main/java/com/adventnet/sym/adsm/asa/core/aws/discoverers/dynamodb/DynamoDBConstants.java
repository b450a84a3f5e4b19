/*
 * Shared DynamoDB request settings: the signing name, an endpoint whose ${REGION} placeholder
 * callers replace, and the X-Amz-Target prefix.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.dynamodb;

public class DynamoDBConstants {
	public static final String SERVICE_SIGNING_NAME = "dynamodb";
	public static final String ENDPOINT = "https://dynamodb.${REGION}.amazonaws.com";
	public static final String API_VERSION = "DynamoDB_20120810";

	public static enum Actions {
		ListTables,
		DescribeContinuousBackups,
		DescribeTable,
		ListTagsOfResource,
		ListBackups
	}
}
