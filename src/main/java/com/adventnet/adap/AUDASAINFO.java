/*
 * Names the AUDAsaInfo table and its four columns, each string constant followed by an int index
 * from 1 to 4, in a class that cannot be instantiated from outside.
 */
package com.adventnet.adap;

public final class AUDASAINFO
{
    private AUDASAINFO()
    {
    }

    public final static String TABLE = "AUDAsaInfo";
    public final static String ASA_INFO_ID = "ASA_INFO_ID";
    public final static int ASA_INFO_ID_IDX = 1;
    public final static String REPORT_NAME = "REPORT_NAME";
    public final static int REPORT_NAME_IDX = 2;
    public final static String DISPLAY_NAME = "DISPLAY_NAME";
    public final static int DISPLAY_NAME_IDX = 3;
    public final static String DESCRIPTION = "DESCRIPTION";
    public final static int DESCRIPTION_IDX = 4;

}
