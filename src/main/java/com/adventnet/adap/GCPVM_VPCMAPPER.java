/*
 * Names the GCPVM_VPCMapper table and its three columns, UNIQUE_ID, VM_ID and VPC_ID, at positions
 * 1 to 3; other classes cannot instantiate it.
 */
package com.adventnet.adap;

public final class GCPVM_VPCMAPPER 
{
    private GCPVM_VPCMAPPER() 
    {
    }

    public static final String TABLE = "GCPVM_VPCMapper";

    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;

    public static final String VM_ID = "VM_ID";
    public static final int VM_ID_IDX = 2;

    public static final String VPC_ID = "VPC_ID";
    public static final int VPC_ID_IDX = 3;
}
