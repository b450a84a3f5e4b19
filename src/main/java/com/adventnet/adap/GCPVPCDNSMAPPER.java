/*
 * Names the GCPVPCDNSMapper table and its three columns at positions 1 to 3, with DNS_ID placed
 * before VPC_ID.
 */
package com.adventnet.adap;

public final class GCPVPCDNSMAPPER 
{
    
    private GCPVPCDNSMAPPER() {}
    
    public static final String TABLE = "GCPVPCDNSMapper";
    
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    
    public static final String DNS_ID = "DNS_ID";
    public static final int DNS_ID_IDX = 2;
    
    public static final String VPC_ID = "VPC_ID";
    public static final int VPC_ID_IDX = 3;
    
}
