/*
 * Holds the table name and column names of the AwsConfigRecorder table as string constants, each
 * paired with an int giving that column's position, numbered 1 to 10 without gaps in declaration
 * order.
 */
package com.adventnet.adap;

public final class AWSCONFIGRECORDER
{
	/**
	 * The private constructor keeps the class from being instantiated, so its constants are
	 * reached only statically.
	 */
	private AWSCONFIGRECORDER()
	{
	}
	public static final String TABLE = "AwsConfigRecorder"; 
	
	public static final String UNIQUE_ID="UNIQUE_ID"  ;
	public static final int UNIQUE_ID_IDX = 1  ;
	
	public static final String RESOURCE_NAME="RESOURCE_NAME"  ;
	public static final int RESOURCE_NAME_IDX = 2  ;
	
	public static final String RESOURCE_ID="RESOURCE_ID"  ;
	public static final int RESOURCE_ID_IDX = 3  ;
	
	public static final String ALL_SUPPORTED="ALL_SUPPORTED"  ;
	public static final int ALL_SUPPORTED_IDX = 4  ;
	
	public static final String INCLUDE_GLOBAL_RESOURCES="INCLUDE_GLOBAL_RESOURCES"  ;
	public static final int INCLUDE_GLOBAL_RESOURCES_IDX = 5  ;
	
	public static final String ROLE="ROLE"  ;
	public static final int ROLE_IDX = 6  ;
	
	public static final String GEN_ID="GEN_ID"  ;
	public static final int GEN_ID_IDX = 7  ;
	
	public static final String REGION_NAME="REGION_NAME"  ;
	public static final int REGION_NAME_IDX = 8  ;
	
	public static final String OWNER_ID="OWNER_ID"  ;
	public static final int OWNER_ID_IDX = 9  ;
	
	/**
	 * JSON_DATA closes the sequence at position 10, so a column added after it would take 11.
	 */
	public static final String JSON_DATA="JSON_DATA"  ;
	public static final int JSON_DATA_IDX = 10  ;
}
