/*
 * Declares the table name AzureDefenderPricing and its eight columns. Each column has a String
 * constant equal to its own name and an int index, numbered 1 to 8 in declaration order.
 */
package com.adventnet.adap;

public final class AZUREDEFENDERPRICING
{
  private AZUREDEFENDERPRICING()
  {
  }

  public static final String TABLE = "AzureDefenderPricing";

  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;

  public static final String ACCOUNT_UID = "ACCOUNT_UID";
  public static final int ACCOUNT_UID_IDX = 2;

  public static final String TIME_MODIFIED = "TIME_MODIFIED";
  public static final int TIME_MODIFIED_IDX = 3;

  public static final String RESOURCE_ID = "RESOURCE_ID";
  public static final int RESOURCE_ID_IDX = 4;

  public static final String RESOURCE_NAME = "RESOURCE_NAME";
  public static final int RESOURCE_NAME_IDX = 5;

  public static final String PRICING_TIER = "PRICING_TIER";
  public static final int PRICING_TIER_IDX = 6;

  public static final String DEPRECATED = "DEPRECATED";
  public static final int DEPRECATED_IDX = 7;

  /**
   * The indexes are written as literals, so inserting a column above this one means renumbering
   * JSON_DATA_IDX and any later index by hand.
   */
  public static final String JSON_DATA = "JSON_DATA";
  public static final int JSON_DATA_IDX = 8;

}
