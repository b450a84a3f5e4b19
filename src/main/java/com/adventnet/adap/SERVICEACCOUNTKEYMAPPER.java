package com.adventnet.adap;

/**
 * Constants for the ServiceAccountKeyMapper table, with positions 1 to 3. ACCOUNT_NAMEID is
 * spelled as one word and must match the column name exactly.
 */
public final class SERVICEACCOUNTKEYMAPPER
{
    /**
     * Private so the class is never instantiated.
     */
    private SERVICEACCOUNTKEYMAPPER()
    {
    }

    public static final String TABLE = "ServiceAccountKeyMapper";

    /**         column name          */
    public static final String UNIQUE_ID = "UNIQUE_ID";

    /**        index position of column UNIQUE_ID       */
    public static final int UNIQUE_ID_IDX = 1;

    /**         column name          */
    public static final String ACCOUNT_ID = "ACCOUNT_ID";

    /**        index position of column ACCOUNT_ID       */
    public static final int ACCOUNT_ID_IDX = 2;

    /**         column name          */
    public static final String ACCOUNT_NAMEID = "ACCOUNT_NAMEID";

    /**        index position of column ACCOUNT_NAMEID       */
    public static final int ACCOUNT_NAMEID_IDX = 3;
}
