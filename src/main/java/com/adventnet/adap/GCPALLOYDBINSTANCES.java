/*
 * Provides the table name GcpAlloyDbInstances and its 33 column names, each paired with the
 * column's position counting from 1 in declaration order. The class is final with a private
 * constructor and holds only static constants. Slots 1 to 10 use the same names in the same order
 * as GCPALLOYDBCLUSTERS, from UNIQUE_ID through STATE, so those leading columns have the same
 * indexes in both tables.
 */
package com.adventnet.adap;

public final class GCPALLOYDBINSTANCES
{
	/**
	 * Private so that the class cannot be instantiated.
	 */
	private GCPALLOYDBINSTANCES() {
	}
	
	public static final String TABLE = "GcpAlloyDbInstances";       //No I18N
	public static final String UNIQUE_ID = "UNIQUE_ID";       //No I18N
	public static final int UNIQUE_ID_IDX = 1;
	public static final String RESOURCE_NAME = "RESOURCE_NAME";       //No I18N
	public static final int RESOURCE_NAME_IDX = 2;
	public static final String RESOURCE_ID = "RESOURCE_ID";       //No I18N
	public static final int RESOURCE_ID_IDX = 3;
	public static final String PROJECT_ID = "PROJECT_ID";       //No I18N
	public static final int PROJECT_ID_IDX = 4;
	public static final String REGION_NAME = "REGION_NAME";       //No I18N
	public static final int REGION_NAME_IDX = 5;
	public static final String CREATE_TIME = "CREATE_TIME";       //No I18N
	public static final int CREATE_TIME_IDX = 6;
	public static final String UPDATE_TIME = "UPDATE_TIME";       //No I18N
	public static final int UPDATE_TIME_IDX = 7;
	public static final String DELETE_TIME = "DELETE_TIME";       //No I18N
	public static final int DELETE_TIME_IDX = 8;
	public static final String LABELS = "LABELS";       //No I18N
	public static final int LABELS_IDX = 9;
	public static final String STATE = "STATE";       //No I18N
	public static final int STATE_IDX = 10;
	/**
	 * After STATE the columns differ from the cluster table: INSTANCE_TYPE takes slot 11, where
	 * that table has CLUSTER_TYPE.
	 */
	public static final String INSTANCE_TYPE = "INSTANCE_TYPE";       //No I18N
	public static final int INSTANCE_TYPE_IDX = 11;
	public static final String MACHINE_CONFIG_CPU_COUNT = "MACHINE_CONFIG_CPU_COUNT";       //No I18N
	public static final int MACHINE_CONFIG_CPU_COUNT_IDX = 12;
	public static final String AVAILABILITY_TYPE = "AVAILABILITY_TYPE";       //No I18N
	public static final int AVAILABILITY_TYPE_IDX = 13;
	public static final String GCE_ZONE = "GCE_ZONE";       //No I18N
	public static final int GCE_ZONE_IDX = 14;
	public static final String DATABASE_FLAG = "DATABASE_FLAG";       //No I18N
	public static final int DATABASE_FLAG_IDX = 15;
	/**
	 * Node details come as two parallel groups of four: WRITABLE_NODE_ columns at 16 to 19 and
	 * NODE_ columns at 20 to 23. Each group is ordered zone id, id, ip, state, so a slot in the
	 * first group maps to the same field in the second by adding 4, for example 18 to 22 for the
	 * ip.
	 */
	public static final String WRITABLE_NODE_ZONE_ID = "WRITABLE_NODE_ZONE_ID";       //No I18N
	public static final int WRITABLE_NODE_ZONE_ID_IDX = 16;
	public static final String WRITABLE_NODE_ID = "WRITABLE_NODE_ID";       //No I18N
	public static final int WRITABLE_NODE_ID_IDX = 17;
	public static final String WRITABLE_NODE_IP = "WRITABLE_NODE_IP";       //No I18N
	public static final int WRITABLE_NODE_IP_IDX = 18;
	public static final String WRITABLE_NODE_STATE = "WRITABLE_NODE_STATE";       //No I18N
	public static final int WRITABLE_NODE_STATE_IDX = 19;
	public static final String NODE_ZONE_ID = "NODE_ZONE_ID";       //No I18N
	public static final int NODE_ZONE_ID_IDX = 20;
	public static final String NODE_ID = "NODE_ID";       //No I18N
	public static final int NODE_ID_IDX = 21;
	public static final String NODE_IP = "NODE_IP";       //No I18N
	public static final int NODE_IP_IDX = 22;
	public static final String NODE_STATE = "NODE_STATE";       //No I18N
	public static final int NODE_STATE_IDX = 23;
	/**
	 * The four QUERY_INSIGHTS_ columns run without a gap from 24 to 27, and
	 * READ_POOL_CONFIG_NODE_COUNT follows at 28.
	 */
	public static final String QUERY_INSIGHTS_QUERY_STRING_LENGTH = "QUERY_INSIGHTS_QUERY_STRING_LENGTH";       //No I18N
	public static final int QUERY_INSIGHTS_QUERY_STRING_LENGTH_IDX = 24;
	public static final String QUERY_INSIGHTS_RECORD_APPLICATION_TAG = "QUERY_INSIGHTS_RECORD_APPLICATION_TAG";       //No I18N
	public static final int QUERY_INSIGHTS_RECORD_APPLICATION_TAG_IDX = 25;
	public static final String QUERY_INSIGHTS_RECORD_CLIENT_ADDRESS = "QUERY_INSIGHTS_RECORD_CLIENT_ADDRESS";       //No I18N
	public static final int QUERY_INSIGHTS_RECORD_CLIENT_ADDRESS_IDX = 26;
	public static final String QUERY_INSIGHTS_QUERY_PLANS_PER_MINUTE = "QUERY_INSIGHTS_QUERY_PLANS_PER_MINUTE";       //No I18N
	public static final int QUERY_INSIGHTS_QUERY_PLANS_PER_MINUTE_IDX = 27;
	public static final String READ_POOL_CONFIG_NODE_COUNT = "READ_POOL_CONFIG_NODE_COUNT";       //No I18N
	public static final int READ_POOL_CONFIG_NODE_COUNT_IDX = 28;
	public static final String IP_ADDRESS = "IP_ADDRESS";       //No I18N
	public static final int IP_ADDRESS_IDX = 29;
	/**
	 * RECONCILING and ETAG sit at 30 and 31 here, while the cluster table has them at 16 and 14.
	 * Indexes belong to each table and cannot be carried from one table to the other.
	 */
	public static final String RECONCILING = "RECONCILING";       //No I18N
	public static final int RECONCILING_IDX = 30;
	public static final String ETAG = "ETAG";       //No I18N
	public static final int ETAG_IDX = 31;
	/**
	 * ANNOTATION at 32 and CLUSTER at 33 close the table, so a column appended after them would
	 * take index 34.
	 */
	public static final String ANNOTATION = "ANNOTATION";       //No I18N
	public static final int ANNOTATION_IDX = 32;
	public static final String CLUSTER = "CLUSTER";       //No I18N
	public static final int CLUSTER_IDX = 33;
	
}
