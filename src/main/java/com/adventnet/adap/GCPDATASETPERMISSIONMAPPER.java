/*
 * Holds the fixed name strings for the GCPDatasetPermissionMapper table: a TABLE name plus three
 * field names, each paired with an _IDX int giving its 1-based position.
 */
package com.adventnet.adap;

public final class GCPDATASETPERMISSIONMAPPER
{
    private GCPDATASETPERMISSIONMAPPER()
    {
    }
   
    public static final String TABLE ="GCPDatasetPermissionMapper";
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String DATASET_ID = "DATASET_ID";
    public static final int DATASET_ID_IDX = 2;
    public static final String PERMISSION_ID = "PERMISSION_ID";
    public static final int PERMISSION_ID_IDX = 3;

}
