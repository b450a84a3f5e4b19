/*
 * Names the GcpUrlMap table and its nine columns as constants, each column with a 1-based position
 * that rises by one in declaration order; the class is final and other classes cannot instantiate
 * it.
 */
package com.adventnet.adap;

public final class GCPURLMAP 
{
    
    private GCPURLMAP() {}
    
    public static final String TABLE = "GcpUrlMap";
    
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    
    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 2;
    
    public static final String FINGERPRINT = "FINGERPRINT";
    public static final int FINGERPRINT_IDX = 3;
    
    public static final String PROJECT_ID = "PROJECT_ID";
    public static final int PROJECT_ID_IDX = 4;
    
    public static final String REGION_NAME = "REGION_NAME";
    public static final int REGION_NAME_IDX = 5;
    
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 6;
    
    /**
     * DEFAULT_SERVICE takes position 7, so SELF_LINK is 8 here but 7 in GCPSSLPOLICIES, even
     * though the first six columns of both classes line up.
     */
    public static final String DEFAULT_SERVICE = "DEFAULT_SERVICE";
    public static final int DEFAULT_SERVICE_IDX = 7;
    
    public static final String SELF_LINK = "SELF_LINK";
    public static final int SELF_LINK_IDX = 8;
    
    public static final String CREATION_TIME = "CREATION_TIME";
    public static final int CREATION_TIME_IDX = 9;
    
}
