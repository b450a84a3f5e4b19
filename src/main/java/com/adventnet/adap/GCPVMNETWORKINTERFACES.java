/*
 * Names the GCPVMNetworkInterfaces table and its fourteen columns as constants, pairing each
 * column name with a 1-based position that rises by one in declaration order. The class is final
 * with a private constructor and is used only through its static members.
 */
package com.adventnet.adap;

public final class GCPVMNETWORKINTERFACES 
{

    private GCPVMNETWORKINTERFACES(){}

    public static final String TABLE = "GCPVMNetworkInterfaces";

    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;

    public static final String ACCOUNT_UID = "ACCOUNT_UID";
    public static final int ACCOUNT_UID_IDX = 2;

    public static final String TIME_MODIFIED = "TIME_MODIFIED";
    public static final int TIME_MODIFIED_IDX = 3;

    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 4;

    public static final String NETWORKIP = "NETWORKIP";
    public static final int NETWORKIP_IDX = 5;

    public static final String NETWORKIPV6 = "NETWORKIPV6";
    public static final int NETWORKIPV6_IDX = 6;

    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 7;

    public static final String PROJECT_ID = "PROJECT_ID";
    public static final int PROJECT_ID_IDX = 8;

    /**
     * The value is NICTYPE, with no underscore, while GCPVMACCESSCONFIGINFO uses NIC_TYPE, so the
     * two constants cannot be swapped when naming a column.
     */
    public static final String NICTYPE = "NICTYPE";
    public static final int NICTYPE_IDX = 9;
    
        public static final String STACK_TYPE = "STACK_TYPE";
    public static final int STACK_TYPE_IDX = 10;
    
    public static final String SUBNETLINK = "SUBNETLINK";
    public static final int SUBNETLINK_IDX = 11;
    
    public static final String  FINGERPRINT =  "FINGERPRINT";
    public static final int FINGERPRINT_IDX = 12;
    
    public static final String REGION_NAME = "REGION_NAME";
    public static final int REGION_NAME_IDX = 13;
    
    /**
     * VPCLINK at 14 is the last column, so its index equals the column count.
     */
    public static final String VPCLINK = "VPCLINK"; 
    public static final int VPCLINK_IDX = 14;
}
