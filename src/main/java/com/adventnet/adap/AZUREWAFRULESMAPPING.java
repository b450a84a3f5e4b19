/*
 * Declares the AzureWAFRulesMapping table name and three column names, each paired with a 1-based
 * _IDX position. UNIQUE_ID is at 1, RULES_ID at 2 and WAF_ID at 3.
 */
package com.adventnet.adap;

public final class AZUREWAFRULESMAPPING{
	private AZUREWAFRULESMAPPING(){} 
	public static final String TABLE                = "AzureWAFRulesMapping";
	public static final String UNIQUE_ID                                 = "UNIQUE_ID";
	public static final int    UNIQUE_ID_IDX                             = 1;
  public static final String RULES_ID                                  = "RULES_ID";
	public static final int RULES_ID_IDX                                 = 2;
	public static final String WAF_ID                                    = "WAF_ID";
	public static final int WAF_ID_IDX                                   = 3;
}
