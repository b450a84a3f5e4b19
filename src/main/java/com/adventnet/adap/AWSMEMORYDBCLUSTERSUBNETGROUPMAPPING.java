/*
 * Names the AwsMemoryDBClusterSubnetGroupMapping table and its three columns, UNIQUE_ID, GEN_ID
 * and SUBNET_ARN, each paired with a 1-based index in declaration order.
 */
package com.adventnet.adap;

public final class AWSMEMORYDBCLUSTERSUBNETGROUPMAPPING {
	private AWSMEMORYDBCLUSTERSUBNETGROUPMAPPING(){}
	public static final String TABLE = "AwsMemoryDBClusterSubnetGroupMapping";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 2;

	public static final String SUBNET_ARN = "SUBNET_ARN";
	public static final int SUBNET_ARN_IDX = 3;


}
