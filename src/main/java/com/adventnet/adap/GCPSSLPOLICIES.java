/*
 * Names the GcpSslPolicies table and its thirteen columns, each as a name constant and a 1-based
 * position constant. The class is final with a private constructor, so its members are reached
 * only statically.
 */
package com.adventnet.adap;

public final class GCPSSLPOLICIES 
{
    private GCPSSLPOLICIES() {}
    
    /**
     * The table name mixes case differently from the class name, so code should take it from this
     * constant rather than build it from the class name.
     */
    public static final String TABLE = "GcpSslPolicies";

    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    
    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 2;
    
    public static final String FINGERPRINT  = "FINGERPRINT";
    public static final int FINGERPRINT_IDX = 3;
    
    public static final String PROJECT_ID = "PROJECT_ID";
    public static final int PROJECT_ID_IDX = 4;
    
    public static final String REGION_NAME = "REGION_NAME";
    public static final int REGION_NAME_IDX = 5;
    
    /**
     * RESOURCE_ID is at position 6 here, while GCPSQLINFO puts it at 3, so an index constant is
     * only valid with the class that declares it.
     */
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 6;
    
    public static final String SELF_LINK = "SELF_LINK";
    public static final int SELF_LINK_IDX = 7;
    
    public static final String URL_MAP_LINK = "URL_MAP_LINK";
    public static final int URL_MAP_LINK_IDX = 8;
    
    public static final String CREATION_TIME = "CREATION_TIME";
    public static final int CREATION_TIME_IDX = 9;
    
    public static final String PROFILE = "PROFILE";
    public static final int PROFILE_IDX = 10;
    
    public static final String MINTLSVERSION = "MINTLSVERSION";
    public static final int MINTLSVERSION_IDX = 11;
    
    public static final String IN_USED_BY = "IN_USED_BY";
    public static final int IN_USED_BY_IDX = 12;
    
   public static final String ENABLED_FEATURES = "ENABLED_FEATURES";
   public static final int ENABLED_FEATURES_IDX = 13;


    
    
}
