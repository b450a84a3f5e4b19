package com.adventnet.adap;

/**
 * Constants for the PageFilterOperatorMapping table. OPERATOR_ID is at 1 and FILTER_ID at 2, with
 * no UNIQUE_ID column.
 */
public final class PAGEFILTEROPERATORMAPPING
{
    /**
     * Private so the class is never instantiated.
     */
    private PAGEFILTEROPERATORMAPPING()
    {
    }

    public static final String TABLE = "PageFilterOperatorMapping";

    /**         column name          */
    public static final String OPERATOR_ID = "OPERATOR_ID";

    /**        index position of column OPERATOR_ID       */
    public static final int OPERATOR_ID_IDX = 1;

    /**         column name          */
    public static final String FILTER_ID = "FILTER_ID";

    /**        index position of column FILTER_ID       */
    public static final int FILTER_ID_IDX = 2;
}
