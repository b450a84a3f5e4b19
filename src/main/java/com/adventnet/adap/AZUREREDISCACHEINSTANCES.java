/*
 * Names the AzureRedisCacheInstances table and its eleven columns, each paired with an int index
 * from 1 to 11 in declaration order. The first five columns, from UNIQUE_ID to RESOURCE_NAME,
 * match the layout of the queue-log and linked-server tables.
 */
package com.adventnet.adap;

public final class AZUREREDISCACHEINSTANCES
{
    private AZUREREDISCACHEINSTANCES(){}

    public static final String TABLE="AzureRedisCacheInstances";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String ACCOUNT_UID="ACCOUNT_UID";
    public static final int ACCOUNT_UID_IDX=2;
    public static final String TIME_MODIFIED="TIME_MODIFIED";
    public static final int TIME_MODIFIED_IDX=3;
    public static final String RESOURCE_ID="RESOURCE_ID";
    public static final int RESOURCE_ID_IDX=4;
    public static final String RESOURCE_NAME="RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX=5;
    /**
     * SSL_PORT at 6 and NON_SSL_PORT at 8 have INSTANCE_ID at 7 between them, so the indices
     * follow declaration order rather than grouping related fields. IS_MASTER at 9 and IS_PRIMARY
     * at 10 are likewise separate columns.
     */
    public static final String SSL_PORT="SSL_PORT";
    public static final int SSL_PORT_IDX=6;
    public static final String INSTANCE_ID="Instance_ID";
    public static final int INSTANCE_ID_IDX=7;
    public static final String NON_SSL_PORT="NON_SSL_PORT";
    public static final int NON_SSL_PORT_IDX=8;
    public static final String IS_MASTER="IS_MASTER";
    public static final int IS_MASTER_IDX=9;
    public static final String IS_PRIMARY="IS_PRIMARY";
    public static final int IS_PRIMARY_IDX=10;
    public static final String JSON_DATA="JSON_DATA";
    public static final int JSON_DATA_IDX=11;
}
