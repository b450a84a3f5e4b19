package com.adventnet.adap;

/**
 * Pairs an SSH key, by its resource id, with the ARN of a user. The table has three columns,
 * numbered 1 to 3.
 */
public final class AWSIAMSSHUSERMAPPING
{
    private AWSIAMSSHUSERMAPPING(){}
    /**
    *TABLE name: AwsIAMSSHUserMapping
    *
    **/
    public static final String TABLE="AwsIAMSSHUserMapping" ;

    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1 ;

    /**
    *column name :SSH_KEY_ID
    *SSH_KEY_ID string<br>
    *Resource id of the SSH key
    **/
    public static final String SSH_KEY_ID="SSH_KEY_ID";
    public static final int SSH_KEY_ID_IDX = 2 ;

    /**
    *column name :USER_ARN
    *USER_ARN string<br>
    *resource arn of the user mapped to this particular SSH key
    **/
    public static final String USER_ARN="USER_ARN";
    public static final int USER_ARN_IDX = 3 ;

}
