/*
 * Gives the name of one table and, for each of its eight columns, a name constant with a 1-based
 * position, numbered in declaration order from UNIQUE_ID at 1 to PPM_STATUS at 8.
 */
package com.adventnet.adap;

public final class ADAPPPMINSTALLATIONDETAILS
{
    /**
     * Private so the class is never instantiated; its fields are read statically.
     */
    private ADAPPPMINSTALLATIONDETAILS(){}
    public static final String TABLE= "ADAPPPMInstallationDetails";
    public static final String UNIQUE_ID= "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX= 1;
    public static final String PPM_NAME= "PPM_NAME";
    public static final int PPM_NAME_IDX= 2;
    public static final String BASE_BUILD_NUMBER= "BASE_BUILD_NUMBER";
    public static final int BASE_BUILD_NUMBER_IDX= 3;
    public static final String PPM_BUILD_NUMBER= "PPM_BUILD_NUMBER";
    public static final int PPM_BUILD_NUMBER_IDX= 4;
    public static final String APPLIED_TIME= "APPLIED_TIME";
    public static final int APPLIED_TIME_IDX= 5;
    public static final String DB_NAME= "DB_NAME";
    public static final int DB_NAME_IDX= 6;
    public static final String DB_VERSION= "DB_VERSION";
    public static final int DB_VERSION_IDX= 7;
    public static final String PPM_STATUS= "PPM_STATUS";
    public static final int PPM_STATUS_IDX= 8;
}
