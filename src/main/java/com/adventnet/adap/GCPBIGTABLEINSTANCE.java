/*
 * Declares the table name "GCPBigTableInstance" and eight column names, each paired with a
 * position counted from 1, with RESOURCE_NAME at 2 and no RESOURCE_ID column declared.
 */
package com.adventnet.adap;

public final class GCPBIGTABLEINSTANCE {
	/**
	 * The private constructor prevents instantiation from outside the class.
	 */
	private GCPBIGTABLEINSTANCE() {
	}

	public static final String TABLE = "GCPBigTableInstance";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 2;
	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 3;
	public static final String DISPLAY_NAME = "DISPLAY_NAME";
	public static final int DISPLAY_NAME_IDX = 4;
	public static final String PROJECT_ID = "PROJECT_ID";
	public static final int PROJECT_ID_IDX = 5;
	public static final String LABELS = "LABELS";
	public static final int LABELS_IDX = 6;
	public static final String TYPE = "TYPE";
	public static final int TYPE_IDX = 7;
	/**
	 * CREATION_TIME_IDX of 8 is the last position and equals the column count.
	 */
	public static final String CREATION_TIME = "CREATION_TIME";
	public static final int CREATION_TIME_IDX = 8;
}
