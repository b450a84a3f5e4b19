package com.adventnet.adap;

/**
 * Constants for the MariaDBServer table, with positions 1 to 9 and no gaps. RESOURCE_ID is at 2
 * here, not at the position it has in other tables, so indexes from another class do not carry
 * over.
 */
public final class MARIADBSERVER
{
    /**
     * Private so the constant holder is never instantiated.
     */
    private MARIADBSERVER()
    {
    }

    /**
     * The table name keeps its mixed case, unlike the class name.
     */
    public static final String TABLE = "MariaDBServer";

    /**         column name          */
    public static final String UNIQUE_ID = "UNIQUE_ID";

    /**        index position of column UNIQUE_ID       */
    public static final int UNIQUE_ID_IDX = 1;

    /**         column name          */
    public static final String RESOURCE_ID = "RESOURCE_ID";

    /**        index position of column RESOURCE_ID       */
    public static final int RESOURCE_ID_IDX = 2;

    /**         column name          */
    public static final String RESOURCE_NAME = "RESOURCE_NAME";

    /**        index position of column RESOURCE_NAME       */
    public static final int RESOURCE_NAME_IDX = 3;

    /**         column name          */
    public static final String USER_VISIBLE_STATE = "USER_VISIBLE_STATE";

    /**        index position of column USER_VISIBLE_STATE       */
    public static final int USER_VISIBLE_STATE_IDX = 4;

    /**         column name          */
    public static final String SSL_ENFORCEMENT = "SSL_ENFORCEMENT";

    /**        index position of column SSL_ENFORCEMENT       */
    public static final int SSL_ENFORCEMENT_IDX = 5;

    /**         column name          */
    public static final String MINIMAL_TLS_VERSION = "MINIMAL_TLS_VERSION";

    /**        index position of column MINIMAL_TLS_VERSION       */
    public static final int MINIMAL_TLS_VERSION_IDX = 6;

    /**         column name          */
    public static final String PUBLIC_NETWORK_ACCESS = "PUBLIC_NETWORK_ACCESS";

    /**        index position of column PUBLIC_NETWORK_ACCESS       */
    public static final int PUBLIC_NETWORK_ACCESS_IDX = 7;

    /**         column name          */
    public static final String GEO_REDUNDANT_BACKUP = "GEO_REDUNDANT_BACKUP";

    /**        index position of column GEO_REDUNDANT_BACKUP       */
    public static final int GEO_REDUNDANT_BACKUP_IDX = 8;

    /**         column name          */
    public static final String JSON_DATA = "JSON_DATA";

    /**        index position of column JSON_DATA       */
    public static final int JSON_DATA_IDX = 9;
}
