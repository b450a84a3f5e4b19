/*
 * Defines the AzureSqlDBSecurityAlertPolicy table name and twelve column names, each paired with
 * an _IDX position numbered 1 to 12 in declaration order.
 */
package com.adventnet.adap;

public final class AZURESQLDBSECURITYALERTPOLICY
{
    private AZURESQLDBSECURITYALERTPOLICY() {}
    /**
     * Every column name and position below matches AzureSqlServerSecurityAlertPolicy one for one,
     * and only this table name differs between the two classes.
     */
    public static final String TABLE = "AzureSqlDBSecurityAlertPolicy";
    //  Column Attributes
    public static final String UNIQUE_ID = "UNIQUE_ID";
    /**
     * Positions 1 to 5 run UNIQUE_ID, ACCOUNT_UID, TIME_MODIFIED, RESOURCE_ID, RESOURCE_NAME, the
     * same leading order used by the TDE policy and table log classes.
     */
    public static final int UNIQUE_ID_IDX = 1;
    public static final String ACCOUNT_UID = "ACCOUNT_UID";
    public static final int ACCOUNT_UID_IDX = 2;
    public static final String TIME_MODIFIED = "TIME_MODIFIED";
    public static final int TIME_MODIFIED_IDX = 3;
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 4;
    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 5;
    public static final String EMAIL_ACCOUNT_ADMINS = "EMAIL_ACCOUNT_ADMINS";
    public static final int EMAIL_ACCOUNT_ADMINS_IDX = 6;
    public static final String STATE = "STATE";
    public static final int STATE_IDX = 7;
    public static final String EMAIL_ADDRESS = "EMAIL_ADDRESS";
    public static final int EMAIL_ADDRESS_IDX = 8;
    public static final String DISABLED_ALERTS = "DISABLED_ALERTS";
    public static final int DISABLED_ALERTS_IDX = 9;
    public static final String STORAGE_ENDPOINT = "STORAGE_ENDPOINT";
    public static final int STORAGE_ENDPOINT_IDX = 10;
    public static final String RETENTION_DAYS = "RETENTION_DAYS";
    public static final int RETENTION_DAYS_IDX = 11;
    /**
     * JSON_DATA is last at 12. The indexes are plain literals, so reordering the fields does not
     * renumber them, and each value must be edited by hand.
     */
    public static final String JSON_DATA = "JSON_DATA";
    public static final int JSON_DATA_IDX = 12;
}
