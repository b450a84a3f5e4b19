/*
 * Names the AwsKMSKeyPolicy table and its sixteen columns, each a string constant with a matching
 * 1-based _IDX constant numbered in declaration order. Columns for statement parts, SID through
 * PRINCIPAL, sit beside KEY_ARN, POLICY_ID and the whole DOCUMENT.
 */
package com.adventnet.adap;

public final class AWSKMSKEYPOLICY
{
    /**
     * Private constructor keeps this constant holder from being instantiated.
     */
    private AWSKMSKEYPOLICY(){}
    /**
    *TABLE name: AwsKMSKeyPolicy
    *
    **/
    public static final String TABLE="AwsKMSKeyPolicy" ;

    /**
     * UNIQUE_ID, ACCOUNT_UID and TIME_MODIFIED take indexes 1 to 3, the same leading trio as
     * AwsIAMPolicyVersionDetails and AwsIAMSSHPublicKey.
     */
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1 ;

    public static final String ACCOUNT_UID="ACCOUNT_UID";
    public static final int ACCOUNT_UID_IDX = 2 ;

    public static final String TIME_MODIFIED="TIME_MODIFIED";
    public static final int TIME_MODIFIED_IDX = 3 ;

    public static final String KEY_ARN="KEY_ARN";
    public static final int KEY_ARN_IDX = 4 ;

    public static final String POLICY_ID="POLICY_ID";
    public static final int POLICY_ID_IDX = 5 ;

    /**
     * SID through PRINCIPAL run from index 6 to 11, with DOCUMENT following at 12.
     */
    public static final String SID="SID";
    public static final int SID_IDX = 6 ;

    public static final String EFFECT="EFFECT";
    public static final int EFFECT_IDX = 7 ;

    public static final String ACTION="ACTION";
    public static final int ACTION_IDX = 8 ;

    public static final String RESOURCE="RESOURCE";
    public static final int RESOURCE_IDX = 9 ;

    public static final String CONDITION="CONDITION";
    public static final int CONDITION_IDX = 10 ;

    public static final String PRINCIPAL="PRINCIPAL";
    public static final int PRINCIPAL_IDX = 11 ;

    public static final String DOCUMENT="DOCUMENT";
    public static final int DOCUMENT_IDX = 12 ;

    public static final String OWNER_ID="OWNER_ID";
    public static final int OWNER_ID_IDX = 13 ;

    public static final String REGION_NAME="REGION_NAME";
    public static final int REGION_NAME_IDX = 14 ;

    /**
     * GEN_ID is index 15 here, after REGION_NAME, whereas the KMS mapping tables put it at index
     * 2.
     */
    public static final String GEN_ID="GEN_ID";
    public static final int GEN_ID_IDX = 15 ;

    /**
    *column name :JSON_DATA
    *JSON_DATA object<br>
    *data used to extract the details of this particular resource
    **/
    public static final String JSON_DATA="JSON_DATA";
    /**
     * Index 16 is the last and equals the column count, so a column appended after it would take
     * 17.
     */
    public static final int JSON_DATA_IDX = 16 ;

}
