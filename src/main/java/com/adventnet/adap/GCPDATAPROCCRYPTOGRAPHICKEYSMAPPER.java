/*
 * Names the GCPDataprocCryptographickeysMapper table, with UNIQUE_ID at 1, SERVICE_ID at 2 and
 * KEY_ID at 3, the same positions as the Dataflow mapper, field for field.
 */
package com.adventnet.adap;

public final class GCPDATAPROCCRYPTOGRAPHICKEYSMAPPER
{
  private GCPDATAPROCCRYPTOGRAPHICKEYSMAPPER()
  {
  }

  public static final String TABLE = "GCPDataprocCryptographickeysMapper";

  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;

  public static final String SERVICE_ID = "SERVICE_ID";
  public static final int SERVICE_ID_IDX = 2;

  public static final String KEY_ID = "KEY_ID";
  public static final int KEY_ID_IDX = 3;
}
