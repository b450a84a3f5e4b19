package com.adventnet.adap;

/**
 * Column constants for AwsKMSAliases, positions 1 to 10. TARGET_KEY_ID holds the targeted key's id
 * and KEY_ARN holds the key's ARN. AwsKMSKeyAliasesMapping pairs this table's GEN_ID with a
 * KEY_ARN.
 */
public final class AWSKMSALIASES
{
    private AWSKMSALIASES(){}
    /**
    *TABLE name: AwsKMSAliases
    *
    **/
    public static final String TABLE="AwsKMSAliases" ;

    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1 ;

    public static final String GEN_ID="GEN_ID";
    public static final int GEN_ID_IDX = 2 ;

    public static final String RESOURCE_ID="RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 3 ;

    public static final String RESOURCE_NAME="RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 4 ;

    /**
    *column name :TARGET_KEY_ID
    *TARGET_KEY_ID string<br>
    *id of key targetted by the alias
    **/
    public static final String TARGET_KEY_ID="TARGET_KEY_ID";
    public static final int TARGET_KEY_ID_IDX = 5 ;

    /**
    *column name :CREATION_TIME
    *CREATION_TIME date time<br>
    *time of creation of the alias.
    **/
    public static final String CREATION_TIME="CREATION_TIME";
    public static final int CREATION_TIME_IDX = 6 ;

    /**
    *column name :KEY_ARN
    *KEY_ARN string<br>
    *key arn of the key
    **/
    public static final String KEY_ARN="KEY_ARN";
    public static final int KEY_ARN_IDX = 7 ;

    /**
    *column name :REGION_NAME
    *REGION_NAME string<br>
    **/
    public static final String REGION_NAME="REGION_NAME";
    public static final int REGION_NAME_IDX = 8 ;

    /**
    *column name :OWNER_ID
    *OWNER_ID string<br>
    **/
    public static final String OWNER_ID="OWNER_ID";
    public static final int OWNER_ID_IDX = 9 ;

    /**
    *column name :JSON_DATA
    *JSON_DATA object<br>
    **/
    public static final String JSON_DATA="JSON_DATA";
    public static final int JSON_DATA_IDX = 10 ;

}
