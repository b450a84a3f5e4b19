package com.adventnet.adap;

/**
 * Holds only the table name and column constants of AwsIAMPolicyVersionDetails. Each column has a
 * name string equal to the constant's name and an _IDX position counted from 1. The positions run
 * from 1 to 23 with no gaps.
 */
public final class AWSIAMPOLICYVERSIONDETAILS
{
    /**
     * The private constructor keeps this constant holder from being instantiated.
     */
    private AWSIAMPOLICYVERSIONDETAILS(){}
    /**
    *TABLE name: AwsIAMPolicyVersionDetails
    *Used for storing the details of all available version related details of all IAM policies
    *
    **/
    public static final String TABLE="AwsIAMPolicyVersionDetails" ;

    /**
     * UNIQUE_ID, ACCOUNT_UID and TIME_MODIFIED take positions 1 to 3 here, as they also do in
     * AwsIAMRoleDetail, AwsIAMSSHPublicKey and AwsKMSKeyPolicy.
     */
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1 ;

    public static final String ACCOUNT_UID="ACCOUNT_UID";
    public static final int ACCOUNT_UID_IDX = 2 ;

    public static final String TIME_MODIFIED="TIME_MODIFIED";
    public static final int TIME_MODIFIED_IDX = 3 ;

    /**
    *column name :POLICY_NAME
    *POLICY_NAME string<br>
    *Name of the policy
    **/
    public static final String POLICY_NAME="POLICY_NAME";
    /**
     * Inserting or removing a column shifts every later _IDX by one. Any code that reads this
     * table by position must change with it.
     */
    public static final int POLICY_NAME_IDX = 4 ;

    /**
    *column name :RESOURCE_ID
    *RESOURCE_ID string<br>
    *resource id assigned by managedengine for this particular IAM Policy
    **/
    public static final String RESOURCE_ID="RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 5 ;

    /**
    *column name :POLICY_ARN
    *POLICY_ARN string<br>
    *resource arn for this policy
    **/
    public static final String POLICY_ARN="POLICY_ARN";
    public static final int POLICY_ARN_IDX = 6 ;

    /**
    *column name :IS_ATTACHABLE
    *IS_ATTACHABLE string<br>
    *describes if this particular policy can be attached to any user/role/group or not
    **/
    public static final String IS_ATTACHABLE="IS_ATTACHABLE";
    public static final int IS_ATTACHABLE_IDX = 7 ;

    /**
    *column name :ATTACHMENT_COUNT
    *ATTACHMENT_COUNT int<br>
    *describes no of entity this policy is attached to
    **/
    public static final String ATTACHMENT_COUNT="ATTACHMENT_COUNT";
    public static final int ATTACHMENT_COUNT_IDX = 8 ;

    /**
    *column name :DEFAULT_VERSION_ID
    *DEFAULT_VERSION_ID string<br>
    *version of policy adopted by default
    **/
    public static final String DEFAULT_VERSION_ID="DEFAULT_VERSION_ID";
    public static final int DEFAULT_VERSION_ID_IDX = 9 ;

    /**
    *column name :PERMISSION_BOUNDARY_USAGE
    *PERMISSION_BOUNDARY_USAGE string<br>
    *permission boundry usage statement(dictionary)
    **/
    public static final String PERMISSION_BOUNDARY_USAGE="PERMISSION_BOUNDARY_USAGE";
    public static final int PERMISSION_BOUNDARY_USAGE_IDX = 10 ;

    /**
    *column name :SID
    *SID string<br>
    *policy statement id(optional statement)
    **/
    public static final String SID="SID";
    public static final int SID_IDX = 11 ;

    /**
    *column name :EFFECT
    *EFFECT string<br>
    *IAM policy effect(allow/deny access)
    **/
    public static final String EFFECT="EFFECT";
    public static final int EFFECT_IDX = 12 ;

    /**
    *column name :ACTION
    *ACTION string<br>
    *Policy description action 
    **/
    public static final String ACTION="ACTION";
    public static final int ACTION_IDX = 13 ;

    /**
    *column name :RESOURCE
    *RESOURCE string<br>
    *user instance id of the servers to which the policy apply
    **/
    public static final String RESOURCE="RESOURCE";
    public static final int RESOURCE_IDX = 14 ;

    /**
    *column name :CONDITION
    *CONDITION string<br>
    *Formal condition for policy statement assignment
    **/
    public static final String CONDITION="CONDITION";
    public static final int CONDITION_IDX = 15 ;

    /**
    *column name :PRINCIPAL
    *PRINCIPAL string<br>
    *Principal user of this policy
    **/
    public static final String PRINCIPAL="PRINCIPAL";
    public static final int PRINCIPAL_IDX = 16 ;

    /**
    *column name :DOCUMENT
    *DOCUMENT string<br>
    *Description of this policy
    **/
    public static final String DOCUMENT="DOCUMENT";
    public static final int DOCUMENT_IDX = 17 ;

    /**
    *column name :CREATE_DATE
    *CREATE_DATE date<br>
    *date of creation of this particular policy.
    **/
    public static final String CREATE_DATE="CREATE_DATE";
    public static final int CREATE_DATE_IDX = 18 ;

    /**
    *column name :IS_DEFAULT_VERSION
    *IS_DEFAULT_VERSION int<br>
    *describes if this is default or adopted version or not
    **/
    public static final String IS_DEFAULT_VERSION="IS_DEFAULT_VERSION";
    public static final int IS_DEFAULT_VERSION_IDX = 19 ;

    /**
     * GEN_ID sits at position 20 here, not near the front as in the alias and mapping tables.
     * Always use this class's own GEN_ID_IDX rather than another table's.
     */
    public static final String GEN_ID="GEN_ID";
    public static final int GEN_ID_IDX = 20 ;

    /**
    *column name :OWNER_ID
    *OWNER_ID string<br>
    *resource owner id as represents AWS account id
    **/
    public static final String OWNER_ID="OWNER_ID";
    public static final int OWNER_ID_IDX = 21 ;

    /**
    *column name :REGION_NAME
    *REGION_NAME string<br>
    *AWS region of the resource
    **/
    public static final String REGION_NAME="REGION_NAME";
    public static final int REGION_NAME_IDX = 22 ;

    /**
    *column name :JSON_DATA
    *JSON_DATA object<br>
    *data from which the details has been extracted are stored for future traceback(if needed)
    **/
    public static final String JSON_DATA="JSON_DATA";
    /**
     * JSON_DATA is the last column, so JSON_DATA_IDX also equals the column count, 23.
     */
    public static final int JSON_DATA_IDX = 23 ;

}
