/*
 * Declares the AzureWebAppsCertificates table name and eight column names, each with an _IDX
 * position from 1 to 8 in declaration order. UNIQUE_ID, ACCOUNT_UID, TIME_MODIFIED, RESOURCE_ID
 * and RESOURCE_NAME fill positions 1 to 5, as in the backups, config, settings and restriction
 * tables.
 */
package com.adventnet.adap;

public final class AZUREWEBAPPSCERTIFICATES{
	private AZUREWEBAPPSCERTIFICATES(){} 
	public static final String TABLE                = "AzureWebAppsCertificates";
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
   * THUMB_PRINT at 6 and EXPIRATION_DATE at 7 are the certificate-specific columns. JSON_DATA
   * closes the list at 8, so a column inserted between them would shift JSON_DATA's position.
   */
  public static final String THUMB_PRINT                               = "THUMB_PRINT";
  public static final int    THUMB_PRINT_IDX                           = 6;
  public static final String EXPIRATION_DATE                           = "EXPIRATION_DATE";
  public static final int    EXPIRATION_DATE_IDX                       = 7;
  public static final String JSON_DATA                                 = "JSON_DATA";
  public static final int    JSON_DATA_IDX                             = 8;
}
