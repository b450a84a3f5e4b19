/*
 * Constants naming the AzureCheckpointStore table and its seven columns, each paired with an index
 * that counts from 1 in declaration order.
 */
package com.adventnet.adap;

public final class AZURECHECKPOINTSTORE {
	private AZURECHECKPOINTSTORE(){}
	public static final String TABLE="AzureCheckpointStore";
	
	/**
	 * PREFIX is the first column, at index 1. Unlike the tables here that start with UNIQUE_ID,
	 * this table has no UNIQUE_ID column.
	 */
	public static final String PREFIX="PREFIX";
	public static final int PREFIX_IDX=1;
	
	public static final String FULLY_QUALIFIED_NAMESPACE="FULLY_QUALIFIED_NAMESPACE";
	public static final int FULLY_QUALIFIED_NAMESPACE_IDX=2;
	
	public static final String EVENT_HUB_NAME="EVENT_HUB_NAME";
	public static final int EVENT_HUB_NAME_IDX=3;
	
	public static final String CONSUMER_GROUP="CONSUMER_GROUP";
	public static final int CONSUMER_GROUP_IDX=4;
	
	public static final String PARTITION_ID="PARTITION_ID";
	public static final int PARTITION_ID_IDX=5;
	
	/**
	 * OFFSET and SEQUENCE_NUMBER sit at indexes 6 and 7, after the four name columns and
	 * PARTITION_ID.
	 */
	public static final String OFFSET="OFFSET";
	public static final int OFFSET_IDX=6;
	
	public static final String SEQUENCE_NUMBER="SEQUENCE_NUMBER";
	public static final int SEQUENCE_NUMBER_IDX=7;
}
