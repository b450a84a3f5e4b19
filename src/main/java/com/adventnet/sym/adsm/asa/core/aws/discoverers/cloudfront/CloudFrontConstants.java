/*
 * Holds the CloudFront signing name, API version and an endpoint template whose ${VERSION} and
 * ${METHOD} placeholders the discoverers fill in.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.cloudfront;

public class CloudFrontConstants
{
	public final static String SERVICE_SIGNING_NAME = "cloudfront";
	public final static String API_VERSION = "2020-05-31";
	public final static String ENDPOINT = "https://cloudfront.amazonaws.com/${VERSION}/${METHOD}";

	public static enum Actions {
		distribution,ListDistributions,GetDistribution
	}
}
