/*
 * Names a table and pairs each of its eight columns with a position from 1 to 8 in declaration
 * order. It starts with URL_ID rather than with the UNIQUE_ID column that several other holders
 * put first.
 */
package com.adventnet.adap;

public final class ADAPREPORTURLCLICKS
{
    /**
     * Private constructor: the class only carries static constants and has no instances.
     */
    private ADAPREPORTURLCLICKS(){}
    public static final String TABLE= "ADAPReportURLClicks";
    public static final String URL_ID= "URL_ID";
    public static final int URL_ID_IDX= 1;
    public static final String FEATURE_ID= "FEATURE_ID";
    public static final int FEATURE_ID_IDX= 2;
    public static final String URL_STRING= "URL_STRING";
    public static final int URL_STRING_IDX= 3;
    public static final String PARAMETER_NAME= "PARAMETER_NAME";
    public static final int PARAMETER_NAME_IDX= 4;
    public static final String UVH_VALUE= "UVH_VALUE";
    public static final int UVH_VALUE_IDX= 5;
    public static final String NO_OF_CLICKS= "NO_OF_CLICKS";
    public static final int NO_OF_CLICKS_IDX= 6;
    public static final String TABLE_NAME= "TABLE_NAME";
    public static final int TABLE_NAME_IDX= 7;
    public static final String DISPLAY_NAME= "DISPLAY_NAME";
    public static final int DISPLAY_NAME_IDX= 8;
}
