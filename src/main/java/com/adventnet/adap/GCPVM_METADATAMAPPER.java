/*
 * Names the GCPVM_MetaDataMapper table and its three columns, UNIQUE_ID, VM_ID and METADATA_ID, at
 * positions 1 to 3; other classes cannot instantiate it.
 */
package com.adventnet.adap;

public final class GCPVM_METADATAMAPPER 
{
    private GCPVM_METADATAMAPPER() {}
    
    public static final String TABLE = "GCPVM_MetaDataMapper";
    
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    
    public static final String VM_ID = "VM_ID";
    public static final int VM_ID_IDX = 2;
    
    public static final String METADATA_ID = "METADATA_ID";
    public static final int METADATA_ID_IDX = 3;
}
