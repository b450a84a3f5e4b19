/*
 * Names the AUDReportParams table and its three columns, PARAM_ID, PARAM_NAME and PARAM_VALUE,
 * indexed 1 to 3 in that order.
 */
package com.adventnet.adap;

public final class AUDREPORTPARAMS{
    private AUDREPORTPARAMS(){
    }
    //AUDReportParams
    public static final String TABLE = "AUDReportParams";
    public static final String PARAM_ID="PARAM_ID";
    public static final int PARAM_ID_IDX=1;
    public static final String PARAM_NAME="PARAM_NAME";
    public static final int PARAM_NAME_IDX=2;
    public static final String PARAM_VALUE="PARAM_VALUE";
    public static final int PARAM_VALUE_IDX=3;
 }
