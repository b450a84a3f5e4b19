/*
 * Names the AUDCDSConfiguration table and its eleven columns, pairing each column name string with
 * an int index from 1 to 11 in declaration order. The private constructor keeps the class a holder
 * of static constants.
 */
package com.adventnet.adap;

public final class AUDCDSCONFIGURATION {
private AUDCDSCONFIGURATION()
{	
}
public final static String TABLE = "AUDCDSConfiguration";
    	public final static String CDS_ID = "CDS_ID";
    public final static int CDS_ID_IDX = 1;
    	public final static String CDS_NAME = "CDS_NAME";
    public final static int CDS_NAME_IDX = 2;
    	/**
    	 * CDSTYPE_ID at 3 and PLAN_ID at 4 share their names with the index-1 columns of
    	 * AUDCDSTypes and AUDCDSPlanTypes.
    	 */
    	public final static String CDSTYPE_ID = "CDSTYPE_ID";
    public final static int CDSTYPE_ID_IDX = 3;
    	public final static String PLAN_ID = "PLAN_ID";
    public final static int PLAN_ID_IDX = 4;
    	public final static String USERNAME = "USERNAME";
    public final static int USERNAME_IDX = 5;
    	public final static String PASSWORD = "PASSWORD";
    public final static int PASSWORD_IDX = 6;
    	public final static String DOMAIN_NAMES = "DOMAIN_NAMES";
    public final static int DOMAIN_NAMES_IDX = 7;
    	public final static String SCHEDULE_ID = "SCHEDULE_ID";
    public final static int SCHEDULE_ID_IDX = 8;
    	public final static String STATUS = "STATUS";
    public final static int STATUS_IDX = 9;
    	public final static String TENANT_ID = "TENANT_ID";
    public final static int TENANT_ID_IDX = 10;
    	public final static String USER_COUNT = "USER_COUNT";
    public final static int USER_COUNT_IDX = 11;
    
}
