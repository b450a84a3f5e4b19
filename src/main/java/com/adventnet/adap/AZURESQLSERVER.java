/*
 * Defines the AzureSqlServer table name and nine column names as constants, each paired with an
 * _IDX position from 1 to 9.
 */
package com.adventnet.adap;

public final class AZURESQLSERVER
{
    /**
     * The private constructor on a final class means nothing instantiates or extends it; only its
     * static fields are read.
     */
    private AZURESQLSERVER() {}
    public static final String TABLE = "AzureSqlServer";
    //  Column Attributes
    public static final String UNIQUE_ID = "UNIQUE_ID";
    /**
     * This layout has no ACCOUNT_UID or TIME_MODIFIED, unlike the policy tables, so RESOURCE_ID
     * and RESOURCE_NAME sit at positions 2 and 3, right after UNIQUE_ID.
     */
    public static final int UNIQUE_ID_IDX = 1;
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 2;
    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 3;
    public static final String KIND = "KIND";
    public static final int KIND_IDX = 4;
    public static final String TLS_VERSION = "TLS_VERSION";
    public static final int TLS_VERSION_IDX = 5;
    public static final String PUBLIC_NETWORK_ACCESS = "PUBLIC_NETWORK_ACCESS";
    public static final int PUBLIC_NETWORK_ACCESS_IDX = 6;
    public static final String STATE = "STATE";
    public static final int STATE_IDX = 7;
    public static final String RESTRICT_OUTBOUND_NETWORK_ACCESS = "RESTRICT_OUTBOUND_NETWORK_ACCESS";
    public static final int RESTRICT_OUTBOUND_NETWORK_ACCESS_IDX = 8;
    public static final String JSON_DATA = "JSON_DATA";
    public static final int JSON_DATA_IDX = 9;
}
