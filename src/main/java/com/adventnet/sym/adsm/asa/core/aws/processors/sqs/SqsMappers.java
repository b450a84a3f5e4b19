/*
 * Holds the mapper name that QueuesProcessor looks up for SQS queues.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.sqs;

public class SqsMappers {

	public static final String QUEUES = "AwsSqsQueuesMapper";
	
}
