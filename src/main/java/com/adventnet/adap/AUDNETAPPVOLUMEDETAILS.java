/*
 * Holds the AUDNetappVolumeDetails table name and its four column names, indexed 1 to 4 in
 * declaration order, as static constants only.
 */
package com.adventnet.adap;

public final class AUDNETAPPVOLUMEDETAILS{
    private AUDNETAPPVOLUMEDETAILS(){
    }
    //  AUDNetappVolumeDetails
    public static final String TABLE = "AUDNetappVolumeDetails";
    public static final String VOLUME_ID="VOLUME_ID";
    public static final int VOLUME_ID_IDX=1;
    public static final String OBJECT_GUID="OBJECT_GUID";
    public static final int OBJECT_GUID_IDX=2;
    public static final String VOLUME_NAME="VOLUME_NAME";
    public static final int VOLUME_NAME_IDX=3;
    public static final String JUNCTION_PATH="JUNCTION_PATH";
    public static final int JUNCTION_PATH_IDX=4;
 }
