/*
 * Holds the fixed name strings for the GCPDatasetPermissions table: the TABLE name and nine field
 * names, each paired with an _IDX int counting from 1 in declaration order. Other code can refer
 * to a field either by name string or by position, so both constants of a pair must stay in step.
 */
package com.adventnet.adap;

public final class GCPDATASETPERMISSIONS
{
    /**
     * Private and empty, so the class cannot be instantiated and serves only as a holder for its
     * static constants.
     */
    private GCPDATASETPERMISSIONS()
    {
    }
    public static final String TABLE ="GCPDatasetPermissions";
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String PERMISSION_ID = "PERMISSION_ID";
    public static final int PERMISSION_ID_IDX = 2;
    public static final String ACCOUNT_UID = "ACCOUNT_UID";
    public static final int ACCOUNT_UID_IDX = 3;
    public static final String TIME_MODIFIED = "TIME_MODIFIED";
    public static final int TIME_MODIFIED_IDX = 4;
    public static final String ACCESSROLE = "ACCESSROLE";
    public static final int ACCESSROLE_IDX = 5;
    public static final String SPECIALGROUP = "SPECIALGROUP";
    public static final int SPECIALGROUP_IDX = 6;
    public static final String USEREMAIL = "USEREMAIL";
    public static final int USEREMAIL_IDX = 7;
    public static final String IAMMEMBER = "IAMMEMBER";
    public static final int IAMMEMBER_IDX = 8;
    public static final String PROJECT_ID = "PROJECT_ID";
    public static final int PROJECT_ID_IDX = 9;
    
}
