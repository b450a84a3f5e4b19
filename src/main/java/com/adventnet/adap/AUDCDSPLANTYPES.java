/*
 * Names the AUDCDSPlanTypes table and its three columns, each string followed by an int index from
 * 1 to 3, with PLAN_ID first.
 */
package com.adventnet.adap;

public final class AUDCDSPLANTYPES {
private AUDCDSPLANTYPES()
{	
}
public final static String TABLE = "AUDCDSPlanTypes";
    	public final static String PLAN_ID = "PLAN_ID";
    public final static int PLAN_ID_IDX = 1;
    	public final static String PLAN_NAME = "PLAN_NAME";
    public final static int PLAN_NAME_IDX = 2;
    	public final static String PLAN_DISPLAY_NAME = "PLAN_DISPLAY_NAME";
    public final static int PLAN_DISPLAY_NAME_IDX = 3;
    
}
