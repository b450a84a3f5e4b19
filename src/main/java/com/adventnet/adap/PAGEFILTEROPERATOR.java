package com.adventnet.adap;

/**
 * Constants for the PageFilterOperator table, with only two columns at positions 1 and 2.
 */
public final class PAGEFILTEROPERATOR
{
    /**
     * Private so the class is never instantiated.
     */
    private PAGEFILTEROPERATOR()
    {
    }

    public static final String TABLE = "PageFilterOperator";

    /**         column name          */
    public static final String OPERATOR_ID = "OPERATOR_ID";

    /**        index position of column OPERATOR_ID       */
    public static final int OPERATOR_ID_IDX = 1;

    /**         column name          */
    public static final String OPERATOR_NAME = "OPERATOR_NAME";

    /**        index position of column OPERATOR_NAME       */
    public static final int OPERATOR_NAME_IDX = 2;
}
