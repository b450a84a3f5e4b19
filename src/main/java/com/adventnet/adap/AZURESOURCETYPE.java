/*
 * Names the AzureSourceType table and its two columns as constants, with SOURCE_TYPE at position 1
 * and SOURCE_TYPE_NAME at position 2.
 */
package com.adventnet.adap;

public final class AZURESOURCETYPE
{
    private AZURESOURCETYPE() {}
    public static final String TABLE = "AzureSourceType";
    //  Column Attributes
    public static final String SOURCE_TYPE = "SOURCE_TYPE";
    public static final int SOURCE_TYPE_IDX = 1;
    public static final String SOURCE_TYPE_NAME = "SOURCE_TYPE_NAME";
    public static final int SOURCE_TYPE_NAME_IDX = 2;
}
