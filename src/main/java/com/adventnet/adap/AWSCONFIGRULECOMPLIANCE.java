/*
 * Names the AwsConfigRuleCompliance table and its ten columns, each a string constant matched by
 * an int position from 1 to 10. ACCOUNT_UID and TIME_MODIFIED take positions 2 and 3, the same
 * slots they hold in AWSCONFIGRECORDERSTATUS.
 */
package com.adventnet.adap;

public final class AWSCONFIGRULECOMPLIANCE
{
	private AWSCONFIGRULECOMPLIANCE()
	{
	}
	public static final String TABLE = "AwsConfigRuleCompliance"; 
	
	public static final String UNIQUE_ID="UNIQUE_ID"  ;
	public static final int UNIQUE_ID_IDX = 1  ;
	
	public static final String ACCOUNT_UID="ACCOUNT_UID"  ;
	public static final int ACCOUNT_UID_IDX = 2  ;
	
	public static final String TIME_MODIFIED="TIME_MODIFIED"  ;
	public static final int TIME_MODIFIED_IDX = 3  ;
	
	/**
	 * RULE_ARN at 4 is the first column that is specific to this table; the positions after it run
	 * without gaps to JSON_DATA at 10.
	 */
	public static final String RULE_ARN="RULE_ARN"  ;
	public static final int RULE_ARN_IDX = 4  ;
	
	public static final String COMPLIANCE_TYPE="COMPLIANCE_TYPE"  ;
	public static final int COMPLIANCE_TYPE_IDX = 5  ;
	
	public static final String CONFIG_RULE_INVOKED_TIME="CONFIG_RULE_INVOKED_TIME"  ;
	public static final int CONFIG_RULE_INVOKED_TIME_IDX = 6  ;
	
	public static final String GEN_ID="GEN_ID"  ;
	public static final int GEN_ID_IDX = 7  ;
	
	public static final String REGION_NAME="REGION_NAME"  ;
	public static final int REGION_NAME_IDX = 8  ;
	
	public static final String OWNER_ID="OWNER_ID"  ;
	public static final int OWNER_ID_IDX = 9  ;
	
	public static final String JSON_DATA="JSON_DATA"  ;
	public static final int JSON_DATA_IDX = 10  ;
}
