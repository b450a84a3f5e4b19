/*
 * Names the AUDAmazonServerDetails table and its ten columns, pairing each column name string with
 * an int index from 1 to 10 in declaration order. The class cannot be instantiated from outside
 * and only exposes static constants.
 */
package com.adventnet.adap;

public final class AUDAMAZONSERVERDETAILS
{
    private AUDAMAZONSERVERDETAILS()
    {
    }

    public final static String TABLE ="AUDAmazonServerDetails";
    public final static String SERVER_ID ="SERVER_ID";
    public final static int SERVER_ID_IDX =1;
    public final static String DOMAIN_NAME ="DOMAIN_NAME";
    public final static int DOMAIN_NAME_IDX =2;
    public final static String DNS_NAME ="DNS_NAME";
    public final static int DNS_NAME_IDX =3;
    public final static String FILESYSTEM_NAME ="FILESYSTEM_NAME";
    public final static int FILESYSTEM_NAME_IDX =4;
    public final static String OBJECT_GUID ="OBJECT_GUID";
    public final static int OBJECT_GUID_IDX =5;
    public final static String ACCESS_KEYID ="ACCESS_KEYID";
    public final static int ACCESS_KEYID_IDX =6;
    /**
     * Only the column name is held here, and the constant carries no stored value of its own.
     */
    public final static String SECRET_ACCESS_KEY ="SECRET_ACCESS_KEY";
    public final static int SECRET_ACCESS_KEY_IDX =7;
    public final static String REGION="REGION";
    public final static int REGION_IDX =8;

    public final static String AUDITLOG_DESTINATION ="AUDITLOG_DESTINATION";
    public final static int AUDITLOG_DESTINATION_IDX =9;
    public final static String SELF_MANAGED_AD_SELECTED = "SELF_MANAGED_AD_SELECTED";
    /**
     * SELF_MANAGED_AD_SELECTED ends the sequence at 10, the column count.
     */
    public final static int SELF_MANAGED_AD_SELECTED_IDX = 10;
}
