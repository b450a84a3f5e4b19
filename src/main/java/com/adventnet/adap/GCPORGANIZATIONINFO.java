/*
 * Gives the GCPOrganizationInfo table name and its eight column names, each paired with its
 * position counted from 1 in listing order, as compile-time constants.
 */
package com.adventnet.adap;

public final class GCPORGANIZATIONINFO
  {
    private GCPORGANIZATIONINFO(){}
    public static final String TABLE="GCPOrganizationInfo";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String RESOURCE_ID="RESOURCE_ID";
    public static final int RESOURCE_ID_IDX=2;
    public static final String RESOURCE_NAME="RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX=3;
    public static final String REGION="REGION";
    public static final int REGION_IDX=4;
    public static final String CREATION_TIME="CREATION_TIME";
    public static final int CREATION_TIME_IDX=5;
    public static final String LIFECYCLE_STATE="LIFECYCLE_STATE";
    public static final int LIFECYCLE_STATE_IDX=6;
    /**
     * DISPLAY_NAME at 7 is a separate column from RESOURCE_NAME at 3, and JSON_DATA at 8 is last.
     */
    public static final String DISPLAY_NAME="DISPLAY_NAME";
    public static final int DISPLAY_NAME_IDX=7;
    public static final String JSON_DATA="JSON_DATA";
    public static final int JSON_DATA_IDX=8;
  }
