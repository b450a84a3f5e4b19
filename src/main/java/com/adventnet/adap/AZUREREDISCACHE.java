/*
 * Names the AzureRedisCache table and its twenty-three columns, each paired with an int index from
 * 1 to 23 in declaration order. Unlike several sibling tables, LOCATION takes index 2 and there is
 * no ACCOUNT_UID or TIME_MODIFIED column. Nothing computes the indices, so each one is a literal
 * that has to be kept in step by hand.
 */
package com.adventnet.adap;

public final class AZUREREDISCACHE
{
    /**
     * The private constructor prevents instances of this constants-only class.
     */
    private AZUREREDISCACHE(){}

    public static final String TABLE = "AzureRedisCache";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String LOCATION="LOCATION";
    public static final int LOCATION_IDX=2;
    public static final String RESOURCE_ID="RESOURCE_ID";
    public static final int RESOURCE_ID_IDX=3;
    public static final String RESOURCE_NAME="RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX=4;
    public static final String PROVISIONING_STATE="PROVISIONING_STATE";
    public static final int PROVISIONING_STATE_IDX=5;
    public static final String REDIS_VERSION="REDIS_VERSION";
    public static final int REDIS_VERSION_IDX=6;
    public static final String SKU_NAME="SKU_NAME";
    public static final int SKU_NAME_IDX=7;
    public static final String PUBLIC_NETWORK_ACCESS="PUBLIC_NETWORK_ACCESS";
    public static final int PUBLIC_NETWORK_ACCESS_IDX=8;
    public static final String FAMILY="FAMILY";
    public static final int FAMILY_IDX=9;
    public static final String CAPACITY="CAPACITY";
    public static final int CAPACITY_IDX=10;
    public static final String ENABLE_NON_SSL_PORT="ENABLE_NON_SSL_PORT";
    public static final int ENABLE_NON_SSL_PORT_IDX=11;
    /**
     * REPLICAS_PER_MASTER and REPLICAS_PER_PRIMARY are declared as two distinct columns at 12 and
     * 13, so each has its own slot.
     */
    public static final String REPLICAS_PER_MASTER = "REPLICAS_PER_MASTER";
    public static final int REPLICAS_PER_MASTER_IDX=12;
    public static final String REPLICAS_PER_PRIMARY = "REPLICAS_PER_PRIMARY";
    public static final int REPLICAS_PER_PRIMARY_IDX=13;
    /**
     * The memory settings MAX_MEMORY_DELTA, MAX_MEMORY_RESERVED and
     * MAX_FRAGMENTATION_MEMORY_RESERVED take indices 14 to 16, and MAX_CLIENTS follows at 17.
     */
    public static final String MAX_MEMORY_DELTA="MAX_MEMORY_DELTA";
    public static final int MAX_MEMORY_DELTA_IDX=14;
    public static final String MAX_MEMORY_RESERVED="MAX_MEMORY_RESERVED";
    public static final int MAX_MEMORY_RESERVED_IDX=15;
    public static final String MAX_FRAGMENTATION_MEMORY_RESERVED="MAX_FRAGMENTATION_MEMORY_RESERVED";
    public static final int MAX_FRAGMENTATION_MEMORY_RESERVED_IDX=16;
    public static final String MAX_CLIENTS="MAX_CLIENTS";
    public static final int MAX_CLIENTS_IDX=17;
    /**
     * Connection fields run from 18 to 21: HOST_NAME, PORT, SSL_PORT and TLS_VERSION.
     */
    public static final String HOST_NAME="HOST_NAME";
    public static final int HOST_NAME_IDX=18;
    public static final String PORT="PORT";
    public static final int PORT_IDX=19;
    public static final String SSL_PORT="SSL_PORT";
    public static final int SSL_PORT_IDX=20;
    public static final String TLS_VERSION="TLS_VERSION";
    public static final int TLS_VERSION_IDX=21;
    /**
     * TAGS at 22 and JSON_DATA at 23 close the list. A column added at the end takes 24, while
     * inserting one in the middle means renumbering every later index by hand.
     */
    public static final String TAGS = "TAGS";
    public static final int TAGS_IDX=22;
    public static final String JSON_DATA="JSON_DATA";
    public static final int JSON_DATA_IDX=23;
}
