/*
 * Constants for the AUDAgentInstaller table: the TABLE string and five column names. Each column
 * name is paired with an _IDX int giving its 1-based position, 1 to 5 in declaration order.
 */
package com.adventnet.adap;

public final class AUDAGENTINSTALLER
{
    private AUDAGENTINSTALLER() {
    }
    
    public static final String TABLE = "AUDAgentInstaller";
    
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    
    public static final String CLASS_NAME = "CLASS_NAME";
    public static final int CLASS_NAME_IDX = 2;
    
    public static final String INSTALLER_NAME = "INSTALLER_NAME";
    public static final int INSTALLER_NAME_IDX = 3;
    
    public static final String PRIORITY_ID = "PRIORITY_ID";
    public static final int PRIORITY_ID_IDX = 4;
    
    /**
     * IS_ENABLED shares its column name with ASADISCOVERERS, where it is also at position 5, and
     * with ASAPOLICY, where it is at position 10.
     */
    public static final String IS_ENABLED = "IS_ENABLED";
    public static final int IS_ENABLED_IDX = 5;
    
}
