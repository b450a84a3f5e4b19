/*
 * Constants for the AUDADUserServices table: the TABLE string and thirteen column names. Each
 * column name is paired with an _IDX int giving its 1-based position, numbered 1 to 13 in
 * declaration order without gaps.
 */
package com.adventnet.adap;

public final class AUDADUSERSERVICES
{
    /**
     * The only constructor is private, so the class cannot be instantiated from outside and serves
     * purely as a set of static names.
     */
    private AUDADUSERSERVICES() {
    }
    
    public static final String TABLE = "AUDADUserServices";
    
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    
    public static final String USERNAME = "USERNAME";
    public static final int USERNAME_IDX = 2;
    
    public static final String USERGUID = "USERGUID";
    public static final int USERGUID_IDX = 3;
    
    public static final String MACHINE_NAME = "MACHINE_NAME";
    public static final int MACHINE_NAME_IDX = 4;
    
    public static final String SERVICE_NAME = "SERVICE_NAME";
    public static final int SERVICE_NAME_IDX = 5;
    
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final int DISPLAY_NAME_IDX = 6;
    
    public static final String BINARY_PATH = "BINARY_PATH";
    public static final int BINARY_PATH_IDX = 7;
    
    public static final String START_TYPE = "START_TYPE";
    public static final int START_TYPE_IDX = 8;
    
    public static final String SERVICE_STATUS = "SERVICE_STATUS";
    public static final int SERVICE_STATUS_IDX = 9;
    
    public static final String ACCOUNT_TYPE = "ACCOUNT_TYPE";
    public static final int ACCOUNT_TYPE_IDX = 10;

   public static final String OBJECT_GUID = "OBJECT_GUID";
    public static final int OBJECT_GUID_IDX = 11;
    
    /**
     * DOMAIN_NAME and USER_DOMAIN_NAME are distinct columns at positions 12 and 13. DOMAIN_NAME
     * also names a column in AUDAFSSTORAGEACCCONFIG, where it is at position 6.
     */
    public static final String DOMAIN_NAME = "DOMAIN_NAME";
    public static final int DOMAIN_NAME_IDX = 12;
    
    public static final String USER_DOMAIN_NAME = "USER_DOMAIN_NAME";
    public static final int USER_DOMAIN_NAME_IDX = 13;
    
}
