/*
 * Holds the SQS action names, signing name, region-templated endpoint and the fixed query
 * parameters that QueuesDiscoverer sends.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.sqs;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

public class SqsConstants {
	public enum Actions
	{
		ListQueues,
		GetQueueAttributes
	}

	public static final String SERVICE_SIGNING_NAME = "sqs";

	public static final String ENDPOINT = "https://sqs.${REGION}.amazonaws.com";

	/**
	 * A mutable static map: QueuesDiscoverer puts a QueueUrl entry into it for every queue it
	 * describes.
	 */
	public static Map<String,String> attributes = MapUtils.putAll(new HashMap<>(),
			new String[][]{{"AttributeName.1","All"}});

	public static Map<String,String> marker = MapUtils.putAll(new HashMap<>(),
			new String[][]{{"MaxResults","1000"}});
}
