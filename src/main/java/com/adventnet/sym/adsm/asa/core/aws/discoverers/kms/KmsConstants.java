/*
 * Holds the KMS signing name, API version and region-templated endpoint, plus the action names
 * whose name() forms request targets.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.kms;

public class KmsConstants {

	public static final String SERVICE_SIGNING_NAME = "kms";
	public static final String API_VERSION = "2010-03-31";
	public static final String ENDPOINT = "https://kms.${REGION}.amazonaws.com";

	public enum Actions {
		ListKeys, ListAliases, ListGrants, DescribeKey, ListResourceTags, GetKeyRotationStatus, GetKeyPolicy
	}
}
