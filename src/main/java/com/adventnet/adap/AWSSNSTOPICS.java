/*
 * Names the AwsSNSTopics table and its nine columns with 1-based indexes in declaration order.
 * RESOURCE_NAME comes before RESOURCE_ID here, at 2 and 3, the reverse of the order in
 * AWSSNSSUBSCRIPTIONS and AWSVPC, so code must not assume one index layout across tables.
 */
package com.adventnet.adap;

public final class AWSSNSTOPICS
{
	private AWSSNSTOPICS()
	{
	}
	public static final String TABLE = "AwsSNSTopics";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 2;

	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 3;

	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 4;

	public static final String TAG_SET = "TAG_SET";
	public static final int TAG_SET_IDX = 5;

	public static final String KMS_MASTER_ID = "KMS_MASTER_ID";
	public static final int KMS_MASTER_ID_IDX = 6;

	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 7;

	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 8;

	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 9;
}
