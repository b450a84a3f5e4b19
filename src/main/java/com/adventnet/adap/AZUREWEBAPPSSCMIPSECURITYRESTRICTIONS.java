/*
 * Declares the AzureWebAppsScmIpSecurityRestrictions table name and eight column names with _IDX
 * positions from 1 to 8. It mirrors AzureWebAppsIpSecurityRestrictions position for position. Only
 * positions 6 and 7 differ, carrying an SCM_ prefix on their names.
 */
package com.adventnet.adap;

public final class AZUREWEBAPPSSCMIPSECURITYRESTRICTIONS{
	private AZUREWEBAPPSSCMIPSECURITYRESTRICTIONS(){} 
	public static final String TABLE                = "AzureWebAppsScmIpSecurityRestrictions";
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
   * SCM_RESTRICTED_IP_ADDRESS at 6 and SCM_IP_RESTRICTION_ACTION at 7 use the same positions as
   * their unprefixed counterparts in the IP restrictions table.
   */
  public static final String SCM_RESTRICTED_IP_ADDRESS                 = "SCM_RESTRICTED_IP_ADDRESS";
  public static final int    SCM_RESTRICTED_IP_ADDRESS_IDX             = 6;
  public static final String SCM_IP_RESTRICTION_ACTION                 = "SCM_IP_RESTRICTION_ACTION";
  public static final int    SCM_IP_RESTRICTION_ACTION_IDX             = 7;
  public static final String JSON_DATA                                 = "JSON_DATA";
  public static final int    JSON_DATA_IDX                             = 8;
}
