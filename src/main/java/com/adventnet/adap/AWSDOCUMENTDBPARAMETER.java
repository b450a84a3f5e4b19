/*
 * Names the AwsDocumentdbParameter table and its 12 columns as string constants paired with int
 * positions 1 to 12. The layout opens with UNIQUE_ID, ACCOUNT_UID and TIME_MODIFIED at 1 to 3, as
 * in AWSCONFIGRECORDERSTATUS and AWSCONFIGRULECOMPLIANCE, and ends with GEN_ID and JSON_DATA at 11
 * and 12.
 */
package com.adventnet.adap;

public final class AWSDOCUMENTDBPARAMETER
{
	private AWSDOCUMENTDBPARAMETER()
	{
	}
	public static final String TABLE = "AwsDocumentdbParameter"; 
	
	public static final String UNIQUE_ID="UNIQUE_ID"  ;
	public static final int UNIQUE_ID_IDX = 1  ;
	
	public static final String ACCOUNT_UID="ACCOUNT_UID"  ;
	public static final int ACCOUNT_UID_IDX = 2  ;
	
	public static final String TIME_MODIFIED="TIME_MODIFIED"  ;
	public static final int TIME_MODIFIED_IDX = 3  ;
	
	public static final String PARAMETER_VALUE="PARAMETER_VALUE"  ;
	public static final int PARAMETER_VALUE_IDX = 4  ;
	
	public static final String SOURCE="SOURCE"  ;
	public static final int SOURCE_IDX = 5  ;
	
	public static final String GROUP_NAME="GROUP_NAME"  ;
	public static final int GROUP_NAME_IDX = 6  ;
	
	public static final String REGION_NAME="REGION_NAME"  ;
	public static final int REGION_NAME_IDX = 7  ;
	
	/**
	 * Here OWNER_ID at 8 precedes RESOURCE_NAME and RESOURCE_ID, while in AWSDOCUMENTDBCLUSTER it
	 * follows them, so each class's own indices must be used.
	 */
	public static final String OWNER_ID="OWNER_ID"  ;
	public static final int OWNER_ID_IDX = 8  ;
	
	public static final String RESOURCE_NAME="RESOURCE_NAME"  ;
	public static final int RESOURCE_NAME_IDX = 9  ;
	
	public static final String RESOURCE_ID="RESOURCE_ID"  ;
	public static final int RESOURCE_ID_IDX = 10  ;
	
	public static final String GEN_ID="GEN_ID"  ;
	public static final int GEN_ID_IDX = 11  ;
	
	public static final String JSON_DATA="JSON_DATA"  ;
	public static final int JSON_DATA_IDX = 12  ;
}
