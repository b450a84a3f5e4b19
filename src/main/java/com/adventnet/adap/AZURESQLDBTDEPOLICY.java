/*
 * Defines the AzureSqlDBTDEPolicy table name and seven column names, each paired with an _IDX
 * position from 1 to 7.
 */
package com.adventnet.adap;

public final class AZURESQLDBTDEPOLICY
{
    private AZURESQLDBTDEPOLICY() {}
    public static final String TABLE = "AzureSqlDBTDEPolicy";
    //  Column Attributes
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
    /**
     * STATE comes right after the shared five leading columns at position 6, leaving JSON_DATA as
     * the last column at 7.
     */
    public static final String STATE = "STATE";
    public static final int STATE_IDX = 6;
    public static final String JSON_DATA = "JSON_DATA";
    public static final int JSON_DATA_IDX = 7;
}
