/*
 * Names the AUDMultiCharts table and its thirteen columns as string constants. Each column name is
 * paired with an int index. The indices start at 1 and rise by one in declaration order, so
 * UNIQUE_ID is 1 and EMPTY_MESSAGE is 13. The class has no state or logic, so callers read the
 * constants directly.
 */
package com.adventnet.adap;

public final class AUDMULTICHARTS{
    /**
     * The private constructor stops instances from being created, since the class only carries
     * static constants.
     */
    private AUDMULTICHARTS(){
    }
    //AUDMultiCharts table
    public static final String TABLE = "AUDMultiCharts";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String CV_ID="CV_ID";
    public static final int CV_ID_IDX=2;
    public static final String TITLE="TITLE";
    public static final int TITLE_IDX=3;
    public static final String DESCRIPTION="DESCRIPTION";
    public static final int DESCRIPTION_IDX=4;
    public static final String GT_ID="GT_ID";
    public static final int GT_ID_IDX=5;
    public static final String CHART_TYPE="CHART_TYPE";
    public static final int CHART_TYPE_IDX=6;
    /**
     * SQL_CHART_STRING and MSSQL_CHART_STRING are separate columns at 7 and 8. A column inserted
     * anywhere mid-list would force every later _IDX value to be renumbered to keep the one-step
     * sequence.
     */
    public static final String SQL_CHART_STRING="SQL_CHART_STRING";
    public static final int SQL_CHART_STRING_IDX=7;
    public static final String MSSQL_CHART_STRING="MSSQL_CHART_STRING";
    public static final int MSSQL_CHART_STRING_IDX=8;
    public static final String CHART_TRANSFORMER="CHART_TRANSFORMER";
    public static final int CHART_TRANSFORMER_IDX=9;
    public static final String TABLE_CV_ID="TABLE_CV_ID";
    public static final int TABLE_CV_ID_IDX=10;
    public static final String PRIORITY_ID="PRIORITY_ID";
    public static final int PRIORITY_ID_IDX=11;
    public static final String SPAN_ID="SPAN_ID";
    public static final int SPAN_ID_IDX=12;
    public static final String EMPTY_MESSAGE="EMPTY_MESSAGE";
    public static final int EMPTY_MESSAGE_IDX=13;
 }
