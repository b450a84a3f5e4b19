/*
 * Names the AUDNonSecurityLogDetails table and its six columns, each paired with an index from 1
 * to 6 in declaration order.
 */
package com.adventnet.adap;

public final class AUDNONSECURITYLOGDETAILS{
    private AUDNONSECURITYLOGDETAILS(){
    }
    //AUDNonSecurityLogDetails
    public static final String TABLE = "AUDNonSecurityLogDetails";
    public static final String LOG_FILE_ID="LOG_FILE_ID";
    public static final int LOG_FILE_ID_IDX=1;
    public static final String LOG_FILE_NAME="LOG_FILE_NAME";
    public static final int LOG_FILE_NAME_IDX=2;
    public static final String LOG_FILE_DISPLAYNAME="LOG_FILE_DISPLAYNAME";
    public static final int LOG_FILE_DISPLAYNAME_IDX=3;
    /**
     * DLL_NAME, CLASS_NAME and METHOD_NAME fill the last three positions, 4, 5 and 6.
     */
    public static final String DLL_NAME="DLL_NAME";
    public static final int DLL_NAME_IDX=4;
    public static final String CLASS_NAME="CLASS_NAME";
    public static final int CLASS_NAME_IDX=5;
    public static final String METHOD_NAME="METHOD_NAME";
    public static final int METHOD_NAME_IDX=6;
 }
