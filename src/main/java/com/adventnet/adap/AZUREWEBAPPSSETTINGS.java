/*
 * Declares the AzureWebAppsSettings table name and seven column names, each with an _IDX position
 * from 1 to 7 in declaration order. The shared leading columns fill positions 1 to 5.
 */
package com.adventnet.adap;

public final class AZUREWEBAPPSSETTINGS{
	private AZUREWEBAPPSSETTINGS(){} 
	public static final String TABLE                = "AzureWebAppsSettings";
	public static final String UNIQUE_ID                                 = "UNIQUE_ID";
	public static final int    UNIQUE_ID_IDX                             = 1;
  public static final String ACCOUNT_UID                               = "ACCOUNT_UID";
  public static final int    ACCOUNT_UID_IDX                           = 2;
  public static final String TIME_MODIFIED                             = "TIME_MODIFIED";
  public static final int    TIME_MODIFIED_IDX                         = 3;
  public static final String RESOURCE_ID                               = "RESOURCE_ID";
  public static final int    RESOURCE_ID_IDX                           = 4;
  public static final String RESOURCE_NAME                             = "RESOURCE_NAME";
  public static final int    RESOURCE_NAME_IDX                         = 5;
  /**
   * AGENT_VERSION at 6 is the only settings-specific column. JSON_DATA follows at 7 as the last
   * position.
   */
  public static final String AGENT_VERSION                             = "AGENT_VERSION";
  public static final int   AGENT_VERSION_IDX                          = 6;
  public static final String JSON_DATA                                  = "JSON_DATA";
  public static final int    JSON_DATA_IDX                              = 7;
}
