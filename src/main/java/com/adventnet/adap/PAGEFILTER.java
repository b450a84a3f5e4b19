package com.adventnet.adap;

/**
 * Constants for the PageFilter table, with positions 1 to 6. FILTER_ID takes position 1, and this
 * table has no UNIQUE_ID column.
 */
public final class PAGEFILTER
{
    /**
     * Private so the class is never instantiated.
     */
    private PAGEFILTER()
    {
    }

    /**
     * The table name is mixed case; the class name is upper case.
     */
    public static final String TABLE = "PageFilter";

    /**         column name          */
    public static final String FILTER_ID = "FILTER_ID";

    /**        index position of column FILTER_ID       */
    public static final int FILTER_ID_IDX = 1;

    /**         column name          */
    public static final String DISPLAY_NAME = "DISPLAY_NAME";

    /**        index position of column DISPLAY_NAME       */
    public static final int DISPLAY_NAME_IDX = 2;

    /**         column name          */
    public static final String COLUMN_NAME = "COLUMN_NAME";

    /**        index position of column COLUMN_NAME       */
    public static final int COLUMN_NAME_IDX = 3;

    /**         column name          */
    public static final String SQL_QUERY = "SQL_QUERY";

    /**        index position of column SQL_QUERY       */
    public static final int SQL_QUERY_IDX = 4;

    /**         column name          */
    public static final String MULTI_SELECT = "MULTI_SELECT";

    /**        index position of column MULTI_SELECT       */
    public static final int MULTI_SELECT_IDX = 5;

    /**         column name          */
    public static final String DESCRIPTION = "DESCRIPTION";

    /**        index position of column DESCRIPTION       */
    public static final int DESCRIPTION_IDX = 6;
}
