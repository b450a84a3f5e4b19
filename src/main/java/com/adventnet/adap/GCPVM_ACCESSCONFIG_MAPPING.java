/*
 * Names a three-column table whose name string matches the class name exactly, with UNIQUE_ID,
 * VM_ID and ACCESS_CONFIG_ID at positions 1 to 3.
 */
package com.adventnet.adap;

public final class GCPVM_ACCESSCONFIG_MAPPING 
{
    private GCPVM_ACCESSCONFIG_MAPPING(){}

    public static final String TABLE = "GCPVM_ACCESSCONFIG_MAPPING";

    public static final String UNIQUE_ID =	"UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;

    public static final String VM_ID = "VM_ID";
    public static final int VM_ID_IDX = 2;

    public static final String ACCESS_CONFIG_ID = "ACCESS_CONFIG_ID";
    public static final int ACCESS_CONFIG_ID_IDX = 3;
}
