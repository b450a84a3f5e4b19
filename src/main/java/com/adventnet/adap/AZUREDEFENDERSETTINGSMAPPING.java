/*
 * Declares the table name AzureDefenderSettingsMapping and its three columns. Each column name
 * string is paired with an int index from 1 to 3.
 */
package com.adventnet.adap;

public final class AZUREDEFENDERSETTINGSMAPPING
{
  private AZUREDEFENDERSETTINGSMAPPING()
  {
  }

  public static final String TABLE = "AzureDefenderSettingsMapping";

  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;

  public static final String DEFENDER_ID = "DEFENDER_ID";
  public static final int DEFENDER_ID_IDX = 2;

  public static final String SETTINGS_ID = "SETTINGS_ID";
  public static final int SETTINGS_ID_IDX = 3;

}
