package com.adventnet.adap;

/**
 * Constants for the RMPActionMapping table, with positions 1 to 3. ADAP_ACTION_ID and
 * RMP_ACTION_ID are kept as separate columns.
 */
public final class RMPACTIONMAPPING
{
    /**
     * Private so the class is never instantiated.
     */
    private RMPACTIONMAPPING()
    {
    }

    public static final String TABLE = "RMPActionMapping";

    /**         column name          */
    public static final String UNIQUE_ID = "UNIQUE_ID";

    /**        index position of column UNIQUE_ID       */
    public static final int UNIQUE_ID_IDX = 1;

    /**         column name          */
    public static final String ADAP_ACTION_ID = "ADAP_ACTION_ID";

    /**        index position of column ADAP_ACTION_ID       */
    public static final int ADAP_ACTION_ID_IDX = 2;

    /**         column name          */
    public static final String RMP_ACTION_ID = "RMP_ACTION_ID";

    /**        index position of column RMP_ACTION_ID       */
    public static final int RMP_ACTION_ID_IDX = 3;
}
