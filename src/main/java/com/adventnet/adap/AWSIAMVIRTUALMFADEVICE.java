package com.adventnet.adap;

/**
 * Column constants for AwsIAMVirtualMFADevice, positions 1 to 10. It stores both USER_NAME and
 * USER_ARN for the assigned user. According to its description, ENABLED_DATE applies only if MFA
 * was enabled, so readers must allow it to be absent.
 */
public final class AWSIAMVIRTUALMFADEVICE
{
    private AWSIAMVIRTUALMFADEVICE(){}
    /**
    *TABLE name: AwsIAMVirtualMFADevice
    *
    **/
    public static final String TABLE="AwsIAMVirtualMFADevice" ;

    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1 ;

    public static final String USER_NAME="USER_NAME";
    public static final int USER_NAME_IDX = 2 ;

    public static final String GEN_ID="GEN_ID";
    public static final int GEN_ID_IDX = 3 ;

    public static final String RESOURCE_ID="RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 4 ;

    public static final String RESOURCE_NAME="RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 5 ;

    /**
    *column name :USER_ARN
    *USER_ARN string<br>
    *resource arn of user to which mfa device is assigned.
    **/
    public static final String USER_ARN="USER_ARN";
    public static final int USER_ARN_IDX = 6 ;

    /**
    *column name :ENABLED_DATE
    *ENABLED_DATE date<br>
    *date at which MFA is enabled for this particular user(if any)
    **/
    public static final String ENABLED_DATE="ENABLED_DATE";
    public static final int ENABLED_DATE_IDX = 7 ;

    /**
    *column name :OWNER_ID
    *OWNER_ID string<br>
    *resource owner id as represents AWS account id
    **/
    public static final String OWNER_ID="OWNER_ID";
    public static final int OWNER_ID_IDX = 8 ;

    /**
    *column name :REGION_NAME
    *REGION_NAME string<br>
    *AWS region of the resource
    **/
    public static final String REGION_NAME="REGION_NAME";
    public static final int REGION_NAME_IDX = 9 ;

    /**
    *column name :JSON_DATA
    *JSON_DATA object<br>
    *Data from which the resource details are extracted are to be stored in this column.
    **/
    public static final String JSON_DATA="JSON_DATA";
    public static final int JSON_DATA_IDX = 10 ;

}
