/*
 * Names the GCPVPCNetworkPeerMapper table and its three columns, UNIQUE_ID, VPC_ID and PEERING_ID,
 * at positions 1 to 3; VPC_ID is at 2 here but at 3 in GCPVPCDNSMAPPER.
 */
package com.adventnet.adap;

public final class GCPVPCNETWORKPEERMAPPER 
{
   
    private GCPVPCNETWORKPEERMAPPER() {}
    
    public static final String TABLE = "GCPVPCNetworkPeerMapper";

    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    
    public static final String VPC_ID = "VPC_ID";
    public static final int VPC_ID_IDX = 2;
    
    public static final String PEERING_ID = "PEERING_ID";
    public static final int PEERING_ID_IDX = 3;
}
