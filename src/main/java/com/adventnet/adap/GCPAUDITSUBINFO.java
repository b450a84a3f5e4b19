/*
 * Declares the table name "GCPAuditSubInfo" and nine column names, each paired with its position
 * counted from 1.
 */
package com.adventnet.adap;

public final class GCPAUDITSUBINFO {
	/**
	 * The private constructor stops outside code from creating instances, since the class only
	 * holds constants.
	 */
	private GCPAUDITSUBINFO() {
	}

	public static final String TABLE = "GCPAuditSubInfo";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String ACCOUNT_UID = "ACCOUNT_UID";
	public static final int ACCOUNT_UID_IDX = 2;
	public static final String TIME_MODIFIED = "TIME_MODIFIED";
	public static final int TIME_MODIFIED_IDX = 3;
	/**
	 * PROJECT_ID is at 4 here but at 7 in GCPAuditInfo, so one table's _IDX values cannot be
	 * reused for the other.
	 */
	public static final String PROJECT_ID = "PROJECT_ID";
	public static final int PROJECT_ID_IDX = 4;
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 5;
	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 6;
	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 7;
	public static final String LOG_TYPE = "LOG_TYPE";
	public static final int LOG_TYPE_IDX = 8;
	public static final String EXEMPTED_MEMBERS = "EXEMPTED_MEMBERS";
	public static final int EXEMPTED_MEMBERS_IDX = 9;
}
