/*
 * Declares the AzureWebAppsAndConfigMapping table name and three column names with 1-based _IDX
 * positions. WEB_APP_CONFIG_ID is at 2 and WEB_APP_ID at 3, matching the layout of the backups, IP
 * and settings mappings.
 */
package com.adventnet.adap;

public final class AZUREWEBAPPSANDCONFIGMAPPING{
  private AZUREWEBAPPSANDCONFIGMAPPING(){} 
  public static final String TABLE                = "AzureWebAppsAndConfigMapping";
  public static final String UNIQUE_ID                                 = "UNIQUE_ID";
  public static final int    UNIQUE_ID_IDX                             = 1;
  public static final String WEB_APP_CONFIG_ID                         = "WEB_APP_CONFIG_ID";
  public static final int WEB_APP_CONFIG_ID_IDX                        = 2;
  public static final String WEB_APP_ID                                = "WEB_APP_ID";
  public static final int WEB_APP_ID_IDX                               = 3;
}
