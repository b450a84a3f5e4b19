/*
 * Declares the table name "GcpBatchJobTaskGroupsTask" and nine column names, each paired with its
 * position counted from 1.
 */
package com.adventnet.adap;

public final class GCPBATCHJOBTASKGROUPSTASK {
	/**
	 * The private constructor blocks instances, since the class only holds constants.
	 */
	private GCPBATCHJOBTASKGROUPSTASK() {
	}

	public static final String TABLE = "GcpBatchJobTaskGroupsTask";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String ACCOUNT_UID = "ACCOUNT_UID";
	public static final int ACCOUNT_UID_IDX = 2;
	public static final String TIME_MODIFIED = "TIME_MODIFIED";
	public static final int TIME_MODIFIED_IDX = 3;
	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 4;
	/**
	 * TASK_GROUP_NAME is singular here, while the batch job table uses TASK_GROUPS_NAME, so the
	 * two column names are not interchangeable.
	 */
	public static final String TASK_GROUP_NAME = "TASK_GROUP_NAME";
	public static final int TASK_GROUP_NAME_IDX = 5;
	public static final String PROJECT_ID = "PROJECT_ID";
	public static final int PROJECT_ID_IDX = 6;
	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 7;
	public static final String STATUS_STATE = "STATUS_STATE";
	public static final int STATUS_STATE_IDX = 8;
	/**
	 * STATUS_EVENTS at 9 is plural, unlike STATUS_STATUS_EVENT in the job table.
	 */
	public static final String STATUS_EVENTS = "STATUS_EVENTS";
	public static final int STATUS_EVENTS_IDX = 9;
}
