/*
 * Declares the AzureWebAppsIpSecurityRestrictions table name and eight column names, each with an
 * _IDX position from 1 to 8. The shared leading columns fill positions 1 to 5.
 * RESTRICTED_IP_ADDRESS and IP_RESTRICTION_ACTION come next, and JSON_DATA is last.
 */
package com.adventnet.adap;

public final class AZUREWEBAPPSIPSECURITYRESTRICTIONS{
	private AZUREWEBAPPSIPSECURITYRESTRICTIONS(){} 
	public static final String TABLE                = "AzureWebAppsIpSecurityRestrictions";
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
   * RESTRICTED_IP_ADDRESS at 6 and IP_RESTRICTION_ACTION at 7 are the only columns this table has
   * beyond the shared ones and JSON_DATA.
   */
  public static final String RESTRICTED_IP_ADDRESS                     = "RESTRICTED_IP_ADDRESS";
  public static final int    RESTRICTED_IP_ADDRESS_IDX                 = 6;
  public static final String IP_RESTRICTION_ACTION                     = "IP_RESTRICTION_ACTION";
  public static final int    IP_RESTRICTION_ACTION_IDX                 = 7;
  public static final String JSON_DATA                                 = "JSON_DATA";
  public static final int    JSON_DATA_IDX                             = 8;
}
