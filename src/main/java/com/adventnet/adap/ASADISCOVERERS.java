/*
 * Constants for the AsaDiscoverers table: the TABLE string and five column names, each with a
 * 1-based _IDX position from 1 to 5.
 */
package com.adventnet.adap;

public final class ASADISCOVERERS
{
    private ASADISCOVERERS() {
    }
    
    public static final String TABLE = "AsaDiscoverers";
    
    public static final String DISCOVERER_ID = "DISCOVERER_ID";
    public static final int DISCOVERER_ID_IDX = 1;
    
    public static final String ACCOUNT_ID = "ACCOUNT_ID";
    public static final int ACCOUNT_ID_IDX = 2;
    
    public static final String CLOUD_PROVIDER_ID = "CLOUD_PROVIDER_ID";
    public static final int CLOUD_PROVIDER_ID_IDX = 3;
    
    /**
     * CLASS_PATH and IS_ENABLED are plain column-name strings here, and nothing in this class
     * fixes the type of the values stored in them.
     */
    public static final String CLASS_PATH = "CLASS_PATH";
    public static final int CLASS_PATH_IDX = 4;
    
    public static final String IS_ENABLED = "IS_ENABLED";
    public static final int IS_ENABLED_IDX = 5;
    
}
