/*
 * Names the GCPVMMetaDataInfo table and its six columns, each a name constant with a 1-based
 * position; the class is final and other classes cannot instantiate it.
 */
package com.adventnet.adap;

public final class GCPVMMETADATAINFO {

     private GCPVMMETADATAINFO() {}
    public static final String TABLE =	"GCPVMMetaDataInfo";
    public static final String UNIQUE_ID =	"UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String ACCOUNT_UID = "ACCOUNT_UID";
    public static final int ACCOUNT_UID_IDX = 2;
    public static final String TIME_MODIFIED = "TIME_MODIFIED";
    public static final int TIME_MODIFIED_IDX = 3;
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 4;
    /**
     * METADATA_KEY and METADATA_VALUE occupy positions 5 and 6, after the three columns laid out
     * as in GCPVMACCESSCONFIGINFO and GCPVMNETWORKINTERFACES.
     */
    public static final String METADATA_KEY = "METADATA_KEY";
    public static final int METADATA_KEY_IDX = 5;
    public static final String METADATA_VALUE = "METADATA_VALUE";
    public static final int METADATA_VALUE_IDX = 6;
    
}
