/*
 * Names the AUDAdvOptSelectionTable table and its two columns, COLUMN_NAME at position 1 and
 * OPTION_TO_SELECT at position 2, in a constants-only class that cannot be instantiated.
 */
package com.adventnet.threat;

/*
 * Table structure for : AUDAdvOptSelectionTable
 */
public final class AUDADVOPTSELECTIONTABLE
    {
    private AUDADVOPTSELECTIONTABLE()
    {
    }

    public static final String TABLE = "AUDAdvOptSelectionTable";

        /*
     * COLUMN_NAME
     */
    public static final String COLUMN_NAME = "COLUMN_NAME";
    public static final int COLUMN_NAME_IDX = 1;

        /*
     * OPTION_TO_SELECT
     */
    public static final String OPTION_TO_SELECT = "OPTION_TO_SELECT";
    public static final int OPTION_TO_SELECT_IDX = 2;
    }
