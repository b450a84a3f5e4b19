/*
 * Names the AzureServerAdmin table and its eleven columns, each paired with an int index from 1 to
 * 11 in declaration order. The first five columns share the UNIQUE_ID, ACCOUNT_UID, TIME_MODIFIED,
 * RESOURCE_ID and RESOURCE_NAME layout of several sibling tables.
 */
package com.adventnet.adap;

public final class AZURESERVERADMIN
{
    private AZURESERVERADMIN(){}
 
    public static final String TABLE="AzureServerAdmin";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String ACCOUNT_UID="ACCOUNT_UID";
    public static final int ACCOUNT_UID_IDX=2;
    public static final String TIME_MODIFIED="TIME_MODIFIED";
    public static final int TIME_MODIFIED_IDX=3;
    public static final String RESOURCE_ID="RESOURCE_ID";
    public static final int RESOURCE_ID_IDX=4;
    public static final String RESOURCE_NAME="RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX=5;
    public static final String ADMIN_TYPE="ADMIN_TYPE";
    public static final int ADMIN_TYPE_IDX=6;
    /**
     * AD_ONLY_AUTH at 7 and TENANT_ID at 8 sit between ADMIN_TYPE at 6 and LOGIN at 9. SID follows
     * at 10 and JSON_DATA is last at 11.
     */
    public static final String AD_ONLY_AUTH = "AD_ONLY_AUTH";
    public static final int AD_ONLY_AUTH_IDX=7;
    public static final String TENANT_ID = "TENANT_ID";
    public static final int TENANT_ID_IDX=8;
    public static final String LOGIN="LOGIN";
    public static final int LOGIN_IDX=9;
    public static final String SID="SID";
    public static final int SID_IDX=10;
    public static final String JSON_DATA="JSON_DATA";
    public static final int JSON_DATA_IDX=11;

}
