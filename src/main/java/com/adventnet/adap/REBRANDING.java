package com.adventnet.adap;

/**
 * Constants for the Rebranding table, with positions 1 to 3. ID takes position 1, and there is no
 * UNIQUE_ID column.
 */
public final class REBRANDING
{
    /**
     * Private so the class is never instantiated.
     */
    private REBRANDING()
    {
    }

    public static final String TABLE = "Rebranding";

    /**         column name          */
    public static final String ID = "ID";

    /**        index position of column ID       */
    public static final int ID_IDX = 1;

    /**         column name          */
    public static final String NAME = "NAME";

    /**        index position of column NAME       */
    public static final int NAME_IDX = 2;

    /**         column name          */
    public static final String VALUE = "VALUE";

    /**        index position of column VALUE       */
    public static final int VALUE_IDX = 3;
}
