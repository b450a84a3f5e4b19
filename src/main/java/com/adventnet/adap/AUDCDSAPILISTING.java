/*
 * Names the AUDCDSAPIListing table and its eight columns, each string constant followed by an int
 * index from 1 to 8 in declaration order. The class has only a private constructor.
 */
package com.adventnet.adap;

public final class AUDCDSAPILISTING {
private AUDCDSAPILISTING()
{	
}
public final static String TABLE = "AUDCDSAPIListing";
    	public final static String UNIQUE_ID = "UNIQUE_ID";
    public final static int UNIQUE_ID_IDX = 1;
    	public final static String API_ID = "API_ID";
    public final static int API_ID_IDX = 2;
    	/**
    	 * CDSTYPE_ID and PLAN_ID use the same column names that appear in the AUDCDSTypes and
    	 * AUDCDSPlanTypes constant classes.
    	 */
    	public final static String CDSTYPE_ID = "CDSTYPE_ID";
    public final static int CDSTYPE_ID_IDX = 3;
    	public final static String API_NAME = "API_NAME";
    public final static int API_NAME_IDX = 4;
    	public final static String API_DESCRIPTION = "API_DESCRIPTION";
    public final static int API_DESCRIPTION_IDX = 5;
    	public final static String API_URL = "API_URL";
    public final static int API_URL_IDX = 6;
    	public final static String API_FILTER = "API_FILTER";
    public final static int API_FILTER_IDX = 7;
    	public final static String PLAN_ID = "PLAN_ID";
    public final static int PLAN_ID_IDX = 8;
    
}
