package com.adventnet.adap;

/**
 * Constants for the GCPVPCPeerNetworkMapper table, with positions 1 to 3. PEERING_ID and VPC_ID
 * are plain column names here; nothing in this class ties them to another table.
 */
public final class GCPVPCPEERNETWORKMAPPER
{
    /**
     * Private so the constant holder is never instantiated.
     */
    private GCPVPCPEERNETWORKMAPPER()
    {
    }

    public static final String TABLE = "GCPVPCPeerNetworkMapper";

    /**         column name          */
    public static final String UNIQUE_ID = "UNIQUE_ID";

    /**        index position of column UNIQUE_ID       */
    public static final int UNIQUE_ID_IDX = 1;

    /**         column name          */
    public static final String PEERING_ID = "PEERING_ID";

    /**        index position of column PEERING_ID       */
    public static final int PEERING_ID_IDX = 2;

    /**         column name          */
    public static final String VPC_ID = "VPC_ID";

    /**        index position of column VPC_ID       */
    public static final int VPC_ID_IDX = 3;
}
