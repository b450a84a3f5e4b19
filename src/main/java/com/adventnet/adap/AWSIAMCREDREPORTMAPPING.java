/*
 * Holds the AwsIAMCredReportMapping table name and three columns numbered 1 to 3, with USER_ARN at
 * 3 sharing its name with a column of AWSIAMATTACHEDUSERPOLICY.
 */
package com.adventnet.adap;

public final class AWSIAMCREDREPORTMAPPING
{
    private  AWSIAMCREDREPORTMAPPING(){}
    public static final String TABLE = "AwsIAMCredReportMapping";

    public static final String UNIQUE_ID = "UNIQUE_ID";

    public static final int UNIQUE_ID_IDX = 1;

    public static final String GEN_ID = "GEN_ID";

    public static final int GEN_ID_IDX = 2;

    public static final String USER_ARN = "USER_ARN";

    public static final int USER_ARN_IDX = 3;

}
