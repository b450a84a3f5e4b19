/*
 * Declares a table name and twenty-eight column names, each with an int position counted from 1.
 * Shared prefixes group the columns: TASK_GROUPS_ takes positions 9 to 15, STATUS_ takes 17 to 19,
 * ALLOCATION_POLICY_ takes 20 to 25 and LOG_POLICY_ takes 26 and 27. The class has no state or
 * behaviour, and callers read only the constants.
 */
package com.adventnet.adap;

public final class GCPBATCHJOB {
	/**
	 * The private constructor means no instance can be made outside the class.
	 */
	private GCPBATCHJOB() {
	}

	/**
	 * The table name is given in mixed case as "GcpBatchJob", and lookups by name must match it
	 * exactly.
	 */
	public static final String TABLE = "GcpBatchJob";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 2;
	public static final String PROJECT_ID = "PROJECT_ID";
	public static final int PROJECT_ID_IDX = 3;
	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 4;
	/**
	 * RESOURCE_ID sits at 7, after the two time columns at 5 and 6, while in GCPBigQueryDatasets
	 * it is at 2, so each class's _IDX values apply only to its own table.
	 */
	public static final String START_TIME = "START_TIME";
	public static final int START_TIME_IDX = 5;
	public static final String UPDATE_TIME = "UPDATE_TIME";
	public static final int UPDATE_TIME_IDX = 6;
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 7;
	public static final String PRIORITY = "PRIORITY";
	public static final int PRIORITY_IDX = 8;
	/**
	 * TASK_GROUPS_NAME at 9 starts a block of seven columns that ends at 15, and
	 * GcpBatchJobTaskGroupsTask declares its own TASK_GROUP_NAME column, in singular form, at 5.
	 */
	public static final String TASK_GROUPS_NAME = "TASK_GROUPS_NAME";
	public static final int TASK_GROUPS_NAME_IDX = 9;
	public static final String TASK_GROUPS_SCHEDULING_POLICY = "TASK_GROUPS_SCHEDULING_POLICY";
	public static final int TASK_GROUPS_SCHEDULING_POLICY_IDX = 10;
	public static final String TASK_GROUPS_TASK_COUNT = "TASK_GROUPS_TASK_COUNT";
	public static final int TASK_GROUPS_TASK_COUNT_IDX = 11;
	public static final String TASK_GROUPS_PARALLELISM = "TASK_GROUPS_PARALLELISM";
	public static final int TASK_GROUPS_PARALLELISM_IDX = 12;
	public static final String TASK_GROUPS_TASK_COUNT_PER_NODE = "TASK_GROUPS_TASK_COUNT_PER_NODE";
	public static final int TASK_GROUPS_TASK_COUNT_PER_NODE_IDX = 13;
	public static final String TASK_GROUPS_REQUIRE_HOST_FILE = "TASK_GROUPS_REQUIRE_HOST_FILE";
	public static final int TASK_GROUPS_REQUIRE_HOST_FILE_IDX = 14;
	public static final String TASK_GROUPS_PERMISSIVE_SSH = "TASK_GROUPS_PERMISSIVE_SSH";
	public static final int TASK_GROUPS_PERMISSIVE_SSH_IDX = 15;
	public static final String LABELS = "LABELS";
	public static final int LABELS_IDX = 16;
	public static final String STATUS_STATE = "STATUS_STATE";
	public static final int STATUS_STATE_IDX = 17;
	/**
	 * STATUS_STATUS_EVENT repeats STATUS in both the constant and its value, and the name must be
	 * used as it stands.
	 */
	public static final String STATUS_STATUS_EVENT = "STATUS_STATUS_EVENT";
	public static final int STATUS_STATUS_EVENT_IDX = 18;
	public static final String STATUS_RUN_DURATION = "STATUS_RUN_DURATION";
	public static final int STATUS_RUN_DURATION_IDX = 19;
	public static final String ALLOCATION_POLICY_LOCATION_ALLOWED_LOCATIONS = "ALLOCATION_POLICY_LOCATION_ALLOWED_LOCATIONS";
	public static final int ALLOCATION_POLICY_LOCATION_ALLOWED_LOCATIONS_IDX = 20;
	public static final String ALLOCATION_POLICY_SERVICE_ACCOUNT_EMAIL = "ALLOCATION_POLICY_SERVICE_ACCOUNT_EMAIL";
	public static final int ALLOCATION_POLICY_SERVICE_ACCOUNT_EMAIL_IDX = 21;
	public static final String ALLOCATION_POLICY_SERVICE_ACCOUNT_SCOPE = "ALLOCATION_POLICY_SERVICE_ACCOUNT_SCOPE";
	public static final int ALLOCATION_POLICY_SERVICE_ACCOUNT_SCOPE_IDX = 22;
	public static final String ALLOCATION_POLICY_LABELS = "ALLOCATION_POLICY_LABELS";
	public static final int ALLOCATION_POLICY_LABELS_IDX = 23;
	public static final String ALLOCATION_POLICY_INSTANCES = "ALLOCATION_POLICY_INSTANCES";
	public static final int ALLOCATION_POLICY_INSTANCES_IDX = 24;
	public static final String ALLOCATION_POLICY_NETWORK_NETWORKINTERFACE = "ALLOCATION_POLICY_NETWORK_NETWORKINTERFACE";
	public static final int ALLOCATION_POLICY_NETWORK_NETWORKINTERFACE_IDX = 25;
	public static final String LOG_POLICY_DESTINATION = "LOG_POLICY_DESTINATION";
	public static final int LOG_POLICY_DESTINATION_IDX = 26;
	public static final String LOG_POLICY_LOG_PATH = "LOG_POLICY_LOG_PATH";
	public static final int LOG_POLICY_LOG_PATH_IDX = 27;
	/**
	 * NOTIFICATIONS_IDX of 28 is the highest position and equals the number of columns, so
	 * positions 1 to 28 are used with no gaps.
	 */
	public static final String NOTIFICATIONS = "NOTIFICATIONS";
	public static final int NOTIFICATIONS_IDX = 28;
}
