/*
 * Gives the table name "GCPSQLBackupRunMapper" and three column name constants, UNIQUE_ID,
 * BACKUP_ID and SQL_ID, paired with positions 1, 2 and 3.
 */
package com.adventnet.adap;

public final class GCPSQLBACKUPRUNMAPPER
{

  private  GCPSQLBACKUPRUNMAPPER(){}
  public static final String TABLE = "GCPSQLBackupRunMapper";
  public static final String UNIQUE_ID ="UNIQUE_ID";
  public static final int UNIQUE_ID_IDX =1;
  public static final String BACKUP_ID ="BACKUP_ID";
  public static final int BACKUP_ID_IDX =2;
  public static final String SQL_ID ="SQL_ID";
  public static final int SQL_ID_IDX =3;

}
