/*
 * Declares the table name AzureFrontDoorEndpointMapping and its three columns, each paired with an
 * int index from 1 to 3.
 */
package com.adventnet.adap;

public final class AZUREFRONTDOORENDPOINTMAPPING
{
  private AZUREFRONTDOORENDPOINTMAPPING()
  {
  }

  public static final String TABLE = "AzureFrontDoorEndpointMapping";

  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;

  /**
   * The string value is mixed case, FrontDoor_RESOURCE_ID, unlike the constant's name. Exact
   * string comparisons must use this value.
   */
  public static final String FRONTDOOR_RESOURCE_ID = "FrontDoor_RESOURCE_ID";
  public static final int FRONTDOOR_RESOURCE_ID_IDX = 2;

  public static final String ENDPOINT_RESOURCE_ID = "ENDPOINT_RESOURCE_ID";
  public static final int ENDPOINT_RESOURCE_ID_IDX = 3;

}
