/*
 * Names the GCPVMAccessConfigInfo table and its seventeen columns as constants, pairing each
 * column name with a 1-based position. The class is final and its constructor private, so it
 * serves only as a static holder. ACCOUNT_UID, TIME_MODIFIED and RESOURCE_ID sit at positions 2 to
 * 4, the same layout that GCPVMMETADATAINFO and GCPVMNETWORKINTERFACES use.
 */
package com.adventnet.adap;

public final class GCPVMACCESSCONFIGINFO 
{
    private GCPVMACCESSCONFIGINFO(){}

    public static final String TABLE = "GCPVMAccessConfigInfo";

    public static final String UNIQUE_ID =	"UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;

    public static final String ACCOUNT_UID = "ACCOUNT_UID";
    public static final int ACCOUNT_UID_IDX = 2;

    public static final String TIME_MODIFIED = "TIME_MODIFIED";
    public static final int TIME_MODIFIED_IDX = 3;

    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 4;

    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 5;

    public static final String NIC_TYPE = "NIC_TYPE";
    public static final int NIC_TYPE_IDX = 6;

    public static final String NAC_NAME =	"NAC_NAME";
    public static final int NAC_NAME_IDX = 7;

    public static final String NAT_IP = "NAT_IP";
    public static final int NAT_IP_IDX = 8;
    
    public static final String NETWORKTIER =	"NETWORKTIER";
    public static final int NETWORKTIER_IDX = 9;
    
    public static final String EXTERNALIPV6 =	"EXTERNALIPV6";
    public static final int EXTERNALIPV6_IDX = 10;

    public static final String EXTERNALIPV6LEN =	"EXTERNALIPV6LEN";
    public static final int EXTERNALIPV6LEN_IDX = 11;
    
    public static final String PUBLICPTR = "PUBLICPTR";
    public static final int PUBLICPTR_IDX = 12;

    public static final String PTRDOMAINNAME = "PTRDOMAINNAME";
    public static final int PTRDOMAINNAME_IDX = 13;

    /**
     * REGION_NAME and PROJECT_ID come near the end, at 14 and 15, whereas GCPVMINSTANCEINFO puts
     * PROJECT_ID at 4 and REGION_NAME at 7.
     */
    public static final String REGION_NAME =	"REGION_NAME";
    public static final int REGION_NAME_IDX = 14;
    public static final String PROJECT_ID = "PROJECT_ID";
    public static final int PROJECT_ID_IDX = 15;

    public static final String SECURITY_POLICY = "SECURITY_POLICY";
    public static final int SECURITY_POLICY_IDX = 16;

    /**
     * IS_IPV6_ACCESS_CONFIGS at 17 is the last column, so its index equals the column count.
     */
    public static final String IS_IPV6_ACCESS_CONFIGS = "IS_IPV6_ACCESS_CONFIGS";
    public static final int IS_IPV6_ACCESS_CONFIGS_IDX = 17;

}
