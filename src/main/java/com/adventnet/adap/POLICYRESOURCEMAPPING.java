package com.adventnet.adap;

/**
 * Constants for the PolicyResourceMapping table, with positions 1 to 5 and no gaps. A new column
 * would take 6. The values are inlined into callers at compile time, so any change needs those
 * callers rebuilt.
 */
public final class POLICYRESOURCEMAPPING
{
    /**
     * Private so the class is never instantiated.
     */
    private POLICYRESOURCEMAPPING()
    {
    }

    /**
     * The table name keeps its mixed case, unlike the class name.
     */
    public static final String TABLE = "PolicyResourceMapping";

    /**         column name          */
    public static final String UNIQUE_ID = "UNIQUE_ID";

    /**        index position of column UNIQUE_ID       */
    public static final int UNIQUE_ID_IDX = 1;

    /**         column name          */
    public static final String POLICY_ID = "POLICY_ID";

    /**        index position of column POLICY_ID       */
    public static final int POLICY_ID_IDX = 2;

    /**         column name          */
    public static final String RESOURCE_ID = "RESOURCE_ID";

    /**        index position of column RESOURCE_ID       */
    public static final int RESOURCE_ID_IDX = 3;

    /**         column name          */
    public static final String CLOUD_PROVIDER_ID = "CLOUD_PROVIDER_ID";

    /**        index position of column CLOUD_PROVIDER_ID       */
    public static final int CLOUD_PROVIDER_ID_IDX = 4;

    /**         column name          */
    public static final String TIMESTAMP = "TIMESTAMP";

    /**        index position of column TIMESTAMP       */
    public static final int TIMESTAMP_IDX = 5;
}
