package com.adventnet.adap;

/**
 * Column constants for AwsIAMRoles, positions 1 to 8. Here RESOURCE_ID holds the role ARN, while
 * AwsIAMRoleDetail keeps the ARN in a separate ROLE_ARN column.
 */
public final class AWSIAMROLES
{
    private AWSIAMROLES(){}
    /**
    *TABLE name: AwsIAMRoles
    *Used for storing the details of all available IAM roles
    *
    **/
    public static final String TABLE="AwsIAMRoles" ;

    /**
    *column name :UNIQUE_ID
    *UNIQUE_ID string<br>
    *Has been made deponent on the role name and the owner id of the Role. As role names and arn are unique , in order to get the unique id one can concatenate role_name and ownerid,which is the id here.
    **/
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1 ;

    /**
    *column name :RESOURCE_NAME
    *RESOURCE_NAME string<br>
    *name of the IAM role
    **/
    public static final String RESOURCE_NAME="RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 2 ;

    /**
    *column name :RESOURCE_ID
    *RESOURCE_ID object<br>
    *resource arn for this particular IAM role
    **/
    public static final String RESOURCE_ID="RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 3 ;

    /**
    *column name :GEN_ID
    *GEN_ID gen id<br>
    *unique id in this table
    **/
    public static final String GEN_ID="GEN_ID";
    /**
     * The table has two identifiers: UNIQUE_ID, built from names, and GEN_ID. Code joining to this
     * table must use the same one that the other side stores.
     */
    public static final int GEN_ID_IDX = 4 ;

    /**
    *column name :TAG_SET
    *TAG_SET string<br>
    **/
    public static final String TAG_SET="TAG_SET";
    public static final int TAG_SET_IDX = 5 ;

    /**
    *column name :OWNER_ID
    *OWNER_ID string<br>
    *AWS account Arn.
    **/
    public static final String OWNER_ID="OWNER_ID";
    public static final int OWNER_ID_IDX = 6 ;

    /**
    *column name :REGION_NAME
    *REGION_NAME string<br>
    *AWS region for the iam roles.
    **/
    public static final String REGION_NAME="REGION_NAME";
    public static final int REGION_NAME_IDX = 7 ;

    /**
    *column name :JSON_DATA
    *JSON_DATA object<br>
    *Data based upon which details has been scrapped are to be stored in this column.
    **/
    public static final String JSON_DATA="JSON_DATA";
    public static final int JSON_DATA_IDX = 8 ;

}
