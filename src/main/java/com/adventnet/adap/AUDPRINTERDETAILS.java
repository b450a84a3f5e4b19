/*
 * Names the AudPrinterDetails table and its nine columns, pairing each name string with an index
 * from 1 to 9 in declaration order. The table string's casing, "AudPrinterDetails", differs from
 * the class name and from the "AUD" prefix most sibling tables use, so it must be matched exactly.
 */
package com.adventnet.adap;

public final class AUDPRINTERDETAILS{
    private AUDPRINTERDETAILS(){
    }
    //AudPrinterDetails
    public static final String TABLE = "AudPrinterDetails";
    public static final String PRINTER_ID="PRINTER_ID";
    public static final int PRINTER_ID_IDX=1;
    public static final String OBJECT_GUID="OBJECT_GUID";
    public static final int OBJECT_GUID_IDX=2;
    public static final String PRINTER_NAME="PRINTER_NAME";
    public static final int PRINTER_NAME_IDX=3;
    public static final String PORT_NAME="PORT_NAME";
    public static final int PORT_NAME_IDX=4;
    public static final String IS_SHARED="IS_SHARED";
    public static final int IS_SHARED_IDX=5;
    public static final String IS_ENABLED="IS_ENABLED";
    public static final int IS_ENABLED_IDX=6;
    public static final String MESSAGE="MESSAGE";
    public static final int MESSAGE_IDX=7;
    public static final String MODIFIED_TIME="MODIFIED_TIME";
    public static final int MODIFIED_TIME_IDX=8;
    public static final String EVENT_FETCH_MODE="EVENT_FETCH_MODE";
    public static final int EVENT_FETCH_MODE_IDX=9;
 }
