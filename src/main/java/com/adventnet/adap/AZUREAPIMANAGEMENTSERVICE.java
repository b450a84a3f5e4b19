/*
 * Names the AzureApiManagementService table and its six columns as string constants with positions
 * 1 to 6.
 */
package com.adventnet.adap;

public final class AZUREAPIMANAGEMENTSERVICE {

  private AZUREAPIMANAGEMENTSERVICE() {
  }

  public static final String TABLE = "AzureApiManagementService";

  public static final String UNIQUE_ID = "UNIQUE_ID";

  public static final int UNIQUE_ID_IDX = 1;

  public static final String RESOURCE_ID = "RESOURCE_ID";

  public static final int RESOURCE_ID_IDX = 2;

  public static final String RESOURCE_NAME = "RESOURCE_NAME";

  public static final int RESOURCE_NAME_IDX = 3;

  public static final String VIRTUAL_NETWORK_TYPE = "VIRTUAL_NETWORK_TYPE";

  public static final int VIRTUAL_NETWORK_TYPE_IDX = 4;

  public static final String MINIMUM_API_VERSION = "MINIMUM_API_VERSION";

  public static final int MINIMUM_API_VERSION_IDX = 5;

  /**
   * JSON_DATA closes the list at 6, after VIRTUAL_NETWORK_TYPE and MINIMUM_API_VERSION at 4 and 5,
   * so a new column would take 7.
   */
  public static final String JSON_DATA = "JSON_DATA";

  public static final int JSON_DATA_IDX = 6;

}
