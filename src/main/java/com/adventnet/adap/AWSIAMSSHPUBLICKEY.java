package com.adventnet.adap;

/**
 * Column constants for AwsIAMSSHPublicKey, positions 1 to 13. USER_ARN and USER_NAME are stored
 * here as well as in AwsIAMSSHUserMapping. That table's SSH_KEY_ID refers to this table's
 * RESOURCE_ID, according to its description.
 */
public final class AWSIAMSSHPUBLICKEY
{
    private AWSIAMSSHPUBLICKEY(){}
    /**
    *TABLE name: AwsIAMSSHPublicKey
    *
    **/
    public static final String TABLE="AwsIAMSSHPublicKey" ;

    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1 ;

    public static final String ACCOUNT_UID="ACCOUNT_UID";
    public static final int ACCOUNT_UID_IDX = 2 ;

    public static final String TIME_MODIFIED="TIME_MODIFIED";
    public static final int TIME_MODIFIED_IDX = 3 ;

    /**
    *column name :RESOURCE_NAME
    *RESOURCE_NAME string<br>
    *name of resource.
    **/
    public static final String RESOURCE_NAME="RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 4 ;

    /**
    *column name :RESOURCE_ID
    *RESOURCE_ID string<br>
    *identifier assigned to this particular resource.
    **/
    public static final String RESOURCE_ID="RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 5 ;

    public static final String GEN_ID="GEN_ID";
    public static final int GEN_ID_IDX = 6 ;

    public static final String USER_ARN="USER_ARN";
    public static final int USER_ARN_IDX = 7 ;

    public static final String USER_NAME="USER_NAME";
    public static final int USER_NAME_IDX = 8 ;

    /**
    *column name :STATUS
    *STATUS int<br>
    *status of this particular ssh key
    **/
    public static final String STATUS="STATUS";
    public static final int STATUS_IDX = 9 ;

    /**
    *column name :UPLOAD_DATE
    *UPLOAD_DATE date<br>
    *date of upload of this ssh key
    **/
    public static final String UPLOAD_DATE="UPLOAD_DATE";
    public static final int UPLOAD_DATE_IDX = 10 ;

    /**
    *column name :REGION_NAME
    *REGION_NAME string<br>
    *Region in which this particular resource resides
    **/
    public static final String REGION_NAME="REGION_NAME";
    /**
     * REGION_NAME comes before OWNER_ID here, the reverse of most sibling tables. Index this table
     * with this class's constants, not with an order shared across tables.
     */
    public static final int REGION_NAME_IDX = 11 ;

    /**
    *column name :OWNER_ID
    *OWNER_ID string<br>
    *resource owner id as represents AWS account id
    **/
    public static final String OWNER_ID="OWNER_ID";
    public static final int OWNER_ID_IDX = 12 ;

    /**
    *column name :JSON_DATA
    *JSON_DATA object<br>
    *data used to extract the details of this particular resource
    **/
    public static final String JSON_DATA="JSON_DATA";
    public static final int JSON_DATA_IDX = 13 ;

}
