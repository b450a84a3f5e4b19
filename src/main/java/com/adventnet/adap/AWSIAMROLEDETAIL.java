package com.adventnet.adap;

/**
 * Column constants for AwsIAMRoleDetail, positions 1 to 17. CONDITION, ACTION, EFFECT and
 * PRINCIPAL also exist in AwsIAMPolicyVersionDetails but at other positions. An _IDX from one
 * class must not be used against the other table.
 */
public final class AWSIAMROLEDETAIL
{
    private AWSIAMROLEDETAIL(){}
    /**
    *TABLE name: AwsIAMRoleDetail
    *
    **/
    public static final String TABLE="AwsIAMRoleDetail" ;

    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1 ;

    public static final String ACCOUNT_UID="ACCOUNT_UID";
    public static final int ACCOUNT_UID_IDX = 2 ;

    public static final String TIME_MODIFIED="TIME_MODIFIED";
    public static final int TIME_MODIFIED_IDX = 3 ;

    /**
    *column name :ROLE_NAME
    *ROLE_NAME string<br>
    *name of role
    **/
    public static final String ROLE_NAME="ROLE_NAME";
    public static final int ROLE_NAME_IDX = 4 ;

    /**
    *column name :RESOURCE_ID
    *RESOURCE_ID string<br>
    *resource id of this role
    **/
    public static final String RESOURCE_ID="RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 5 ;

    /**
    *column name :ROLE_ARN
    *ROLE_ARN string<br>
    *resource arn for this role
    **/
    public static final String ROLE_ARN="ROLE_ARN";
    public static final int ROLE_ARN_IDX = 6 ;

    /**
    *column name :CONDITION
    **/
    public static final String CONDITION="CONDITION";
    public static final int CONDITION_IDX = 7 ;

    /**
    *column name :ACTION
    **/
    public static final String ACTION="ACTION";
    public static final int ACTION_IDX = 8 ;

    /**
    *column name :EFFECT
    *EFFECT string<br>
    **/
    public static final String EFFECT="EFFECT";
    public static final int EFFECT_IDX = 9 ;

    /**
    *column name :PRINCIPAL
    *PRINCIPAL object<br>
    *service that the role can access
    **/
    public static final String PRINCIPAL="PRINCIPAL";
    public static final int PRINCIPAL_IDX = 10 ;

    /**
    *column name :LAST_USED_DATE
    *LAST_USED_DATE date<br>
    *date when the role is last used
    **/
    public static final String LAST_USED_DATE="LAST_USED_DATE";
    public static final int LAST_USED_DATE_IDX = 11 ;

    /**
    *column name :LAST_USED_REGION
    *LAST_USED_REGION string<br>
    *region where the role is last used
    **/
    public static final String LAST_USED_REGION="LAST_USED_REGION";
    public static final int LAST_USED_REGION_IDX = 12 ;

    /**
    *column name :CREATE_DATE
    *CREATE_DATE date<br>
    *date when the role is created
    **/
    public static final String CREATE_DATE="CREATE_DATE";
    public static final int CREATE_DATE_IDX = 13 ;

    /**
    *column name :OWNER_ID
    *OWNER_ID string<br>
    *resource owner id as represents AWS account id
    **/
    public static final String OWNER_ID="OWNER_ID";
    public static final int OWNER_ID_IDX = 14 ;

    /**
    *column name :REGION_NAME
    *REGION_NAME string<br>
    *AWS region of the resource
    **/
    public static final String REGION_NAME="REGION_NAME";
    public static final int REGION_NAME_IDX = 15 ;

    /**
     * This GEN_ID is the value that AwsIAMRoleDetailMapping.GEN_ID refers back to, according to
     * that column's description.
     */
    public static final String GEN_ID="GEN_ID";
    public static final int GEN_ID_IDX = 16 ;

    /**
    *column name :JSON_DATA
    *JSON_DATA object<br>
    *data from which the details has been extracted are stored for future traceback(if needed)
    **/
    public static final String JSON_DATA="JSON_DATA";
    public static final int JSON_DATA_IDX = 17 ;

}
