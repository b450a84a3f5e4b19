package com.adventnet.adap;

/**
 * Column-name and column-position constants for the GCPVPCPeeringInfo table. Positions run from 1
 * to 18 with no gaps, in the order the pairs appear below. A column added later would take 19; an
 * existing number must not be reused or shifted. Every value is a compile-time constant, which
 * Java copies into each class that reads it, so changing one means recompiling those callers as
 * well.
 */
public final class GCPVPCPEERINGINFO
{
    /**
     * Private so the class is never instantiated. It holds only static constants, and being final
     * it cannot be subclassed either.
     */
    private GCPVPCPEERINGINFO()
    {
    }

    /**
     * The table name keeps its mixed case, unlike the all-upper-case class name, so it cannot be
     * derived from the class name.
     */
    public static final String TABLE = "GCPVPCPeeringInfo";

    /**         column name          */
    public static final String UNIQUE_ID = "UNIQUE_ID";

    /**        index position of column UNIQUE_ID       */
    public static final int UNIQUE_ID_IDX = 1;

    /**         column name          */
    public static final String PROJECT_ID = "PROJECT_ID";

    /**        index position of column PROJECT_ID       */
    public static final int PROJECT_ID_IDX = 2;

    /**         column name          */
    public static final String RESOURCE_ID = "RESOURCE_ID";

    /**        index position of column RESOURCE_ID       */
    public static final int RESOURCE_ID_IDX = 3;

    /**         column name          */
    public static final String RESOURCE_NAME = "RESOURCE_NAME";

    /**        index position of column RESOURCE_NAME       */
    public static final int RESOURCE_NAME_IDX = 4;

    /**         column name          */
    public static final String REGION = "REGION";

    /**        index position of column REGION       */
    public static final int REGION_IDX = 5;

    /**         column name          */
    public static final String YOUR_NETWORK = "YOUR_NETWORK";

    /**        index position of column YOUR_NETWORK       */
    public static final int YOUR_NETWORK_IDX = 6;

    /**         column name          */
    public static final String PEER_NETWORK = "PEER_NETWORK";

    /**        index position of column PEER_NETWORK       */
    public static final int PEER_NETWORK_IDX = 7;

    /**         column name          */
    public static final String STATE = "STATE";

    /**        index position of column STATE       */
    public static final int STATE_IDX = 8;

    /**         column name          */
    public static final String STATE_DETAILS = "STATE_DETAILS";

    /**        index position of column STATE_DETAILS       */
    public static final int STATE_DETAILS_IDX = 9;

    /**         column name          */
    public static final String AUTO_CREATE_ROUTES = "AUTO_CREATE_ROUTES";

    /**        index position of column AUTO_CREATE_ROUTES       */
    public static final int AUTO_CREATE_ROUTES_IDX = 10;

    /**         column name          */
    public static final String EXPORT_CUSTOM_ROUTES = "EXPORT_CUSTOM_ROUTES";

    /**        index position of column EXPORT_CUSTOM_ROUTES       */
    public static final int EXPORT_CUSTOM_ROUTES_IDX = 11;

    /**         column name          */
    public static final String IMPORT_CUSTOM_ROUTES = "IMPORT_CUSTOM_ROUTES";

    /**        index position of column IMPORT_CUSTOM_ROUTES       */
    public static final int IMPORT_CUSTOM_ROUTES_IDX = 12;

    /**         column name          */
    public static final String EXCHANGE_SUBNET_ROUTES = "EXCHANGE_SUBNET_ROUTES";

    /**        index position of column EXCHANGE_SUBNET_ROUTES       */
    public static final int EXCHANGE_SUBNET_ROUTES_IDX = 13;

    /**         column name          */
    public static final String EXPORT_SUBNET_ROUTES_WITH_PUBLIC_IP = "EXPORT_SUBNET_ROUTES_WITH_PUBLIC_IP";

    /**        index position of column EXPORT_SUBNET_ROUTES_WITH_PUBLIC_IP       */
    public static final int EXPORT_SUBNET_ROUTES_WITH_PUBLIC_IP_IDX = 14;

    /**         column name          */
    public static final String IMPORT_SUBNET_ROUTES_WITH_PUBLIC_IP = "IMPORT_SUBNET_ROUTES_WITH_PUBLIC_IP";

    /**        index position of column IMPORT_SUBNET_ROUTES_WITH_PUBLIC_IP       */
    public static final int IMPORT_SUBNET_ROUTES_WITH_PUBLIC_IP_IDX = 15;

    /**         column name          */
    public static final String STACK_TYPE = "STACK_TYPE";

    /**        index position of column STACK_TYPE       */
    public static final int STACK_TYPE_IDX = 16;

    /**         column name          */
    public static final String PEER_MTU = "PEER_MTU";

    /**        index position of column PEER_MTU       */
    public static final int PEER_MTU_IDX = 17;

    /**         column name          */
    public static final String JSON_DATA = "JSON_DATA";

    /**        index position of column JSON_DATA       */
    public static final int JSON_DATA_IDX = 18;
}
