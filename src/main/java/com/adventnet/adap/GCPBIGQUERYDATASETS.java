/*
 * Declares the table name "GCPBigQueryDatasets" and twelve column names, each paired with its
 * position counted from 1 in declared order, and the class holds nothing else.
 */
package com.adventnet.adap;

public final class GCPBIGQUERYDATASETS {
	/**
	 * The constructor is private, so no instance is ever created.
	 */
	private GCPBIGQUERYDATASETS() {
	}

	public static final String TABLE = "GCPBigQueryDatasets";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 2;
	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 3;
	public static final String PROJECT_ID = "PROJECT_ID";
	public static final int PROJECT_ID_IDX = 4;
	/**
	 * DATASET_ID also appears in GCPBigQueryTables at the same position 5, but KMSKEYNAME and
	 * REGION_NAME sit at different positions in the two tables: 12 and 7 here, 7 and 8 there.
	 */
	public static final String DATASET_ID = "DATASET_ID";
	public static final int DATASET_ID_IDX = 5;
	public static final String LABELS = "LABELS";
	public static final int LABELS_IDX = 6;
	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 7;
	public static final String TABLEEXPIRATION_TIME = "TABLEEXPIRATION_TIME";
	public static final int TABLEEXPIRATION_TIME_IDX = 8;
	public static final String CREATION_TIME = "CREATION_TIME";
	public static final int CREATION_TIME_IDX = 9;
	public static final String MODIFIED_TIME = "MODIFIED_TIME";
	public static final int MODIFIED_TIME_IDX = 10;
	public static final String TYPE = "TYPE";
	public static final int TYPE_IDX = 11;
	public static final String KMSKEYNAME = "KMSKEYNAME";
	public static final int KMSKEYNAME_IDX = 12;
}
