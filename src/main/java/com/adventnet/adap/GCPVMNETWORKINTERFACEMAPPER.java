/*
 * Names the GCPVMNetworkInterfaceMapper table and its three columns, UNIQUE_ID, VM_ID and NIC_ID,
 * at positions 1 to 3; the private constructor keeps other classes from instantiating it.
 */
package com.adventnet.adap;

public final class GCPVMNETWORKINTERFACEMAPPER
{
    private GCPVMNETWORKINTERFACEMAPPER() 
    {
    }
        public static final String TABLE = "GCPVMNetworkInterfaceMapper";
        public static final String UNIQUE_ID = "UNIQUE_ID";
        public static final int UNIQUE_ID_IDX = 1;
        public static final String VM_ID = "VM_ID";
        public static final int VM_ID_IDX = 2;
        public static final String NIC_ID = "NIC_ID";
        public static final int NIC_ID_IDX = 3;

        
}
