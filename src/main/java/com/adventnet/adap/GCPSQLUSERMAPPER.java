/*
 * Names the GCPSQLUserMapper table and its three columns, UNIQUE_ID plus the two id columns
 * USER_ID and SQL_ID, at positions 1 to 3.
 */
package com.adventnet.adap;

public final class GCPSQLUSERMAPPER 
{

    private GCPSQLUSERMAPPER() 
    { 
    }

    public static final String TABLE = "GCPSQLUserMapper";

    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;

    public static final String USER_ID = "USER_ID";
    public static final int USER_ID_IDX = 2;

    public static final String SQL_ID = "SQL_ID";
    public static final int SQL_ID_IDX = 3;
}
