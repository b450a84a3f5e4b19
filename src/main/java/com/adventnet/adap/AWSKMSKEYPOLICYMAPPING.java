/*
 * Holds the AwsKMSKeyPolicyMapping table name and three column names with 1-based indexes, laid
 * out exactly like AwsKMSKeyGrantMapping.
 */
package com.adventnet.adap;

public final class AWSKMSKEYPOLICYMAPPING
{
    private AWSKMSKEYPOLICYMAPPING(){}
    /**
    *TABLE name: AwsKMSKeyPolicyMapping
    *
    **/
    public static final String TABLE="AwsKMSKeyPolicyMapping" ;

    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1 ;

    /**
     * GEN_ID at 2 and KEY_ARN at 3 mirror the grant and alias mapping tables.
     */
    public static final String GEN_ID="GEN_ID";
    public static final int GEN_ID_IDX = 2 ;

    public static final String KEY_ARN="KEY_ARN";
    public static final int KEY_ARN_IDX = 3 ;

}
