/*
 * Declares the table name "GCPBigQueryTables" and nine column names, each paired with a position
 * counted from 1.
 */
package com.adventnet.adap;

public final class GCPBIGQUERYTABLES {
	/**
	 * The private constructor makes the class a holder of constants only.
	 */
	private GCPBIGQUERYTABLES() {
	}

	public static final String TABLE = "GCPBigQueryTables";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 2;
	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 3;
	public static final String PROJECT_ID = "PROJECT_ID";
	public static final int PROJECT_ID_IDX = 4;
	public static final String DATASET_ID = "DATASET_ID";
	public static final int DATASET_ID_IDX = 5;
	/**
	 * TABLE_ID is a column name and is separate from the TABLE constant, which holds the name of
	 * the table itself.
	 */
	public static final String TABLE_ID = "TABLE_ID";
	public static final int TABLE_ID_IDX = 6;
	public static final String KMSKEYNAME = "KMSKEYNAME";
	public static final int KMSKEYNAME_IDX = 7;
	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 8;
	/**
	 * TOTALROWS_IDX of 9 is the last position and equals the number of columns declared.
	 */
	public static final String TOTALROWS = "TOTALROWS";
	public static final int TOTALROWS_IDX = 9;
}
