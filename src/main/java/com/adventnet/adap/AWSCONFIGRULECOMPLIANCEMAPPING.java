/*
 * Names the AwsConfigRuleComplianceMapping table and its three columns, UNIQUE_ID, RULE_ID and
 * COMPLIANCE, at positions 1 to 3, with a private constructor so the class is never instantiated.
 */
package com.adventnet.adap;

public final class AWSCONFIGRULECOMPLIANCEMAPPING
{
	private AWSCONFIGRULECOMPLIANCEMAPPING()
	{
	}
	public static final String TABLE = "AwsConfigRuleComplianceMapping"; 
	
	public static final String UNIQUE_ID="UNIQUE_ID"  ;
	public static final int UNIQUE_ID_IDX = 1  ;
	
	public static final String RULE_ID="RULE_ID"  ;
	public static final int RULE_ID_IDX = 2  ;
	
	public static final String COMPLIANCE="COMPLIANCE"  ;
	public static final int COMPLIANCE_IDX = 3  ;
}
