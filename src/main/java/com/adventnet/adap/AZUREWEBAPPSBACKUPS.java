/*
 * Declares the AzureWebAppsBackups table name and seven column names, each paired with an _IDX
 * position from 1 to 7. The first five columns, UNIQUE_ID through RESOURCE_NAME, have the same
 * names and positions as in the other AzureWebApps detail tables here.
 */
package com.adventnet.adap;

public final class AZUREWEBAPPSBACKUPS{
	private AZUREWEBAPPSBACKUPS(){} 
	public static final String TABLE                = "AzureWebAppsBackups";
	public static final String UNIQUE_ID                                 = "UNIQUE_ID";
	public static final int    UNIQUE_ID_IDX                             = 1;
  public static final String ACCOUNT_UID                               = "ACCOUNT_UID";
  public static final int    ACCOUNT_UID_IDX                           = 2;
  public static final String TIME_MODIFIED                             = "TIME_MODIFIED";
  public static final int    TIME_MODIFIED_IDX                         = 3;
  public static final String RESOURCE_ID                                 = "RESOURCE_ID";
  public static final int    RESOURCE_ID_IDX                             = 4;
  public static final String RESOURCE_NAME                              = "RESOURCE_NAME";
  public static final int RESOURCE_NAME_IDX                             = 5;
  /**
   * RETENTION_PERIOD is the first column specific to this table, at position 6. JSON_DATA follows
   * it as the last column, at 7.
   */
  public static final String RETENTION_PERIOD                           = "RETENTION_PERIOD";
  public static final int RETENTION_PERIOD_IDX                          = 6;
  public static final String JSON_DATA                                  = "JSON_DATA";
  public static final int JSON_DATA_IDX                                 = 7;
}
