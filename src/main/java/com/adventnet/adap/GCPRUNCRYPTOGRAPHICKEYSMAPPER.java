/*
 * Gives the table name "GCPRunCryptographickeysMapper" and three column name constants, UNIQUE_ID,
 * SERVICE_ID and KEY_ID, paired with positions 1, 2 and 3.
 */
package com.adventnet.adap;

public final class GCPRUNCRYPTOGRAPHICKEYSMAPPER
{

  private  GCPRUNCRYPTOGRAPHICKEYSMAPPER(){}
  public static final String TABLE = "GCPRunCryptographickeysMapper";
  public static final String UNIQUE_ID ="UNIQUE_ID";
  public static final int UNIQUE_ID_IDX =1;
  public static final String SERVICE_ID ="SERVICE_ID";
  public static final int SERVICE_ID_IDX =2;
  public static final String KEY_ID ="KEY_ID";
  public static final int KEY_ID_IDX =3;

}
