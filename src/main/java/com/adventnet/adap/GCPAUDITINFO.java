/*
 * Declares the table name "GCPAuditInfo" and seven column names, each paired with its position
 * counted from 1.
 */
package com.adventnet.adap;

public final class GCPAUDITINFO {
	private GCPAUDITINFO() {
	}

	public static final String TABLE = "GCPAuditInfo";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	/**
	 * ACCOUNT_UID and TIME_MODIFIED sit at positions 2 and 3 here, as they do in GCPAuditSubInfo,
	 * but the columns after them are in a different order.
	 */
	public static final String ACCOUNT_UID = "ACCOUNT_UID";
	public static final int ACCOUNT_UID_IDX = 2;
	public static final String TIME_MODIFIED = "TIME_MODIFIED";
	public static final int TIME_MODIFIED_IDX = 3;
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 4;
	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 5;
	public static final String REGION = "REGION";
	public static final int REGION_IDX = 6;
	public static final String PROJECT_ID = "PROJECT_ID";
	public static final int PROJECT_ID_IDX = 7;
}
