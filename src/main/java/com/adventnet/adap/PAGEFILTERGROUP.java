package com.adventnet.adap;

/**
 * Constants for the PageFilterGroup table, with positions 1 to 3. FILTER_ID is at 3 here, but at 1
 * in PAGEFILTER and 2 in PAGEFILTEROPERATORMAPPING.
 */
public final class PAGEFILTERGROUP
{
    /**
     * Private so the class is never instantiated.
     */
    private PAGEFILTERGROUP()
    {
    }

    public static final String TABLE = "PageFilterGroup";

    /**         column name          */
    public static final String UNIQUE_ID = "UNIQUE_ID";

    /**        index position of column UNIQUE_ID       */
    public static final int UNIQUE_ID_IDX = 1;

    /**         column name          */
    public static final String FILTER_GROUP_ID = "FILTER_GROUP_ID";

    /**        index position of column FILTER_GROUP_ID       */
    public static final int FILTER_GROUP_ID_IDX = 2;

    /**         column name          */
    public static final String FILTER_ID = "FILTER_ID";

    /**        index position of column FILTER_ID       */
    public static final int FILTER_ID_IDX = 3;
}
