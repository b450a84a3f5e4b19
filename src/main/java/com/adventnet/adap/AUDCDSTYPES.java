/*
 * Names the AUDCDSTypes table and its five columns, each string constant followed by an int index
 * from 1 to 5 in declaration order.
 */
package com.adventnet.adap;

public final class AUDCDSTYPES
{
    private AUDCDSTYPES()
    {
    }

     	public final static String TABLE = "AUDCDSTypes";
    	public final static String CDSTYPE_ID = "CDSTYPE_ID";
    public final static int CDSTYPE_ID_IDX = 1;
    	public final static String CDS_NAME = "CDS_NAME";
    public final static int CDS_NAME_IDX = 2;
    	public final static String CDS_LOGIN_TYPE = "CDS_LOGIN_TYPE";
    public final static int CDS_LOGIN_TYPE_IDX = 3;
    	public final static String CDS_LOGIN_URL = "CDS_LOGIN_URL";
    public final static int CDS_LOGIN_URL_IDX = 4;
    	/**
    	 * PLAN_ID, at 5, uses the same name as the first column of AUDCDSPlanTypes.
    	 */
    	public final static String PLAN_ID = "PLAN_ID";
    public final static int PLAN_ID_IDX = 5;
    

 
}
