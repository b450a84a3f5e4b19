/*
 * Declares the table name AzureEvtCollectionTypes and its two columns, with int indexes 1 and 2.
 * It declares no UNIQUE_ID or ACCOUNT_UID column.
 */
package com.adventnet.adap;

public final class AZUREEVTCOLLECTIONTYPES
{
  private AZUREEVTCOLLECTIONTYPES()
  {
  }

  public static final String TABLE = "AzureEvtCollectionTypes";

  public static final String COLLECTION_TYPE = "COLLECTION_TYPE";
  public static final int COLLECTION_TYPE_IDX = 1;

  public static final String COLLECTION_TYPE_NAME = "COLLECTION_TYPE_NAME";
  public static final int COLLECTION_TYPE_NAME_IDX = 2;

}
