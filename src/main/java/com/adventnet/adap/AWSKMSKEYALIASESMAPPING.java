package com.adventnet.adap;

/**
 * Links an alias row, by its GEN_ID, to the ARN of a KMS key. The table has three columns,
 * numbered 1 to 3.
 */
public final class AWSKMSKEYALIASESMAPPING
{
    private AWSKMSKEYALIASESMAPPING(){}
    /**
    *TABLE name: AwsKMSKeyAliasesMapping
    *
    **/
    public static final String TABLE="AwsKMSKeyAliasesMapping" ;

    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1 ;

    /**
    *column name :GEN_ID
    *GEN_ID gen id<br>
    *gen id of that aws kms key aliases
    **/
    public static final String GEN_ID="GEN_ID";
    public static final int GEN_ID_IDX = 2 ;

    /**
    *column name :KEY_ARN
    *KEY_ARN string<br>
    *key_arn of this particular mapped alias
    **/
    public static final String KEY_ARN="KEY_ARN";
    public static final int KEY_ARN_IDX = 3 ;

}
