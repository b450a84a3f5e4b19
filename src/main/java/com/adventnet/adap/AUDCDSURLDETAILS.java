/*
 * Names the AUDCdsUrlDetails table and its six columns, pairing each column name with an int index
 * from 1 to 6 in declaration order. The private constructor allows only static use.
 */
package com.adventnet.adap;

public final class AUDCDSURLDETAILS {
private AUDCDSURLDETAILS()
{	
}
public final static String TABLE = "AUDCdsUrlDetails";
    	public final static String URL_ID = "URL_ID";
    public final static int URL_ID_IDX = 1;
    	public final static String URL_NAME = "URL_NAME";
    public final static int URL_NAME_IDX = 2;
    	public final static String PLAN_ID = "PLAN_ID";
    public final static int PLAN_ID_IDX = 3;
    	public final static String URL = "URL";
    public final static int URL_IDX = 4;
    	public final static String URL_API_TYPE = "URL_API_TYPE";
    public final static int URL_API_TYPE_IDX = 5;
    	public final static String FILTER = "FILTER";
    public final static int FILTER_IDX = 6;
    
}
