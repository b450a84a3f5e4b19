/*
 * Declares the AzureWebAppsConfig table name and fifteen column names, each paired with an _IDX
 * position from 1 to 15 in declaration order. Positions 1 to 5 repeat the shared leading columns
 * of the other AzureWebApps detail tables. Positions 6 to 14 hold the configuration columns, and
 * JSON_DATA is last.
 */
package com.adventnet.adap;

public final class AZUREWEBAPPSCONFIG{
	private AZUREWEBAPPSCONFIG(){} 
	public static final String TABLE                = "AzureWebAppsConfig";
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
   * AUTH_ENABLED at 6 begins the configuration columns. Each one keeps its string value identical
   * to its constant identifier.
   */
  public static final String AUTH_ENABLED                              = "AUTH_ENABLED";
  public static final int    AUTH_ENABLED_IDX                          = 6;
  /**
   * The identifier and its string value are both spelled FTTPS_STATE. Renaming only the constant
   * would leave the column string as it is.
   */
  public static final String FTTPS_STATE                               = "FTTPS_STATE";
  public static final int    FTTPS_STATE_IDX                           = 7;
  public static final String JAVA_CONTAINER                            = "JAVA_CONTAINER";
  public static final int    JAVA_CONTAINER_IDX                        = 8;
  public static final String JAVA_VERSION                              = "JAVA_VERSION";
  public static final int   JAVA_VERSION_IDX                            = 9;
  public static final String LINUX_FX_VERSION                          = "LINUX_FX_VERSION";
  public static final int   LINUX_FX_VERSION_IDX                       = 10;
  public static final String NET_FRAMEWORK_VERSION                     = "NET_FRAMEWORK_VERSION";
  public static final int   NET_FRAMEWORK_VERSION_IDX                  = 11;
  public static final String REMOTE_DEBUGGING                          = "REMOTE_DEBUGGING";
  public static final int   REMOTE_DEBUGGING_IDX                       = 12;
  /**
   * TLS_VERSION sits at 13, and CORS_ALLOWED_ORIGINS follows at 14.
   */
  public static final String TLS_VERSION                               = "TLS_VERSION";
  public static final int   TLS_VERSION_IDX                            = 13;
  public static final String CORS_ALLOWED_ORIGINS                       = "CORS_ALLOWED_ORIGINS";
  public static final int   CORS_ALLOWED_ORIGINS_IDX                    = 14;
  /**
   * JSON_DATA is written on one line, unlike its aligned neighbours, but it is an ordinary
   * constant. Its index constant below gives it the final position, 15.
   */
  public static final String JSON_DATA = "JSON_DATA";
  public static final int    JSON_DATA_IDX                             = 15;
}
