package com.adventnet.adap;

/**
 * Column constants for AwsIAMUsers, positions 1 to 9. GEN_ID is at position 3 and RESOURCE_ID at
 * position 6, whereas in AwsIAMRoles RESOURCE_ID comes before GEN_ID.
 */
public final class AWSIAMUSERS
{
    private AWSIAMUSERS(){}
    /**
    *TABLE name: AwsIAMUsers
    *Used for storing the details of all available IAM users
    *
    **/
    public static final String TABLE="AwsIAMUsers" ;

    /**
    *column name :UNIQUE_ID
    *UNIQUE_ID string<br>
    *Has been made dependent on the user name and the owner id of the user. As user names and arn are unique , in order to get the unique id one can concatenate user name and ownerid,which is the id here.
    **/
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1 ;

    /**
    *column name :RESOURCE_NAME
    *RESOURCE_NAME string<br>
    *name of the IAM user
    **/
    public static final String RESOURCE_NAME="RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 2 ;

    public static final String GEN_ID="GEN_ID";
    public static final int GEN_ID_IDX = 3 ;

    /**
    *column name :PASSWORD_LASTUSED
    *PASSWORD_LASTUSED date<br>
    *Last used date of the password for this user
    **/
    public static final String PASSWORD_LASTUSED="PASSWORD_LASTUSED";
    public static final int PASSWORD_LASTUSED_IDX = 4 ;

    /**
    *column name :TAG_SET
    *TAG_SET tags<br>
    *Tags associated with this user
    **/
    public static final String TAG_SET="TAG_SET";
    public static final int TAG_SET_IDX = 5 ;

    public static final String RESOURCE_ID="RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 6 ;

    /**
    *column name :OWNER_ID
    *OWNER_ID string<br>
    *AWS account Arn.
    **/
    public static final String OWNER_ID="OWNER_ID";
    public static final int OWNER_ID_IDX = 7 ;

    /**
    *column name :JSON_DATA
    *JSON_DATA object<br>
    *Data based upon which details has been scrapped are to be stored in this column.
    **/
    public static final String JSON_DATA="JSON_DATA";
    public static final int JSON_DATA_IDX = 8 ;

    /**
    *column name :REGION_NAME
    *REGION_NAME string<br>
    *AWS region.
    **/
    public static final String REGION_NAME="REGION_NAME";
    /**
     * REGION_NAME is the last column, at position 9, after JSON_DATA, while JSON_DATA ends most
     * sibling tables. Here JSON_DATA_IDX is not the column count.
     */
    public static final int REGION_NAME_IDX = 9 ;

}
