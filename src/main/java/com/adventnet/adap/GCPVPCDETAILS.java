/*
 * Names the GCPVPCDetails table and its ten columns as constants, each column name paired with a
 * 1-based position; the class is final and its constructor private, so it is used only statically.
 */
package com.adventnet.adap;

public final class GCPVPCDETAILS 
{
    
    private GCPVPCDETAILS() {}
    
    public static final String TABLE = "GCPVPCDetails";
    
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    
    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 2;
    
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 3;
    
    /**
     * VPC_ID is a column of its own at 4, separate from UNIQUE_ID at 1 and RESOURCE_ID at 3.
     */
    public static final String VPC_ID = "VPC_ID";
    public static final int VPC_ID_IDX = 4;
    
    public static final String ROUTE_MODE = "ROUTE_MODE";
    public static final int ROUTE_MODE_IDX = 5;
    
    public static final String MTU = "MTU";
    public static final int MTU_IDX = 6;
    
    public static final String AUTOCREATED_SUBNET = "AUTOCREATED_SUBNET";
    public static final int AUTOCREATED_SUBNET_IDX = 7;
    
    public static final String POLICY_ORDER = "POLICY_ORDER";
    public static final int POLICY_ORDER_IDX = 8;
    
    public static final String REGION_NAME = "REGION_NAME";
    public static final int REGION_NAME_IDX = 9;
    
    /**
     * PROJECT_ID at 10 is the last column, so its index equals the column count.
     */
    public static final String PROJECT_ID = "PROJECT_ID";
    public static final int PROJECT_ID_IDX = 10;
    
}
