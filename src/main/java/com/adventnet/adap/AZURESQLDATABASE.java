/*
 * Supplies the AzureSqlDatabase table name and its eleven column names as string constants. Each
 * is followed by an _IDX int giving that column's position, from 1 to 11 with no gaps.
 */
package com.adventnet.adap;

public final class AZURESQLDATABASE
{
    /**
     * The private constructor blocks instances, so the class serves only as a namespace for its
     * static constants.
     */
    private AZURESQLDATABASE() {}
    /**
     * These are compile-time constants, so Java inlines them into calling classes, and a changed
     * value takes effect there only after those classes are recompiled.
     */
    public static final String TABLE = "AzureSqlDatabase";
    //  Column Attributes
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 2;
    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 3;
    public static final String DB_ID = "DB_ID";
    public static final int DB_ID_IDX = 4;
    public static final String ZONE_REDUNDANT = "ZONE_REDUNDANT";
    public static final int ZONE_REDUNDANT_IDX = 5;
    public static final String EARLIEST_RESTORE_DATE = "EARLIEST_RESTORE_DATE";
    public static final int EARLIEST_RESTORE_DATE_IDX = 6;
    public static final String STATUS = "STATUS";
    public static final int STATUS_IDX = 7;
    public static final String INFRA_ENCRYPTION = "INFRA_ENCRYPTION";
    public static final int INFRA_ENCRYPTION_IDX = 8;
    public static final String READ_SCALE = "READ_SCALE";
    public static final int READ_SCALE_IDX = 9;
    public static final String LEDGER = "LEDGER";
    public static final int LEDGER_IDX = 10;
    /**
     * JSON_DATA holds the last position, 11; appending a column would take 12, while inserting one
     * earlier would shift every later index.
     */
    public static final String JSON_DATA = "JSON_DATA";
    public static final int JSON_DATA_IDX = 11;
}
