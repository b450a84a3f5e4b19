/*
 * Names the GCPDatabaseFlagsMapper table, with UNIQUE_ID, FLAG_ID and SQL_ID at positions 1, 2 and
 * 3; no instance is ever made.
 */
package com.adventnet.adap;

public final class GCPDATABASEFLAGSMAPPER
{
  private GCPDATABASEFLAGSMAPPER()
  {
  }

  public static final String TABLE = "GCPDatabaseFlagsMapper";

  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;

  public static final String FLAG_ID = "FLAG_ID";
  public static final int FLAG_ID_IDX=2;

  public static final String SQL_ID = "SQL_ID";
  public static final int SQL_ID_IDX=3;

}
