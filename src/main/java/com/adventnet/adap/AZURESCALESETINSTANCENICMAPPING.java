/*
 * Names the AzureScaleSetInstanceNICMapping table: UNIQUE_ID at 1, then VM_ID at 2 and NIC_ID at
 * 3, the two ids each mapping row carries.
 */
package com.adventnet.adap;

public final class AZURESCALESETINSTANCENICMAPPING {
    
    private AZURESCALESETINSTANCENICMAPPING(){}

    public static final String TABLE = "AzureScaleSetInstanceNICMapping";
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String VM_ID = "VM_ID";
    public static final int VM_ID_IDX=2;
    public static final String NIC_ID="NIC_ID";
    public static final int NIC_ID_IDX=3;
}
