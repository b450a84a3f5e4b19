/*
 * Holds the AzureSnapShot table name and its eight column names as string constants. Each column
 * name is paired with an _IDX int that gives its position, numbered 1 to 8 in declaration order,
 * so callers can name a column or its position without repeating literals.
 */
package com.adventnet.adap;

public final class AZURESNAPSHOT
{
    /**
     * The constructor is private and the class is final, so the class is never instantiated or
     * extended and only its static fields are read.
     */
    private AZURESNAPSHOT() {}
    public static final String TABLE = "AzureSnapShot";
    //  Column Attributes
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 2;
    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 3;
    public static final String TIME_CREATED = "TIME_CREATED";
    public static final int TIME_CREATED_IDX = 4;
    public static final String NETWORK_ACCESS_POLICY = "NETWORK_ACCESS_POLICY";
    public static final int NETWORK_ACCESS_POLICY_IDX = 5;
    public static final String ENCRYPTION_TYPE = "ENCRYPTION_TYPE";
    public static final int ENCRYPTION_TYPE_IDX = 6;
    public static final String TAGS = "TAGS";
    /**
     * TAGS is at position 7 here but at 16 in AzureStorageAccount, so an _IDX value means
     * something only within its own class.
     */
    public static final int TAGS_IDX = 7;
    public static final String JSON_DATA = "JSON_DATA";
    public static final int JSON_DATA_IDX = 8;
}
