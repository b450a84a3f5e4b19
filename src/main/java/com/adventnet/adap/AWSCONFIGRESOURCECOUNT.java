/*
 * Names the AwsConfigResourceCount table and its nine columns, each as a string constant equal to
 * its own identifier plus an int position running 1 to 9 in declaration order.
 */
package com.adventnet.adap;

public final class AWSCONFIGRESOURCECOUNT
{
	private AWSCONFIGRESOURCECOUNT()
	{
	}
	public static final String TABLE = "AwsConfigResourceCount"; 
	
	public static final String UNIQUE_ID="UNIQUE_ID"  ;
	public static final int UNIQUE_ID_IDX = 1  ;
	
	public static final String RESOURCE_NAME="RESOURCE_NAME"  ;
	public static final int RESOURCE_NAME_IDX = 2  ;
	
	public static final String SERVICE_NAME="SERVICE_NAME"  ;
	public static final int SERVICE_NAME_IDX = 3  ;
	
	/**
	 * COUNT sits at position 4, between SERVICE_NAME and REGION_NAME; the name constants are plain
	 * strings, so nothing here fixes what type the column's values have.
	 */
	public static final String COUNT="COUNT"  ;
	public static final int COUNT_IDX = 4  ;
	
	public static final String REGION_NAME="REGION_NAME"  ;
	public static final int REGION_NAME_IDX = 5  ;
	
	public static final String RESOURCE_ID="RESOURCE_ID"  ;
	public static final int RESOURCE_ID_IDX = 6  ;
	
	public static final String OWNER_ID="OWNER_ID"  ;
	public static final int OWNER_ID_IDX = 7  ;
	
	public static final String GEN_ID="GEN_ID"  ;
	public static final int GEN_ID_IDX = 8  ;
	
	public static final String JSON_DATA="JSON_DATA"  ;
	public static final int JSON_DATA_IDX = 9  ;
}
