/*
 * Names the AwsConfigRule table and its nine columns; each name constant holds its own identifier
 * as text, and each _IDX constant holds its position, 1 to 9 in declaration order.
 */
package com.adventnet.adap;

public final class AWSCONFIGRULE
{
	private AWSCONFIGRULE()
	{
	}
	public static final String TABLE = "AwsConfigRule"; 
	
	public static final String UNIQUE_ID="UNIQUE_ID"  ;
	public static final int UNIQUE_ID_IDX = 1  ;
	
	public static final String RESOURCE_NAME="RESOURCE_NAME"  ;
	public static final int RESOURCE_NAME_IDX = 2  ;
	
	public static final String RESOURCE_ID="RESOURCE_ID"  ;
	public static final int RESOURCE_ID_IDX = 3  ;
	
	/**
	 * GEN_ID is at 4 here but 7 in AWSCONFIGRECORDER, so positions cannot be copied between these
	 * classes even for a column that has the same name.
	 */
	public static final String GEN_ID="GEN_ID"  ;
	public static final int GEN_ID_IDX = 4  ;
	
	public static final String RULE_STATE="RULE_STATE"  ;
	public static final int RULE_STATE_IDX = 5  ;
	
	public static final String DESCRIPTION="DESCRIPTION"  ;
	public static final int DESCRIPTION_IDX = 6  ;
	
	public static final String REGION_NAME="REGION_NAME"  ;
	public static final int REGION_NAME_IDX = 7  ;
	
	public static final String OWNER_ID="OWNER_ID"  ;
	public static final int OWNER_ID_IDX = 8  ;
	
	public static final String JSON_DATA="JSON_DATA"  ;
	public static final int JSON_DATA_IDX = 9  ;
}
